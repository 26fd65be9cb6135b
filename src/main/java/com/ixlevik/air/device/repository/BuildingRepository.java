/*
 * Building calls: createBuilding posts a new building and fetchBuildings loads the list. Each goes
 * through BaseRepository.enqueueCall with a small ResultCallback that turns the outcome into a
 * CustomResult for the caller's function. Successes carry the data with code 0 and no message;
 * errors carry the code and message produced by BaseRepository. The list path also changes the
 * data: it drops every building that already has companies, and it treats two error codes as an
 * empty list.
 */
package com.ixlevik.air.device.repository;

import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.data.remote.models.Building;
import com.ixlevik.air.network.BaseModel;
import com.ixlevik.air.data.remote.api.AuraDeviceApi;
import com.ixlevik.air.data.remote.api.CustomResult;
import com.ixlevik.air.data.remote.api.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class BuildingRepository extends BaseRepository {
    private final AuraDeviceApi apiService;
    private final UhooApp app;

    public BuildingRepository(AuraDeviceApi apiService, UhooApp app) {
        Intrinsics.checkNotNullParameter(apiService, "apiService");
        Intrinsics.checkNotNullParameter(app, "app");
        this.apiService = apiService;
        this.app = app;
    }

    /**
     * All four fields, latitude and longitude included, are sent as strings exactly as given.
     * onGetResult receives the server's BaseModel on success.
     */
    public final void createBuilding(String buildingName, String address, String latitude, String longitude, Function1<? super CustomResult<? extends BaseModel>, Unit> onGetResult) {
        Intrinsics.checkNotNullParameter(buildingName, "buildingName");
        Intrinsics.checkNotNullParameter(address, "address");
        Intrinsics.checkNotNullParameter(latitude, "latitude");
        Intrinsics.checkNotNullParameter(longitude, "longitude");
        Intrinsics.checkNotNullParameter(onGetResult, "onGetResult");
        enqueueCall(this.apiService.addBuilding(buildingName, address, latitude, longitude), new CreateBuildingCallback(onGetResult));
    }

    public final void fetchBuildings(Function1<? super CustomResult<? extends List<Building>>, Unit> onGetResult) {
        Intrinsics.checkNotNullParameter(onGetResult, "onGetResult");
        enqueueCall(this.apiService.fetchBuildings(), new BuildingListCallback(onGetResult));
    }

    /**
     * Passes errors through unchanged, keeping the server's message and code, unlike the
     * repositories in this package that substitute a fixed message.
     */
    private static final class CreateBuildingCallback implements ResultCallback<BaseModel> {
        final Function1 onGetResult;

        CreateBuildingCallback(Function1 onGetResult) {
            this.onGetResult = onGetResult;
        }

        @Override // com.ixlevik.air.data.remote.api.ResultCallback
        public void onError(int code, String message) {
            Intrinsics.checkNotNullParameter(message, "message");
            this.onGetResult.invoke(new CustomResult(CustomResult.Status.ERROR, null, message, code));
        }

        @Override // com.ixlevik.air.data.remote.api.ResultCallback
        public void onSuccess(BaseModel dataResult) {
            Intrinsics.checkNotNullParameter(dataResult, "dataResult");
            this.onGetResult.invoke(new CustomResult(CustomResult.Status.SUCCESS, dataResult, null, 0));
        }
    }

    private static final class BuildingListCallback implements ResultCallback<List<Building>> {
        final Function1 onGetResult;

        BuildingListCallback(Function1 onGetResult) {
            this.onGetResult = onGetResult;
        }

        @Override // com.ixlevik.air.data.remote.api.ResultCallback
        public void onError(int code, String message) {
            Intrinsics.checkNotNullParameter(message, "message");
            // Codes 404 and 2 are reported as SUCCESS rather than ERROR, with the value of
            // CollectionsKt.emptyList() as data. Callers never see these codes as errors.
            if (code == 404 || code == 2) {
                // The empty list is wrapped with code 0 and no message, so it looks the same as a
                // successful fetch that returned no buildings.
                this.onGetResult.invoke(new CustomResult(CustomResult.Status.SUCCESS, CollectionsKt.emptyList(), null, 0));
            } else {
                this.onGetResult.invoke(new CustomResult(CustomResult.Status.ERROR, null, message, code));
            }
        }

        @Override // com.ixlevik.air.data.remote.api.ResultCallback
        public void onSuccess(List<Building> dataResult) {
            // Keeps only buildings whose companies list is null or empty. For example, given three
            // buildings with companies null, an empty list and a one-entry list, the first two are
            // delivered and the third is dropped. An empty input gives an empty SUCCESS list.
            Intrinsics.checkNotNullParameter(dataResult, "dataResult");
            ArrayList arrayList = new ArrayList();
            for (Building building : dataResult) {
                if (building.getCompanies() == null) {
                    arrayList.add(building);
                } else {
                    List<String> companies = building.getCompanies();
                    Intrinsics.checkNotNull(companies);
                    if (companies.isEmpty()) {
                        arrayList.add(building);
                    }
                }
            }
            this.onGetResult.invoke(new CustomResult(CustomResult.Status.SUCCESS, arrayList, null, 0));
        }
    }
}

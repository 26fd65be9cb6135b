package com.ixlevik.air.device.repository;

import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.data.remote.models.Building;
import com.ixlevik.air.network.BaseModel;
import com.ixlevik.air.data.remote.api.AuraDeviceApi;
import com.ixlevik.air.data.remote.api.CustomResult;
import com.ixlevik.air.data.remote.api.ResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates buildings and lists buildings through AuraDeviceApi. Results are wrapped in
 * CustomResult.
 */
public final class BuildingRepository extends BaseRepository {
    private final AuraDeviceApi apiService;
    private final UhooApp app;

    public BuildingRepository(AuraDeviceApi apiService, UhooApp app) {
        h.u.c.k_2.e(apiService, "apiService");
        h.u.c.k_2.e(app, "app");
        this.apiService = apiService;
        this.app = app;
    }

    public final void createBuilding(String buildingName, String address, String latitude, String longitude, h.u.b.l_2<? super CustomResult<? extends BaseModel>, h.o> onGetResult) {
        h.u.c.k_2.e(buildingName, "buildingName");
        h.u.c.k_2.e(address, "address");
        h.u.c.k_2.e(latitude, "latitude");
        h.u.c.k_2.e(longitude, "longitude");
        h.u.c.k_2.e(onGetResult, "onGetResult");
        // The result of adding a building is handed on unchanged. Success carries code 0 and no
        // message.
        enqueueCall(this.apiService.addBuilding(buildingName, address, latitude, longitude), new CreateBuildingCallback(onGetResult));
    }

    public final void fetchBuildings(h.u.b.l_2<? super CustomResult<? extends List<Building>>, h.o> onGetResult) {
        h.u.c.k_2.e(onGetResult, "onGetResult");
        enqueueCall(this.apiService.fetchBuildings(), new BuildingListCallback(onGetResult));
    }

    private static final class CreateBuildingCallback implements ResultCallback<BaseModel> {
        final h.u.b.l_2 onGetResult;

        CreateBuildingCallback(h.u.b.l_2 onGetResult) {
            this.onGetResult = onGetResult;
        }

        @Override // com.ixlevik.air.data.remote.api.ResultCallback
        public void onError(int code, String message) {
            h.u.c.k_2.e(message, "message");
            this.onGetResult.d(new CustomResult(CustomResult.Status.ERROR, null, message, code));
        }

        @Override // com.ixlevik.air.data.remote.api.ResultCallback
        public void onSuccess(BaseModel dataResult) {
            h.u.c.k_2.e(dataResult, "dataResult");
            this.onGetResult.d(new CustomResult(CustomResult.Status.SUCCESS, dataResult, null, 0));
        }
    }

    /**
     * Turns the building list into a CustomResult, filtering the buildings and softening some
     * error codes.
     */
    private static final class BuildingListCallback implements ResultCallback<List<Building>> {
        final h.u.b.l_2 onGetResult;

        BuildingListCallback(h.u.b.l_2 onGetResult) {
            this.onGetResult = onGetResult;
        }

        @Override // com.ixlevik.air.data.remote.api.ResultCallback
        public void onError(int code, String message) {
            h.u.c.k_2.e(message, "message");
            // Codes 404 and 2 are reported as SUCCESS rather than ERROR, with the value of
            // h.p.h_2.c() as data. Callers never see these codes as errors.
            if (code == 404 || code == 2) {
                this.onGetResult.d(new CustomResult(CustomResult.Status.SUCCESS, h.p.h_2.c(), null, 0));
            } else {
                this.onGetResult.d(new CustomResult(CustomResult.Status.ERROR, null, message, code));
            }
        }

        @Override // com.ixlevik.air.data.remote.api.ResultCallback
        public void onSuccess(List<Building> dataResult) {
            h.u.c.k_2.e(dataResult, "dataResult");
            // Keeps only buildings whose companies list is null or empty. For example, buildings
            // with companies null, [] and ["a"] give a list of two.
            ArrayList arrayList = new ArrayList();
            for (Building building : dataResult) {
                if (building.getCompanies() == null) {
                    arrayList.add(building);
                } else {
                    List<String> companies = building.getCompanies();
                    h.u.c.k_2.c(companies);
                    if (companies.isEmpty()) {
                        arrayList.add(building);
                    }
                }
            }
            this.onGetResult.d(new CustomResult(CustomResult.Status.SUCCESS, arrayList, null, 0));
        }
    }
}

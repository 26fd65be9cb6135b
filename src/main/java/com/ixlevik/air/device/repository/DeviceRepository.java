/*
 * Device editing and room-type lookup against the main API service. editDevice sends updated
 * device details. On failure it reports a fixed edit-error text from the app plus the original
 * code. fetchRooms flattens the room groups returned by the server into one RoomType list, saves
 * that list in the app's session store, and then hands it to the caller. A 404 or code 2 becomes
 * an empty successful list instead of an error.
 */
package com.ixlevik.air.device.repository;

import com.ixlevik.air.api.model.RoomType;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.data.remote.models.Room;
import com.ixlevik.air.network.BaseModel;
import com.ixlevik.air.data.remote.api.CustomResult;
import com.ixlevik.air.data.remote.api.ResultCallback;
import com.ixlevik.air.data.remote.api.UhooApi;
import com.uhooair.biz.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class DeviceRepository extends BaseRepository {
    private final UhooApi apiService;
    private final UhooApp app;

    public static final UhooApp getApp(DeviceRepository deviceRepository) {
        return deviceRepository.app;
    }

    public DeviceRepository(UhooApi apiService, UhooApp app) {
        Intrinsics.checkNotNullParameter(apiService, "apiService");
        Intrinsics.checkNotNullParameter(app, "app");
        this.apiService = apiService;
        this.app = app;
    }

    /**
     * Here location comes before typeId, unlike registerDevice; the values reach editDeviceDetails
     * in this same order.
     */
    public final void editDevice(String serialNumber, String location, int typeId, int zoneId, String deviceName, String shareCode, final Function1<? super CustomResult<? extends BaseModel>, Unit> onGetResult) {
        Intrinsics.checkNotNullParameter(serialNumber, "serialNumber");
        Intrinsics.checkNotNullParameter(location, "location");
        Intrinsics.checkNotNullParameter(deviceName, "deviceName");
        Intrinsics.checkNotNullParameter(onGetResult, "onGetResult");
        enqueueCall(this.apiService.editDeviceDetails(serialNumber, location, typeId, zoneId, deviceName, shareCode), new ResultCallback<BaseModel>() {

            @Override // com.ixlevik.air.data.remote.api.ResultCallback
            public void onError(int code, String message) {
                Intrinsics.checkNotNullParameter(message, "message");
                // The server message is dropped in favour of the fixed edit-details error text;
                // only the code survives.
                onGetResult.invoke(new CustomResult<>(CustomResult.Status.ERROR, null, DeviceRepository.getApp(DeviceRepository.this).getString(R.string.edit_device_details_error), code));
            }

            @Override // com.ixlevik.air.data.remote.api.ResultCallback
            public void onSuccess(BaseModel dataResult) {
                Intrinsics.checkNotNullParameter(dataResult, "dataResult");
                onGetResult.invoke(new CustomResult<>(CustomResult.Status.SUCCESS, dataResult, null, 0));
            }
        });
    }

    public final void fetchRooms(final Function1<? super CustomResult<? extends List<? extends RoomType>>, Unit> onGetResult) {
        Intrinsics.checkNotNullParameter(onGetResult, "onGetResult");
        enqueueCall(this.apiService.fetchRoomTypes(), new ResultCallback<List<Room>>() {

            @Override // com.ixlevik.air.data.remote.api.ResultCallback
            public void onError(int code, String message) {
                Intrinsics.checkNotNullParameter(message, "message");
                // As with the building list, codes 404 and 2 are reported as SUCCESS, with
                // CollectionsKt.emptyList() as data.
                if (code == 404 || code == 2) {
                    // This empty result skips the session store, so any room types stored earlier
                    // stay as they were.
                    onGetResult.invoke(new CustomResult<>(CustomResult.Status.SUCCESS, CollectionsKt.emptyList(), null, 0));
                } else {
                    onGetResult.invoke(new CustomResult<>(CustomResult.Status.ERROR, null, message, code));
                }
            }

            @Override // com.ixlevik.air.data.remote.api.ResultCallback
            public void onSuccess(List<Room> dataResult) {
                Intrinsics.checkNotNullParameter(dataResult, "dataResult");
                // Each Room contributes all of its getRooms() entries in order. For example,
                // groups of 3 and 2 types give one list of 5, and an empty response gives an empty
                // list.
                ArrayList<RoomType> arrayList = new ArrayList<>();
                for (Room room : dataResult) {
                    arrayList.addAll(room.getRooms());
                }
                // The session store is updated before the caller is invoked, so code reacting to
                // the result already sees the new room types there.
                DeviceRepository.getApp(DeviceRepository.this).getSessionStore().updateRoomTypes(arrayList);
                onGetResult.invoke(new CustomResult<>(CustomResult.Status.SUCCESS, arrayList, null, 0));
            }
        });
    }
}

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

/**
 * Edits devices and loads room types through UhooApi.
 */
public final class DeviceRepository extends BaseRepository {
    private final UhooApi apiService;
    private final UhooApp app;

    /**
     * Static accessor that the anonymous callbacks below use to reach the app.
     */
    public static final UhooApp getApp(DeviceRepository deviceRepository) {
        return deviceRepository.app;
    }

    public DeviceRepository(UhooApi apiService, UhooApp app) {
        h.u.c.k_2.e(apiService, "apiService");
        h.u.c.k_2.e(app, "app");
        this.apiService = apiService;
        this.app = app;
    }

    public final void editDevice(String serialNumber, String location, int typeId, int zoneId, String deviceName, String shareCode, final h.u.b.l_2<? super CustomResult<? extends BaseModel>, h.o> onGetResult) {
        h.u.c.k_2.e(serialNumber, "serialNumber");
        h.u.c.k_2.e(location, "location");
        h.u.c.k_2.e(deviceName, "deviceName");
        h.u.c.k_2.e(onGetResult, "onGetResult");
        enqueueCall(this.apiService.editDeviceDetails(serialNumber, location, typeId, zoneId, deviceName, shareCode), new ResultCallback<BaseModel>() {

            @Override // com.ixlevik.air.data.remote.api.ResultCallback
            public void onError(int code, String message) {
                h.u.c.k_2.e(message, "message");
                // The server's message is dropped. The caller gets the localized
                // edit_device_details_error text, with the original code kept.
                onGetResult.d(new CustomResult<>(CustomResult.Status.ERROR, null, DeviceRepository.getApp(DeviceRepository.this).getString(R.string.edit_device_details_error), code));
            }

            @Override // com.ixlevik.air.data.remote.api.ResultCallback
            public void onSuccess(BaseModel dataResult) {
                h.u.c.k_2.e(dataResult, "dataResult");
                onGetResult.d(new CustomResult<>(CustomResult.Status.SUCCESS, dataResult, null, 0));
            }
        });
    }

    public final void fetchRooms(final h.u.b.l_2<? super CustomResult<? extends List<? extends RoomType>>, h.o> onGetResult) {
        h.u.c.k_2.e(onGetResult, "onGetResult");
        enqueueCall(this.apiService.fetchRoomTypes(), new ResultCallback<List<Room>>() {

            @Override // com.ixlevik.air.data.remote.api.ResultCallback
            public void onError(int code, String message) {
                h.u.c.k_2.e(message, "message");
                // As with the building list, codes 404 and 2 are reported as SUCCESS, with
                // h.p.h_2.c() as data.
                if (code == 404 || code == 2) {
                    onGetResult.d(new CustomResult<>(CustomResult.Status.SUCCESS, h.p.h_2.c(), null, 0));
                } else {
                    onGetResult.d(new CustomResult<>(CustomResult.Status.ERROR, null, message, code));
                }
            }

            @Override // com.ixlevik.air.data.remote.api.ResultCallback
            public void onSuccess(List<Room> dataResult) {
                h.u.c.k_2.e(dataResult, "dataResult");
                ArrayList<RoomType> arrayList = new ArrayList<>();
                for (Room room : dataResult) {
                    // Room types from every Room are flattened into one list, in response order.
                    arrayList.addAll(room.getRooms());
                }
                // The session store is updated before the callback runs, so code reacting to the
                // result already sees the new room types.
                DeviceRepository.getApp(DeviceRepository.this).getSessionStore().setRoomTypes(arrayList);
                onGetResult.d(new CustomResult<>(CustomResult.Status.SUCCESS, arrayList, null, 0));
            }
        });
    }
}

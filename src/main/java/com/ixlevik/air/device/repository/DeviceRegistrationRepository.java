package com.ixlevik.air.device.repository;

import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.data.remote.models.LatestDataV2;
import com.ixlevik.air.network.BaseModel;
import com.ixlevik.air.data.remote.api.AuraDeviceApi;
import com.ixlevik.air.data.remote.api.CustomResult;
import com.ixlevik.air.data.remote.api.ResultCallback;
import com.uhooair.biz.R;

/**
 * Loads the business device list and registers corporate devices through AuraDeviceApi.
 */
public final class DeviceRegistrationRepository extends BaseRepository {
    private final AuraDeviceApi apiService;
    private final UhooApp app;

    public static final UhooApp getApp(DeviceRegistrationRepository deviceRegistrationRepository) {
        return deviceRegistrationRepository.app;
    }

    public DeviceRegistrationRepository(AuraDeviceApi apiService, UhooApp app) {
        h.u.c.k_2.e(apiService, "apiService");
        h.u.c.k_2.e(app, "app");
        this.apiService = apiService;
        this.app = app;
    }

    /**
     * Loads the device list as LatestDataV2.
     */
    public final void fetchLatestData(final h.u.b.l_2<? super CustomResult<LatestDataV2>, h.o> onGetResult) {
        h.u.c.k_2.e(onGetResult, "onGetResult");
        enqueueCall(this.apiService.fetchBusinessDeviceList(), new ResultCallback<LatestDataV2>() {

            @Override // com.ixlevik.air.data.remote.api.ResultCallback
            public void onError(int code, String message) {
                h.u.c.k_2.e(message, "message");
                // Errors reuse the register_device_error text, even when loading the list fails.
                // The server message is dropped but the code is kept.
                onGetResult.d(new CustomResult<>(CustomResult.Status.ERROR, null, DeviceRegistrationRepository.getApp(DeviceRegistrationRepository.this).getString(R.string.register_device_error), code));
            }

            @Override // com.ixlevik.air.data.remote.api.ResultCallback
            public void onSuccess(LatestDataV2 dataResult) {
                h.u.c.k_2.e(dataResult, "dataResult");
                onGetResult.d(new CustomResult<>(CustomResult.Status.SUCCESS, dataResult, null, 0));
            }
        });
    }

    public final void registerDevice(String serialNumber, int typeId, int zoneId, String deviceName, String location, String shareCode, final h.u.b.l_2<? super CustomResult<? extends BaseModel>, h.o> onGetResult) {
        h.u.c.k_2.e(serialNumber, "serialNumber");
        h.u.c.k_2.e(deviceName, "deviceName");
        h.u.c.k_2.e(location, "location");
        h.u.c.k_2.e(onGetResult, "onGetResult");
        // Saves a corporate device. Success hands the server's BaseModel on unchanged with code 0.
        enqueueCall(this.apiService.saveCorporateDevice(serialNumber, typeId, zoneId, deviceName, location, shareCode), new ResultCallback<BaseModel>() {

            @Override // com.ixlevik.air.data.remote.api.ResultCallback
            public void onError(int code, String message) {
                h.u.c.k_2.e(message, "message");
                // The caller gets the localized register_device_error text in place of the server
                // message. The code is kept.
                onGetResult.d(new CustomResult<>(CustomResult.Status.ERROR, null, DeviceRegistrationRepository.getApp(DeviceRegistrationRepository.this).getString(R.string.register_device_error), code));
            }

            @Override // com.ixlevik.air.data.remote.api.ResultCallback
            public void onSuccess(BaseModel dataResult) {
                h.u.c.k_2.e(dataResult, "dataResult");
                onGetResult.d(new CustomResult<>(CustomResult.Status.SUCCESS, dataResult, null, 0));
            }
        });
    }
}

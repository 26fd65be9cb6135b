/*
 * Device registration calls: fetchLatestData loads the business device list as a LatestDataV2, and
 * registerDevice saves a corporate device. Each goes through BaseRepository.enqueueCall and wraps
 * the outcome in a CustomResult for the caller's function. On error, both discard the server's
 * message and substitute the same fixed register-device error text looked up from the app. Only
 * the numeric code is kept.
 */
package com.ixlevik.air.device.repository;

import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.data.remote.models.LatestDataV2;
import com.ixlevik.air.network.BaseModel;
import com.ixlevik.air.data.remote.api.AuraDeviceApi;
import com.ixlevik.air.data.remote.api.CustomResult;
import com.ixlevik.air.data.remote.api.ResultCallback;
import com.uhooair.biz.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class DeviceRegistrationRepository extends BaseRepository {
    private final AuraDeviceApi apiService;
    private final UhooApp app;

    /**
     * Static accessor that the anonymous callbacks below use to reach the app for the message
     * lookup.
     */
    public static final UhooApp getApp(DeviceRegistrationRepository deviceRegistrationRepository) {
        return deviceRegistrationRepository.app;
    }

    public DeviceRegistrationRepository(AuraDeviceApi apiService, UhooApp app) {
        Intrinsics.checkNotNullParameter(apiService, "apiService");
        Intrinsics.checkNotNullParameter(app, "app");
        this.apiService = apiService;
        this.app = app;
    }

    public final void fetchLatestData(final Function1<? super CustomResult<LatestDataV2>, Unit> onGetResult) {
        Intrinsics.checkNotNullParameter(onGetResult, "onGetResult");
        enqueueCall(this.apiService.fetchBusinessDeviceList(), new ResultCallback<LatestDataV2>() {

            @Override // com.ixlevik.air.data.remote.api.ResultCallback
            public void onError(int code, String message) {
                Intrinsics.checkNotNullParameter(message, "message");
                // The incoming message is checked but not used. The caller sees the fixed
                // registration error text even for this listing call, paired with the original
                // code, for example -1 for a network failure.
                onGetResult.invoke(new CustomResult<>(CustomResult.Status.ERROR, null, DeviceRegistrationRepository.getApp(DeviceRegistrationRepository.this).getString(R.string.register_device_error), code));
            }

            @Override // com.ixlevik.air.data.remote.api.ResultCallback
            public void onSuccess(LatestDataV2 dataResult) {
                Intrinsics.checkNotNullParameter(dataResult, "dataResult");
                onGetResult.invoke(new CustomResult<>(CustomResult.Status.SUCCESS, dataResult, null, 0));
            }
        });
    }

    /**
     * shareCode has no null check, so whatever the caller gives, null included, is passed to
     * saveCorporateDevice as is.
     */
    public final void registerDevice(String serialNumber, int typeId, int zoneId, String deviceName, String location, String shareCode, final Function1<? super CustomResult<? extends BaseModel>, Unit> onGetResult) {
        Intrinsics.checkNotNullParameter(serialNumber, "serialNumber");
        Intrinsics.checkNotNullParameter(deviceName, "deviceName");
        Intrinsics.checkNotNullParameter(location, "location");
        Intrinsics.checkNotNullParameter(onGetResult, "onGetResult");
        enqueueCall(this.apiService.saveCorporateDevice(serialNumber, typeId, zoneId, deviceName, location, shareCode), new ResultCallback<BaseModel>() {

            @Override // com.ixlevik.air.data.remote.api.ResultCallback
            public void onError(int code, String message) {
                Intrinsics.checkNotNullParameter(message, "message");
                onGetResult.invoke(new CustomResult<>(CustomResult.Status.ERROR, null, DeviceRegistrationRepository.getApp(DeviceRegistrationRepository.this).getString(R.string.register_device_error), code));
            }

            @Override // com.ixlevik.air.data.remote.api.ResultCallback
            public void onSuccess(BaseModel dataResult) {
                Intrinsics.checkNotNullParameter(dataResult, "dataResult");
                // Success carries the server's BaseModel with code 0 and a null message.
                onGetResult.invoke(new CustomResult<>(CustomResult.Status.SUCCESS, dataResult, null, 0));
            }
        });
    }
}

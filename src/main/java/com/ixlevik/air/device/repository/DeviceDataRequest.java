/*
 * Fetches the latest device data from apiService, merges it into the session store held by app,
 * and reports each outcome to a caller-supplied function as a CustomResult. loadLatestData
 * replaces the cached snapshot and rebuilds the devices list, while loadDeviceBySerial patches one
 * cached device in place. Both methods treat error codes 404 and 2 as success and answer with the
 * cached snapshot. fetchQrCode downloads a text body, turns it into a bitmap stored as the session
 * avatar and returns the text. Results reach callers only through the callbacks given to the
 * inherited enqueueCall.
 */
package com.ixlevik.air.device.repository;

import android.graphics.Bitmap;

import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.data.remote.models.DeviceV2;
import com.ixlevik.air.data.remote.models.LatestDataV2;
import com.ixlevik.air.data.remote.api.CustomResult;
import com.ixlevik.air.data.remote.api.ResultCallback;
import com.ixlevik.air.data.remote.api.UhooApi;
import com.ixlevik.air.util.ImageUtils;

import kotlin.Unit;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import okhttp3.ResponseBody;
import timber.log.Timber;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public final class DeviceDataRequest extends BaseRepository {
    private final UhooApi apiService;
    private final UhooApp app;
    /**
     * Reset to 0 by loadLatestData and otherwise changed only through setPage.
     */
    private int page;
    /**
     * Filled by loadLatestData with cached devices that have no readings. getDevices returns this
     * same list, so it changes under callers on the next load.
     */
    private final List<DeviceV2> devices;

    public DeviceDataRequest(UhooApi apiService, UhooApp app) {
        this.apiService = apiService;
        this.app = app;
        this.devices = new ArrayList<>();
    }

    /**
     * The device list and page are reset as soon as this is called, before the response arrives.
     * Until then getDevices returns an empty list.
     */
    public final void loadLatestData(final Function1<? super CustomResult<LatestDataV2>, Unit> onGetResult) {
        Intrinsics.checkNotNullParameter(onGetResult, "onGetResult");
        this.devices.clear();
        this.page = 0;
        enqueueCall(this.apiService.fetchAllLatestData(), new ResultCallback<LatestDataV2>() {
            @Override
            public void onSuccess(final LatestDataV2 dataResult) {
                Intrinsics.checkNotNullParameter(dataResult, "dataResult");

                // Each device in the fresh response is stamped with the current time as its last
                // fetch time before the response is written to the session store.
                for (DeviceV2 deviceV2 : dataResult.getDevices()) {
                    deviceV2.setLastFetchtTimeStamp(System.currentTimeMillis());
                }
                // The filter below reads devices back from the session store rather than from
                // dataResult, so it sees whatever updateLatestDataV2 left there.
                app.getSessionStore().updateLatestDataV2(dataResult);
                // Collect cached devices without readings that are online or have been offline before
                devices.addAll(app.getSessionStore().getLatestDataV2().getDevices().stream().filter(deviceV21 ->
                            (!deviceV21.isOffline() && deviceV21.getData().isEmpty())
                                    || (deviceV21.getOfflineTimestamp() > 0L && deviceV21.getData().isEmpty())
                ).collect(Collectors.toList()));
                // The caller gets the fresh response, not the store snapshot, with code 0. Example
                // of the filter above: an offline device with no readings and offlineTimestamp 0
                // is left out, while the same device with offlineTimestamp 1 is added.
                onGetResult.invoke(new CustomResult<>(CustomResult.Status.SUCCESS, dataResult, null, 0));
            }

            @Override
            public void onError(int errorCode, String message) {
                Intrinsics.checkNotNullParameter(message, "message");

                // Codes 404 and 2 become SUCCESS carrying the cached snapshot, so the caller sees
                // old data instead of an error. The devices list stays empty in that case, because
                // it was cleared before the call and is filled only on success.
                switch (errorCode) {
                    case 404:
                    case 2:
                        onGetResult.invoke(new CustomResult<>(CustomResult.Status.SUCCESS, app.getSessionStore().getLatestDataV2(), null, 0));
                        break;
                    default:
                        onGetResult.invoke(new CustomResult<>(CustomResult.Status.ERROR, null, message, errorCode));
                }
            }
        });
    }

    /**
     * Refreshes one cached device from a single-device fetch and answers with the whole cached
     * snapshot rather than the response.
     */
    public final void loadDeviceBySerial(final String serialNumber, Function1<? super CustomResult<LatestDataV2>, Unit> onGetResult) {
        Intrinsics.checkNotNullParameter(onGetResult, "onGetResult");
        // A null or empty serial fails at once with code 0, and no request is sent.
        if (serialNumber == null || serialNumber.length() == 0) {
            onGetResult.invoke(new CustomResult<>(CustomResult.Status.ERROR, null, "Empty serial number", 0));
            return;
        }

        enqueueCall(this.apiService.fetchLatestDataForDevice(serialNumber), new ResultCallback<LatestDataV2>() {
            @Override
            public void onSuccess(LatestDataV2 dataResult) {
                Intrinsics.checkNotNullParameter(dataResult, "dataResult");
                DeviceV2 newDataResult = null;
                // Picks the first device in the response whose serial equals serialNumber.
                // areEqual also accepts a null serial on the device without throwing.
                for (DeviceV2 device : dataResult.getDevices()) {
                    if (Intrinsics.areEqual(device.getSerialNumber(), serialNumber)) {
                        newDataResult = device;
                        break;
                    }
                }
                // The cache is touched only when the response contains the serial; otherwise the
                // cached snapshot is returned unchanged.
                if (!dataResult.getDevices().isEmpty() && newDataResult != null) {
                    DeviceV2 cachedDevice = null;
                    for (DeviceV2 device : app.getSessionStore().getLatestDataV2().getDevices()) {
                        if (Intrinsics.areEqual(device.getSerialNumber(), serialNumber)) {
                            cachedDevice = device;
                            break;
                        }
                    }
                    DeviceV2 applied = cachedDevice;
                    // A device missing from the cache is not added. Fields are copied in place
                    // onto an existing cached entry only.
                    if (applied != null) {
                        applied.setName(newDataResult.getName());
                        applied.setStatus(newDataResult.getStatus());
                        applied.setSsid(newDataResult.getSsid());
                        applied.setLocation(newDataResult.getLocation());
                        applied.setCity(newDataResult.getCity());
                        applied.setThreshold(newDataResult.getThreshold());
                        applied.setData(newDataResult.getData());
                        // timeDiff comes from the first reading. With no readings, the cached
                        // timeDiff and offlineTimestamp keep their old values.
                        if (!newDataResult.getData().isEmpty()) {
                            applied.setTimeDiff(newDataResult.getData().get(0).getTimeDiff());
                        }
                        applied.setLastFetchtTimeStamp(System.currentTimeMillis());
                        if (!newDataResult.getData().isEmpty()) {
                            // Example: a first reading with timeDiff 45 sets offlineTimestamp to
                            // that reading's timestamp; with timeDiff 30 or less, the old
                            // offlineTimestamp is kept.
                            applied.setOfflineTimestamp(newDataResult.getData().get(0).getTimeDiff() > 30 ?
                                    newDataResult.getData().get(0).getTimestamp() : applied.getOfflineTimestamp());
                        }
                        // The offline flag uses the response device's own timeDiff, not the first
                        // reading's: above 30 gives 1, otherwise 0.
                        applied.setOffline(newDataResult.getTimeDiff() > 30 ? 1 : 0);
                    }
                    Timber.e("applied " + applied, new Object[0]);
                }
                Timber.i("newDataResult " + newDataResult, new Object[0]);
                // SUCCESS with the cached snapshot is sent whether or not a device matched the
                // serial.
                onGetResult.invoke(new CustomResult<>(CustomResult.Status.SUCCESS, app.getSessionStore().getLatestDataV2(), null, 0));
            }

            @Override
            public void onError(int errorCode, String message) {
                Intrinsics.checkNotNullParameter(message, "message");
                // As in loadLatestData, 404 and 2 map to SUCCESS with the cached snapshot, but
                // here nothing was cleared beforehand.
                switch (errorCode) {
                    case 404:
                    case 2:
                        onGetResult.invoke(new CustomResult<>(CustomResult.Status.SUCCESS, app.getSessionStore().getLatestDataV2(), null, 0));
                        break;
                    default:
                        onGetResult.invoke(new CustomResult<>(CustomResult.Status.ERROR, null, message, errorCode));
                }
            }
        });
    }

    public final int getPage() {
        return this.page;
    }

    public final void setPage(int page) {
        this.page = page;
    }

    public final List<DeviceV2> getDevices() {
        return this.devices;
    }

    /**
     * Requests apiService.fetchUserAvatar, reads the body as text, stores a bitmap built from it
     * as the session avatar, and hands the text to onGetResult.
     */
    public final void fetchQrCode(final Function1<? super CustomResult<String>, Unit> onGetResult) {
        Intrinsics.checkNotNullParameter(onGetResult, "onGetResult");
        enqueueCall(this.apiService.fetchUserAvatar(), new ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody dataResult) {
                Intrinsics.checkNotNullParameter(dataResult, "dataResult");
                // ISO-8859-1 maps each byte to exactly one char, so any body decodes without
                // replacement characters and every byte is preserved in the string.
                String qrCode = TextStreamsKt.readText(new InputStreamReader(dataResult.byteStream(), Charsets.ISO_8859_1));
                // The text and 440 are passed to ImageUtils.createBitmap. The bitmap is stored
                // before onGetResult runs, so the avatar is already set when the caller is
                // notified.
                Bitmap bitmap = ImageUtils.createBitmap(qrCode, 440);
                app.getSessionStore().setAvatar(bitmap);
                onGetResult.invoke(new CustomResult<>(CustomResult.Status.SUCCESS, qrCode, null, 0));

            }

            @Override
            public void onError(int errorCode, String message) {
                Intrinsics.checkNotNullParameter(message, "message");
                // Unlike the data loads, every error code here, 404 and 2 included, is reported as
                // ERROR.
                onGetResult.invoke(new CustomResult<>(CustomResult.Status.ERROR, null, message, errorCode));
            }
        });
    }

    /**
     * Static accessor returning the given request's app field.
     */
    public static final UhooApp getApp(DeviceDataRequest request) {
        return request.app;
    }
}

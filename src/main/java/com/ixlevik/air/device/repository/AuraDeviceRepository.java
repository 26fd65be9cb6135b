/*
 * Synchronises Aura device records with the remote API and merges the results into the session
 * store held by the app. Each public method passes one API call and a callback to enqueueCall,
 * then turns that callback into a CustomResult handed to the caller's function. syncDevice and
 * syncAllDevices write into two shared session lists, the device list and the device cache, and
 * use containsSerialNumber to skip serials already present where they check. Three of the four
 * calls report error codes 404 and 2 as success, so callers see an empty or unchanged result
 * instead of an error.
 */
package com.ixlevik.air.device.repository;

import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.data.remote.models.AuraDevice;
import com.ixlevik.air.data.remote.models.AuraDeviceRequest;
import com.ixlevik.air.data.remote.api.AuraDeviceApi;
import com.ixlevik.air.data.remote.api.CustomResult;
import com.ixlevik.air.data.remote.api.ResultCallback;
import com.ixlevik.air.network.BaseModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;

public final class AuraDeviceRepository extends BaseRepository {
    private final AuraDeviceApi apiService;
    private final UhooApp app;

    public AuraDeviceRepository(AuraDeviceApi apiService, UhooApp app) {
        this.apiService = apiService;
        this.app = app;
    }

    /**
     * Looks up one device by serial number and updates the passed-in object in place. On success
     * the caller gets that same object back, whether or not anything was merged.
     */
    public final void syncDevice(final AuraDevice auraDevice, final Function1<? super CustomResult<AuraDevice>, Unit> onGetResult) {
        // The request carries a one-element serial list, so only the first returned device is
        // read.
        final AuraDeviceRequest request = new AuraDeviceRequest(CollectionsKt.listOf(new String[]{auraDevice.getSerialNumber()}));

        enqueueCall(apiService.fetchDeviceStatus(request), new ResultCallback<List<AuraDevice>>() {
            @Override
            public void onSuccess(List<AuraDevice> dataResult) {
                // An empty response skips all merging but still reports SUCCESS with the unchanged
                // device.
                if (!dataResult.isEmpty()) {
                    AuraDevice device = CollectionsKt.first(dataResult);
                    // The status code is copied whatever the version. Everything below needs a
                    // version of exactly 100, so a device reporting 101 gets its status updated
                    // but is added to neither session list.
                    auraDevice.setStatusCode(device.getStatusCode());
                    if (device.getVersion() == 100) {
                        auraDevice.setVersion(device.getVersion());
                        Calendar now = Calendar.getInstance();
                        // dateAdded is stamped with the local time of this sync, not with a value
                        // from the server.
                        auraDevice.setDateAdded(now);

                        if (device.getStatusCodeEnum() == AuraDevice.StatusCode.NEW ||
                                device.getStatusCodeEnum() == AuraDevice.StatusCode.REGISTERED ||
                                device.getStatusCodeEnum() == AuraDevice.StatusCode.PENDING) {
                            // Only the NEW, REGISTERED and PENDING statuses put the device into
                            // the cache.
                            app.getSessionStore().getAuraDevicesCache().add(auraDevice);
                        }
                        if (device.getStatusCodeEnum() == AuraDevice.StatusCode.LINKED_TO_EMAIL) {
                            auraDevice.setEmail(device.getEmail());
                        }
                        // The device list is checked by serial number, so repeated syncs leave a
                        // single entry there.
                        if (!containsSerialNumber(app.getSessionStore().getAuraDevices(), auraDevice.getSerialNumber())) {
                            app.getSessionStore().getAuraDevices().add(auraDevice);
                        }
                    }
                }
                onGetResult.invoke(new CustomResult<>(CustomResult.Status.SUCCESS, auraDevice, null, 0));
            }

            @Override
            public void onError(int code, String message) {
                // 404 and code 2 are treated as nothing found, and the caller gets SUCCESS with
                // the device as it was passed in. Any other code becomes ERROR carrying the
                // message and the code.
                if (code != 404 && code != 2) {
                    onGetResult.invoke(new CustomResult<>(CustomResult.Status.ERROR, null, message, code));
                } else {
                    onGetResult.invoke(new CustomResult<>(CustomResult.Status.SUCCESS, auraDevice, null, 0));
                }
            }
        });
    }

    /**
     * Fetches the unclaimed devices, keeps those with version 100 or above and merges them into
     * both session lists. The result holds only the kept devices.
     */
    public final void syncAllDevices(final Function1<? super CustomResult<? extends List<AuraDevice>>, Unit> onGetResult) {
        enqueueCall(apiService.fetchUnclaimedDevices(), new ResultCallback<List<AuraDevice>>() {
            @Override
            public void onSuccess(List<AuraDevice> dataResult) {
                ArrayList<AuraDevice> list = new ArrayList<>();
                for (AuraDevice device : dataResult) {
                    if (device.getVersion() >= 100) {
                        list.add(device);
                    }
                }

                for (AuraDevice device : list) {
                    // Each kept device is set to status code 1012 and a NOT_STARTED setup before
                    // merging, overwriting what the server returned.
                    device.setStatusCode(1012);
                    device.setSetupStatus(AuraDevice.SetupStatus.NOT_STARTED);
                    // Each list is checked by serial on its own, so a device already in one list
                    // can still be added to the other.
                    if (!containsSerialNumber(app.getSessionStore().getAuraDevices(), device.getSerialNumber())) {
                        app.getSessionStore().getAuraDevices().add(device);
                    }
                    if (!containsSerialNumber(app.getSessionStore().getAuraDevicesCache(), device.getSerialNumber())) {
                        app.getSessionStore().getAuraDevicesCache().add(device);
                    }
                }
                onGetResult.invoke(new CustomResult<>(CustomResult.Status.SUCCESS, list, null, 0));
            }

            @Override
            public void onError(int code, String message) {
                if (code != 404 && code != 2) {
                    onGetResult.invoke(new CustomResult<>(CustomResult.Status.ERROR, null, message, code));
                } else {
                    // On 404 or code 2 the caller gets SUCCESS with an empty list, and both
                    // session lists stay as they were.
                    onGetResult.invoke(new CustomResult<>(CustomResult.Status.SUCCESS, CollectionsKt.emptyList(), null, 0));
                }
            }
        });
    }

    /**
     * Pairs the device with a zone. On success the result's data is the server's message text.
     */
    public final void setDeviceZone(final String serialNumber,
                       final String zone,
                       final Function1<? super CustomResult<String>, Unit> onGetResult) {
        enqueueCall(apiService.pairAuraDevice(serialNumber, zone), new ResultCallback<BaseModel>() {
            @Override
            public void onError(int code, String message) {
                if (code != 404 && code != 2) {
                    onGetResult.invoke(new CustomResult<>(CustomResult.Status.ERROR, null, message, code));
                } else {
                    // For 404 or code 2 the error message is returned as the data of a SUCCESS
                    // result, so the status alone does not set it apart from a normal reply.
                    onGetResult.invoke(new CustomResult<>(CustomResult.Status.SUCCESS, message, null, 0));
                }
            }

            @Override
            public void onSuccess(BaseModel dataResult) {
                onGetResult.invoke(new CustomResult<>(CustomResult.Status.SUCCESS, dataResult.getMessage(), null, 0));
            }
        });
    }

    /**
     * Links a device to an email. Unlike the other calls, every error code, 404 included, is
     * reported as ERROR, and success hands back the whole response model.
     */
    public final void linkDeviceEmail(final String serialNumber, final String email,
                         final Function1<? super CustomResult<? extends BaseModel>, Unit> onGetResult) {
        enqueueCall(apiService.transferPairDevice(serialNumber, email), new ResultCallback<BaseModel>() {
            @Override
            public void onError(int code, String message) {
                onGetResult.invoke(new CustomResult<>(CustomResult.Status.ERROR, null, message, code));
            }

            @Override
            public void onSuccess(BaseModel dataResult) {
                onGetResult.invoke(new CustomResult<>(CustomResult.Status.SUCCESS, dataResult, null, 0));
            }
        });
    }

    /**
     * Linear scan by serial number. Intrinsics.areEqual compares without failing on null, so a
     * null serial matches an item whose serial is also null.
     */
    private static boolean containsSerialNumber(List<AuraDevice> devices, String serialNumber) {
        for (AuraDevice item : devices) {
            if (Intrinsics.areEqual(item.getSerialNumber(), serialNumber)) {
                return true;
            }
        }
        return false;
    }
}

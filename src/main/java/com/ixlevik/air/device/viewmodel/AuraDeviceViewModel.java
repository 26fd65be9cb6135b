/*
 * Drives device screens through four network operations: fetching pending devices, fetching one
 * device's status, pairing a new device to a region, and transferring a device to an email. Each
 * public method records its request type's ordinal in the inherited action value, sets loading to
 * true and checks connectivity. When offline it clears loading and sets error; when online it
 * clears error and hands the repository a one-argument Kotlin callback. That callback maps each
 * CustomResult status onto the shared LiveData values, and a status fetch that returns a NEW
 * device chains straight into pairing.
 */
package com.ixlevik.air.device.viewmodel;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.ixlevik.air.app.core.SessionStore;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.data.remote.models.AuraDevice;
import com.ixlevik.air.data.remote.api.ApiRequestType;
import com.ixlevik.air.data.remote.api.CustomResult;
import com.ixlevik.air.device.repository.AuraDeviceRepository;
import com.ixlevik.air.util.ApiClient;

import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class AuraDeviceViewModel extends BaseViewModel {

    private final AuraDeviceRepository repository;
    private final UhooApp app;
    /**
     * Holds the list from the last successful pending-devices fetch; a MutableLiveData built with
     * no argument has no value until then.
     */
    private MutableLiveData<List<AuraDevice>> devices;
    /**
     * Receives the device after a successful status fetch, pairing or transfer, so observers
     * cannot tell from this value alone which of these produced it; the action value tells them.
     */
    private MutableLiveData<AuraDevice> selectedDevice;

    @Inject
    public AuraDeviceViewModel(AuraDeviceRepository repository, UhooApp app) {
        super();
        this.repository = repository;
        this.app = app;
        devices = new MutableLiveData<>();
        selectedDevice = new MutableLiveData<>();
    }


    /**
     * Reached only from fetchDeviceStatus when the synced device reports StatusCode.NEW. It
     * switches action to the pairing type and keeps loading on while it sets the device's zone,
     * using the region code in SessionStore, such as the one TimezoneViewModel.loadTimezones
     * saves.
     */
    private final void pairAuraDevice(AuraDevice auraDevice) {
        getAction().setValue(ApiRequestType.PAIR_AURA_DEVICE.ordinal());
        getLoading().setValue(true);
        ApiClient.Companion helper = ApiClient.Companion;
        Context baseContext = app.getBaseContext();
        helper.checkConnection(baseContext, new ApiClient.Companion.Callback() {
            @Override
            public void onResult(boolean connected) {
                if (connected) {
                    getError().setValue(false);
                    String serialNumber = auraDevice.getSerialNumber();
                    SessionStore sessionStore = app.getSessionStore();
                    String regionCode = sessionStore.getRegionCode();
                    // The callback closes over auraDevice, so a successful zone update publishes
                    // that same object; the repository's result data is never read.
                    Function1 callback = new PairDeviceCallback();
                    repository.setDeviceZone(serialNumber, regionCode, callback);
                } else {
                    getLoading().setValue(false);
                    getError().setValue(true);
                }
            }

            // Extends Kotlin's Lambda with arity 1 so the repository can call it as a one-argument
            // function; invoke casts the argument to CustomResult and returns Unit.INSTANCE, as a
            // Kotlin function returning Unit must.
            public final class PairDeviceCallback extends Lambda implements Function1 {
                PairDeviceCallback() {
                    super(1);
                }

                @Override
                public Object invoke(Object result) {
                    this.handleResult((CustomResult) result);
                    return Unit.INSTANCE;
                }

                public final void handleResult(CustomResult it) {
                    switch (it.getStatus()){
                        case SUCCESS:
                            getLoading().setValue(false);
                            getSelectedDevice().setValue(auraDevice);
                            break;
                        case ERROR:
                            getLoading().setValue(false);
                            // An ERROR result with a null message throws NullPointerException
                            // here, and the message value is not updated.
                            getErrorMessage().setValue(Objects.requireNonNull(it.getMessage()));
                            break;
                        case LOADING:
                            getLoading().setValue(true);
                            break;

                    }
                }


            }
        });

    }

    /**
     * Syncs the given device and publishes the result as the selected device, unless the result is
     * still NEW; in that case pairing runs first and publishes instead.
     */
    public final void fetchDeviceStatus(final AuraDevice auraDevice) {
        this.getAction().setValue(ApiRequestType.GET_DEVICE_STATUS.ordinal());
        this.getLoading().setValue(true);
        ApiClient.Companion helper = ApiClient.Companion;
        Context baseContext = app.getBaseContext();
        helper.checkConnection(baseContext, new ApiClient.Companion.Callback() {

            @Override
            public void onResult(boolean connected) {
                if (connected) {
                    getError().setValue(false);
                    Function1 onStatus = new FetchStatusCallback();
                    AuraDeviceRepository deviceRepository = repository;
                    deviceRepository.syncDevice(auraDevice, onStatus);
                } else {
                    getLoading().setValue(false);
                    getError().setValue(true);
                }

            }

            public final class FetchStatusCallback extends Lambda implements Function1 {
                FetchStatusCallback() {
                    super(1);
                }

                @Override
                public Object invoke(Object result) {
                    this.handleResult((CustomResult) result);
                    return Unit.INSTANCE;
                }

                public final void handleResult(CustomResult it) {
                    switch(it.getStatus()) {
                        case SUCCESS:
                            Object data = it.getData();
                            // Null SUCCESS data throws NullPointerException before the cast below.
                            Objects.requireNonNull(data);
                            // For example, a synced device whose status is NEW goes to
                            // pairAuraDevice with loading still true, so the UI sees one
                            // continuous load across both requests; any other status is published
                            // at once.
                            if (((AuraDevice) data).getStatusCodeEnum() == AuraDevice.StatusCode.NEW) {
                                pairAuraDevice((AuraDevice) it.getData());
                                // Returning skips the loading reset and publish below;
                                // pairAuraDevice's callback clears loading on success or error,
                                // and publishes the device on success.
                                return;
                            }

                            getLoading().setValue(false);
                            getSelectedDevice().setValue((AuraDevice) it.getData());
                            break;
                        case ERROR:
                            getLoading().setValue(false);
                            getErrorMessage().setValue(Objects.requireNonNull(it.getMessage()));
                            break;
                        case LOADING:
                            getLoading().setValue(true);
                    }
                }
            }
        });
    }

    public final MutableLiveData<AuraDevice> getSelectedDevice() {
        return selectedDevice;
    }

    public final MutableLiveData<List<AuraDevice>> getDevices() {
        return devices;
    }

    /**
     * Syncs every device and publishes the returned list to devices; the SUCCESS data must be
     * non-null or requireNonNull throws.
     */
    public final void fetchPendingDevices() {
        this.getAction().setValue(ApiRequestType.GET_PENDING_DEVICES.ordinal());
        this.getLoading().setValue(true);
        ApiClient.Companion helper = ApiClient.Companion;
        Context baseContext = app.getBaseContext();
        helper.checkConnection(baseContext, new ApiClient.Companion.Callback() {

            @Override
            public void onResult(boolean connected) {
                if (connected) {
                    getError().setValue(false);
                    // A local class inside onResult rather than a member of the connectivity
                    // callback, but it follows the same status mapping as the other callbacks.
                    final class FetchPendingCallback extends Lambda implements Function1 {
                        FetchPendingCallback() {
                            super(1);
                        }

                        public final void handleResult(CustomResult it) {
                            switch(it.getStatus()) {
                                case SUCCESS:
                                    getLoading().setValue(false);
                                    getDevices().setValue((List<AuraDevice>) Objects.requireNonNull(it.getData()));
                                    break;
                                case ERROR:
                                    getLoading().setValue(false);
                                    getErrorMessage().setValue(Objects.requireNonNull(it.getMessage()));
                                    break;
                                case LOADING:
                                    getLoading().setValue(true);
                            }

                        }

                        @Override
                        public Object invoke(Object result) {
                            this.handleResult((CustomResult) result);
                            return Unit.INSTANCE;
                        }
                    }

                    Function1 callback = new FetchPendingCallback();
                    AuraDeviceRepository deviceRepository = repository;
                    deviceRepository.syncAllDevices(callback);
                } else {
                    getLoading().setValue(false);
                    getError().setValue(true);
                }

            }
        });
    }

    /**
     * Links the device's serial number to the given email, which is passed on as given; on success
     * the same device object passed in becomes the selected device.
     */
    public final void transferDevice(final AuraDevice auraDevice, final String email) {
        this.getAction().setValue(ApiRequestType.TRANSFER_PAIR_DEVICE.ordinal());
        this.getLoading().setValue(true);
        ApiClient.Companion helper = ApiClient.Companion;
        Context baseContext = app.getBaseContext();
        helper.checkConnection(baseContext, new ApiClient.Companion.Callback() {

            @Override
            public void onResult(boolean connected) {
                if (connected) {
                    getError().setValue(false);
                    final class TransferCallback extends Lambda implements Function1 {
                        TransferCallback() {
                            super(1);
                        }

                        public final void handleResult(CustomResult it) {
                            switch(it.getStatus()) {
                                case SUCCESS:
                                    getLoading().setValue(false);
                                    getSelectedDevice().setValue(auraDevice);
                                    break;
                                case ERROR:
                                    getLoading().setValue(false);
                                    getErrorMessage().setValue(Objects.requireNonNull(it.getMessage()));
                                    break;
                                case LOADING:
                                    getLoading().setValue(true);
                            }

                        }

                        @Override
                        public Object invoke(Object result) {
                            this.handleResult((CustomResult) result);
                            return Unit.INSTANCE;
                        }
                    }

                    Function1 callback = new TransferCallback();
                    AuraDeviceRepository deviceRepository = repository;
                    deviceRepository.linkDeviceEmail(auraDevice.getSerialNumber(), email, callback);
                } else {
                    getLoading().setValue(false);
                    getError().setValue(true);
                }

            }
        });
    }
}

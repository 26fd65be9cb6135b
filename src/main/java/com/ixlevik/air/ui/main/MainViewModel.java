/*
 * Keeps the main screen's state in LiveData fields and fills them from DeviceDataRequest
 * callbacks. loadDevices is the entry point. On success its callback calls loadNextDevice, which
 * requests latest data for the device at the repository page. That request's success callback
 * advances the page and calls loadNextDevice again, so the two methods alternate until the page
 * passes the end of the list. Only then do checkDeviceVersions, loading=false and completed=true
 * run. loadWithLabels and loadSerialDetails are separate requests that write to resultPair and
 * serialNumber. Every load method first checks network availability and, without a network, only
 * raises networkError.
 */
package com.ixlevik.air.ui.main;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ixlevik.air.app.core.SessionStore;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.data.remote.models.DeviceV2;
import com.ixlevik.air.data.remote.models.LatestDataV2;
import com.ixlevik.air.data.remote.api.CustomResult;
import com.ixlevik.air.device.repository.DeviceDataRequest;
import com.ixlevik.air.util.ApiClient;

import java.util.Iterator;

import javax.inject.Inject;

import kotlin.Triple;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Loads the device list, then walks repository.getDevices() using the repository page as a
 * cursor. It loads latest data for one serial at a time until the list ends, then sets completed.
 */
public final class MainViewModel extends ViewModel {
    /**
     * Reset to false when loadDevices starts, and set true when the device walk ends or when the
     * device list request fails with code 403.
     */
    private final MutableLiveData<Boolean> completed;
    /**
     * Progress flag used only by loadSerialDetails, kept apart from loading so the serial lookup
     * does not change the main progress state.
     */
    private final MutableLiveData<Boolean> dataLoading;
    private final MutableLiveData<String> errorMessage;
    /**
     * Receives each device's latest data in turn during the walk, so an active observer gets one
     * value per device and the last device's data remains.
     */
    private MutableLiveData<LatestDataV2> latestData;
    private final MutableLiveData<Boolean> loading;
    private final MutableLiveData<Boolean> networkError;
    private final MutableLiveData<Boolean> newVersionDevices;
    private final MutableLiveData<Boolean> oldVersionDevices;
    /**
     * Set only on a successful loadWithLabels, holding true and the two labels exactly as they
     * were passed.
     */
    private final MutableLiveData<Triple<Boolean, String, String>> resultPair;
    /**
     * Holds the string that fetchQrCode returns in loadSerialDetails.
     */
    private MutableLiveData<String> serialNumber;
    /**
     * Owns the device list and the page cursor that the walk reads and advances; the cursor lives
     * there, not in this class.
     */
    private final DeviceDataRequest repository;
    private final UhooApp app;

    @Inject
    public MainViewModel(@NotNull DeviceDataRequest repository, @NotNull UhooApp app) {
        // Kotlin null checks, so a null repository or app throws before any field is set.
        Intrinsics.checkNotNullParameter(repository, "repository");
        Intrinsics.checkNotNullParameter(app, "app");
        this.repository = repository;
        this.app = app;
        // loading and dataLoading start true and completed starts false. networkError,
        // errorMessage and the data fields start with no value.
        this.loading = new MutableLiveData<>(true);
        this.networkError = new MutableLiveData<>();
        this.errorMessage = new MutableLiveData<>();
        this.completed = new MutableLiveData<>(false);
        this.latestData = new MutableLiveData<>();
        this.resultPair = new MutableLiveData<>();
        this.dataLoading = new MutableLiveData<>(true);
        this.serialNumber = new MutableLiveData<>();
        this.newVersionDevices = new MutableLiveData<>();
        this.oldVersionDevices = new MutableLiveData<>();
        // Version flags start as old=true and new=false, until a loaded device list decides them.
        this.newVersionDevices.setValue(false);
        this.oldVersionDevices.setValue(true);
    }

    // Accessors used by the result callbacks.
    public static final void fetchNextDevice(MainViewModel viewModel) {
        viewModel.loadNextDevice();
    }

    public static final DeviceDataRequest getRepository(MainViewModel viewModel) {
        return viewModel.repository;
    }

    /**
     * Reads the device list from the session cache, not from repository.getDevices(). If the cache
     * holds no latest data, both flags keep their current values.
     */
    private final void checkDeviceVersions() {
        SessionStore session = this.app.getSessionStore();
        Intrinsics.checkNotNullExpressionValue(session, "app.cache");
        if (session.getLatestDataV2() != null) {
            session = this.app.getSessionStore();
            Intrinsics.checkNotNullExpressionValue(session, "app.cache");
            Iterator iterator = session.getLatestDataV2().getDevices().iterator();
            // A non-empty list first clears oldVersionDevices, so that flag ends true only if some
            // device is old. Starting from the initial flags, versions [120, null] give new=true
            // and old=true, while [120] gives new=true and old=false.
            if (iterator.hasNext()) {
                this.oldVersionDevices.setValue(false);
            }

            while(iterator.hasNext()) {
                DeviceV2 device = (DeviceV2)iterator.next();
                if (device.getVersion() != null) {
                    Integer version = device.getVersion();
                    Intrinsics.checkNotNull(version);
                    // Version 100 or more counts as new and 99 or less counts as old; a missing
                    // version also counts as old.
                    if (version >= 100) {
                        this.newVersionDevices.setValue(true);
                    } else {
                        this.oldVersionDevices.setValue(true);
                    }
                } else {
                    this.oldVersionDevices.setValue(true);
                }
            }
        }

    }

    /**
     * The page is used as an index into devices. With 3 devices, pages 0, 1 and 2 each load one
     * serial, and page 3 takes the completion branch. An empty list completes at once.
     */
    private final void loadNextDevice() {
        if (this.repository.getDevices().size() > 0 && this.repository.getPage() < this.repository.getDevices().size()) {
            // A device with a null serial number makes checkNotNull throw here, which ends the
            // walk with an exception.
            String nextSerial = this.repository.getDevices().get(this.repository.getPage()).getSerialNumber();
            Intrinsics.checkNotNull(nextSerial);
            this.loadLatestData(nextSerial);
        } else {
            // The flags are set before completed, so an observer reacting to completed already
            // sees the final version flags and loading false.
            this.checkDeviceVersions();
            this.loading.setValue(false);
            this.completed.setValue(true);
        }

    }

    /**
     * Public so that one serial can be loaded on its own, but it is also half of the walk: its
     * success branch advances the repository page and hands control back to loadNextDevice.
     */
    public final void loadLatestData(@NotNull final String serial) {
        if (ApiClient.Companion.isNetworkAvailable(this.app.getBaseContext())) {
            // Cleared before the request so that a network error from an earlier call does not
            // linger.
            this.networkError.setValue(false);
            this.repository.loadDeviceBySerial(serial, new Function1() {
               public final void invoke(CustomResult<LatestDataV2> it) {
                  Intrinsics.checkNotNullParameter(it, "it");
                  CustomResult.Status status = it.getStatus();
                  switch(status) {
                  case SUCCESS:
                     // The page must grow before fetchNextDevice runs, or loadNextDevice would
                     // read the same device again and request it without end. With 3 devices, page
                     // 2 becomes 3 here and the next call completes.
                     getRepository(MainViewModel.this).setPage(getRepository(MainViewModel.this).getPage() + 1);
                     LatestDataV2 data = it.getData();
                     Intrinsics.checkNotNull(data);
                     // Published before moving on, so each device's data reaches observers before
                     // the next request starts.
                     MainViewModel.this.getLatestData().setValue(data);
                     MainViewModel.fetchNextDevice(MainViewModel.this);
                     break;
                  // An error stops the walk. The page stays on the failed device, completed stays
                  // false, loading drops to false and the message is published.
                  case ERROR:
                     MainViewModel.this.getLoading().setValue(false);
                     String message = it.getMessage();
                     Intrinsics.checkNotNull(message);
                     MainViewModel.this.getErrorMessage().setValue(message);
                     break;
                  case LOADING:
                     // LOADING only raises the progress flag and does not advance the page.
                     MainViewModel.this.getLoading().setValue(true);
                  }

               }

               // Erased Function1 entry point: it casts the argument to CustomResult, runs the
               // typed handler and returns Unit.INSTANCE as the Function1 contract requires.
               @Override
               public Object invoke(Object result) {
                  this.invoke((CustomResult)result);
                  return Unit.INSTANCE;
               }
            });
        } else {
            // Without a network no request is made, so the walk halts here and loading and
            // completed keep their values.
            this.networkError.setValue(true);
        }

    }

    /**
     * Starts the whole walk. The success result's data is not read here, because the walk takes
     * its serials from repository.getDevices().
     */
    public final void loadDevices() {
        if (ApiClient.Companion.isNetworkAvailable(this.app.getBaseContext())) {
            // completed and networkError are reset first, so a later true on either one belongs to
            // this run.
            Boolean value = false;
            this.completed.setValue(value);
            this.networkError.setValue(value);
            this.repository.loadLatestData(new Function1() {
               public final void invoke(CustomResult<LatestDataV2> it) {
                  Intrinsics.checkNotNullParameter(it, "it");
                  CustomResult.Status status = it.getStatus();
                  switch(status) {
                  case SUCCESS:
                     MainViewModel.fetchNextDevice(MainViewModel.this);
                     break;
                  case ERROR:
                     MainViewModel.this.getLoading().setValue(false);
                     String message = it.getMessage();
                     Intrinsics.checkNotNull(message);
                     MainViewModel.this.getErrorMessage().setValue(message);
                     // A 403 error also marks completed true even though no device was walked, so
                     // completion observers fire with loading false and an error message set.
                     if (it.getErrorCode() == 403) {
                        MainViewModel.this.getCompleted().setValue(true);
                     }
                     break;
                  case LOADING:
                     MainViewModel.this.getLoading().setValue(true);
                  }

               }

               @Override
               public Object invoke(Object result) {
                  this.invoke((CustomResult)result);
                  return Unit.INSTANCE;
               }
            });
        } else {
            this.networkError.setValue(true);
        }

    }

    /**
     * Refreshes latest data and, on success, echoes the two labels back. For example,
     * loadWithLabels("a", "b") ends with resultPair = (true, "a", "b") and loading false.
     */
    public final void loadWithLabels(final String first, final String second) {
        if (ApiClient.Companion.isNetworkAvailable(this.app.getBaseContext())) {
            this.loading.setValue(true);
            this.networkError.setValue(false);
            this.repository.loadLatestData(new Function1() {
               public final void invoke(CustomResult<LatestDataV2> it) {
                  Intrinsics.checkNotNullParameter(it, "it");
                  CustomResult.Status status = it.getStatus();
                  switch(status) {
                  case SUCCESS:
                     MainViewModel.this.getResultPair().setValue(new Triple(true, first, second));
                     MainViewModel.this.getLoading().setValue(false);
                     break;
                  // Errors here only clear loading; neither errorMessage nor resultPair changes.
                  case ERROR:
                     MainViewModel.this.getLoading().setValue(false);
                     break;
                  case LOADING:
                     MainViewModel.this.getLoading().setValue(true);
                  }

               }

               @Override
               public Object invoke(Object result) {
                  this.invoke((CustomResult)result);
                  return Unit.INSTANCE;
               }
            });
        } else {
            this.networkError.setValue(true);
        }

    }

    /**
     * The getters return the mutable LiveData itself, so callers can both observe it and set
     * values on it.
     */
    @NotNull
    public final MutableLiveData<Boolean> getNewVersionDevices() {
        return this.newVersionDevices;
    }

    @NotNull
    public final MutableLiveData<Boolean> getOldVersionDevices() {
        return this.oldVersionDevices;
    }

    @NotNull
    public final MutableLiveData<Boolean> getCompleted() {
        return this.completed;
    }

    @NotNull
    public final MutableLiveData<String> getSerialNumber() {
        return this.serialNumber;
    }

    @NotNull
    public final MutableLiveData<Triple<Boolean, String, String>> getResultPair() {
        return this.resultPair;
    }

    @NotNull
    public final MutableLiveData<LatestDataV2> getLatestData() {
        return this.latestData;
    }

    @NotNull
    public final MutableLiveData<String> getErrorMessage() {
        return this.errorMessage;
    }

    @NotNull
    public final MutableLiveData<Boolean> getDataLoading() {
        return this.dataLoading;
    }

    @NotNull
    public final MutableLiveData<Boolean> getNetworkError() {
        return this.networkError;
    }

    @NotNull
    public final MutableLiveData<Boolean> getLoading() {
        return this.loading;
    }

    /**
     * Fetches a serial through fetchQrCode and reports progress through dataLoading instead of
     * loading, which leaves the device walk's flags untouched.
     */
    public final void loadSerialDetails() {
        if (ApiClient.Companion.isNetworkAvailable(this.app.getBaseContext())) {
            this.networkError.setValue(false);
            this.repository.fetchQrCode(new Function1() {
               public final void invoke(CustomResult<String> it) {
                  Intrinsics.checkNotNullParameter(it, "it");
                  CustomResult.Status status = it.getStatus();
                  switch(status) {
                  case SUCCESS:
                     MainViewModel.this.getDataLoading().setValue(false);
                     String serial = it.getData();
                     Intrinsics.checkNotNull(serial);
                     MainViewModel.this.getSerialNumber().setValue(serial);
                     break;
                  // An error clears dataLoading and publishes the message to the same errorMessage
                  // that the other loads use.
                  case ERROR:
                     MainViewModel.this.getDataLoading().setValue(false);
                     String message = it.getMessage();
                     Intrinsics.checkNotNull(message);
                     MainViewModel.this.getErrorMessage().setValue(message);
                     break;
                  case LOADING:
                     MainViewModel.this.getDataLoading().setValue(true);
                  }

               }

               @Override
               public Object invoke(Object result) {
                  this.invoke((CustomResult)result);
                  return Unit.INSTANCE;
               }
            });
        } else {
            this.networkError.setValue(true);
        }

    }
}

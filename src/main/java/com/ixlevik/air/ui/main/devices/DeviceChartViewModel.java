/*
 * Fetches chart data for one device and exposes it as LiveData that a screen can observe. Each
 * load method first checks for a network. With none, it sets noConnection to true and sends no
 * request. With a network, it clears noConnection and passes the repository a new handler, which
 * turns each result it receives into LiveData updates. Week/month and hour/day results go to
 * separate LiveData but share loading and errorMessage. Because LiveData.setValue must run on the
 * main thread, the repository has to invoke the handlers there.
 */
package com.ixlevik.air.ui.main.devices;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.ixlevik.air.api.model.NewSensorHourDayData;
import com.ixlevik.air.api.model.NewSensorWeekMonthData;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.screens.device.DeviceChartActivity.ChartRange;
import com.ixlevik.air.data.remote.api.CustomResult;
import com.ixlevik.air.device.repository.SensorDataRepository;
import com.ixlevik.air.util.ApiClient;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class DeviceChartViewModel extends AndroidViewModel {
    private final SensorDataRepository repository;
    private final UhooApp app;
    private final MutableLiveData<Boolean> noConnection;
    private final MutableLiveData<String> errorMessage;
    private final MutableLiveData<Boolean> loading;
    private MutableLiveData<NewSensorWeekMonthData> weekMonthData;
    private MutableLiveData<NewSensorHourDayData> hourDayData;


    public DeviceChartViewModel(SensorDataRepository repository, UhooApp app) {
        super(app);
        this.repository = repository;
        this.app = app;
        this.noConnection = new MutableLiveData<>();
        this.errorMessage = new MutableLiveData<>();
        // Starts as true, so an observer sees a loading state before any result arrives; the
        // offline branches below never change it.
        this.loading = new MutableLiveData<>(Boolean.TRUE);
        this.weekMonthData = new MutableLiveData<>();
        this.hourDayData = new MutableLiveData<>();
    }

    public final MutableLiveData<NewSensorHourDayData> getHourDayData() {
        return this.hourDayData;
    }

    public final MutableLiveData<String> getErrorMessage() {
        return this.errorMessage;
    }

    public final MutableLiveData<Boolean> getLoading() {
        return this.loading;
    }

    public final MutableLiveData<Boolean> getNoConnection() {
        return this.noConnection;
    }

    public final MutableLiveData<NewSensorWeekMonthData> getWeekMonthData() {
        return this.weekMonthData;
    }

    /**
     * When offline, loading keeps whatever value it had, which is true if nothing has loaded yet.
     */
    public final void loadWeekMonthData(String serialNumber, String targetData) {
        if (ApiClient.Companion.isNetworkAvailable(app.getBaseContext())) {
            noConnection.setValue(false);
            // Each call builds a fresh handler; the handler holds no state of its own, and every
            // update goes into this view model's LiveData.
            repository.fetchWeekMonthData(serialNumber, targetData, new WeekMonthResultHandler());
        } else {
            noConnection.setValue(true);
        }
    }

    /**
     * The range is only passed through to fetchSensorData; this class does not look at it.
     */
    public final void loadHourDayData(ChartRange range, String serialNumber, String targetData) {
        if (ApiClient.Companion.isNetworkAvailable(app.getBaseContext())) {
            noConnection.setValue(false);
            repository.fetchSensorData(range, serialNumber, targetData, new HourDayResultHandler());
        } else {
            noConnection.setValue(true);
        }
    }

    /**
     * Adapts the week/month result callback to a Kotlin one-argument function, so the repository
     * can take it where a Kotlin lambda is expected.
     */
    private final class WeekMonthResultHandler extends Lambda implements Function1 {
        public final void handle(CustomResult<? extends NewSensorWeekMonthData> it) {
            switch (it.getStatus()) {
                case SUCCESS:
                    // Loading is cleared before the data check below, so it already reads false if
                    // that check throws.
                    loading.setValue(false);
                    MutableLiveData<NewSensorWeekMonthData> weekLiveData = weekMonthData;
                    NewSensorWeekMonthData data = it.getData();
                    // A SUCCESS result with null data throws NullPointerException here, and
                    // weekMonthData is not updated.
                    Intrinsics.checkNotNull(data);
                    weekLiveData.setValue(data);
                    return;
                case ERROR:
                    loading.setValue(false);
                    MutableLiveData<String> errorLiveData = errorMessage;
                    String message = it.getMessage();
                    // An ERROR with a null message throws here, after loading has already been
                    // cleared.
                    Intrinsics.checkNotNull(message);
                    errorLiveData.setValue(message);
                    return;
                case LOADING:
                    loading.setValue(true);
                    return;
                // Any other status leaves all LiveData unchanged.
                default:
                    return;
            }
        }

        /**
         * The argument is cast without a check; anything that is not a CustomResult throws
         * ClassCastException.
         */
        public final Object invoke(Object p1) {
            handle((CustomResult) p1);
            return Unit.INSTANCE;
        }

        WeekMonthResultHandler() {
            // Declares an arity of 1 to the Kotlin Lambda base class, matching Function1.
            super(1);
        }
    }

    /**
     * Same status mapping as the week/month handler, but SUCCESS writes hourDayData. Since loading
     * is shared, if both loads are running, whichever result arrives last decides the value of
     * loading.
     */
    private final class HourDayResultHandler extends Lambda implements Function1 {
        public final void handle(CustomResult<? extends NewSensorHourDayData> it) {
            switch (it.getStatus()) {
                case SUCCESS:
                    loading.setValue(false);
                    MutableLiveData<NewSensorHourDayData> hourDayLiveData = hourDayData;
                    NewSensorHourDayData data = it.getData();
                    Intrinsics.checkNotNull(data);
                    hourDayLiveData.setValue(data);
                    return;
                case ERROR:
                    loading.setValue(false);
                    MutableLiveData<String> errorLiveData = errorMessage;
                    String message = it.getMessage();
                    Intrinsics.checkNotNull(message);
                    errorLiveData.setValue(message);
                    return;
                case LOADING:
                    loading.setValue(true);
                    return;
                default:
                    return;
            }
        }

        public final Object invoke(Object p1) {
            handle((CustomResult) p1);
            return Unit.INSTANCE;
        }

        HourDayResultHandler() {
            super(1);
        }
    }

}

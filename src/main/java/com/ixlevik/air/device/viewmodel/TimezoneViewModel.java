/*
 * Fetches the timezone list from the repository and, before publishing it, works out and stores
 * two session values. fetchTimezones follows a connectivity-check pattern: offline sets error,
 * ERROR posts the message, and SUCCESS passes the list to loadTimezones. loadTimezones runs on a
 * new thread and reads the bundled timezone JSON to map the phone's default timezone ID to a
 * region code. It saves that code, plus the name of the list entry chosen by
 * SensorUtils.findTimezoneIndex, into SessionStore, then posts loading false and the list.
 */
package com.ixlevik.air.device.viewmodel;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.ixlevik.air.api.model.Timezone;
import com.ixlevik.air.app.core.SessionStore;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.data.remote.models.TimezoneRegion;
import com.ixlevik.air.data.remote.api.ApiRequestType;
import com.ixlevik.air.data.remote.api.CustomResult;
import com.ixlevik.air.device.repository.TimezoneRequest;
import com.ixlevik.air.util.ApiClient;
import com.ixlevik.air.util.SensorUtils;
import com.uhooair.biz.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class TimezoneViewModel extends BaseViewModel {

    private final TimezoneRequest repository;
    private final UhooApp app;
    /**
     * Gets a value only at the end of loadTimezones, after the region code is saved and the
     * timezone save has been attempted.
     */
    private MutableLiveData<List<Timezone>> timezones = new MutableLiveData<>();

    @Inject
    public TimezoneViewModel(TimezoneRequest repository, UhooApp app) {
        super();
        this.repository = repository;
        this.app = app;
    }

    // Caches the phone's region and the selected timezone, then publishes the list
    private final void loadTimezones(final List<Timezone> timezoneList){
        // Reading the raw resource and matching regions run off the calling thread, so results go
        // out through postValue; setValue may only be called on the main thread.
        new Thread(new Runnable() {
            @Override public final void run() {
                InputStream stream = app.getResources().openRawResource(R.raw.timezone);
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8), 8192);

                String timezoneValue;
                try {
                    timezoneValue = TextStreamsKt.readText(reader);
                } catch (Throwable e) {
                    // closeFinally closes the reader and attaches any close failure to the read
                    // failure as suppressed; rethrowing then ends this thread without publishing
                    // anything, so loading stays true.
                    CloseableKt.closeFinally(reader, e);
                    throw e;
                }
                CloseableKt.closeFinally(reader, null);

                TimezoneRegion[] regions = new Gson().fromJson(timezoneValue, TimezoneRegion[].class);
                final TimeZone phoneTimezone = TimeZone.getDefault();

                TimezoneRegion selectedRegion = null;
                // Takes the first region whose timezone string equals the default ID exactly; an
                // ID that appears in the file gets that entry's region, and an unlisted ID leaves
                // selectedRegion null.
                for (TimezoneRegion region : Arrays.asList(regions)) {
                    if (Objects.equals(region.getTimezone(), phoneTimezone.getID())) {
                        selectedRegion = region;
                        break;
                    }
                }

                String regionCode;
                // Both a missing match and a matched entry with a null region fall back to
                // "others", so saveRegionCode never receives null.
                if (selectedRegion == null || (regionCode = selectedRegion.getRegion()) == null) {
                    regionCode = "others";
                }

                SessionStore sessionStore = app.getSessionStore();
                sessionStore.saveRegionCode(regionCode);
                // Any exception from finding the index or reading the entry, such as an
                // out-of-range index on an empty list, is printed and the timezone save is
                // skipped. The region code is already saved by then, and the list is still
                // published.
                try {
                    int index = SensorUtils.findTimezoneIndex(timezoneList);
                    // timezoneValue held the JSON text; it is reused here for the chosen
                    // timezone's name.
                    timezoneValue = timezoneList.get(index).getName();
                    sessionStore = app.getSessionStore();
                    sessionStore.saveTimezone(timezoneValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                getLoading().postValue(false);
                getTimezones().postValue(timezoneList);
            }}).start();

    }

    public final MutableLiveData<List<Timezone>> getTimezones() {
        return this.timezones;
    }

    public final void fetchTimezones() {
        this.getAction().setValue(ApiRequestType.GET_TIMEZONES.ordinal());
        this.getLoading().setValue(true);
        ApiClient.Companion helper = ApiClient.Companion;
        Context baseContext = app.getBaseContext();
        helper.checkConnection(baseContext, new ApiClient.Companion.Callback() {
            @Override
            public void onResult(boolean connected) {
                if (connected) {
                    getError().setValue(false);
                    Function1 callback = new FetchTimezonesCallback();
                    repository.fetchTimezones(callback);
                } else {
                    getLoading().setValue(false);
                    getError().setValue(true);
                }
            }

            public final class FetchTimezonesCallback extends Lambda implements Function1 {
                FetchTimezonesCallback() {
                    super(1);
                }

                @Override
                public Object invoke(Object result) {
                    this.handleResult((CustomResult) result);
                    return Unit.INSTANCE;
                }

                public final void handleResult(CustomResult customResult) {
                    switch(customResult.getStatus()) {
                        case SUCCESS:
                            // Loading stays true on this path; loadTimezones clears it once its
                            // background work ends.
                            TimezoneViewModel viewModel = TimezoneViewModel.this;
                            Object data = customResult.getData();
                            // Null data throws NullPointerException on this callback before any
                            // background work starts.
                            Objects.requireNonNull(data);
                            viewModel.loadTimezones((List<Timezone>) data);
                            break;
                        case ERROR:
                            getLoading().setValue(false);
                            getErrorMessage().setValue(Objects.requireNonNull(customResult.getMessage()));
                            break;
                        case LOADING:
                            getLoading().setValue(true);
                    }

                }
            }
        });
    }
}

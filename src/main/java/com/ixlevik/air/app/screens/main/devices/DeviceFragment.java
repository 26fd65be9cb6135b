/*
 * Shows one device's latest air readings as sensor tiles or bars, a virus index, and online,
 * offline or no-data panels, with charts below for an hour, day or month range. Device data is
 * fetched through the shared session manager, stored in the session store by serial number, and a
 * 60-second refresh is kept scheduled on a handler. Chart data for the selected range and date
 * comes from a per-range cache or from a new request on a fresh queue. Both response handlers
 * write into the shared DeviceState and call isShowing again, which starts any chart load still
 * pending. Scroll position drives the toolbar title, parent swipe locking and which of the two
 * synced range tab bars is shown.
 */
package com.ixlevik.air.app.screens.main.devices;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import app.transmit.Logger;

import com.android.volley.RequestQueue;

import com.google.android.material.tabs.TabLayout;
import com.ixlevik.air.api.model.NewSensorData;
import com.ixlevik.air.api.model.NewSensorDeviceData;
import com.ixlevik.air.api.model.NewSensorHourDayData;
import com.ixlevik.air.api.model.NewSensorWeekMonthData;
import com.ixlevik.air.api.model.NewUserSettings;
import com.ixlevik.air.api.model.Sensor;
import com.ixlevik.air.api.model.VirusIndex;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.core.floor.DataState;
import com.ixlevik.air.app.core.floor.DeviceState;
import com.ixlevik.air.app.screens.device.DeviceChartActivity;
import com.ixlevik.air.app.screens.main.index.IndexVirusInfoActivity;
import com.ixlevik.air.app.widget.NewSensorRange;
import com.ixlevik.air.app.widget.SensorChartsView;
import com.ixlevik.air.network.ApiRequest;
import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.ApiResponse;
import com.ixlevik.air.network.AuthSessionManager;
import com.ixlevik.air.network.BaseModel;
import com.ixlevik.air.util.DateUtils;
import com.ixlevik.air.util.SensorUtils;
import com.uhooair.biz.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The fragment is its own listener for device-data responses, scroll changes, chart taps and
 * swipes, and button clicks.
 */
public class DeviceFragment extends MainDevicesTabFragment implements ApiRequest.ApiRequestListener, ViewTreeObserver.OnScrollChangedListener,
        SensorChartsView.SensorChartListener, View.OnClickListener {

    /**
     * Shared per-device state, restored from the arguments bundle. It holds the selected and
     * refreshed flags, the next refresh timestamp and the latest hour/day and week/month chart
     * data.
     */
    private DeviceState deviceTab;

    private boolean isDataLoaded;
    /**
     * True once the scroll view has left the top. It lets the header be restored only once when
     * scrolling returns to zero.
     */
    private boolean isHeaderCollapsed;
    /**
     * Set by scrollToSensor and cleared only by a user touch. While it is true the chart header
     * counts as pinned, so scroll snapping does not fight the programmatic scroll.
     */
    private boolean isScrollingToSensor;

    /**
     * Per range, the newest period start, floored to the range, for which a chart response has
     * been cached. It stays null until the first response for that range.
     */
    private Calendar dayDate;
    private Calendar monthDate;
    private Calendar hourDate;

    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment. The refresh runnables run there.
     */
    private Handler handler = new Handler();
    private AuthSessionManager dataManager;
    private UhooApp app;

    /**
     * Scroll offset from the previous onScrollChanged call, used to tell the scroll direction.
     */
    private int lastScrollY;

    private View rootView;
    private View tabView;
    private ScrollView scrollView;

    private TextView tabDateText;
    private TextView lastOnlineText;
    private TextView wifiText;

    private View onlineView;
    private View offlineView;
    private View noDataView;
    private View sensorsView;
    private View calibratingView;
    private View rangeHeaderView;

    /**
     * Sensor views keyed by type, built lazily by setupSensorViews the first time
     * updateSensorViews finds the map empty.
     */
    private Map<Sensor.Type, View> tileSensorViews = new HashMap<>();
    private Map<Sensor.Type, View> barSensorViews = new HashMap<>();

    private View tileHomeView;
    private View barHomeView;

    private TabLayout rangeTabs;
    private TabLayout headerTabs;

    public static final Sensor.Type[] sensorTypes = NewSensorData.SENSOR_TYPES;
    /**
     * Static and mutable, so it is shared by every instance and by hasSameUnits. initViews removes
     * the no2 and ozone entries from it.
     */
    public static final ArrayList<Sensor.Type> displayedSensors = new ArrayList<>(Arrays.asList(sensorTypes));

    private SensorChartsView chartsView;

    /**
     * Date whose range period the charts show. The date buttons, swipes and chart responses move
     * it, and the cache key is derived from it.
     */
    private Calendar selectedDate;
    /**
     * True while the selected range and date still need chart data. isShowing loads charts when it
     * is set, and it is cleared only when a chart request is actually dispatched.
     */
    private boolean needsReload;

    private View loadOfflineView;

    private View dataButton;

    /**
     * A new Volley queue is created for each chart load, and the previous one has its requests
     * tagged with this fragment cancelled first.
     */
    private RequestQueue chartCallHandle;

    private ApiRequest deviceRequest;
    private ApiRequest chartRequest;

    /**
     * Chart responses kept per range, keyed by the date formatted with that range's key pattern.
     * Each value is a NewSensorHourDayData or a NewSensorWeekMonthData, depending on the range.
     */
    private final Map<DeviceChartActivity.ChartRange, Map<String, BaseModel>> chartCache = new HashMap<>();

    /**
     * Runs when the base class reports the fragment as showing. It asks for device data if the tab
     * has not been selected or refreshed yet, and otherwise loads chart data when a reload is
     * pending. Device and chart responses call this again, so it is the point where a pending
     * chart load resumes after device data arrives.
     */
    @Override
    protected boolean isShowing() {
        if (super.isShowing()) {
            Logger.trace(this, "init " + !deviceTab.selected + " || " + !deviceTab.isRefreshed());
            // forceReload clears selected, so every scheduled refresh lands in this branch and
            // refetches device data.
            if (!deviceTab.selected || !deviceTab.isRefreshed()) {
                requestDeviceData();
            } else if (needsReload) {
                loadChartData(true, true);
            }
            return true;
        }
        return false;
    }

    /**
     * Does nothing when offline, so no refresh is rescheduled in that case either. Otherwise it
     * restarts the refresh timer and replaces any in-flight device request with a new one.
     */
    private void requestDeviceData() {
        if (!isConnected()) {
            return;
        }
        cancelScheduledRefresh();
        scheduleRefresh();
        // Cancelling the older request keeps a late response for it from being applied over the
        // new one.
        if (deviceRequest != null && !deviceRequest.isCanceled()) {
            deviceRequest.cancel();
        }
        deviceRequest = ApiRequests.deviceData(deviceTab.getDevice().getSerialNumber(), this, this);
        dataManager.dispatchRequest(deviceRequest);
    }

    /**
     * The endpoint comes from the index by enum ordinal. Responses that arrive after the fragment
     * is detached are dropped before any view is touched. Only DEVICE_DATA is routed here, because
     * chart requests use their own listener.
     */
    @Override
    public void onResponseError(int endpointIndex, boolean wasCanceled, int statusCode, String errorMessage) {
        ApiRequests.Endpoint endpoint = ApiRequests.Endpoint.values()[endpointIndex];
        if (!isAdded()) {
            return;
        }
        switch (endpoint) {
            case DEVICE_DATA:
                Logger.info(this, endpoint + " " + errorMessage);
                handleDeviceResponse(ApiRequests.parseObjectResponse(wasCanceled, statusCode, errorMessage, NewSensorDeviceData.class));
                break;
        }
    }

    /**
     * An unauthorized token ends the host activity and returns a result to its caller.
     */
    @Override
    public void onTokenUnauthorized(int endpointIndex) {
        getBaseActivity().finishWithResult();
    }

    /**
     * A 400 status only flags that login is required. SUCCESS and API_ERROR both store the
     * payload, and any other status leaves the state unchanged.
     */
    private void handleDeviceResponse(ApiResponse<NewSensorDeviceData> response) {

        if (response.statusCode == 400) {
            getParentMainFragment().setLoginRequired(true);
            return;
        }

        switch (response.status) {
            case SUCCESS:
            case API_ERROR:
                deviceTab.selected = true;
                isDataLoaded = true;

                NewSensorDeviceData newDeviceData = response.data;

                // A missing payload or serial is still stored, so isDeviceOffline reports true and
                // the offline or no-data panel is chosen.
                if (newDeviceData == null || newDeviceData.getSerialNumber() == null) {
                    deviceTab.applyDeviceData(newDeviceData);
                    app.getSessionStore().putSensorDeviceData(deviceTab.getDevice().getSerialNumber(), newDeviceData);
                } else {
                    // Any user settings carried in the device response replace the stored ones
                    // before charts are bound with them.
                    NewUserSettings oldSettings = newDeviceData.getUserSettings();
                    if (oldSettings != null) {
                        app.getSessionStore().updateUserSettings(oldSettings);
                    }

                    // Computed before the new data is stored, so it compares the selected date
                    // with the previous reading time rather than the new one.
                    boolean isPreviousWeek = !isSameDateAsDevice();

                    deviceTab.applyDeviceData(newDeviceData);

                    app.getSessionStore().putSensorDeviceData(deviceTab.getDevice().getSerialNumber(), newDeviceData);

                    // Parsed as "first refresh, or (HOUR range and the selected period matched the
                    // old reading)". In the HOUR case the charts follow the device into a new hour
                    // only if the user has not moved back to an earlier hour.
                    if (!deviceTab.isRefreshed() || getSelectedRange() == DeviceChartActivity.ChartRange.HOUR && !isPreviousWeek) {
                        boolean isSameDate = isSameDateAsDevice();

                        // The charts jump to the new reading's date, or to the current time when
                        // the payload has none.
                        selectedDate = newDeviceData.getCalendarDate() == null ? Calendar.getInstance() : (Calendar) newDeviceData.getCalendarDate().clone();

                        // isSameDate compares the old selected date with the new reading. In the
                        // HOUR case a reload therefore happens only while both stay in the same
                        // hour. A first refresh always reloads and shows the loading state.
                        if (!deviceTab.isRefreshed() || isSameDate) {
                            reloadView(true, !deviceTab.isRefreshed());
                        }
                    }
                }

                // The tab is marked refreshed before isShowing, so isShowing takes the chart
                // branch instead of requesting device data again.
                deviceTab.markRefreshed();

                updateStatus();
                isShowing();
                break;
        }
    }

    /**
     * Handles an hour or day chart response for the range and date captured when the request was
     * made, so a late reply is filed under its own period. On success the data becomes current,
     * the charts are rebound and the response is cached. On API_ERROR the charts are cleared. On
     * CONNECTION_ERROR a reload is flagged for the next isShowing.
     */
    private void handleHourDayResponse(final DeviceChartActivity.ChartRange range, final Calendar date, ApiResponse<NewSensorHourDayData> response) {
        if (response.statusCode == 400) {
            getParentMainFragment().setLoginRequired(true);
            return;
        }

        switch (response.status) {
            case SUCCESS:
                deviceTab.visible = true;
                isDataLoaded = false;

                deviceTab.setHourDayData(response.data);

                // selectedDate moves back to the requested date, in case it changed while the
                // request was in flight.
                selectedDate = (Calendar) date.clone();

                updateStatus();
                syncChartRange();
                chartsView.updateXAxisLabels(range, DeviceChartActivity.startOfRange(date, range));
                isShowing();

                // Example: for a DAY request, date is formatted with the DAY key pattern, and
                // currentDate is that date floored to the start of its day.
                String cacheDate = DateUtils.formatDateWithPattern(date, DeviceChartActivity.getKeyPattern(range));
                Calendar lastChartDate = getRangeDate(range);
                Calendar currentDate = DeviceChartActivity.floorToRange(date, range);

                // Only a later period moves the marker forward. An older page of history leaves it
                // as it is.
                if (lastChartDate == null || currentDate.after(lastChartDate)) {
                    setCachedDate(range, currentDate);
                }

                Map<String, BaseModel> cache = chartCache.get(range);

                if (cache != null) {
                    for (String key : cache.keySet()) {
                        Logger.verbose(this, "https: " + range + " " + key);
                    }
                } else {
                    cache = new HashMap<>();
                    chartCache.put(range, cache);
                }

                // The stored hour/day data is the response just applied, so a repeat request for
                // the same range and key can be served from the cache.
                cache.put(cacheDate, deviceTab.getHourDayData());
                break;
            case API_ERROR:
                deviceTab.visible = true;
                isDataLoaded = false;

                chartsView.setLoading(false);
                chartsView.clearCharts(range);

                // A 404 additionally clears the chart data of the range selected now, which may
                // differ from the requested range if the tab changed meanwhile.
                if (response.statusCode == 404) {
                    chartsView.clearChartData(getSelectedRange());
                }

                isShowing();
                break;
            // No UI change here; setting needsReload makes the next isShowing retry the load.
            case CONNECTION_ERROR:
                needsReload = true;
                break;
        }
    }

    /**
     * Same flow as handleHourDayResponse for month data: the payload goes into the week/month slot
     * and into the cache for its range and key.
     */
    private void handleWeekMonthResponse(final DeviceChartActivity.ChartRange range, final Calendar date, ApiResponse<NewSensorWeekMonthData> response) {
        if (response.statusCode == 400) {
            getParentMainFragment().setLoginRequired(true);
            return;
        }

        switch (response.status) {
            case SUCCESS:
                deviceTab.visible = true;
                isDataLoaded = false;

                deviceTab.setWeekMonthData(response.data);

                selectedDate = (Calendar) date.clone();

                updateStatus();
                syncChartRange();
                chartsView.updateXAxisLabels(range, DeviceChartActivity.startOfRange(date, range));
                isShowing();

                String cacheDate = DateUtils.formatDateWithPattern(date, DeviceChartActivity.getKeyPattern(range));
                Calendar lastChartDate = getRangeDate(range);
                Calendar currentDate = DeviceChartActivity.floorToRange(date, range);

                if (lastChartDate == null || currentDate.after(lastChartDate)) {
                    setCachedDate(range, currentDate);
                }

                Map<String, BaseModel> cache = chartCache.get(range);

                if (cache != null) {
                    for (String key : cache.keySet()) {
                        Logger.verbose(this, "https: " + range + " " + key);
                    }
                } else {
                    cache = new HashMap<>();
                    chartCache.put(range, cache);
                }

                cache.put(cacheDate, deviceTab.getWeekMonthData());

                break;
            case API_ERROR:
                deviceTab.visible = true;
                isDataLoaded = false;

                chartsView.setLoading(false);
                chartsView.clearCharts(range);

                if (response.statusCode == 404) {
                    chartsView.clearChartData(getSelectedRange());
                }

                isShowing();
                break;
            case CONNECTION_ERROR:
                needsReload = true;
                break;
        }
    }

    /**
     * Returns early when no device data is stored, so charts load only after a device response.
     * Otherwise it resets the x axis, flags a pending reload and starts loadChartData. keepData
     * false clears the current chart data first.
     */
    private void reloadView(boolean keepData, boolean showLoading) {
        if (getDeviceData() == null) {
            return;
        }

        chartsView.resetXAxis();
        needsReload = true;
        // The toolbar subtitle shows the chart period only while the chart header is pinned, so it
        // is refreshed here when the date or range changes.
        if (isChartHeaderPinned()) {
            updateSubtitle();
        }
        loadChartData(keepData, showLoading);
    }

    /**
     * Serves the selected range and date from chartCache when possible, and otherwise dispatches a
     * chart request whose listener routes the reply by endpoint. The date is copied up front so
     * later changes to selectedDate do not affect the request or its handler.
     */
    private void loadChartData(final boolean keepData, final boolean showLoading) {
        final DeviceChartActivity.ChartRange range = getSelectedRange();
        final Calendar date = (Calendar) selectedDate.clone();
        NewUserSettings settings = app.getSessionStore().getUserSettings();

        final Calendar startDate = DeviceChartActivity.startOfRange(date, range);
        Calendar lastChartDate = getRangeDate(range);
        Calendar currentDate = DeviceChartActivity.floorToRange(date, range);
        String cacheDate = DateUtils.formatDateWithPattern(date, DeviceChartActivity.getKeyPattern(range));

        // keepData false drops both chart payloads and clears the charts. keepData true only hides
        // the no-data state and leaves the old charts visible until new data is bound.
        if (!keepData) {
            deviceTab.setHourDayData(null);
            deviceTab.setWeekMonthData(null);
            chartsView.clearCharts(range);
        } else {
            chartsView.updateNoDataState(false, range);
        }

        Logger.info(this, "chart: cache "
                + range + " " + cacheDate + " "
                + !currentDate.after(lastChartDate) + " ("
                + DateUtils.formatDateTime(lastChartDate) + " -- "
                + DateUtils.formatDateTime(currentDate) + ")");
        try {
            // The cache is used only if this range has a cached marker, the requested period is
            // not after it, and an entry exists for the key. A cast or lookup failure is caught
            // below and falls through to a network fetch.
            if (lastChartDate != null && !currentDate.after(lastChartDate) &&
                    chartCache.get(range) != null && chartCache.get(range).get(cacheDate) != null) {
                boolean isSameUnits;
                // MONTH entries are week/month payloads and every other range holds hour/day
                // payloads, matching the handler that stored them.
                if (range == DeviceChartActivity.ChartRange.MONTH) {
                    NewSensorWeekMonthData monthData = (NewSensorWeekMonthData) chartCache.get(range).get(cacheDate);
                    isSameUnits = hasSameUnits(monthData.getUserSettings(), settings);
                    if (isSameUnits) {
                        deviceTab.setWeekMonthData(monthData);
                    }
                } else {
                    NewSensorHourDayData hdData = (NewSensorHourDayData) chartCache.get(range).get(cacheDate);
                    isSameUnits = hasSameUnits(hdData.getUserSettings(), settings);
                    if (isSameUnits) {
                        deviceTab.setHourDayData(hdData);
                    }
                }
                // A cached entry whose units differ from the current settings is ignored and
                // refetched. needsReload stays true on this cache path because no request was
                // dispatched.
                if (isSameUnits) {
                    chartsView.updateXAxisLabels(range, startDate);

                    selectedDate = (Calendar) date.clone();
                    syncChartRange();
                    return;
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        if (isConnected()) {
            onRequestStarted();

            // The spinner shows when asked, when old data is being discarded, or when no chart
            // response has arrived yet for this tab.
            if (showLoading || !keepData || !deviceTab.visible) {
                chartsView.setLoading(true);
            }

            chartsView.updateXAxisLabels(range, startDate);

            // Pending requests on the previous chart queue that are tagged with this fragment are
            // cancelled before a new queue replaces it.
            if (chartCallHandle != null) {
                chartCallHandle.cancelAll(this);
            }
            chartCallHandle = AuthSessionManager.createDefaultQueue(getContext());

            // The listener is cleared before cancelling, so the replaced request cannot deliver
            // into the handlers.
            if (chartRequest != null && !chartRequest.isCanceled()) {
                chartRequest.listener = null;
                chartRequest.cancel();
            }
            // Both callbacks are routed by endpoint. DATA_HOUR and DATA_DAY go to the hour/day
            // handler, and DATA_MONTH goes to the week/month handler.
            chartRequest = ApiRequests.dataByChartType(deviceTab.getDevice().getSerialNumber(), range, startDate, chartCallHandle, this,
                    new ApiRequest.ApiRequestListener() {
                        @Override
                        public void onResponseError(int endpointIndex, boolean wasCanceled, int statusCode, String errorMessage) {
                            ApiRequests.Endpoint endpoint = ApiRequests.Endpoint.values()[endpointIndex];
                            switch (endpoint) {
                                case DATA_HOUR:
                                case DATA_DAY:
                                    handleHourDayResponse(range, date,
                                            ApiRequests.parseObjectResponse(wasCanceled, statusCode, errorMessage, NewSensorHourDayData.class));
                                    break;
                                case DATA_MONTH:
                                    handleWeekMonthResponse(range, date,
                                            ApiRequests.parseObjectResponse(wasCanceled, statusCode, errorMessage, NewSensorWeekMonthData.class));
                                    break;
                            }
                        }

                        @Override
                        public void onTokenUnauthorized(int endpointIndex) {
                            getBaseActivity().finishWithResult();
                        }
                    });
            // Cleared just before dispatch. A CONNECTION_ERROR response sets it again so a later
            // isShowing retries.
            needsReload = false;
            dataManager.dispatchRequest(chartRequest);
        }
    }

    /**
     * Reruns the load checks in isShowing and then redraws the status through onShown.
     */
    @Override
    public void refresh() {
        isShowing();
        onShown();
    }

    private void updateStatus() {
        updateDeviceStatus(false);
    }

    /**
     * Picks one of three panels: online when the device is not sync-stale and has readings or is
     * not offline, no-data when inside the pairing window (or withDataCheck and offline), and
     * offline when sync-stale. If none of these match, the panels are left as they were.
     */
    private void updateDeviceStatus(boolean withDataCheck) {
        boolean isFakeOnline = false;
        // Pair times are keyed by the lowercased MAC address.
        if (deviceTab.getDevice().getMacAddress() != null) {
            Calendar timeMark = app.getSessionStore().getPairTimes().get(deviceTab.getDevice().getMacAddress().toLowerCase());
            if (timeMark != null) {
                Calendar calendar = (Calendar) timeMark.clone();
                // Example: for a device paired at 10:00, a check at 10:01 is inside both the
                // 15-minute and the 2-minute windows, so stored data is cleared and isFakeOnline
                // is set. At 10:10 only isFakeOnline is set. At 10:20 the pair time is removed.
                calendar.add(Calendar.MINUTE, 15);

                Calendar current = Calendar.getInstance();
                if (calendar.after(current)) {
                    isFakeOnline = true;

                    calendar = (Calendar) timeMark.clone();
                    calendar.add(Calendar.MINUTE, 2);

                    // During the first two minutes after pairing, stored device data is discarded,
                    // so the device counts as offline and shows the no-data panel.
                    if (calendar.after(current)) {
                        app.getSessionStore().putSensorDeviceData(deviceTab.getDevice().getSerialNumber(), null);
                    }
                } else {
                    // Once the 15-minute window has passed, the entry is removed and the check is
                    // skipped from then on.
                    app.getSessionStore().getPairTimes().remove(deviceTab.getDevice().getMacAddress().toLowerCase());
                }
            }
        }

        Logger.debug(this,
                "compcomp "
                + isFakeOnline + " " + deviceTab.getDevice().getDeviceName() + " " + deviceTab.getDevice().getMacAddress() + " "
                + (deviceTab.getDevice().getMacAddress() == null ? null : app.getSessionStore().getPairTimes().get(deviceTab.getDevice().getMacAddress().toLowerCase()))
        );

        // Parsed as "!stale && ((data with readings) || !offline)".
        if (!deviceTab.getDevice().isSyncStale() && (getDeviceData() != null && getDeviceData().getData() != null || !isDeviceOffline())) {
            tabDateText.setText(formatDateTime(getContext(), deviceTab.getCalendar()));
            onlineView.setVisibility(View.VISIBLE);
            offlineView.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);

            updateSensorViews();
            boolean notifyChanges = chartsView.inflateCharts();
            if (notifyChanges) {
                syncChartRange();
            }
        } else if (isFakeOnline || (withDataCheck && isDeviceOffline())) {
            tabDateText.setText("");
            noDataView.setVisibility(View.VISIBLE);
            offlineView.setVisibility(View.GONE);
            onlineView.setVisibility(View.GONE);
            scrollView.scrollTo(0, 0);
        } else {
            if (!isFakeOnline && deviceTab.getDevice().isSyncStale()) {
                tabDateText.setText(R.string.offline);
                offlineView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
                onlineView.setVisibility(View.GONE);
                updateOfflineView();
                scrollView.scrollTo(0, 0);
            }
        }

        // Panel switches change content height and scroll position, so the header and tab state
        // are recomputed.
        onScrollChanged();
    }

    /**
     * Pushes the stored payload for the selected range into the charts, aligned to the start of
     * the selected period. Charts are rebound with the device thresholds only when the charts view
     * reports a change.
     */
    private void syncChartRange() {
        if (getDeviceData() == null) {
            return;
        }
        boolean updated = false;
        Calendar chartDate = DeviceChartActivity.startOfRange(selectedDate, getSelectedRange());
        switch (getSelectedRange()) {
            case DAY:
            case HOUR:
                updated = chartsView.setHourDayData(deviceTab.getHourDayData(), getSelectedRange(), chartDate, app.getSessionStore().getUserSettings());
                break;
            case MONTH:
                updated = chartsView.setWeekMonthData(deviceTab.getWeekMonthData(), getSelectedRange(), chartDate, app.getSessionStore().getUserSettings());
                break;
        }
        if (updated) {
            chartsView.bindChartData(selectedDate, getSelectedRange(), app.getSessionStore().getUserSettings(), getDeviceData().getThresholds());
        }
    }

    /**
     * The offline panel comes in two forms: no stored device data, or data from a device that
     * stopped syncing, which shows the last reading time, the SSID and the data button.
     */
    private void updateOfflineView() {
        if (isDeviceOffline()) {
            ((TextView) rootView.findViewById(R.id.txt_offline)).setText(R.string.home_device_no_data);
            lastOnlineText.setVisibility(View.GONE);
            wifiText.setVisibility(View.GONE);
            dataButton.setVisibility(View.INVISIBLE);
            // The loader stays visible until a device response has set selected.
            if (deviceTab.selected) {
                loadOfflineView.setVisibility(View.GONE);
            } else {
                loadOfflineView.setVisibility(View.VISIBLE);
            }
        } else {
            // Any failure while formatting the last-online time is logged, and the SSID and
            // offline text below are still set.
            try {
                NewSensorDeviceData deviceData = getDeviceData();

                loadOfflineView.setVisibility(View.GONE);

                lastOnlineText.setText(getContext().getString(R.string.main_card_offline_device_last_online,
                        DateUtils.formatTime(getContext(), deviceData.getCalendarDate(), "h:mm a").toLowerCase() + " " + DateUtils.formatDateLocalized(getContext(), deviceData.getCalendarDate(), "d MMM yyyy")));
                lastOnlineText.setVisibility(View.VISIBLE);
                dataButton.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Logger.error(e);
            }
            ((TextView) rootView.findViewById(R.id.txt_offline)).setText(R.string.main_card_offline_device);
            wifiText.setText(deviceTab.getDevice().getSsid());
            wifiText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns a date only for DAY or MONTH. HOUR (and any other range) falls through to the
     * date-and-time form, and a null selectedDate gives an empty string.
     */
    private String getSubtitle() {
        if (selectedDate != null) {
            switch (getSelectedRange()) {
                case DAY:
                    return DateUtils.formatDateLocalized(getContext(), selectedDate, "MMMM d, yyyy");
                case MONTH:
                    return DateUtils.formatDateLocalized(getContext(), selectedDate, "MMMM yyyy");
            }
        } else {
            return "";
        }

        return formatDateTime(getContext(), selectedDate);
    }

    private void updateSubtitle() {
        getMainActivity().getToolbarController().setMainSubTitle(getSubtitle());
    }

    private int getHeaderHeight() {
        return rootView.findViewById(R.id.view_index).getHeight();
    }

    /**
     * Returns the newest cached period for the range, or null when nothing has been cached for it
     * yet.
     */
    private Calendar getRangeDate(DeviceChartActivity.ChartRange range) {
        switch (range) {
            case DAY:
                return dayDate;
            case MONTH:
                return monthDate;
            case HOUR:
                return hourDate;
        }
        return null;
    }

    /**
     * Returns 1 for a downward scroll, -1 for an upward scroll and 0 for no change since the last
     * onScrollChanged call.
     */
    private int compareScrollY(int scrollY) {
        return scrollY == lastScrollY ? 0 : scrollY > lastScrollY ? 1 : -1;
    }

    private NewSensorDeviceData getDeviceData() {
        return app.getSessionStore().getSensorDeviceData(deviceTab.getDevice().getSerialNumber());
    }

    @Override
    public DataState getTabInfo() {
        return deviceTab;
    }

    /**
     * True when nothing is stored for the serial number, or the stored payload has no serial. The
     * second case covers failed device responses stored as received.
     */
    private boolean isDeviceOffline() {
        NewSensorDeviceData deviceData = getDeviceData();
        return deviceData == null || deviceData.getSerialNumber() == null;
    }

    /**
     * Fills one tab bar with a tab per ChartRange, each tagged with its range, which
     * getSelectedRange reads back. The listener mirrors selections between the header bar and the
     * in-content bar.
     */
    private void setupTabLayout(final TabLayout tabLayout) {
        // Create a new Tab for each ChartRange
        for (DeviceChartActivity.ChartRange item : DeviceChartActivity.ChartRange.values()) {
            TextView tabView = (TextView) getLayoutInflater().inflate(R.layout.item_appearance_screen_view_tab, null);
            tabView.setText(getString(item.getNameRes()));
            if (item == DeviceChartActivity.ChartRange.HOUR) {
                TextViewCompat.setTextAppearance(tabView, R.style.Appearance_ScreenView_Sel);
            }
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabView).setTag(item));
        }
        // Keep both tab layouts in sync and reload the chart when the range changes
        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {

            // The reload is posted 300 ms later rather than run inside the selection callback. By
            // then both bars show the new range that getSelectedRange reads.
            private void reloadAfterSwitch() {
                tabLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadView(false, true);
                    }
                }, 300);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The position check stops the mirrored selection from bouncing back, so the date
                // reset and reload happen once per user choice.
                if (tabLayout == headerTabs && rangeTabs.getSelectedTabPosition() != tab.getPosition()) {
                    rangeTabs.getTabAt(tab.getPosition()).select();
                    resetSelectedDate();
                    reloadAfterSwitch();
                } else if (tabLayout == rangeTabs && headerTabs.getSelectedTabPosition() != tab.getPosition()) {
                    headerTabs.getTabAt(tab.getPosition()).select();
                    resetSelectedDate();
                    reloadAfterSwitch();
                    scrollToSensor(displayedSensors.get(0));
                }
                TextViewCompat.setTextAppearance((TextView) tab.getCustomView(), R.style.Appearance_ScreenView_Sel);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextViewCompat.setTextAppearance((TextView) tab.getCustomView(), R.style.Appearance_ScreenView);
            }

            // Tapping the already selected range only scrolls to the first sensor chart. No reload
            // happens.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                scrollToSensor(displayedSensors.get(0));
            }
        });
    }

    /**
     * Must run before any call to getSelectedRange or isChartHeaderPinned, since both read these
     * bars.
     */
    private void initTabLayouts() {
        headerTabs = (TabLayout) rootView.findViewById(R.id.tab_range_header);
        rangeTabs = (TabLayout) rootView.findViewById(R.id.tab_range);

        setupTabLayout(headerTabs);
        setupTabLayout(rangeTabs);
    }

    /**
     * Moves the charts back to the period of the latest reading, or to now when no reading date is
     * stored.
     */
    private void resetSelectedDate() {
        NewSensorDeviceData deviceData = getDeviceData();

        selectedDate = deviceData == null || deviceData.getCalendarDate() == null
                ? Calendar.getInstance() :
                (Calendar) deviceData.getCalendarDate().clone();
    }

    /**
     * Each displayed sensor needs a view with id "view_sensor_<code>" inside the chosen container.
     * The value starts as "--" until readings are bound.
     */
    private void setupSensorViews(boolean barView) {
        View sensorListView = barView ? barHomeView : tileHomeView;
        String packageName = getContext().getPackageName();

        int dotSizeMedium = getResources().getDimensionPixelSize(R.dimen.sensor_range_circle_small);

        for (Sensor.Type type : displayedSensors) {

            // The id is resolved by name at run time, so renaming a layout id breaks this lookup
            // without a compile error.
            int viewId = getResources().getIdentifier("view_sensor_" + type.getCode(), "id", packageName);
            View sensorView = sensorListView.findViewById(viewId);

            ((TextView) sensorView.findViewById(R.id.txt_sensor)).setText(type.getShortNameRes(getContext()));
            ((TextView) sensorView.findViewById(R.id.txt_value)).setText("--");

            // Bar rows use the standard icon and hide the calibrating label. Tiles use the medium
            // icon and a smaller range dot.
            if (barView) {
                ((ImageView) sensorView.findViewById(R.id.img_sensor)).setImageResource(type.getIconRes(getContext()));
                sensorView.findViewById(R.id.txt_calibrating).setVisibility(View.GONE);
                barSensorViews.put(type, sensorView);
            } else {
                ((ImageView) sensorView.findViewById(R.id.img_sensor)).setImageResource(type.getMediumIconRes(getContext()));
                ((NewSensorRange) sensorView.findViewById(R.id.range_sensor)).setDotSize(dotSizeMedium);
                tileSensorViews.put(type, sensorView);
            }
        }
    }

    @Override
    protected void onShown() {
        updateStatus();
    }

    /**
     * Cancels requests tagged with this fragment on both the shared manager and the chart queue.
     * Scheduled refresh runnables are not removed here.
     */
    @Override
    protected void onHidden() {
        if (dataManager != null) {
            dataManager.cancelRequests(this);
        }
        if (chartCallHandle != null) {
            chartCallHandle.cancelAll(this);
        }
    }

    /**
     * Binds views and listeners once per inflated root. It then draws the first status with the
     * data check and calls forceReload to start the first device request. restoreState must
     * already have set deviceTab.
     */
    private void initViews() {
        tabView = rootView.findViewById(R.id.view_tab);

        tabDateText = (TextView) rootView.findViewById(R.id.txt_tab_date);
        scrollView = (ScrollView) rootView.findViewById(R.id.scroll_contents);

        onlineView = rootView.findViewById(R.id.view_online);
        offlineView = rootView.findViewById(R.id.view_offline);
        noDataView = rootView.findViewById(R.id.view_nodata);
        sensorsView = rootView.findViewById(R.id.view_sensors);
        calibratingView = rootView.findViewById(R.id.view_calibrating);
        rangeHeaderView = rootView.findViewById(R.id.view_range_header);
        chartsView = (SensorChartsView) rootView.findViewById(R.id.view_charts);
        lastOnlineText = (TextView) rootView.findViewById(R.id.txt_last_online);
        wifiText = (TextView) rootView.findViewById(R.id.txt_wifi);
        loadOfflineView = rootView.findViewById(R.id.load_offline);
        barHomeView = rootView.findViewById(R.id.view_bar_home);
        tileHomeView = rootView.findViewById(R.id.view_tile_home);
        dataButton = rootView.findViewById(R.id.btn_data);

        // Iterates over a copy so entries can be removed from the shared list during the loop. A
        // second instance finds them already gone.
        for (Sensor.Type type : (ArrayList<Sensor.Type>) displayedSensors.clone()) {
            if (type.getCode().equals("no2") || type.getCode().equals("ozone")) {
                displayedSensors.remove(type);
            }
        }

        scrollView.getViewTreeObserver().addOnScrollChangedListener(this);
        // Any touch ends the programmatic-scroll state. Returning false lets the scroll view still
        // handle the gesture.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isScrollingToSensor = false;
                return false;
            }
        });
        dataButton.setOnClickListener(this);
        rootView.findViewById(R.id.btn_connect).setOnClickListener(this);

        chartsView.setSensorChartListener(this);
        scrollView.smoothScrollTo(0, 0);
        initTabLayouts();
        updateDeviceStatus(true);

        // Waits for a laid-out width, then matches the tab area to the parent tab bar height and
        // unregisters so this runs once.
        tabView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (tabView.getWidth() > 0) {
                    tabView.setMinimumHeight(getParentMainFragment().getTabLayoutHeight());
                    tabView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        // Content is padded by the parent tab bar height so it starts below that bar. The pinned
        // range header gets the same minimum height.
        sensorsView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (sensorsView.getWidth() > 0) {
                    rangeHeaderView.setMinimumHeight(getParentMainFragment().getTabLayoutHeight());
                    scrollView.findViewById(R.id.view_contents).setPadding(0, getParentMainFragment().getTabLayoutHeight(), 0, 0);
                    sensorsView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        // Clears the refresh timestamp and selected flag, so isShowing issues the first device
        // request.
        forceReload();
    }

    /**
     * Shows the bar or tile layout from the user settings and binds each visible sensor from the
     * stored readings. It also shows the virus index when data exists and toggles the calibration
     * button.
     */
    private void updateSensorViews() {

        NewUserSettings settings = app.getSessionStore().getUserSettings();
        NewUserSettings.DataView dataViewMode = settings.getDataViewType();

        boolean isBarView = dataViewMode == NewUserSettings.DataView.BAR;

        setDataViewMode(isBarView);

        // Both view sets are built on first use, so switching the data view mode later needs no
        // rebuild.
        if (barSensorViews.isEmpty()) {
            setupSensorViews(true);
        }
        if (tileSensorViews.isEmpty()) {
            setupSensorViews(false);
        }

        Integer calibration = deviceTab.getDevice().getCalibration();

        // The index views are rewritten on every pass of this loop, and the view is hidden in
        // every pass when no device data is stored.
        for (Map.Entry<Sensor.Type, View> entry : (isBarView ? barSensorViews : tileSensorViews).entrySet()) {
            NewSensorDeviceData deviceData = getDeviceData();

            if (deviceData != null) {
                VirusIndex.Level indexLevel = VirusIndex.Level.get(deviceData.getVirusScore());

                rootView.findViewById(R.id.view_index).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.view_virus_index).setOnClickListener(this);
                ((TextView) rootView.findViewById(R.id.txt_virus_score)).setText(String.valueOf(deviceData.getVirusScore()));
                ((TextView) rootView.findViewById(R.id.txt_virus_max)).setText("/10");
                ((TextView) rootView.findViewById(R.id.txt_virus_level)).setText(getString(indexLevel.nameLabelRes).toUpperCase());
                ((TextView) rootView.findViewById(R.id.txt_virus_score)).setTextColor(ContextCompat.getColor(getContext(), indexLevel.textColorRes));
                ((TextView) rootView.findViewById(R.id.txt_virus_max)).setTextColor(ContextCompat.getColor(getContext(), indexLevel.textColorRes));
                rootView.findViewById(R.id.txt_virus_level).getBackground().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getContext(), indexLevel.colorRes), PorterDuff.Mode.SRC_ATOP));

                // Without readings, sensor views keep their previous or placeholder values.
                if (deviceData.getData() != null) {
                    View view = entry.getValue();

                    Sensor sensor = deviceData.getData().getSensor(entry.getKey());

                    if (deviceTab.isLoading()) {
                        sensor = deviceData.getData().getSensor(entry.getKey());
                    }

                    ((NewSensorRange) view.findViewById(R.id.range_sensor)).setProgress(sensor.getDot(),
                            SensorUtils.getSensorColorByName(getContext(), sensor.getColor()));

                    int textColor = SensorUtils.getSensorTextColor(getContext(), sensor.getColorLevel());

                    ((TextView) view.findViewById(R.id.txt_value)).setText(settings.formatValue(entry.getKey(), sensor.getValue()));
                    ((TextView) view.findViewById(R.id.txt_value)).setTextColor(textColor);
                    String unit = settings.getUnit(entry.getKey());
                    // Bar rows put a line break after the slash, so a unit like "mg/m3" shows as
                    // "mg/" above "m3".
                    if (isBarView) {
                        unit = unit.replace("/", "/\n");
                    }
                    ((TextView) view.findViewById(R.id.txt_unit)).setText(unit);
                    ((TextView) view.findViewById(R.id.txt_unit)).setTextColor(textColor);
                    if (calibration != null) {
                        switch (entry.getKey()) {
                            case CO2:
                                if (calibration == 0) {

                                } else {

                                }
                                break;
                            case VOC:
                            case OZONE:
                            case NO2:
                                if (calibration == 0) {

                                } else {

                                }
                                break;
                        }
                    }

                    ((TextView) view.findViewById(R.id.txt_sensor)).setMaxLines(2);
                    view.findViewById(R.id.txt_calibrating).setVisibility(View.GONE);

                    // Tapping a sensor scrolls to its chart.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            scrollToSensor(entry.getKey());
                        }
                    });


                }
            } else {
                rootView.findViewById(R.id.view_index).setVisibility(View.GONE);
            }
        }

        // The button passes the device's calibration value, which may be null, to the calibration
        // screen.
        if (deviceTab.getDevice().isCalibrated()) {
            rootView.findViewById(R.id.btn_calibrating).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.btn_calibrating).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCalibration(calibration);
                }
            });
        } else {
            rootView.findViewById(R.id.btn_calibrating).setVisibility(View.GONE);
        }
    }

    /**
     * Compares each displayed sensor's unit setting without regard to case. Any exception, such as
     * a null settings object, returns false, which sends loadChartData to the network.
     */
    public static boolean hasSameUnits(NewUserSettings oldSettings,NewUserSettings newSettings){
        try {
            for (Sensor.Type type : displayedSensors) {
                if(!oldSettings.getValueFor(type).equalsIgnoreCase(newSettings.getValueFor(type))){
                    return false;
                }
            }
            return true;
        }catch (Exception e){
            Logger.error(e);
            return false;
        }
    }

    /**
     * Compares the start of the selected period with the start of the latest reading's period,
     * formatted with the range's pattern. It returns true when either date is missing, so such
     * cases count as the current period.
     */
    private boolean isSameDateAsDevice() {
        NewSensorDeviceData deviceData = getDeviceData();
        if (selectedDate == null || deviceData == null || deviceData.getCalendarDate() == null) {
            return true;
        }

        DeviceChartActivity.ChartRange range = getSelectedRange();

        String dateA = DateUtils.formatDateWithPattern(DeviceChartActivity.startOfRange(selectedDate, range), DeviceChartActivity.getFormatPattern(range));
        String dateB = DateUtils.formatDateWithPattern(DeviceChartActivity.startOfRange(deviceData.getCalendarDate(), range), DeviceChartActivity.getFormatPattern(range));

        Logger.debug(this, "https: date comp: " + dateA.equalsIgnoreCase(dateB) + " " +
                dateB + " == " + dateA);

        return dateA.equalsIgnoreCase(dateB);
    }

    /**
     * The calibration extra is added only when a value is known.
     */
    public void openCalibration(Integer calibration) {
        Intent intent = new Intent(getContext(), MainDevicesCalibratingActivity.class);
        if (calibration != null) {
            intent.putExtra("extra_calibration", calibration.intValue());
        }
        startActivityForResult(intent, 0);
    }

    /**
     * The header is pinned once the in-content range tabs are laid out and the scroll has passed
     * the charts' top, minus the parent tab bar height. It also counts as pinned while a scroll to
     * a sensor is in progress.
     */
    private boolean isChartHeaderPinned() {
        return (rangeTabs.getY() > 0 && scrollView.getScrollY() >= chartsView.getY() - getParentMainFragment().getTabLayoutHeight()) || isScrollingToSensor;
    }

    private void setDataViewMode(boolean isBarView) {
        if (isBarView) {
            barHomeView.setVisibility(View.VISIBLE);
            tileHomeView.setVisibility(View.GONE);
        } else {
            barHomeView.setVisibility(View.GONE);
            tileHomeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Skipped when detached or hidden. Away from the top it collapses the header, locks parent
     * swipes and sets the toolbar texts. It snaps scrolling in the gap between header and charts,
     * and swaps the pinned range bar for the in-content one.
     */
    @Override
    public void onScrollChanged() {
        if (!isAdded() || !isUserVisible()) {
            return;
        }

        boolean isChartPinned = isChartHeaderPinned();

        // The subtitle shows the chart period while pinned and the latest reading time otherwise.
        if (scrollView.getScrollY() > 0) {

            if (!isHeaderCollapsed) {
                isHeaderCollapsed = true;
            }

            getParentMainFragment().setSwipeLocked(isHeaderCollapsed);

            tabView.setVisibility(View.GONE);

            if (isHeaderCollapsed) {
                getMainActivity().getToolbarController().setMainTitle(deviceTab.getDevice().getDeviceName());
                if (isChartPinned) {
                    updateSubtitle();
                } else {
                    getMainActivity().getToolbarController().setMainSubTitle(formatDateTime(getContext(), deviceTab.getCalendar()));
                }
            }

            // Bottom of the in-content range tabs relative to the visible top of the scroll view.
            float tabsY = rangeTabs.getY() + rangeTabs.getHeight() - scrollView.getScrollY();
            int scrollDirection = compareScrollY(scrollView.getScrollY());
            // A downward scroll while those tabs are still on screen jumps to the first sensor
            // chart instead of stopping between the header and the charts.
            if (scrollDirection == 1 && tabsY < scrollView.getHeight()) {
                if (!isChartPinned) {
                    scrollToSensor(displayedSensors.get(0));
                }
            } else if (scrollDirection == -1) {
                if (!isChartPinned) {
                    scrollView.smoothScrollTo(0, 0);
                }
            }
        } else if (isHeaderCollapsed) {
            isHeaderCollapsed = false;

            getParentMainFragment().setSwipeLocked(isHeaderCollapsed);

            tabView.setVisibility(View.VISIBLE);
        }

        // Checked again because the snapping above can change isScrollingToSensor.
        if (isChartHeaderPinned()) {
            rangeHeaderView.setVisibility(View.VISIBLE);
            rangeTabs.setVisibility(View.GONE);
        } else {
            rangeHeaderView.setVisibility(View.GONE);
            rangeTabs.setVisibility(View.VISIBLE);
        }

        // Stored last, so the next call compares against this position.
        lastScrollY = scrollView.getScrollY();
    }

    /**
     * The root view is kept after the first inflation. Recreating the view returns the same
     * hierarchy and state without running initViews again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_main_devices_device, container, false);

            app = getUhooApp();
            dataManager = app.getDataComponent();

            restoreState(getArguments());
            initViews();
        }

        return rootView;
    }

    /**
     * Dispatches the data, connect and virus-index buttons by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_data:
                openOfflineScreen();
                break;
            case R.id.btn_connect:
                // The SSID comes from stored data. Before a device response nothing is shown, and
                // after one with no data "--" is shown.
                String wifiName = null;
                if (getDeviceData() != null) {
                    wifiName = getDeviceData().getSsid();
                } else if (deviceTab.selected) {
                    wifiName = "--";
                }
                if (wifiName != null) {
                    getMainActivity().showConnectDialog(deviceTab.getDevice().getDeviceName(), wifiName, deviceTab.getDevice().getMacAddress());
                }
                break;
            case R.id.view_virus_index:
                openVirusInfo();
                break;
        }
    }

    /**
     * Stops any fling, then scrolls 30 ms later to the sensor chart's offset within the charts.
     * The offset is adjusted by the index header height and the parent tab bar height. The flag
     * stays set until the user touches the view.
     */
    private void scrollToSensor(Sensor.Type sensor) {
        final View view = chartsView.getSensorView(sensor);
        isScrollingToSensor = true;
        scrollView.fling(0);
        scrollView.postDelayed(new Runnable() {

            @Override
            public void run() {
                scrollView.smoothScrollTo(0, (int) (chartsView.getY() + view.getY() + getHeaderHeight() - getParentMainFragment().getTabLayoutHeight()));
            }
        }, 30);
    }

    /**
     * Records the newest cached period for the range, which getRangeDate reads back.
     */
    private void setCachedDate(DeviceChartActivity.ChartRange range, Calendar date) {
        switch (range) {
            case DAY:
                dayDate = date;
                break;
            case MONTH:
                monthDate = date;
                break;
            case HOUR:
                hourDate = date;
                break;
        }
    }

    /**
     * Moves selectedDate in place by one unit of the selected range and reloads with cleared
     * charts. Moving forward (shift 1) is blocked when the selected period already matches the
     * latest reading's period. Moving back has no limit.
     */
    private void shiftDate(int shift) {
        if (shift == 1 && isSameDateAsDevice()) {
            return;
        }
        switch (getSelectedRange()) {
            case DAY:
                selectedDate.add(Calendar.DATE, shift);
                break;
            case MONTH:
                selectedDate.add(Calendar.MONTH, shift);
                break;
            case HOUR:
                selectedDate.add(Calendar.HOUR_OF_DAY, shift);
                break;
        }
        reloadView(false, true);
    }

    /**
     * The range comes from the header bar's selected tab tag.
     */
    private DeviceChartActivity.ChartRange getSelectedRange() {
        return (DeviceChartActivity.ChartRange)headerTabs.getTabAt(headerTabs.getSelectedTabPosition()).getTag();
    }

    /**
     * Produces "Today, h:mm a" for the current day and "d MMM yyyy, h:mm a" otherwise. A null
     * calendar gives an empty string.
     */
    public static String formatDateTime(Context context, Calendar calendar) {
        if (calendar != null) {
            return new StringBuilder()
                    .append(DateUtils.isToday(calendar) ? context.getString(R.string.today) :
                            DateUtils.formatDateLocalized(context, calendar, "d MMM yyyy")).append(", ")
                    .append(DateUtils.formatTime(context, calendar, "h:mm a")).toString();
        } else {
            return "";
        }
    }

    private void openVirusInfo() {
        Intent intent = new Intent(getContext(), IndexVirusInfoActivity.class);
        intent.putExtra("extra_device", deviceTab.getDevice());
        intent.putExtra("extra_sensor_data", getDeviceData());
        startActivityForResult(intent, 0);
    }

    private void openOfflineScreen() {
        Intent intent = new Intent(getContext(), MainDevicesOfflineActivity.class);
        intent.putExtra("extra_device", deviceTab.getDevice());
        startActivityForResult(intent, 0);
    }

    @Override
    public void onSensorClick(Sensor.Type sensorType) {
        openSensorChart(sensorType);
    }

    /**
     * The chart screen receives the selected date and range plus the payload for that range:
     * week/month for MONTH, hour/day otherwise.
     */
    private void openSensorChart(Sensor.Type sensorType) {
        Intent intent = new Intent(getContext(), DeviceChartActivity.class);
        intent.putExtra("extra_device", deviceTab.getDevice());
        intent.putExtra("extra_sensor_data", getDeviceData());
        intent.putExtra("extra_device_chart_date", selectedDate);
        intent.putExtra("extra_device_chart_data_range", getSelectedRange());
        intent.putExtra("extra_device_chart_data", getSelectedRange() == DeviceChartActivity.ChartRange.MONTH ? deviceTab.getWeekMonthData() : deviceTab.getHourDayData());
        intent.putExtra("extra_sensor", sensorType);
        startActivityForResult(intent, 0);
    }

    /**
     * A right swipe shows the previous period and a left swipe the next one.
     */
    @Override
    public void onSwipeRight() {
        shiftDate(-1);
    }

    @Override
    public void onSwipeLeft() {
        shiftDate(1);
    }

    /**
     * deviceTab.timestamp holds the next refresh time. When it is missing, the next refresh is set
     * 60 s ahead. When it is set, the wait is the time left until it, and a time already past
     * reloads at once.
     */
    private void scheduleRefresh() {
        Calendar timestampCalendar = deviceTab.timestamp;
        long delay;
        if (timestampCalendar == null) {
            delay = 60 * 1000;
            deviceTab.timestamp = Calendar.getInstance();
            deviceTab.timestamp.add(Calendar.MILLISECOND, 60 * 1000);
        } else {
            delay = timestampCalendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
        }

        Logger.trace(this, "refresh " + delay);
        // When the tab is not already loading, refreshRunnable marks it loading before reloading.
        // Otherwise reloadRunnable only reloads.
        if (delay >= 0) {
            handler.postDelayed(!deviceTab.isLoading() ? refreshRunnable : reloadRunnable, delay);
        } else {
            forceReload();
        }
    }

    /**
     * Reads the keys written by newInstance. The tab index falls back to the current one when
     * missing.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            deviceTab = (DeviceState) savedInstanceState.getSerializable("device_tab_info");
            setTabIndex(savedInstanceState.getInt("tab_index", getTabIndex()));
        }
    }

    /**
     * Clearing the timestamp makes the next schedule start a fresh 60 s wait, and clearing
     * selected makes isShowing refetch device data.
     */
    private void forceReload() {
        deviceTab.timestamp = null;
        deviceTab.selected = false;
        Logger.trace(this, "reload ");
        isShowing();
    }

    /**
     * Both runnables are removed, since scheduleRefresh may have posted either one.
     */
    protected void cancelScheduledRefresh() {
        handler.removeCallbacks(refreshRunnable);
        handler.removeCallbacks(reloadRunnable);
    }

    /**
     * Returns to the top and recomputes the header and tab state for the new position.
     */
    @Override
    public void onTabReset() {
        rootView.findViewById(R.id.scroll_contents).scrollTo(0, 0);
        onScrollChanged();
    }

    /**
     * Creates the fragment with the device state and tab index in its arguments, which
     * onCreateView passes to restoreState.
     */
    public static DeviceFragment newInstance(DeviceState item, int index) {
        Bundle args = new Bundle();
        args.putSerializable("device_tab_info", item);
        args.putInt("tab_index", index);
        DeviceFragment fragment = new DeviceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Marks the tab as loading, then forces a device reload through isShowing.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            deviceTab.startLoading();
            forceReload();
        }
    };

    /**
     * Forces a device reload without touching the loading flag.
     */
    private Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            forceReload();
        }
    };
}

/*
 * Shows one device's sensor history as a line chart, with one tab row for the sensor, another for
 * hour, day or month, and pickers, buttons and swipes that move the selected period. Device data
 * comes from the intent or from a request repeated every 60 seconds while resumed, and
 * applyDeviceData decides whether the selection follows the device clock. updateView calls
 * loadChartData, which serves a period from chartDataCache or fetches it on a separate queue.
 * Replies are cached and bound into the four data sets that setupChart builds and the binders
 * address by index. updateThresholds keeps the threshold bar in step with the chosen sensor.
 */
package com.ixlevik.air.app.screens.device;

import kotlin.Unit;
import app.transmit.Logger;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.android.volley.RequestQueue;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.MPPointD;
import com.google.android.material.tabs.TabLayout;
import com.ixlevik.air.api.model.NewSensorData;
import com.ixlevik.air.api.model.NewSensorDeviceData;
import com.ixlevik.air.api.model.NewSensorHourDayData;
import com.ixlevik.air.api.model.NewSensorWeekMonthData;
import com.ixlevik.air.api.model.NewUserSettings;
import com.ixlevik.air.api.model.Sensor;
import com.ixlevik.air.api.model.ThresholdData;
import com.ixlevik.air.api.model.Thresholds;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.screens.base.BaseActivity;
import com.ixlevik.air.app.screens.main.test.CustomDateValueFormatter;
import com.ixlevik.air.app.screens.main.test.CustomLineChartRenderer;
import com.ixlevik.air.app.screens.main.test.CustomMarkerView;
import com.ixlevik.air.app.screens.main.test.CustomXAxisRenderer;
import com.ixlevik.air.app.screens.main.test.CustomYAxis;
import com.ixlevik.air.app.screens.main.test.CustomYAxisRenderer;
import com.ixlevik.air.app.widget.SensorRangeCharts;
import com.ixlevik.air.data.remote.models.DeviceV2;
import com.ixlevik.air.app.wifi.NetworkStateLiveData;
import com.ixlevik.air.network.ApiRequest;
import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.ApiResponse;
import com.ixlevik.air.network.AuthSessionManager;
import com.ixlevik.air.network.BaseModel;
import com.ixlevik.air.ui.dialogs.date.DateBottomSheetDialog;
import com.ixlevik.air.ui.dialogs.date.TimeBottomSheetDialog;
import com.ixlevik.air.util.DateUtils;
import com.ixlevik.air.util.SensorUtils;
import com.ixlevik.air.util.UiUtils;
import com.uhooair.biz.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Listens for device-data replies, connectivity timeouts, selections on both tab rows and clicks
 * on every header button. onTabSelected and onTabUnselected tell the two tab rows apart by the
 * class of each tab's tag.
 */
public class DeviceChartActivity extends BaseActivity implements
        ApiRequest.ApiRequestListener,
        NetworkStateLiveData.TimeoutListener,
        TabLayout.OnTabSelectedListener,
        View.OnClickListener {

    /**
     * Ordinal order matters: setupRangeTabs adds one tab per constant in declaration order, so
     * onCreate can select a range tab by ordinal, and HOUR, the first constant, is the tab
     * selected by default.
     */
    public enum ChartRange {

        HOUR,
        DAY,
        MONTH;

        /**
         * MONTH and any unlisted constant share the month label.
         */
        public int getNameRes() {
            switch (this) {
                case HOUR:
                    return R.string.hour;

                case DAY:
                    return R.string.day;

                case MONTH:
                default:
                    return R.string.month;
            }
        }
    }

    private static final Sensor.Type[] SENSOR_TYPES = NewSensorData.SENSOR_TYPES;

    /**
     * Taken from the launching intent; onCreate finishes the screen when it is missing, so every
     * later method assumes it is set.
     */
    private DeviceV2 device;
    /**
     * Sensor types shown as tabs, in tab order; onCreate picks the list by device version and
     * sorts it with compareSensorTypes before the tabs are built.
     */
    private ArrayList<Sensor.Type> sensors = new ArrayList<>();

    private TabLayout sensorTabs;
    private TabLayout rangeTabs;

    private AuthSessionManager requestManager;
    /**
     * Latest device-data request; requestDeviceData cancels it if it is still running before
     * sending a new one.
     */
    private ApiRequest deviceRequest;

    /**
     * Most recent device reading, null until it comes from the intent or a reply. updateView does
     * nothing while it is null, and loadChartData reads its serial number.
     */
    private NewSensorDeviceData deviceData;

    private UhooApp app;
    /**
     * Main-thread handler that runs refreshTask.
     */
    private Handler handler = new Handler();
    /**
     * True between onResume and onPause; refreshIfVisible does nothing while it is false.
     */
    private boolean resumed;
    /**
     * Set once a device-data reply, successful or not, has been handled; forceReload clears it so
     * the next refreshIfVisible sends a new request.
     */
    private boolean deviceLoaded;
    /**
     * Set once chart data has been received, restored or answered with an error; while it is
     * false, even a quiet reload shows the chart spinner.
     */
    private boolean hasChartData;
    /**
     * Once true, requestDeviceData no longer shows the full-screen loading view, so polling runs
     * without covering the screen.
     */
    private boolean dataReady;
    private boolean gestureActive;

    // ui
    private com.github.mikephil.charting.charts.LineChart chart;

    // views
    private View loadingMain;
    private View loadingCharts;
    private View dataContainer;
    private TextView noDataText;
    /**
     * Bar showing the selected sensor's threshold bands and current value; updateThresholds fills
     * it.
     */
    private SensorRangeCharts rangeSensorCharts;

    private View dateButton;
    private View timeButton;
    private ImageButton refreshButton;
    private ImageButton prevButton;
    private ImageButton nextButton;

    /**
     * Date and time the chart shows for every range; shiftDate, setDate and setTime change it in
     * place and then reload.
     */
    private Calendar selectedDate;
    /**
     * Value formatter installed on the x axis in setupChart; loadChartData and onCreate pass it
     * the start and range of each period before binding.
     */
    private CustomDateValueFormatter dataCache = new CustomDateValueFormatter();
    /**
     * Current chart request; before each fetch its listener is cleared and it is cancelled, then
     * it is replaced.
     */
    private ApiRequest chartRequest;
    /**
     * Volley queue used only for chart requests, created on the first fetch and stopped in
     * onDestroy; cancelAll(this) drops requests tagged with this activity before each new fetch.
     */
    private RequestQueue pendingRequest;

    // chart data cache
    private final Map<ChartRange, Map<String, BaseModel>> chartDataCache = new HashMap<>();

    // sensor colors
    private final Map<Sensor.Color, Integer> sensorColors = new HashMap<>();

    /**
     * Newest reply time per range, floored with floorToRange; loadChartData bypasses the cache for
     * any requested time later than this. Null until a reply for that range arrives.
     */
    private Calendar hourRangeDate;
    private Calendar dayRangeDate;
    private Calendar monthRangeDate;

    /**
     * Loaded data for the HOUR and DAY ranges; a sensor tab change rebinds it without a new
     * request.
     */
    private NewSensorHourDayData hourDayData;
    /**
     * Loaded data for the MONTH range, rebound the same way on a sensor change.
     */
    private NewSensorWeekMonthData weekMonthData;

    private View noDataRangeView;
    private TextView noDataRangeText;

    /**
     * X-axis renderer whose label count the binders set to one label per x index.
     */
    private CustomXAxisRenderer xAxisRenderer;

    /**
     * Turns chart touches into two actions: holding still for 600 ms highlights the point under
     * the finger, and a horizontal drag of at least a quarter of the chart width moves the
     * selected period by one step. Each gesture start resets the per-gesture flags and reschedules
     * the long-press task, and onChartTranslate feeds every drag step into handleGesture.
     */
    private OnChartGestureListener gestureListener = new OnChartGestureListener() {

        // Runs the delayed long-press task on the main thread.
        private Handler gestureHandler = new Handler();
        private Runnable pendingLongPress;
        // Set by the long-press task; lets handleGesture treat the touch as a long press rather
        // than a swipe.
        private boolean longPressPending;
        // Set by handleGesture on the first drag step, so a long-press task that fires later does
        // nothing.
        private boolean touchHandled;

        // Set after a fling or a period shift in this gesture; while set, handleGesture neither
        // highlights by long press nor shifts again, so one swipe moves at most one step.
        private boolean dragging;

        @Override
        public void onChartGestureStart(MotionEvent event, ChartTouchListener.ChartGesture gesture) {

            gestureActive = true;

            touchHandled = false;

            longPressPending = false;

            dragging = false;

            // cancel current task
            try {
                // Drops the previous gesture's long-press task if it has not fired yet.
                gestureHandler.removeCallbacks(pendingLongPress);

            } catch (Exception e) {
                // ignore
            }

            // schedule long press function

            pendingLongPress = new Runnable() {

                @Override
                public void run() {
                    // Acts only if no drag step has run and the chart has data. It passes the
                    // starting event with zero offsets, which passes handleGesture's long-press
                    // test because dX + dY is 0.
                    if (!touchHandled && !chart.isEmpty()) {
                        longPressPending = true;
                        handleGesture(event, 0, 0);
                    }
                }
            };

            // 600 ms is the same threshold isLongPress uses.
            gestureHandler.postDelayed(pendingLongPress, 600);

        }

        @Override
        public void onChartScale(MotionEvent event, float dX, float dY) {
        }

        @Override
        public void onChartFling(MotionEvent event, MotionEvent event1, float velocityX, float velocityY) {

            // no longer a longpress!
            longPressPending = false;

            // A fling counts as a drag, so for the rest of this gesture there is no long-press
            // highlight and no period shift.
            dragging = true;

        }

        @Override
        public void onChartLongPressed(MotionEvent event) {
        }

        @Override
        public void onChartDoubleTapped(MotionEvent event) {
        }

        @Override
        public void onChartGestureEnd(MotionEvent event, ChartTouchListener.ChartGesture gesture) {

            // cancel

            try {
                // Lifting the finger before 600 ms cancels the pending long press.
                gestureHandler.removeCallbacks(pendingLongPress);

            } catch (Exception e) {
                // ignore
            }

        }

        @Override
        public void onChartSingleTapped(MotionEvent event) {

        }

        @Override
        public void onChartTranslate(MotionEvent event, float dX, float dY) {

            // The chart library passes the distance from where the touch began, so
            // getDragDirection sees the whole drag so far rather than one small step.
            handleGesture(event, dX, dY);
        }

        // Decides per event between a long-press highlight and a one-step period shift, and marks
        // the touch as handled once the chart has data.
        private void handleGesture(MotionEvent event, float dX, float dY) {
            // With no entries there is nothing to highlight or page through.
            if (chart.isEmpty()) {
                return;
            }

            // A long press needs the delayed task to have fired, no drag yet, and either 600 ms
            // since touch-down or a zero offset, as in the task's own call.
            boolean longPress = longPressPending && !dragging && (isLongPress(event) || dX + dY == 0);

            // The x range of data set 0 bounds where a long press may land; with entries at 0..23,
            // a touch mapping to x 24.5 is accepted and one at 25.5 is ignored.
            ILineDataSet minSet = chart.getData().getDataSetByIndex(0);

            int xMin = (int) minSet.getXMin();
            int xMax = (int) minSet.getXMax();

            // From here on, a long-press task that is still pending does nothing.
            touchHandled = true;

            // Converts the touch pixel to chart values on the left axis so it can be checked
            // against the x range.
            MPPointD xLongGesture = chart.getTransformer(YAxis.AxisDependency.LEFT).getValuesByTouchPoint(
                    event.getX(), event.getY());

            // a long press only counts inside the plotted x range
            if (longPress && !(xLongGesture.x > xMin - 2 && xLongGesture.x < xMax + 2 )) {

                return;
            }

            // Both actions need a highlightable point under the finger; without one the event is
            // ignored. Swipe direction is measured only while there has been no drag and no long
            // press.
            Highlight highlight = chart.getHighlightByTouchPoint(event.getX(), event.getY());

            if (highlight != null) {

                highlight.getX();
                chart.getXChartMin();
                chart.getLowestVisibleX();
                chart.getXChartMax();
                chart.getHighestVisibleX();

                // drag
                int dragDirection = dragging || longPress? 0 : getDragDirection(chart, dX, dY);

                // During a long press the highlight follows the touch point shifted by dX and dY.
                if (dragDirection == 0 && longPress) {

                    highlight = chart.getHighlightByTouchPoint(event.getX() + dX, event.getY() + dY);

                    chart.highlightValue(highlight);

                } else if (dragDirection != 0) {

                    // Blocks further shifts until the next gesture start clears the flag.
                    dragging = true;

                    // A swipe to the left (-1) goes to the next period, a swipe to the right to
                    // the previous one.
                    if (dragDirection == -1) {

                        shiftDate(1);

                    } else {

                        shiftDate(-1);
                    }
                }
            }

        }
    };


    /**
     * Compares the event time with the touch-down time; down at 1,000 ms and an event at 1,650 ms
     * gives 650, which counts as a long press.
     */
    public static boolean isLongPress(MotionEvent event) {
        return event.getEventTime() - event.getDownTime() >= 600;
    }

    /**
     * True when the selected period starts no earlier than the device's current period. In DAY
     * range, a selection at 09:00 on the device's own day counts as latest. Also true when no
     * device time is known; updateHeader uses the result to disable next and refresh.
     */
    private boolean isAtLatest() {
        if (deviceData == null ||
                    deviceData.getCalendarDate() == null) {
            return true;
        }

        Calendar cal = startOfRange(deviceData.getCalendarDate(), getSelectedRange());
        return !startOfRange(selectedDate, getSelectedRange()).before(cal);
    }

    /**
     * Orders sensors by their sort number, passing true when the device version is missing or
     * below 100, the same test onCreate uses to choose the sensor list.
     */
    private int compareSensorTypes(Sensor.Type t1, Sensor.Type t2) {
        return t1.getSensorSortNumber(
                device.getVersion() == null || device.getVersion() < 100) -
                t2.getSensorSortNumber(device.getVersion() == null || device.getVersion() < 100);
    }

    /**
     * Date dialog callback; it returns Unit because the dialog takes Kotlin function types.
     */
    private Unit onDatePicked(Calendar cal) {
        setDate(cal);
        return Unit.INSTANCE;
    }

    private Unit onTimePicked(Calendar cal) {
        setTime(cal);
        return Unit.INSTANCE;
    }

    /**
     * Moves the selection one step in the current range and reloads. Calendar.add carries into
     * larger fields, so HOUR from 23:30 goes to 00:30 on the next day, and MONTH from day 31 lands
     * on the last day of a shorter month.
     */
    private void shiftDate(int dir) {
        switch (getSelectedRange()) {
            case HOUR:
                selectedDate.add(Calendar.HOUR_OF_DAY, dir);
                break;
            case DAY:
                selectedDate.add(Calendar.DAY_OF_MONTH, dir);
                break;
            case MONTH:
                selectedDate.add(Calendar.MONTH, dir);
                break;
        }
        updateView(false, true);
    }

    /**
     * Copies only year, month and day and keeps the selected time of day.
     */
    private void setDate(Calendar cal) {
        selectedDate.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        selectedDate.set(Calendar.MONTH, cal.get(Calendar.MONTH));
        selectedDate.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
        updateView(false, true);
    }

    /**
     * Both statuses hide the main loading view and mark the device as loaded; only a SUCCESS whose
     * data has a serial number is stored and applied.
     */
    private void handleDeviceResponse(ApiResponse<NewSensorDeviceData> response) {
        switch (response.status) {
            case SUCCESS:
                loadingMain.setVisibility(View.GONE);
                deviceLoaded = true;
                if (response.data != null &&
                        response.data.getSerialNumber() != null) {
                    // Stored under the serial number of the intent's device, not the one in the
                    // reply.
                    app.getSessionStore().putSensorDeviceData(device.getSerialNumber(), response.data);

                    // save screen settings
                    NewUserSettings userSettings = response.data.getUserSettings();
                    if (userSettings != null) {
                        app.getSessionStore().updateUserSettings(userSettings);

                    }
                    // update is true, so a new device hour can trigger a quiet chart reload.
                    applyDeviceData(response.data, true);
                    refreshIfVisible();
                    break;
                }
                // without device data this is handled like an error
            case API_ERROR:
                loadingMain.setVisibility(View.GONE);
                deviceLoaded = true;
                refreshIfVisible();
                break;
        }

        // Runs after every reply, including statuses that match neither case, so polling goes on;
        // cancelRefresh removes every pending post of the task when the next request starts.
        scheduleRefresh();
    }

    /**
     * Stores and shows an HOUR or DAY reply. date is the copy of the selection taken when the
     * request was made, so the reply is filed under the period that was requested.
     */
    private void handleHourDayResponse(ChartRange range, Calendar date, ApiResponse<NewSensorHourDayData> response) {
        loadingCharts.setVisibility(View.GONE);

        switch (response.status) {
            case SUCCESS:
                // Also set on errors, so later quiet reloads do not show the spinner.
                hasChartData = true;
                hourDayData = response.data;
                bindHourDayChart();

                String dateStr = DateUtils.formatDateWithPattern(date, getKeyPattern(range));

                // Keeps the newest floored reply time for each range; loadChartData trusts the
                // cache only for times not later than it.
                Calendar rangeDate = getRangeDate(range);
                Calendar resultDate = floorToRange(date, range);

                if (rangeDate == null ||
                        resultDate.after(rangeDate)) {
                        setRangeDate(range, resultDate);
                }

                Logger.verbose(this, "https: " + range + " " + dateStr);

                // chartDataCache maps each range to a map from period key to reply. The map for a
                // range is created on first use, and the loop only logs the keys already held.
                Map<String, BaseModel> dataMap = chartDataCache.get(range);

                if (dataMap != null) {
                    for (String key : dataMap.keySet()) {

                        Logger.info(this, "https: " + range + " " + key);

                    }
                } else {
                    dataMap = new HashMap<>();

                    chartDataCache.put(range, dataMap);
                }

                // Filed under the requested period's key, replacing any earlier reply for it.
                dataMap.put(dateStr, hourDayData);

                break;
            case API_ERROR:
                hasChartData = true;
                showNoData(true);
                break;
        }
    }

    /**
     * Same flow as handleHourDayResponse, for MONTH replies.
     */
    private void handleWeekMonthResponse(ChartRange range, Calendar responseDate, ApiResponse<NewSensorWeekMonthData> response) {
        loadingCharts.setVisibility(View.GONE);

        switch (response.status) {
            case SUCCESS:
                hasChartData = true;
                weekMonthData = response.data;
                bindWeekMonthChart();

                String dateStr = DateUtils.formatDateWithPattern(
                                responseDate, getKeyPattern(range));

                Calendar rangeDate = getRangeDate(range);
                Calendar resultDate = floorToRange(responseDate, range);

                if (rangeDate == null ||
                        resultDate.after(rangeDate)) {
                    setRangeDate(range, resultDate);

                }

                Logger.verbose(this, "https: " + range + " " + dateStr);

                Map<String, BaseModel> dataMap = chartDataCache.get(range);

                if (dataMap != null) {
                    for (String key : dataMap.keySet()) {

                        Logger.info(this, "https: " + range + " " + key);

                    }
                } else {
                    dataMap = new HashMap<>();

                    chartDataCache.put(range, dataMap);
                }

                dataMap.put(dateStr, weekMonthData);
                break;
            case API_ERROR:
                hasChartData = true;
                showNoData(true);
                break;
        }
    }

    /**
     * Takes the 12-hour hour, minute and AM/PM from the picker and keeps the date; seconds stay as
     * they were.
     */
    private void setTime(Calendar cal) {
        selectedDate.set(Calendar.HOUR, cal.get(Calendar.HOUR));
        selectedDate.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
        selectedDate.set(Calendar.AM_PM, cal.get(Calendar.AM_PM));
        updateView(false, true);
    }

    /**
     * Selects the tab whose tag is the sensor in the intent; tags are enum constants, so ==
     * compares identity. With no matching extra, no tab changes.
     */
    private void selectSensorFromIntent() {
        for (int i = 0; i < sensors.size(); i++) {

            if (sensorTabs.getTabAt(i).getTag() ==
                    (Sensor.Type) getIntent().getSerializableExtra("extra_sensor")) {

                sensorTabs.getTabAt(i).select();
                break;
            }
        }
    }

    /**
     * Makes the next refreshIfVisible request device data again; refreshTask calls it every 60
     * seconds.
     */
    private void forceReload() {
        deviceLoaded = false;
        refreshIfVisible();
    }

    // region Actions

    private void requestDeviceData() {
        // When offline, snackbar code 201 is shown and polling continues; onSnackbarDismissed
        // retries with that code.
        if (isConnected()) {
            // The periodic task stops here and is posted again when the reply is handled.
            cancelRefresh();

            // Only the first load covers the screen.
            if (!dataReady) {
                loadingMain.setVisibility(View.VISIBLE);
            }

            if (deviceRequest != null &&
                    !deviceRequest.isCanceled()) {

                deviceRequest.cancel();
            }

            deviceRequest = ApiRequests.deviceData(device.getSerialNumber(), this, this);

            requestManager.dispatchRequest(deviceRequest);

        } else {

            showSnackbar(201, loadingMain, this);
            scheduleRefresh();
        }
    }

    /**
     * Shows the selected period, from chartDataCache when possible and from the network otherwise.
     * hideAny keeps the current chart during the load instead of clearing it, and reloadAny forces
     * the chart spinner. Needs deviceData to be set, which updateView checks.
     */
    private void loadChartData(boolean hideAny, boolean reloadAny) {

        ChartRange range = getSelectedRange();

        // Copied so the reply is filed under this period even if selectedDate changes meanwhile.
        Calendar responseDate = (Calendar) selectedDate.clone();

        // Requests and the formatter use the period start; 14:37 in HOUR becomes 14:00.
        Calendar responseDateFull = startOfRange(responseDate, range);

        Calendar cachedDate = getRangeDate(range);

        // If the newest DAY reply was floored to 14:00 and the selection is now 15:10 on that day,
        // this gives 15:00, which is later, so the day is fetched again despite its cached key.
        Calendar resultDate = floorToRange(responseDate, range);

        String dateStr = DateUtils.formatDateWithPattern(responseDate, getKeyPattern(range));

        // A normal load empties the data sets first; a quiet one keeps them and only hides the
        // no-data view.
        if (!hideAny) {

            hourDayData = null;
            weekMonthData = null;

            // clear the chart
            clearChartEntries();

        } else {

            // hide no data view
            showNoData(false);
        }

        Logger.trace(this, "https: " + range + " " + dateStr
                + " " + !resultDate.after(cachedDate)
                + " (" + DateUtils.formatDateTime(cachedDate) + " -- " + DateUtils.formatDateTime(resultDate) + ")");

        // A cache hit needs a stored reply time for the range, a requested time not after it, and
        // an entry for the period key. A model of the wrong type throws, is logged, and falls
        // through to a network fetch.
        if (cachedDate != null && !resultDate.after(cachedDate) &&
                chartDataCache.get(range) != null &&
                chartDataCache.get(range).get(dateStr) != null) {
            try {
                // MONTH entries hold week-month models and the other ranges hold hour-day models,
                // matching how the reply handlers store them.
                if (range == ChartRange.MONTH) {
                    weekMonthData = (NewSensorWeekMonthData) chartDataCache.get(range).get(dateStr);

                    // update
                    dataCache.setupDeviceChart(getApplicationContext(),
                            responseDateFull, range);
                    bindWeekMonthChart();

                } else {
                    // show data
                    hourDayData = (NewSensorHourDayData) chartDataCache.get(range).get(dateStr);

                    // update
                    dataCache.setupDeviceChart(getApplicationContext(),
                            responseDateFull, range);
                    bindHourDayChart();
                }

                // A cache hit sends no request and leaves the spinner as it was.
                return;

            } catch (Exception e) {
                Logger.e(e);
            }
        }

        if (isConnected()) {

            // dismiss any snackbar
            dismissSnackbar();

            // sync date on chart data
            dataCache.setupDeviceChart(getApplicationContext(), responseDateFull, range);

            // The spinner is skipped only for a quiet reload once chart data exists.
            if (reloadAny || !hideAny || !hasChartData) {
                loadingCharts.setVisibility(View.VISIBLE);
            }

            // cancel current request

            if (pendingRequest != null) {
                // Drops any chart request still queued on the private queue.
                pendingRequest.cancelAll(this);
            }

            // create once and queue up separately from other fetches
            if (pendingRequest == null) {
                pendingRequest = AuthSessionManager.createDefaultQueue(getApplicationContext());
            }

            // The previous request loses its listener and is cancelled before its replacement is
            // built.
            if (chartRequest != null &&
                    !chartRequest.isCanceled()) {

                chartRequest.listener = null;
                chartRequest.cancel();
            }

            // The request goes to the private queue and is dispatched through requestManager; its
            // listener handles replies in onResponseError, where the parsed status tells success
            // from error.
            chartRequest = ApiRequests.dataByChartType(deviceData.getSerialNumber(), range,
                    responseDateFull, pendingRequest, this, new ApiRequest.ApiRequestListener() {
                        @Override
                        public void onResponseError(int endpointId, boolean jsonResponse, int code, String response) {

                            // endpointId is an Endpoint ordinal; HOUR and DAY replies parse into
                            // the same model type.
                            ApiRequests.Endpoint endpoint = ApiRequests.Endpoint.values()[endpointId];

                            switch (endpoint) {
                                case DATA_DAY:
                                    handleHourDayResponse(
                                            range, responseDate,
                                            ApiRequests.parseObjectResponse(jsonResponse, code, response, NewSensorHourDayData.class));
                                    break;
                                case DATA_HOUR:
                                    handleHourDayResponse(
                                            range, responseDate,
                                            ApiRequests.parseObjectResponse(jsonResponse, code, response, NewSensorHourDayData.class));
                                    break;
                                case DATA_MONTH:
                                    handleWeekMonthResponse(
                                            range, responseDate,
                                            ApiRequests.parseObjectResponse(jsonResponse, code, response, NewSensorWeekMonthData.class));
                                    break;
                            }
                        }

                        @Override
                        public void onTokenUnauthorized(int i) {
                            handleUnauthorized();
                        }
                    });
            requestManager.dispatchRequest(chartRequest);

        } else {
            // Code 202 makes onSnackbarDismissed call updateView(true, true) to retry.
            showSnackbar(202, loadingMain, this);
        }
    }
    // endregion

    // region Setup

    private void clearChartEntries() {
        // Empties each data set in place, so setupChart's four sets and their styling remain, then
        // marks the chart as changed so it redraws empty.
        Iterator<ILineDataSet> iterator = chart.getData().getDataSets().iterator();
        while (iterator.hasNext()) {
            IDataSet<Entry> e = iterator.next();
            if (e.getEntryCount() > 0) {
                e.clear();

                // reset the chart's touch state and viewport
                chart.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock
                        .uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));

                chart.moveViewToAnimated(-1, 0, YAxis.AxisDependency.LEFT, 500);
            }
        }

        // reinstall renderer
        chart.setRenderer(new CustomLineChartRenderer(chart, chart.getAnimator(), chart.getViewPortHandler()));

        showNoData(false);

        // invalidate previous data
        chart.getData().notifyDataChanged();

        chart.notifyDataSetChanged();
    }

    /**
     * With show true, the chart is swapped for a message chosen by resource name, such as
     * detail_chart_no_data_month for MONTH. getIdentifier returns 0 for a missing name, setText
     * then throws, and the hour text is used instead.
     */
    private void showNoData(boolean show) {
        if (show) {
            try {
                noDataRangeText.setText(getResources().getIdentifier(
                        "detail_chart_no_data_" + getSelectedRange().name().toLowerCase(), "string", getPackageName()));
            } catch (Exception e) {
                noDataRangeText.setText(R.string.detail_chart_no_data_hour);
            }
            chart.setVisibility(View.GONE);
            noDataRangeView.setVisibility(View.VISIBLE);
        } else {
            chart.setVisibility(View.VISIBLE);
            noDataRangeView.setVisibility(View.GONE);
        }
    }

    // endregion

    private void resetDateToDevice() {
        // Clones the device time so later shifts leave deviceData untouched; uses the current time
        // when the device has none.
        selectedDate = (deviceData == null || deviceData.getCalendarDate() == null ?
                Calendar.getInstance() : (Calendar) deviceData.getCalendarDate().clone());
    }

    /**
     * Records the newest floored reply time for a range; getRangeDate reads it back.
     */
    private void setRangeDate(ChartRange range, Calendar responseDate) {

        switch (range) {

            case HOUR:
                hourRangeDate = responseDate;
                break;
            case DAY:
                dayRangeDate = responseDate;
                break;
            case MONTH:
                monthRangeDate = responseDate;
                break;
        }
    }

    /**
     * Stores a new device reading and decides whether the chart follows it. In HOUR range, when
     * the selection was in the device's previous hour, the selection jumps to the new device time;
     * with update true it reloads quietly only if the old selection is still in the new device
     * hour. Otherwise the selection stays, and a load runs only if no data for the current range
     * is held.
     */
    private void applyDeviceData(NewSensorDeviceData data, boolean update) {
        if (data == null) {
            return;
        }

        // Compared against the previous deviceData, before it is replaced.
        boolean sameDate = isSameDateAsDevice();

        deviceData = data;

        if (getSelectedRange() == ChartRange.HOUR && sameDate) {

            // Compares the old selection with the new device time: old 14:20 with the device now
            // at 14:21 gives true and a quiet reload, while a device time of 15:00 gives false and
            // no reload from here.
            boolean nowOnSameDate = isSameDateAsDevice();

            // update date

            selectedDate = deviceData.getCalendarDate() == null ?
                    Calendar.getInstance() : (Calendar) deviceData.getCalendarDate().clone();

            if (update && nowOnSameDate) {
                updateView(true, false);
            }

        } else {
            // Loads only while no data for the current range is held, so a period the user is
            // browsing is not reloaded on every poll.
            if ((hourDayData == null && getSelectedRange() != ChartRange.MONTH) ||
                    (weekMonthData == null && getSelectedRange() == ChartRange.MONTH)) {
                updateView(false, true);
            }

            // update thresholds
            updateThresholds();
        }

    }

    /**
     * For MONTH the dialog starts at the first of the month with its month flag set to true; the
     * current time is passed as well. The pick arrives in onDatePicked.
     */
    private void showDatePicker() {

        DateBottomSheetDialog.DateBottomSheetModel model = new DateBottomSheetDialog.DateBottomSheetModel(
                getSelectedRange() == ChartRange.MONTH ?
                        startOfRange(selectedDate, ChartRange.MONTH) :
                            selectedDate,
                    null,
                    Calendar.getInstance(), getSelectedRange() == ChartRange.MONTH,
                    this::onDatePicked, getString(R.string.pick_date), () -> Unit.INSTANCE
        );
        DateBottomSheetDialog.newInstance(model)
                .show(getSupportFragmentManager(), DateBottomSheetDialog.Companion.getTAG());
    }

    /**
     * The dialog starts at the beginning of the selected hour; the pick arrives in onTimePicked.
     */
    private void showTimePicker() {
        TimeBottomSheetDialog
                .newInstance(
                        new TimeBottomSheetDialog.TimeBottomSheetModel(
                                startOfRange(selectedDate, ChartRange.HOUR),
                                true,
                                this::onTimePicked,
                                getString(R.string.pick_time),
                                () -> Unit.INSTANCE))
                .show(getSupportFragmentManager(), TimeBottomSheetDialog.Companion.getTAG());
    }

    // region Refresh

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {

            // Fires 60 seconds after scheduleRefresh; while paused it only clears deviceLoaded,
            // and onResume then requests the data.
            forceReload();
        }
    };

    /**
     * Posts refreshTask 60 × 1000 = 60,000 ms ahead; cancelRefresh removes every pending post of
     * it.
     */
    private void scheduleRefresh() {
        handler.postDelayed(refreshTask, 60 * 1000);
    }

    private void cancelRefresh() {
        handler.removeCallbacks(refreshTask);
    }
    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        finishWithResult();

        setContentView(R.layout.activity_device_chart);

        app = getUhooApp();
        // requestManager dispatches both device and chart requests and is cancelled by tag in
        // onDestroy.
        requestManager = app.getDataComponent();

        // retrieve shared models
        device = (DeviceV2) getIntent().getSerializableExtra("extra_device");

        // With no device nothing can be loaded, so the screen closes.
        if (device == null) {
            finish();
            return;
        }

        // setup sensor screens
        if (device.getVersion() != null) {
            // Version 100 and above gets one sensor list; lower or missing versions get the other.
            if (device.getVersion() >= 100) {
                sensors = new ArrayList<>(Arrays.asList(NewSensorData.SENSOR_TYPE_AURA));

            } else {
                sensors = new ArrayList<>(Arrays.asList(NewSensorData.SENSOR_TYPE_HOMES));
            }
        } else {
            sensors = new ArrayList<>(Arrays.asList(NewSensorData.SENSOR_TYPE_HOMES));
        }

        // Sorted before setupSensorTabs, so tab order follows the sort numbers.
        Collections.sort(sensors, this::compareSensorTypes);

        // Toolbar and views are bound before applyDeviceData, which reads the selected range tab
        // and the threshold bar.
        setupToolbar();

        bindViews();

        // load
        NewSensorDeviceData loadData = (NewSensorDeviceData) getIntent().getSerializableExtra("extra_sensor_data");

        // update is false, so no request is made here. selectedDate is still null, so
        // isSameDateAsDevice answers true, and with HOUR selected by default the selection is set
        // to the device time.
        applyDeviceData(loadData, false);

        ChartRange loadRange = (ChartRange) getIntent().getSerializableExtra("extra_device_chart_data_range");

        // The intent may carry a saved range, date and chart model, with the model type following
        // the range. Tab positions equal ChartRange ordinals; selecting a different tab runs
        // onTabSelected, which resets the date to the device time and, with device data, starts a
        // load, and the intent's date then replaces the selection.
        if (loadRange != null) {

            // set range tab
            rangeTabs.getTabAt(loadRange.ordinal()).select();

            // date
            selectedDate = (Calendar) getIntent().getSerializableExtra("extra_device_chart_date");

            if (loadRange == ChartRange.MONTH) {
                weekMonthData = (NewSensorWeekMonthData) getIntent().getSerializableExtra("extra_device_chart_data");

            } else {
                hourDayData = (NewSensorHourDayData) getIntent().getSerializableExtra("extra_device_chart_data");
            }
        }

        // Intent data counts as ready, so the first device refresh does not cover the screen.
        if (deviceData != null) {
            dataReady = true;

            if (hourDayData != null) {
                hasChartData = true;
            }

            // The date extra may be absent and leave selectedDate null, in which case it falls
            // back to the device time, or the current time when the device has none.
            if (selectedDate == null) {
                resetDateToDevice();
            }
        }

        // Restoring needs both a date and a model from the intent.
        boolean hasCachedData = selectedDate != null && (hourDayData != null || weekMonthData != null);

        if (hasCachedData) {

            try {

                dataReady = true;

                hasChartData = true;

                // Prepares the x-axis formatter for the restored period before it is bound below.
                Calendar responseDateFull = startOfRange(selectedDate, getSelectedRange());

                // sync date on chart data
                dataCache.setupDeviceChart(getApplicationContext(), responseDateFull, getSelectedRange());

            } catch (Exception e) {
                Logger.e(e);
            }

        }

        // set views
        updateDataVisibility();

        // load
        if (hasCachedData) {
            // Binds whichever model was restored, without sending a request.
            if (hourDayData != null) {

                bindHourDayChart();

            } else if (weekMonthData != null) {

                bindWeekMonthChart();
            }
        }
    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        getSupportActionBar().setTitle(device.getName());

        // force background
        findViewById(R.id.appbar).setBackgroundResource(R.color.colorBackground);
    }

    /**
     * Finds views, wires click listeners, and hides the data, no-data and range-message views
     * until data arrives. It then fills the colour map and builds the sensor tabs, range tabs and
     * chart in that order.
     */
    private void bindViews() {

        loadingMain = findViewById(R.id.load_main);
        loadingCharts = findViewById(R.id.load_charts);

        dataContainer = findViewById(R.id.view_data);
        noDataText = (TextView) findViewById(R.id.txt_nodata);

        noDataRangeView = findViewById(R.id.view_nodata_range);
        noDataRangeText = (TextView) findViewById(R.id.txt_nodata_range);

        rangeSensorCharts = (SensorRangeCharts) findViewById(R.id.range_sensor);

        dateButton = findViewById(R.id.btn_date);
        timeButton = findViewById(R.id.btn_time);
        refreshButton = (ImageButton) findViewById(R.id.btn_refresh);
        prevButton = (ImageButton) findViewById(R.id.btn_prev);
        nextButton = (ImageButton) findViewById(R.id.btn_next);

        dateButton.setOnClickListener(this);
        timeButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        findViewById(R.id.btn_latest).setOnClickListener(this);

        dataContainer.setVisibility(View.GONE);
        noDataText.setVisibility(View.GONE);
        noDataRangeView.setVisibility(View.GONE);

        // The main loading view covers content in white, while the chart loading view is
        // transparent.
        loadingMain.findViewById(R.id.view_overlay).setBackgroundResource(R.color.uhooWhite);
        loadingCharts.findViewById(R.id.view_overlay).setBackgroundResource(R.color.uhooTransparent);

        // get sensor colors
        sensorColors.put(Sensor.Color.GREEN, SensorUtils.getSensorColor(getApplicationContext(), Sensor.Color.GREEN));
        sensorColors.put(Sensor.Color.YELLOW, SensorUtils.getSensorColor(getApplicationContext(), Sensor.Color.YELLOW));
        sensorColors.put(Sensor.Color.RED, SensorUtils.getSensorColor(getApplicationContext(), Sensor.Color.RED));

        setupSensorTabs();

        setupRangeTabs();

        setupChart();
    }

    /**
     * Formats the start of the current period for both the selection and the device time and
     * compares the strings; in HOUR, 14:05 and 14:50 both give the 14:00 string and match. Returns
     * true when either date is missing.
     */
    private boolean isSameDateAsDevice() {
        boolean sameDate = true;

        if (selectedDate != null &&
                deviceData != null &&
                deviceData.getCalendarDate() != null) {

            ChartRange range = getSelectedRange();

            String dateStr1 = DateUtils.formatDateWithPattern(startOfRange(selectedDate, range), getFormatPattern(range));
            String dateStr2 = DateUtils.formatDateWithPattern(startOfRange(deviceData.getCalendarDate(), range), getFormatPattern(range));

            Logger.debug(this, "https: date comp: " + dateStr1.equalsIgnoreCase(dateStr2) + " " + dateStr2 + " == " + dateStr1);

            sameDate = dateStr1.equalsIgnoreCase(dateStr2);
        }

        return sameDate;
    }

    /**
     * A change in connectivity retries the device load or re-syncs the data views.
     */
    @Override
    public void onConnectivityChanged(boolean online) {
        super.onConnectivityChanged(online);

        refreshIfVisible();
    }

    /**
     * Handles the device-data endpoint; chart replies go to the listener built in loadChartData.
     */
    @Override
    public void onResponseError(int endpointId, boolean jsonResponse, int code, String response) {
        // endpointId is an ordinal of ApiRequests.Endpoint.
        ApiRequests.Endpoint endpoint = ApiRequests.Endpoint.values()[endpointId];

        switch (endpoint) {
            case DEVICE_DATA:
                handleDeviceResponse(ApiRequests.parseObjectResponse(jsonResponse, code, response, NewSensorDeviceData.class));
                break;
        }
    }

    @Override
    public void onTokenUnauthorized(int i) {
        handleUnauthorized();
    }

    @Override
    public void onClick(View v) {
        // Refresh and latest do the same thing: jump back to the device time and reload.
        // updateHeader disables refresh while the latest period is shown.
        switch (v.getId()) {
            case R.id.btn_date:
                showDatePicker();
                break;
            case R.id.btn_time:
                showTimePicker();
                break;
            case R.id.btn_refresh:
            case R.id.btn_latest:
                if (deviceData != null) {
                    resetDateToDevice();
                    updateView(false, true);
                }
                break;
            case R.id.btn_prev:
                shiftDate(-1);
                break;
            case R.id.btn_next:
                shiftDate(1);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // cancel pending requests
        requestManager.cancelRequests(this);

        // cancel current
        if (pendingRequest != null) {
            // Cancels chart requests tagged with this activity, then stops the private queue.
            pendingRequest.cancelAll(this);
            pendingRequest.stop();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops refreshIfVisible from sending requests while the screen is hidden.
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        resumed = true;

        dismissSnackbar();

        // Requests device data if it has not been loaded yet; otherwise keeps polling and re-syncs
        // visibility.
        refreshIfVisible();

    }

    /**
     * If the device is not loaded yet, its data is requested; otherwise the 60-second poll is
     * posted and the data views are synced.
     */
    private void refreshIfVisible() {
        if (resumed) {
            if (!deviceLoaded) {

                requestDeviceData();

            } else {

                dataReady = true;

                scheduleRefresh();

                updateDataVisibility();
            }
        }
    }

    //region Tabs

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Ignores selections that arrive before the sensor tabs exist.
        if (sensorTabs == null ||
                getApplicationContext() == null) {

            return;
        }

        // Sensor tabs carry Sensor.Type tags and range tabs carry ChartRange tags, so the tag's
        // class tells the two rows apart.
        boolean sensorTab = tab.getTag().getClass().isAssignableFrom(Sensor.Type.class);

        if (rangeTabs != null) {
            // A sensor change rebinds the already loaded data for the new sensor with no request.
            // A range change resets the date to the device time, loads the new range and styles
            // the tab as selected.
            if (sensorTab) {
                switch (getSelectedRange()) {

                    case HOUR:
                    case DAY:
                        if (hourDayData != null) {

                            clearChartEntries();

                            bindHourDayChart();
                        }
                        break;

                    case MONTH:
                        if (weekMonthData != null) {

                            clearChartEntries();

                            // show
                            bindWeekMonthChart();
                        }
                        break;
                }
            } else {
                // reset date
                resetDateToDevice();
                updateView(false, true);
                TextViewCompat.setTextAppearance(
                        (TextView) tab.getCustomView(), R.style.Appearance_ScreenView_Sel);
            }
        }

        // Rebuilds the threshold bar for the newly chosen sensor.
        if (sensorTab) {
            // sync visibility if present
            updateDataVisibility();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Only range tabs change style; sensor tabs keep theirs.
        if (tab.getTag().getClass().isAssignableFrom(ChartRange.class)) {
            TextViewCompat.setTextAppearance(
                    (TextView) tab.getCustomView(), R.style.Appearance_ScreenView);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
    //endregion

    @Override
    public void onSnackbarDismissed(int requestCode) {
        // The codes match the two showSnackbar calls: 201 retries the device load, and 202 retries
        // the chart load quietly while showing the spinner.
        switch (requestCode) {
            case 201:
                refreshIfVisible();
                break;

            case 202:
                updateView(true, true);
                break;
        }
    }

    // region Setup menu button tabs

    private void setupRangeTabs() {
        rangeTabs = (TabLayout) findViewById(R.id.tab_ranges);

        // One tab per range in declaration order, tagged with its constant. HOUR starts with the
        // selected style because TabLayout selects the first tab added, before the listener is
        // attached.
        for (ChartRange r : ChartRange.values()) {
            TextView view = (TextView) getLayoutInflater().inflate(
                    R.layout.item_appearance_screen_view_tab, null);

            view.setText(getString(r.getNameRes()));

            if (r == ChartRange.HOUR) {
                TextViewCompat.setTextAppearance(view, R.style.Appearance_ScreenView_Sel);
            }

            rangeTabs.addTab(rangeTabs.newTab().setCustomView(view).setTag(r));
        }

        rangeTabs.addOnTabSelectedListener(this);
    }

    private void setupSensorTabs() {
        sensorTabs = (TabLayout) findViewById(R.id.tab_sensors);

        LayoutInflater inflater = getLayoutInflater();

        // Each tab is tagged with its Sensor.Type, which getSelectedSensorType reads back.
        for (Sensor.Type s : sensors) {
            TextView view = (TextView) inflater.inflate(
                    R.layout.item_detail_charts_sensors_tab, null);

            view.setText(getString(s.getNameRes(getApplicationContext())).toUpperCase());

            sensorTabs.addTab(sensorTabs.newTab().setCustomView(view).setTag(s));
        }

        // select sensor if any
        selectSensorFromIntent();

        // after a bit of a delay, set sensor again
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    // Runs 100 ms later, after the listener below is attached; errors are only
                    // logged.
                    selectSensorFromIntent();

                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        }, 100);

        sensorTabs.addOnTabSelectedListener(this);
    }

    // endregion

    // region Data update

    private void updateView(boolean hideCharts, boolean updateDataViews) {
        // Nothing loads before device data exists, because loadChartData needs its serial number.
        if (deviceData == null) {
            return;
        }

        updateHeader();

        // hideCharts and updateDataViews become loadChartData's hideAny and reloadAny.
        loadChartData(hideCharts, updateDataViews);
    }

    /**
     * Shows the selected date in a format for the range and the time only for HOUR, and enables
     * next and refresh only when the selection is before the device's current period.
     */
    private void updateHeader() {
        if (selectedDate == null) {

            return;
        }

        if (chart != null) {
            chart.getXAxis().setLabelCount(0, true);
        }

        String format = "MMM d, yyyy";

        // MONTH shows month and year, DAY the full month name with the day, and HOUR a short month
        // name.
        if (getSelectedRange() == ChartRange.MONTH) {
            format = "MMMM yyyy";

        } else {
            if (getSelectedRange() == ChartRange.DAY) {
                format = "MMMM d, yyyy";
            }
        }

        ((TextView) dateButton.findViewById(R.id.txt_date))
                .setText(DateUtils.formatDateLocalized(getApplicationContext(),
                        selectedDate, format));

        if (getSelectedRange() == ChartRange.HOUR) {
            timeButton.setVisibility(View.VISIBLE);

            ((TextView) timeButton.findViewById(R.id.txt_time))
                    .setText(DateUtils.formatTime(getApplicationContext(),
                            selectedDate, "hh:mm a"));
        } else {
            timeButton.setVisibility(View.GONE);
        }

        // update buttons
        if (isAtLatest()) {
            nextButton.setEnabled(false);
            nextButton.setAlpha(0.2f);
            refreshButton.setEnabled(false);
            refreshButton.setAlpha(0.2f);
        } else {
            nextButton.setEnabled(true);
            nextButton.setAlpha(1.0f);
            refreshButton.setEnabled(true);
            refreshButton.setAlpha(1.0f);
        }
    }

    private void updateThresholds() {

        if (deviceData == null) {

            return;
        }

        // Thresholds, value, dot and unit all come from deviceData for the selected sensor.
        Sensor.Type type = getSelectedSensorType();

        ThresholdData data = deviceData.getThresholds().getDataFor(type);

        int colorA = 0;
        int colorB = 0;
        int colorC = 0;

        // Temperature, humidity and pressure show yellow at both ends around a green middle; the
        // other sensors run from green through yellow to red.
        switch (type) {

            case TEMP:
            case HUMIDITY:
            case PRESSURE:
                colorA = sensorColors.get(Sensor.Color.YELLOW);
                colorB = sensorColors.get(Sensor.Color.GREEN);
                colorC = sensorColors.get(Sensor.Color.YELLOW);
                break;
            default:
                colorA = sensorColors.get(Sensor.Color.GREEN);
                colorB = sensorColors.get(Sensor.Color.YELLOW);
                colorC = sensorColors.get(Sensor.Color.RED);
                break;
        }

        rangeSensorCharts.setRange(
                data.getAMin(), data.getAMax(), data.getMin(), data.getMax(),
                colorA, colorB, colorC
                );

        rangeSensorCharts.setValue(deviceData.getData().getSensor(type).getValue(),
                deviceData.getData().getSensor(type).getDot(),
                deviceData.getUserSettings().getUnit(type));
    }

    /**
     * Device data shows the data area and refreshes the thresholds, and chart data alone shows the
     * data area. With neither, the no-data text appears once the device load has finished; before
     * that nothing changes.
     */
    private void updateDataVisibility() {
        if (deviceData != null) {
            dataContainer.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);

            // update thresholds
            updateThresholds();

        } else {
            if (hourDayData != null ||
                    weekMonthData != null) {

                dataContainer.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);

            } else if (deviceLoaded) {
                dataContainer.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                noDataText.setText(getString(R.string.no_data).toUpperCase());
            }
        }
    }

    // endregion

    // region Chart Utilities

    public static int axisMinValue(float minValue) {
        // Floors, then steps one lower unless the result is 0: 3.7 gives 2, 0.4 gives 0 and -0.5
        // gives -2.
        int intValue = (int) Math.floor(minValue);
        if (intValue != 0) {
            intValue -= 1;
        }

        return intValue;
    }

    /**
     * Floors and steps one higher, so 3.7 gives 4 and 4.0 gives 5; the result is always above the
     * input.
     */
    public static int axisMaxValue(float maxValue) {
        return (int) Math.floor(maxValue) + 1;
    }

    /**
     * Reads the range from the selected tab's tag; a tab is always selected once TabLayout has
     * selected the first one added.
     */
    private ChartRange getSelectedRange() {
        TabLayout.Tab rangeTab = rangeTabs.getTabAt(rangeTabs.getSelectedTabPosition());

        return (ChartRange) rangeTab.getTag();
    }

    private Sensor.Type getSelectedSensorType() {
        TabLayout.Tab sensorTab = sensorTabs.getTabAt(sensorTabs.getSelectedTabPosition());

        return (Sensor.Type) sensorTab.getTag();
    }

    /**
     * Returns null until a reply for that range has arrived.
     */
    private Calendar getRangeDate(ChartRange range) {

        switch (range) {

            case HOUR:
                return hourRangeDate;
            case DAY:
                return dayRangeDate;
            case MONTH:
                return monthRangeDate;
        }

        return null;
    }

    /**
     * Last x index of the selected period, used for the axis maximum, label count and visible
     * range.
     */
    private int getCurrentMaxIndex() {
        return maxIndexFor(selectedDate, getSelectedRange());
    }

    /**
     * Last x index of a period: 59 for minutes, 23 for hours, or days in the month less one, such
     * as 29 for a 30-day month. One label per index gives 60, 24 or 30 labels.
     */
    public static int maxIndexFor(Calendar cal, ChartRange range) {

        switch (range) {

            case HOUR:
                return 59;
            case DAY:
                return 23;
            case MONTH:
                int indexOut = cal.getActualMaximum(Calendar.DAY_OF_MONTH) - 1;

                return indexOut;
        }

        return 0;
    }

    /**
     * Position of the date on its period's x axis, counted as maxIndexFor counts: the minute for
     * HOUR, the hour for DAY and the day of the month less one for MONTH.
     */
    public static int getIndexForDate(Calendar cal, ChartRange range) {
        switch (range) {
            case HOUR:
                return cal.get(Calendar.MINUTE);
            case DAY:
                return cal.get(Calendar.HOUR_OF_DAY);
            case MONTH:
                return cal.get(Calendar.DAY_OF_MONTH) - 1;
        }
        return 0;
    }

    /**
     * HOUR keys keep the hour but drop the minutes, so every minute of an hour shares one cache
     * key; other ranges use the comparison pattern.
     */
    public static String getKeyPattern(ChartRange range) {
        switch (range) {

            case HOUR:
                return "yyyy-MM-dd HH";

            default:
                return getFormatPattern(range);
        }
    }

    /**
     * Patterns used by isSameDateAsDevice; the HOUR one keeps minutes, but callers pass period
     * starts whose minutes are zero.
     */
    public static String getFormatPattern(ChartRange range) {
        switch (range) {

            default:
            case DAY:
                return "yyyy-MM-dd";
            case HOUR:
                return "yyyy-MM-dd HH:mm";
            case MONTH:
                return "yyyy-MM";
        }
    }

    /**
     * Case fall-through clears the fields below one level finer than the range. MONTH clears hour
     * and below but keeps the day, DAY clears minute and below, and HOUR clears seconds and
     * milliseconds. 14:37:22.500 becomes 14:37:00.000 for HOUR, 14:00 for DAY, and 00:00 on the
     * same day for MONTH; a null date floors the current time.
     */
    public static Calendar floorToRange(Calendar cal, ChartRange range) {
        Calendar toCal = Calendar.getInstance(Locale.ENGLISH);

        if (cal != null) {
            toCal.setTimeInMillis(cal.getTimeInMillis());
        }

        // floor as per range
        switch (range) {
            case MONTH:
                toCal.set(Calendar.HOUR_OF_DAY, 0);
            case DAY:
                toCal.set(Calendar.MINUTE, 0);
            case HOUR:
                toCal.set(Calendar.SECOND, 0);
                toCal.set(Calendar.MILLISECOND, 0);
                break;
        }

        return toCal;
    }

    /**
     * Floors the date to the start of the given range.
     */
    public static Calendar startOfRange(Calendar what, ChartRange range) {
        // Fall-through clears every field below the range: day 17 at 14:37 becomes day 1 at 00:00
        // for MONTH, day 17 at 00:00 for DAY, and 14:00 for HOUR. A null input starts from the
        // current time.
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);

        if (what != null) {
            cal.setTimeInMillis(what.getTimeInMillis());
        }

        switch (range) {

            case MONTH:
                cal.set(Calendar.DATE, 1);
            case DAY:
                cal.set(Calendar.HOUR_OF_DAY, 0);
            case HOUR:
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
        }

        return cal;
    }

    /**
     * @return -1 for a swipe to the left, 1 for a swipe to the right, else 0
     */
    public static int getDragDirection(com.github.mikephil.charting.charts.LineChart chart,
            float dX, float dY) {

        // detect swipe left (next) or right (prev)
        if (dX <= -(chart.getWidth() * 0.25f) && Math.abs(dY) < chart.getHeight() * 0.25f) {

            // A left swipe moves at least a quarter of the width leftwards, 250 px on a 1,000 px
            // chart, while vertical drift stays under a quarter of the height.
            return -1;

        } else if (dX >= (chart.getWidth() * 0.25f) && Math.abs(dY) < chart.getHeight() * 0.25f) {
            // prev day

            return 1;
        }

        // Short or mostly vertical drags give 0.
        return 0;
    }

    /**
     * Fills data set 0 from the HOUR/DAY model for the selected sensor and colours each point by
     * its level. It then fits the y axis to the values and sizes the x axis to the period before
     * redrawing.
     */
    private void bindHourDayChart() {
        if (hourDayData == null) {
            return;
        }

        // update control states
        updateHeader();

        Sensor.Type type = getSelectedSensorType();

        List<Entry> hourDayValues = new ArrayList<>();

        List<Integer> hourDayColors = new ArrayList<>();

        NewUserSettings userSettings = app.getSessionStore().getUserSettings();

        // x is the item's index in the reply, so a null item leaves a gap at its index instead of
        // shifting later points.
        for (int i = 0; i < hourDayData.getData().size(); i++) {
            NewSensorHourDayData.Data item = hourDayData.getData().get(i);

            if (item == null) {
                continue;
            }

            Sensor sensor = item.getSensor(type);
            float value = sensor.getValue();

            Entry entry = new Entry(i, value);

            // The formatted value with its unit is attached to the entry as its data object.
            entry.setData(userSettings.formatValue(type, value));

            hourDayValues.add(entry);

            // The colour list stays parallel to the entries, one colour per added entry.
            hourDayColors.add(sensorColors.get(sensor.getColorLevel()));
        }

        // update chart data set
        LineDataSet set = (LineDataSet) chart.getData().getDataSetByIndex(0);

        set.setEntries(hourDayValues);
        set.setCircleColors(hourDayColors);
        // Smaller dots for HOUR's 60 points than for DAY's 24.
        set.setCircleRadius(getSelectedRange() ==
                ChartRange.HOUR ? 2.8f : 3.5f);

        ((LineDataSet) chart.getData().getDataSetByIndex(0)).setDrawFilled(false);

        ((CustomYAxis) chart.getAxisLeft()).setSecondaryLabel(userSettings.getUnit(type));

        // Set 0 may still have a fill from a MONTH binding, so the fill is switched off above. The
        // y axis then spans the data: values 3.7..8.2 give an axis of 2..9.
        chart.getAxisLeft().setAxisMinimum(axisMinValue(chart.getData().getDataSetByIndex(0).getYMin()));
        chart.getAxisLeft().setAxisMaximum(axisMaxValue(chart.getData().getDataSetByIndex(0).getYMax()));

        // One x label per index, with the axis ending at the last index; DAY gives 0..23 with 24
        // labels.
        xAxisRenderer.setLabelCount(getCurrentMaxIndex() + 1, true);

        chart.getXAxis().setAxisMaximum(getCurrentMaxIndex());

        // refresh chart data
        refreshChart();
    }

    /**
     * Builds the translucent vertical fill for the MONTH band when the axis spans more than one
     * threshold level. Stops are fractions measured from the top, where axisMax sits. With one
     * level value L, the upper colour sits at (max - L) / 2 / range and the lower colour at (max -
     * L) / range; max 30, min 10 and L 18 give 0.3 and 0.6.
     */
    public static ShapeDrawable createThresholdGradient(Sensor.Type type,
            float axisMax, float axisMin,
            Thresholds.Level lowerLevel, Thresholds.Level upperLevel,
            ThresholdData data,
            Map<Sensor.Color, Integer> sensorColors) {

        // draw gradient from max to min

        List<Float> levels = new ArrayList<>();

        // upper boundary
        if (upperLevel.ordinal() - lowerLevel.ordinal() > 1) {

            // Added twice so that levels holds three items, the shape the four-stop branch below
            // reads with get(0) and get(2).
            levels.add(data.getAltValueForLevel(upperLevel));
            levels.add(data.getAltValueForLevel(upperLevel));
        }

        levels.add(data.getValueForLevel(lowerLevel));

        float range = (axisMax - axisMin);

        int[] colors = new int[levels.size() + 1];

        float[] positions = new float[levels.size() + 1];

        // With three levels, max 30, min 10, upper alternate value 25 and lower value 15, the
        // stops fall at 0.125, 0.375, 0.625 and 0.75, with the centre colour at the middle two.
        positions[0] = (axisMax - levels.get(0)) / 2f / range;
        positions[positions.length - 1] = (axisMax - levels.get(levels.size() - 1)) / range;

        colors[0] = sensorColors.get(upperLevel.getColor(type));
        colors[colors.length - 1] = sensorColors.get(lowerLevel.getColor(type));

        if (levels.size() > 1) {
            positions[1] = (axisMax - levels.get(0) +
                    ((levels.get(0) - levels.get(2)) * 0.25f)) / range;

            positions[2] = (axisMax - levels.get(0) +
                    ((levels.get(0) - levels.get(2)) * 0.75f)) / range;

            colors[1] = sensorColors.get(Thresholds.Level.CENTER.getColor(type));
            colors[2] = sensorColors.get(Thresholds.Level.CENTER.getColor(type));
        }

        ShapeDrawable.ShaderFactory factory = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // The gradient runs from top to bottom over the drawable's height; CLAMP extends
                // the first and last colours beyond the outer stops.
                return new LinearGradient(
                        0, 0,
                        0, height,
                        colors, positions,
                        Shader.TileMode.CLAMP);

            }
        };

        ShapeDrawable popupShape = new ShapeDrawable(new RectShape());

        // 80 out of 255, so the band stays translucent.
        popupShape.setAlpha(80);

        popupShape.setShaderFactory(factory);

        return popupShape;
    }

    /**
     * Fills the MONTH sets: 0 with daily minimums, 1 with maximums, 2 with averages, and 3 again
     * with minimums. Sets are drawn in order: set 0's translucent fill runs from the minimum line
     * up to the axis top, set 1's opaque white fill covers from the maximum line up, and set 3's
     * white fill covers below the minimum line, so colour shows only between the two lines.
     */
    private void bindWeekMonthChart() {
        if (weekMonthData == null) {
            return;
        }

        // update control states
        updateHeader();

        ArrayList<Integer> highColors = new ArrayList<>();
        ArrayList<Integer> lowColors = new ArrayList<>();

        List<Entry> climateLowValues = new ArrayList<>();
        List<Entry> climateHighValues = new ArrayList<>();
        List<Entry> climateAverageValues = new ArrayList<>();

        Sensor.Type type = getSelectedSensorType();

        NewUserSettings userSettings = app.getSessionStore().getUserSettings();

        for (int i = 0; i < weekMonthData.getData().size(); i++) {
            NewSensorWeekMonthData.Data item = weekMonthData.getData().get(i);

            if (item == null) {
                continue;
            }

            NewSensorWeekMonthData.DataItem climateData = item.getItem(type);

            // All three entries for a day share its index as x; a null day leaves a gap.
            Entry lowEntry = new Entry(i, climateData.getMin());
            lowEntry.setData(userSettings.formatValue(type, climateData.getMin()));

            lowColors.add(sensorColors.get(climateData.getMinColor()));

            climateLowValues.add(lowEntry);

            Entry highEntry = new Entry(i, climateData.getMax());
            highEntry.setData(userSettings.formatValue(type, climateData.getMax()));

            highColors.add(sensorColors.get(climateData.getMaxColor()));

            climateHighValues.add(highEntry);

            Entry averageEntry = new Entry(i, climateData.getAvg());
            // The average entry's text is prefixed so the marker reads it apart from min and max.
            averageEntry.setData("Avg: " + userSettings.formatValue(type, climateData.getAvg()));

            climateAverageValues.add(averageEntry);
        }

        // publish range value to axes

        LineDataSet setLowValues = (LineDataSet) chart.getData().getDataSetByIndex(0),
                setHighValues =
                        (LineDataSet) chart.getData().getDataSetByIndex(1),
                setMidLine =
                        (LineDataSet) chart.getData().getDataSetByIndex(3);

        setLowValues.setEntries(climateLowValues);
        setLowValues.setCircleColors(lowColors);
        setLowValues.setCircleRadius(3.5f);

        setHighValues.setEntries(climateHighValues);
        setHighValues.setCircleColors(highColors);

        setMidLine.setEntries(climateLowValues);

        LineDataSet setHourlyValues = (LineDataSet) chart.getData().getDataSetByIndex(2);

        setHourlyValues.setEntries(climateAverageValues);

        // The axis spans the lowest minimum to the highest maximum with a margin, so 12.4 and 27.9
        // give 11 and 28.
        float minValue = axisMinValue(setLowValues.getYMin()), maxValue =
                axisMaxValue(setHighValues.getYMax());

        chart.getAxisLeft().setAxisMinimum(minValue);
        chart.getAxisLeft().setAxisMaximum(maxValue);

        xAxisRenderer.setLabelCount(getCurrentMaxIndex() + 1, true);

        chart.getXAxis().setAxisMaximum(getCurrentMaxIndex());

        ((CustomYAxis) chart.getAxisLeft()).setSecondaryLabel(userSettings.getUnit(type));

        ThresholdData data = deviceData.getThresholds().getDataFor(type);

        // Levels are taken at the two axis ends; one level gives a flat fill, and different levels
        // give the gradient.
        Thresholds.Level lowerLevel = data.getLevelForValue(minValue),
                upperLevel =
                        data.getLevelForValue(maxValue);

        // min

        if (lowerLevel != upperLevel) {
            setLowValues.setFillDrawable(
                    createThresholdGradient(type,
                            maxValue, minValue,
                            lowerLevel, upperLevel,
                            data,
                            sensorColors));

        } else {
            setLowValues.setFillColor(sensorColors.get(lowerLevel.getColor(type)));
        }

        setLowValues.setFillAlpha(80);

        setLowValues.setDrawFilled(true);

        setLowValues.setFillFormatter(new IFillFormatter() {

            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {

                // The fill reaches the top of the axis rather than zero.
                return chart.getAxisLeft().getAxisMaximum();
            }
        });

        // max

        setHighValues.setFillColor(Color.WHITE);
        setHighValues.setFillAlpha(255);

        setHighValues.setDrawFilled(true);

        setHighValues.setFillFormatter(new IFillFormatter() {

            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {

                return chart.getAxisLeft().getAxisMaximum();
            }
        });

        // mid-line

        setMidLine.setFillColor(Color.WHITE);
        setMidLine.setFillAlpha(255);

        setMidLine.setDrawFilled(true);

        setMidLine.setFillFormatter(new IFillFormatter() {

            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {

                // Fills down to the axis bottom and covers everything under the minimum line.
                return chart.getAxisLeft().getAxisMinimum();
            }
        });

        // refresh chart data
        refreshChart();
    }

    /**
     * Resets the gesture flag, tells the chart its data changed, shows the whole period from 0 to
     * the last index at once, and highlights the last point of set 0.
     */
    private void refreshChart() {
        gestureActive = false;

        // notify about data
        chart.getData().notifyDataChanged();
        chart.notifyDataSetChanged();

        chart.setVisibleXRange(0, getCurrentMaxIndex());

        chart.invalidate();

        scrollToX(chart.getData().getDataSetByIndex(0).getXMax());
    }

    /**
     * Highlights the point at x on sets 0 and 1 together when both hold the same number of
     * entries, as MONTH minimums and maximums do. HOUR and DAY leave set 1 empty, so only set 0 is
     * highlighted.
     */
    private void scrollToX(float x) {
        // chart might not be ready yet

        try {
            int countA = chart.getData().getDataSetByIndex(1).getEntryCount();
            int countB = chart.getData().getDataSetByIndex(0).getEntryCount();

            if (countA == countB) {
                chart.highlightValues(new Highlight[]{
                        new Highlight(x, 0, 0),
                        new Highlight(x, 1, 0),
                });
            } else {
                chart.highlightValue(x, 0);
            }

        } catch (Exception e) {
            // Any failure, such as a missing set, falls back to highlighting set 0 alone.
            Logger.e(e);

            chart.highlightValue(x, 0);
        }
    }

    /**
     * Configures the chart once: custom renderers, a marker, no zoom or pinch, dragging on with
     * library drag-highlighting off, and the gesture listener. It also sets up the axes and four
     * empty data sets whose indices the binders rely on: 0 Min, 1 Max, 2 Avg, 3 Cover.
     */
    private void setupChart() {
        chart = (com.github.mikephil.charting.charts.LineChart) findViewById(R.id.chart_data);

        chart.setDescription(null);
        chart.setNoDataText("");

        // custom renderer

        chart.setRenderer(new CustomLineChartRenderer(
                chart, chart.getAnimator(), chart.getViewPortHandler()));

        chart.setDragEnabled(true);
        // Highlighting is left to the gesture listener's long press.
        chart.setHighlightPerDragEnabled(false);

        // marker
        CustomMarkerView customMarkerView = new CustomMarkerView(getApplicationContext(), R.layout.view_detail_charts_marker);
        chart.setMarker(customMarkerView);
        chart.setDrawMarkers(true);

        chart.setDrawBorders(false);

        chart.setPinchZoom(false);
        chart.setScaleEnabled(false);

        chart.setDoubleTapToZoomEnabled(false);

        chart.setOnChartGestureListener(gestureListener);

        chart.setMinOffset(0f);

        // Offsets in pixels: left 0, top 20, right 15, bottom 12.
        chart.setViewPortOffsets(0, 20f, 15f, 12);

        XAxis xAxis = chart.getXAxis();

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setAxisLineWidth(1.5f);
        xAxis.setAxisLineColor(
                ContextCompat.getColor(getApplicationContext(), R.color.divider));

        xAxis.setTextColor(
                ContextCompat.getColor(getApplicationContext(), R.color.textGrayLight));

        xAxis.setTextSize(10f);

        xAxis.setAxisMinimum(0f);

        // The formatter turns x indices into labels for the current period.
        xAxis.setValueFormatter(dataCache);

        xAxisRenderer = new CustomXAxisRenderer(chart.getViewPortHandler(), chart.getXAxis(),
                chart.getRendererXAxis().getTransformer());
        chart.setXAxisRenderer(xAxisRenderer);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setGridLineWidth(1.5f);
        leftAxis.setXOffset(7f);

        leftAxis.setDrawGridLinesBehindData(false);
        leftAxis.setGridColor(
                ContextCompat.getColor(getApplicationContext(), R.color.detailChartGrid));

        leftAxis.setTextColor(
                ContextCompat.getColor(getApplicationContext(), R.color.textGrayLight));

        chart.getAxisRight().setEnabled(false);

        chart.getLegend().setEnabled(false);

        // set renderer
        CustomYAxisRenderer leftAxisRenderer = new CustomYAxisRenderer(chart.getViewPortHandler(), chart.getAxisLeft(),
                chart.getRendererLeftYAxis().getTransformer(), true);
        chart.setRendererLeftYAxis(leftAxisRenderer);

        // Forces exactly four labels on the left axis.
        leftAxisRenderer.setLabelCount(4, true);

        // plot data

        ArrayList<Entry> climateLowValues = new ArrayList<>();

        LineDataSet setLowValues = new LineDataSet(climateLowValues, "Min");

        setLowValues.setAxisDependency(YAxis.AxisDependency.LEFT);

        setLowValues.setMode(LineDataSet.Mode.CUBIC_BEZIER);

        setLowValues.setLineWidth(1.2f);

        setLowValues.setColor(Color.BLACK);

        setLowValues.setDrawCircleHole(false);

        setLowValues.setDrawValues(false);
        setLowValues.setDrawHorizontalHighlightIndicator(false);

        setLowValues.setHighlightLineWidth(1.5f);
        setLowValues.setHighLightColor(
                ContextCompat.getColor(getApplicationContext(), R.color.divider));

        ArrayList<Entry> highValues = new ArrayList<>();

        LineDataSet setHighValues = new LineDataSet(highValues, "Max");

        setHighValues.setAxisDependency(YAxis.AxisDependency.LEFT);

        setHighValues.setMode(LineDataSet.Mode.CUBIC_BEZIER);

        setHighValues.setLineWidth(1.2f);

        setHighValues.setColor(Color.BLACK);

        setHighValues.setDrawCircleHole(false);
        setHighValues.setCircleRadius(3.5f);

        setHighValues.setDrawValues(false);
        setHighValues.setDrawHorizontalHighlightIndicator(false);

        setHighValues.setHighlightLineWidth(1.5f);
        setHighValues.setHighLightColor(
                ContextCompat.getColor(getApplicationContext(), R.color.divider));

        // average

        float strokeWidth = UiUtils.dpToPx(getApplicationContext(), 2f);

        ArrayList<Entry> averageValues = new ArrayList<>();

        LineDataSet setAverage = new LineDataSet(averageValues, "Avg");

        setAverage.setAxisDependency(YAxis.AxisDependency.LEFT);

        setAverage.setMode(LineDataSet.Mode.CUBIC_BEZIER);

        setAverage.setLineWidth(1.0f);
        // Dashes of 2 dp line followed by a 2 dp gap.
        setAverage.enableDashedLine(strokeWidth, strokeWidth, 0);

        setAverage.setColor(Color.BLACK);
        setAverage.setCircleRadius(3.5f);

        setAverage.setDrawCircles(false);

        setAverage.setDrawValues(false);
        setAverage.setDrawHorizontalHighlightIndicator(false);

        setAverage.setHighlightLineWidth(1.0f);
        setAverage.setHighLightColor(Color.BLACK);
        setAverage.enableDashedHighlightLine(strokeWidth, strokeWidth, 0);

        // range cover (midline)

        ArrayList<Entry> climateRangeCover = new ArrayList<>();

        LineDataSet setRangeCover = new LineDataSet(climateRangeCover, "Cover");

        setRangeCover.setAxisDependency(YAxis.AxisDependency.LEFT);

        setRangeCover.setMode(LineDataSet.Mode.CUBIC_BEZIER);

        setRangeCover.setLineWidth(1.0f);

        setRangeCover.setColor(Color.BLACK);

        setRangeCover.setDrawCircles(false);

        setRangeCover.setDrawValues(false);
        setRangeCover.setDrawHighlightIndicators(false);

        // This order fixes the indices that getDataSetByIndex reads in the binders.
        LineData data = new LineData(setLowValues, setHighValues, setAverage, setRangeCover);

        chart.setData(data);

        chart.invalidate();
    }

    // endregion
}

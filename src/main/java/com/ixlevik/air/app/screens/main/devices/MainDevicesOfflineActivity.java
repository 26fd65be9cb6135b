/*
 * Shows one device's last stored readings and its history charts; the device comes from the
 * launching intent and the readings start from the session store. On resume, on a connectivity
 * change or when a snackbar is dismissed, refreshIfReady first requests device data;
 * onDeviceDataResult then sets chartDate and starts loadChartData. loadChartData either serves a
 * cached chart or sends a chart request on its own queue. The chart result handlers store the
 * payload, move chartDate, advance the furthest fetched date for that range and fill chartCache.
 * Two mirrored tab bars pick the chart range, swipes move the chart date, and scrolling switches
 * the toolbar subtitle between the data time and the chart period.
 */
package com.ixlevik.air.app.screens.main.devices;

import app.transmit.Logger;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.android.volley.RequestQueue;

import com.google.android.material.tabs.TabLayout;
import com.ixlevik.air.api.model.NewSensorDeviceData;
import com.ixlevik.air.api.model.NewSensorHourDayData;
import com.ixlevik.air.api.model.NewSensorWeekMonthData;
import com.ixlevik.air.api.model.NewUserSettings;
import com.ixlevik.air.api.model.Sensor;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.screens.base.BaseActivity;
import com.ixlevik.air.app.screens.device.DeviceChartActivity;
import com.ixlevik.air.app.widget.MainToolbar;
import com.ixlevik.air.app.widget.NewSensorRange;
import com.ixlevik.air.app.widget.SensorChartsView;
import com.ixlevik.air.app.wifi.NetworkStateLiveData;
import com.ixlevik.air.data.remote.models.DeviceV2;
import com.ixlevik.air.network.BaseModel;
import com.ixlevik.air.network.ApiRequest;
import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.ApiResponse;
import com.ixlevik.air.network.AuthSessionManager;
import com.ixlevik.air.util.DateUtils;
import com.ixlevik.air.util.SensorUtils;
import com.uhooair.biz.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is itself the listener for the device-data request, which arrives in
 * onResponseError at the end; chart requests use their own anonymous listener built in
 * loadChartData.
 */
public class MainDevicesOfflineActivity extends BaseActivity implements NetworkStateLiveData.TimeoutListener, ViewTreeObserver.OnScrollChangedListener, SensorChartsView.SensorChartListener, ApiRequest.ApiRequestListener {
    /**
     * resumed gates every refresh; dataLoaded turns true after the first device response;
     * chartDataReceived after the first chart result; scrollingToSensor stays true from a
     * programmatic scroll until the next touch; pendingRefresh marks a chart reload still owed and
     * is cleared only when a chart request is actually dispatched.
     */
    private boolean resumed, dataLoaded, chartDataReceived, scrollingToSensor, pendingRefresh;
    /**
     * Sensor views of the bar and tile layouts, keyed by sensor type; setupSensorViews fills each
     * map once, the first time bindSensorViews finds it empty.
     */
    private Map<Sensor.Type, View> barSensorViews = new HashMap<>();
    private Map<Sensor.Type, View> tileSensorViews = new HashMap<>();
    private Handler handler = new Handler();
    /**
     * Scroll position from the previous onScrollChanged call, used by compareScrollY to tell the
     * scroll direction.
     */
    private int lastScrollY;

    private UhooApp app;
    private AuthSessionManager dataManager;

    /**
     * Separate request queue for chart requests, created on first use in loadChartData; earlier
     * requests tagged with this activity are cancelled before each new chart load, and the queue
     * is stopped in onDestroy.
     */
    private RequestQueue pendingCancelable;
    private ApiRequest chartRequest, deviceRequest;

    private DeviceV2 device;
    private NewSensorDeviceData sensorData;
    private NewSensorHourDayData hourDayData;
    private NewSensorWeekMonthData weekMonthData;
    /**
     * chartDate is the moment being charted; the three range calendars hold the latest floored
     * date fetched for each range, and dates not after them may be answered from chartCache.
     */
    private Calendar chartDate, hourCalendar, dayCalendar, monthCalendar;

    private View loadingView, dataView, noDataView, sensorsView, barHomeView, tileHomeView;
    private ScrollView sensorsScrollView;
    private TabLayout headerRangeTabs, rangeTabs;
    private MainToolbar toolbar;

    private SensorChartsView chartsView;
    private View rangeHeaderView, calibratingView;

    /**
     * Chart payloads per range, keyed by the chart date formatted with that range's key pattern,
     * so each fetched period is stored once and a refetch overwrites it.
     */
    private final Map<DeviceChartActivity.ChartRange, Map<String, BaseModel>> chartCache = new HashMap<>();

    /**
     * Calls refreshIfReady; loadData removes any pending post of it through cancelPendingRefresh.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshIfReady();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        observeConnectivity();
        setContentView(R.layout.activity_main_device_offline);

        app = getUhooApp();
        dataManager = app.getDataComponent();

        // The device is required; without it the screen closes before any view is set up.
        device = (DeviceV2) getIntent().getSerializableExtra("extra_device");
        if (device == null) {
            finish();
            return;
        }

        // Cached readings for this serial; if there are none, updateViews shows the no-data view
        // until the device request answers.
        sensorData = app.getSessionStore().getSensorDeviceData(device.getSerialNumber());

        // The toolbar must exist before setupViews, because setupViews ends in updateViews, which
        // sets the toolbar title and subtitle.
        setupToolbar();
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every request tagged with this activity on the shared manager and on the chart
        // queue, so no result handler runs against destroyed views.
        dataManager.cancelRequests(this);
        if (pendingCancelable != null) {
            pendingCancelable.cancelAll(this);
            pendingCancelable.stop();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow, shown as a close icon by setupToolbar, behaves like back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Any snackbar left from an earlier offline state is removed before the data refresh is
        // tried again.
        dismissSnackbar();

        refreshIfReady();
    }

    @Override
    public void onConnectivityChanged(boolean connected) {
        super.onConnectivityChanged(connected);

        refreshIfReady();
    }

    @Override
    public void onSnackbarDismissed(int event) {
        refreshIfReady();
    }

    /**
     * Hands the full chart screen the same device, readings, chart date and range; the chart
     * payload sent is weekMonthData for MONTH and hourDayData for every other range, matching what
     * updateChartSelection draws.
     */
    private void openDeviceChart(Sensor.Type sensor) {
        Intent intent = new Intent(getApplicationContext(), DeviceChartActivity.class);
        intent.putExtra("extra_device", device);
        intent.putExtra("extra_sensor_data", sensorData);
        intent.putExtra("extra_device_chart_date", chartDate);
        intent.putExtra("extra_device_chart_data_range", getSelectedRange());

        intent.putExtra("extra_device_chart_data", getSelectedRange() == DeviceChartActivity.ChartRange.MONTH ? weekMonthData : hourDayData);

        intent.putExtra("extra_sensor", sensor);
        startActivityForResult(intent, 0);
    }

    private void cancelPendingRefresh() {
        handler.removeCallbacks(refreshRunnable);
    }

    /**
     * Single entry point for refreshing: nothing happens while paused; until a device response has
     * arrived it requests device data, and after that it only reloads the chart, keeping the
     * current charts shown, when a reload is still owed.
     */
    private void refreshIfReady() {
        if (resumed) {
            if (!dataLoaded)
                loadData();
            else if (pendingRefresh)
                loadChartData(true, true);
        }
    }

    /**
     * Snaps the scroll view: when moving down while the in-content range tabs are still within the
     * viewport and the charts are not reached, it jumps to the first sensor chart; when moving up
     * before the charts it goes back to the top. Example: tabs at y 800 with height 100, scrollY
     * 50 and a viewport 1200 tall give a scrollDiff of 850, below 1200, so a downward scroll
     * snaps.
     */
    @Override
    public void onScrollChanged() {
        boolean pastSensors = isChartsScrolledPast();
        float scrollDiff = rangeTabs.getY() + rangeTabs.getHeight() - sensorsScrollView.getScrollY();
        int compareY = compareScrollY(sensorsScrollView.getScrollY());
        if (compareY == 1 && scrollDiff < sensorsScrollView.getHeight() && !pastSensors)
            scrollToSensor(DeviceFragment.sensorTypes[0]);
        else if (compareY == -1 && !pastSensors)
            sensorsScrollView.smoothScrollTo(0, 0);

        // Past the charts, the subtitle shows the charted period and the header tabs appear;
        // otherwise it shows when the device data was taken and the header is hidden but keeps its
        // space.
        if (isChartsScrolledPast()) {
            updateSubtitle();
            rangeHeaderView.setVisibility(View.VISIBLE);
        } else {
            toolbar.setMainSubTitle(getString(R.string.main_device_offline_data_from,
                    DeviceFragment.formatDateTime(getApplicationContext(), sensorData.getCalendarDate())));
            rangeHeaderView.setVisibility(View.INVISIBLE);
        }

        // Stored last so the next call compares against this position.
        lastScrollY = sensorsScrollView.getScrollY();
    }

    /**
     * Does nothing until device readings exist, because the chart date and range need them.
     */
    private void refreshData(boolean showCurrent, boolean useLoading) {
        if (sensorData == null)
            return;

        chartsView.resetXAxis();
        // Set before loading, so a load that cannot go out, for example while offline, is retried
        // by refreshIfReady later; loadChartData clears it when it dispatches.
        pendingRefresh = true;
        if (isChartsScrolledPast())
            updateSubtitle();

        loadChartData(showCurrent, useLoading);
    }

    private void updateSubtitle() {
        toolbar.setMainSubTitle(getSubtitleText());
    }

    /**
     * Passes the range-matching payload and the start of the selected period to the charts view,
     * and binds sensor charts only when the setter reports there is data to draw.
     */
    private void updateChartSelection() {
        boolean hasData = false;
        Calendar selectedChartDate = DeviceChartActivity.startOfRange(chartDate, getSelectedRange());

        switch (getSelectedRange()) {
            case HOUR:
            case DAY:
                hasData = chartsView.setHourDayData(hourDayData, getSelectedRange(),
                        selectedChartDate, app.getSessionStore().getUserSettings());
                break;
            case MONTH:
                hasData = chartsView.setWeekMonthData(weekMonthData, getSelectedRange(),
                        selectedChartDate, app.getSessionStore().getUserSettings());
                break;
        }

        if (hasData)
            chartsView.bindChartData(chartDate, getSelectedRange(),
                    app.getSessionStore().getUserSettings(), sensorData.getThresholds());
    }

    /**
     * Shows the layout chosen in user settings, builds both view sets once, then fills each sensor
     * of the visible set with its range dot, colour, formatted value and unit.
     */
    private void bindSensorViews() {
        NewUserSettings settings = app.getSessionStore().getUserSettings();
        final boolean barLayout = settings.getDataViewType() == NewUserSettings.DataView.BAR;
        setLayoutMode(barLayout);

        if (barSensorViews.isEmpty())
            setupSensorViews(true);
        if (tileSensorViews.isEmpty())
            setupSensorViews(false);

        Integer calibrating = sensorData.getCalibration();

        for (final Map.Entry<Sensor.Type, View> entry : (barLayout
                ? barSensorViews : tileSensorViews).entrySet()) {
            if (sensorData == null)
                continue;

            View sensorView = entry.getValue();
            Sensor sensor = sensorData.getData().getSensor(entry.getKey());
            ((NewSensorRange) sensorView.findViewById(R.id.range_sensor)).setProgress(sensor.getDot(),
                    SensorUtils.getSensorColor(getApplicationContext(), sensor.getColorLevel()));
            int colorRes = SensorUtils.getSensorTextColor(getApplicationContext(), sensor.getColorLevel());

            ((TextView) sensorView.findViewById(R.id.txt_value)).setText(
                    settings.formatValue(entry.getKey(), sensor.getValue()));
            ((TextView) sensorView.findViewById(R.id.txt_value)).setTextColor(colorRes);

            // In the bar layout the unit breaks after a slash, so "a/b" shows as "a/" over "b" to
            // fit the narrow column.
            String unit = settings.getUnit(entry.getKey());
            if (barLayout)
                unit = unit.replace("/", "/\n");
            ((TextView) sensorView.findViewById(R.id.txt_unit)).setText(unit);
            ((TextView) sensorView.findViewById(R.id.txt_unit)).setTextColor(colorRes);

            if (calibrating != null) {
                switch (entry.getKey()) {
                    case CO2:
                        break;
                    case VOC:
                    case NO2:
                    case OZONE:
                        break;
                    default:
                        break;
                }
            }
            ((TextView) sensorView.findViewById(R.id.txt_sensor)).setMaxLines(2);
            // The calibrating label is hidden for every sensor in both layouts.
            sensorView.findViewById(R.id.txt_calibrating).setVisibility(View.GONE);

            // Tapping a sensor scrolls down to its chart instead of opening a new screen;
            // onSensorClick opens the full chart.
            sensorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollToSensor(entry.getKey());
                }
            });
        }
    }

    private void setLayoutMode(boolean barLayout) {
        if (barLayout) {
            barHomeView.setVisibility(View.VISIBLE);
            tileHomeView.setVisibility(View.GONE);
        } else {
            barHomeView.setVisibility(View.GONE);
            tileHomeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The data view is shown only when the readings carry a serial number; the charts are drawn
     * only if the charts view could inflate them.
     */
    private void updateViews() {
        toolbar.setMainTitle(device.getName());

        if (sensorData != null && sensorData.getSerialNumber() != null) {
            dataView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            bindSensorViews();

            if (chartsView.inflateCharts())
                updateChartSelection();
        } else {
            dataView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
            sensorsScrollView.scrollTo(0, 0);
        }

        // Always run last so the subtitle and header visibility match the new content and scroll
        // position.
        onScrollChanged();
    }

    /**
     * DAY shows a full date, MONTH a month and year, other ranges a date and time; before any
     * chart date is known the subtitle is empty.
     */
    private String getSubtitleText() {
        if (chartDate != null) {
            switch (getSelectedRange()) {
                case DAY:
                    return DateUtils.formatDateLocalized(getApplicationContext(), chartDate,
                            "MMMM d, yyyy");
                case MONTH:
                    return DateUtils.formatDateLocalized(getApplicationContext(), chartDate,
                            "MMMM yyyy");
                default:
                    return DeviceFragment.formatDateTime(getApplicationContext(), chartDate);
            }
        }

        return "";
    }

    /**
     * The header tab bar is the source of truth for the range; each tab carries its ChartRange as
     * its tag, set in setupTabs.
     */
    private DeviceChartActivity.ChartRange getSelectedRange() {
        return (DeviceChartActivity.ChartRange) headerRangeTabs
                .getTabAt(headerRangeTabs.getSelectedTabPosition()).getTag();
    }

    /**
     * Returns null for a range not fetched yet, which makes loadChartData skip the cache.
     */
    private Calendar getRangeCalendar(DeviceChartActivity.ChartRange range) {
        switch (range) {
            case HOUR:
                return hourCalendar;
            case DAY:
                return dayCalendar;
            case MONTH:
                return monthCalendar;
            default:
                return null;
        }
    }

    /**
     * Returns 0 when unchanged, 1 when scrolled down (larger Y) and -1 when scrolled up.
     */
    private int compareScrollY(int scrollY) {
        return scrollY == lastScrollY ? 0 : scrollY > lastScrollY ? 1 : -1;
    }

    /**
     * Adds one tab per ChartRange value, each a custom TextView tagged with its range; the HOUR
     * tab text starts in the selected style.
     */
    private void setupTabs(final TabLayout tabLayout) {
        for (DeviceChartActivity.ChartRange range : DeviceChartActivity.ChartRange.values()) {
            TextView tv = (TextView) getLayoutInflater()
                    .inflate(R.layout.item_appearance_screen_view_tab, null);
            tv.setText(getString(range.getNameRes()));
            if (range == DeviceChartActivity.ChartRange.HOUR)
                TextViewCompat.setTextAppearance(tv, R.style.Appearance_ScreenView_Sel);
            tabLayout.addTab(tabLayout.newTab().setCustomView(tv).setTag(range));
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A selection in one bar is mirrored in the other; the position check stops the
                // mirrored select from echoing back, because by then both bars already agree. Each
                // range change resets the date to the device data time and reloads the chart.
                if (tabLayout == headerRangeTabs && rangeTabs.getSelectedTabPosition() != tab.getPosition()) {
                    rangeTabs.getTabAt(tab.getPosition()).select();
                    resetDateToDevice();
                    refreshChartDelayed();
                } else if (tabLayout == rangeTabs && headerRangeTabs.getSelectedTabPosition() != tab.getPosition()) {
                    headerRangeTabs.getTabAt(tab.getPosition()).select();
                    resetDateToDevice();
                    refreshChartDelayed();
                    // Only the in-content bar also scrolls down to the first sensor chart, since
                    // the header bar is visible only when the charts are already reached.
                    scrollToSensor(DeviceFragment.sensorTypes[0]);
                }

                TextViewCompat.setTextAppearance((TextView) tab.getCustomView(), R.style.Appearance_ScreenView_Sel);
            }

            // The 300 ms delay lets the tab change settle before charts are cleared and reloaded
            // with the loading spinner.
            private void refreshChartDelayed() {
                tabLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshData(false, true);
                    }
                }, 300);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextViewCompat.setTextAppearance((TextView) tab.getCustomView(), R.style.Appearance_ScreenView);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the current range again just scrolls to the first chart.
                scrollToSensor(DeviceFragment.sensorTypes[0]);
            }
        });
    }

    private void setupTabLayouts() {
        headerRangeTabs = (TabLayout) findViewById(R.id.tab_range_header);
        rangeTabs = (TabLayout) findViewById(R.id.tab_range);
        setupTabs(headerRangeTabs);
        setupTabs(rangeTabs);
    }

    /**
     * Finds each sensor view by the resource id named "view_sensor_" plus the type code, so the
     * layout must define such an id for every type in DeviceFragment.sensorTypes; each gets its
     * name, a "--" placeholder value and a layout-specific icon.
     */
    private void setupSensorViews(boolean barLayout) {
        View materialLayoutView = barLayout ? barHomeView : tileHomeView;
        String packageName = getPackageName();
        // Pixel size of the small range dot, applied only to the tile layout's ranges.
        int rangeDotSizeRes = getResources().getDimensionPixelSize(R.dimen.sensor_range_circle_small);

        for (Sensor.Type type : DeviceFragment.sensorTypes) {
            View sensorView = materialLayoutView.findViewById(
                    getResources().getIdentifier("view_sensor_" + type.getCode(), "id", packageName));
            ((TextView) sensorView.findViewById(R.id.txt_sensor)).setText(type.getShortNameRes(
                    getApplicationContext()));
            ((TextView) sensorView.findViewById(R.id.txt_value)).setText("--");

            if (barLayout) {
                ((ImageView) sensorView.findViewById(R.id.img_sensor)).setImageResource(
                        type.getIconRes(getApplicationContext()));
                sensorView.findViewById(R.id.txt_calibrating).setVisibility(View.GONE);
                barSensorViews.put(type, sensorView);
            } else {
                ((ImageView) sensorView.findViewById(R.id.img_sensor)).setImageResource(
                        type.getMediumIconRes(getApplicationContext()));
                ((NewSensorRange) sensorView.findViewById(R.id.range_sensor))
                        .setDotSize(rangeDotSizeRes);
                tileSensorViews.put(type, sensorView);
            }
        }
    }

    /**
     * The built-in title is hidden because MainToolbar shows its own title and subtitle through
     * setMainTitle and setMainSubTitle.
     */
    private void setupToolbar() {
        toolbar = (MainToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_close);
        findViewById(R.id.appbar).setBackgroundResource(R.drawable.shape_toolbar_underline);
    }

    private void setupViews() {
        loadingView = findViewById(R.id.load_main);
        sensorsScrollView = (ScrollView) findViewById(R.id.scroll_sensors);
        dataView = findViewById(R.id.view_data);
        noDataView = findViewById(R.id.view_nodata);
        sensorsView = findViewById(R.id.view_sensors);
        calibratingView = findViewById(R.id.view_calibrating);
        rangeHeaderView = findViewById(R.id.view_range_header);
        chartsView = (SensorChartsView) findViewById(R.id.view_charts);

        barHomeView = findViewById(R.id.view_bar_home);
        tileHomeView = findViewById(R.id.view_tile_home);

        // The scroll listener drives the snapping and the subtitle switching in onScrollChanged.
        sensorsScrollView.getViewTreeObserver().addOnScrollChangedListener(this);
        sensorsScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any user touch ends a programmatic scroll-to-sensor, so isChartsScrolledPast
                // falls back to the real position; returning false leaves the touch to the
                // ScrollView.
                scrollingToSensor = false;
                return false;
            }
        });

        chartsView.setSensorChartListener(this);

        // Tabs must exist before updateViews, which reads the selected range and calls
        // onScrollChanged.
        setupTabLayouts();
        updateViews();
    }

    /**
     * Compares the chart date and the device data time after flooring both to the start of the
     * selected period and formatting them with that range's pattern; when either date is missing
     * it reports true.
     */
    private boolean isSameDateAsData() {
        if (chartDate != null && sensorData != null && sensorData.getCalendarDate() != null) {
            DeviceChartActivity.ChartRange selectedRange = getSelectedRange();
            String chartDateString = DateUtils.formatDateWithPattern(DeviceChartActivity.startOfRange(
                    chartDate, selectedRange), DeviceChartActivity.getFormatPattern(selectedRange));
            String dataDateString = DateUtils.formatDateWithPattern(DeviceChartActivity.startOfRange(
                    sensorData.getCalendarDate(), selectedRange), DeviceChartActivity.getFormatPattern(selectedRange));
            Logger.debug(this, "https: date comp: " + (chartDateString.equalsIgnoreCase(dataDateString)) + " " + dataDateString + " == " + chartDateString);
            return chartDateString.equalsIgnoreCase(dataDateString);
        }

        return true;
    }

    /**
     * True while a scroll to a sensor is in progress, or once the range tabs are laid out (Y above
     * 0) and the scroll has reached the top of the charts minus the header height; && binds before
     * ||.
     */
    private boolean isChartsScrolledPast() {
        return rangeTabs.getY() > 0
                && sensorsScrollView.getScrollY() >= (chartsView.getY() - rangeHeaderView.getHeight())
                || scrollingToSensor;
    }

    /**
     * Backward shifts always apply, but a forward shift is refused when the chart already shows
     * the period of the device data, so swiping cannot move past the latest readings. Example: DAY
     * range on the data's day, a left swipe does nothing and a right swipe moves one day back and
     * reloads.
     */
    private void shiftDate(int shiftAmount) {
        if (shiftAmount != 1 || !isSameDateAsData()) {
            switch (getSelectedRange()) {
                case HOUR:
                    chartDate.add(Calendar.HOUR_OF_DAY, shiftAmount);
                    break;
                case DAY:
                    chartDate.add(Calendar.DATE, shiftAmount);
                    break;
                case MONTH:
                    chartDate.add(Calendar.MONTH, shiftAmount);
                    break;
            }

            refreshData(false, true);
        }
    }

    /**
     * A 400 status closes the screen. SUCCESS and API_ERROR share one path; a connection error
     * changes nothing, so dataLoaded stays false and the next refreshIfReady asks again.
     */
    private void onDeviceDataResult(ApiResponse<NewSensorDeviceData> response) {
        if (response.statusCode == 400) {
            finish();
            return;
        }

        switch (response.status) {
            case SUCCESS:
            case API_ERROR:
                loadingView.setVisibility(View.GONE);
                dataLoaded = true;

                NewSensorDeviceData data = response.data;

                // A missing payload or one without a serial is stored as is, which makes
                // updateViews show the no-data view.
                if (data == null || data.getSerialNumber() == null) {
                    sensorData = data;
                    app.getSessionStore().putSensorDeviceData(device.getSerialNumber(), data);
                } else {
                    NewUserSettings settings = data.getUserSettings();
                    if (settings != null)
                        app.getSessionStore().updateUserSettings(settings);

                    // The first chart load happens only when the selected range has no payload
                    // yet; chartDate starts at the data time, or now if none, and the charts keep
                    // their current state without the loading spinner.
                    if ((getSelectedRange() == DeviceChartActivity.ChartRange.MONTH && weekMonthData == null)
                            || (getSelectedRange() != DeviceChartActivity.ChartRange.MONTH && hourDayData == null)) {
                        chartDate = data.getCalendarDate() == null ? Calendar.getInstance()
                                : (Calendar) data.getCalendarDate().clone();
                        refreshData(true, false);
                    }
                }

                updateViews();
                // By now dataLoaded is true, so this only reloads the chart if a reload is still
                // owed.
                refreshIfReady();
                break;
        }
    }

    /**
     * chartDate is the copy taken when the request was built, so a result that arrives late still
     * refers to the period it asked for.
     */
    private void onHourDayDataResult(final DeviceChartActivity.ChartRange range, Calendar chartDate,
                                     ApiResponse<NewSensorHourDayData> response) {
        if (response.statusCode == 400) {
            finish();
            return;
        }

        switch (response.status) {
            case SUCCESS:
                chartDataReceived = true;
                hourDayData = response.data;
                // The activity's chart date follows the period actually received before the views
                // and charts are redrawn.
                MainDevicesOfflineActivity.this.chartDate = (Calendar) chartDate.clone();
                updateViews();
                updateChartSelection();
                chartsView.updateXAxisLabels(range, DeviceChartActivity.startOfRange(chartDate, range));
                refreshIfReady();

                // The cache key uses the date as requested, while the range calendar moves forward
                // only to the floored date, so later periods up to the furthest fetched one can be
                // served from chartCache.
                final String chartCacheKey = DateUtils.formatDateWithPattern(chartDate, DeviceChartActivity.getKeyPattern(range));
                Calendar rangeCalendar = getRangeCalendar(range);
                chartDate = DeviceChartActivity.floorToRange(chartDate, range);

                if (rangeCalendar == null || chartDate.after(rangeCalendar))
                    setRangeCalendar(range, chartDate);

                Map<String, BaseModel> cachedCharts = chartCache.get(range);
                if (cachedCharts != null) {
                    for (String key : cachedCharts.keySet()) {
                        Logger.info(MainDevicesOfflineActivity.this, "https: " + range + " " + key);
                    }
                } else {
                    cachedCharts = new HashMap<>();
                    chartCache.put(range, cachedCharts);
                }

                cachedCharts.put(chartCacheKey, hourDayData);
                break;
            // On an API error the spinner stops and the range's charts are cleared; a 404 also
            // clears the chart data of the selected range.
            case API_ERROR:
                chartDataReceived = true;
                chartsView.setLoading(false);
                chartsView.clearCharts(range);

                if (response.statusCode == 404)
                    chartsView.clearChartData(getSelectedRange());

                refreshIfReady();
                break;
            case CONNECTION_ERROR:
                // A lost connection leaves a reload owed, which refreshIfReady performs on
                // reconnect or resume.
                pendingRefresh = true;
                break;
        }
    }

    /**
     * Same flow as onHourDayDataResult, for the MONTH payload stored in weekMonthData.
     */
    private void onWeekMonthDataResult(final DeviceChartActivity.ChartRange range, Calendar chartDate,
                                       ApiResponse<NewSensorWeekMonthData> response) {
        if (response.statusCode == 400) {
            finish();
            return;
        }

        switch (response.status) {
            case SUCCESS:
                chartDataReceived = true;
                weekMonthData = response.data;
                MainDevicesOfflineActivity.this.chartDate = (Calendar) chartDate.clone();
                updateViews();
                updateChartSelection();
                chartsView.updateXAxisLabels(range, DeviceChartActivity.startOfRange(chartDate, range));
                refreshIfReady();

                final String chartCacheKey = DateUtils.formatDateWithPattern(chartDate, DeviceChartActivity.getKeyPattern(range));
                Calendar rangeCalendar = getRangeCalendar(range);
                chartDate = DeviceChartActivity.floorToRange(chartDate, range);

                if (rangeCalendar == null || chartDate.after(rangeCalendar))
                    setRangeCalendar(range, chartDate);

                Map<String, BaseModel> cachedCharts = chartCache.get(range);
                if (cachedCharts != null) {
                    for (String key : cachedCharts.keySet()) {
                        Logger.info(MainDevicesOfflineActivity.this, "https: " + range + " " + key);
                    }
                } else {
                    cachedCharts = new HashMap<>();
                    chartCache.put(range, cachedCharts);
                }

                cachedCharts.put(chartCacheKey, weekMonthData);
                break;
            case API_ERROR:
                chartDataReceived = true;
                chartsView.setLoading(false);
                chartsView.clearCharts(range);

                if (response.statusCode == 404)
                    chartsView.clearChartData(getSelectedRange());

                refreshIfReady();
                break;
            case CONNECTION_ERROR:
                pendingRefresh = true;
                break;
        }
    }

    /**
     * While offline only a snackbar is shown; its dismissal, a reconnect or a resume calls
     * refreshIfReady again.
     */
    private void loadData() {
        if (isConnected()) {
            cancelPendingRefresh();

            // The full-screen loader appears only when there are no cached readings to show
            // meanwhile.
            if (sensorData == null)
                loadingView.setVisibility(View.VISIBLE);

            // A still-running device request is cancelled first, so only the newest response is
            // handled.
            if (deviceRequest != null && !deviceRequest.isCanceled())
                deviceRequest.cancel();
            deviceRequest = ApiRequests.deviceData(device.getSerialNumber(),
                    MainDevicesOfflineActivity.this, MainDevicesOfflineActivity.this);
            dataManager.dispatchRequest(deviceRequest);
        } else
            showSnackbarAlways(0, loadingView, this);
    }

    /**
     * Works on a copy of chartDate, so later date changes do not alter a request in flight. today
     * is the start of the period and is used for both the axis labels and the request; the local
     * chartDate is the floored value compared with the range calendar.
     */
    private void loadChartData(boolean showCurrentData, boolean useLoading) {
        final DeviceChartActivity.ChartRange range = getSelectedRange();
        final Calendar chartDateCopy = (Calendar) chartDate.clone();
        Calendar today = DeviceChartActivity.startOfRange(chartDateCopy, range);
        Calendar rangeCalendar = getRangeCalendar(range);
        Calendar chartDate = DeviceChartActivity.floorToRange(chartDateCopy, range);
        final String chartCacheKey = DateUtils.formatDateWithPattern(chartDateCopy,
                DeviceChartActivity.getKeyPattern(range));

        // Without showCurrentData both payloads and the range's charts are cleared; with it the
        // current charts stay on screen and only the no-data state is reset.
        if (!showCurrentData) {
            hourDayData = null;
            weekMonthData = null;
            chartsView.clearCharts(range);
        } else
            chartsView.updateNoDataState(false, range);

        Logger.trace(this, "chart: cache " + range + " " + chartCacheKey + " " + (!chartDate.after(rangeCalendar)) + " (" + DateUtils.formatDateTime(rangeCalendar) + " -- " + DateUtils.formatDateTime(chartDate) + ")");
        // The cache is tried only for periods not after the furthest one fetched for this range.
        // Example: if day N is the furthest fetched, day N-1 can come from the cache, while day
        // N+1 always goes to the network.
        if (rangeCalendar != null && !chartDate.after(rangeCalendar)) {
            Map<String, BaseModel> cachedCharts = chartCache.get(range);

            // A cache hit restores the payload, axis labels and chart date and redraws without any
            // request; a failing cast is logged and falls through to the network.
            if (cachedCharts != null && cachedCharts.get(chartCacheKey) != null) {
                try {
                    if (range == DeviceChartActivity.ChartRange.MONTH)
                        weekMonthData = (NewSensorWeekMonthData) chartCache.get(range)
                                .get(chartCacheKey);
                    else
                        hourDayData = (NewSensorHourDayData) chartCache.get(range)
                                .get(chartCacheKey);

                    chartsView.updateXAxisLabels(range, today);
                    MainDevicesOfflineActivity.this.chartDate = (Calendar) chartDateCopy.clone();
                    updateChartSelection();
                    return;
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        }

        if (isConnected()) {
            dismissSnackbar();

            // The spinner is skipped only for a quiet refresh that keeps current data after a
            // chart has already arrived.
            if (useLoading || !showCurrentData || !chartDataReceived)
                chartsView.setLoading(true);

            chartsView.updateXAxisLabels(range, today);

            // Earlier chart requests on the dedicated queue are cancelled, and the queue is
            // created on first use.
            if (pendingCancelable != null)
                pendingCancelable.cancelAll(MainDevicesOfflineActivity.this);

            if (pendingCancelable == null)
                pendingCancelable = AuthSessionManager.createDefaultQueue(getApplicationContext());
            // The listener is removed before cancelling, so a late response from the replaced
            // request cannot overwrite newer data.
            if (chartRequest != null && !chartRequest.isCanceled()) {
                chartRequest.listener = null;
                chartRequest.cancel();
            }
            chartRequest = ApiRequests.dataByChartType(device.getSerialNumber(), range, today,
                    pendingCancelable, MainDevicesOfflineActivity.this, new ApiRequest.ApiRequestListener() {

                        @Override
                        public void onResponseError(int endpointInt, boolean success, int errorStatus, String responseString) {
                            // The endpoint comes from its ordinal; DATA_HOUR and DATA_DAY carry
                            // hour/day payloads and DATA_MONTH carries week/month payloads.
                            ApiRequests.Endpoint endpoint = ApiRequests.Endpoint.values()[endpointInt];
                            switch (endpoint) {
                                case DATA_HOUR:
                                case DATA_DAY:
                                    onHourDayDataResult(range, chartDateCopy, ApiRequests.parseObjectResponse(success, errorStatus, responseString, NewSensorHourDayData.class));
                                    break;
                                case DATA_MONTH:
                                    onWeekMonthDataResult(range, chartDateCopy, ApiRequests.parseObjectResponse(success, errorStatus, responseString, NewSensorWeekMonthData.class));
                                    break;
                            }
                        }

                        @Override
                        public void onTokenUnauthorized(int source) {
                            finishWithResult();
                        }
                    });
            // Cleared only here, when a request really goes out; the offline path leaves any owed
            // reload in place.
            pendingRefresh = false;
            dataManager.dispatchRequest(chartRequest);
        }
    }

    /**
     * Uses a clone because shiftDate adds to chartDate in place, which would otherwise change the
     * stored readings' own Calendar.
     */
    private void resetDateToDevice() {
        chartDate = sensorData == null || sensorData.getCalendarDate() == null
                ? Calendar.getInstance() : (Calendar) sensorData.getCalendarDate().clone();
    }

    /**
     * Sets scrollingToSensor so the charts count as reached and onScrollChanged does not snap
     * back. fling(0) stops any running fling, then after 30 ms the view scrolls so the chart sits
     * just under the header. Example: charts at 1000, sensor chart at 400 inside them and a
     * 120-high header give a target of 1280.
     */
    private void scrollToSensor(Sensor.Type sensor) {
        final View sensorView = chartsView.getSensorView(sensor);
        scrollingToSensor = true;
        sensorsScrollView.fling(0);
        sensorsScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                sensorsScrollView.smoothScrollTo(0, (int) (chartsView.getY() + sensorView.getY()
                        - rangeHeaderView.getHeight()));
            }
        }, 30);
    }

    /**
     * Records the furthest floored date fetched for the range; loadChartData uses it to decide
     * whether the cache may answer.
     */
    private void setRangeCalendar(DeviceChartActivity.ChartRange range, Calendar calendar) {
        switch (range) {
            case HOUR:
                hourCalendar = calendar;
                break;
            case DAY:
                dayCalendar = calendar;
                break;
            case MONTH:
                monthCalendar = calendar;
                break;
        }
    }

    @Override
    public void onSwipeRight() {
        shiftDate(-1);
    }

    @Override
    public void onSwipeLeft() {
        // A left swipe moves one period forward, allowed only before the device data's period.
        shiftDate(1);
    }

    @Override
    public void onSensorClick(Sensor.Type sensorType) {
        // Tapping a sensor chart opens the full chart screen for that sensor.
        openDeviceChart(sensorType);
    }

    @Override
    public void onTokenUnauthorized(int source) {
        // An unauthorized token on the device request closes the screen with a result.
        finishWithResult();
    }

    @Override
    public void onResponseError(int endpointInt, boolean success, int errorStatus, String responseString) {
        // Only DEVICE_DATA responses come through this listener; chart responses go to the
        // listener built in loadChartData.
        ApiRequests.Endpoint endpoint = ApiRequests.Endpoint.values()[endpointInt];
        switch (endpoint) {
            case DEVICE_DATA:
                onDeviceDataResult(ApiRequests.parseObjectResponse(success, errorStatus, responseString, NewSensorDeviceData.class));
                break;
        }
    }
}

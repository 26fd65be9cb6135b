/*
 * Displays one device's readings for a chosen sensor over an hour, a day or a month, as a line
 * chart beside a bar showing the sensor's latest value against its thresholds. Device data comes
 * from the launching Intent or from a device request answered in handleDeviceResponse, which
 * passes it to applyDeviceData. Chart data comes from a request built in loadChartData and
 * answered in handleHourDay or handleWeekMonth, which bind it into the chart's four fixed data
 * sets. selectedDate, the selected tabs and the furthest loaded end date for each range decide
 * whether loadChartData serves a range from rangeCache or asks the server. While resumed, the
 * device data is fetched again 60 seconds after each scheduled refresh, and the date buttons,
 * pickers and horizontal chart swipes all move selectedDate before calling refreshDisplay.
 */
package com.ixlevik.air.ui.main.devices

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener
import com.android.volley.RequestQueue
import com.google.android.material.tabs.TabLayout
import com.ixlevik.air.api.model.NewSensorData
import com.ixlevik.air.api.model.NewSensorDeviceData
import com.ixlevik.air.api.model.NewSensorHourDayData
import com.ixlevik.air.api.model.NewSensorWeekMonthData
import com.ixlevik.air.api.model.Sensor
import com.ixlevik.air.api.model.ThresholdData
import com.ixlevik.air.api.model.Thresholds
import com.ixlevik.air.app.core.UhooApp
import com.ixlevik.air.app.screens.base.BaseActivity
import com.ixlevik.air.app.screens.base.modal.ModalDatePickerActivity
import com.ixlevik.air.app.screens.base.modal.ModalTimePickerActivity
import com.ixlevik.air.app.screens.main.test.CustomDateValueFormatter
import com.ixlevik.air.app.screens.main.test.CustomLineChartRenderer
import com.ixlevik.air.app.screens.main.test.CustomMarkerView
import com.ixlevik.air.app.screens.main.test.CustomXAxisRenderer
import com.ixlevik.air.app.screens.main.test.CustomYAxis
import com.ixlevik.air.app.screens.main.test.CustomYAxisRenderer
import com.ixlevik.air.app.widget.SensorRangeCharts
import com.ixlevik.air.data.remote.models.DeviceV2
import com.ixlevik.air.network.ApiRequest
import com.ixlevik.air.network.ApiRequests
import com.ixlevik.air.network.ApiResponse
import com.ixlevik.air.network.AuthSessionManager
import com.ixlevik.air.network.BaseModel
import com.ixlevik.air.util.DateUtils
import com.ixlevik.air.util.SensorUtils
import com.ixlevik.air.util.UiUtils
import com.ixlevik.air.app.wifi.NetworkStateLiveData
import com.uhooair.biz.R
import app.transmit.Logger
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import kotlin.math.abs
import kotlin.math.floor

/**
 * Serves as the listener for device requests, connectivity changes, both tab bars and its buttons,
 * so each callback below branches on which request, tab or view it came from.
 */
@Suppress("NAME_SHADOWING", "LongMethod")
class NewDeviceChartActivity : BaseActivity(), ApiRequest.ApiRequestListener, NetworkStateLiveData.TimeoutListener, TabLayout.OnTabSelectedListener, View.OnClickListener {
    private lateinit var app: UhooApp
    private lateinit var apiHelper: AuthSessionManager

    /**
     * mainLoadView puts an overlay over the screen while the device request runs, and
     * chartLoadView puts one over the chart while chart data loads; bindViews gives the first an
     * opaque background and the second a transparent one.
     */
    private lateinit var mainLoadView: View
    private lateinit var chartLoadView: View
    private lateinit var dataView: View
    private lateinit var noRangeDataView: View

    private lateinit var dateButton: View
    private lateinit var timeButton: View
    private lateinit var refreshButton: ImageButton
    private lateinit var prevButton: ImageButton
    private lateinit var nextButton: ImageButton

    private lateinit var noDataText: TextView
    private lateinit var noRangeDataText: TextView
    /**
     * Bar showing the selected sensor's threshold bands and current value, filled in by
     * updateSensorRanges.
     */
    private var sensorRangeCharts: SensorRangeCharts? = null

    private lateinit var sensorsTab: TabLayout
    private lateinit var rangesTab: TabLayout

    private lateinit var chart: LineChart

    /**
     * Kept so bindHourDayData and bindWeekMonthData can set its label count to the number of x
     * positions in the current range.
     */
    private var xAxisRenderer: CustomXAxisRenderer? = null

    /**
     * Device whose data is shown. onCreate finishes the screen when the Intent carries none, so
     * later code reads it with !!.
     */
    private var device: DeviceV2? = null
    /**
     * Latest device reading, from the Intent or the device request. Most loading steps return
     * early while it is null, and its calendarDate marks where the newest data lies.
     */
    private var sensorData: NewSensorDeviceData? = null
    /**
     * Chart data for HOUR or DAY. loadChartData nulls both this and weekMonthData before clearing
     * the chart, so switching sensor tabs does not rebind the previous range's data while the new
     * one loads.
     */
    private var hourDayData: NewSensorHourDayData? = null
    private var weekMonthData: NewSensorWeekMonthData? = null

    /**
     * Moment being viewed. The pickers and shiftRange change this Calendar in place, and
     * getRangeStart turns it into the start of the hour, day or month to request.
     */
    private var selectedDate: Calendar? = null

    /**
     * Furthest range end loaded so far for each range. handleHourDay and handleWeekMonth write it
     * through storeRangeDate, and loadChartData reads it to decide whether a cached entry may be
     * reused.
     */
    private var monthDate: Calendar? = null
    private var dayDate: Calendar? = null
    private var hourDate: Calendar? = null

    /**
     * The last device and chart requests, kept so a new request can cancel the one still running.
     * subscription is the queue of the latest chart request; it is replaced on each chart load and
     * cancelled in onDestroy.
     */
    private var deviceRequest: ApiRequest? = null
    private var chartRequest: ApiRequest? = null
    private var subscription: RequestQueue? = null

    /**
     * When true, fetchDevice leaves the full-screen loader hidden, so reloads over data already
     * shown use only the chart loader or none.
     */
    private var isFirstLoad = false
    /**
     * Mirrors onResume and onPause. maybeLoad does nothing while it is false, and onTabSelected
     * reloads a range only while it is true.
     */
    private var isResumed = false
    /**
     * Set once the device request has answered with success or an API error. maybeLoad fetches the
     * device while it is false and schedules the next refresh once it is true; refreshRunnable
     * clears it through resetLoadingState.
     */
    private var hasResponse = false

    private var chartReady = false
    /**
     * True once chart data was shown or a chart request answered. While it is false, loadChartData
     * shows the chart loader even when the chart is not being cleared.
     */
    private var hasChartData = false
    private var rangeLoading = false
    private var chartBusy = false
    private var pendingRefresh = false

    /**
     * Posts refreshRunnable on the main thread; scheduleRefresh and cancelRefresh both work on
     * this same instance.
     */
    private val handler = Handler()
    /**
     * Formats the x axis labels. onCreate and loadChartData pass it the range start and range
     * through setupNewDeviceChart before data for that range is bound.
     */
    private val dataLoader = CustomDateValueFormatter()
    /**
     * Responses per range, keyed by the requested date formatted with detailDateFormat, so HOUR
     * entries are per hour, DAY entries per day and MONTH entries per month. Values are
     * NewSensorHourDayData or NewSensorWeekMonthData, and loadChartData casts them back.
     */
    private val rangeCache = HashMap<Range?, MutableMap<String, BaseModel?>>()
    /**
     * Resolved colors for GREEN, YELLOW and RED, filled in bindViews before any tab or chart code
     * reads them. The !! lookups elsewhere rely on these three keys being present.
     */
    private val colorMap = HashMap<Sensor.Color, Int>()

    /**
     * Turns horizontal chart drags into steps of one range unit back or forward.
     */
    private val gestureListener = ChartGestureHandler()

    /**
     * A change in connectivity retries the device load, which proceeds only while the screen is
     * resumed.
     */
    override fun onConnectivityChanged(available: Boolean) {
        super.onConnectivityChanged(available)
        maybeLoad()
    }

    /**
     * Receives the outcome of the device request. parseObjectResponse turns the success flag,
     * status code and body into an ApiResponse whose status handleDeviceResponse checks. Other
     * endpoints are ignored here, because chart requests use their own listener in loadChartData.
     */
    override fun onResponseError(type: Int, success: Boolean, statusCode: Int, response: String) {
        when (ApiRequests.Endpoint.values()[type]) {
            ApiRequests.Endpoint.DEVICE_DATA ->
                handleDeviceResponse(ApiRequests.parseObjectResponse(success, statusCode, response, NewSensorDeviceData::class.java) as ApiResponse<NewSensorDeviceData>)
            else -> {}
        }
    }

    /**
     * An unauthorized reply to any request sent with this listener is handed to
     * handleUnauthorized.
     */
    override fun onTokenUnauthorized(type: Int) {
        handleUnauthorized()
    }

    /**
     * Restores what the launching Intent carries: device, latest reading, range, date and chart
     * data. When both a date and chart data are present, the chart is bound at once without a
     * request; otherwise loading starts in onResume through maybeLoad.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeConnectivity()
        setContentView(R.layout.activity_device_chart)
        app = uhooApp
        apiHelper = app.dataComponent
        device = intent.getSerializableExtra("extra_device") as DeviceV2?
        if (device == null) {
            // Without a device there is nothing to load; returning skips the toolbar, view and tab
            // setup below.
            finish()
            return
        }
        // The toolbar and views must exist before applyDeviceData runs, because it reads
        // selectedRange from rangesTab. At this point the HOUR tab, added first, is the selected
        // one.
        initToolbar()
        bindViews()
        val initialData = intent.getSerializableExtra("extra_sensor_data") as NewSensorDeviceData?
        applyDeviceData(initialData, false)
        // If the stored range is not HOUR, selecting its tab fires onTabSelected. Because
        // isResumed is still false, that call takes the rebind branch, which does nothing while no
        // chart data is held.
        val range = intent.getSerializableExtra("extra_device_chart_data_range") as Range?
        range?.let { rangesTab.getTabAt(it.ordinal)?.select() }
        // The stored date replaces any date applyDeviceData set, even when the extra is absent;
        // the block below then falls back to a copy of the reading's time.
        selectedDate = intent.getSerializableExtra("extra_device_chart_date") as Calendar?
        if (range == Range.MONTH) {
            // Chart data is read as month data only for MONTH; every other range, including none,
            // reads it as hour or day data.
            weekMonthData = intent.getSerializableExtra("extra_device_chart_data") as NewSensorWeekMonthData?
        } else {
            hourDayData = intent.getSerializableExtra("extra_device_chart_data") as NewSensorHourDayData?
        }
        // With a reading present, later loads count as reloads, and the selected date defaults to
        // the reading's time. Only hour or day data sets hasChartData here; month data sets it in
        // the block below.
        if (sensorData != null) {
            isFirstLoad = true
            if (hourDayData != null) {
                hasChartData = true
            }
            if (selectedDate == null) {
                selectedDate = sensorData!!.calendarDate!!.clone() as Calendar
            }
        }
        // Chart data can be bound only when a date is known, because the x formatter needs the
        // range start.
        var loadedData = selectedDate != null && (hourDayData != null || weekMonthData != null)
        if (loadedData) {
            try {
                isFirstLoad = true
                hasChartData = true
                // Prepares the x axis formatter for the range start of the stored date, as
                // loadChartData does before a request. A failure is logged, and binding still goes
                // ahead below.
                dataLoader.setupNewDeviceChart(applicationContext, getRangeStart(selectedDate, selectedRange), selectedRange)
            } catch (e: Exception) {
                Logger.e(e)
            }

        }
        // Visibility is settled before binding, so the data view shows when chart data exists even
        // without a device reading.
        updateDataVisibility()
        if (loadedData) {
            if (hourDayData != null) {
                bindHourDayData()
            } else if (weekMonthData != null) {
                bindWeekMonthData()
            }
        }
    }

    /**
     * Cancels outstanding device requests through apiHelper and everything in the chart queue
     * tagged with this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        apiHelper.cancelRequests(this)
        subscription?.cancelAll(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // A refresh that fires while paused only clears hasResponse, because maybeLoad returns at
        // once; onResume then fetches the device again.
        isResumed = false
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
        // Loading resumes on each return to the screen: a device fetch when no reply is held,
        // otherwise a refresh timer and a visibility update.
        dismissSnackbar()
        maybeLoad()
    }

    override fun onTabReselected(tab: TabLayout.Tab) {}

    /**
     * Restores the plain text style on the tab being left. iniRangeTabs applies the selected style
     * to the HOUR tab at the start.
     */
    override fun onTabUnselected(tab: TabLayout.Tab) {
        val titleView = tab.customView as TextView
        TextViewCompat.setTextAppearance(titleView, R.style.Appearance_ScreenView)
    }

    /**
     * Handles both tab bars, which are told apart by tag: range tabs carry a Range, sensor tabs a
     * Sensor.Type. A range tab picked before onResume falls through to rebinding held data.
     * updateDataVisibility runs after either branch, so the threshold bar follows the newly
     * selected sensor.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        if (sensorsTab == null || applicationContext == null || rangesTab == null) return
        val selectedRange = selectedRange
        // Switching sensor tabs rebinds data already held for the range type; no request is made
        // for them. Switching range tabs loads the chosen range.
        if (tab.tag is Range && isResumed) {
            // The chart is cleared and the new range is loaded with the loader forced on;
            // loadChartData then chooses between the cache and the server.
            refreshDisplay(false, true)
        } else if (selectedRange != null) {
            when (selectedRange) {
                Range.HOUR,
                Range.DAY -> {
                    if (hourDayData != null) {
                        clearChartData()
                        bindHourDayData()
                    }
                }
                Range.MONTH -> {
                    if (weekMonthData != null) {
                        clearChartData()
                        bindWeekMonthData()
                    }
                }
            }
        }
        updateDataVisibility()
    }

    /**
     * Adds one tab per Range in declaration order, so a tab's position equals its Range ordinal,
     * which onCreate relies on. The listener is attached after the tabs, so the automatic
     * selection of the first tab does not reach onTabSelected.
     */
    private fun iniRangeTabs() {
        rangesTab = findViewById(R.id.tab_ranges)
        for (selectedRange in Range.values()) {
            val tabView = layoutInflater.inflate(R.layout.item_appearance_screen_view_tab, null) as TextView
            tabView.text = getString(selectedRange.nameRes)
            if (selectedRange == Range.HOUR) {
                TextViewCompat.setTextAppearance(tabView, R.style.Appearance_ScreenView_Sel)
            }
            rangesTab.addTab(rangesTab.newTab().setCustomView(tabView).setTag(selectedRange))
        }
        rangesTab.addOnTabSelectedListener(this)
    }

    /**
     * Selects the sensor tab whose tag is the Sensor.Type passed as extra_sensor. Enum constants
     * are singletons, so the identity comparison matches the same type; when no tab matches,
     * nothing changes.
     */
    private fun selectSensorTab() {
        for (i in sensorTypes.indices) {
            val tab = sensorsTab.getTabAt(i)
            if (tab?.tag === intent.getSerializableExtra("extra_sensor") as Sensor.Type) {
                sensorsTab.getTabAt(i)?.select()
                break
            }
        }
    }

    /**
     * Builds one tab per entry of sensorTypes, with titles upper-cased for the default locale. It
     * then selects the requested sensor before attaching the listener, so that first selection
     * does not trigger onTabSelected.
     */
    private fun initSensorTabs() {
        sensorsTab = findViewById(R.id.tab_sensors)
        for (sensor in sensorTypes) {
            val tabView = layoutInflater.inflate(R.layout.item_detail_charts_sensors_tab, null) as TextView
            tabView.text = getString(sensor.getNameRes(applicationContext)).uppercase(Locale.getDefault())
            sensorsTab.addTab(sensorsTab.newTab().setCustomView(tabView).setTag(sensor))
        }
        selectSensorTab()
        // Repeats the selection after 100 ms on a new Handler and logs any exception. If the first
        // call already picked the tab, this becomes a reselect, which onTabReselected ignores.
        Handler().postDelayed({
            try {
                selectSensorTab()
            } catch (e: Exception) {
                Logger.e(e)
            }
        }, 100)
        sensorsTab.addOnTabSelectedListener(this)
    }

    /**
     * Uses the device name as the title; the home button is handled in onOptionsItemSelected.
     */
    private fun initToolbar() {
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        val supportActionBar = supportActionBar
        supportActionBar!!.setTitle(device!!.name)
        findViewById<View>(R.id.appbar).setBackgroundResource(R.color.colorBackground)
    }

    /**
     * Looks up the views, routes each button to onClick, and hides the data view, the no-data text
     * and the range no-data view until data arrives. colorMap is filled before the tabs and chart
     * are built, and the sensor tabs are created before the range tabs.
     */
    private fun bindViews() {
        mainLoadView = findViewById(R.id.load_main)
        chartLoadView = findViewById(R.id.load_charts)
        dataView = findViewById(R.id.view_data)
        noDataText = findViewById(R.id.txt_nodata)
        noRangeDataView = findViewById(R.id.view_nodata_range)
        noRangeDataText = findViewById(R.id.txt_nodata_range)
        sensorRangeCharts = findViewById(R.id.range_sensor)
        dateButton = findViewById(R.id.btn_date)
        timeButton = findViewById(R.id.btn_time)
        refreshButton = findViewById(R.id.btn_refresh)
        prevButton = findViewById(R.id.btn_prev)
        nextButton = findViewById(R.id.btn_next)
        dateButton.setOnClickListener(this)
        timeButton.setOnClickListener(this)
        refreshButton.setOnClickListener(this)
        prevButton.setOnClickListener(this)
        nextButton.setOnClickListener(this)
        findViewById<View>(R.id.btn_latest).setOnClickListener(this)
        dataView.visibility = View.GONE
        noDataText.visibility = View.GONE
        noRangeDataView.visibility = View.GONE
        mainLoadView.findViewById<View>(R.id.view_overlay).setBackgroundResource(R.color.uhooWhite)
        chartLoadView.findViewById<View>(R.id.view_overlay).setBackgroundResource(R.color.uhooTransparent)
        colorMap[Sensor.Color.GREEN] = SensorUtils.getSensorColor(applicationContext, Sensor.Color.GREEN)
        colorMap[Sensor.Color.YELLOW] = SensorUtils.getSensorColor(applicationContext, Sensor.Color.YELLOW)
        colorMap[Sensor.Color.RED] = SensorUtils.getSensorColor(applicationContext, Sensor.Color.RED)
        initSensorTabs()
        iniRangeTabs()
        initChart()
    }

    /**
     * Sets up the chart once, with a custom renderer, marker and axis renderers, dragging but no
     * zoom, and four empty data sets.
     */
    private fun initChart() {
        chart = findViewById(R.id.chart_data)
        chart.description = null
        chart.setNoDataText("")
        chart.renderer = CustomLineChartRenderer(chart, chart.animator, chart.viewPortHandler)
        // Dragging stays on so ChartGestureHandler receives translate callbacks. Highlight per
        // drag is off, so a drag does not move the highlighted point.
        chart.isDragEnabled = true
        chart.setHighlightPerDragEnabled(false)
        chart.marker = CustomMarkerView(applicationContext, R.layout.view_detail_charts_marker)
        chart.setDrawMarkers(true)
        chart.setDrawBorders(false)
        chart.setPinchZoom(false)
        chart.setScaleEnabled(false)
        chart.setDoubleTapToZoomEnabled(false)
        chart.onChartGestureListener = gestureListener
        chart.minOffset = 0f
        // Fixed viewport offsets, in left, top, right, bottom order, replace the automatic ones;
        // minOffset is zeroed just above.
        chart.setViewPortOffsets(0f, 20f, 15f, 12f)
        val xAxis = chart.xAxis
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setDrawGridLines(false)
        xAxis.setDrawAxisLine(true)
        xAxis.setAxisLineWidth(1.5f)
        xAxis.setAxisLineColor(ContextCompat.getColor(applicationContext, R.color.divider))
        xAxis.setTextColor(ContextCompat.getColor(applicationContext, R.color.textGrayLight))
        xAxis.setTextSize(10f)
        // The x axis starts at index 0; the bind methods set the maximum for each range through
        // currentIndex.
        xAxis.setAxisMinimum(0f)
        xAxis.setValueFormatter(dataLoader)
        xAxisRenderer = CustomXAxisRenderer(chart.viewPortHandler, chart.xAxis, chart.rendererXAxis.transformer)
        chart.setXAxisRenderer(xAxisRenderer)
        val yAxis = chart.axisLeft
        yAxis.setDrawAxisLine(false)
        yAxis.setGridLineWidth(1.5f)
        yAxis.setXOffset(7f)
        yAxis.setDrawGridLinesBehindData(false)
        yAxis.setGridColor(ContextCompat.getColor(applicationContext, R.color.detailChartGrid))
        yAxis.setTextColor(ContextCompat.getColor(applicationContext, R.color.textGrayLight))
        chart.axisRight.setEnabled(false)
        chart.legend.setEnabled(false)
        // The left axis renderer is replaced and asked for exactly 4 labels with the count forced.
        val yAxisRenderer = CustomYAxisRenderer(chart.viewPortHandler, chart.axisLeft, chart.rendererLeftYAxis.transformer, true)
        chart.setRendererLeftYAxis(yAxisRenderer)
        yAxisRenderer.setLabelCount(4, true)
        // Min set. For HOUR and DAY it carries the only series, colored per point through its
        // circle colors. For MONTH it holds the daily minimums and also carries the colored fill.
        val minSet = LineDataSet(ArrayList<Entry>(), "Min")
        minSet.setAxisDependency(YAxis.AxisDependency.LEFT)
        minSet.setMode(LineDataSet.Mode.CUBIC_BEZIER)
        minSet.setLineWidth(1.2f)
        minSet.setColor(Color.BLACK)
        minSet.setDrawCircleHole(false)
        minSet.setDrawValues(false)
        minSet.setDrawHorizontalHighlightIndicator(false)
        minSet.setHighlightLineWidth(1.5f)
        minSet.setHighLightColor(ContextCompat.getColor(applicationContext, R.color.divider))
        // Max set: daily maximums for MONTH. After a clear it stays empty for HOUR and DAY.
        val maxSet = LineDataSet(ArrayList<Entry>(), "Max")
        maxSet.setAxisDependency(YAxis.AxisDependency.LEFT)
        maxSet.setMode(LineDataSet.Mode.CUBIC_BEZIER)
        maxSet.setLineWidth(1.2f)
        maxSet.setColor(Color.BLACK)
        maxSet.setDrawCircleHole(false)
        maxSet.setCircleRadius(3.5f)
        maxSet.setDrawValues(false)
        maxSet.setDrawHorizontalHighlightIndicator(false)
        maxSet.setHighlightLineWidth(1.5f)
        maxSet.setHighLightColor(ContextCompat.getColor(applicationContext, R.color.divider))
        val avgDash = UiUtils.dpToPx(applicationContext, 2f)
        // Avg set: a dashed line of daily averages for MONTH, drawn without circles, with a dashed
        // highlight line using the same 2 dp dash.
        val avgSet = LineDataSet(ArrayList<Entry>(), "Avg")
        avgSet.setAxisDependency(YAxis.AxisDependency.LEFT)
        avgSet.setMode(LineDataSet.Mode.CUBIC_BEZIER)
        avgSet.setLineWidth(1f)
        avgSet.enableDashedLine(avgDash, avgDash, 0f)
        avgSet.setColor(Color.BLACK)
        avgSet.setCircleRadius(3.5f)
        avgSet.setDrawCircles(false)
        avgSet.setDrawValues(false)
        avgSet.setDrawHorizontalHighlightIndicator(false)
        avgSet.setHighlightLineWidth(1f)
        avgSet.setHighLightColor(Color.BLACK)
        avgSet.enableDashedHighlightLine(avgDash, avgDash, 0f)
        // Cover set: repeats the minimum entries for MONTH so it can paint white below them. It
        // draws no circles, values or highlight.
        val coverSet = LineDataSet(ArrayList<Entry>(), "Cover")
        coverSet.setAxisDependency(YAxis.AxisDependency.LEFT)
        coverSet.setMode(LineDataSet.Mode.CUBIC_BEZIER)
        coverSet.setLineWidth(1f)
        coverSet.setColor(Color.BLACK)
        coverSet.setDrawCircles(false)
        coverSet.setDrawValues(false)
        coverSet.setDrawHighlightIndicators(false)
        // The index order here is fixed. The bind methods and highlightXValue fetch sets by index:
        // 0 Min, 1 Max, 2 Avg, 3 Cover.
        val lineData = LineData(minSet, maxSet, avgSet, coverSet)
        chart.data = lineData
        chart.invalidate()
    }

    /**
     * Opens the time picker at the start of the selected hour with minutes fixed. The result
     * returns under request code 102 to onTimePicked.
     */
    private fun openTimePicker() {
        val intent = Intent(applicationContext, ModalTimePickerActivity::class.java)
        intent.putExtra("extra_title", getString(R.string.pick_time))
        intent.putExtra("extra_default_time", getRangeStart(selectedDate, Range.HOUR))
        intent.putExtra("extra_fixed_minute", true)
        startActivityForResult(intent, 102)
    }

    /**
     * Opens the date picker capped at now. For MONTH it starts on the month's first day with the
     * day fixed. The result returns under request code 101 to onDatePicked.
     */
    private fun openDatePicker() {
        val intent = Intent(applicationContext, ModalDatePickerActivity::class.java)
        intent.putExtra("extra_title", getString(R.string.pick_date))
        intent.putExtra("extra_default_date", if (selectedRange == Range.MONTH) getRangeStart(selectedDate, Range.MONTH) else selectedDate)
        intent.putExtra("extra_max_date", Calendar.getInstance())
        intent.putExtra("extra_fixed_day", selectedRange == Range.MONTH)
        startActivityForResult(intent, 101)
    }

    /**
     * Copies only the year, month and day of the picked date into selectedDate in place, keeping
     * its time of day. It then clears the chart and loads the new range with the loader forced on.
     * selectedDate must already be set.
     */
    private fun onDatePicked(selectedDate: Intent) {
        val datePicked = selectedDate.getSerializableExtra("result_selected_date") as Calendar
        val date = this.selectedDate
        date!!.set(Calendar.YEAR, datePicked[Calendar.YEAR])
        date.set(Calendar.MONTH, datePicked[Calendar.MONTH])
        date.set(Calendar.DAY_OF_MONTH, datePicked[Calendar.DAY_OF_MONTH])
        refreshDisplay(false, true)
    }

    /**
     * Copies the 12 hour clock hour, the minute and AM/PM from the picked time into selectedDate,
     * keeping the date. Setting HOUR and AM_PM together gives the hour of day, so 3 with PM yields
     * 15:00. The chart then reloads with the loader forced on.
     */
    private fun onTimePicked(selectedTime: Intent) {
        val timePicked = selectedTime.getSerializableExtra("result_selected_time") as Calendar
        val date = selectedDate
        date!!.set(Calendar.HOUR, timePicked[Calendar.HOUR])
        date.set(Calendar.MINUTE, timePicked[Calendar.MINUTE])
        date.set(Calendar.AM_PM, timePicked[Calendar.AM_PM])
        refreshDisplay(false, true)
    }

    /**
     * Empties each data set that has entries. For each such set it sends the chart a synthetic
     * ACTION_DOWN at 0,0 and animates the view to x of -1 over 500 ms. A new line renderer then
     * replaces the old one, the range no-data view is hidden, and the chart is told its data
     * changed.
     */
    private fun clearChartData() {
        val dataSets = chart.data.getDataSets()
        for (set in dataSets) {
            if (set.getEntryCount() > 0) {
                set.clear()
                chart.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0))
                chart.moveViewToAnimated(-1f, 0f, YAxis.AxisDependency.LEFT, 500)
            }
        }
        chart.renderer = CustomLineChartRenderer(chart, chart.animator, chart.viewPortHandler)
        updateNoDataState(false)
        chart.data.notifyDataChanged()
        chart.notifyDataSetChanged()
    }

    /**
     * Stores the given end date for one range and ignores a null range; the callers compare
     * against the stored date before calling.
     */
    private fun storeRangeDate(range: Range?, date: Calendar?) {
        if (range != null) {
            when (range) {
                Range.HOUR -> hourDate = date
                Range.DAY -> dayDate = date
                Range.MONTH -> monthDate = date
            }
        }
    }

    /**
     * Range of the selected range tab, or null when no tab is selected.
     */
    private val selectedRange: Range?
        get() {
            val tab = rangesTab.getTabAt(rangesTab.selectedTabPosition)
            return tab?.tag as Range?
        }

    /**
     * Counterpart of storeRangeDate; returns null until a response for that range has succeeded.
     */
    private fun getRangeDate(range: Range?): Calendar? {
        if (range != null) {
            when (range) {
                Range.HOUR -> return hourDate
                Range.DAY -> return dayDate
                Range.MONTH -> return monthDate
            }
        }
        return null
    }

    /**
     * Swaps the chart for the range no-data view, or back. The message resource is looked up by
     * name from the selected range, such as detail_chart_no_data_month for MONTH. When the lookup
     * fails, setText throws and the hour message is used instead.
     */
    private fun updateNoDataState(noData: Boolean) {
        if (noData) {
            try {
                noRangeDataText.setText(resources.getIdentifier(
                        "detail_chart_no_data_" + selectedRange!!.name.lowercase(),
                        "string", packageName))
            } catch (e: Exception) {
                noRangeDataText.setText(R.string.detail_chart_no_data_hour)
            }
            chart.setVisibility(View.GONE)
            noRangeDataView.setVisibility(View.VISIBLE)
        } else {
            chart.setVisibility(View.VISIBLE)
            noRangeDataView.setVisibility(View.GONE)
        }
    }

    /**
     * Single entry point for loading. It returns while paused. Without a device reply it fetches
     * the device; otherwise it marks later loads as reloads, arms the next 60 second refresh and
     * updates visibility.
     */
    private fun maybeLoad() {
        if (!isResumed) return
        if (!hasResponse) {
            fetchDevice()
        } else {
            isFirstLoad = true
            scheduleRefresh()
            updateDataVisibility()
        }
    }

    // Forces the device data to be fetched again on the next load
    private fun resetLoadingState() {
        hasResponse = false
        maybeLoad()
    }

    /**
     * Last x index of the selected range: 59 for HOUR, 23 for DAY, or the days in the selected
     * month less one for MONTH.
     */
    private val currentIndex: Int
        get() = getMaxIndex(selectedDate, selectedRange)

    /**
     * Feeds the threshold bar for the selected sensor from sensorData: the band limits come from
     * its thresholds, then the current value, its dot, and the unit from the user's settings.
     */
    private fun updateSensorRanges() {
        if (sensorData == null) return
        val selectedSensor = selectedSensor
        val thresholdData = sensorData!!.thresholds.getDataFor(selectedSensor)
        val isRangedSensor = selectedSensor != null && when (selectedSensor) {
            Sensor.Type.TEMP,
            Sensor.Type.HUMIDITY,
            Sensor.Type.PRESSURE -> true
            else -> false
        }
        // For TEMP, HUMIDITY and PRESSURE, the ends are yellow and green and the center yellow. Other
        // sensors use green, yellow and red.
        val minColor = if (isRangedSensor) colorMap[Sensor.Color.YELLOW]!! else colorMap[Sensor.Color.GREEN]!!
        val maxColor = if (isRangedSensor) colorMap[Sensor.Color.GREEN]!! else colorMap[Sensor.Color.YELLOW]!!
        val cenColor = if (isRangedSensor) colorMap[Sensor.Color.YELLOW]!! else colorMap[Sensor.Color.RED]!!
        // Arguments go in the order aMin, aMax, min, max, followed by the three colors; the
        // threshold fields pass through unchanged.
        sensorRangeCharts!!.setRange(thresholdData.aMin, thresholdData.aMax, thresholdData.min, thresholdData.max,
                minColor, maxColor, cenColor)
        val value = sensorData!!.data.getSensor(selectedSensor).value
        val dot = sensorData!!.data.getSensor(selectedSensor).dot
        val unit = sensorData!!.userSettings.getUnit(selectedSensor)
        sensorRangeCharts!!.setValue(value, dot, unit)
    }

    /**
     * Shows the data view whenever a device reading or chart data is held, and refreshes the
     * threshold bar in the first case. It shows the upper-case no-data text only when neither is
     * held and a device reply has arrived; before any reply, nothing changes.
     */
    private fun updateDataVisibility() {
        if (sensorData != null) {
            dataView.visibility = View.VISIBLE
            noDataText.visibility = View.GONE
            updateSensorRanges()
        } else if (hourDayData != null || weekMonthData != null) {
            dataView.visibility = View.VISIBLE
            noDataText.visibility = View.GONE
        } else if (hasResponse) {
            dataView.visibility = View.GONE
            noDataText.visibility = View.VISIBLE
            noDataText.text = getString(R.string.no_data).uppercase(Locale.getDefault())
        }
    }

    /**
     * Requests the device's latest data. The pending refresh is cancelled first, because
     * handleDeviceResponse schedules the next one, and a request still running is cancelled so two
     * device requests do not run together. Offline, it shows snackbar 201, whose dismissal calls
     * maybeLoad, and schedules a refresh as a retry.
     */
    private fun fetchDevice() {
        if (isConnected) {
            cancelRefresh()
            if (!isFirstLoad) {
                mainLoadView.visibility = View.VISIBLE
            }
            if (deviceRequest != null && !deviceRequest!!.isCanceled) deviceRequest!!.cancel()
            deviceRequest = ApiRequests.deviceData(device!!.serialNumber, this, this)
            apiHelper.dispatchRequest(deviceRequest)
        } else {
            showSnackbar(201, mainLoadView, this)
            scheduleRefresh()
        }
    }

    /**
     * Stores a new device reading and decides whether the chart must follow it. In HOUR, if the
     * selected hour matched the previous reading's hour, selectedDate jumps to the new reading's
     * time (or to now when it has none) and, if asked, the chart reloads. Otherwise the chart is
     * loaded only when no data is held for the selected range type, and the threshold bar is
     * refreshed.
     */
    private fun applyDeviceData(data: NewSensorDeviceData?, shouldRefresh: Boolean) {
        if (data == null) return
        // The comparison is against the previous reading, so it must be taken before sensorData is
        // replaced. With no previous reading or no selected date, it counts as matching.
        val wasCurrent = isDateMatching()
        sensorData = data
        val selectedRange = selectedRange
        if (selectedRange == Range.HOUR && wasCurrent) {
            selectedDate = if (sensorData!!.calendarDate == null) Calendar.getInstance()
            else sensorData!!.calendarDate!!.clone() as Calendar
            if (shouldRefresh && wasCurrent) {
                refreshDisplay()
            }
        } else {
            // Reads as: HOUR or DAY without hour or day data, or MONTH without month data, because
            // && binds tighter than ||.
            if (hourDayData == null && selectedRange != Range.MONTH || weekMonthData == null && selectedRange == Range.MONTH) {
                refreshDisplay(false, true)
            }
            updateSensorRanges()
        }
    }

    private val selectedSensor: Sensor.Type?
        get() {
            val tab = sensorsTab.getTabAt(sensorsTab.selectedTabPosition)
            return tab?.tag as Sensor.Type?
        }

    /**
     * Handles the device reply. Only a body with a serial number is used: it is saved in the
     * session store under the device's serial, its user settings replace the stored ones, and
     * applyDeviceData runs with refresh. An API error still counts as a reply, so
     * updateDataVisibility can show the no-data text. Every status reaches scheduleRefresh at the
     * end.
     */
    private fun handleDeviceResponse(response: ApiResponse<NewSensorDeviceData>) {
        when (response.status) {
            ApiResponse.ResponseStatus.SUCCESS -> {
                mainLoadView.visibility = View.GONE
                hasResponse = true
                response.data?.let {
                    if (it.serialNumber != null) {
                        app.sessionStore.putSensorDeviceData(device!!.serialNumber, it)
                        it.userSettings?.let(app.sessionStore::updateUserSettings)
                        applyDeviceData(it, true)
                        maybeLoad()
                    }
                }
            }
            ApiResponse.ResponseStatus.API_ERROR -> {
                mainLoadView.visibility = View.GONE
                hasResponse = true
                maybeLoad()
            }
            else -> {}
        }
        scheduleRefresh()
    }

    /**
     * Applies an HOUR or DAY reply for the range and date captured when the request was made, not
     * the current selection. The chart loader is hidden for any status. On success the data is
     * bound, the range end is kept if it is later than the stored one, and the data is cached
     * under the requested date. An API error shows the range no-data view.
     */
    private fun handleHourDay(range: Range?, dateRequested: Calendar, response: ApiResponse<NewSensorHourDayData>) {
        chartLoadView.visibility = View.GONE
        when (response.status) {
            ApiResponse.ResponseStatus.SUCCESS -> {
                hasChartData = true
                hourDayData = response.data
                bindHourDayData()
                val dateString = DateUtils.formatDateWithPattern(dateRequested, detailDateFormat(range))
                val existingDate = getRangeDate(range)
                val resolvedDate = getRangeEnd(dateRequested, range)
                // Keeps the furthest range end loaded for each range. loadChartData only reuses
                // cache entries for ranges ending before it.
                if (existingDate == null || resolvedDate.after(existingDate)) {
                    storeRangeDate(range, resolvedDate)
                }
                Logger.verbose(this, "https: $range $dateString")
                // Creates the map for this range on first use; the loop only logs the keys already
                // cached.
                val dateCache = rangeCache[range] ?: HashMap<String, BaseModel?>().apply { rangeCache[range] = this }
                for (key in dateCache.keys) {
                    Logger.info(this, "https: $range $key")
                }
                dateCache[dateString] = hourDayData
            }
            ApiResponse.ResponseStatus.API_ERROR -> {
                hasChartData = true
                updateNoDataState(true)
            }
            else -> {}
        }
    }

    /**
     * Same flow as handleHourDay, for MONTH replies, caching NewSensorWeekMonthData under the
     * month key.
     */
    private fun handleWeekMonth(range: Range?, dateRequested: Calendar, response: ApiResponse<NewSensorWeekMonthData>) {
        chartLoadView.visibility = View.GONE
        when (response.status) {
            ApiResponse.ResponseStatus.SUCCESS -> {
                hasChartData = true
                weekMonthData = response.data
                bindWeekMonthData()
                val dateString = DateUtils.formatDateWithPattern(dateRequested, detailDateFormat(range))
                val existingDate = getRangeDate(range)
                val resolvedDate = getRangeEnd(dateRequested, range)
                if (existingDate == null || resolvedDate.after(existingDate)) {
                    storeRangeDate(range, resolvedDate)
                }
                Logger.verbose(this, "https: $range $dateString")
                val dateCache = rangeCache[range] ?: HashMap<String, BaseModel?>().apply { rangeCache[range] = this }
                for (key in dateCache.keys) {
                    Logger.info(this, "https: $range $key")
                }
                dateCache[dateString] = weekMonthData
            }
            ApiResponse.ResponseStatus.API_ERROR -> {
                hasChartData = true
                updateNoDataState(true)
            }
            else -> {}
        }
    }

    /**
     * Tells whether selectedDate and the reading fall in the same range unit. Both are truncated
     * with getRangeStart and formatted with dateFormat, so for DAY a selected 09:30 and a reading
     * at 18:05 on the same day give equal keys, while for HOUR they differ. A missing date,
     * reading or reading time counts as a match.
     */
    private fun isDateMatching(): Boolean {
        val currentDate = selectedDate
        val deviceData = sensorData
        if (currentDate == null || deviceData == null) {
            return true
        }
        val dataDate = deviceData.calendarDate ?: return true
        val range = selectedRange
        val currentKey = DateUtils.formatDateWithPattern(getRangeStart(currentDate, range), dateFormat(range))
        val dataKey = DateUtils.formatDateWithPattern(getRangeStart(dataDate, range), dateFormat(range))
        val matches = currentKey.equals(dataKey, ignoreCase = true)
        Logger.debug(this, "https: date comp: $matches $dataKey == $currentKey")
        return matches
    }

    /**
     * True when the selected range starts at or after the range holding the latest reading, or
     * when no reading or reading time exists. updateDateLabels then disables the next and refresh
     * buttons.
     */
    private fun isAtLatest(): Boolean {
        if (sensorData == null) {
            return true
        }
        val dataDate = sensorData!!.calendarDate ?: return true
        val latestDate = getRangeStart(dataDate, selectedRange)
        val currentDate = getRangeStart(selectedDate, selectedRange)

        return !currentDate.before(latestDate)
    }

    /**
     * Moves selectedDate by the given number of hours, days or months for the selected range.
     * Calendar.add carries over, so one hour forward from 23:00 lands at 00:00 the next day. The
     * new range is then cleared and loaded with the loader forced on.
     */
    private fun shiftRange(amount: Int) {
        when (selectedRange) {
            Range.HOUR -> {
                selectedDate!!.add(Calendar.HOUR_OF_DAY, amount)
            }
            Range.DAY -> {
                selectedDate!!.add(Calendar.DAY_OF_MONTH, amount)
            }
            Range.MONTH -> {
                selectedDate!!.add(Calendar.MONTH, amount)
            }
            else -> {}
        }
        refreshDisplay(false, true)
    }

    /**
     * Writes the date title and, for HOUR only, the time title for selectedDate. It enables next
     * and refresh only when the view is behind the latest reading, and does nothing without a
     * selected date.
     */
    private fun updateDateLabels() {
        val date = selectedDate
        if (date == null) return
        // Resets the base x axis label count; the bind methods set the real count on xAxisRenderer
        // afterwards.
        chart.xAxis.setLabelCount(0, true)
        val dateTitle = dateButton.findViewById<TextView>(R.id.txt_date)
        // The month view shows month and year, the day view the full date, and the hour view an
        // abbreviated month, all localized through DateUtils.
        dateTitle.text = DateUtils.formatDateLocalized(applicationContext, date,
                if (selectedRange == Range.MONTH) "MMMM yyyy" else if (selectedRange == Range.DAY) "MMMM d, yyyy" else "MMM d, yyyy")
        if (selectedRange == Range.HOUR) {
            timeButton.visibility = View.VISIBLE
            val timeTitle = timeButton.findViewById<TextView>(R.id.txt_time)
            timeTitle.text = DateUtils.formatTime(applicationContext, date, "hh:mm a")
        } else {
            timeButton.visibility = View.GONE
        }
        if (isAtLatest()) {
            nextButton.isEnabled = false
            nextButton.alpha = .2f
            refreshButton.isEnabled = false
            refreshButton.alpha = .2f
        } else {
            nextButton.isEnabled = true
            nextButton.alpha = 1f
            refreshButton.isEnabled = true
            refreshButton.alpha = 1f
        }
    }

    /**
     * Shared ending of both bind methods. It refreshes the chart's data bounds, shows x positions
     * 0 to currentIndex, redraws, and highlights the last x of the first data set, so the marker
     * opens on the newest point.
     */
    private fun finishChartUpdate() {
        chartReady = false
        val dataSet = chart.data.getDataSetByIndex(0)
        chart.data.notifyDataChanged()
        chart.notifyDataSetChanged()
        chart.setVisibleXRange(0f, currentIndex.toFloat())
        chart.invalidate()
        highlightXValue(dataSet.getXMax())
    }

    /**
     * Highlights x on the min and max sets together when they hold the same number of entries, as
     * in MONTH. Otherwise, or when reading the sets fails, only the first set is highlighted.
     */
    private fun highlightXValue(highlightX: Float) {
        try {
            val maxSize = chart.data.getDataSetByIndex(1)!!.getEntryCount()
            val minSize = chart.data.getDataSetByIndex(0)!!.getEntryCount()
            if (maxSize == minSize) {
                chart.highlightValues(arrayOf(
                        Highlight(highlightX, 0, 0),
                        Highlight(highlightX, 1, 0)
                ))
                return
            }
        } catch (e: Exception) {
            Logger.e(e)
        }
        chart.highlightValue(highlightX, 0)
    }

    /**
     * Fills the first data set from hourDayData for the selected sensor. Each non-null item
     * becomes an entry whose x is its index in the list, so missing items leave gaps without
     * shifting later points. Each entry carries the formatted value for the marker and a circle
     * color from its color level.
     */
    private fun bindHourDayData() {
        if (hourDayData == null) return
        updateDateLabels()
        val yAxis = chart.axisLeft as CustomYAxis
        val xAxis = chart.xAxis
        val selectedSensorType = selectedSensor
        val values = mutableListOf<Entry>()
        val colors = mutableListOf<Int?>()
        val userSettings = app.sessionStore.userSettings
        for (i in hourDayData!!.data.indices) {
            val data = hourDayData!!.data[i]
            if (data != null) {
                val sensorData = data.getSensor(selectedSensorType)
                val value = sensorData.value
                val entry = Entry(i.toFloat(), value)
                entry.setData(userSettings.formatValue(selectedSensorType, value))
                values.add(entry)
                // Colors are added in the same branch as entries, so the two lists stay aligned
                // one to one.
                colors.add(colorMap[sensorData.colorLevel])
            }
        }
        val dataSet = chart.data.getDataSetByIndex(0) as LineDataSet
        dataSet.setEntries(values)
        dataSet.setCircleColors(colors)
        // Dots are smaller for HOUR, where up to 60 points share the width, than for DAY.
        dataSet.setCircleRadius(if (selectedRange == Range.HOUR) 2.8f else 3.5f)
        dataSet.setDrawFilled(false)
        yAxis.setSecondaryLabel(userSettings.getUnit(selectedSensorType))
        // The y bounds sit one whole unit outside the data: readings from 18.3 to 24.9 give an
        // axis from 17 to 25, as worked in getPrevIndex and getNextIndex.
        chart.axisLeft.setAxisMinimum(getPrevIndex(chart.data.getDataSetByIndex(0)!!.getYMin()).toFloat())
        chart.axisLeft.setAxisMaximum(getNextIndex(chart.data.getDataSetByIndex(0)!!.getYMax()).toFloat())
        // The label count is one more than the last index, so HOUR gets 60 positions and DAY 24.
        xAxisRenderer!!.setLabelCount(currentIndex + 1, true)
        xAxis.setAxisMaximum(currentIndex.toFloat())
        finishChartUpdate()
    }

    /**
     * Fills the min, max, avg and cover sets from weekMonthData, one x position per list index,
     * skipping null items. Each entry carries its formatted value for the marker, with avg entries
     * prefixed by Avg:, and the min and max dots take colors from their own color levels.
     */
    private fun bindWeekMonthData() {
        if (weekMonthData == null) return
        updateDateLabels()
        val yAxis = chart.axisLeft as CustomYAxis
        val xAxis = chart.xAxis
        val selectedSensorType = selectedSensor
        val minColors = mutableListOf<Int?>()
        val maxColors = mutableListOf<Int?>()
        val minValues = mutableListOf<Entry>()
        val maxValues = mutableListOf<Entry>()
        val avgValues = mutableListOf<Entry>()
        val userSettings = app.sessionStore.userSettings
        for (i in weekMonthData!!.data.indices) {
            val item = weekMonthData!!.data[i]
            if (item != null) {
                val currentData = item.getItem(selectedSensorType)
                var value = currentData.min
                val minEntry = Entry(i.toFloat(), value)
                minEntry.setData(userSettings.formatValue(selectedSensorType, value))
                minColors.add(colorMap[currentData.minColor])
                minValues.add(minEntry)
                value = currentData.max
                val maxEntry = Entry(i.toFloat(), value)
                maxEntry.setData(userSettings.formatValue(selectedSensorType, value))
                maxColors.add(colorMap[currentData.maxColor])
                maxValues.add(maxEntry)
                value = currentData.avg
                val avgEntry = Entry(i.toFloat(), value)
                avgEntry.setData("Avg: " + userSettings.formatValue(selectedSensorType, value))
                avgValues.add(avgEntry)
            }
        }
        val minSet = chart.data.getDataSetByIndex(0) as LineDataSet
        val maxSet = chart.data.getDataSetByIndex(1) as LineDataSet
        val coverSet = chart.data.getDataSetByIndex(3) as LineDataSet
        minSet.setEntries(minValues)
        minSet.setCircleColors(minColors)
        minSet.setCircleRadius(3.5f)
        maxSet.setEntries(maxValues)
        maxSet.setCircleColors(maxColors)
        // The cover set reuses the same list of min entries.
        coverSet.setEntries(minValues)
        val avgSet = chart.data.getDataSetByIndex(2) as LineDataSet
        avgSet.setEntries(avgValues)
        val currentMin = getPrevIndex(minSet.getYMin()).toFloat()
        val currentMax = getNextIndex(maxSet.getYMax()).toFloat()
        chart.axisLeft.setAxisMinimum(currentMin)
        chart.axisLeft.setAxisMaximum(currentMax)
        xAxisRenderer!!.setLabelCount(currentIndex + 1, true)
        xAxis.setAxisMaximum(currentIndex.toFloat())
        yAxis.setSecondaryLabel(userSettings.getUnit(selectedSensorType))
        // The fill depends on which threshold levels the y axis bounds fall in, so sensorData must
        // be set here. When both bounds share a level, one solid color is used; otherwise
        // createRangeDrawable builds a gradient across the levels.
        val thresholdData = sensorData!!.thresholds.getDataFor(selectedSensorType)
        val minLevel = thresholdData.getLevelForValue(currentMin)
        val maxLevel = thresholdData.getLevelForValue(currentMax)
        if (minLevel != maxLevel) {
            minSet.setFillDrawable(createRangeDrawable(selectedSensorType, currentMax, currentMin, minLevel, maxLevel, thresholdData, colorMap))
        } else {
            minSet.setFillColor(colorMap[minLevel.getColor(selectedSensorType)]!!)
        }
        // The layered fills leave color only between the lines. The min set fills upward to the
        // axis top in the threshold color at alpha 80. The max set then paints opaque white from
        // its line up to the top, and the cover set paints opaque white from the min line down to
        // the axis bottom. This relies on the sets being drawn in index order.
        minSet.setFillAlpha(80)
        minSet.setDrawFilled(true)
        minSet.setFillFormatter(IFillFormatter { _, _ -> chart.axisLeft.getAxisMaximum() })
        maxSet.setFillColor(Color.WHITE)
        maxSet.setFillAlpha(255)
        maxSet.setDrawFilled(true)
        maxSet.setFillFormatter(IFillFormatter { _, _ -> chart.axisLeft.getAxisMaximum() })
        coverSet.setFillColor(Color.WHITE)
        coverSet.setFillAlpha(255)
        coverSet.setDrawFilled(true)
        coverSet.setFillFormatter(IFillFormatter { _, _ -> chart.axisLeft.getAxisMinimum() })
        finishChartUpdate()
    }

    /**
     * Loads the selected range around selectedDate. With shouldHideChart false, the chart and held
     * data are emptied first; with true, the current curve stays and only the no-data view is
     * hidden. A cached response is bound without a request when allowed. Otherwise, when online, a
     * chart request replaces any earlier one; when offline, snackbar 202 is shown, whose dismissal
     * retries through refreshDisplay.
     */
    private fun loadChartData(shouldHideChart: Boolean, shouldForceData: Boolean) {
        val currentRange = selectedRange
        // A copy is captured so later changes to selectedDate do not alter the date that
        // handleHourDay and handleWeekMonth record for this request.
        val dateRequested = selectedDate!!.clone() as Calendar
        val startDate = getRangeStart(dateRequested, currentRange)
        val latestDate = getRangeDate(currentRange)
        val endDate = getRangeEnd(dateRequested, currentRange)
        val requestDateString = DateUtils.formatDateWithPattern(dateRequested, detailDateFormat(currentRange))
        if (!shouldHideChart) {
            hourDayData = null
            weekMonthData = null
            clearChartData()
        } else {
            updateNoDataState(false)
        }
        Logger.trace(this, "https: $currentRange $requestDateString ${!endDate.after(latestDate)} (${DateUtils.formatDateTime(latestDate)} -- ${DateUtils.formatDateTime(endDate)})")
        // Cached data is only reused when it ends before the last loaded range end
        val isLatest = latestDate != null && endDate.before(latestDate)
        val cachedData = rangeCache[currentRange]
        // On a cast failure the error is logged, and the method falls through to a network
        // request.
        if (isLatest && cachedData != null && cachedData[requestDateString] != null) {
            try {
                if (currentRange == Range.MONTH) {
                    weekMonthData = cachedData[requestDateString] as NewSensorWeekMonthData?
                    dataLoader.setupNewDeviceChart(applicationContext, startDate, currentRange)
                    bindWeekMonthData()
                } else {
                    hourDayData = cachedData[requestDateString] as NewSensorHourDayData?
                    dataLoader.setupNewDeviceChart(applicationContext, startDate, currentRange)
                    bindHourDayData()
                }
                return
            } catch (e: Exception) {
                Logger.e(e)
            }
        }
        if (this.isConnected) {
            dismissSnackbar()
            dataLoader.setupNewDeviceChart(applicationContext, startDate, currentRange)
            // The loader shows for forced loads, cleared charts, or before any chart data exists;
            // a plain refresh over an existing chart stays silent.
            if (shouldForceData || !shouldHideChart || !hasChartData) {
                chartLoadView.visibility = View.VISIBLE
            }
            // Each load gets a new queue, and cancelling the old one by this tag drops its pending
            // requests. The previous chart request also loses its listener before it is cancelled,
            // so a late reply is not handled.
            if (subscription != null) {
                subscription!!.cancelAll(this)
            }
            subscription = AuthSessionManager.createDefaultQueue(applicationContext)
            if (chartRequest != null && !chartRequest!!.isCanceled) {
                chartRequest!!.listener = null
                chartRequest!!.cancel()
            }
            // The listener captures currentRange and dateRequested, so each reply is filed under
            // the range and date it was requested for, even if the selection has moved on. The
            // hour and day endpoints parse to NewSensorHourDayData, and the month endpoint to
            // NewSensorWeekMonthData.
            chartRequest = ApiRequests.dataByNewChartType(sensorData!!.serialNumber, currentRange, startDate, subscription, this, object : ApiRequest.ApiRequestListener {
                override fun onResponseError(endpoint: Int, success: Boolean, statusCode: Int, response: String) {
                    when (ApiRequests.Endpoint.values()[endpoint]) {
                        ApiRequests.Endpoint.DATA_HOUR, ApiRequests.Endpoint.DATA_DAY -> {
                            handleHourDay(currentRange, dateRequested, ApiRequests.parseObjectResponse(success, statusCode, response, NewSensorHourDayData::class.java) as ApiResponse<NewSensorHourDayData>)
                        }
                        ApiRequests.Endpoint.DATA_MONTH -> {
                            handleWeekMonth(currentRange, dateRequested, ApiRequests.parseObjectResponse(success, statusCode, response, NewSensorWeekMonthData::class.java) as ApiResponse<NewSensorWeekMonthData>)
                        }
                        else -> {}
                    }
                }

                override fun onTokenUnauthorized(endpoint: Int) {
                    handleUnauthorized()
                }
            })
            apiHelper.dispatchRequest(chartRequest)
        } else {
            showSnackbar(202, mainLoadView, this)
        }
    }

    /**
     * Runs refreshRunnable after 60000 ms; each fetchDevice removes pending runs.
     */
    private fun scheduleRefresh() {
        handler.postDelayed(refreshRunnable, 60000)
    }

    private fun cancelRefresh() {
        handler.removeCallbacks(refreshRunnable)
    }

    /**
     * Relabels the date controls and loads the selected range, and does nothing until a device
     * reading exists. The defaults keep the current curve and show the loader only before any
     * chart data exists.
     */
    private fun refreshDisplay(shouldHideChart: Boolean = true, shouldForceData: Boolean = false) {
        if (sensorData == null) {
            return
        }
        updateDateLabels()
        loadChartData(shouldHideChart, shouldForceData)
    }

    /**
     * The date and time buttons open pickers; prev and next shift by one range unit.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_date -> {
                openDatePicker()
            }
            R.id.btn_time -> {
                openTimePicker()
            }
            R.id.btn_refresh,
            R.id.btn_latest -> {
                // Refresh and latest both jump to the reading's time and reload the range with the
                // chart cleared. They do nothing before a reading exists, and calendarDate must be
                // non-null here.
                if (sensorData != null) {
                    selectedDate = sensorData!!.calendarDate!!.clone() as Calendar
                    refreshDisplay(shouldHideChart = false, shouldForceData = true)
                }
            }
            R.id.btn_next -> {
                shiftRange(1)
            }
            R.id.btn_prev -> {
                shiftRange(-1)
            }
        }
    }

    /**
     * Only accepted results are applied: code 101 from the date picker and 102 from the time
     * picker, each of which must carry data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                101 -> {
                    onDatePicked(data!!)
                }
                102 -> {
                    onTimePicked(data!!)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Snackbar 201 follows a device fetch made offline and retries it. Snackbar 202 follows a
     * chart load made offline and reloads the range, keeping the current chart, with the loader
     * forced on.
     */
    override fun onSnackbarDismissed(type: Int) {
        when (type) {
            201 -> maybeLoad()
            202 -> refreshDisplay(true, true)
        }
    }

    /**
     * Declaration order sets both the tab order and the ordinal onCreate uses to pick a tab, so
     * reordering the constants moves the tabs.
     */
    enum class Range {
        HOUR,
        DAY,
        MONTH;

        /**
         * String resource for the tab title; MONTH uses the default.
         */
        val nameRes: Int
            get() {
                var nameRes = R.string.month
                when (this) {
                    HOUR -> nameRes = R.string.hour
                    DAY -> nameRes = R.string.day
                    else -> {}
                }
                return nameRes
            }
    }

    // Reloads the device data once the periodic refresh is due
    private val refreshRunnable = Runnable {
        resetLoadingState()
    }

    /**
     * Collects the swipe direction while the chart is dragged and applies it once, when the
     * gesture ends.
     */
    inner class ChartGestureHandler : OnChartGestureListener {
        /**
         * Holds -1, 0 or 1 from getSwipeDirection, and is reset to 0 after each gesture.
         */
        private var swipeDir = 0

        override fun onChartGestureStart(me: MotionEvent, lastPerformedGesture: ChartTouchListener.ChartGesture) {
            chartBusy = true
        }

        /**
         * A drag far enough sideways moves the range by one unit in its direction. The value from
         * the last translate callback decides.
         */
        override fun onChartGestureEnd(me: MotionEvent, lastPerformedGesture: ChartTouchListener.ChartGesture) {
            chartBusy = false
            if (pendingRefresh && lastPerformedGesture == ChartTouchListener.ChartGesture.DRAG) {
                pendingRefresh = false
            }
            if (swipeDir != 0) {
                shiftRange(swipeDir)
            }
            swipeDir = 0
        }

        override fun onChartLongPressed(me: MotionEvent) {}

        override fun onChartDoubleTapped(me: MotionEvent) {}

        override fun onChartSingleTapped(me: MotionEvent) {
            if (pendingRefresh && swipeDir == 0) {
                pendingRefresh = false
            }
        }

        override fun onChartScale(me: MotionEvent, scaleX: Float, scaleY: Float) {}

        override fun onChartFling(me1: MotionEvent, me2: MotionEvent, velocityX: Float, velocityY: Float) {}

        /**
         * Recomputes the direction on each translate callback from dX and dY.
         */
        override fun onChartTranslate(me: MotionEvent, dX: Float, dY: Float) {
            swipeDir = getSwipeDirection(chart, dX, dY)
            if (swipeDir != 0) {
                pendingRefresh = true
            }
            // A drag held for 600 ms or more since touch down clears pendingRefresh but leaves
            // swipeDir as computed.
            if (isLongPress(me)) {
                pendingRefresh = false
            }
        }
    }

    companion object {
        /**
         * Sensor tab order, with one tab per entry.
         */
        private val sensorTypes = NewSensorData.SENSOR_TYPES

        // Vertical gradient over the threshold levels crossed by the chart's value range
        fun createRangeDrawable(sensor: Sensor.Type?, maxValue: Float, minValue: Float, minLevel: Thresholds.Level, maxLevel: Thresholds.Level, thresholdData: ThresholdData, colorMap: Map<Sensor.Color, Int>): ShapeDrawable {
            // Values for the gradient stops, top first. When the levels are more than one apart,
            // it adds two entries from getAltValueForLevel(maxLevel), then
            // getValueForLevel(minLevel). The list therefore has one or three entries, and the
            // gradient gets one more stop than that.
            val distributedValues: MutableList<Float> = ArrayList()
            if (maxLevel.ordinal - minLevel.ordinal > 1) {
                distributedValues.add(thresholdData.getAltValueForLevel(maxLevel))
                distributedValues.add(thresholdData.getAltValueForLevel(maxLevel))
            }
            distributedValues.add(thresholdData.getValueForLevel(minLevel))
            val graphRange = maxValue - minValue
            val colors = IntArray(distributedValues.size + 1)
            val positions = FloatArray(distributedValues.size + 1)
            // Stops are fractions measured from the top, where maxValue lies. With a range of 0 to
            // 100 and one value at 50, the stops fall at (100 - 50) / 2 / 100 = 0.25 and (100 -
            // 50) / 100 = 0.5; the upper stop takes the max level's color and the lower the min
            // level's.
            positions[0] = (maxValue - distributedValues[0]) / 2 / graphRange
            positions[distributedValues.size] = (maxValue - distributedValues[distributedValues.size - 1]) / graphRange
            colors[0] = colorMap[maxLevel.getColor(sensor)]!!
            colors[distributedValues.size] = colorMap[minLevel.getColor(sensor)]!!
            // With three values, the two middle stops take the CENTER level color. They sit a
            // quarter and three quarters of the way from the first value to the third, measured
            // from the top.
            if (distributedValues.size > 1) {
                positions[1] = (maxValue - distributedValues[0] + (distributedValues[0] - distributedValues[2]) * .25f) / graphRange
                positions[2] = (maxValue - distributedValues[0] + (distributedValues[0] - distributedValues[2]) * .75f) / graphRange
                colors[1] = colorMap[Thresholds.Level.CENTER.getColor(sensor)]!!
                colors[2] = colorMap[Thresholds.Level.CENTER.getColor(sensor)]!!
            }
            val shader = object : ShapeDrawable.ShaderFactory() {
                override fun resize(width: Int, height: Int): Shader {
                    // The gradient runs top to bottom over the drawable's height, and CLAMP
                    // extends the first and last colors past the outer stops.
                    return LinearGradient(0f, 0f, 0f, height.toFloat(), colors, positions, Shader.TileMode.CLAMP)
                }
            }
            val drawable = ShapeDrawable(RectShape())
            // Alpha 80 of 255 matches the min set's fill alpha.
            drawable.alpha = 80
            drawable.setShaderFactory(shader)
            return drawable
        }

        /**
         * Truncates a copy of the date to the start of its range. HOUR zeroes the minutes and
         * below, DAY also zeroes the hour, and MONTH also sets the day to 1, so 14:37 gives 14:00
         * for HOUR and 00:00 for DAY. A null date starts from now, and a null range returns the
         * time unchanged.
         */
        fun getRangeStart(requestedDate: Calendar?, range: Range?): Calendar {
            // A new Calendar is filled from the input's milliseconds, so the caller's Calendar is
            // not modified; the default time zone applies.
            val startDate = Calendar.getInstance(Locale.ENGLISH)
            if (requestedDate != null) {
                startDate.timeInMillis = requestedDate.timeInMillis
            }
            if (range != null) {
                when (range) {
                    Range.MONTH -> {
                        startDate[Calendar.DAY_OF_MONTH] = 1
                        startDate[Calendar.HOUR_OF_DAY] = 0
                        startDate[Calendar.MINUTE] = 0
                        startDate[Calendar.SECOND] = 0
                        startDate[Calendar.MILLISECOND] = 0
                    }
                    Range.DAY -> {
                        startDate[Calendar.HOUR_OF_DAY] = 0
                        startDate[Calendar.MINUTE] = 0
                        startDate[Calendar.SECOND] = 0
                        startDate[Calendar.MILLISECOND] = 0
                    }
                    Range.HOUR -> {
                        startDate[Calendar.MINUTE] = 0
                        startDate[Calendar.SECOND] = 0
                        startDate[Calendar.MILLISECOND] = 0
                    }
                }
            }
            return startDate
        }

        /**
         * Smallest whole number strictly above the value: 24.9 gives 25, and 25.0 gives 26.
         */
        fun getNextIndex(value: Float): Int {
            return floor(value.toDouble()).toInt() + 1
        }

        /**
         * Whole number one below the floor, except that a floor of 0 stays 0: 18.3 gives 17, 0.4
         * gives 0, and -0.5 gives -2.
         */
        fun getPrevIndex(value: Float): Int {
            val valueFloored = floor(value.toDouble()).toInt()
            return if (valueFloored != 0) valueFloored - 1 else valueFloored
        }

        /**
         * Last x index per range: 59 minutes, 23 hours, or the month's day count less one, so 30
         * for a 31 day month. MONTH needs a non-null date, and a null range gives 0.
         */
        @JvmStatic
        fun getMaxIndex(date: Calendar?, range: Range?): Int {
            if (range != null) {
                when (range) {
                    Range.HOUR -> return 59
                    Range.DAY -> return 23
                    Range.MONTH -> return date!!.getActualMaximum(Calendar.DAY_OF_MONTH) - 1
                }
            }
            return 0
        }

        /**
         * Position of the date on its range's x axis, counted as getMaxIndex counts: the minute for
         * HOUR, the hour of day for DAY and the day of the month less one for MONTH.
         */
        @JvmStatic
        fun getIndexForDate(date: Calendar, range: Range?): Int {
            when (range) {
                Range.HOUR -> return date[Calendar.MINUTE]
                Range.DAY -> return date[Calendar.HOUR_OF_DAY]
                Range.MONTH -> return date[Calendar.DAY_OF_MONTH] - 1
                else -> {}
            }
            return 0
        }

        /**
         * A gesture counts as a long press once 600 ms have passed since its ACTION_DOWN.
         */
        fun isLongPress(me: MotionEvent): Boolean {
            return me.eventTime - me.downTime >= 600
        }

        /**
         * Cache key format. For HOUR only the hour is kept, so every time within one hour shares a
         * key; other ranges use dateFormat.
         */
        fun detailDateFormat(range: Range?): String {
            return if (range == Range.HOUR) "yyyy-MM-dd HH" else dateFormat(range)
        }

        /**
         * Key format for comparing range starts: minute precision for HOUR, day for DAY, month for
         * MONTH.
         */
        fun dateFormat(range: Range?): String {
            var dateFormat = "yyyy-MM-dd"
            when (range) {
                Range.HOUR -> dateFormat = "yyyy-MM-dd HH:mm"
                Range.MONTH -> dateFormat = "yyyy-MM"
                else -> {}
            }
            return dateFormat
        }

        /**
         * Truncates a copy of the date for the end comparisons in loadChartData and the response
         * handlers. HOUR and DAY zero the same fields as getRangeStart; MONTH zeroes only seconds
         * and milliseconds, keeping the day and time. A null date starts from now.
         */
        fun getRangeEnd(requestedDate: Calendar?, range: Range?): Calendar {
            val endDate = Calendar.getInstance(Locale.ENGLISH)
            if (requestedDate != null) {
                endDate.timeInMillis = requestedDate.timeInMillis
            }
            if (range != null) {
                when (range) {
                    Range.MONTH -> {
                        endDate[Calendar.SECOND] = 0
                        endDate[Calendar.MILLISECOND] = 0
                    }
                    Range.DAY -> {
                        endDate[Calendar.HOUR_OF_DAY] = 0
                        endDate[Calendar.MINUTE] = 0
                        endDate[Calendar.SECOND] = 0
                        endDate[Calendar.MILLISECOND] = 0
                    }
                    Range.HOUR -> {
                        endDate[Calendar.MINUTE] = 0
                        endDate[Calendar.SECOND] = 0
                        endDate[Calendar.MILLISECOND] = 0
                    }
                }
            }
            return endDate
        }

        /**
         * Returns -1 for a drag to the left of at least a quarter of the chart's width and 1 for a
         * drag to the right of as much. It returns 0 otherwise, or when the vertical movement
         * reaches a quarter of the height. On a chart 1000 wide and 400 high, a dX of -300 with a
         * dY of 50 gives -1.
         */
        fun getSwipeDirection(chart: LineChart?, distanceX: Float, distanceY: Float): Int {
            val chart = chart!!
            return if (distanceX <= -chart.width * .25f && abs(distanceY) < chart.height * .25f) -1 else if (distanceX >= chart.width * .25f && abs(distanceY) < chart.height * .25f) 1 else 0
        }
    }
}

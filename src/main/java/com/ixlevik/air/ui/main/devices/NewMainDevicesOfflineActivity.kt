/*
 * Shows one device's latest sensor readings as bar or tile cards, with scrollable per-sensor
 * charts below them for a selectable hour, day or month range. onCreate reads the device and its
 * cached readings from the intent and builds the views. onResume and connectivity changes go
 * through refreshIfVisible, which loads the device data once and then reloads the charts whenever
 * needsRefresh is set. Device and chart responses arrive through onResponseError and are parsed
 * into the handle*Response methods, which update the views and store chart data in chartCache
 * keyed by range and date. Two synced rows of range tabs, the scroll position and swipes on the
 * charts all change chartDate or the selected range and then call refreshCharts.
 */
package com.ixlevik.air.ui.main.devices

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import app.transmit.Logger
import com.android.volley.RequestQueue
import com.google.android.material.tabs.TabLayout
import com.ixlevik.air.network.ApiRequest
import com.ixlevik.air.network.ApiRequests
import com.ixlevik.air.network.ApiResponse
import com.ixlevik.air.network.AuthSessionManager
import com.ixlevik.air.network.BaseModel
import com.ixlevik.air.api.model.NewSensorData
import com.ixlevik.air.api.model.NewSensorDeviceData
import com.ixlevik.air.api.model.NewSensorHourDayData
import com.ixlevik.air.api.model.NewSensorWeekMonthData
import com.ixlevik.air.api.model.NewUserSettings
import com.ixlevik.air.api.model.Sensor
import com.ixlevik.air.app.core.UhooApp
import com.ixlevik.air.app.screens.base.BaseActivity
import com.ixlevik.air.app.screens.device.DeviceChartActivity
import com.ixlevik.air.app.screens.device.DeviceChartActivity.ChartRange
import com.ixlevik.air.app.screens.main.devices.DeviceFragment
import com.ixlevik.air.app.widget.MainToolbar
import com.ixlevik.air.app.widget.NewSensorRange
import com.ixlevik.air.data.remote.models.DeviceData
import com.ixlevik.air.data.remote.models.DeviceV2
import com.ixlevik.air.util.DateUtils
import com.ixlevik.air.util.SensorUtils
import com.ixlevik.air.app.wifi.NetworkStateLiveData
import com.uhooair.biz.R
import java.util.ArrayList
import java.util.Calendar

/**
 * The activity is its own listener for the device-data request, for connectivity timeouts, for
 * scroll changes of the sensor scroller and for clicks and swipes on the charts.
 */
class NewMainDevicesOfflineActivity : BaseActivity(),
    NetworkStateLiveData.TimeoutListener,
    ViewTreeObserver.OnScrollChangedListener, ApiRequest.ApiRequestListener,
    SensorChartsViewV2.SensorChartListener {

    /**
     * Set by refreshCharts and by chart connection errors; cleared only when a chart request is
     * dispatched, so refreshIfVisible retries the charts after a failed or offline attempt.
     */
    private var needsRefresh = false
    /**
     * True while a programmatic scroll to a chart runs; isRangeHeaderPinned treats the header as
     * pinned until the user touches the scroller again.
     */
    private var scrollToChart = false
    /**
     * Scroll offset from the previous onScrollChanged call, used by compareScroll to tell the
     * scroll direction.
     */
    private var lastScrollY = 0

    private lateinit var app: UhooApp
    private lateinit var apiHelper: AuthSessionManager

    /**
     * Required: onCreate finishes without it, and most methods dereference it with !!.
     */
    private var device: DeviceV2? = null
    /**
     * Latest readings; bindSensorValues and updateChartData dereference it, so they run only after
     * updateViews has checked it.
     */
    private var sensorData: NewSensorDeviceData? = null

    /**
     * Chart data for the HOUR and DAY ranges; the MONTH range uses weekMonthData. Both are nulled
     * when loadChartsData clears the charts.
     */
    private var hourDayData: NewSensorHourDayData? = null
    private var weekMonthData: NewSensorWeekMonthData? = null
    /**
     * Date whose range the charts show; swipes move it and a range change resets it to the date of
     * the latest reading.
     */
    private var chartDate: Calendar? = null
    /**
     * Per-range floored date of the newest chart data loaded so far; loadChartsData only reads
     * chartCache for dates not after it.
     */
    private var monthDate: Calendar? = null
    private var dayDate: Calendar? = null
    private var hourDate: Calendar? = null

    /**
     * Held so loadData can cancel an unfinished device request before sending a new one.
     */
    private var deviceRequest: ApiRequest? = null
    private var chartRequest: ApiRequest? = null
    /**
     * Volley queue for chart requests, created lazily in loadChartsData and stopped in onDestroy.
     */
    private var chartSubscription: RequestQueue? = null

    private lateinit var mainLoadView: View

    private lateinit var dataView: View
    private lateinit var noDataView: View
    private lateinit var sensorsView: View
    private lateinit var rangeHeaderView: View
    private lateinit var calibratingView: View
    private lateinit var barView: View
    private lateinit var tileView: View
    private lateinit var chartsView: SensorChartsViewV2

    private lateinit var scroller: ScrollView

    private lateinit var rangeHeaderTab: TabLayout
    private lateinit var rangeTab: TabLayout

    private lateinit var mainToolbar: MainToolbar

    /**
     * Tracks onResume and onPause so refreshIfVisible loads nothing while the activity is in the
     * background.
     */
    private var resumed = false
    /**
     * Set once a device response with status SUCCESS or API_ERROR arrives; until then
     * refreshIfVisible loads device data instead of charts.
     */
    private var dataLoaded = false
    /**
     * Set by the first chart response; before that every chart load shows the loading state.
     */
    private var chartsLoaded = false

    /**
     * Cards keyed by sensor type, filled once by initSensorViews; bar and tile views are kept
     * separately so either view type can be shown.
     */
    private val barSensorViews = HashMap<Sensor.Type, View>()
    private val tileSensorViews = HashMap<Sensor.Type, View>()
    /**
     * Only used to remove pending posts of refreshRunnable in cancelPendingRefresh.
     */
    private val handler = Handler()

    /**
     * Chart data per range, then per date key formatted with
     * DeviceChartActivity.getKeyPattern(range); values are NewSensorHourDayData or
     * NewSensorWeekMonthData depending on the range.
     */
    private val chartCache = HashMap<ChartRange?, MutableMap<String, BaseModel?>>()

    private val datePattern = "d MMM yyyy"
    private val timeFormat = "h:mm a"
    private val separator = ", "

    /**
     * Sensor types of this device, sorted for display in initViews; the first entry is the scroll
     * target when the range changes.
     */
    var sensorTypes: List<Sensor.Type> = ArrayList()
        private set
    private val refreshRunnable = Runnable { refreshIfVisible() }

    private fun initChartDate() {
        // Uses a copy so that later add calls on chartDate leave sensorData's date unchanged;
        // falls back to now when there is no reading date.
        chartDate = sensorData?.calendarDate?.clone() as? Calendar ?: Calendar.getInstance()
    }

    /**
     * Scrolls so the chart of type sits just below the pinned range header.
     */
    private fun scrollToChart(type: Sensor.Type) {
        val chartView = chartsView.getSensorView(type)

        // Makes the header count as pinned during the animated scroll, so onScrollChanged does not
        // start its own snap scroll in between.
        scrollToChart = true
        // fling(0) stops any fling that is still running; the scroll itself is posted 30 ms later,
        // and the target is the chart's offset inside chartsView minus the header height.
        scroller.fling(0)
        scroller.postDelayed({
            scroller.smoothScrollTo(
                0,
                (chartsView.y + chartView.y - rangeHeaderView.height).toInt()
            )
        }, 30)
    }

    /**
     * Opens the full chart screen for one sensor with the current device, readings, date and
     * range; it gets the chart data that matches the range, week/month data for MONTH and hour/day
     * data otherwise.
     */
    private fun openChartActivity(type: Sensor.Type) {
        val intent = Intent(applicationContext, DeviceChartActivity::class.java)
        intent.putExtra("extra_device", device)
        intent.putExtra("extra_sensor_data", sensorData)
        intent.putExtra("extra_device_chart_date", chartDate)
        intent.putExtra("extra_device_chart_data_range", selectedRange)
        intent.putExtra(
            "extra_device_chart_data",
            if (selectedRange == ChartRange.MONTH) weekMonthData else hourDayData
        )
        intent.putExtra("extra_sensor", type)

        startActivityForResult(intent, 0)
    }

    /**
     * Removes any posted refreshRunnable so a queued refresh does not run after a fresh load has
     * started.
     */
    private fun cancelPendingRefresh() {
        handler.removeCallbacks(refreshRunnable)
    }

    /**
     * Does nothing until sensorData is present. shouldShowPopup false clears the charts before
     * loading; shouldScroll forces the loading state.
     */
    private fun refreshCharts(shouldShowPopup: Boolean, shouldScroll: Boolean) {
        sensorData?.let {
            chartsView.resetXAxis()
            // Marks the charts stale; loadChartsData clears the flag only when it actually
            // dispatches a request, so an offline attempt is retried by refreshIfVisible.
            needsRefresh = true

            // While the header is pinned, the toolbar subtitle shows the chart range and must
            // follow the new chartDate.
            if (isRangeHeaderPinned) {
                updateSubTitle()
            }

            loadChartsData(shouldShowPopup, shouldScroll)
        }
    }

    private fun updateSubTitle() {
        mainToolbar.setMainSubTitle(formatRangeTitle())
    }

    /**
     * Builds the chart series for the selected range from the matching cached response and redraws
     * only if building succeeded; needs sensorData for the thresholds.
     */
    private fun updateChartData() {
        val range = selectedRange
        val startOfRange = DeviceChartActivity.startOfRange(chartDate, range)

        // HOUR and DAY draw from hourDayData, MONTH from weekMonthData; a null range (no tab
        // selected) draws nothing.
        val yesChart = when (range) {
            ChartRange.HOUR, ChartRange.DAY -> chartsView.buildHourDayData(
                hourDayData,
                range,
                startOfRange,
                app.sessionStore.remoteUserSettings
            )
            ChartRange.MONTH -> chartsView.buildWeekMonthData(
                weekMonthData,
                range,
                startOfRange,
                app.sessionStore.remoteUserSettings
            )
            else -> {
                false
            }
        }

        if (yesChart) {
            chartsView.updateCharts(
                chartDate,
                range,
                app.sessionStore.remoteUserSettings,
                sensorData!!.thresholds
            )
        }
    }

    //region Sensor values UI

    private fun bindSensorValues() {
        // The saved user setting picks bar or tile cards; both card sets are created on first use,
        // but only the visible one is filled with values.
        val user = app.sessionStore.userSettings
        val isBarView = user.dataViewType == NewUserSettings.DataView.BAR
        val sensors = if (isBarView) {
            showBarOrTile(true)
            barSensorViews
        } else {
            showBarOrTile(false)
            tileSensorViews
        }

        // sensors refers to these same map objects, so filling them here is still seen by the loop
        // below on the first call.
        if (barSensorViews.isEmpty()) {
            initSensorViews(true)
        }

        if (tileSensorViews.isEmpty()) {
            initSensorViews(false)
        }

        // calibration is only checked for null; the cases below read it as an int and do nothing
        // else with it.
        val airDangerThreshold = sensorData!!.calibration

        for ((type, sensorView) in sensors) {
            sensorData?.let {
                val sensor = it.data.getSensor(type)
                val rangeView = sensorView.findViewById<NewSensorRange>(R.id.range_sensor)

                // The range bar shows the sensor's dot position in the colour named by the
                // reading's colour value.
                rangeView.setProgress(
                    sensor.dot, SensorUtils.getSensorColorByName(
                        applicationContext,
                        sensor.color
                    )
                )

                val textColor = SensorUtils.getSensorTextColor(applicationContext, sensor.colorLevel)
                sensorView.findViewById<TextView>(R.id.txt_value).text = user.formatValue(type, sensor.value)
                sensorView.findViewById<TextView>(R.id.txt_value).setTextColor(textColor)

                var unit = user.getUnit(type)
                // Bar cards are narrow, so a unit such as "a/b" is split onto two lines as "a/"
                // and "b".
                if (isBarView) {
                    unit = unit.replace("/", "/\n")
                }

                sensorView.findViewById<TextView>(R.id.txt_unit).text = unit
                sensorView.findViewById<TextView>(R.id.txt_unit).setTextColor(textColor)

                if (airDangerThreshold != null) {
                    when (type) {
                        Sensor.Type.PM1 -> {
                            val pmDangerThreshold = airDangerThreshold.toInt()
                            val pm1DangerThreshold = airDangerThreshold.toInt()
                        }
                        Sensor.Type.DUST, Sensor.Type.CO2, Sensor.Type.VOC -> {
                            val dangerThreshold = airDangerThreshold.toInt()
                        }
                        else -> {
                        }
                    }
                }

                sensorView.findViewById<TextView>(R.id.txt_sensor).maxLines = 2
                sensorView.findViewById<View>(R.id.txt_calibrating).visibility = View.GONE

                // Tapping a card scrolls to that sensor's chart instead of opening the full chart
                // screen.
                sensorView.setOnClickListener { scrollToChart(type) }
            }
        }
    }

    /**
     * Points barView and tileView at the container for this device model, version 100 and above or
     * below, then shows only the requested one. initSensorViews looks cards up in these
     * containers, so this must run first.
     */
    private fun showBarOrTile(bar: Boolean) {
        barView = if (device!!.version != null && device!!.version!! >= 100) findViewById(R.id.view_bar_aura)
        else findViewById(R.id.view_bar_home)

        tileView = if (device!!.version != null && device!!.version!! >= 100) findViewById(R.id.view_tile_aura)
        else findViewById(R.id.view_tile_home)

        if (bar) {
            barView.visibility = View.VISIBLE
            tileView.visibility = View.GONE
        } else {
            barView.visibility = View.GONE
            tileView.visibility = View.VISIBLE
        }
    }

    /**
     * Shows either the readings and charts or the no-data view, decided by whether sensorData has
     * a serial number.
     */
    private fun updateViews() {
        mainToolbar.setMainTitle(device!!.name)
        if (sensorData != null && sensorData!!.serialNumber != null) {
            dataView.visibility = View.VISIBLE
            noDataView.visibility = View.GONE

            bindSensorValues()

            // Chart data is pushed only when addChartViews returns true.
            if (chartsView.addChartViews()) {
                updateChartData()
            }

            // Called directly so the toolbar subtitle and the range header match the current
            // scroll position without waiting for a scroll event.
            onScrollChanged()
        } else {
            dataView.visibility = View.GONE
            noDataView.visibility = View.VISIBLE

            // The no-data view is shorter, so the scroller goes back to the top before the header
            // state is recomputed.
            scroller.scrollTo(0, 0)
            onScrollChanged()
        }
    }

    //endregion

    fun formatDateTime(date: Calendar?): String {
        // Produces the localized word for today, or the date in "d MMM yyyy", then ", " and the
        // time in "h:mm a"; a null date gives an empty string.
        return if (date != null) {
            val prefix =
                if (DateUtils.isToday(date)) getString(R.string.today) else DateUtils.formatDateLocalized(
                    this,
                    date,
                    datePattern
                )
            prefix + separator + DateUtils.formatTime(this, date, timeFormat)
        } else {
            ""
        }
    }

    /**
     * Subtitle for the pinned header: DAY uses "MMMM d, yyyy", MONTH "MMMM yyyy", and HOUR or no
     * selection uses DeviceFragment.formatDateTime; empty while chartDate is null.
     */
    private fun formatRangeTitle(): String {
        return if (chartDate == null) {
            ""
        } else {
            when (selectedRange) {
                ChartRange.DAY -> DateUtils.formatDateLocalized(
                    applicationContext,
                    chartDate!!,
                    "MMMM d, yyyy"
                )
                ChartRange.MONTH -> DateUtils.formatDateLocalized(
                    applicationContext,
                    chartDate!!,
                    "MMMM yyyy"
                )
                else -> DeviceFragment.formatDateTime(applicationContext, chartDate!!)
            }
        }
    }

    //region Range ui

    private val selectedRange: ChartRange?
        get() = rangeHeaderTab.getTabAt(rangeHeaderTab.selectedTabPosition)?.tag as ChartRange?

    private fun getRangeDate(range: ChartRange?): Calendar? {
        // Returns the newest floored date loaded for a range; the selected range is read from the
        // header tab's tag, which the listener in setupRangeTabs keeps in step with the lower tab
        // row.
        return when (range) {
            ChartRange.HOUR -> hourDate
            ChartRange.DAY -> dayDate
            ChartRange.MONTH -> monthDate
            else -> null
        }
    }

    /**
     * Stores the newest loaded date for a range; callers only pass dates later than the stored
     * one.
     */
    private fun updateCompDate(range: ChartRange?, date: Calendar) {
        when (range) {
            ChartRange.HOUR -> hourDate = date
            ChartRange.DAY -> dayDate = date
            ChartRange.MONTH -> monthDate = date
            else -> {
            }
        }
    }

    //endregion

    private fun compareScroll(i: Int): Int {
        // Returns 1 when scrolling down, -1 when scrolling up and 0 when the position did not
        // change since the last event.
        return when {
            i == lastScrollY -> 0
            i > lastScrollY -> 1
            else -> -1
        }
    }

    /**
     * Single entry point for reloading: device data first, then charts while they are stale. It is
     * a no-op while paused, so the onResume call catches up.
     */
    private fun refreshIfVisible() {
        if (resumed) {
            if (!dataLoaded) {
                loadData()
            } else if (needsRefresh) {
                loadChartsData(true, true)
            }
        }
    }

    /**
     * Fills a tab row with one tab per ChartRange, tagged with the range, and wires a listener
     * that keeps the two rows in sync.
     */
    private fun setupRangeTabs(tabLayout: TabLayout) {
        for (range in ChartRange.values()) {
            val view = layoutInflater.inflate(R.layout.item_appearance_screen_view_tab, null) as TextView
            view.text = getString(range.nameRes)

            // Only HOUR starts with the selected text style; the listener restyles tabs from then
            // on.
            if (range == ChartRange.HOUR) {
                TextViewCompat.setTextAppearance(view, R.style.Appearance_ScreenView_Sel)
            }

            tabLayout.addTab(tabLayout.newTab().setCustomView(view).setTag(range))
        }

        // Selecting a tab in one row selects the same position in the other, which fires that
        // row's listener synchronously. By then the first row already holds the new position, so
        // only the row the user touched reloads.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Tapping the current range again scrolls to the first chart.
            override fun onTabReselected(tab: TabLayout.Tab) {
                scrollToChart(sensorTypes[0])
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val unselectedTab = tab.customView as TextView
                TextViewCompat.setTextAppearance(unselectedTab, R.style.Appearance_ScreenView)
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Keep both range tab rows on the same position
                if (tabLayout == rangeHeaderTab && rangeTab.selectedTabPosition != tab.position) {
                    // Changing the range goes back to the reading's date, and the reload is
                    // delayed 300 ms after the tab change.
                    rangeTab.getTabAt(tab.position)?.select()
                    initChartDate()
                    refreshAfterDelay()
                } else if (tabLayout == rangeTab && rangeHeaderTab.selectedTabPosition != tab.position) {
                    rangeHeaderTab.getTabAt(tab.position)?.select()
                    initChartDate()
                    refreshAfterDelay()

                    // A change from the lower row also scrolls to the charts; a change in the
                    // header row happens while the header is already pinned.
                    scrollToChart(sensorTypes[0])
                }

                val chartTab = tab.customView as TextView
                TextViewCompat.setTextAppearance(chartTab, R.style.Appearance_ScreenView_Sel)
            }

            private fun refreshAfterDelay() {
                // Reloads without a popup, which clears the old range's charts first.
                tabLayout.postDelayed({ refreshCharts(false, true) }, 300)
            }
        })
    }

    /**
     * Regaining a connection retries whatever is still pending: device data or stale charts.
     */
    override fun onConnectivityChanged(isConnected: Boolean) {
        super.onConnectivityChanged(isConnected)
        refreshIfVisible()
    }

    override fun onSensorClick(sensorType: Sensor.Type) {
        openChartActivity(sensorType)
    }

    /**
     * Swipes move the chart by one unit of the selected range; swiping left moves forward in time.
     */
    override fun onSwipeRight() {
        shiftChartDate(-1)
    }

    override fun onSwipeLeft() {
        shiftChartDate(1)
    }

    /**
     * Pinned when the lower tab row is laid out and the scroll has reached the charts' top minus
     * the header height, or while scrollToChart runs; && binds tighter than || here.
     */
    private val isRangeHeaderPinned: Boolean
        get() {
            return rangeTab.y > 0 && scroller.scrollY >= chartsView.y - rangeHeaderView.height || scrollToChart
        }

    /**
     * Both rows get the same tabs; selectedRange reads the header row.
     */
    private fun initTabs() {
        rangeHeaderTab = findViewById(R.id.tab_range_header)
        rangeTab = findViewById(R.id.tab_range)
        setupRangeTabs(rangeHeaderTab)
        setupRangeTabs(rangeTab)
    }

    /**
     * Finds each sensor card by the resource name "view_sensor_" plus the type code inside the
     * current bar or tile container, shows it and fills placeholders until values are bound.
     */
    private fun initSensorViews(
        isBar: Boolean
    ) {
        val cards = if (isBar) barView else tileView
        val pkg = packageName
        val smallDot = resources.getDimensionPixelSize(R.dimen.sensor_range_circle_small)

        for (type in sensorTypes) {
            val cardRes = resources.getIdentifier("view_sensor_${type.code}", "id", pkg)
            val card = cards.findViewById<View>(cardRes)

            card.visibility = View.VISIBLE

            card.findViewById<TextView>(R.id.txt_sensor).setText(type.getShortNameRes(applicationContext))
            // "--" shows until bindSensorValues writes a reading.
            card.findViewById<TextView>(R.id.txt_value).text = "--"

            // Bar cards get the regular icon and hide the calibrating label; tile cards get the
            // medium icon and the small range dot.
            if (isBar) {
                card.findViewById<ImageView>(R.id.img_sensor).setImageResource(type.getIconRes(applicationContext))
                card.findViewById<View>(R.id.txt_calibrating).visibility = View.GONE

                barSensorViews[type] = card
            } else {
                card.findViewById<ImageView>(R.id.img_sensor).setImageResource(type.getMediumIconRes(applicationContext))
                card.findViewById<NewSensorRange>(R.id.range_sensor).setDotSize(smallDot)

                tileSensorViews[type] = card
            }
        }
    }

    //region Setup

    private fun setupToolbar() {
        // The toolbar acts as the action bar, with a close icon in place of the up arrow and the
        // title hidden, because the title and subtitle are set on MainToolbar directly.
        mainToolbar = findViewById(R.id.toolbar)
        setSupportActionBar(mainToolbar)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.menu_close)

        findViewById<View>(R.id.appbar).setBackgroundResource(R.drawable.shape_toolbar_underline)
    }

    private fun initViews() {
        mainLoadView = findViewById(R.id.load_main)

        scroller = findViewById(R.id.scroll_sensors)

        dataView = findViewById(R.id.view_data)
        noDataView = findViewById(R.id.view_nodata)
        sensorsView = findViewById(R.id.view_sensors)
        calibratingView = findViewById(R.id.view_calibrating)
        rangeHeaderView = findViewById(R.id.view_range_header)
        chartsView = findViewById(R.id.view_charts)

        // Defaults only; showBarOrTile re-picks both containers by device version before any card
        // is used.
        barView = findViewById(R.id.view_bar_home)
        tileView = findViewById(R.id.view_tile_home)

        // Every scroll of the sensor list goes through onScrollChanged, which snaps, pins the
        // header and updates the subtitle.
        scroller.viewTreeObserver.addOnScrollChangedListener(this)
        // Any touch ends the programmatic-scroll state; returning false lets the scroller handle
        // the touch as usual.
        scroller.setOnTouchListener { v: View?, event: MotionEvent? -> scrollToChart = false; false }

        chartsView.setSensorChartListener(this)

        // Devices with version 100 or above use the SENSOR_TYPE_AURA set, others the
        // SENSOR_TYPE_HOMES set, both for the cards and for the charts.
        val version = device!!.version
        sensorTypes = ArrayList(if (version != null && version >= 100) {
            listOf(*NewSensorData.SENSOR_TYPE_AURA)
        } else {
            listOf(*NewSensorData.SENSOR_TYPE_HOMES)
        })

        if (version != null && version >= 100) {
            chartsView.sortSensorTypes(NewSensorData.SENSOR_TYPE_AURA, false)
        } else {
            chartsView.sortSensorTypes(NewSensorData.SENSOR_TYPE_HOMES, true)
        }

        // Display order comes from each type's sort number for the device family, not from the
        // array order.
        sensorTypes = sensorTypes.sortedWith(compareBy {
            val isHome = (device!!.version == null || device!!.version!! < 100)
            it.getSensorSortNumber(isHome)
        }).toMutableList()

        // Tabs must exist before updateViews, because the chart updates read selectedRange from
        // the header tab row.
        initTabs()
        updateViews()
    }

    //endregion

    //region Request stuff

    private fun isSameDate(): Boolean {
        // Compares chartDate and the reading's date at the start of the selected range, formatted
        // with that range's pattern, so two dates in the same range match. Returns true when
        // either date is missing.
        return if (chartDate != null && sensorData != null && sensorData!!.calendarDate != null) {
            val rangeDate = DeviceChartActivity.startOfRange(chartDate!!, this.selectedRange)
            val chartDate = DateUtils.formatDateWithPattern(
                rangeDate,
                DeviceChartActivity.getFormatPattern(this.selectedRange)
            )
            val resultDate = DateUtils.formatDateWithPattern(
                DeviceChartActivity.startOfRange(sensorData!!.calendarDate, this.selectedRange),
                DeviceChartActivity.getFormatPattern(this.selectedRange)
            )

            chartDate.equals(resultDate, ignoreCase = true).also {
                Logger.debug(
                    this@NewMainDevicesOfflineActivity,
                    "https: date comp: $it $resultDate == $chartDate"
                )
            }
        } else {
            true
        }
    }

    /**
     * Forward shifts are refused while the chart already shows the range that holds the latest
     * reading, so the chart can't move past the newest data; backward shifts go through once a
     * chart date is set.
     */
    private fun shiftChartDate(i: Int) {
        if (chartDate != null && (i != 1 || !isSameDate())) {
            when (selectedRange) {
                ChartRange.HOUR -> chartDate!!.add(Calendar.HOUR_OF_DAY, i)
                ChartRange.DAY -> chartDate!!.add(Calendar.DATE, i)
                ChartRange.MONTH -> chartDate!!.add(Calendar.MONTH, i)
                else -> {
                }
            }
            refreshCharts(shouldShowPopup = false, shouldScroll = true)
        }
    }

    /**
     * Status 400 closes the screen. SUCCESS and API_ERROR are handled the same way and hide the
     * loader; other statuses are ignored.
     */
    private fun handleDeviceResponse(response: ApiResponse<NewSensorDeviceData>) {
        when {
            response.statusCode == 400 -> finish()
            response.status != null -> when (response.status!!) {
                ApiResponse.ResponseStatus.SUCCESS,
                ApiResponse.ResponseStatus.API_ERROR -> {
                    mainLoadView.visibility = View.GONE
                    dataLoaded = true
                    val data = response.data

                    // A response with a serial number is only adopted as sensorData while the
                    // selected range has no chart data yet, and then chartDate is reset to its
                    // reading date and the charts reload with the popup.
                    if (data != null && data.serialNumber != null) {
                        val userSettings = data.userSettings

                        if (userSettings != null) {
                            app.sessionStore.updateUserSettings(userSettings)
                        }

                        if ((selectedRange == ChartRange.MONTH && weekMonthData == null) ||
                            (selectedRange != ChartRange.MONTH && hourDayData == null)
                        ) {
                            chartDate = data.calendarDate?.clone() as? Calendar ?: Calendar.getInstance()
                            sensorData = data
                            refreshCharts(shouldShowPopup = true, shouldScroll = false)
                        }
                    } else {
                        // Without a serial number the response replaces sensorData and is cached
                        // in the session store, so updateViews shows the no-data view.
                        sensorData = data
                        app.sessionStore.putSensorDeviceData(device!!.serialNumber, data)
                    }

                    // needsRefresh was just cleared if refreshCharts dispatched a request, so
                    // refreshIfVisible normally loads nothing more here.
                    updateViews()
                    refreshIfVisible()
                }
                else -> {
                }
            }
        }
    }

    /**
     * range and date are the values captured when the request was made, so the result is stored
     * for that range and date.
     */
    private fun handleHourDayResponse(range: ChartRange?, date: Calendar, response: ApiResponse<NewSensorHourDayData>) {
        when {
            response.statusCode == 400 -> finish()
            response.status != null -> when (response.status!!) {
                ApiResponse.ResponseStatus.SUCCESS -> {
                    // chartDate takes a copy of the requested date, so a later shift does not
                    // alter the date object the request used.
                    chartsLoaded = true
                    hourDayData = response.data
                    chartDate = date.clone() as Calendar

                    updateViews()
                    updateChartData()

                    chartsView.updateDateFormat(range, DeviceChartActivity.startOfRange(date, range))

                    refreshIfVisible()

                    // Cache key for this response; the same pattern builds the lookup key in
                    // loadChartsData.
                    val toShow = DateUtils.formatDateWithPattern(date, DeviceChartActivity.getKeyPattern(range))
                    val loaded = getRangeDate(range)
                    val compDate = DeviceChartActivity.floorToRange(date, range)

                    // Keeps only the newest floored date per range; an older response leaves it as
                    // it is.
                    if (loaded == null || compDate.after(loaded)) {
                        updateCompDate(range, compDate)
                    }

                    // Creates the map for this range on first use, then stores or overwrites the
                    // entry under the date key.
                    val cacheEntry = chartCache[range]

                    if (cacheEntry != null) {
                        for (k in cacheEntry.keys) Logger.info(
                            this@NewMainDevicesOfflineActivity,
                            "https: $range $k"
                        )

                        cacheEntry[toShow] = hourDayData
                    } else {
                        val datMap: MutableMap<String, BaseModel?> = HashMap()
                        chartCache[range] = datMap
                        datMap[toShow] = hourDayData
                    }
                }
                // API_ERROR clears the range's charts; a 404 shows the no-data state on every
                // chart.
                ApiResponse.ResponseStatus.API_ERROR -> {
                    chartsLoaded = true
                    chartsView.setLoading(false)
                    chartsView.clearCharts(range)

                    if (response.statusCode == 404) {
                        chartsView.showNoDataAll(selectedRange)
                    }

                    refreshIfVisible()
                }
                // A connection error only marks the charts stale, so the next refreshIfVisible
                // sends the request again.
                ApiResponse.ResponseStatus.CONNECTION_ERROR -> needsRefresh = true
                else -> {
                }
            }
        }
    }

    /**
     * Same flow as handleHourDayResponse, storing week/month data for the MONTH range.
     */
    private fun handleWeekMonthResponse(range: ChartRange?, date: Calendar, response: ApiResponse<NewSensorWeekMonthData>) {
        when {
            response.statusCode == 400 -> finish()
            response.status != null -> when (response.status!!) {
                ApiResponse.ResponseStatus.SUCCESS -> {
                    chartsLoaded = true
                    weekMonthData = response.data
                    chartDate = date.clone() as Calendar

                    updateViews()
                    updateChartData()

                    chartsView.updateDateFormat(range, DeviceChartActivity.startOfRange(date, range))

                    refreshIfVisible()

                    val toShow = DateUtils.formatDateWithPattern(date, DeviceChartActivity.getKeyPattern(range))
                    val loaded = getRangeDate(range)
                    val compDate = DeviceChartActivity.floorToRange(date, range)

                    if (loaded == null || compDate.after(loaded)) {
                        updateCompDate(range, compDate)
                    }

                    val cacheEntry = chartCache[range]

                    if (cacheEntry != null) {
                        for (k in cacheEntry.keys) Logger.info(
                            this@NewMainDevicesOfflineActivity,
                            "https: $range $k"
                        )

                        cacheEntry[toShow] = weekMonthData
                    } else {
                        val datMap: MutableMap<String, BaseModel?> = HashMap()
                        chartCache[range] = datMap
                        datMap[toShow] = weekMonthData
                    }
                }
                ApiResponse.ResponseStatus.API_ERROR -> {
                    chartsLoaded = true
                    chartsView.setLoading(false)
                    chartsView.clearCharts(range)

                    if (response.statusCode == 404) {
                        chartsView.showNoDataAll(selectedRange)
                    }

                    refreshIfVisible()
                }
                ApiResponse.ResponseStatus.CONNECTION_ERROR -> needsRefresh = true
                else -> {
                }
            }
        }
    }

    /**
     * Offline, a snackbar is shown; its dismissal calls refreshIfVisible to try again.
     */
    private fun loadData() {
        if (isConnected) {
            cancelPendingRefresh()

            if (sensorData == null) {
                // The full-screen loader shows only when there are no readings at all to display.
                mainLoadView.visibility = View.VISIBLE
            }

            // Only one device request is kept active at a time.
            if (deviceRequest != null && !deviceRequest!!.isCanceled) {
                deviceRequest!!.cancel()
            }

            deviceRequest = ApiRequests.deviceData(device!!.serialNumber, this, this)
            apiHelper.dispatchRequest(deviceRequest)
        } else {
            showSnackbar(0, mainLoadView, this)
        }
    }

    /**
     * Serves the selected range and chartDate from chartCache when possible, otherwise cancels any
     * running chart request and sends a new one.
     */
    private fun loadChartsData(shouldShowPopup: Boolean, shouldScroll: Boolean) {
        val range = selectedRange
        // Works on a copy, so the request and the cache lookup use a fixed date even if chartDate
        // changes meanwhile.
        val date = chartDate!!.clone() as Calendar
        val rangeDate = DeviceChartActivity.startOfRange(date, range)
        val loadedDate = getRangeDate(range)
        val comparisonDate: Calendar = DeviceChartActivity.floorToRange(date, range)
        val toShow: String = DateUtils.formatDateWithPattern(date, DeviceChartActivity.getKeyPattern(range))

        // Without a popup the old data is dropped and the charts are emptied; with a popup they
        // stay and only the no-data state is reset.
        if (!shouldShowPopup) {
            hourDayData = null
            weekMonthData = null
            chartsView.clearCharts(range)
        } else {
            chartsView.updateNoDataState(false, range)
        }

        Logger.verbose(
            this@NewMainDevicesOfflineActivity, "chart: cache " + range + " " + toShow + " " + !comparisonDate.after(
                loadedDate
            ) + " (" + DateUtils.formatDate(loadedDate) + " -- " + DateUtils.formatDate(comparisonDate) + ")"
        )

        // Use cached chart data when this range was already loaded for the date
        if (loadedDate != null && !comparisonDate.after(loadedDate) && chartCache[range] != null) {
            // Cache hits need a date not after the newest loaded for this range, so a date past it
            // always goes to the network.
            val cacheEntry = chartCache[range]!!

            if (cacheEntry[toShow] != null) {
                // A cached value of the wrong type fails the cast, which is logged, and then the
                // request goes out as usual.
                try {
                    if (range == ChartRange.MONTH) {
                        weekMonthData = cacheEntry[toShow] as NewSensorWeekMonthData?
                    } else {
                        hourDayData = cacheEntry[toShow] as NewSensorHourDayData?
                    }

                    chartsView.updateDateFormat(range, rangeDate)

                    chartDate = date.clone() as Calendar

                    updateChartData()
                    return
                } catch (e: Exception) {
                    Logger.error(e)
                }
            }
        }

        if (isConnected) {
            dismissSnackbar()

            // A silent refresh of already loaded charts without scrolling skips the loading state.
            if (shouldScroll || !shouldShowPopup || !chartsLoaded) {
                chartsView.setLoading(true)
            }

            chartsView.updateDateFormat(range, rangeDate)

            // Drops queued requests tagged with this activity before reusing the queue.
            if (chartSubscription != null) {
                chartSubscription!!.cancelAll(this@NewMainDevicesOfflineActivity)
            }

            if (chartSubscription == null) {
                chartSubscription = AuthSessionManager.createDefaultQueue(applicationContext)
            }

            // Nulling the listener first keeps a late reply from the cancelled request out of the
            // handlers.
            if (chartRequest != null && !chartRequest!!.isCanceled) {
                chartRequest!!.listener = null
                chartRequest!!.cancel()
            }

            // The listener maps the endpoint index to ApiRequests.Endpoint and parses the body as
            // hour/day or week/month data.
            chartRequest = ApiRequests.dataByChartType(
                device!!.serialNumber, range, rangeDate, chartSubscription, this@NewMainDevicesOfflineActivity,
                object : ApiRequest.ApiRequestListener {
                    override fun onResponseError(endpoint: Int, hasInternet: Boolean, code: Int, response: String) {
                        Logger.info(this, response)
                        when (ApiRequests.Endpoint.values()[endpoint]) {
                            ApiRequests.Endpoint.DATA_DAY,
                            ApiRequests.Endpoint.DATA_HOUR -> {
                                val apiResponse =
                                    ApiRequests.parseObjectResponse(hasInternet, code, response, NewSensorHourDayData::class.java)
                                            as ApiResponse<NewSensorHourDayData>
                                handleHourDayResponse(range, date, apiResponse)
                            }
                            ApiRequests.Endpoint.DATA_MONTH -> {
                                val apiResponse =
                                    ApiRequests.parseObjectResponse(hasInternet, code, response, NewSensorWeekMonthData::class.java)
                                            as ApiResponse<NewSensorWeekMonthData>
                                handleWeekMonthResponse(range, date, apiResponse)
                            }
                            else -> {
                            }
                        }
                    }

                    // An unauthorized token closes the screen through finishWithResult.
                    override fun onTokenUnauthorized(endpoint: Int) {
                        finishWithResult()
                    }
                }
            )

            // Cleared only here, after the request is built; a cache hit or being offline leaves
            // the flag as it was.
            needsRefresh = false

            apiHelper.dispatchRequest(chartRequest)
        }
    }

    /**
     * Device-data replies of any status are delivered here and parsed into an ApiResponse; other
     * endpoints are ignored.
     */
    override fun onResponseError(endpoint: Int, hasInternet: Boolean, code: Int, response: String) {
        when (ApiRequests.Endpoint.values()[endpoint]) {
            ApiRequests.Endpoint.DEVICE_DATA -> {
                val apiResponse =
                    ApiRequests.parseObjectResponse(hasInternet, code, response, NewSensorDeviceData::class.java)
                            as ApiResponse<NewSensorDeviceData>
                handleDeviceResponse(apiResponse)
            }
            else -> {
            }
        }
    }

    override fun onTokenUnauthorized(endpoint: Int) {
        finishWithResult()
    }

    override fun onSnackbarDismissed(requestCode: Int) {
        refreshIfVisible()
    }

    //endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts connectivity observation before the layout is set, so onConnectivityChanged can
        // reach refreshIfVisible.
        observeConnectivity()
        setContentView(R.layout.activity_main_device_offline)
        app = uhooApp
        apiHelper = app.dataComponent

        // The device and cached readings come from the intent extras "extra_device" and
        // "extra_sensor_data".
        device = intent.getSerializableExtra("extra_device") as DeviceV2

        if (device == null) {
            finish()
            return
        }

        sensorData = intent.getSerializableExtra("extra_sensor_data") as NewSensorDeviceData

        setupToolbar()
        // initViews needs the device version to choose the sensor set and card containers.
        initViews()
    }

    override fun onResume() {
        super.onResume()
        // Set before refreshIfVisible, which loads nothing while resumed is false.
        resumed = true

        dismissSnackbar()

        refreshIfVisible()
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels requests tagged with this activity on the shared helper; the chart queue is
        // stopped on its own.
        apiHelper.cancelRequests(this)

        if (chartSubscription != null) {
            chartSubscription!!.cancelAll(this)
            chartSubscription!!.stop()
        }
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

    /**
     * Snaps the scroller between the top and the charts and switches the toolbar subtitle between
     * the reading time and the chart range.
     */
    override fun onScrollChanged() {
        val y = rangeTab.y
        val height = rangeTab.height
        // Distance from the top of the visible area to the bottom of the lower tab row.
        val belowRangeTab = y + height - scroller.scrollY
        val scrollDirection = compareScroll(scroller.scrollY)
        val rangePinned = isRangeHeaderPinned

        // Scrolling down while that row's bottom is inside the visible area jumps to the charts;
        // scrolling up while unpinned returns to the top.
        if (scrollDirection == 1 && (belowRangeTab < scroller.height) && !rangePinned) {
            scrollToChart(sensorTypes.get(0))
        } else if (scrollDirection == -1 && !rangePinned) {
            scroller.smoothScrollTo(0, 0)
        }

        // Pinned shows the range header and the range title. Otherwise the subtitle shows the time
        // of the device's first data entry in the device's city, and the header turns INVISIBLE,
        // which keeps its layout space.
        if (rangePinned) {
            updateSubTitle()
            rangeHeaderView.visibility = View.VISIBLE
        } else {
            mainToolbar.setMainSubTitle(
                getString(R.string.main_device_offline_data_from, formatDateTime(
                    (device!!.data.get(0) as DeviceData).getCalendarDate(device!!.city)
                ))
            )
            rangeHeaderView.visibility = View.INVISIBLE
        }

        // Saved last, so the next event compares against this position.
        lastScrollY = scroller.scrollY
    }
}

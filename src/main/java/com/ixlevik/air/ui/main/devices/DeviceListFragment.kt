/*
 * Shows one device's page: a virus index card and sensor cards for the latest reading, or a
 * no-data or offline panel, plus charts of sensor history for an HOUR, DAY or MONTH range. The
 * device comes from the fragment arguments and is looked up again by serial number in
 * app.sessionStore.devicesV2, whose first data entry serves as the current reading. Chart requests
 * go through DeviceChartViewModel. Its LiveData observers store each payload in hourDayData or
 * weekMonthData, draw it through SensorChartsViewV2, and cache it per range under a formatted
 * date; refreshChartData reuses a cached entry only when the visible sensors' settings still
 * match. The start-up order matters: onCreate injects and reads the argument, then onViewCreated
 * sets app before it builds tabs, observers, panels and the scroll listener.
 */
package com.ixlevik.air.ui.main.devices

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.ixlevik.air.api.model.NewSensorData
import com.ixlevik.air.api.model.NewSensorHourDayData
import com.ixlevik.air.api.model.NewSensorWeekMonthData
import com.ixlevik.air.api.model.Sensor
import com.ixlevik.air.api.model.VirusIndex
import com.ixlevik.air.app.core.UhooApp
import com.ixlevik.air.app.screens.base.BaseFragment
import com.ixlevik.air.app.screens.device.DeviceChartActivity
import com.ixlevik.air.app.screens.sensors.SensorDetailsActivity
import com.ixlevik.air.data.remote.models.DeviceData
import com.ixlevik.air.data.remote.models.DeviceV2
import com.ixlevik.air.data.remote.models.Score
import com.ixlevik.air.data.remote.models.SensorV2
import com.ixlevik.air.data.remote.models.UserSettings
import com.ixlevik.air.di.core.FragmentInjectable
import com.ixlevik.air.ui.main.MainActivity
import com.ixlevik.air.ui.main.index.VirusIndexActivity
import com.ixlevik.air.util.DateUtils
import com.ixlevik.air.util.UiUtils
import com.ixlevik.air.util.toNewSensorData
import com.uhooair.biz.R
import app.transmit.Logger
import dagger.android.support.AndroidSupportInjection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.Serializable
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import javax.inject.Inject
import kotlin.math.abs

/**
 * Listens to the scroll view, to the btnConnect and btnData buttons, and to the charts view. A
 * swipe on the charts moves chartDate by one step of the selected range. A tap on a sensor chart
 * opens the full chart screen for that sensor.
 */
class DeviceListFragment : BaseFragment(), FragmentInjectable, ViewTreeObserver.OnScrollChangedListener, View.OnClickListener, SensorChartsViewV2.SensorChartListener {
    /**
     * onAttach requires the host activity to implement this and throws if it does not. onHomeUp is
     * called for the home menu item, and onDeviceUpdated is called from notifyCallbackDevice.
     */
    interface FragmentCallback {
        fun onHomeUp()
        fun onDeviceUpdated(device: DeviceV2)
    }

    /**
     * scrollToChart sets this to true and nothing here sets it back to false. From then on
     * isChartsVisible reports true even when the charts are scrolled out of view.
     */
    private var scrolledToChart = false
    /**
     * onCreate reads this from the arguments, and refreshDevice replaces it with the stored device
     * that has the same serial number. Many methods use device!!, so they need onCreate to have
     * run with arguments.
     */
    private var device: DeviceV2? = null
    /**
     * Tracks whether the scroll view is past its top. It changes only when the scroll position
     * crosses zero, and it drives the parent tab bar and the toolbar titles.
     */
    private var scrolledDown = false
    private var callback: FragmentCallback? = null
    private lateinit var viewModel: DeviceChartViewModel

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Holds the last vertical offset seen by the scroll handlers.
     */
    private var scrollY = 0
    /**
     * onViewReady sets this from uhooApp. Anything that reads the session store through app, such
     * as deviceData, must run after that.
     */
    private lateinit var app: UhooApp
    /**
     * onCreate fixes this value, and refreshDevice looks devices up by it, so the page always
     * follows the same physical device.
     */
    private var serialNumber: String? = null
    /**
     * Holds the HOUR and DAY chart payload and is used while one of those ranges is selected. It
     * is filled by the ViewModel observer or by a cache hit in refreshChartData, and
     * refreshChartData clears it when called without the cache.
     */
    private var hourDayData: NewSensorHourDayData? = null
    /**
     * Holds the MONTH chart payload and follows the same life cycle as hourDayData.
     */
    private var weekMonthData: NewSensorWeekMonthData? = null
    private val sensorTypes: Array<Sensor.Type> = NewSensorData.SENSOR_TYPES
    /**
     * dateFormat, timeFormat and separator build the "date, time" text in formatDateTime and the
     * last-online text in updateOfflineViews.
     */
    private val dateFormat: String = "d MMM yyyy"
    private val timeFormat: String = "h:mm a"
    private val separator: String = ", "
    /**
     * Stays true until the first scheduleChartUpdate pass on a view builds the chart views.
     * onDestroyView sets it back to true, so a recreated view builds them again.
     */
    private var chartLoadPending = true
    /**
     * Holds the date the charts show. updateChartDate sets it from the latest reading, and
     * shiftChartDate moves it by one range step.
     */
    private var chartDate: Calendar = Calendar.getInstance()
    /**
     * These three fields each hold the newest floored date cached so far for one range: HOUR uses
     * dayRangeDate, DAY uses monthRangeDate and MONTH uses weekRangeDate. The cache methods only
     * ever move them forward.
     */
    private var weekRangeDate: Calendar = Calendar.getInstance()
    private var monthRangeDate: Calendar = Calendar.getInstance()
    private var dayRangeDate: Calendar = Calendar.getInstance()
    /**
     * The range caches last for the life of the fragment instance. Nothing here evicts entries,
     * and caching the same key again overwrites the old entry.
     */
    private val weekMonthCache: MutableMap<DeviceChartActivity.ChartRange?, MutableMap<String?, NewSensorWeekMonthData>?> = HashMap()
    private val hourDayCache: MutableMap<DeviceChartActivity.ChartRange, MutableMap<String, NewSensorHourDayData>?> = HashMap()
    /**
     * refreshDevice fills this with the Aura or Homes sensor list, depending on the device
     * version. sameSensorSettings compares only these types, so while the list is empty any two
     * settings match.
     */
    private var visibleSensorTypes: ArrayList<Sensor.Type> = ArrayList()

    /**
     * Looks the view up on every call, so it works only while the fragment has a view; requireView
     * throws otherwise.
     */
    private fun viewCharts(): SensorChartsViewV2 =
        requireView().findViewById(R.id.viewCharts)

    /**
     * Requests fresh data and skips the cache. It starts from the beginning of the range
     * containing a copy of chartDate and formats that as "yyyy-MM-dd HH:mm:ss". MONTH goes to the
     * week/month request and the other ranges go to the hour/day request. The charts are cleared
     * first, and the result comes back through the observers set up in observeViewModel.
     */
    private fun loadChartData() {
        val range = selectedRange
        val calendar = DeviceChartActivity.startOfRange(
            chartDate.clone() as Calendar,
            range
        )
        viewCharts().updateDateFormat(range, calendar)
        viewCharts().setLoading(true)
        val dateText =
            DateUtils.formatDateWithPattern(calendar, "yyyy-MM-dd HH:mm:ss")
        if (range === DeviceChartActivity.ChartRange.MONTH) {
            viewCharts().clearCharts(range)
            viewModel.loadWeekMonthData(device?.serialNumber!!, dateText)
        } else {
            viewCharts().clearCharts(range)
            viewModel.loadHourDayData(range, device?.serialNumber!!, dateText)
        }
    }

    /**
     * Tries the cache first. isCacheEnabled decides only whether the charts on screen are kept
     * (the no-data state is just hidden) or cleared together with both payload fields, and the
     * cache lookup below runs in either case. On a miss it requests data for the start of the
     * range, and the loader shows only if isProgressEnabled is true or the cache flag is off.
     */
    private fun refreshChartData(isCacheEnabled: Boolean, isProgressEnabled: Boolean) {
        val range = selectedRange
        val calendar = chartDate.clone() as Calendar
        val sensorSettings = app.sessionStore.remoteUserSettings
        // calendar1 is the start of the range, used for the header and the request. calendar3 is
        // the floored date, checked against calendar2, the newest date cached for this range.
        // dateText2 is the cache key.
        val calendar1 = DeviceChartActivity.startOfRange(calendar, range)
        val calendar2 = getRangeDate(range)
        val calendar3 = DeviceChartActivity.floorToRange(calendar, range)
        val dateText2 = DateUtils.formatDateWithPattern(
            calendar,
            DeviceChartActivity.getKeyPattern(range)
        )
        var hasData = false
        if (isCacheEnabled) {
            viewCharts().updateNoDataState(false, range)
        } else {
            hourDayData = null
            weekMonthData = null
            viewCharts().clearCharts(range)
        }
        // The cache is read only if the floored chart date is not later than the newest date
        // already cached for this range. For example, swiping past the newest cached MONTH period
        // always goes to the network.
        if (calendar2 != null && !calendar3.after(calendar2)) {
            // The cache is keyed first by range, then by chartDate formatted with
            // getKeyPattern(range), so two dates that format the same share one entry.
            if (weekMonthCache[range] != null && weekMonthCache[range]!![dateText2] != null || hourDayCache[range] != null && hourDayCache[range]!![dateText2] != null) {
                try {
                    if (range === DeviceChartActivity.ChartRange.MONTH) {
                        // A cached entry without userSettings, or a key found only in the other
                        // range's map, throws at the !! below. The catch logs it, and the code
                        // falls through to a fresh request.
                        val weekMonthData = weekMonthCache[range]?.get(dateText2)
                        val userSettings =
                            app.sessionStore.toRemoteSettings(weekMonthData?.userSettings!!)
                        // A cached payload is used only if the settings it was built with match
                        // the current settings for every visible sensor. Otherwise the charts
                        // could show values in outdated units or scales, so the data is fetched
                        // again.
                        if (sameSensorSettings(userSettings, sensorSettings)) {
                            this.weekMonthData = weekMonthData
                            hasData = true
                        }
                    } else {
                        val hourDayData = hourDayCache[range]?.get(dateText2)
                        val userSettings =
                            app.sessionStore.toRemoteSettings(hourDayData?.userSettings!!)
                        if (sameSensorSettings(userSettings, sensorSettings)) {
                            this.hourDayData = hourDayData
                            hasData = true
                        }
                    }
                    if (hasData) {
                        viewCharts().updateDateFormat(range, calendar1)
                        chartDate = calendar.clone() as Calendar
                        // Draws from the field that was just filled, and the return skips the
                        // network request.
                        updateCharts()
                        return
                    }
                } catch (e: Exception) {
                    Logger.error(e)
                }
            }
        }
        // When the cache is enabled and progress is off, the current charts stay on screen without
        // a loader until the new data arrives.
        if (isProgressEnabled || !isCacheEnabled) {
            viewCharts().setLoading(true)
        }
        viewCharts().updateDateFormat(range, calendar1)
        val dateText =
            DateUtils.formatDateWithPattern(calendar1, "yyyy-MM-dd HH:mm:ss")
        if (range === DeviceChartActivity.ChartRange.MONTH) {
            viewModel.loadWeekMonthData(device?.serialNumber!!, dateText)
        } else {
            viewModel.loadHourDayData(range, device?.serialNumber!!, dateText)
        }
    }

    /**
     * When there is no reading or the reading has no date for the device's city, this uses the
     * current time. Otherwise it works on a copy, so later swipes change only chartDate's own
     * instance.
     */
    private fun updateChartDate() {
        val deviceData = deviceData
        val calendarDate =
            deviceData?.getCalendarDate(device!!.city)
        chartDate = if (calendarDate == null) {
            Calendar.getInstance()
        } else {
            deviceData!!.getCalendarDate(device!!.city)!!
                .clone() as Calendar
        }
    }

    /**
     * Returns the measured height of the index container, which is 0 before layout.
     */
    private val indexHeight: Int
        private get() {
            val linearLayout =
                requireView().findViewById<LinearLayout>(R.id.viewIndex)
            return linearLayout.height
        }

    /**
     * SensorAdapter calls this when a sensor card is tapped. fling(0) stops any fling in progress.
     * After 30 ms the scroll view smooth-scrolls to the chart's top within its parent plus the
     * heights of the sensor list, the index area and the parent's tab bar.
     */
    private fun scrollToChart(sensorType: Sensor.Type) {
        val chartView = viewCharts().getSensorView(sensorType)
        scrolledToChart = true
        val scrollView =
            requireView().findViewById<NestedScrollView>(R.id.scrollView)
        scrollView.fling(0)
        scrollView.postDelayed({
            val scrollView1 =
                requireView().findViewById<NestedScrollView>(
                    R.id.scrollView
                )
            val y =
                chartView.top + requireView().findViewById<RecyclerView>(R.id.recyclerViewSensors).height + indexHeight + parentCallback.tabHeight
            scrollView1.smoothScrollTo(0, y)
        }, 30L)
    }

    /**
     * Moves the newest-cached marker for a range. For example, caching HOUR data updates
     * dayRangeDate.
     */
    private fun setRangeDate(range: DeviceChartActivity.ChartRange, date: Calendar) {
        when (range) {
            DeviceChartActivity.ChartRange.HOUR -> dayRangeDate = date
            DeviceChartActivity.ChartRange.DAY -> monthRangeDate = date
            DeviceChartActivity.ChartRange.MONTH -> weekRangeDate = date
        }
    }

    /**
     * Uses the same range-to-field mapping as setRangeDate and never returns null.
     */
    private fun getRangeDate(range: DeviceChartActivity.ChartRange): Calendar? {
        return when (range) {
            DeviceChartActivity.ChartRange.HOUR -> dayRangeDate
            DeviceChartActivity.ChartRange.DAY -> monthRangeDate
            DeviceChartActivity.ChartRange.MONTH -> weekRangeDate
        }
    }

    /**
     * Sends the chart screen the device, the current readings converted with the current user
     * settings, chartDate, the selected range, the payload for that range (which may be null) and
     * the tapped sensor.
     */
    private fun openSensorChart(sensor: Sensor.Type) {
        val chartIntent =
            Intent(requireContext(), DeviceChartActivity::class.java)
        chartIntent.putExtra(
            "extra_device",
            device
        )
        val newSensorData = device!!.toNewSensorData(
            app.sessionStore.toUserSettings(app.sessionStore.remoteUserSettings)
        )
        chartIntent.putExtra(
            "extra_sensor_data",
            newSensorData
        )
        chartIntent.putExtra(
            "extra_device_chart_date",
            chartDate
        )
        chartIntent.putExtra(
            "extra_device_chart_data_range",
            selectedRange
        )
        val chartData: Any? =
            if (selectedRange === DeviceChartActivity.ChartRange.MONTH) weekMonthData else hourDayData
        chartIntent.putExtra(
            "extra_device_chart_data",
            chartData as Serializable?
        )
        chartIntent.putExtra("extra_sensor", sensor)
        startActivityForResult(chartIntent, 0)
    }

    /**
     * Passes the current reading as it is stored, with no conversion.
     */
    private fun openVirusIndex() {
        val virusIntent = Intent(context, VirusIndexActivity::class.java)
        virusIntent.putExtra("extra_device", device)
        virusIntent.putExtra("extra_sensor_data", deviceData)
        startActivityForResult(virusIntent, 0)
    }

    /**
     * Sends the offline screen the device and its readings converted with the current user
     * settings.
     */
    private fun openOfflineScreen() {
        val virusIntent = Intent(context, NewMainDevicesOfflineActivity::class.java)
        virusIntent.putExtra("extra_device", device)
        val newSensorData = device!!.toNewSensorData(
            app.sessionStore.toUserSettings(app.sessionStore.remoteUserSettings)
        )
        virusIntent.putExtra("extra_sensor_data", newSensorData)
        startActivityForResult(virusIntent, 0)
    }

    /**
     * Uses request code 101, unlike the other screens, which use 0.
     */
    private fun openMoreOptions() {
        val modalIntent = Intent(requireActivity(), DevicesOptionsModalActivity::class.java)
        modalIntent.putExtra("extra_title", getString(R.string.more))
        modalIntent.putExtra("extra_device", device)
        startActivityForResult(modalIntent, 101)
    }

    /**
     * Does nothing when there is no reading. It always goes to the network through loadChartData,
     * and it updates the toolbar subtitle only while the charts are in view.
     */
    private fun fetchCharts() {
        if (deviceData != null) {
            viewCharts().resetXAxis()
            chartsUpdating = true
            if (isChartsVisible) {
                updateToolbarSubtitle()
            }
            loadChartData()
        }
    }

    /**
     * Takes the same guard and subtitle steps as fetchCharts but goes through refreshChartData, so
     * a cached payload can be used.
     */
    private fun reloadCharts(
        isCachedEnabled: Boolean,
        isLoadingEnabled: Boolean
    ) {
        if (deviceData != null) {
            viewCharts().resetXAxis()
            chartsUpdating = true
            if (isChartsVisible) {
                updateToolbarSubtitle()
            }
            refreshChartData(isCachedEnabled, isLoadingEnabled)
        }
    }

    private var chartsUpdating: Boolean = false

    /**
     * Sets the subtitle from dateTitle, so it follows the selected range.
     */
    private fun updateToolbarSubtitle() {
        mainActivity.toolbar.setMainSubTitle(dateTitle)
    }

    /**
     * Draws the payload for the selected range: HOUR and DAY use hourDayData, and MONTH uses
     * weekMonthData. The build call returns whether there was anything to plot, and only then are
     * the charts updated with the user settings and the device thresholds. It runs on the main
     * dispatcher.
     */
    private fun updateCharts() {
        CoroutineScope(Job() + Dispatchers.Main).launch {
            if (deviceData != null) {
                val calendar = DeviceChartActivity.startOfRange(
                    chartDate, selectedRange
                )
                val range = selectedRange
                var isDataAvailable = false
                when (range) {
                    DeviceChartActivity.ChartRange.HOUR, DeviceChartActivity.ChartRange.DAY -> isDataAvailable =
                        viewCharts().buildHourDayData(hourDayData, range, calendar, app.sessionStore.remoteUserSettings)
                    DeviceChartActivity.ChartRange.MONTH -> isDataAvailable =
                        viewCharts().buildWeekMonthData(weekMonthData, range, calendar, app.sessionStore.remoteUserSettings)
                }
                if (isDataAvailable) {
                    viewCharts().updateCharts(
                        chartDate,
                        range,
                        app.sessionStore.remoteUserSettings,
                        device?.threshold
                    )
                }
            }
        }
    }

    /**
     * When offlineDevice is true (no reading, no serial, or an offlineTimestamp of 0), the panel
     * shows a no-data message, hides the last-online and Wi-Fi rows, and makes btnData invisible
     * while keeping its space. Otherwise it writes the last-online text as a lower-cased time, a
     * space, then the date. If that step fails, the error is logged and the old text stays, but
     * the status and the SSID are still shown.
     */
    private fun updateOfflineViews() {
        if (offlineDevice) {
            val txtStatus = requireView().findViewById<TextView>(R.id.txtStatus)
            txtStatus.setText(R.string.home_device_no_data)
            val lastOnline = requireView().findViewById<TextView>(R.id.txtLastOnline)
            lastOnline.visibility = View.GONE
            val txtWifi = requireView().findViewById<TextView>(R.id.txtWifi)
            txtWifi.visibility = View.GONE
            val btnData = requireView().findViewById<Button>(R.id.btnData)
            btnData.visibility = View.INVISIBLE
        } else {
            try {
                val deviceData = deviceData
                val loadOffline = requireView().findViewById<ProgressBar>(R.id.loadOffline)
                loadOffline.visibility = View.GONE
                val lastOnline = requireView().findViewById<TextView>(R.id.txtLastOnline)
                lastOnline.text =
                    requireContext().getString(
                        R.string.main_card_offline_device_last_online,
                        DateUtils.formatTime(
                            context,
                            deviceData!!.getCalendarDate(device!!.city),
                            timeFormat
                        )
                            .lowercase(Locale.getDefault()) + " " + DateUtils.formatDateLocalized(
                            context,
                            deviceData.getCalendarDate(device!!.city), dateFormat
                        )
                    )
                lastOnline.visibility = View.VISIBLE
                val btnData = requireView().findViewById<Button>(R.id.btnData)
                btnData.visibility = View.VISIBLE
            } catch (e: Exception) {
                Logger.error(e)
            }
            val offlineStatus = requireView().findViewById<TextView>(R.id.txtStatus)
            offlineStatus.setText(R.string.main_card_offline_device)
            val offlineWifi = requireView().findViewById<TextView>(R.id.txtWifi)
            offlineWifi.text = device?.ssid
            val offlineWifiStatusView = requireView().findViewById<TextView>(R.id.txtWifi)
            offlineWifiStatusView.visibility = View.VISIBLE
        }
    }

    /**
     * The cache key and floored date come from chartDate at the moment the data arrives. The
     * newest-cached marker moves only if this floored date is later than the stored one. This runs
     * after the observer has set hourDayData, and it stores that field under the key.
     */
    private fun cacheHourDayData(hourDayData: NewSensorHourDayData) {
        val range = selectedRange
        val chartDate = chartDate.clone() as Calendar
        val dateText2 = DateUtils.formatDateWithPattern(
            chartDate,
            DeviceChartActivity.getKeyPattern(range)
        )
        val calendar2 = getRangeDate(range)
        val calendar3 = DeviceChartActivity.floorToRange(chartDate, range)
        if (calendar2 == null || calendar3.after(calendar2)) {
            setRangeDate(range, calendar3)
        }
        if (hourDayCache[range] != null) {
            for (s in hourDayCache[range]!!.keys) {
                Logger.log(this, "https: $range $s")
            }
        } else {
            hourDayCache[range] = HashMap()
        }
        hourDayCache[range]!![dateText2] = this.hourDayData!!
    }

    /**
     * Works like cacheHourDayData but for MONTH payloads, storing the weekMonthData field in
     * weekMonthCache.
     */
    private fun cacheWeekMonthData(weekMonthData: NewSensorWeekMonthData) {
        val range = selectedRange
        val chartDate = chartDate.clone() as Calendar
        val dateText2 = DateUtils.formatDateWithPattern(
            chartDate,
            DeviceChartActivity.getKeyPattern(range)
        )
        val calendar2 = getRangeDate(range)
        val calendar3 = DeviceChartActivity.floorToRange(chartDate, range)
        if (calendar2 == null || calendar3.after(calendar2)) {
            setRangeDate(range, calendar3)
        }
        if (weekMonthCache[range] != null) {
            for (s in weekMonthCache[range]!!.keys) {
                Logger.log(this, "https: $range $s")
            }
        } else {
            weekMonthCache[range] = HashMap()
        }
        weekMonthCache[range]!![dateText2] = this.weekMonthData!!
    }

    /**
     * Rebuilds the index container from scratch, so repeated calls do not stack cards. The virus
     * card takes the score whose type is the VIRUS code, or 0 if there is none, and shows it out
     * of 10 with the level's colours. Bar view lists the sensor cards in a single column; any
     * other view uses a two-column grid.
     */
    private fun showSensorCards() {
        val remoteUserSettings = app.sessionStore.remoteUserSettings
        val isBarView =
            remoteUserSettings.getDataViewType() === UserSettings.DataView.BAR
        val viewIndex = requireView().findViewById<LinearLayout>(R.id.viewIndex)
        viewIndex.removeAllViews()
        val deviceData = deviceData
        if (deviceData != null) {
            val score =
                deviceData.scores.firstOrNull { it.type == Score.ScoreType.VIRUS.code }
            val value = score?.value ?: 0
            val virusLevel = VirusIndex.Level.get(value.toFloat())
            requireView().findViewById<LinearLayout>(R.id.viewIndex).addView(
                createIndexView(
                    getString(R.string.virus_info_header),
                    getString(virusLevel.nameLabelRes),
                    value.toString(),
                    10,
                    virusLevel.colorRes, virusLevel.textColorRes, false
                ) {
                    openVirusIndex()
                }
            )

            // The sort flag is true when the device has no version or a version below 100, and
            // false otherwise. For example, version 120 gives false and version 99 gives true. The
            // removal below uses the same flag, so sorting and filtering agree.
            val sensors: MutableList<SensorV2> =
                deviceData.sensorValues.sortedWith { lhs: SensorV2, rhs: SensorV2 ->
                    compareValues(
                        lhs.getSensorSortNumber((null == device!!.version) || device!!.version!! < 100),
                        rhs.getSensorSortNumber((null == device!!.version) || device!!.version!! < 100)
                    )
                }.toMutableList()

            // Drop sensors that have no sort position for this device model
            if (device!!.version != null) {
                if (device?.version!! >= 100) {
                    sensors.removeAll { it.getSensorSortNumber(false) == null }
                } else {
                    sensors.removeAll { it.getSensorSortNumber(true) == null }
                }
            } else {
                sensors.removeAll { it.getSensorSortNumber(true) == null }
            }
            val sensorsAdapter = SensorAdapter(
                requireContext(),
                uhooApp,
                remoteUserSettings.getDataViewType(),
                sensors,
                ::scrollToChart
            )
            val sensorLayoutManager: RecyclerView.LayoutManager = if (isBarView) {
                LinearLayoutManager(context)
            } else {
                GridLayoutManager(context, 2)
            }
            requireView().findViewById<RecyclerView>(R.id.recyclerViewSensors).layoutManager = sensorLayoutManager
            requireView().findViewById<RecyclerView>(R.id.recyclerViewSensors).adapter = sensorsAdapter
        }
    }

    /**
     * Waits 300 ms after a tab change, then fetches from the network, bypassing the cache.
     */
    private fun scheduleFetchCharts(tabLayout: TabLayout) {
        tabLayout.postDelayed({ fetchCharts() }, 300)
    }

    /**
     * HOUR shows the full date and DAY shows the month and year. MONTH uses formatDateTime, which
     * shows "today" or the date, followed by the time.
     */
    private val dateTitle: String
        private get() {
            var datetime = ""
            if (chartDate != null) {
                val range = selectedRange
                datetime = when (range) {
                    DeviceChartActivity.ChartRange.HOUR -> DateUtils.formatDateLocalized(
                        context,
                        chartDate,
                        "MMMM d, yyyy"
                    )

                    DeviceChartActivity.ChartRange.DAY -> DateUtils.formatDateLocalized(
                        context,
                        chartDate,
                        "MMMM yyyy"
                    )

                    else -> formatDateTime(
                        context,
                        chartDate
                    )
                }
            }
            return datetime
        }

    /**
     * Reads the tag that setupTabs gave the selected tab in the header TabLayout. The two tab rows
     * are kept in step, so either row gives the same range. The !! throws if no tab is selected.
     */
    private val selectedRange: DeviceChartActivity.ChartRange
        get() {
            val tabLayout = requireView().findViewById<TabLayout>(R.id.tabRangeHeader)
            return tabLayout.getTabAt(tabLayout
                    .selectedTabPosition)!!.tag as DeviceChartActivity.ChartRange
        }

    /**
     * The view is inflated without a parent, so the container it is added to supplies its layout
     * params. isFlat hides the "/max" text. The colour arguments are colour resource IDs, resolved
     * through ContextCompat, and the level's background is tinted with SRC_ATOP.
     */
    private fun createIndexView(
        grade: String,
        level: String,
        score: String,
        maxScore: Int,
        levelColor: Int,
        scoreColor: Int,
        isFlat: Boolean,
        listener: View.OnClickListener
    ): View {
        val view = LayoutInflater.from(
            activity
        ).inflate(R.layout.view_index_layout, null)
        val txtName = view.findViewById<TextView>(R.id.txt_index_name)
        val txtScore = view.findViewById<TextView>(R.id.txt_index_score)
        val txtMax = view.findViewById<TextView>(R.id.txt_index_max)
        val txtLevel = view.findViewById<TextView>(R.id.txt_index_level)
        txtName.text = grade
        txtScore.text = score
        txtScore.setTextColor(ContextCompat.getColor(requireContext(), scoreColor))
        if (isFlat) {
            txtMax.visibility = View.GONE
        } else {
            txtMax.visibility = View.VISIBLE
            txtMax.text = "/$maxScore"
            txtMax.setTextColor(ContextCompat.getColor(requireContext(), scoreColor))
        }
        txtLevel.text = level
        val background = txtLevel.background
        background.colorFilter =
            PorterDuffColorFilter(
                ContextCompat.getColor(requireContext(), levelColor),
                PorterDuff.Mode.SRC_ATOP
            )
        view.setOnClickListener(listener)
        return view
    }

    /**
     * Throws ClassCastException if the host is not MainActivity.
     */
    private val mainActivity: MainActivity
        private get() = activity as MainActivity
    /**
     * Throws ClassCastException if the parent fragment is not DevicesFragment.
     */
    private val parentCallback: DevicesFragment
        private get() = parentFragment as DevicesFragment
    /**
     * Looked up in the session store on every access, so it reflects the latest stored devices. It
     * returns the first data entry, or null when the device is missing or has no data.
     */
    private val deviceData: DeviceData?
        private get() {
            val devices = app.sessionStore.devicesV2
            val device =
                devices.firstOrNull { i -> i.serialNumber == device?.serialNumber }
            val data = device?.data
            return if (data != null && data.isNotEmpty()) {
                data[0]
            } else null
        }
    /**
     * True when there is no reading, no serial number, or an offlineTimestamp of exactly 0.
     */
    private val offlineDevice: Boolean
        private get() = deviceData == null ||
                device?.serialNumber == null ||
                device?.offlineTimestamp!! == 0L

    /**
     * Both tab rows get the same tabs. chartDate is set before the observers are registered, so
     * the first chart request uses the latest reading's date.
     */
    private fun initViews() {
        val tabLayout = requireView().findViewById<TabLayout>(R.id.tabRange)
        setupTabs(tabLayout)
        val headerTabLayout = requireView().findViewById<TabLayout>(R.id.tabRangeHeader)
        setupTabs(headerTabLayout)
        updateChartDate()
        viewCharts().setSensorChartListener(this)
        observeViewModel()
    }

    /**
     * An error shows the no-data state on every chart for the selected range. Each payload is
     * stored in its field, drawn, and then cached, in that order, and the cache step reads the
     * field that was just set.
     */
    private fun observeViewModel() {
        viewModel.noConnection.observe(viewLifecycleOwner) { }
        viewModel.errorMessage.observe(viewLifecycleOwner) { oops ->
            viewCharts().showNoDataAll(selectedRange)
        }
        viewModel.loading.observe(viewLifecycleOwner) { }
        viewModel.hourDayData.observe(viewLifecycleOwner) { g ->
            hourDayData = g
            lifecycleScope.launch {
                updateCharts()
                cacheHourDayData(g)
            }
        }
        viewModel.weekMonthData.observe(viewLifecycleOwner) { g ->
            weekMonthData = g
            lifecycleScope.launch {
                updateCharts()
                cacheWeekMonthData(g)
            }
        }
    }

    /**
     * Adds one tab per ChartRange in enum order, tags each with its range, and styles the HOUR tab
     * as selected from the start. When the user picks a tab in one row, the listener selects the
     * same position in the other row. That triggers the other row's listener, which sees the
     * positions already equal, so each tap resets chartDate and schedules one fetch.
     */
    private fun setupTabs(tabLayout: TabLayout) {
        for (range in DeviceChartActivity.ChartRange.values()) {
            val tab =
                layoutInflater.inflate(R.layout.item_appearance_screen_view_tab, null) as TextView
            tab.text = getString(range.nameRes)
            if (range === DeviceChartActivity.ChartRange.HOUR) {
                TextViewCompat.setTextAppearance(tab, R.style.Appearance_ScreenView_Sel)
            }
            tabLayout.addTab(tabLayout.newTab().setCustomView(tab).setTag(range))
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {}
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Keep the header tabs and the in-page tabs on the same range
                if (tabLayout == requireView().findViewById<TabLayout>(R.id.tabRangeHeader) &&
                    requireView().findViewById<TabLayout>(R.id.tabRange).selectedTabPosition != tab.position
                ) {
                    requireView().findViewById<TabLayout>(R.id.tabRange).getTabAt(tab.position)
                        ?.select()
                    updateChartDate()
                    scheduleFetchCharts(tabLayout)
                }
                if (tabLayout == requireView().findViewById<TabLayout>(R.id.tabRange) &&
                    requireView().findViewById<TabLayout>(R.id.tabRangeHeader).selectedTabPosition != tab.position
                ) {
                    requireView().findViewById<TabLayout>(R.id.tabRangeHeader).getTabAt(tab.position)
                        ?.select()
                    updateChartDate()
                    scheduleFetchCharts(tabLayout)
                }
                val tabView = tab.customView as TextView
                TextViewCompat.setTextAppearance(tabView, R.style.Appearance_ScreenView_Sel)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val tabView = tab.customView as TextView
                TextViewCompat.setTextAppearance(tabView, R.style.Appearance_ScreenView)
            }
        })
    }

    /**
     * While the fragment is added and visible, scrolling past the top shows the parent's tab bar,
     * hides txtTabDate, removes the top margin and puts the device name in the toolbar. The
     * subtitle shows the chart date while the charts are in view, and the latest reading time
     * otherwise. Returning to the top reverses this and restores a 48 dp margin.
     */
    private fun setupScrollListener() {
        requireView().findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
                if (isAdded && isVisible) {
                    val chartsVisible = isChartsVisible
                    val paramz =
                        requireView().findViewById<NestedScrollView>(R.id.scrollView)
                            .layoutParams as LinearLayout.LayoutParams
                    if (scrollY > 0) {
                        if (!scrolledDown) {
                            scrolledDown = true
                        }
                        parentCallback.setTabBarVisible(scrolledDown)
                        val txtTabDate = requireView().findViewById<TextView>(R.id.txtTabDate)
                        txtTabDate.visibility = View.GONE
                        paramz.topMargin = UiUtils.dpToPx(context, 0f).toInt()
                        if (scrolledDown) {
                            mainActivity.toolbar.setMainTitle(device?.name)
                            if (chartsVisible) {
                                updateToolbarSubtitle()
                            } else {
                                mainActivity.toolbar
                                    .setMainSubTitle(
                                        formatDateTime(
                                            requireContext(),
                                            deviceData?.getCalendarDate(device!!.city)
                                        )
                                    )
                            }
                        }
                    } else if (scrolledDown) {
                        scrolledDown = false
                        parentCallback.setTabBarVisible(scrolledDown)
                        val txtTabDate = requireView().findViewById<TextView>(R.id.txtTabDate)
                        txtTabDate.visibility = View.VISIBLE
                        paramz.topMargin = UiUtils.dpToPx(context, 48f).toInt()
                    }
                    // Assigning the layout params again makes the changed margin take effect.
                    requireView().findViewById<NestedScrollView>(R.id.scrollView).layoutParams =
                        paramz
                    // The lambda's scrollY parameter hides the field, so the field is named
                    // through this@DeviceListFragment.
                    this@DeviceListFragment.scrollY = scrollY
                }
            })
    }

    /**
     * app is set before the UI work because initViews and refreshDevice read the session store
     * through it. The scroll listener is attached last, after the panels are in place.
     */
    private fun onViewReady() {
        app = uhooApp
        val currentActivity = activity
        currentActivity?.runOnUiThread {
            requireView().findViewById<Button>(R.id.btnConnect).setOnClickListener(this)
            requireView().findViewById<Button>(R.id.btnData).setOnClickListener(this)
            initViews()
            refreshDevice(false)
            setupScrollListener()
        }
    }

    /**
     * Compares each visible sensor's settings string, ignoring case, and stops at the first
     * mismatch. Any exception counts as a mismatch, so the cached entry is not used.
     */
    private fun sameSensorSettings(
        userSettings: UserSettings,
        sensorSettings: UserSettings
    ): Boolean {
        return try {
            for (type in  visibleSensorTypes) {
                if (!userSettings.getSensorSettings(type).equals(
                            sensorSettings.getSensorSettings(type),
                            ignoreCase = true
                        )
                ) {
                    return false
                }
            }
            true
        } catch (e: Exception) {
            Logger.error(e)
            false
        }
    }

    /**
     * True when chartDate and the latest reading format the same for the selected range after both
     * are moved to the start of the range. It is also true when there is no reading or date.
     * shiftChartDate uses it to stop forward swipes at the latest reading's period.
     */
    private val isDateUnchanged: Boolean
        private get() {
            val deviceData = deviceData
            if (chartDate != null && deviceData != null && deviceData.getCalendarDate(device!!.city) != null) {
                val range = selectedRange
                val s1 = DateUtils.formatDateWithPattern(
                    DeviceChartActivity.startOfRange(chartDate, range),
                    DeviceChartActivity.getFormatPattern(range)
                )
                val s2 = DateUtils.formatDateWithPattern(
                    DeviceChartActivity.startOfRange(
                        deviceData.getCalendarDate(device!!.city),
                        range
                    ),
                    DeviceChartActivity.getFormatPattern(range)
                )
                Logger.logMessage(this, "https: date comp: " + s1.equals(s2, ignoreCase = true) + " " + s2 + " == " + s1)
                return s1.equals(s2, ignoreCase = true)
            }
            return true
        }

    /**
     * Reports true once the tab row has been laid out below the top and the scroll offset has
     * reached the charts' y minus the parent's tab height. For example, with the charts at y 900
     * and a tab height of 150, this needs scrollY to be at least 750. Otherwise it falls back to
     * scrolledToChart.
     */
    private val isChartsVisible: Boolean
        private get() {
            val tabLayout = requireView().findViewById<TabLayout>(R.id.tabRange)
            if (tabLayout.y > 0) {
                val scrollView =
                    requireView().findViewById<NestedScrollView>(
                        R.id.scrollView
                    )
                val scrollY = scrollView.scrollY.toFloat()
                val sensorChartsViewV2 = requireView().findViewById<SensorChartsViewV2>(
                    R.id.viewCharts
                )
                val fragment = parentCallback
                if (scrollY >= abs(sensorChartsViewV2.y - fragment.tabHeight)) {
                    return true
                }
            }
            return scrolledToChart
        }

    /**
     * A step of 1 moves forward and -1 moves back. HOUR shifts by hours, DAY by days and MONTH by
     * months. A forward step is ignored when chartDate is already in the latest reading's period.
     * After a shift, the current charts are cleared and the cache is checked, with the loader
     * shown on a miss.
     */
    private fun shiftChartDate(day: Int) {
        if (day == 1 && isDateUnchanged) {
            return
        }
        when (selectedRange) {
            DeviceChartActivity.ChartRange.HOUR -> chartDate.add(Calendar.HOUR_OF_DAY, day)
            DeviceChartActivity.ChartRange.DAY -> chartDate.add(Calendar.DATE, day)
            DeviceChartActivity.ChartRange.MONTH -> chartDate.add(Calendar.MONTH, day)
        }
        reloadCharts(
            false,
            true
        )
    }

    /**
     * Public entry point that forces a chart reload along with the device refresh.
     */
    fun reloadDeviceAndCharts() {
        refreshDevice(true)
    }

    /**
     * Runs these steps in order: pick the latest stored copy of the device, reset the date and
     * schedule a fetch when forced, choose the sensor set by version, apply the recent-update
     * window, and then show one of three panels. If no stored device matches, the current device
     * object is kept.
     */
    fun refreshDevice(force: Boolean) {
        val devices = uhooApp.sessionStore.devicesV2
        val latestDevice =
            devices.firstOrNull { i ->
                i.serialNumber == serialNumber
            }
        if (latestDevice != null) {
            this.device = latestDevice
        }
        if (force) {
            updateChartDate()
            val tabLayout = requireView().findViewById<TabLayout>(R.id.tabRange)
            scheduleFetchCharts(tabLayout)
        }
        // Version 100 or above uses the Aura sensor list, and anything else uses the Homes list,
        // both for the settings comparison and for chart order.
        if (device!!.version != null && device?.version!! >= 100) {
            visibleSensorTypes = ArrayList(NewSensorData.SENSOR_TYPE_AURA.toList())
            viewCharts().sortSensorTypes(NewSensorData.SENSOR_TYPE_AURA, false)
        } else {
            visibleSensorTypes = ArrayList(NewSensorData.SENSOR_TYPE_HOMES.toList())
            viewCharts().sortSensorTypes(NewSensorData.SENSOR_TYPE_HOMES, true)
        }
        val macAddress = device?.macAddress
        var clearValues = false
        // A device updated within the last 15 minutes shows the no-data view;
        // within 2 minutes its cached sensor values are dropped as well
        if (macAddress != null) {
            val lastUpdateTimes = app.sessionStore.lastUpdateTimes
            val calendar = lastUpdateTimes[macAddress]
            if (calendar != null) {
                val calendarPlus = calendar.clone() as Calendar
                calendarPlus.add(Calendar.MINUTE, 15)
                val calendarNow = Calendar.getInstance()
                if (calendarPlus.after(calendarNow)) {
                    clearValues = true
                    val calendarPlus2 = calendar.clone() as Calendar
                    calendarPlus2.add(Calendar.MINUTE, 2)
                    if (calendarPlus2.after(calendarNow)) {
                        val devicesLatest = app.sessionStore.devicesV2
                        val deviceMatch = devicesLatest.firstOrNull {
                            it.serialNumber == device?.serialNumber
                        }
                        val searchData = deviceMatch?.data
                        if (searchData != null && searchData.isNotEmpty()) {
                            (searchData[0].sensorValues as MutableList<SensorV2>).clear()
                        }
                    }
                } else {
                    // Entries older than 15 minutes are removed from lastUpdateTimes, so later
                    // calls skip this window check for that MAC address.
                    lastUpdateTimes.remove(macAddress)
                }
            }
        }
        // The details panel needs a device that is not flagged offline and that either has sensor
        // values or is not offlineDevice. A device that is not flagged offline and falls short of
        // that gets the no-data panel. A device flagged offline gets the no-data panel if it was
        // updated within 15 minutes, and the offline panel otherwise. Every combination reaches
        // one of the three branches.
        if (!device?.isOffline!! &&
            (deviceData != null && deviceData!!.sensorValues.isNotEmpty() || !offlineDevice)
        ) {
            requireView().findViewById<TextView>(R.id.txtTabDate).text =
                formatDateTime(
                    requireContext(),
                    deviceData?.getCalendarDate(device!!.city)
                )
            requireView().findViewById<LinearLayout>(R.id.viewDetails)
                .visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.viewOffline)
                .visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.viewNodata).visibility = View.GONE
            showSensorCards()
            // The chart views are built only once per view, and later refreshes leave them as they
            // are.
            if (chartLoadPending) {
                scheduleChartUpdate()
            }
        } else if (clearValues || (offlineDevice && device?.isOffline == false)) {
            requireView().findViewById<TextView>(R.id.txtTabDate).text = ""
            requireView().findViewById<LinearLayout>(R.id.viewDetails).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.viewOffline).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.viewNodata).visibility = View.VISIBLE
            // Scrolls back to the top because the details content above has been hidden.
            requireView().findViewById<NestedScrollView>(R.id.scrollView).scrollTo(0, 0)
        } else if (!clearValues && (device?.isOffline == true || offlineDevice)) {
            requireView().findViewById<TextView>(R.id.txtTabDate).text = getString(R.string.offline)
            requireView().findViewById<LinearLayout>(R.id.viewDetails).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.viewOffline).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.viewNodata).visibility = View.GONE
            updateOfflineViews()
            requireView().findViewById<NestedScrollView>(R.id.scrollView).scrollTo(0, 0)
        }
    }

    /**
     * This runs 500 ms later. The first time, it shows the loader and blocks touches on the scroll
     * view. The coroutine restores both only if viewCharts().addChartViews() adds the chart views when it runs.
     */
    fun scheduleChartUpdate() {
        // A page without a view yet schedules its own first load from refreshDevice.
        if (view == null) return
        // Runs on the view's lifecycle scope, so destroying the view during the 500 ms wait
        // cancels it. After the wait it checks the device again before touching the charts.
        viewLifecycleOwner.lifecycleScope.launch {
            delay(500)
            if (!device?.isOffline!! && (deviceData != null || !offlineDevice)) {
                if (chartLoadPending) {
                    requireView().findViewById<ProgressBar>(R.id.chartViewLoader).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.chartViewLayout).visibility =
                        View.GONE
                    // Block scrolling while the charts are being prepared
                    requireView().findViewById<NestedScrollView>(R.id.scrollView)
                        .setOnTouchListener { _, _ -> true }
                    lifecycleScope.launch {
                        if (viewCharts().addChartViews()) {
                            requireView().findViewById<ProgressBar>(R.id.chartViewLoader).visibility =
                                View.GONE
                            requireView().findViewById<LinearLayout>(
                                R.id.chartViewLayout
                            ).visibility = View.VISIBLE
                            requireView().findViewById<NestedScrollView>(R.id.scrollView)
                                .setOnTouchListener(null)
                            updateCharts()
                        }
                    }
                    // Cleared right after the build coroutine starts, so later passes skip the
                    // loader and request data straight away.
                    chartLoadPending = false
                }
                // Every pass, including the first, resets the axis, clears the selected range and
                // requests fresh data from the network.
                viewCharts().resetXAxis()
                viewCharts().clearCharts(selectedRange)
                loadChartData()
            }
        }
    }

    /**
     * A left swipe moves forward in time, and shiftChartDate may ignore it at the latest period.
     */
    override fun onSwipeLeft() {
        shiftChartDate(1)
    }

    /**
     * A null sensor throws here.
     */
    override fun onSensorClick(sensor: Sensor.Type?) {
        openSensorChart(sensor!!)
    }

    override fun onSwipeRight() {
        shiftChartDate(-1)
    }

    /**
     * Sends the host the stored copy of the device. first throws NoSuchElementException when no
     * stored device has the same serial number.
     */
    fun notifyCallbackDevice() {
        val devices = app.sessionStore.devicesV2
        val deviceData =
            devices.first { i ->
                device?.serialNumber == i.serialNumber }
        val callback = callback
        callback?.onDeviceUpdated(deviceData)
    }

    /**
     * Shows the localized today string instead of the date when the calendar falls on today, and
     * returns an empty string for a null calendar.
     */
    fun formatDateTime(context: Context?, calendar: Calendar?): String {
        return if (calendar != null) {
            ((
                    if (DateUtils.isToday(calendar)) requireContext().getString(
                        R.string.today
                    )
                    else DateUtils.formatDateLocalized(
                        context,
                        calendar, dateFormat
                    ))
                    + separator + DateUtils.formatTime(
                context,
                calendar, timeFormat
            ))
        } else ""
    }

    companion object {
        /**
         * onCreate reads the device back from the arguments under this key.
         */
        private const val deviceKey = "key_device"

        /**
         * Stores the device as a Serializable argument, so it is restored with the fragment.
         */
        fun newInstance(device: DeviceV2): DeviceListFragment {
            val bundle = Bundle().apply {
                putSerializable(deviceKey, device)
            }
            return DeviceListFragment().apply {
                arguments = bundle
            }
        }
    }

    /**
     * A host that does not implement FragmentCallback makes attachment fail with a
     * RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        callback = if (context is FragmentCallback) {
            (context as FragmentCallback?)!!
        } else {
            throw RuntimeException(context.toString() + " must implement DeviceListFragment.FragmentCallback")
        }
    }

    /**
     * btnConnect starts setup with the device's SSID when a reading and an SSID exist, and with
     * "--" otherwise.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.view_virus_index -> openVirusIndex()
            R.id.btnConnect -> {
                val deviceData = deviceData
                val ssid = if (deviceData != null && device?.ssid != null) {
                    device?.ssid
                } else "--"
                if (ssid != null) {
                    mainActivity.startDeviceSetup(device, ssid)
                }
            }
            R.id.btnData -> openOfflineScreen()
        }
    }

    /**
     * Injection, the ViewModel and the device are set up only when arguments exist. Without
     * arguments, viewModel stays uninitialized and device stays null, so later use of either
     * throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        if (arguments != null) {
            AndroidSupportInjection.inject(this)
            viewModel = ViewModelProvider(this, viewModelFactory)[DeviceChartViewModel::class.java]
            device = requireArguments().getSerializable(deviceKey) as DeviceV2
            serialNumber = device!!.serialNumber
        }
    }

    /**
     * Clears the menu first, so this page's items replace whatever it held.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        inflater.inflate(R.menu.menu_new_main, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_devices_item,
            container,
            false
        )
    }

    /**
     * Marks the chart views as needing a rebuild when the next view is created.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        chartLoadPending = true
    }

    /**
     * Hides the parent's tab bar before dropping the callback.
     */
    override fun onDetach() {
        super.onDetach()
        parentCallback.setTabBarVisible(false)
        callback = null
    }

    /**
     * Always passes the item on to the superclass and returns its result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> callback?.onHomeUp()
            R.id.action_more -> openMoreOptions()
            R.id.action_info -> {
                val infoIntent = Intent(
                    requireActivity(),
                    SensorDetailsActivity::class.java
                )
                startActivityForResult(infoIntent, 0)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Scrolls to the top and refreshes without forcing, so the panels show the latest stored
     * device each time the page resumes.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<NestedScrollView>(R.id.scrollView).scrollTo(0, 0)
        refreshDevice(false)
    }

    /**
     * Follows the same show/hide logic as the listener in setupScrollListener, but reads the
     * offset from the scroll view and checks only that the fragment is added.
     */
    override fun onScrollChanged() {
        if (isAdded) {
            val chartsVisible = isChartsVisible
            val paramz =
                requireView().findViewById<NestedScrollView>(R.id.scrollView)
                    .layoutParams as LinearLayout.LayoutParams
            if (requireView().findViewById<NestedScrollView>(R.id.scrollView).scrollY > 0) {
                if (!scrolledDown) {
                    scrolledDown = true
                }
                parentCallback.setTabBarVisible(scrolledDown)
                requireView().findViewById<TextView>(R.id.txtTabDate).visibility = View.GONE
                paramz.topMargin = UiUtils.dpToPx(context, 0f).toInt()
                if (scrolledDown) {
                    mainActivity.toolbar.setMainTitle(device?.name)
                    if (chartsVisible) {
                        updateToolbarSubtitle()
                    } else {
                        mainActivity.toolbar
                            .setMainSubTitle(
                                formatDateTime(
                                    requireContext(),
                                    deviceData?.getCalendarDate(device!!.city)
                                )
                            )
                    }
                }
            } else if (scrolledDown) {
                scrolledDown = false
                parentCallback.setTabBarVisible(scrolledDown)
                requireView().findViewById<TextView>(R.id.txtTabDate).visibility = View.VISIBLE
                paramz.topMargin = UiUtils.dpToPx(context, 48f).toInt()
            }
            requireView().findViewById<NestedScrollView>(R.id.scrollView).layoutParams = paramz
            scrollY = requireView().findViewById<NestedScrollView>(R.id.scrollView).scrollY
        }
    }

    /**
     * Starts the view setup as soon as the view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewReady()
    }
}

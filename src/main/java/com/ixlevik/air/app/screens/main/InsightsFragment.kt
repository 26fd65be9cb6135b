/*
 * Shows air-quality insights per device in a tabbed pager and builds them through a strictly
 * sequential chain of network requests. A load first fetches latest data for all devices and sorts
 * each device's eight sensor readings into red and yellow items. It then requests detail data one
 * device at a time for devices that had no readings, and then requests thresholds one item at a
 * time for the flagged items, before handing the finished list to the current page's fragment.
 * Every response arrives through onResponseError and is routed by endpoint, and the chains share
 * currentIndex and the item lists, so they run one after another. Tabs are rebuilt only when the
 * fragment is started and visible and setRefreshPending(true) was called, and each finished load
 * posts the next automatic refresh.
 */
package com.ixlevik.air.app.screens.main

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.android.volley.RequestQueue
import app.transmit.Logger
import com.ixlevik.air.api.model.Device
import com.ixlevik.air.api.model.LatestData
import com.ixlevik.air.api.model.NewSensorData
import com.ixlevik.air.api.model.NewSensorDeviceData
import com.ixlevik.air.api.model.Sensor
import com.ixlevik.air.api.model.Thresholds
import com.ixlevik.air.app.core.UhooApp
import com.ixlevik.air.app.screens.main.insights.DeviceTabsAdapter
import com.ixlevik.air.app.screens.main.insights.InsightsAdapter
import com.ixlevik.air.app.screens.main.insights.InsightsFragment as InsightsItemFragment
import com.ixlevik.air.app.widget.CustomTabLayout
import com.ixlevik.air.app.widget.ToggleSwipeViewPager
import com.ixlevik.air.network.ApiRequest
import com.ixlevik.air.network.ApiRequests
import com.ixlevik.air.network.ApiResponse
import com.ixlevik.air.network.AuthSessionManager
import com.uhooair.biz.R
import java.util.Calendar

/**
 * Implements ApiRequestListener, so every API result, successful or not, comes back into this
 * fragment.
 */
class InsightsFragment : MainTabFragment(), ApiRequest.ApiRequestListener {

    private lateinit var pagerAdapter: DeviceTabsAdapter
    private lateinit var app: UhooApp
    /**
     * Dispatches every ApiRequest here; it is assigned in refreshDevices before any load can
     * start.
     */
    private lateinit var requestQueue: AuthSessionManager

    private var insightsCall: ApiRequest? = null
    /**
     * Queue passed to latestData; each load cancels its requests tagged with this fragment and
     * then replaces it.
     */
    private var subscription: RequestQueue? = null
    private var sensorCall: ApiRequest? = null
    private var deviceCall: ApiRequest? = null

    /**
     * The eight sensor types checked per device; this order sets the order of a device's items
     * within the red and yellow lists.
     */
    private val sensorTypes = arrayOf(Sensor.Type.TEMP, Sensor.Type.HUMIDITY, Sensor.Type.DUST, Sensor.Type.CO2,
            Sensor.Type.CO, Sensor.Type.VOC, Sensor.Type.OZONE, Sensor.Type.NO2)

    /**
     * Source of the pager tabs; when there are two or more devices it starts with a summary
     * pseudo-device.
     */
    private val devices = ArrayList<Device>()
    private val allInsights = ArrayList<InsightsAdapter.InsightItem>()
    private val insightsList = ArrayList<InsightsAdapter.InsightItem>()
    private val redSensorItems = ArrayList<InsightsAdapter.InsightItem>()
    private val yellowSensorItems = ArrayList<InsightsAdapter.InsightItem>()
    /**
     * Devices whose readings had no red or yellow level and that are not sync-stale; their items
     * carry the flag true.
     */
    private val offlineItems = ArrayList<InsightsAdapter.InsightItem>()
    /**
     * Cleared only in onLatestDataResponse, so the detail pass appends stale devices to the same
     * list.
     */
    private val connectedItems = ArrayList<InsightsAdapter.InsightItem>()
    /**
     * Thresholds cache keyed by serial number. It is never cleared here, so each device's
     * thresholds are requested at most once per fragment instance.
     */
    private val thresholdsByDevice = HashMap<String, Thresholds>()
    /**
     * Devices with no readings in the latest data, fetched one by one later; the list never holds
     * two entries with the same serial.
     */
    private val pendingDevices = ArrayList<Device>()

    private var refreshPending = false

    /**
     * Cursor shared by the detail chain and the thresholds chain; each chain resets it to 0 before
     * it starts.
     */
    private var currentIndex: Int = 0
    /**
     * Deadline of the next automatic refresh; null means the next scheduleRefresh opens a fresh
     * 60-second window.
     */
    private var refreshTime: Calendar? = null

    //region Receivers
    private fun onSensorDeviceResponse(response: ApiResponse<NewSensorDeviceData>) {
        // On success the device's timeDiff is updated before its stale check. A stale device goes
        // to connectedItems; otherwise its readings are sorted with isDetailResponse true, so a
        // device still without data is not queued again. API_ERROR skips the remaining pending
        // devices and goes on to thresholds, and any other status stops the chain here.
        when (response.status) {
            ApiResponse.ResponseStatus.SUCCESS -> {
                val deviceData = response.data
                if (deviceData != null) {
                    val data = deviceData.data
                    pendingDevices[currentIndex].timeDiff = deviceData.timeDiff
                    if (!pendingDevices[currentIndex].isSyncStale) {
                        addDeviceSensors(pendingDevices[currentIndex], data, true)
                    } else {
                        connectedItems.add(InsightsAdapter.InsightItem(pendingDevices[currentIndex], null, null, false))
                    }
                }
                // Advances even when the body held no data, so one empty reply cannot stall the
                // chain.
                currentIndex++
                fetchNextSensorDevice()
            }
            ApiResponse.ResponseStatus.API_ERROR -> prepareInsightsList()
            else -> {

            }
        }
    }

    /**
     * Devices whose serials appear in getSerialNumbers are marked stale and listed as connected
     * items; every other device gets timeDiff 0. Non-success results are ignored.
     */
    private fun onLatestDataResponse(response: ApiResponse<LatestData>) {
        when (response.status) {
            ApiResponse.ResponseStatus.SUCCESS -> {
                app.sessionStore.updateLatestData(response.data)
                val serialNumbers = app.sessionStore.getSerialNumbers()
                connectedItems.clear()
                for (device in app.sessionStore.devices) {
                    if (serialNumbers.contains(device.serialNumber)) {
                        device.markStale()
                        connectedItems.add(InsightsAdapter.InsightItem(device, null, null, false))
                    } else {
                        device.timeDiff = 0
                    }
                }
                buildInsights(app.sessionStore.sensorData)
            }
            else -> {

            }
        }
    }

    /**
     * Saves thresholds on the item and in the cache. If device A has a red CO2 item and a yellow
     * VOC item, only the first one triggers a request and the second is filled from the cache.
     */
    private fun onThresholdsResponse(response: ApiResponse<Thresholds>) {
        when (response.status) {
            ApiResponse.ResponseStatus.SUCCESS -> {
                val thresholds = response.data
                insightsList[currentIndex].thresholds = thresholds
                val serialNumber = insightsList[currentIndex].device.serialNumber
                thresholdsByDevice[serialNumber] = thresholds
                currentIndex++
                fetchNextThresholds()
            }
            else -> {

            }
        }
    }
    //endregion

    //region Handlers
    private val handler = Handler()
    private val refreshRunnable = Runnable {
        // A true refresh clears refreshTime, so the following scheduleRefresh starts a new
        // 60-second deadline.
        loadData(true)
    }

    fun setRefreshPending(pending: Boolean) {
        refreshPending = pending
    }

    /**
     * The first call sets the deadline to now plus 60000 ms and waits 60000. A later call waits
     * only the time left: a deadline set 20000 ms ago gives 40000. If the deadline has passed, the
     * delay is negative and the reload runs at once. Because loadData(false) keeps refreshTime,
     * reopening the tab keeps the original deadline.
     */
    fun scheduleRefresh() {
        var delay = 60000L
        if (refreshTime == null) {
            refreshTime = Calendar.getInstance()
            refreshTime?.add(Calendar.MILLISECOND, delay.toInt())
        } else {
            delay = refreshTime?.timeInMillis!! - Calendar.getInstance().timeInMillis
        }
        Logger.trace(this, "insights refresh $delay")
        if (delay >= 0) {
            handler.postDelayed(refreshRunnable, delay)
        } else {
            loadData(true)
        }
    }

    /**
     * Removes only the posted runnable; requests already in flight continue.
     */
    fun cancelScheduledRefresh() {
        handler.removeCallbacks(refreshRunnable)
    }
    //endregion

    //region State
    private fun processPendingDevices() {
        // Starts the detail chain at the first pending device, or goes straight to thresholds when
        // none are pending.
        if (pendingDevices.size > 0) {
            currentIndex = 0
            fetchNextSensorDevice()
        } else {
            prepareInsightsList()
        }
    }

    override fun onResponseError(endpoint: Int, hasResponse: Boolean, statusCode: Int, response: String?) {
        // The int is taken as an ordinal of Endpoint. Responses that arrive while the fragment is
        // not added are dropped after this lookup.
        val endpoint1 = ApiRequests.Endpoint.values()[endpoint]
        if (!isAdded) return
        when (endpoint1) {
            ApiRequests.Endpoint.DATA_LATEST -> {
                val response1 = ApiRequests.parseObjectResponse(hasResponse, statusCode, response, LatestData::class.java) as ApiResponse<LatestData>
                onLatestDataResponse(response1)
            }
            ApiRequests.Endpoint.THRESHOLDS_DEVICE -> {
                val response2 = ApiRequests.parseObjectResponse(hasResponse, statusCode, response, Thresholds::class.java) as ApiResponse<Thresholds>
                onThresholdsResponse(response2)
            }
            ApiRequests.Endpoint.DEVICE_DATA -> {
                val response3 = ApiRequests.parseObjectResponse(hasResponse, statusCode, response, NewSensorDeviceData::class.java) as ApiResponse<NewSensorDeviceData>
                onSensorDeviceResponse(response3)
            }
            else -> {

            }
        }
    }

    override fun onTokenUnauthorized(endpoint: Int) {
        // Ignored when detached; otherwise the activity handles the expired session.
        if (!isAdded) return
        baseActivity.handleUnauthorized()
    }

    private fun setupPager() {
        pagerAdapter.notifyDataSetChanged()
        requireView().findViewById<ToggleSwipeViewPager>(R.id.pager_devices).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Switching pages hands the same shared lists to the newly selected page's fragment.
            override fun onPageSelected(position: Int) {
                val fragment = pagerAdapter.getItem(position) as InsightsItemFragment
                fragment.updateInsights(insightsList, connectedItems)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        setupTabs()
    }

    private fun setupTabs() {
        // Binds tabs to the pager, then replaces each tab with the adapter's custom view, and only
        // then starts the first load.
        requireView().findViewById<CustomTabLayout>(R.id.tab_devices).setupWithViewPager(requireView().findViewById(R.id.pager_devices))
        val tabLayout = requireView().findViewById<CustomTabLayout>(R.id.tab_devices)
        val tabCount = tabLayout.tabCount
        for (i in 0 until tabCount) {
            val tab = requireView().findViewById<CustomTabLayout>(R.id.tab_devices).getTabAt(i)
            tab!!.setCustomView(pagerAdapter.getTabView(i))
        }
        loadData(false)
    }
    //endregion

    //region Data
    private fun refreshDevices() {
        // Assigned before the refreshPending check, so scheduled reloads have these even when the
        // tabs are not rebuilt.
        app = uhooApp
        requestQueue = app.dataComponent
        if (!refreshPending) return
        // Consumes the flag, so a second start or visibility change does not rebuild the tabs
        // again.
        refreshPending = false
        with(devices) {
            clear()
            // With three devices the pager gets four tabs, the summary first, whose name and
            // serial are both the summary string.
            if (app.sessionStore.devices.size > 1) {
                val summary = Device()
                summary.name = getString(R.string.summary)
                summary.serialNumber = getString(R.string.summary)
                add(summary)
            }
            addAll(app.sessionStore.devices)
        }
        if (devices.size > 0) {
            val error = requireView().findViewById<TextView>(R.id.txt_insights_empty)
            error.visibility = View.GONE
            val pager = requireView().findViewById<ViewPager>(R.id.pager_devices)
            // A new adapter is built on every rebuild, replacing the previous pages.
            pagerAdapter = DeviceTabsAdapter(childFragmentManager, requireContext(), devices)
            pager.adapter = pagerAdapter
            setupPager()
        } else {
            val error = requireView().findViewById<TextView>(R.id.txt_insights_empty)
            // With no devices only the empty message is shown and no load starts.
            error.visibility = View.VISIBLE
        }
    }

    private fun fetchNextSensorDevice() {
        if (currentIndex < pendingDevices.size) {
            // Cancels a still-live previous detail request before issuing the next one.
            if (sensorCall != null && !sensorCall!!.isCanceled) {
                sensorCall!!.cancel()
            }
            sensorCall = ApiRequests.deviceData(pendingDevices[currentIndex].serialNumber,
                    this, this)
            requestQueue.dispatchRequest(sensorCall)
        } else {
            prepareInsightsList()
        }
    }

    private fun loadData(refresh: Boolean) {
        // The loader is shown only for user-triggered loads; automatic refreshes update silently.
        if (!refresh) {
            val progress = requireView().findViewById<View>(R.id.loader)
            progress.visibility = View.VISIBLE
        }
        if (refresh)
            refreshTime = null
        cancelScheduledRefresh()
        // Cancels this fragment's requests on the old queue before a new queue is created.
        if (subscription != null) {
            subscription!!.cancelAll(this)
        }
        subscription = AuthSessionManager.createDefaultQueue(context)
        if (insightsCall != null && !insightsCall!!.isCanceled) {
            insightsCall!!.cancel()
        }
        insightsCall = ApiRequests.latestData(subscription, this, this)
        requestQueue.dispatchRequest(insightsCall)
    }

    private fun fetchNextThresholds() {
        // Items whose device is cached are filled immediately by recursion; the first uncached
        // item dispatches a request and waits for onThresholdsResponse to continue.
        if (currentIndex < insightsList.size) {
            val device = insightsList[currentIndex].device
            if (thresholdsByDevice.keys.contains(device.serialNumber)) {
                insightsList[currentIndex].thresholds = thresholdsByDevice[device.serialNumber]
                currentIndex++
                fetchNextThresholds()
            } else {
                if (deviceCall != null && !deviceCall!!.isCanceled) {
                    deviceCall!!.cancel()
                }
                deviceCall = ApiRequests.thresholdsDevice(insightsList[currentIndex].device.serialNumber,
                        this, this)
                requestQueue.dispatchRequest(deviceCall)
            }
        } else {
            showInsights()
        }
    }

    private fun buildInsights(latestData: Map<String, NewSensorData>?) {
        // Clears everything except connectedItems, which was just filled, and the thresholds
        // cache. With null data no device is sorted, so the load goes straight to showing only the
        // connected items.
        allInsights.clear()
        offlineItems.clear()
        insightsList.clear()
        pendingDevices.clear()
        redSensorItems.clear()
        yellowSensorItems.clear()
        if (latestData != null) {
            for (device in app.sessionStore.devices) {
                addDeviceSensors(device, latestData[device.serialNumber], false)
            }
        }
        processPendingDevices()
    }

    private fun prepareInsightsList() {
        // Red items come before yellow ones; only these two groups receive thresholds.
        insightsList.addAll(redSensorItems)
        insightsList.addAll(yellowSensorItems)
        if (insightsList.size > 0) {
            currentIndex = 0
            fetchNextThresholds()
        } else {
            showInsights()
        }
    }

    private fun showInsights() {
        val progress = requireView().findViewById<View>(R.id.loader)
        progress.visibility = View.GONE
        // Offline and connected items are appended after the thresholds pass, so they carry none.
        // The final order is red, yellow, offline, connected.
        insightsList.addAll(offlineItems)
        insightsList.addAll(connectedItems)
        val pager = requireView().findViewById<ViewPager>(R.id.pager_devices)
        // Only the visible page is updated now; other pages get the lists when they are selected.
        val fragment = pagerAdapter.getItem(pager.currentItem) as InsightsItemFragment
        fragment.updateInsights(insightsList, connectedItems)
        // Each completed load schedules the next refresh.
        scheduleRefresh()
    }

    /**
     * Example: data with TEMP yellow and CO2 red adds one yellow and one red item. If no level is
     * red or yellow, a device with readings that is not stale becomes an offline item, and a
     * device without data in the summary pass is queued for a detail fetch.
     */
    private fun addDeviceSensors(device: Device, data: NewSensorData?, isDetailResponse: Boolean) {
        val redPeaks = ArrayList<InsightsAdapter.InsightItem>()
        val yellowPeaks = ArrayList<InsightsAdapter.InsightItem>()
        if (data != null) {
            for (type in sensorTypes) {
                val color = data.getSensor(type).colorLevel
                val item = InsightsAdapter.InsightItem(device, data.getSensor(type), null, false)
                if (color == Sensor.Color.RED) {
                    redPeaks.add(item)
                } else if (color == Sensor.Color.YELLOW) {
                    yellowPeaks.add(item)
                }
                allInsights.add(item)
            }
        }
        if (redPeaks.isNotEmpty() || yellowPeaks.isNotEmpty()) {
            redSensorItems.addAll(redPeaks)
            yellowSensorItems.addAll(yellowPeaks)
        } else if (device.isSyncStale || data == null) {
            // Stale devices and detail replies without data add nothing here.
            if (device.isSyncStale || isDetailResponse) {
                return
            }
            var alreadyExists: Device? = null
            // Matches by serial number so a device is queued only once.
            for (pending in pendingDevices) {
                if (pending.serialNumber == device.serialNumber) {
                    alreadyExists = pending
                    break
                }
            }
            if (alreadyExists == null) {
                pendingDevices.add(device)
            }
        } else {
            offlineItems.add(InsightsAdapter.InsightItem(device, null, null, true))
        }
    }
    //endregion

    //region States
    private var started = false
    private var visibleToUser = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_insights_new, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        started = true
        // Both flags must be true before the tabs are rebuilt.
        if (visibleToUser && started) {
            refreshDevices()
        }
    }

    override fun onStop() {
        super.onStop()
        started = false
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        visibleToUser = isVisibleToUser
        // Hiding the fragment, or a hint before onStart, cancels only the posted refresh.
        if (started && isVisibleToUser) {
            refreshDevices()
        } else {
            cancelScheduledRefresh()
        }
    }

    override val titleRes: Int
        get() = R.string.insights

    override val iconRes: Int
        get() = R.drawable.sel_main_tab_insights
    //endregion

}

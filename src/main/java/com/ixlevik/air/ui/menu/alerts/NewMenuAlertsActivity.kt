/*
 * Shows the user's own devices and fetches each device's notification settings only for rows near
 * the visible part of the list. Devices come first from the session store; if that list is empty
 * and nothing has loaded yet, a latest-data request refreshes the store, the list is rebuilt, and
 * settings loading follows. Settings are cached in notificationSettings by serial number: a
 * missing key means not fetched yet, and a null value means the server answered with an API error.
 * Returning OK from the per-device alerts screen drops that device's cache entry so it is fetched
 * again, and all queues are cancelled in onDestroy.
 */
package com.ixlevik.air.ui.menu.alerts

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.RequestQueue

import com.ixlevik.air.api.model.Device
import com.ixlevik.air.api.model.LatestData
import com.ixlevik.air.api.model.NewSensorData
import com.ixlevik.air.api.model.NotificationSettings
import com.ixlevik.air.app.core.UhooApp
import com.ixlevik.air.app.screens.base.BaseActivity
import com.ixlevik.air.app.screens.device.DeviceAlertsActivity
import com.ixlevik.air.data.remote.models.DeviceV2
import com.ixlevik.air.devices.adapters.AlertsMenuAdapter
import com.ixlevik.air.network.ApiRequest
import com.ixlevik.air.network.ApiRequests
import com.ixlevik.air.network.ApiResponse
import com.ixlevik.air.network.AuthSessionManager
import com.ixlevik.air.app.wifi.NetworkStateLiveData
import app.transmit.Logger
import com.uhooair.biz.R

/**
 * Serves as the listener only for the latest-data request; each settings request gets its own
 * anonymous listener that routes to handleSettingsResponse.
 */
class NewMenuAlertsActivity : BaseActivity(), ApiRequest.ApiRequestListener, NetworkStateLiveData.TimeoutListener, AlertsMenuAdapter.OnAlertItemClickListener {

    private lateinit var mainLoadView: View
    private lateinit var emptyView: View
    private lateinit var deviceRecycler: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager

    /**
     * Set once a latest-data response is handled as SUCCESS or API_ERROR; it stops refreshState
     * from requesting again for an empty list and allows the empty view to show.
     */
    private var dataLoaded: Boolean = false
    private var adapter: AlertsMenuAdapter? = null
    private lateinit var app: UhooApp
    private lateinit var apiHelper: AuthSessionManager
    private var deviceSubscription: RequestQueue? = null
    private var latestSubscription: RequestQueue? = null
    private val devices = mutableListOf<DeviceV2>()
    /**
     * Shared by reference with the adapter, so the adapter must be notified after every change.
     */
    private val notificationSettings = mutableMapOf<String, NotificationSettings?>()
    /**
     * Tracks the pending request per serial number so that a new pass cancels the older request
     * for the same device before sending another.
     */
    private val settingsRequests = mutableMapOf<String, ApiRequest>()
    private var latestRequest: ApiRequest? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeConnectivity()
        setContentView(R.layout.activity_menu_alerts)

        app = uhooApp
        apiHelper = app.dataComponent
        apiHelper.reset()
        // Runs before setupViews, so adapter is still null and no notify happens; the adapter is
        // later built over this same filled list.
        setDevices(app.sessionStore.devicesV2)

        setupToolbar()
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        apiHelper.cancelRequests(this)
        latestSubscription?.cancelAll(this)
        deviceSubscription?.cancelAll(this)
    }

    override fun onConnectivityChanged(connected: Boolean) {
        super.onConnectivityChanged(connected)
        refreshState()
    }

    override fun onResponseError(endpointCode: Int, success: Boolean, statusCode: Int, response: String?) {
        // The endpoint code is used as an ordinal index into the Endpoint values.
        val endpoint = ApiRequests.Endpoint.values()[endpointCode]

        when (endpoint) {
            ApiRequests.Endpoint.DATA_LATEST -> {
                val apiResponse = ApiRequests.parseObjectResponse(success, statusCode, response, LatestData::class.java)
                handleLatestData(apiResponse as ApiResponse<LatestData>)
            }
            else -> {
            }
        }
    }

    override fun onAlertItemClicked(device: DeviceV2, settings: NotificationSettings?, index: Int) {
        openDeviceAlerts(device, settings)
    }

    override fun onTokenUnauthorized(endpointCode: Int) {
        finishWithResult()
    }

    override fun onSnackbarDismissed(code: Int) {
        refreshState()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        dismissSnackbar()
        refreshState()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 101 is the request code used by openDeviceAlerts.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                val serialNumber = (data.getSerializableExtra("extra_device") as DeviceV2).serialNumber
                // With the key removed, the refresh in the following onResume sees the device as
                // unfetched and requests its settings again.
                notificationSettings.remove(serialNumber)
            } catch (e: Exception) {
                // A missing or wrongly typed extra fails the cast and is only logged.
                Logger.e(e)
            }
        }
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setTitle(R.string.alerts)
    }

    private fun setupViews() {
        mainLoadView = findViewById(R.id.load_main)
        emptyView = findViewById(R.id.view_empty)
        deviceRecycler = findViewById(R.id.recycler_devices)

        layoutManager = LinearLayoutManager(applicationContext)
        deviceRecycler.layoutManager = layoutManager
        adapter = AlertsMenuAdapter(devices, notificationSettings, this)
        deviceRecycler.adapter = adapter

        // Settings for rows that scrolled into view are requested only when scrolling stops, not
        // on every scroll frame.
        deviceRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    refreshAlerts()
                }
            }
        })

        findViewById<TextView>(R.id.lbl_general).text = getString(R.string.general_alerts).uppercase()

        emptyView.visibility = View.GONE
        // The empty view stays hidden until dataLoaded is true, so an unloaded list is not shown
        // as empty.
        updateEmptyState()
    }

    private fun refreshState() {
        // Latest data is fetched only while nothing is known; after that, even an empty list only
        // refreshes alerts, which does nothing without devices.
        if (devices.isEmpty() && !dataLoaded) {
            loadLatestData()
        } else {
            refreshAlerts()
        }
    }

    private fun refreshAlerts() {
        if (devices.isNotEmpty()) {
           loadVisibleSettings()
        }
    }

    private fun handleLatestData(response: ApiResponse<LatestData>) {
        when (response.status) {
            // API_ERROR also counts as loaded, so with no data the session store is updated with
            // null device and sensor lists and the screen settles on its empty state.
            ApiResponse.ResponseStatus.SUCCESS, ApiResponse.ResponseStatus.API_ERROR -> {
                mainLoadView.visibility = View.GONE
                dataLoaded = true

                val data = response.data
                var devices: List<Device>? = null
                var latestData: List<NewSensorData>? = null
                if (data != null) {
                    devices = data.devices
                    latestData = data.data

                    app.sessionStore.updateUserSettings(data.userSettings)
                }

                app.sessionStore.updateDevices(devices)
                app.sessionStore.updateSensorData(latestData)
                setDevices(app.sessionStore.devicesV2)

                updateEmptyState()
                // dataLoaded is already true here, so this call goes to refreshAlerts and cannot
                // start another latest-data request.
                refreshState()
            }
            // Dismissing this snackbar calls onSnackbarDismissed, which runs refreshState and
            // retries the load.
            ApiResponse.ResponseStatus.CONNECTION_ERROR -> showSnackbarAlways(0, mainLoadView, this)
            else -> {
            }
        }
    }

    private fun loadLatestData() {
        if(isConnected) {
            mainLoadView.visibility = View.VISIBLE
            // Each load uses a fresh queue, and any requests still pending on the previous queue
            // are cancelled first.
            latestSubscription?.cancelAll(this)
            latestSubscription = AuthSessionManager.createDefaultQueue(applicationContext)

            if (latestRequest != null && !latestRequest!!.isCanceled) {
                latestRequest!!.cancel()
            }

            latestRequest = ApiRequests.latestData(latestSubscription, this, this)
            apiHelper.dispatchRequest(latestRequest)

        } else {
            showSnackbar(0, mainLoadView, this)
        }
    }

    private fun loadVisibleSettings() {
        if(isConnected) {
            if (deviceSubscription == null)
                deviceSubscription = AuthSessionManager.createDefaultQueue(applicationContext)

            // Visible rows plus one row on either side, at most 10 per pass
            var startIndex = layoutManager.findFirstVisibleItemPosition() - 1
            if (startIndex < 0) {
                startIndex = 0
            }

            val numItems: Int

            if (layoutManager.findLastVisibleItemPosition() < 0) {
                numItems = 10
            } else {
                numItems = layoutManager.findLastVisibleItemPosition() + 1 + 1
            }

            // Example: first visible 3, last 7 gives start 2, numItems 9, difference 7, so total
            // is 9 and rows 2 to 8 load. With first 0 and last 14 the difference is 16, so total
            // becomes 10 and rows 0 to 9 load. Before layout both positions are -1, giving start 0
            // and numItems 10.
            var total = numItems - startIndex
            if (total > 10) {
                total = 10 + startIndex
            } else {
                total = numItems
            }

            // Keeps the loop inside the list when it is shorter than the computed window.
            if (total > devices.size) {
                total = devices.size
            }

            for (i in startIndex until total) {
                val device = devices[i]
                val serialNumber = device.serialNumber
                // containsKey rather than a null check, so devices that got an API error and are
                // stored as null are not requested again.
                if (!notificationSettings.containsKey(serialNumber)) {
                    val request = settingsRequests[device.serialNumber]
                    if (request != null && !request.isCanceled) {
                        request.cancel()
                    }

                    val deviceRequest = ApiRequests.notifSettings(device.serialNumber, this, object : ApiRequest.ApiRequestListener {
                        override fun onResponseError(endpointCode: Int, success: Boolean, statusCode: Int, response: String?) {
                            val e = ApiRequests.parseObjectResponse(success, statusCode, response, NotificationSettings::class.java)
                            // The serial number is assumed non-null here and when the request is
                            // stored below.
                            handleSettingsResponse(device.serialNumber!!, e as ApiResponse<NotificationSettings>)
                        }

                        override fun onTokenUnauthorized(endpointCode: Int) {
                            finishWithResult()
                        }
                    })

                    settingsRequests[device.serialNumber!!] = deviceRequest
                    // All settings requests share one queue, which onDestroy cancels.
                    deviceRequest.setQueue(deviceSubscription)
                    apiHelper.dispatchRequest(deviceRequest)
                }
            }

        } else {
            showSnackbar(0, mainLoadView, this)
        }
    }

    private fun setDevices(devices: List<DeviceV2>?) {
        val d: List<DeviceV2> = devices ?: arrayListOf()

        this.devices.clear()
        for (device in d) {
            // Only devices flagged isMyDevice are listed.
            if (device.isMyDevice)
                this.devices.add(device)
        }

        // The adapter holds this same list, so clearing and refilling it in place is enough before
        // notifying.
        adapter?.notifyDataSetChanged()
    }

    private fun openDeviceAlerts(device: DeviceV2, settings: NotificationSettings?) {
        val intent = Intent(applicationContext, DeviceAlertsActivity::class.java)
        intent.putExtra("extra_device", device)
        intent.putExtra("extra_notif_settings", settings)

        startActivityForResult(intent, 101)
    }

    private fun updateEmptyState() {
        deviceRecycler.visibility = if (devices.isEmpty()) View.GONE else View.VISIBLE
        // The empty view appears only after a completed load that left zero devices.
        emptyView.visibility = if (!dataLoaded || devices.isNotEmpty()) View.GONE else View.VISIBLE
    }

    private fun handleSettingsResponse(serialNumber: String, response: ApiResponse<NotificationSettings>) {
        // Any settings response hides the loading indicator, whatever its status.
        mainLoadView.visibility = View.GONE
        when (response.status) {
            ApiResponse.ResponseStatus.SUCCESS -> {
                val data = response.data
                if (data != null) {
                    notificationSettings[serialNumber] = data
                    adapter!!.notifyDataSetChanged()
                    settingsRequests[serialNumber]?.cancel()
                }
            }
            ApiResponse.ResponseStatus.API_ERROR -> {
                // Storing null marks the device as answered, so loadVisibleSettings skips it on
                // later passes.
                notificationSettings[serialNumber] = null
                adapter!!.notifyDataSetChanged()
                settingsRequests[serialNumber]?.cancel()
            }
            ApiResponse.ResponseStatus.TOKEN_UNAUTHORIZED -> {
                // On an unauthorized token every pending settings request is cancelled and the map
                // is cleared; the request's own onTokenUnauthorized also finishes the screen.
                for ((_, value) in settingsRequests) {
                    value.cancel()
                }
                settingsRequests.clear()
            }
            else -> {
            }
        }
    }

    companion object
}

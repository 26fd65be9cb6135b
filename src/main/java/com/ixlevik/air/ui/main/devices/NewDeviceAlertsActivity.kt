/*
 * Shows and edits which sensor alerts one device sends, as a list with one summary row followed by
 * one row per sensor type. Settings come from the launching intent or from a fetch that
 * ensureLoaded repeats on resume, on reconnection and after a snackbar is dismissed, until a
 * successful response arrives. Row toggles arrive through onAlertChanged and may first pass
 * through a confirmation dialog when alerts are being turned off. Each toggle becomes one request
 * per sensor type on a separate, lazily created queue. After the last request of a batch finishes,
 * settings are fetched again so the rows match the server's state.
 */
package com.ixlevik.air.ui.main.devices

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.RequestQueue
import com.ixlevik.air.api.model.NotificationSettings
import com.ixlevik.air.api.model.Sensor
import com.ixlevik.air.app.core.PushPrefs
import com.ixlevik.air.app.core.UhooApp
import com.ixlevik.air.app.screens.base.BaseActivity
import com.ixlevik.air.data.remote.models.DeviceV2
import com.ixlevik.air.devices.adapters.DeviceAlertAdapter
import com.ixlevik.air.devices.adapters.DeviceAlertAdapter.AlertItem
import com.ixlevik.air.devices.adapters.DeviceAlertAdapter.AlertItem.ItemType
import com.ixlevik.air.devices.adapters.DeviceAlertAdapter.OnAlertChangedListener
import com.ixlevik.air.devices.adapters.DeviceAlertAdapter.SensorAlertItem
import com.ixlevik.air.devices.adapters.DeviceAlertAdapter.SummaryAlertItem
import com.ixlevik.air.helpers.SnackbarHelper.TimeoutListener
import com.ixlevik.air.network.ApiRequest
import com.ixlevik.air.network.ApiRequests
import com.ixlevik.air.network.ApiResponse
import com.ixlevik.air.network.AuthSessionManager
import com.ixlevik.air.network.BaseModel
import com.ixlevik.air.util.UiUtils
import com.uhooair.biz.R
import app.transmit.Logger
import java.util.Locale

/**
 * Serves as the listener for the settings fetch, for snackbar timeouts and for row toggles from
 * the adapter, while each sensor update gets its own inline listener.
 */
class NewDeviceAlertsActivity : BaseActivity(), ApiRequest.ApiRequestListener, TimeoutListener, OnAlertChangedListener {
    companion object

    private lateinit var mMainLoad: View
    private lateinit var mNotifSettingsRecycler: RecyclerView

    /**
     * True only once settings are in hand, whether from the intent or from a successful fetch;
     * while false, every ensureLoaded call fetches again.
     */
    private var settingsLoaded = false
    /**
     * Mirrors the persisted preference and is updated by the dialog checkbox, so later disables
     * skip the confirmation in the same session.
     */
    private var dontAskAgain = false
    private var device: DeviceV2? = null
    private var mNotifSettings: NotificationSettings? = null
    private var adapter: DeviceAlertAdapter? = null
    private lateinit var mApp: UhooApp
    private var apiClient: AuthSessionManager? = null
    /**
     * Kept so a new fetch can cancel one still in flight, which leaves at most one settings
     * request pending.
     */
    private var settingsRequest: ApiRequest? = null
    private var alertRequest: ApiRequest? = null
    /**
     * Created on the first sensor update and used only for those requests; onDestroy cancels
     * everything on it tagged with this activity.
     */
    private var subscription: RequestQueue? = null
    /**
     * Holds the device and is handed to setResult after any successful sensor update.
     */
    private val resultIntent = Intent()
    /**
     * The same list instance is given to the adapter, so populateItems mutates it in place and
     * then only needs notifyDataSetChanged.
     */
    private val items: MutableList<AlertItem> = ArrayList()
    /**
     * Despite its name, holds the sensor types whose requests in the current toggle-all batch have
     * not yet answered; it can hold disabled types when enabling.
     */
    private val enabledSensors: MutableList<Sensor.Type> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeConnectivity()
        setContentView(R.layout.activity_device_alerts)
        mApp = uhooApp
        apiClient = mApp.dataComponent
        dontAskAgain = PushPrefs.isDontAskNotifSettings(applicationContext)
        // Settings passed in let the screen show its rows at once and skip the first fetch.
        device = intent.getSerializableExtra("extra_device") as DeviceV2
        if (null != intent.getSerializableExtra("extra_notif_settings")) {
            mNotifSettings = intent.getSerializableExtra("extra_notif_settings") as NotificationSettings
        }
        if (null == device) {
            finish()
            return
        }
        settingsLoaded = mNotifSettings != null
        // Set up front so that any later setResult returns the device to the caller.
        resultIntent.putExtra("extra_device", device)
        setupToolbar()
        setupRecycler()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending settings and update requests so their callbacks cannot touch views after
        // the activity is gone.
        apiClient!!.cancelRequests(this)
        if (null != subscription) {
            subscription!!.cancelAll(this)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // The snackbar is dismissed before ensureLoaded so that it does not stay on screen while
        // the fetch runs again.
        dismissSnackbar()
        ensureLoaded()
    }

    override fun onSnackbarDismissed(event: Int) {
        // Passed as listener when offline, so each timeout retries the fetch and the snackbar
        // keeps coming back until a connection appears.
        ensureLoaded()
    }

    private fun ensureLoaded() {
        if (!settingsLoaded || null == mNotifSettings) {
            fetchSettings()
        }
    }

    override fun onTokenUnauthorized(code: Int) {
        finishWithResult()
    }

    public override fun onConnectivityChanged(isConnected: Boolean) {
        super.onConnectivityChanged(isConnected)
        ensureLoaded()
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = device!!.name
    }

    private fun setupRecycler() {
        mMainLoad = findViewById(R.id.load_main)
        mNotifSettingsRecycler = findViewById(R.id.recycler_alerts)
        mNotifSettingsRecycler.layoutManager = LinearLayoutManager(applicationContext)
        adapter = DeviceAlertAdapter(items, this)
        mNotifSettingsRecycler.adapter = adapter
        // With no settings from the intent this call does nothing and the list stays empty until
        // the fetch succeeds.
        populateItems(mNotifSettings)
    }

    private fun fetchSettings() {
        if (isConnected) {
            mMainLoad.visibility = View.VISIBLE
            // Cancelling the earlier request prevents two settings responses from arriving out of
            // order and overwriting each other.
            if (null != settingsRequest && !settingsRequest!!.isCanceled) {
                settingsRequest!!.cancel()
            }
            settingsRequest = ApiRequests.notifSettings(device!!.serialNumber, this, this)
            apiClient!!.dispatchRequest(settingsRequest)
        } else {
            showSnackbar(0, mMainLoad, this as TimeoutListener)
        }
    }

    override fun onResponseError(enp: Int, fromCache: Boolean, tag: Int, response: String) {
        // The endpoint arrives as an ordinal; only the settings fetch is routed here, and
        // responses for any other endpoint are ignored.
        when (ApiRequests.Endpoint.values()[enp]) {
            ApiRequests.Endpoint.NOTIFS_SETTINGS -> {
                val body = ApiRequests.parseObjectResponse(fromCache, tag, response, NotificationSettings::class.java) as ApiResponse<NotificationSettings>
                handleSettingsResponse(body)
            }
            else -> {
            }
        }
    }

    private fun handleSettingsResponse(resp: ApiResponse<NotificationSettings>) {
        // Every response, success included, comes through this handler; only SUCCESS sets
        // settingsLoaded, so after an API error the next resume or reconnection fetches again.
        when (resp.status) {
            ApiResponse.ResponseStatus.SUCCESS -> {
                settingsLoaded = true
                mMainLoad.visibility = View.GONE
                if (null != resp.data) {
                    mNotifSettings = resp.data
                    populateItems(mNotifSettings)
                }
                mMainLoad.visibility = View.GONE
            }
            ApiResponse.ResponseStatus.API_ERROR -> {
                mMainLoad.visibility = View.GONE
            }
            // Uses this activity as the timeout listener, so once the snackbar is dismissed the
            // fetch is tried again.
            ApiResponse.ResponseStatus.CONNECTION_ERROR -> showSnackbarAlways(0, mMainLoad, this)
            else -> {
            }
        }
    }

    override fun onAlertChanged(item: AlertItem, isEnabled: Boolean, position: Int) {
        Logger.log(this, "$isEnabled ${getString(item.nameRes)} $position")
        // Only turning alerts off may need confirmation; turning them on, or turning off once the
        // user has chosen not to be asked, goes straight to the request.
        if (!isEnabled && !dontAskAgain) {
            showDisableDialog(item, isEnabled)
        } else {
            if (item.type == ItemType.SENSOR) {
                val sensorType = (item as SensorAlertItem).sensorType
                // A single-row change is sent with the batch flag false, so it cancels any earlier
                // single request still running.
                updateSensorAlert(false, sensorType, isEnabled)
            } else {
                toggleAllSensors(isEnabled)
            }
        }
    }

    private fun showDisableDialog(item: AlertItem, isEnabled: Boolean) {
        if (!isFinishing) {
            try {
                val l = DialogInterface.OnClickListener { dialogInterface, i ->
                    when (i) {
                        DialogInterface.BUTTON_POSITIVE -> {
                            if (item.type == ItemType.SENSOR) {
                                val sensorType = (item as SensorAlertItem).sensorType
                                updateSensorAlert(false, sensorType, isEnabled)
                            } else {
                                toggleAllSensors(isEnabled)
                            }
                        }
                        else -> adapter!!.notifyDataSetChanged()
                    }
                }
                val customView = layoutInflater.inflate(R.layout.dialog_menu_notif_settings_disable, null)
                // For the summary row the message names all sensors, using the lowercased label,
                // rather than one sensor type.
                val name: String = if (item.type == ItemType.SUMMARY) {
                    getString(R.string.all_label).lowercase(Locale.getDefault())
                } else {
                    getString(item.nameRes)
                }
                val tv = customView.findViewById<TextView>(R.id.txt_message) as TextView
                val styledName = UiUtils.bold(name)
                val styledAddr = UiUtils.bold(device!!.name)
                tv.text = UiUtils.fromHtml(getString(R.string.menu_notif_settings_disable_msg, styledName, styledAddr))
                val dontAskCheck = customView.findViewById<CheckBox>(R.id.check_dont_ask) as CheckBox
                // The choice is saved as soon as the box is ticked, even if the user then presses
                // Cancel.
                dontAskCheck.setOnCheckedChangeListener { compoundButton, isDontAsk ->
                    dontAskAgain = isDontAsk
                    PushPrefs.setDontAskNotifSettings(applicationContext, isDontAsk)
                }
                showDialogWithResources(false,
                        getString(R.string.menu_notif_settings_disable),
                        null,
                        customView,
                        R.string.yes,
                        R.string.cancel,
                        l)
            } catch (e: Exception) {
                Logger.e(e)
            }
        }
    }

    private fun updateSensorAlert(fromCache: Boolean, type: Sensor.Type, enabled: Boolean) {
        if (isConnected) {
            mMainLoad.visibility = View.VISIBLE
            if (null == subscription) {
                subscription = AuthSessionManager.createDefaultQueue(applicationContext)
            }
            // Within a batch every type's request must complete, so none cancels another.
            if (!fromCache && null != alertRequest && !alertRequest!!.isCanceled) {
                alertRequest!!.cancel()
            }
            // The listener captures the batch flag and the type, so handleSensorUpdate can count
            // down the batch for the right sensor.
            alertRequest = ApiRequests.notifSettingsSet(fromCache, device!!.serialNumber, type.code, enabled, this, object : ApiRequest.ApiRequestListener {
                override fun onResponseError(enp: Int, isCached: Boolean, tag: Int, response: String) {
                    val message = ApiRequests.parseObjectResponse(isCached, tag, response, BaseModel::class.java)
                    handleSensorUpdate(fromCache, type, message)
                }

                override fun onTokenUnauthorized(code: Int) {
                    finishWithResult()
                }
            })
            alertRequest!!.setQueue(subscription)
            apiClient!!.dispatchRequest(alertRequest)
        } else {
            // Offline, a single change only redraws the rows; a batch falls back to reloading
            // settings, which offline shows the retrying snackbar.
            if (!fromCache) {
                adapter!!.notifyDataSetChanged()
            } else {
                resetLoaded()
            }
            showSnackbar(0, mMainLoad, null)
        }
    }

    private fun resetLoaded() {
        settingsLoaded = false
        ensureLoaded()
    }

    private fun handleSensorUpdate(fromCache: Boolean, type: Sensor.Type, resp: ApiResponse<*>) {
        when (resp.status) {
            ApiResponse.ResponseStatus.SUCCESS -> {
                setResult(RESULT_OK, resultIntent)
                // Each answer removes its type; in a batch all but the last answer return early,
                // so the spinner, reload and toast run once. Example: disabling three enabled
                // types sends three requests, and only the third success goes on past the check.
                enabledSensors.remove(type)
                if (fromCache && enabledSensors.isNotEmpty()) {
                    return
                }
                mMainLoad.visibility = View.GONE
                // The reload replaces the rows with the server's current state instead of relying
                // on the local toggle.
                resetLoaded()
                Logger.showToast(applicationContext, Logger.LogLevel.INFO, this, resp.message, Toast.LENGTH_LONG)
            }
            ApiResponse.ResponseStatus.API_ERROR -> {
                enabledSensors.remove(type)
                if (fromCache && enabledSensors.isNotEmpty()) {
                    return
                }
                mMainLoad.visibility = View.GONE
                // Redrawing the list lets the adapter show its rows from its data again after the
                // server refused the change.
                adapter!!.notifyDataSetChanged()
                showDialogWithResourcesCancelable(false, true, null, resp.message, null, R.string.ok, 0, null)
            }
            ApiResponse.ResponseStatus.CONNECTION_ERROR -> {
                showSnackbarAlways(0, mMainLoad, null)
                // A batch reloads settings because some of its requests may already have
                // succeeded; a single change only redraws the rows.
                if (fromCache) {
                    resetLoaded()
                } else {
                    mMainLoad.visibility = View.GONE
                    adapter!!.notifyDataSetChanged()
                }
            }
            else -> {
            }
        }
    }

    private fun toggleAllSensors(isEnabled: Boolean) {
        enabledSensors.clear()
        // Enabling targets the types now disabled and disabling targets those now enabled, so
        // types already in the wanted state get no request. If the list is empty, nothing is sent.
        // It needs mNotifSettings to be non-null.
        enabledSensors.addAll(if (isEnabled) mNotifSettings!!.disabledTypes else mNotifSettings!!.enabledTypes)
        for (type in enabledSensors) {
            updateSensorAlert(true, type, isEnabled)
        }
    }

    private fun populateItems(notifSettings: NotificationSettings?) {
        if (null != notifSettings) {
            items.clear()
            // Example: if every type in SENSOR_TYPES is enabled, the summary row is on and marked
            // all; if only some are enabled, it is on but not all; if none are enabled, it is off.
            val enabled = notifSettings.enabledTypes.size
            val isEnabled = enabled > 0
            val all = NotificationSettings.SENSOR_TYPES.size == enabled
            items.add(SummaryAlertItem(isEnabled, all))
            // Rows follow the order of SENSOR_TYPES, after the summary row at position 0.
            for (sensortype in NotificationSettings.SENSOR_TYPES) {
                val isTypeEnabled = notifSettings.isEnabled(sensortype)
                items.add(SensorAlertItem(applicationContext, sensortype, isTypeEnabled))
            }
            adapter!!.notifyDataSetChanged()
        }
    }
}

/*
 * Lets the user pick enabled devices from the cached session device list and sends one request
 * that assigns all the picked devices to a partner. The partner and a JSON list of that partner's
 * devices arrive as intent extras. The JSON is reduced to MAC addresses and handed to the adapter
 * along with the items built from the cache. Row taps go to toggleDeviceSelection, which keeps
 * each item's check flag and selectedMacAddresses in step and enables the submit button only while
 * something is picked. The reply or error reaches handleAssignResponse through the listener
 * callbacks; it sets the activity result and shows a dialog or snackbar.
 */
package com.ixlevik.air.ui.partner

import android.content.DialogInterface
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixlevik.air.api.model.Contractor
import com.ixlevik.air.api.model.ContractorDevice
import com.ixlevik.air.api.model.Device
import com.ixlevik.air.app.core.UhooApp
import com.ixlevik.air.app.screens.base.BaseActivity
import com.ixlevik.air.devices.adapters.PartnerDeviceAdapter
import com.ixlevik.air.devices.adapters.PartnerDeviceAdapter.PartnerDeviceItem
import com.ixlevik.air.app.wifi.TimeoutListener
import com.ixlevik.air.network.ApiRequests
import com.ixlevik.air.network.ApiObject
import com.ixlevik.air.network.ApiRequest
import com.ixlevik.air.network.ApiResponse
import com.ixlevik.air.network.AuthSessionManager
import com.uhooair.biz.R
import kotlinx.android.synthetic.main.activity_partner_add_device.*

class PartnerAddDeviceActivity : BaseActivity(), TimeoutListener, ApiRequest.ApiRequestListener,
    DialogInterface.OnClickListener {

    companion object

    private lateinit var mApp: UhooApp
    // Dispatches the assignment request built in requestAssignment.
    private lateinit var mApiHelper: AuthSessionManager

    // Holds the last assignment request sent; a new submit cancels it first if it is still
    // running.
    private var request: ApiRequest? = null
    private lateinit var partner: Contractor
    // Holds the MAC addresses of the devices from the extra, with null addresses dropped.
    private val devices = arrayListOf<String>()
    // Always rebuilt from the checked items in toggleDeviceSelection, and read by updateDeviceList
    // to restore check marks after a reload.
    private val selectedMacAddresses = arrayListOf<String>()
    // Adapter lists
    private val deviceItems = arrayListOf<PartnerDeviceItem>()
    private var adapter: PartnerDeviceAdapter? = null
    private var dialog: androidx.appcompat.app.AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeConnectivity()
        setContentView(R.layout.activity_partner_add_device)
        mApp = uhooApp
        mApiHelper = mApp.dataComponent
        partner = intent.getSerializableExtra("extra_partner") as Contractor
        val deviceList = intent.getStringExtra("extra_partner_devices")
        // The TypeToken subclass keeps the List element type, which erasure would otherwise lose,
        // so Gson builds ContractorDevice objects and not maps.
        val list = Gson().fromJson<List<ContractorDevice>>(deviceList, DeviceListTypeToken().type)
        devices.addAll(list.map {it.macAddress}.filterNotNull())
        setupViews()
        loadDevicesFromCache()
    }

    private fun setupToolbar() {
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setTitle(getString(R.string.alerts_selectdevices))
        actionBar!!.setHomeAsUpIndicator(R.drawable.menu_close)
    }

    private fun setupViews() {
        setupToolbar()
        recyclerView_devices.layoutManager = LinearLayoutManager(applicationContext)
        adapter = PartnerDeviceAdapter(this, devices, deviceItems)
        recyclerView_devices.adapter = adapter
        // Starts disabled because nothing is picked yet; the click handler checks the selection
        // again before sending.
        btn_submit_request.isEnabled = selectedMacAddresses.size > 0
        btn_submit_request.setOnClickListener {
            if (selectedMacAddresses.size > 0)
                requestAssignment()
        }
    }

    private fun handleAssignResponse(response: ApiResponse<*>) {
        load_main.visibility = View.GONE
        when (response.status) {
            ApiResponse.ResponseStatus.SUCCESS -> {
                setResult(RESULT_OK)
                // The dialog is kept so that onClick can tell it apart and close the screen only
                // after a success.
                dialog = showDialogWithResources(false, null, response.message, null, R.string.ok, 0, this)
            }
            ApiResponse.ResponseStatus.API_ERROR -> {
                setResult(RESULT_CANCELED)
                // No listener is passed, so closing this dialog leaves the screen open for another
                // try.
                showDialogWithResourcesCancelable(false, true, null, response.message, null, R.string.ok, 0, null)
            }
            ApiResponse.ResponseStatus.CONNECTION_ERROR -> {
                setResult(RESULT_CANCELED)
                showSnackbarAlways(0, load_main, null)
            }
            else -> {}
        }
    }

    private fun requestAssignment() {
        if (isConnected) {
            load_main.visibility = View.VISIBLE
            // Only one assignment request is kept in flight: an earlier one that is not yet
            // canceled is canceled before the new one replaces it.
            if (request != null && !request!!.isCanceled) request!!.cancel()
            request = ApiRequests.partnerAssignDevice(partner.email, partner.name, selectedMacAddresses, this, this).also {
                mApiHelper.dispatchRequest(it)
            }
        } else {
            showSnackbar(0, load_main, null)
        }
    }

    private fun updateDeviceList(devices: List<Device>?) {
        deviceItems.clear()
        if (devices != null && devices.isNotEmpty()) {
            // Disabled devices are never listed. Each item is checked if its MAC is already in
            // selectedMacAddresses, so reloads from the cache keep what the user picked; null or
            // empty input leaves the list empty.
            val list = devices.filter {it.isEnabled}
            for (device in list) {
                deviceItems.add(PartnerDeviceItem(device, selectedMacAddresses.contains(device.macAddress)))
            }
        }
        adapter?.notifyDataSetChanged()
    }

    private fun loadDevicesFromCache() {
        val data = mApp.sessionStore
        updateDeviceList(data.devices)
    }

    override fun onConnectivityChanged(connected: Boolean) {
        super.onConnectivityChanged(connected)
        // Each connectivity change reloads from the cache, and the selection survives through
        // selectedMacAddresses.
        loadDevicesFromCache()
    }

    fun toggleDeviceSelection(device: PartnerDeviceItem) {
        deviceItems.find {it.device.macAddress == device.device.macAddress}?.let {
            // The matched item gets the opposite of the passed item's flag. For example, with A
            // checked and B not, toggling B checks it, and the rebuild below makes the selection A
            // and B.
            it.isChecked = !device.isChecked
        }
        selectedMacAddresses.clear()
        selectedMacAddresses.addAll(deviceItems.filter {it.isChecked}.map { it.device.macAddress })
        adapter?.notifyDataSetChanged()
        btn_submit_request.isEnabled = selectedMacAddresses.size > 0
    }

    override fun onResponseError(requestId: Int, isFailure: Boolean, errorCode: Int, errorMessage: String?) {
        // The request id is used as an index into the Endpoint values. Only the assignment
        // endpoint is handled, and its error details are turned into an ApiResponse for the same
        // handler as a normal reply.
        when (ApiRequests.Endpoint.values()[requestId]) {
            ApiRequests.Endpoint.PARTNER_ASSIGN_DEVICE -> {
                val r = ApiRequests.parseObjectResponse(isFailure, errorCode, errorMessage, ApiObject::class.java)
                handleAssignResponse(r)
            }
            else -> {}
        }
    }

    override fun onTokenUnauthorized(requestId: Int) {
        finishWithResult()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The home button shows the close icon set in setupToolbar and acts like back.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onSnackbarDismissed(requestCode: Int) {
        // After a connection snackbar goes away, the list is reloaded from the cache.
        loadDevicesFromCache()
    }

    class DeviceListTypeToken : TypeToken<List<ContractorDevice>>()

    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
        /**
         * Only the stored success dialog closes the screen; other dialogs routed here are ignored.
         */
        if (dialogInterface == dialog)
            finish()
    }
}

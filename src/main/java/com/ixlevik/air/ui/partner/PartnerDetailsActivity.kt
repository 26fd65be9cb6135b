/*
 * Shows one partner, passed in as a serializable extra, and manages which of the user's devices
 * are shared with that partner. onCreate fills the static views, then starts a two-step fetch:
 * loadDevices requests the latest data, and a successful result stores it in the session store and
 * calls fetchPartnerStatus. That second request returns the partner's device list, which is parsed
 * into the shared devices list. showDevices then picks the share, cancel or add-device controls
 * from the number of active devices in the session store. Responses are routed by endpoint in
 * onResponseError, and its handlers branch on the parsed status. The loadAllowed gate limits
 * reloads, and resetAndReload reopens it after a share, unshare or add-device result.
 */
package com.ixlevik.air.ui.partner

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.android.volley.RequestQueue
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.ixlevik.air.api.model.Contractor
import com.ixlevik.air.api.model.ContractorDevice
import com.ixlevik.air.api.model.Device
import com.ixlevik.air.api.model.LatestData
import com.ixlevik.air.app.core.UhooApp
import com.ixlevik.air.app.screens.base.BaseActivity
import com.ixlevik.air.app.wifi.NetworkStateLiveData
import com.ixlevik.air.network.ApiRequests
import com.ixlevik.air.network.ApiRequests.Endpoint
import com.ixlevik.air.network.ApiRequest
import com.ixlevik.air.network.ApiResponse
import com.ixlevik.air.network.BaseModel
import com.ixlevik.air.network.AuthSessionManager
import com.ixlevik.air.devices.adapters.ContractorDeviceAdapter
import com.ixlevik.air.databinding.BaseExpandableDetailBinding
import com.ixlevik.air.util.S3Uploader
import app.transmit.Logger
import com.uhooair.biz.R
import java.io.File

/**
 * The activity is its own listener for API results, connectivity timeouts, view clicks, adapter
 * row taps and dialog buttons, so requests, snackbars, the adapter and dialogs all receive this as
 * their callback.
 */
class PartnerDetailsActivity : BaseActivity(), ApiRequest.ApiRequestListener, NetworkStateLiveData.TimeoutListener, View.OnClickListener, ContractorDeviceAdapter.ContractorActionListener,
        DialogInterface.OnClickListener {

    private lateinit var binding: BaseExpandableDetailBinding
    /**
     * Set in onCreate from the "extra_partner" extra. Every request sends its email and name, so
     * it must be assigned before populateViews or loadDevices runs.
     */
    private lateinit var partner: Contractor

    /**
     * Each request field holds the last dispatched request of its kind, so the next call of the
     * same kind can cancel it before replacing it.
     */
    private var shareRequest: ApiRequest? = null
    /**
     * Replaced on every loadDevices after the old queue's requests tagged with this activity are
     * cancelled.
     */
    private var requestQueue: RequestQueue? = null
    private var deviceListRequest: ApiRequest? = null

    private var addDeviceRequest: ApiRequest? = null
    private var cancelShareRequest: ApiRequest? = null
    /**
     * Holds only the success dialog from a share request. onClick(DialogInterface, Int) compares
     * against it, so only that dialog's button causes a reload.
     */
    private var dialog: AlertDialog? = null

    // Track if partner request is pending
    private var pending = false

    private var loadAllowed = true
    /**
     * The adapter is given this same list instance, so showDevices changes it in place with clear
     * and addAll and then notifies. Assigning a new list would leave the adapter showing the old
     * one.
     */
    private var devices: MutableList<ContractorDevice> = mutableListOf()
    private var deviceAdapter: ContractorDeviceAdapter? = null

    private lateinit var app: UhooApp
    private lateinit var apiHelper: AuthSessionManager

    /**
     * Does nothing when the partner has no logo. Otherwise it downloads the logo into a cache file
     * with the same name and hands the file to Glide once the transfer reports COMPLETED and the
     * file exists.
     */
    private fun loadAvatar() {

        partner.logo?.let { filename ->

            val output = File(applicationContext.cacheDir, filename)

            S3Uploader.downloadFile(this,
                    "contractor-avatar",
                    partner.logo!!, output,
                    object : TransferListener {
                        override fun onStateChanged(id: Int, state: TransferState?) {
                            if (TransferState.COMPLETED == state &&
                                    output.exists()) {

                                Glide.with(applicationContext)
                                        .load(output.absolutePath)
                                        .into(binding.iconImage)
                            }
                        }

                        override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                            // Long divided by Float gives a Float percentage, so 512 of 2048 bytes
                            // gives 0.25 * 100 = 25. A zero bytesTotal gives NaN, which becomes 0,
                            // or infinity, which becomes Int.MAX_VALUE.
                            val progress = (bytesCurrent / bytesTotal.toFloat() * 100).toInt()
                            Logger.logMessage(
                                    "PartnerDetailsActivity",
                                    "ID:$id bytesCurrent: $bytesCurrent   bytesTotal: $bytesTotal $progress%"
                            )
                        }

                        // The toast appears only when an exception object is supplied.
                        override fun onError(id: Int, ex: Exception?) {
                            ex?.let {
                                Toast.makeText(applicationContext, "Error loading image", Toast.LENGTH_SHORT).show()
                            }
                        }
                    })
        }
    }

    // region Helpers

    private fun fetchPartnerStatus() {

        if (isConnected) {
            binding.loadMain.visibility = View.VISIBLE

            shareRequest?.apply {
                if (!isCanceled) cancel()
            }

            shareRequest = ApiRequests.partnersByDevice(null, partner.email, partner.name, this, this)

            apiHelper.dispatchRequest(shareRequest)
        } else {
            showSnackbar(0, binding.loadMain, this)
        }
    }

    /**
     * Hides both the add-device row and the share/cancel row with its footer. This is the default
     * state set in populateViews, and it is reused when the user's single device is shared and not
     * pending.
     */
    private fun hideShareControls() {
        binding.viewAddDevice.visibility = View.GONE
        binding.btnPartnerAddDevice.visibility = View.GONE
        binding.viewShareOrCancel.visibility = View.GONE
        binding.btnShareOrCancel.visibility = View.GONE
        binding.txtFooter.visibility = View.GONE
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.title = partner.name
    }

    // endregion

    // region Populate views

    private fun populateViews() {

        setupToolbar()
        loadAvatar()

        binding.txtPartnerName.text = partner.name

        var countryString = ""
        // Joins country names with ", ", so A, B and C give "A, B, C". A null or empty list hides
        // the location and leaves its text empty.
        if (partner.countries != null && !partner.countries.isNullOrEmpty()) {

            binding.txtPartnerLocation.visibility = View.VISIBLE

            partner.countries?.forEachIndexed { index, countryModel ->
                countryString += countryModel.name

                if (index != partner.countries!!.size - 1) {
                    countryString += ", "
                }
            }
        } else {
            binding.txtPartnerLocation.visibility = View.GONE
        }

        binding.txtPartnerLocation.text = countryString

        binding.txtPartnerDescription.text = partner.description ?: "--"
        binding.txtPartnerDescription.truncateToLines(2)
        binding.lblDevices.visibility = View.GONE

        // The adapter reads the shared devices list. Turning off nested scrolling keeps the list
        // from taking part in nested scrolls with its parent layout.
        binding.recyclerViewPartnerDevices.layoutManager = LinearLayoutManager(applicationContext)
        deviceAdapter = ContractorDeviceAdapter(applicationContext, devices, this)
        binding.recyclerViewPartnerDevices.adapter = deviceAdapter
        ViewCompat.setNestedScrollingEnabled(binding.recyclerViewPartnerDevices, false)

        // hide everything by default
        hideShareControls()

        // All four buttons go to onClick(View), which dispatches on the view id.
        binding.btnPartnerEmail.setOnClickListener(this)
        binding.btnPartnerWebsite.setOnClickListener(this)
        binding.btnPartnerAddDevice.setOnClickListener(this)
        binding.btnShareOrCancel.setOnClickListener(this)
    }

    /**
     * Sets the button to the share label. onClick chooses its action by comparing the button text
     * with the cancel label, so this text decides what the next tap does.
     */
    private fun showShareInvite() {

        showShareCancelControls()

        binding.btnShareOrCancel.text = getString(R.string.share_device_data_label)
        binding.btnShareOrCancel.setBackgroundResource(R.drawable.sel_btn)
        binding.txtFooter.text = getString(R.string.request_initiate_detail, partner.name)
    }

    // endregion

    // region Handle API responses

    private fun handleLatestDataResponse(response: ApiResponse<LatestData>) {

        if (response.status == ApiResponse.ResponseStatus.SUCCESS) {

            val session = app.sessionStore
            session.updateLatestData(response.data)

            fetchPartnerStatus()

        } else {
            binding.loadMain.visibility = View.GONE
            loadAllowed = true
        }
    }

    /**
     * The body is treated as a raw JSON array of ContractorDevice, with no status check. A null
     * body or malformed JSON ends in the catch and leaves the list empty, which showDevices
     * renders as no shared devices.
     */
    private fun handleDevicesResponse(data: String?) {
        binding.loadMain.visibility = View.GONE
        val body = data

        val deviceList = mutableListOf<ContractorDevice>()

        try {
            val devices = Gson().fromJson(body, Array<ContractorDevice>::class.java)
            deviceList.addAll(devices.toList())
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        showDevices(deviceList)
    }

    /**
     * Only the success dialog is stored and given this as its listener, so pressing OK reloads
     * through onClick(DialogInterface, Int). API errors show the message with no listener, and
     * connection errors show a snackbar with none, so neither reloads.
     */
    private fun handleShareResponse(response: ApiResponse<*>) {

        binding.loadMain.visibility = View.GONE
        when (response.status) {

            ApiResponse.ResponseStatus.SUCCESS -> {
                dialog = showDialogWithResources(false, null, response.message, null, R.string.ok, 0, this)
            }

            ApiResponse.ResponseStatus.API_ERROR -> {
                showDialogWithResourcesCancelable(false, true, null, response.message, null, R.string.ok, 0, null)
            }

            ApiResponse.ResponseStatus.CONNECTION_ERROR -> {
                showSnackbarAlways(0, binding.loadMain, null)
            }

            else -> {}
        }
    }

    /**
     * Unlike sharing, a successful unshare reloads at once without a confirmation dialog.
     */
    private fun handleUnshareResponse(response: ApiResponse<*>) {

        binding.loadMain.visibility = View.GONE
        when (response.status) {
            ApiResponse.ResponseStatus.SUCCESS -> {
                resetAndReload()
            }

            ApiResponse.ResponseStatus.API_ERROR -> {
                showDialogWithResourcesCancelable(false, true, null, response.message, null, R.string.ok, 0, null)
            }

            ApiResponse.ResponseStatus.CONNECTION_ERROR -> {
                showSnackbarAlways(0, binding.loadMain, null)
            }

            else -> {}
        }
    }
    // endregion

    // region Fetch latest data from API

    private fun resetAndReload() {
        pending = false
        loadAllowed = true
        loadDevices()
    }

    private fun loadDevices() {

        // This gate makes loadDevices fetch only once until resetAndReload or a failed latest-data
        // request re-arms it, because connectivity changes and dismissals both call in here.
        if (!loadAllowed) return

        if (isConnected) {
            // The gate is closed before dispatching. onCreate calls loadDevices right after
            // observeConnectivity, and a connectivity callback arriving next then returns early
            // instead of sending a second request.
            loadAllowed = false
            binding.loadMain.visibility = View.VISIBLE

            requestQueue?.cancelAll(this)
            requestQueue = AuthSessionManager.createDefaultQueue(applicationContext)
            deviceListRequest?.apply {
                if (!isCanceled) cancel()
            }

            deviceListRequest = ApiRequests.latestData(requestQueue, this, this)
            apiHelper.dispatchRequest(deviceListRequest)
        } else {
            showSnackbar(0, binding.loadMain, this)
        }
    }

    /**
     * Shares only the first active device in the session store, by MAC address. onClick calls this
     * only when there is exactly one active device with a non-null MAC, and an empty activeDevices
     * list would fail at index 0.
     */
    private fun requestShareDevice() {

        if (isConnected) {
            binding.loadMain.visibility = View.VISIBLE

            addDeviceRequest?.apply {
                if (!isCanceled) cancel()
            }

            val deviceList = mutableListOf<String>()

            val session = app.sessionStore
            val device: Device = session.activeDevices[0] as Device
            deviceList.add(device.macAddress)

            addDeviceRequest = ApiRequests.partnerAssignDevice(partner.email, partner.name, deviceList, this, this)

            apiHelper.dispatchRequest(addDeviceRequest)
        } else {
            showSnackbar(0, binding.loadMain, null)
        }
    }

    /**
     * Replaces the list contents, then shows the label and list only when something is shared.
     * With no active devices it returns before any share controls are set and without refreshing
     * the menu. One active device leads to the single-device state and more than one to the
     * empty-state choice. invalidateOptionsMenu reruns onCreateOptionsMenu so the More item
     * follows the new list.
     */
    private fun showDevices(deviceList: List<ContractorDevice>?) {

        devices.clear()

        if (deviceList != null && deviceList.isNotEmpty()) {
            devices.addAll(deviceList)
        }

        deviceAdapter?.notifyDataSetChanged()

        binding.lblDevices.visibility = if (devices.size > 0) View.VISIBLE else View.GONE
        binding.recyclerViewPartnerDevices.visibility = if (devices.size > 0) View.VISIBLE else View.GONE

        val session = app.sessionStore
        if (session.activeDevices.size == 0) {
            return
        }

        val sessionSize = app.sessionStore
        if (sessionSize.activeDevices.size == 1) {
            // hide share device row for partner
            // toggle state of other UI components
            updateSingleDeviceState()
        } else {
            // more than one own device: show control to add more devices if available
            updateEmptyState()
        }

        invalidateOptionsMenu()
    }

    /**
     * The opposite of showShareCancelControls: only the add-device row is visible.
     */
    private fun showAddDeviceControls() {
        binding.viewAddDevice.visibility = View.VISIBLE
        binding.btnPartnerAddDevice.visibility = View.VISIBLE
        binding.viewShareOrCancel.visibility = View.GONE
        binding.btnShareOrCancel.visibility = View.GONE
        binding.txtFooter.visibility = View.GONE
    }

    /**
     * Sends the current shared devices as JSON along with the partner. An OK result for
     * RequestAddDevice brings control back through onActivityResult to resetAndReload.
     */
    private fun openAddDevice() {
        val intent = Intent(this, PartnerAddDeviceActivity::class.java)
        intent.putExtra("extra_partner_devices", Gson().toJson(devices))
        intent.putExtra("extra_partner", partner)
        startActivityForResult(intent, RequestAddDevice)
    }

    // endregion

    // region Update views

    private fun canShowMoreMenu(): Boolean {

        val sessionSize = app.sessionStore
        if (sessionSize.activeDevices.size == 1) {
            return false
        }

        if (devices.isEmpty()) return true

        // no menu when only one device is shared or any shared device is terminated
        if (devices.size == 1) {
            return false
        } else {

            val disabledDevices = devices.filter { contractorDevice: ContractorDevice ->
                contractorDevice.deviceStatus == ContractorDevice.DeviceStatus.TERMINATED
            }

            if (disabledDevices.isNotEmpty()) {
                return false
            }
        }

        return true
    }

    /**
     * Used when the user has other than one active device. Because the share invite's button text
     * is not the cancel label, a tap in this state reaches openAddDevice through onClick.
     */
    private fun updateEmptyState() {

        // if list is empty show the share screen
        if (devices.size > 0) {
            // add button is visible
            showAddDeviceControls()
        } else {
            // show share invite
            showShareInvite()
        }
    }

    private fun showShareCancelControls() {
        binding.viewAddDevice.visibility = View.GONE
        binding.btnPartnerAddDevice.visibility = View.GONE
        binding.viewShareOrCancel.visibility = View.VISIBLE
        binding.btnShareOrCancel.visibility = View.VISIBLE
        binding.txtFooter.visibility = View.VISIBLE
    }

    /**
     * Looks for the partner device whose MAC matches the user's only active device. If it is found
     * and PENDING, the list is hidden and the red cancel button is shown. If it is found with any
     * other status, the list is shown and all controls are hidden. If it is missing, the share
     * invite is shown. The button text set here decides the branch onClick takes.
     */
    private fun updateSingleDeviceState() {

        val deviceActive: ContractorDevice? = devices.firstOrNull { contractorDevice: ContractorDevice ->
            contractorDevice.macAddress == ((app.sessionStore).activeDevices[0] as Device).macAddress
        }

        if (deviceActive != null) {

            // hide both
            binding.lblDevices.visibility = View.GONE
            binding.recyclerViewPartnerDevices.visibility = View.GONE

            // cache status of device
            val status = deviceActive.deviceStatus

            when (status) {

                ContractorDevice.DeviceStatus.PENDING -> {

                    pending = true
                    showShareCancelControls()
                    binding.btnShareOrCancel.text = getString(R.string.cancel_request_label)
                    binding.btnShareOrCancel.setBackgroundResource(R.drawable.sel_btn_red)
                    binding.txtFooter.text = getString(R.string.request_pending)
                }

                else -> {
                    // show both
                    binding.lblDevices.visibility = View.VISIBLE
                    binding.recyclerViewPartnerDevices.visibility = View.VISIBLE
                    hideShareControls()
                }
            }

        } else {
            // device not found show share screen
            pending = true
            binding.lblDevices.visibility = View.GONE
            binding.recyclerViewPartnerDevices.visibility = View.GONE
            showShareInvite()
        }
    }

    // endregion

    // region Unshare actions

    private fun showUnshareDialog(all: Boolean, contractorDevice: ContractorDevice? = null) {

        val deviceList = mutableListOf<ContractorDevice>()

        if (all) {
            deviceList.addAll(devices)
        } else {
            deviceList.add(contractorDevice!!)
        }

        PartnerBottomSheetDialog.newInstance(
                PartnerBottomSheetDialog.PartnerBottomSheetModel(partner,
                        when (all) {
                            true -> {
                                PartnerBottomSheetDialog.BottomSheetType.UNSHARE_ALL
                            }
                            else -> {
                                when (contractorDevice?.deviceStatus) {

                                    ContractorDevice.DeviceStatus.TERMINATED -> {
                                        PartnerBottomSheetDialog.BottomSheetType.REACTIVATE
                                    }
                                    else -> {
                                        PartnerBottomSheetDialog.BottomSheetType.UNSHARE_DEVICE
                                    }
                                }

                            }
                        }, deviceList, { x -> if (x) resetAndReload(); }, getString(R.string.more))
        ).show(supportFragmentManager, PartnerBottomSheetDialog.TAG)
    }

    /**
     * The device is identified by serial number here, while sharing uses the MAC address. When
     * offline, the snackbar's dismissal returns through onSnackbarDismissed.
     */
    private fun requestCancelShare(serialNumber: String) {

        if (isConnected) {
            binding.loadMain.visibility = View.VISIBLE

            cancelShareRequest?.apply {
                if (!isCanceled) cancel()
            }

            cancelShareRequest = ApiRequests.partnerUnshareDevice(serialNumber, partner.email, partner.name, this, this)

            apiHelper.dispatchRequest(cancelShareRequest)
        } else {
            showSnackbar(0, binding.loadMain, this)
        }
    }

    // endregion

    // region Override BaseActivity

    /**
     * Reloads the devices whenever connectivity changes
     */
    override fun onConnectivityChanged(connected: Boolean) {
        super.onConnectivityChanged(connected)

        // Runs for both connected and disconnected changes. An open gate while offline shows the
        // snackbar, and a closed gate ignores the call.
        loadDevices()
    }

    override fun onResponseError(requestId: Int, isTimeout: Boolean, networkType: Int, response: String?) {

        // requestId is used as an ordinal into Endpoint.values(), so each request's id must equal
        // its endpoint's ordinal, and an id out of range throws. Endpoints other than these four
        // are ignored.
        val endpoint = Endpoint.values()[requestId]

        when (endpoint) {
            Endpoint.DATA_LATEST -> {
                val x =
                        ApiRequests.parseObjectResponse(isTimeout, networkType, response, LatestData::class.java) as ApiResponse<LatestData>

                handleLatestDataResponse(response = x)
            }

            Endpoint.PARTNERS_BY_DEVICE -> {
                handleDevicesResponse(data = response)
            }

            Endpoint.PARTNER_ASSIGN_DEVICE -> {
                val x =
                        ApiRequests.parseObjectResponse(isTimeout, networkType, response, BaseModel::class.java)

                handleShareResponse(response = x)
            }

            Endpoint.PARTNER_UNSHARE_DEVICE -> {
                val x =
                        ApiRequests.parseObjectResponse(isTimeout, networkType, response, BaseModel::class.java)

                handleUnshareResponse(response = x)
            }

            else -> {}
        }
    }

    override fun onTokenUnauthorized(requestId: Int) {
        finishWithResult()
    }

    // endregion

    // region override lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeConnectivity()

        binding = DataBindingUtil.setContentView(this, R.layout.activity_partner_details)
        app = getUhooApp()
        apiHelper = app.getDataComponent()

        val partnerObject = intent.getSerializableExtra("extra_partner")
        partner = partnerObject as Contractor

        populateViews()
        loadDevices()
    }

    /**
     * Only an OK result from the add-device screen reloads. A cancelled result leaves the screen
     * as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == RequestAddDevice
                && resultCode == RESULT_OK) {

            resetAndReload()
        }
    }

    /**
     * Only the partner-status request is cancelled here. The toolbar home item also comes through
     * this method.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        // cancel the request if still pending
        shareRequest?.cancel()
    }

    /**
     * The email button opens a chooser for a mailto URI built from supportEmail. The website value
     * is parsed as given. The share/cancel button's action depends on its current text.
     */
    override fun onClick(v: View) {

        when (v.id) {

            R.id.btn_partner_email -> {

                val uri = Uri.parse("mailto:" + partner.supportEmail)
                val intent = Intent.createChooser(Intent(Intent.ACTION_SENDTO, uri), "Send email")

                startActivity(intent)
            }

            R.id.btn_partner_website -> {

                val uri = Uri.parse(partner.website)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            }

            R.id.btn_partner_add_device -> {

                openAddDevice()
            }

            R.id.btn_share_or_cancel -> {

                //  if button is "Cancel share request"
                // list can be empty
                // list can have 1 devices with pending
                if (binding.btnShareOrCancel.text == getString(R.string.cancel_request_label)) {
                    // request to cancel pending share

                    val sessionSize = app.sessionStore
                    // A cancel needs exactly one active device with a non-null MAC. Otherwise the
                    // tap does nothing.
                    if (sessionSize.activeDevices.size == 1
                            && (sessionSize.activeDevices[0] as Device).macAddress != null) {
                        // cancel share request
                        val session = app.sessionStore
                        requestCancelShare((session.activeDevices[0] as Device).serialNumber)
                    }
                } else {
                    // request to initiate share

                    val sessionSize = app.sessionStore
                    // With several active devices, or a null MAC, the user chooses devices on the
                    // add-device screen.
                    if (sessionSize.activeDevices.size == 1
                            && (sessionSize.activeDevices[0] as Device).macAddress != null) {
                        // share your own device immediately
                        requestShareDevice()
                    } else {
                        // otherwise pick the devices to share
                        openAddDevice()
                    }
                }
            }
        }
    }

    /**
     * Tapping an adapter row opens the sheet for that single device.
     */
    override fun onContractorSelected(device: ContractorDevice) {
        showUnshareDialog(false, device)
    }

    /**
     * Also rerun after invalidateOptionsMenu in showDevices. Before the first load the shared list
     * is empty, so More shows unless the user has exactly one active device.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_partner_details, menu)

        menu?.findItem(R.id.action_more)?.isVisible = canShowMoreMenu()

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            R.id.action_more -> {
                // Opens the unshare-all sheet with every shared device.
                showUnshareDialog(true)
                return true
            }

            android.R.id.home -> {
                onBackPressed()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }
    // endregion

    override fun onSnackbarDismissed(requestId: Int) {
        loadDevices()
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {

        // Only the stored share-success dialog causes a reload, since the error dialogs are
        // created without this listener.
        if (dialog == this.dialog) {
            resetAndReload()
        }
    }

    companion object {
        /**
         * Request code for PartnerAddDeviceActivity, matched in onActivityResult.
         */
        private const val RequestAddDevice = 1902
    }
}

/*
 * Lets the user pick one of the accounts a device is shared to and transfer the device's ownership
 * to that account. The list load starts from onResume, connectivity changes and snackbar
 * dismissal, but only while the loaded flag is false, so a finished load is not repeated.
 * Responses reach onResponseError, which sends them by endpoint to onSharedListResponse or
 * onTransferResponse. The sharedDevices list is given to the adapter once and then changed in
 * place. The transfer button stays disabled until a row is selected, then opens a confirm dialog
 * before the transfer request is sent.
 */
package com.ixlevik.air.ui.main.devices

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.OnClickListener
import android.view.View.VISIBLE
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlevik.air.network.ApiRequests
import com.ixlevik.air.network.ApiRequests.Endpoint
import com.ixlevik.air.network.ApiRequest
import com.ixlevik.air.network.ApiRequest.ApiRequestListener
import com.ixlevik.air.network.ApiResponse
import com.ixlevik.air.network.ApiResponse.ResponseStatus.API_ERROR
import com.ixlevik.air.network.ApiResponse.ResponseStatus.CONNECTION_ERROR
import com.ixlevik.air.network.ApiResponse.ResponseStatus.SUCCESS
import com.ixlevik.air.network.AuthSessionManager
import com.ixlevik.air.network.BaseModel
import com.ixlevik.air.api.model.SharedToFromDevice
import com.ixlevik.air.app.core.PushPrefs
import com.ixlevik.air.app.core.UhooApp
import com.ixlevik.air.app.screens.base.BaseActivity
import com.ixlevik.air.data.remote.models.DeviceV2
import com.ixlevik.air.devices.adapters.TransferAdapter
import com.ixlevik.air.devices.adapters.TransferAdapter.OnTransferSelectListener
import com.ixlevik.air.app.wifi.TimeoutListener
import com.ixlevik.air.util.UiUtils
import com.uhooair.biz.R
import app.transmit.Logger

class NewDeviceTransferActivity : BaseActivity(),
    ApiRequestListener, TimeoutListener,
    OnTransferSelectListener, OnClickListener {

    /**
     * Gets the device under "extra_device" in onCreate; it is not read again in the code here.
     */
    private val resultIntent = Intent()
    /**
     * Set to true after a SUCCESS or API_ERROR list response; while it stays false, every resume,
     * connectivity change or snackbar dismissal starts the load again.
     */
    private var loaded : Boolean = false

    private var device : DeviceV2? = null

    private lateinit var uhooApp : UhooApp
    private lateinit var requestManager : AuthSessionManager

    private lateinit var mainLoad : View
    private lateinit var contentsView : View
    private lateinit var emptyView : View

    private lateinit var sharedToRecycler : RecyclerView
    private var adapter : TransferAdapter? = null
    /**
     * The adapter holds this same list object, so updateSharedList clears it and refills it in
     * place and never replaces it.
     */
    private val sharedDevices = ArrayList<SharedToFromDevice>()
    /**
     * The request objects are kept so that a newer dispatch of the same kind can cancel one that
     * is still pending.
     */
    private var loadRequest : ApiRequest? = null
    private var transferRequest : ApiRequest? = null

    private lateinit var transferBtn : View

    companion object {}

    /**
     * Connectivity observation starts before the layout is set, so onConnectivityChanged may call
     * maybeLoadSharedDevices at any later point.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        observeConnectivity()
        setContentView(R.layout.activity_device_transfer)
        uhooApp = getUhooApp()
        requestManager = uhooApp.dataComponent

        device = intent.getSerializableExtra("extra_device") as DeviceV2

        if (this.device == null) {
            finish()
        }else{
            // Sends the same device back under the key it came in with.
            resultIntent.putExtra("extra_device", device)
            setupToolbar()
            initViews()
        }
    }

    private fun setupToolbar() {
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar!!.setTitle(R.string.transfer_ownership)
        // Uses the device passed in the intent, so this runs only in the branch where it was set.
        supportActionBar!!.setSubtitle(device!!.name);
    }

    private fun initViews() {
        mainLoad = findViewById(R.id.load_main)
        contentsView = findViewById(R.id.view_contents)
        emptyView = findViewById(R.id.view_empty)
        transferBtn = findViewById(R.id.btn_transfer)

        sharedToRecycler = findViewById(R.id.recycler_sharing)
        sharedToRecycler.setLayoutManager(LinearLayoutManager(applicationContext))
        adapter = TransferAdapter(sharedDevices, this)
        sharedToRecycler.setAdapter(adapter)

        transferBtn.setOnClickListener(this)
        // Stays disabled until onTransferSelected, so showTransferConfirm normally has a valid
        // selection to read.
        transferBtn.setEnabled(false)

        // Before any response, loaded is false and the list is empty, so both the contents view
        // and the empty view are hidden.
        updateViewVisibility()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels this activity's pending requests so their callbacks don't run against a
        // destroyed screen.
        requestManager.cancelRequests(this)
    }

    override fun onOptionsItemSelected(item : MenuItem) : Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        dismissSnackbar()
        maybeLoadSharedDevices()
    }

    override fun onSnackbarDismissed(requestCode : Int) {
        maybeLoadSharedDevices()
    }

    private fun maybeLoadSharedDevices() {
        if (!loaded) {
            loadSharedDevices()
        }
    }

    /**
     * Only enables the button; the chosen row is read later from the adapter's selectedPosition.
     */
    override fun onTransferSelected(sharedDevice: SharedToFromDevice, position: Int) {
        transferBtn.setEnabled(true)
    }

    override fun onConnectivityChanged(connected: Boolean) {
        super.onConnectivityChanged(connected)
        maybeLoadSharedDevices()
    }

    private fun onTransferResponse(e : ApiResponse<*>) {
        mainLoad.visibility = GONE
        when (e.status) {
            SUCCESS -> {
                // Result code 14 marks a finished transfer, the same code onActivityResult passes
                // on for request 101.
                setResult(14)
                showDialogWithResources(false, null, e.message, null, R.string.ok, 0) {
                    _, _ -> finish()
                }
            }

            API_ERROR -> {
                showDialogWithResourcesCancelable(false, true, null, e.message, null, R.string.ok, 0, null)
            }

            CONNECTION_ERROR -> {
                showSnackbarAlways(0, mainLoad, null)
            }

            else -> {}
        }
    }

    /**
     * A null data list is handled by updateSharedList as empty, so SUCCESS with no data also shows
     * the empty view.
     */
    private fun onSharedListResponse(e : ApiResponse<List<SharedToFromDevice>?>) {
        mainLoad.visibility = GONE
        when (e.status) {
            SUCCESS -> {
                val result = e.data
                loaded = true
                updateSharedList(result)
                updateViewVisibility()
                maybeLoadSharedDevices()
            }

            API_ERROR -> {
                loaded = true
                updateSharedList(null)
                updateViewVisibility()
                maybeLoadSharedDevices()
            }

            CONNECTION_ERROR -> {
                // loaded stays false, so onResume, a connectivity change or onSnackbarDismissed will try
                // the load again.
                showSnackbarAlways(0, mainLoad, this)
            }

            else -> {}
        }
    }

    private fun showTransferConfirm() {
        try {
            // If selectedPosition is outside the list, the index throws, the catch below logs it,
            // and no dialog is shown.
            val sharedDevice = sharedDevices[adapter!!.selectedPosition]
            val msg = getString(R.string.detail_sharing_transfer_confirm_msg,
                    UiUtils.bold(PushPrefs.getUsername(applicationContext)),
                    UiUtils.bold(sharedDevice.email))
            // Newlines in the formatted string become <br/> so the line breaks remain after the
            // HTML is parsed.
            val html = UiUtils.fromHtml(msg.replace("\n", "<br/>"))
            showDialogWithResources(false, null, html,
                    null, R.string.transfer_ownership, R.string.cancel) {
                dialog, which ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Only the positive button starts the transfer; cancel just closes the dialog.
                    performTransfer(sharedDevice)
                }
            }
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    /**
     * Clears the flag first, because maybeLoadSharedDevices does nothing once a load has finished.
     */
    private fun reloadSharedDevices() {
        loaded = false
        maybeLoadSharedDevices()
    }

    private fun performTransfer(device : SharedToFromDevice) {
        if (isConnected) {
            mainLoad.visibility = VISIBLE

            // Cancels a transfer that is still in flight so that only the newest request's
            // response is used.
            if (transferRequest != null) {
                if (!transferRequest!!.isCanceled) {
                    transferRequest!!.cancel()
                }
            }

            // The device serial comes from the intent extra, and the target is chosen by the
            // selected row's email.
            transferRequest = ApiRequests.transferOwner(this.device!!.serialNumber, device.email, this, this)

            requestManager.dispatchRequest(transferRequest)
        }else{
            showSnackbar(0, mainLoad, null)
        }
    }

    /**
     * Offline, no request is sent and loaded stays false, so a later reconnect or resume retries
     * the load.
     */
    private fun loadSharedDevices() {
        if (isConnected) {
            mainLoad.visibility = VISIBLE

            if (loadRequest != null) {
                if (!loadRequest!!.isCanceled) {
                    loadRequest!!.cancel()
                }
            }

            loadRequest = ApiRequests.shareToList(true, device!!.serialNumber, this, this)

            requestManager.dispatchRequest(loadRequest)
        }else{
            // This activity is passed as listener so that onSnackbarDismissed can retry the load.
            showSnackbar(0, mainLoad, this)
        }
    }

    /**
     * An unauthorized token ends this screen through finishWithResult.
     */
    override fun onTokenUnauthorized(statusCode : Int) {
        finishWithResult()
    }

    private fun updateSharedList(list : List<SharedToFromDevice>?) {
        // A null list, as sent on API_ERROR, is treated as empty.
        val array = list ?: ArrayList()
        sharedDevices.clear()
        sharedDevices.addAll(array)
        // Rows with a null ownerDeviceShare get the value 1 before the list is shown.
        for (item in sharedDevices) {
            if (item.ownerDeviceShare == null) {
                item.ownerDeviceShare = 1
            }
        }

        updateViewVisibility()
    }

    /**
     * With loaded false and an empty list, both views are hidden; with loaded true and zero rows,
     * only emptyView shows; with one or more rows, only contentsView shows.
     */
    private fun updateViewVisibility() {
        val empty = sharedDevices.isEmpty()
        contentsView.visibility = if (empty) GONE else VISIBLE
        emptyView.visibility = if (loaded && sharedDevices.isEmpty()) VISIBLE else GONE
    }

    override fun onResponseError(endpointCode : Int, wrapped : Boolean, statusCode : Int, response : String) {
        // endpointCode is used as an ordinal into Endpoint.values(); a code outside that range
        // throws here.
        val endpoint = Endpoint.values()[endpointCode]
        when (endpoint) {
            Endpoint.SHARE_TO_LIST_BIZ -> {
                Logger.log(this, "$endpoint $response")
                // The unchecked cast matches the typed parameter of onSharedListResponse.
                val responseData = ApiRequests.parseListResponse(wrapped, statusCode, response, SharedToFromDevice::class.java)
                        as ApiResponse<List<SharedToFromDevice>?>
                onSharedListResponse(responseData)
            }
            Endpoint.DEVICE_TRANSFER_OWNER -> {
                // The transfer reply is parsed as a BaseModel; only its status and message are
                // used in onTransferResponse.
                val responseData = ApiRequests.parseObjectResponse(wrapped, statusCode, response, BaseModel::class.java)
                onTransferResponse(responseData)
            }
            else -> { }
        }
    }

    override fun onActivityResult(requestCode : Int, resultCode : Int, data : Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // For request 101, RESULT_OK reloads the shared list from scratch, and code 14 is passed
        // on to this activity's caller.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                reloadSharedDevices()
            }else if (resultCode == 14) {
                // device was transferred successfully
                setResult(resultCode)
                finish()
            }
        }
    }

    override fun onClick(v : View) {
        when (v.id) {
            // Only the transfer button is registered with this listener, in initViews.
            R.id.btn_transfer -> showTransferConfirm()
        }
    }

}

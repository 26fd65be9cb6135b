/*
 * Lets the user either transfer ownership of a device to someone it is shared with or revoke that
 * person's access. A button click opens a confirm dialog. Its positive button builds an ApiRequest
 * and dispatches it through the AuthSessionManager. The reply arrives in onResponseError, is
 * routed by endpoint to handleTransferResult or handleDeleteResult, and success opens a result
 * dialog whose button finishes the activity. While a request runs, the loading view blocks Back
 * and disables the snackbar.
 */
package com.ixlevik.air.ui.main.devices

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.text.Spanned
import android.view.ContextThemeWrapper
import android.view.Menu
import android.view.View
import com.ixlevik.air.api.model.SharedToFromDevice
import com.ixlevik.air.api.model.User
import com.ixlevik.air.app.core.PushPrefs
import com.ixlevik.air.app.core.UhooApp
import com.ixlevik.air.app.screens.base.BaseModalActivity
import com.ixlevik.air.network.ApiRequests
import com.ixlevik.air.network.ApiRequest
import com.ixlevik.air.network.ApiResponse
import com.ixlevik.air.network.AuthSessionManager
import com.ixlevik.air.network.ApiObject
import com.ixlevik.air.data.remote.models.DeviceV2
import com.ixlevik.air.util.UiUtils
import com.uhooair.biz.R
import androidx.appcompat.app.AlertDialog

class NewDeviceShareEditUserModalActivity : BaseModalActivity(), ApiRequest.ApiRequestListener,
    DialogInterface.OnClickListener, View.OnClickListener {
    /**
     * onClick(DialogInterface, Int) compares these by identity to tell which dialog a button
     * belongs to; each is replaced whenever its dialog is shown again.
     */
    private var transferDialog: AlertDialog? = null
    private var revokeDialog: AlertDialog? = null
    private var resultDialog: AlertDialog? = null

    /**
     * Read from intent extras in onCreate; later methods use !! on device and sharedToDevice,
     * relying on onCreate to finish the activity when either is null.
     */
    private var device: DeviceV2? = null

    private var sharedToDevice: SharedToFromDevice? = null

    private lateinit var mApp: UhooApp

    /**
     * Assigned only when both extras are present, and used with !! when dispatching and in
     * onDestroy.
     */
    private var requestManager: AuthSessionManager? = null

    /**
     * Each keeps the last dispatched request, so confirming again cancels a still-running request
     * before a new one is sent.
     */
    private var transferRequest: ApiRequest? = null
    private var revokeRequest: ApiRequest? = null

    companion object {

        /**
         * Keys for the serializable DeviceV2 and SharedToFromDevice that the caller must put in
         * the launching intent.
         */
        const val EXTRA_DEVICE = "extra_device"
        const val EXTRA_USER = "extra_sharedto"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        observeConnectivity()
        device = intent.getSerializableExtra(EXTRA_DEVICE) as DeviceV2
        sharedToDevice = intent.getSerializableExtra(EXTRA_USER) as SharedToFromDevice

        if (device == null || sharedToDevice == null) {
            finish()
        } else {
            mApp = application as UhooApp
            requestManager = mApp.dataComponent
        }
    }

    override fun setupContent() {
        super.setupContent()
        // Wrapping applicationContext in uHoo_Theme makes the inflated layout's attributes resolve
        // against that theme.
        val context = ContextThemeWrapper(applicationContext, R.style.uHoo_Theme)
        View.inflate(context, R.layout.modal_device_share_edit_user, contentView)
        // Both buttons lead to onClick(View), which only opens a confirm dialog; nothing is sent
        // until that dialog's positive button is pressed.
        findViewById<View>(R.id.btn_transfer).setOnClickListener(this)
        findViewById<View>(R.id.btn_delete).setOnClickListener(this)
    }

    /**
     * endpoint is an ordinal into ApiRequests.Endpoint.values(), so the enum order must match the value
     * requests report. Results that arrive while finishing are dropped, so no dialog opens on a
     * closing activity.
     */
    override fun onResponseError(endpoint: Int, request: Boolean, statusCode: Int, response: String) {
        if (!isFinishing) {
            when (ApiRequests.Endpoint.values()[endpoint]) {
                ApiRequests.Endpoint.DEVICE_TRANSFER_OWNER -> {
                    // Both branches parse the body into an ApiResponse of ApiObject, and the
                    // handlers switch on its status, SUCCESS included.
                    handleTransferResult(ApiRequests.parseObjectResponse(request, statusCode, response, ApiObject::class.java))
                }
                ApiRequests.Endpoint.SHARE_UNSHARE_DEVICE, ApiRequests.Endpoint.SHARE_UNSHARE_DEVICE_ADMIN, ApiRequests.Endpoint.SHARE_UNSHARE_DEVICE_SUPERADMIN -> {
                    handleDeleteResult(ApiRequests.parseObjectResponse(request, statusCode, response, ApiObject::class.java))
                }
                else -> {
                }
            }
        }
    }

    override fun onTokenUnauthorized(reqCode: Int) {
        finishWithResult()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // The base menu's check action is disabled and its icon made fully transparent; mutate()
        // keeps the alpha change from reaching other users of the same drawable.
        menu.findItem(R.id.action_check).isEnabled = false
        menu.findItem(R.id.action_check).icon!!.mutate().alpha = 0 // Hide the icon
        return true
    }

    /**
     * The ownership transfer result handler method.
     */
    private fun handleTransferResult(e: ApiResponse<*>) {
        // Loading is cleared first for every outcome, so a null status just returns the screen to
        // its idle state.
        setLoading(false)
        if (e.status != null) {
            when (e.status) {
                ApiResponse.ResponseStatus.SUCCESS -> {
                    // Transfer success reports a result code different from the RESULT_OK a delete
                    // returns, so the caller can tell the two apart. Storing the dialog as
                    // resultDialog makes its OK button finish the activity.
                    setResult(Activity.RESULT_FIRST_USER + 13)
                    resultDialog = showDialogWithResources(false, null, e.message, null, R.string.ok, 0, this)
                }
                ApiResponse.ResponseStatus.API_ERROR -> {
                    // API errors show a cancelable dialog with no listener, which leaves the
                    // screen open for another attempt.
                    showDialogWithResourcesCancelable(false, true, null, e.message, null, R.string.ok, 0, null)
                }
                ApiResponse.ResponseStatus.CONNECTION_ERROR -> {
                    // Connection failures only show a snackbar, with no dialog.
                    showSnackbar(0, loadingView, null)
                }
                else -> {}
            }
        }
    }

    /**
     * The delete user result handler method.
     */
    private fun handleDeleteResult(e: ApiResponse<*>) {
        setLoading(false)
        if (e.status != null) {
            when (e.status) {
                ApiResponse.ResponseStatus.SUCCESS -> {
                    // Same flow as a transfer, but it reports RESULT_OK.
                    setResult(Activity.RESULT_OK)
                    resultDialog = showDialogWithResources(false, null, e.message, null, R.string.ok, 0, this)
                }
                ApiResponse.ResponseStatus.API_ERROR -> {
                    showDialogWithResourcesCancelable(false, true, null, e.message, null, R.string.ok, 0, null)
                }

                ApiResponse.ResponseStatus.CONNECTION_ERROR -> {
                    showSnackbar(0, loadingView, null)
                }
                else -> {}
            }
        }
    }

    override fun onBackPressed() {
        // Back does nothing while loadingView is visible, between setLoading(true) and a result
        // handler, so the screen cannot be closed mid-request.
        if (loadingView.visibility != View.VISIBLE) {
            super.onBackPressed()
        }
    }

    /**
     * Displays the transfer confirm dialog.
     */
    private fun showTransferConfirm() {
        val username = UiUtils.bold(PushPrefs.getUsername(applicationContext))
        // The owner's and the target's names are bolded, and newlines are turned into <br/> before
        // HTML parsing, which would otherwise drop them.
        val message = getString(R.string.detail_sharing_transfer_confirm_msg, username, UiUtils.bold(sharedToDevice!!.email))
        val spm: Spanned = UiUtils.fromHtml(message.replace("\n", "<br/>"))
        transferDialog = showDialogWithResources(false, null, spm, null, R.string.transfer_ownership, R.string.cancel, this)
    }

    /**
     * Displays the user-unsharing confirm dialog.
     */
    private fun showRevokeConfirm() {
        val username: String = UiUtils.bold(sharedToDevice!!.email)
        val message = getString(R.string.detail_sharing_revoke_access_msg, username)
        // This message is parsed without the newline replacement used by the transfer dialog.
        val spm = UiUtils.fromHtml(message)
        revokeDialog = showDialogWithResources(
            false, getString(R.string.detail_sharing_revoke_access), spm, null,
            R.string.delete_user, R.string.cancel, this
        )
    }

    /**
     * Requests for the ownership transfer to the specified user.
     */
    private fun startTransfer() {
        if (isConnected()) {
            setLoading(true)

            if (transferRequest != null && !transferRequest!!.isCanceled) {
                transferRequest!!.cancel()
            }
            // The transfer is keyed by the device serial number and the target's email; the
            // activity is passed as both listener arguments.
            transferRequest =
                ApiRequests.transferOwner(device!!.serialNumber, sharedToDevice!!.email, this, this)
            requestManager!!.dispatchRequest(transferRequest)
        } else {
            showSnackbar(0, loadingView, null)
        }
    }

    /**
     * Requests to unshare user.
     */
    private fun startRevoke() {
        if (isConnected()) {
            setLoading(true)
            if (revokeRequest != null && !revokeRequest!!.isCanceled) {
                revokeRequest!!.cancel()
            }
            // The signed-in user's role selects the unshare request, which is why onResponseError
            // accepts three unshare endpoints.
            val user: User = mApp.sessionStore.user
            val role = user.userRole
            revokeRequest = ApiRequests.unshareDeviceByRole(
                    role, sharedToDevice!!.email,
                    device!!.serialNumber, this, this

                )
            requestManager!!.dispatchRequest(revokeRequest)
        } else {
            showSnackbar(0, loadingView, null)
        }
    }

    /**
     * On the confirm dialogs, only the positive button acts and any other button just dismisses.
     * Any button on resultDialog finishes, with the result code already set by the handler.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (dialog === transferDialog) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                startTransfer()
            }
        } else if (dialog === revokeDialog && which == DialogInterface.BUTTON_POSITIVE) {
            startRevoke()
        } else if (dialog === resultDialog) {
            finish()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_transfer -> showTransferConfirm()
            R.id.btn_delete -> showRevokeConfirm()
            else -> {}
        }
    }

    /**
     * Shows or hides the loading view
     * @param isLoading boolean indicating whether loading is in progress
     */
    private fun setLoading(isLoading: Boolean) {
        loadingView.visibility = if (isLoading) View.VISIBLE else View.GONE
        // The snackbar is turned off while loading and back on when loading ends.
        setSnackbarEnabled(!isLoading)
    }

    /**
     * Cancels the running requests
     */
    override fun onDestroy() {
        super.onDestroy()
        // Requests that this activity dispatched are cancelled through the same manager when it is
        // destroyed.
        requestManager!!.cancelRequests(this)
    }

}

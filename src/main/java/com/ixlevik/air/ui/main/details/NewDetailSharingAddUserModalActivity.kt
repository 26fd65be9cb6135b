/*
 * A modal screen that takes an email address and either assigns the current device to a matching
 * contractor or shares the device with the user who owns that email. onCreate reads the device and
 * a JSON contractor list from the intent, and setupContent builds the email field and the share
 * button. A share click validates the email and searches the contractors by email. It then sends
 * one of two requests through the session manager. The result comes back through onResponseError,
 * which parses it and passes it to handleResponse. handleResponse sets the activity result and
 * shows a dialog or a snackbar; tapping the success dialog's button closes the screen.
 */
package com.ixlevik.air.ui.main.details

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.view.ContextThemeWrapper
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixlevik.air.api.model.Contractor
import com.ixlevik.air.app.core.UhooApp
import com.ixlevik.air.app.screens.base.BaseModalActivity
import com.ixlevik.air.app.widget.InputLayout
import com.ixlevik.air.data.remote.models.DeviceV2
import com.ixlevik.air.network.ApiRequests
import com.ixlevik.air.network.ApiRequest
import com.ixlevik.air.network.ApiRequest.ApiRequestListener
import com.ixlevik.air.network.ApiResponse
import com.ixlevik.air.network.ApiResponse.ResponseStatus
import com.ixlevik.air.network.AuthSessionManager
import com.ixlevik.air.network.BaseModel
import com.ixlevik.air.util.InputValidator
import com.ixlevik.air.util.UiUtils
import com.uhooair.biz.R

class NewDetailSharingAddUserModalActivity : BaseModalActivity(), ApiRequestListener,
    TextView.OnEditorActionListener, DialogInterface.OnClickListener, View.OnClickListener {

    /**
     * Holds only the success dialog, so onClick(DialogInterface, Int) can tell its button apart
     * from any other dialog's.
     */
    private var dialog: AlertDialog? = null
    private var device: DeviceV2? = null
    /**
     * Filled from the intent's JSON in onCreate and searched by email in onShareClicked.
     */
    private var contractors: List<Contractor>? = null

    private lateinit var mEmailEdit: EditText
    private lateinit var app: UhooApp
    private var authSessionManager: AuthSessionManager? = null
    /**
     * Each request is kept so that a second tap cancels the earlier request of the same kind
     * before sending a new one.
     */
    private var shareRequest: ApiRequest? = null
    private var assignRequest: ApiRequest? = null

    /**
     * Trims every leading and trailing character at or below a space before checking it as an
     * email. On failure it replaces the field label with the invalid-email text and moves focus
     * back. The label is not reset here when a later value is valid.
     */
    private fun validateEmail(): Boolean {
        if (!InputValidator.isValid(
                InputValidator.ValidationType.EMAIL,
                mEmailEdit.text.toString().trim { it <= ' ' })
        ) {
            val inputView = findViewById<View>(R.id.view_email) as InputLayout
            inputView.setLabelRes(R.string.invalid_email)
            mEmailEdit.requestFocus()
            return false
        }

        return true
    }

    /**
     * Loading is cleared first, so the modal can be dismissed again whatever the status. Error
     * paths set RESULT_CANCELED, which replaces the RESULT_OK set when the request was sent. Any
     * status not listed only clears loading.
     */
    private fun handleResponse(response: ApiResponse<*>) {
        setLoading(false)
        when (response.status) {
            ResponseStatus.API_ERROR -> {
                setResult(Activity.RESULT_CANCELED)
                showDialogWithResourcesCancelable(
                    false,
                    true,
                    null,
                    response.message,
                    null,
                    R.string.ok,
                    0,
                    null
                )
            }

            ResponseStatus.CONNECTION_ERROR -> {
                setResult(Activity.RESULT_CANCELED)
                showSnackbarAlways(
                    0,
                    loadingView,
                    null
                )
            }

            ResponseStatus.SUCCESS -> {
                setResult(Activity.RESULT_OK)
                // The dialog cannot be cancelled, and this activity is its click listener, so
                // closing it happens only through its button.
                dialog = showDialogWithResources(
                    false,
                    null,
                    response.message,
                    null,
                    R.string.ok,
                    0,
                    this
                )
            }

            else -> {}
        }
    }

    /**
     * Needs a connection, otherwise only a snackbar is shown. It sends the signed-in user's role,
     * the trimmed email, the device serial number and a true flag. RESULT_OK is set as soon as the
     * request is sent.
     */
    private fun shareWithUser() {
        if (isConnected) {
            setLoading(true)

            // Create and perform request
            val email = mEmailEdit.text.toString().trim { it <= ' ' }

            if (shareRequest != null && !shareRequest!!.isCanceled) {
                shareRequest!!.cancel()
            }

            shareRequest = ApiRequests.shareDeviceByRole(
                app.sessionStore.user.userRole,
                email,
                device!!.serialNumber,
                true,
                this,
                this
            )
            authSessionManager!!.dispatchRequest(shareRequest)

            setResult(Activity.RESULT_OK)
        } else {
            showSnackbar(0, loadingView, null)
        }
    }

    /**
     * Identifies the device by its MAC address, as a one-element list, together with the
     * contractor's email and name.
     */
    private fun assignToContractor(contractor: Contractor) {
        if (isConnected) {
            setLoading(true)

            if (assignRequest != null && !assignRequest!!.isCanceled) {
                assignRequest!!.cancel()
            }

            val devices = ArrayList<String>()
            devices.add(device!!.macAddress)

            assignRequest = ApiRequests.partnerAssignDevice(
                contractor.email
                , contractor.name
                , devices
                , this
                , this)

            authSessionManager!!.dispatchRequest(assignRequest)

            setResult(Activity.RESULT_OK)
        } else {
            showSnackbar(0, loadingView, null)
        }
    }

    /**
     * While loading, the modal cannot be cancelled, so it cannot be dismissed during a request.
     */
    private fun setLoading(isLoading: Boolean) {
        loadingView.visibility = if (isLoading) View.VISIBLE else View.GONE
        setCancelable(!isLoading)
    }

    private fun onShareClicked() {
        if (validateEmail()) {
            var foundContractor : Contractor? = null

            if (!contractors!!.isEmpty()) {
                for (contractor in contractors!!) {
                    if (contractor.email != null) {
                        if (contractor.email == mEmailEdit.text.toString().trim { it <= ' ' }) {
                            foundContractor = contractor
                            break
                        }
                    }
                }
            }

            if (foundContractor != null) {
                assignToContractor(foundContractor)
            } else {
                shareWithUser()
            }
        }
    }

    /**
     * Inflates the layout under the app theme into contentView. The email field uses email input
     * type and has this activity as its editor-action listener.
     */
    override fun setupContent() {
        super.setupContent()
        View.inflate(
            ContextThemeWrapper(
                baseContext,
                R.style.uHoo_Theme
            ), R.layout.modal_detail_sharing_add_user, contentView
        )

        // Initialize components
        mEmailEdit = (findViewById<View>(R.id.view_email) as InputLayout).createEditTextWithIcon(
            getString(R.string.email_address),
            R.drawable.ic_email, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, this
        )
        mEmailEdit.requestFocus()
        findViewById<View>(R.id.btn_share).setOnClickListener(this)
    }

    /**
     * A true return from toggleKeyboard uses up this dismiss, and the modal stays open. Only a
     * false return passes the dismiss on to the base class.
     */
    override fun dismissIfCancelable() {
        if (!UiUtils.toggleKeyboard(
                applicationContext,
                false,
                mEmailEdit
            )
        ) super.dismissIfCancelable()
    }

    override fun onResponseError(requestCode: Int, success: Boolean, code: Int, response: String) {
        if (!isFinishing) {
            // requestCode is taken as an ordinal of ApiRequests.Endpoint. Responses for other endpoints
            // are ignored, and nothing is handled once the activity is finishing.
            val endpoint = ApiRequests.Endpoint.entries.toTypedArray()[requestCode]

            when (endpoint) {
                // The three share endpoints and the partner-assign endpoint all give a BaseModel
                // result and are handled the same way.
                ApiRequests.Endpoint.SHARE_DEVICE_SUPERADMIN, ApiRequests.Endpoint.SHARE_DEVICE_ADMIN, ApiRequests.Endpoint.SHARE_DEVICE,
                ApiRequests.Endpoint.PARTNER_ASSIGN_DEVICE -> {
                    val apiResponse = ApiRequests.parseObjectResponse(
                        success, code, response,
                        BaseModel::class.java
                    )
                    handleResponse(apiResponse)
                }

                else -> {}
            }
        }
    }

    /**
     * Any unauthorized token closes the screen through finishWithResult.
     */
    override fun onTokenUnauthorized(requestCode: Int) {
        finishWithResult()
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        // The API-error dialog has no listener, so only the success dialog ends the activity.
        if (dialog === this.dialog) finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeConnectivity()

        // The device comes from a serializable extra, and the contractors come from a JSON string
        // extra.
        device = intent.getSerializableExtra("extra_device") as DeviceV2
        val contractorsString = intent.getStringExtra("extra_contractor_list")
        // The TypeToken subclass keeps the List<Contractor> element type, which erasure would
        // otherwise lose for Gson.
        contractors = Gson().fromJson(contractorsString, ContractorListType().type)
        // If this branch finishes early, app and authSessionManager are never set.
        if (device == null) {
            finish()
        } else {
            app = application as UhooApp
            authSessionManager = app.dataComponent
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menu.findItem(R.id.action_check).isEnabled = false
        // The check action is disabled and made fully transparent. mutate() keeps the alpha change
        // off other users of the same drawable.
        menu.findItem(R.id.action_check).icon!!.mutate().alpha = 0
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Asks the session manager to cancel the requests tied to this activity.
        authSessionManager!!.cancelRequests(this)
    }

    /**
     * Any IME action on the email field hides the keyboard, clears focus and shows the validation
     * label. It does not submit. It returns true to consume the action.
     */
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (v === mEmailEdit) {
            UiUtils.toggleKeyboard(applicationContext, false, v)
            mEmailEdit.clearFocus()
            validateEmail()
            return true
        }

        return false
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btn_share) {
            onShareClicked()
        }
    }

    companion object

    /**
     * Gives Gson the full generic type of the contractor list in onCreate.
     */
    private class ContractorListType : TypeToken<List<Contractor>>()
}

/*
 * Modal screen for someone a device was shared with who has not accepted yet. It shows their
 * email, checks that email with the server, and lets the owner resend the invite, revoke access or
 * transfer ownership. onCreate reads the device and share entry from the intent extras. onResume,
 * connectivity changes and snackbar dismissal then all call verifyUserIfPending, which repeats the
 * check until a success or an API error sets userVerified. Each request goes through the session
 * manager with this activity as listener, and onResponseError maps the request code back to an
 * endpoint and routes the parsed response to its result handler.
 */
package com.ixlevik.air.app.screens.details;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixlevik.air.api.model.Device;
import com.ixlevik.air.api.model.SharedToFromDevice;
import com.ixlevik.air.api.model.UserData;
import com.ixlevik.air.app.core.PushPrefs;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.screens.base.BaseModalActivity;
import com.ixlevik.air.app.wifi.NetworkStateLiveData;
import com.ixlevik.air.network.ApiRequest;
import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.ApiResponse;
import com.ixlevik.air.network.AuthSessionManager;
import com.ixlevik.air.network.BaseModel;
import com.ixlevik.air.util.UiUtils;
import com.uhooair.biz.R;

public class DetailSharingEditUserUnacceptedModalActivity extends BaseModalActivity implements
        ApiRequest.ApiRequestListener, NetworkStateLiveData.TimeoutListener, DialogInterface.OnClickListener,
        CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Hidden until verification returns a user with an email. Turning it on opens the transfer
     * confirmation, and a declined, offline or failed transfer turns it back off.
     */
    private Switch transferSwitch;
    private TextView errorText;
    /**
     * Set by a verification success or API error, never by a connection error. An offline failure
     * therefore leaves it false, and the next resume, connectivity change or snackbar dismissal
     * retries.
     */
    private boolean userVerified;
    /**
     * Kept so the shared dialog click handler can tell which dialog a click came from. Only
     * success dialogs are stored in resultDialog.
     */
    private AlertDialog revokeDialog, transferDialog, resultDialog;
    private Device device;
    private SharedToFromDevice sharedTo;
    /**
     * One field per kind of request, so repeating an action cancels that action's earlier
     * unfinished request before a new one is built.
     */
    private ApiRequest verifyRequest, transferRequest, revokeRequest, resendRequest;
    private UhooApp app;
    private AuthSessionManager manager;

    private void verifyUserIfPending() {
        if (!userVerified) {
            requestVerification();
        }
    }

    private void showRevokeDialog() {
        // The email is wrapped in bold tags and the message is passed through fromHtml, so the
        // address renders bold inside the dialog text.
        String boldEmail = "<b>" + sharedTo.getEmail() + "</b>";
        revokeDialog = showDialogWithResources(false,
                getString(R.string.detail_sharing_revoke_access),
                UiUtils.fromHtml(getString(R.string.detail_sharing_revoke_access_msg, boldEmail)),
                null,
                R.string.revoke_access,
                R.string.cancel,
                this);
        // The positive button is looked up by id in the dialog that was just shown and given a red
        // background. This only works after showDialogWithResources has built the dialog.
        View btnOk = revokeDialog.findViewById(R.id.btn_positive);
        btnOk.setBackgroundResource(R.drawable.sel_btn_red);
    }

    private void onTransferOwnerResult(ApiResponse response) {
        setLoading(false);
        switch(response.status) {
            case SUCCESS:
                // A successful transfer reports result code 11 instead of RESULT_OK, replacing the
                // RESULT_OK that transferOwnership set at dispatch. Clicking the result dialog
                // then closes the modal.
                setResult(11);
                resultDialog = showDialogWithResources(false, null, response.message,
                        null, R.string.ok, 0, this);
                break;

            case API_ERROR:
                // Turning the switch off re-enters onCheckedChanged with false, which opens no
                // dialog, so the screen returns to the untransferred state without prompting
                // again.
                transferSwitch.setChecked(false);
                setResult(RESULT_CANCELED);
                // The server message is shown in a dialog with no listener, so dismissing it
                // leaves the modal open for another attempt.
                showDialogWithResourcesCancelable(false, true, null, response.message,
                        null, R.string.ok, 0, null);
                break;

            case CONNECTION_ERROR:
                transferSwitch.setChecked(false);
                setResult(RESULT_CANCELED);
                showSnackbarAlways(0, loadingView, null);
                break;
        }
    }

    /**
     * Handles the resend-invite response. On success the result dialog closes the screen when
     * clicked; on any failure the result is reset to RESULT_CANCELED.
     */
    private void onShareResult(ApiResponse response) {
        setLoading(false);
        switch(response.status) {
            case SUCCESS:
                setResult(RESULT_OK);
                resultDialog = showDialogWithResources(false, null, response.message,
                        null, R.string.ok, 0, this);
                break;

            case API_ERROR:
                setResult(RESULT_CANCELED);
                showDialogWithResourcesCancelable(false, true, null, response.message,
                        null, R.string.ok, 0, null);
                break;

            case CONNECTION_ERROR:
                setResult(RESULT_CANCELED);
                showSnackbarAlways(0, loadingView, null);
                break;
        }
    }

    /**
     * Same handling as onShareResult, reached from the unshare endpoints that revokeAccess
     * triggers.
     */
    private void onShareUnshareResult(ApiResponse response) {
        setLoading(false);
        switch(response.status) {
            case SUCCESS:
                setResult(RESULT_OK);
                resultDialog = showDialogWithResources(false, null, response.message,
                        null, R.string.ok, 0, this);
                break;

            case API_ERROR:
                setResult(RESULT_CANCELED);
                showDialogWithResourcesCancelable(false, true, null, response.message,
                        null, R.string.ok, 0, null);
                break;

            case CONNECTION_ERROR:
                setResult(RESULT_CANCELED);
                showSnackbarAlways(0, loadingView, null);
                break;
        }
    }

    /**
     * Connection errors have no case here, so userVerified stays false and the check is retried
     * later. The loading view is hidden whatever the status.
     */
    private void onUserVerifyResult(ApiResponse<UserData> response) {
        setLoading(false);
        switch(response.status) {
            case SUCCESS:
                userVerified = true;
                //known user? show transfer switch, otherwise fall through to the error text
                if (response.data != null && response.data.getEmail() != null) {
                    transferSwitch.setVisibility(View.VISIBLE);
                    break;
                }

            case API_ERROR:
                userVerified = true;
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(response.message);
                break;
        }
    }

    private void transferOwnership() {
        if (isConnected()) {
            setLoading(true);
            if (transferRequest != null && !transferRequest.isCanceled()) {
                transferRequest.cancel();
            }
            // This response reaches onTransferOwnerResult through the DEVICE_TRANSFER_OWNER
            // endpoint in onResponseError.
            transferRequest = ApiRequests.transferOwner(device.getSerialNumber(), sharedTo.getEmail(), this, this);
            manager.dispatchRequest(transferRequest);
            // RESULT_OK is set as soon as the request is sent. The result handler later replaces
            // it with 11 or RESULT_CANCELED.
            setResult(RESULT_OK);
        } else {
            showSnackbar(0, loadingView, null);
            // Offline, no transfer was sent, so the switch is turned back off.
            transferSwitch.setChecked(false);
        }
    }

    private void resendInvite() {
        if (isConnected()) {
            setLoading(true);
            if (resendRequest != null && !resendRequest.isCanceled()) {
                resendRequest.cancel();
            }

            resendRequest = ApiRequests.shareDeviceByRole(
                    app.getSessionStore().getUser().getUserRole(),
                    sharedTo.getEmail(),
                    device.getSerialNumber(),
                    true,
                    this,
                    this
            );

            manager.dispatchRequest(resendRequest);
            // As with the other actions, RESULT_OK set at dispatch is overwritten by onShareResult
            // once the response arrives.
            setResult(RESULT_OK);
        } else {
            showSnackbar(0, loadingView, null);
        }
    }

    private void revokeAccess() {
        if (isConnected()) {
            setLoading(true);
            if (revokeRequest != null && !revokeRequest.isCanceled()) {
                revokeRequest.cancel();
            }

            revokeRequest = ApiRequests.unshareDeviceByRole(
                    app.getSessionStore().getUser().getUserRole(),
                    sharedTo.getEmail(),
                    device.getSerialNumber(),
                    this,
                    this
            );
            manager.dispatchRequest(revokeRequest);
            setResult(RESULT_OK);
        } else {
            showSnackbar(0, loadingView, null);
        }
    }

    private void requestVerification() {
        if (isConnected()) {
            setLoading(true);
            if (verifyRequest != null && !verifyRequest.isCanceled()) {
                verifyRequest.cancel();
            }

            verifyRequest = ApiRequests.verifyUser(sharedTo.getEmail(), this, this);
            manager.dispatchRequest(verifyRequest);
        } else {
            // Only this snackbar passes the activity as listener, so its dismissal reaches
            // onSnackbarDismissed and retries verification. The other offline snackbars pass null and
            // retry nothing.
            showSnackbar(0, loadingView, this);
        }
    }

    /**
     * Shows or hides the loading view and passes the opposite flag to setCancelable, so the modal
     * is marked non-cancelable while a request is running.
     */
    private void setLoading(boolean value) {
        loadingView.setVisibility(value ? View.VISIBLE : View.GONE);
        setCancelable(!value);
    }

    private void showEmail() {
        ((TextView)findViewById(R.id.txt_email)).setText(sharedTo.getEmail());
    }

    @Override
    public void onConnectivityChanged(boolean connected) {
        super.onConnectivityChanged(connected);
        // A regained connection retries a verification that failed offline. Once verified, this
        // does nothing.
        verifyUserIfPending();
    }

    @Override
    protected void setupContent() {
        super.setupContent();
        // The layout is inflated with the app theme wrapped around the application context and
        // attached inside the base modal's contentView.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(getApplicationContext(), R.style.uHoo_Theme));
        inflater.inflate(R.layout.modal_detail_sharing_edit_user_unaccepted, contentView);
        errorText = (TextView) findViewById(R.id.txt_error);
        transferSwitch = (Switch) findViewById(R.id.switch_transfer);
        // Starts hidden; onUserVerifyResult reveals it only when the server returns a user with an
        // email.
        transferSwitch.setVisibility(View.GONE);
        transferSwitch.setOnCheckedChangeListener(this);
        findViewById(R.id.btn_revoke).setOnClickListener(this);
        findViewById(R.id.btn_resend).setOnClickListener(this);
    }

    @Override
    public void onResponseError(int requestCode, boolean error, int responseCode, String response) {
        // Responses that arrive after the modal has started finishing are dropped, because the
        // handlers touch its views and dialogs.
        if (!isFinishing()) {
            // requestCode is used as the ordinal of the Endpoint the request was built for.
            // Endpoints not listed below are ignored.
            ApiRequests.Endpoint endpoint = ApiRequests.Endpoint.values()[requestCode];

            switch(endpoint) {
                case USER_VERIFY:
                    ApiResponse<UserData> verifyResponse =
                            ApiRequests.parseObjectResponse(error, responseCode, response, UserData.class);
                    onUserVerifyResult(verifyResponse);
                    break;

                case DEVICE_TRANSFER_OWNER:
                    ApiResponse transferResponse = ApiRequests
                            .parseObjectResponse(error, responseCode, response, BaseModel.class);
                    onTransferOwnerResult(transferResponse);
                    break;

                // All three share variants route to one handler, and the three unshare variants
                // below route to another.
                case SHARE_DEVICE:
                case SHARE_DEVICE_ADMIN:
                case SHARE_DEVICE_SUPERADMIN:
                    ApiResponse shareResponse = ApiRequests
                            .parseObjectResponse(error, responseCode, response, BaseModel.class);
                    onShareResult(shareResponse);
                    break;

                case SHARE_UNSHARE_DEVICE:
                case SHARE_UNSHARE_DEVICE_ADMIN:
                case SHARE_UNSHARE_DEVICE_SUPERADMIN:
                    ApiResponse shareUnshareResponse = ApiRequests
                            .parseObjectResponse(error, responseCode, response, BaseModel.class);
                    onShareUnshareResult(shareUnshareResponse);
                    break;
            }
        }
    }

    @Override
    public void onTokenUnauthorized(int requestCode) {
        finishWithResult();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch(buttonView.getId()) {
            case R.id.switch_transfer:
                // Only turning the switch on prompts. Turning it off, including the programmatic
                // resets in this class, does nothing here.
                if (isChecked) {
                    String boldUsername = "<b>" + PushPrefs.getUsername(getApplicationContext()) + "</b>";
                    String boldEmail = "<b>" + sharedTo.getEmail() + "</b>";
                    transferDialog = showDialogWithResources(
                            false,
                            null,
                            UiUtils.fromHtml(getString(R.string.detail_sharing_transfer_confirm_msg, boldUsername, boldEmail).replace("\n", "<br/>")),
                            null,
                            R.string.transfer_ownership,
                            R.string.cancel,
                            this
                    );
                }
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dialogs are told apart by identity. Declining revoke just closes the dialog, while
        // declining transfer also turns the switch back off.
        if (dialog.equals(revokeDialog)) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                revokeAccess();
            }

        } else if (dialog.equals(transferDialog)) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                transferOwnership();
            } else {
                transferSwitch.setChecked(false);
            }

        } else if (dialog.equals(resultDialog)) {
            // Acknowledging a success dialog closes the modal. Error dialogs were shown with no
            // listener and never reach this method.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        observeConnectivity();
        device = (Device) getIntent().getSerializableExtra("extra_device");
        sharedTo = (SharedToFromDevice) getIntent().getSerializableExtra("extra_sharedto");
        // Without both extras the modal finishes at once and skips setting app and manager and
        // showing the email.
        if (device == null || sharedTo == null) {
            finish();

        } else {
            app = (UhooApp) getApplication();
            manager = app.getDataComponent();
            showEmail();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        //disable and hide the check action
        MenuItem refresh = menu.findItem(R.id.action_check);
        refresh.setEnabled(false);
        // mutate() gives this item its own drawable state, so making the icon fully transparent
        // does not alter other users of the same drawable.
        refresh.getIcon().mutate().setAlpha(0);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // manager is not set when the activity finished early in onCreate
        if (manager != null) {
            manager.cancelRequests(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A snackbar left from before the pause is dismissed first, then verification is retried
        // if it has not yet succeeded.
        dismissSnackbar();
        verifyUserIfPending();
    }

    @Override
    public void onSnackbarDismissed(int event) {
        verifyUserIfPending();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_resend:
                resendInvite();
                break;

            case R.id.btn_revoke:
                // Revoking asks for confirmation first, while resending is sent immediately.
                showRevokeDialog();
                break;
        }
    }
}

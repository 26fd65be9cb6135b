/*
 * Manages one person a device is shared with: it shows their email and offers two actions,
 * revoking their access and transferring ownership to them. Both actions ask for confirmation in a
 * dialog, then send a request through AuthSessionManager. onResponseError routes each response by
 * endpoint to handleRevokeResult or handleTransferResult. The transfer switch triggers the
 * transfer dialog and is turned off again when the transfer is declined, cannot be sent or fails.
 * A success shows a result dialog whose button closes the screen.
 */
package com.ixlevik.air.app.screens.details;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.ixlevik.air.api.model.Device;
import com.ixlevik.air.api.model.SharedToFromDevice;
import com.ixlevik.air.app.core.PushPrefs;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.screens.base.BaseModalActivity;
import com.ixlevik.air.network.ApiRequest;
import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.ApiResponse;
import com.ixlevik.air.network.AuthSessionManager;
import com.ixlevik.air.network.BaseModel;
import com.ixlevik.air.util.UiUtils;
import com.uhooair.biz.R;

public class DetailSharingEditUserModalActivity extends BaseModalActivity implements ApiRequest.ApiRequestListener,
        CompoundButton.OnCheckedChangeListener, DialogInterface.OnClickListener, View.OnClickListener {
    private Switch transferSwitch;
    /**
     * Separate references let the shared dialog click handler tell which dialog fired.
     */
    private androidx.appcompat.app.AlertDialog transferDialog, revokeDialog, resultDialog;

    private Device device;
    private SharedToFromDevice sharedTo;

    private UhooApp app;
    private AuthSessionManager manager;

    private ApiRequest revokeRequest;
    private ApiRequest transferRequest;

    private void handleTransferResult(ApiResponse response){
        showProgress(false);

        // Process result
        switch (response.status){
            case SUCCESS:
                // A completed transfer reports 11 instead of RESULT_OK, so the caller can tell it
                // apart from a revoke.
                setResult(11);
                resultDialog = showDialogWithResources(false, null, response.message, null, R.string.ok, 0, this);
                break;
            case CONNECTION_ERROR:
                // Unchecking here calls onCheckedChanged with false, which opens no dialog, so the
                // reset has no side effects.
                transferSwitch.setChecked(false);
                setResult(RESULT_CANCELED);
                showSnackbarAlways(0, loadingView, null);
                break;
            case API_ERROR:
                transferSwitch.setChecked(false);
                setResult(RESULT_CANCELED);
                showDialogWithResourcesCancelable(false, true, null, response.message, null, R.string.ok, 0, null);
                break;
        }
    }

    private void handleRevokeResult(ApiResponse response){
        // Clears the loading state so the screen can be dismissed again before the outcome is
        // shown.
        showProgress(false);

        // Process result
        switch (response.status){
            case SUCCESS:
                setResult(RESULT_OK);
                resultDialog = showDialogWithResources(false, null, response.message, null, R.string.ok, 0, this);
                break;
            case CONNECTION_ERROR:
                setResult(RESULT_CANCELED);
                showSnackbarAlways(0, loadingView, null);
                break;
            case API_ERROR:
                setResult(RESULT_CANCELED);
                showDialogWithResourcesCancelable(false, true, null, response.message, null, R.string.ok, 0, null);
                break;
        }
    }

    private void revokeAccess(){
        if (isConnected()){
            showProgress(true);

            // Cancel current attempt
            if (revokeRequest != null && !revokeRequest.isCanceled()) revokeRequest.cancel();
            // The user's role is passed with the request; onResponseError accepts the superadmin,
            // admin and plain unshare endpoints.
            revokeRequest = ApiRequests.unshareDeviceByRole(app.getSessionStore().getUser().getUserRole(), sharedTo.getEmail(), device.getSerialNumber(), this, this);
            manager.dispatchRequest(revokeRequest);

            // RESULT_OK is set at dispatch; handleRevokeResult replaces it with RESULT_CANCELED on
            // failure.
            setResult(RESULT_OK);
        } else showSnackbar(0, loadingView, null);
    }

    private void transferOwnership(){
        if (isConnected()){
            showProgress(true);
            // Cancel current attempt
            if (transferRequest != null && !transferRequest.isCanceled()) transferRequest.cancel();
            transferRequest = ApiRequests.transferOwner(device.getSerialNumber(), sharedTo.getEmail(), this, this);
            manager.dispatchRequest(transferRequest);

            // RESULT_OK is set at dispatch; handleTransferResult replaces it with 11 on success or
            // RESULT_CANCELED on failure.
            setResult(RESULT_OK);
        } else {
            showSnackbar(0, loadingView, null);
            // While offline no request is sent, so the switch goes back off.
            transferSwitch.setChecked(false);
        }
    }

    private void showProgress(boolean value){
        loadingView.setVisibility(value? View.VISIBLE : View.GONE);
        // The modal cannot be cancelled while a request runs.
        setCancelable(!value);
    }

    private void showEmail(){
        ((TextView) findViewById(R.id.txt_email)).setText(sharedTo.getEmail());
    }

    @Override protected void setupContent(){
        super.setupContent();

        final Context context = new ContextThemeWrapper(getApplicationContext(), R.style.uHoo_Theme);
        View.inflate(context, R.layout.modal_detail_sharing_edit_user, contentView);

        transferSwitch = (Switch) findViewById(R.id.switch_transfer);
        // Only turning the switch on opens the confirmation dialog; the resets to off do nothing
        // here.
        transferSwitch.setOnCheckedChangeListener(this);

        findViewById(R.id.btn_revoke).setOnClickListener(this);
    }

    @Override
    public void onResponseError(int endpointOrdinal, boolean unauthorized, int status, String data) {
        // Responses that arrive while the screen is finishing are dropped.
        if (isFinishing()) return;

        // Which request responded?
        ApiRequests.Endpoint endpoint = ApiRequests.Endpoint.values()[endpointOrdinal];
        // The three unshare endpoints go to the revoke handler and the transfer endpoint to the
        // transfer handler; other endpoints are ignored.
        switch (endpoint){
            case SHARE_UNSHARE_DEVICE_SUPERADMIN:
            case SHARE_UNSHARE_DEVICE_ADMIN:
            case SHARE_UNSHARE_DEVICE:
                handleRevokeResult(ApiRequests.parseObjectResponse(unauthorized, status, data, BaseModel.class));
                break;
            case DEVICE_TRANSFER_OWNER:
                handleTransferResult(ApiRequests.parseObjectResponse(unauthorized, status, data, BaseModel.class));
                break;
        }
    }

    @Override
    public void onTokenUnauthorized(int errorEndpointOrdinal) {
        handleUnauthorized();
    }

    @Override
    public void onBackPressed() {
        // Don't close while a request is in progress
        if (loadingView.getVisibility() != View.VISIBLE) super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case R.id.switch_transfer:
                if (isChecked) {
                    final String username = "<b>" + PushPrefs.getUsername(getApplicationContext()) + "</b>";
                    final String email = "<b>" + sharedTo.getEmail() + "</b>";
                    // Both names are wrapped in bold HTML. The message's newlines become <br/>
                    // because fromHtml would otherwise collapse them into spaces.
                    transferDialog = showDialogWithResources(false, null, UiUtils.fromHtml(getString(R.string.detail_sharing_transfer_confirm_msg, username, email).replace("\n", "<br/>")), null,
                            R.string.transfer_ownership, R.string.cancel, this);
                }
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // For the transfer dialog, the positive button sends the request and any other button
        // turns the switch off. The revoke dialog acts only on its positive button, and any button
        // of the result dialog finishes the screen.
        if (dialogInterface == transferDialog){
            if (i == DialogInterface.BUTTON_POSITIVE) transferOwnership();
            else transferSwitch.setChecked(false);
        } else if (dialogInterface == revokeDialog && i == DialogInterface.BUTTON_POSITIVE) revokeAccess();
        else if (dialogInterface == resultDialog) finish();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_revoke:
                final String email = "<b>" + sharedTo.getEmail() + "</b>";
                revokeDialog = showDialogWithResources(false, getString(R.string.detail_sharing_revoke_access), UiUtils.fromHtml(getString(R.string.detail_sharing_revoke_access_msg, email)),
                        null, R.string.revoke_access, R.string.cancel, this);
                // This relies on the dialog layout containing a btn_positive view, which is
                // restyled red to mark the action as destructive.
                revokeDialog.findViewById(R.id.btn_positive).setBackgroundResource(R.drawable.sel_btn_red);
                break;
        }
    }

    // ---------------------------------------------------------------------------- LIFECYCLE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        observeConnectivity();

        device = (Device) getIntent().getSerializableExtra("extra_device");
        sharedTo = (SharedToFromDevice) getIntent().getSerializableExtra("extra_sharedto");

        // Both the device and the person are needed to show the email and to build either request.
        if (device == null || sharedTo == null) finish(); // did we get unexpected data?
        else {
            app = (UhooApp) getApplication();
            manager = app.getDataComponent();
            showEmail();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.action_check).setEnabled(false);
        menu.findItem(R.id.action_check).getIcon().mutate().setAlpha(0);
        // The check action is disabled and hidden because each action here has its own control.
        return true;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancels this activity's pending requests so their callbacks do not reach a destroyed
        // screen.
        if (manager != null) manager.cancelRequests(this);
    }
}

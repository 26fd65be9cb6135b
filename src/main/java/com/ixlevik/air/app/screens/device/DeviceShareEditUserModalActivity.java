/*
 * Modal with two actions on one user a device is shared with: transfer ownership of the device to
 * them, or revoke their access. Each button opens a confirmation dialog, and confirming sends a
 * request while progress is shown and the modal can't be cancelled. The response comes through
 * onResponseError and is shown as the server's message. Pressing the result dialog's button
 * finishes the activity, having set result 14 after a transfer or RESULT_OK after a revoke. Both
 * the device and the shared-to extras are required; without either the activity finishes at once.
 */
package com.ixlevik.air.app.screens.device;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;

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

public class DeviceShareEditUserModalActivity extends BaseModalActivity implements ApiRequest.ApiRequestListener, DialogInterface.OnClickListener, View.OnClickListener
{
    private Device device;
    private SharedToFromDevice sharedToDevice;
    private UhooApp app;
    private AuthSessionManager requests;
    private ApiRequest transferRequest;
    private ApiRequest revokeRequest;
    private androidx.appcompat.app.AlertDialog transferDialog;
    private androidx.appcompat.app.AlertDialog revokeDialog;
    private androidx.appcompat.app.AlertDialog resultDialog;

    /**
     * Only a SUCCESS sets a result and keeps resultDialog, whose button closes the modal. An API
     * error shows the message in a dialog with no listener, so the modal stays open.
     */
    private void onTransferResult(ApiResponse response)
    {
        setProgressVisible(false);
        switch (response.status)
        {
            case SUCCESS :
                setResult(14);
                resultDialog = showDialogWithResources(false, null, response.message, null, R.string.ok, 0, this);
                break;
            case API_ERROR :
                showDialogWithResourcesCancelable(false, true, null, response.message, null, R.string.ok, 0, null);
                break;
            case CONNECTION_ERROR :
                showSnackbarAlways(0, loadingView, null);
                break;
        }
    }

    private void onUnshareResult(ApiResponse response)
    {
        setProgressVisible(false);
        switch (response.status)
        {
            case SUCCESS :
                setResult(RESULT_OK);
                resultDialog = showDialogWithResources(false, null, response.message, null, R.string.ok, 0, this);
                break;
            case API_ERROR :
                showDialogWithResourcesCancelable(false, true, null, response.message, null, R.string.ok, 0, null);
                break;
            case CONNECTION_ERROR :
                showSnackbarAlways(0, loadingView, null);
                break;
        }
    }

    /**
     * Newlines are converted to <br/> before HTML parsing, because HTML collapses plain line
     * breaks. The current username and the target email are bolded.
     */
    private void showTransferConfirm()
    {
        transferDialog = showDialogWithResources(false, null,
                UiUtils.fromHtml(getString(R.string.detail_sharing_transfer_confirm_msg, UiUtils.bold(PushPrefs.getUsername(getApplicationContext())), UiUtils.bold(sharedToDevice.getEmail())).replace("\n", "<br/>")),
                null, R.string.transfer_ownership, R.string.cancel, this);
    }

    private void showRevokeConfirm()
    {
        String username = UiUtils.bold(sharedToDevice.getEmail());
        revokeDialog = showDialogWithResources(false, getString(R.string.detail_sharing_revoke_access),
            UiUtils.fromHtml(getString(R.string.detail_sharing_revoke_access_msg, username)), null, R.string.delete_user, R.string.cancel, this);
    }

    private void transferOwnership()
    {
        if (isConnected())
        {
            setProgressVisible(true);
            // Any earlier transfer request that is not already cancelled is cancelled before a new
            // one is sent.
            if (transferRequest != null && !transferRequest.isCanceled())
            {
                transferRequest.cancel();
            }
            transferRequest = ApiRequests.transferOwner(device.getSerialNumber(), sharedToDevice.getEmail(),  this, this);
            requests.dispatchRequest(transferRequest);
        }
        else
        {
            showSnackbar(0, loadingView, null);
        }
    }

    private void revokeAccess()
    {
        if (isConnected())
        {
            setProgressVisible(true);
            if (revokeRequest != null && !revokeRequest.isCanceled())
            {
                revokeRequest.cancel();
            }
            // The endpoint is chosen from the current user's role, and onResponseError accepts any
            // of the three unshare endpoints.
            revokeRequest = ApiRequests.unshareDeviceByRole(app.getSessionStore().getUser().getUserRole(), sharedToDevice.getEmail(), device.getSerialNumber(), this, this);
            requests.dispatchRequest(revokeRequest);
        }
        else
        {
            showSnackbar(0, loadingView, null);
        }
    }

    /**
     * Blocking cancel while loading, together with onBackPressed, keeps the modal open until the
     * response arrives.
     */
    private void setProgressVisible(boolean loading)
    {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        setCancelable(!loading);
    }

    @Override
    protected void setupContent()
    {
        super.setupContent();
        // Inflating through the themed wrapper gives the layout's views the theme's attributes,
        // which the application context alone would not supply.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(getApplicationContext(), R.style.uHoo_Theme);
        View.inflate(wrapper, R.layout.modal_device_share_edit_user, contentView);

        findViewById(R.id.btn_transfer).setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
    }

    @Override
    public void onResponseError(int type, boolean cancelled, int code, String body)
    {
        // Responses that arrive after the activity has started finishing are ignored, so no dialog
        // is shown on a closing screen.
        boolean active = !isFinishing();
        if (active)
        {
            ApiRequests.Endpoint endpoint = ApiRequests.Endpoint.values()[type];
            switch (endpoint)
            {
                case DEVICE_TRANSFER_OWNER :
                    onTransferResult(ApiRequests.parseObjectResponse(cancelled, code, body, BaseModel.class));
                    break;
                case SHARE_UNSHARE_DEVICE :
                case SHARE_UNSHARE_DEVICE_ADMIN :
                case SHARE_UNSHARE_DEVICE_SUPERADMIN :
                    onUnshareResult(ApiRequests.parseObjectResponse(cancelled, code, body, BaseModel.class));
                    break;
            }
        }
    }

    @Override
    public void onTokenUnauthorized(int requestType)
    {
        finishWithResult();
    }

    @Override
    public void onBackPressed()
    {
        if (loadingView.getVisibility() != View.VISIBLE)
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The negative buttons of the confirmation dialogs only close the dialog; any button on
        // the result dialog finishes the activity.
        if (dialog == transferDialog)
        {
            if (which == DialogInterface.BUTTON_POSITIVE)
            {
                transferOwnership();
            }
        }
        else if (dialog == revokeDialog)
        {
            if (which == DialogInterface.BUTTON_POSITIVE)
            {
                revokeAccess();
            }
        }
        else if (dialog == resultDialog)
        {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        observeConnectivity();
        device = (Device)getIntent().getSerializableExtra("extra_device");
        sharedToDevice = (SharedToFromDevice)getIntent().getSerializableExtra("extra_sharedto");
        if (device == null || sharedToDevice == null)
        {
            finish();
            return;
        }
        app = (UhooApp)getApplication();
        requests = app.getDataComponent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        // The check action is disabled and its icon made fully transparent. mutate keeps the alpha
        // change from affecting other users of the same drawable.
        menu.findItem(R.id.action_check).setEnabled(false);
        menu.findItem(R.id.action_check).getIcon().mutate().setAlpha(0);
        return true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // requests is still null when onCreate finished early because of missing extras.
        if (requests != null)
        {
            requests.cancelRequests(this);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_transfer :
                showTransferConfirm();
                break;
            case R.id.btn_delete :
                showRevokeConfirm();
                break;
        }
    }
}

/*
 * Shares a device with another person by email. The caller passes the device and a JSON list of
 * contractors. On Share, the trimmed email is validated; if it equals a contractor's email, the
 * device's MAC is assigned to that contractor, otherwise the device is shared by email with the
 * current user's role. Requests go through the app's AuthSessionManager, and responses come back
 * in onResponseError, which passes the share endpoints to handleAddResult. A successful share
 * shows a dialog whose button closes the screen.
 */
package com.ixlevik.air.app.screens.details;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevik.air.api.model.Contractor;
import com.ixlevik.air.api.model.Device;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.screens.base.BaseModalActivity;
import com.ixlevik.air.app.widget.InputLayout;
import com.ixlevik.air.network.ApiRequest;
import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.ApiResponse;
import com.ixlevik.air.network.AuthSessionManager;
import com.ixlevik.air.network.BaseModel;
import com.ixlevik.air.util.InputValidator;
import com.ixlevik.air.util.UiUtils;
import com.uhooair.biz.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DetailSharingAddUserModalActivity extends BaseModalActivity implements ApiRequest.ApiRequestListener,
        TextView.OnEditorActionListener, DialogInterface.OnClickListener, View.OnClickListener {
    private EditText emailField;
    /**
     * Holds the success dialog from handleAddResult; the dialog click handler compares against it
     * to decide when to finish.
     */
    private androidx.appcompat.app.AlertDialog progressDialog;

    private Device device;
    /**
     * Parsed from the "extra_contractor_list" JSON in onCreate.
     */
    private List<Contractor> contractors;

    private UhooApp app;
    private AuthSessionManager manager;

    private ApiRequest emailRequest;
    private ApiRequest contractorRequest;

    private boolean validateEmail(){
        // On invalid input the field label changes to the invalid-email text and focus moves back
        // to the field.
        if (!InputValidator.validate(InputValidator.ValidationType.EMAIL, emailField.getText().toString().trim())){
            // Update field validation
            InputLayout inputLayout = (InputLayout) findViewById(R.id.view_email);
            inputLayout.setLabelRes(R.string.invalid_email);

            emailField.requestFocus();
            return false;
        }

        return true;
    }

    private void handleAddResult(ApiResponse response){
        // The loading state is cleared first so the screen can be cancelled again whatever the
        // outcome.
        showProgress(false);

        // Process result
        switch (response.status){
            case SUCCESS:
                // The success dialog passes this activity as listener, so its OK button finishes
                // the screen.
                setResult(RESULT_OK);
                progressDialog = showDialogWithResources(false, null, response.message, null, R.string.ok, 0, this);
                break;
            case CONNECTION_ERROR:
                setResult(RESULT_CANCELED);
                // A connection failure shows a snackbar and keeps the screen open so the user can
                // retry.
                showSnackbarAlways(0, loadingView, null);
                break;
            case API_ERROR:
                setResult(RESULT_CANCELED);
                // The API error dialog has no listener, so dismissing it leaves the form open.
                showDialogWithResourcesCancelable(false, true, null, response.message, null, R.string.ok, 0, null);
                break;
        }
    }

    private void shareWithEmail(){
        if (isConnected()){
            showProgress(true);

            final String email = emailField.getText().toString().trim();

            // Cancelling the earlier email request first means repeated taps leave only the newest
            // one live.
            if (emailRequest != null && !emailRequest.isCanceled()) emailRequest.cancel();
            // The user's role is passed along with the request; onResponseError accepts the
            // superadmin, admin and plain share-device endpoints.
            emailRequest = ApiRequests.shareDeviceByRole(app.getSessionStore().getUser().getUserRole(), email, device.getSerialNumber(), true, this, this);
            manager.dispatchRequest(emailRequest);

            // RESULT_OK is set as soon as the request is sent; handleAddResult replaces it with
            // RESULT_CANCELED on any failure.
            setResult(RESULT_OK);
        } else showSnackbar(0, loadingView, null);
    }

    private void shareWithContractor(Contractor contractor){
        if (isConnected()){
            showProgress(true);

            if (contractorRequest != null && !contractorRequest.isCanceled()) contractorRequest.cancel();
            List<String> mac = new ArrayList<>();
            mac.add(device.getMacAddress());
            // Partner assignment takes a list of MAC addresses; here it holds only this device's
            // MAC.
            contractorRequest = ApiRequests.partnerAssignDevice(contractor.getEmail(), contractor.getName(), mac, this, this);
            manager.dispatchRequest(contractorRequest);

            // As with email sharing, RESULT_OK is set at dispatch and replaced with
            // RESULT_CANCELED on failure.
            setResult(RESULT_OK);

        } else showSnackbar(0, loadingView, null);
    }

    private void showProgress(boolean value){
        loadingView.setVisibility(value? View.VISIBLE : View.GONE);
        // The modal cannot be cancelled while the loading view shows; handleAddResult restores it.
        setCancelable(!value);
    }

    private void onShareClicked(){
        if (validateEmail()) {
            if (!contractors.isEmpty()) {
                for (Contractor contractor : contractors){

                    // The match is exact and case-sensitive against the trimmed input, and the
                    // first match wins. With no match, execution falls through to email sharing.
                    if (contractor.getEmail()!=null && contractor.getEmail().equals(emailField.getText().toString().trim())){
                        shareWithContractor(contractor);
                        return;
                    }
                }
            }
            shareWithEmail();
        }
    }

    @Override protected void setupContent(){
        super.setupContent();

        final Context context = new ContextThemeWrapper(getBaseContext(), R.style.uHoo_Theme);
        View.inflate(context, R.layout.modal_detail_sharing_add_user, contentView);

        // The field reports editor actions to this activity, which validates on the keyboard's
        // action key.
        emailField = ((InputLayout) findViewById(R.id.view_email)).createEditTextWithIcon(getString(R.string.email_address), R.drawable.ic_email, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, this);
        emailField.requestFocus();

        findViewById(R.id.btn_share).setOnClickListener(this);
    }

    @Override
    protected void dismissIfCancelable() {
        // Hide keyboard first; close only if it was not hidden
        if (!UiUtils.toggleKeyboard(getApplicationContext(), false, emailField)) super.dismissIfCancelable();
    }

    // ------------------------------------------------------------------------------- LISTENERS
    @Override
    public void onResponseError(int endpointOrdinal, boolean unauthorized, int status, String data) {
        // Responses that arrive while the screen is finishing are dropped, so no dialog appears on
        // a closing screen.
        if (isFinishing()) return;

        // Which request responded?
        ApiRequests.Endpoint endpoint = ApiRequests.Endpoint.values()[endpointOrdinal];
        // The ordinal is turned back into an endpoint. All four share endpoints parse into a
        // BaseModel, and any other endpoint is ignored.
        switch (endpoint){
            case SHARE_DEVICE_SUPERADMIN:
            case SHARE_DEVICE_ADMIN:
            case SHARE_DEVICE:
            case PARTNER_ASSIGN_DEVICE:
                handleAddResult(ApiRequests.parseObjectResponse(unauthorized, status, data, BaseModel.class));
                break;
        }
    }

    @Override
    public void onTokenUnauthorized(int errorEndpointOrdinal) {
        // Handling of an expired or invalid token is left to the base class.
        handleUnauthorized();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean consumed = false;

        // Do we need to start validation?
        if (v == emailField){
            // Returning true consumes the action, so the keyboard's default action does not run.
            // Sharing happens only from the button.
            consumed = true;

            UiUtils.toggleKeyboard(getApplicationContext(), false, v);
            emailField.clearFocus();

            validateEmail();
        }

        return consumed;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Only the success dialog closes the screen.
        if (dialogInterface == progressDialog) finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_share:
                onShareClicked();
                break;
        }
    }

    // ---------------------------------------------------------------------------- LIFECYCLE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        observeConnectivity();

        device = (Device) getIntent().getSerializableExtra("extra_device");

        String json = getIntent().getStringExtra("extra_contractor_list");

        Type listType = new TypeToken<List<Contractor>>() {}.getType();

        contractors = new Gson().fromJson(json, listType);


        // Without a device, app and manager stay null; onDestroy checks manager for null.
        if (device == null) finish(); // did we get unexpected data?
        else {
            app = (UhooApp) getApplication();
            manager = app.getDataComponent();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.action_check).setEnabled(false);
        // The check action is disabled and hidden with an alpha of 0 on a mutated copy of its
        // icon, because sharing uses its own button.
        menu.findItem(R.id.action_check).getIcon().mutate().setAlpha(0);
        return true;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancels the requests this activity registered, so no callback runs after destruction.
        if (manager != null) manager.cancelRequests(this);
    }
}

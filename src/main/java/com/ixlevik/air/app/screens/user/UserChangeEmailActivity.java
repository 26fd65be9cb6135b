/*
 * Takes a new email address, validates it and sends a change-email request; on success it opens
 * the confirmation screen. When confirmation returns RESULT_OK, this screen passes RESULT_OK up
 * and finishes. The send button is enabled only while the trimmed input passes the email
 * validator, and a click validates again before dispatching. Responses reach onResponseError,
 * which maps the request type to an endpoint and sends USER_CHANGE_EMAIL to handleChangeResult;
 * the status there picks the confirmation screen, an error dialog or a snackbar. Requests tied to
 * this listener are cancelled when the activity is destroyed.
 */
package com.ixlevik.air.app.screens.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.transmit.Logger;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.screens.base.BaseActivity;
import com.ixlevik.air.app.widget.InputLayout;
import com.ixlevik.air.app.wifi.NetworkStateLiveData;
import com.ixlevik.air.network.ApiRequest;
import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.ApiResponse;
import com.ixlevik.air.network.AuthSessionManager;
import com.ixlevik.air.network.BaseModel;
import com.ixlevik.air.util.InputValidator;
import com.ixlevik.air.util.UiUtils;
import com.uhooair.biz.R;

/**
 * Allows the user to change the login email of the account.<br>
 * After the request succeeds, {@link UserConfirmChangeEmailActivity} is opened
 * to confirm the new address.
 */
public class UserChangeEmailActivity extends BaseActivity implements
        ApiRequest.ApiRequestListener,
        NetworkStateLiveData.TimeoutListener,
        TextView.OnEditorActionListener,
        DialogInterface.OnClickListener,
        View.OnClickListener {

    private View loadingView;
    private Button sendButton;
    private InputLayout emailLayout;
    private EditText emailInput;

    private UhooApp app;
    private AuthSessionManager presenter;
    /**
     * Last change-email request, kept so a repeated submit can cancel one that is still pending
     * before sending another.
     */
    private ApiRequest request;

    private void setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.change_email);
    }

    private void setupViews() {
        loadingView = findViewById(R.id.load_main);
        sendButton = findViewById(R.id.btn_send);
        emailLayout = findViewById(R.id.view_email);

        // This activity is passed as the editor-action listener, so IME actions on the field reach
        // onEditorAction.
        emailInput = emailLayout.createEditTextWithLabel(
                getString(R.string.email_address),
                R.drawable.ic_email,
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                this
        );

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Validation runs on every keystroke against the trimmed text, so leading or
                // trailing spaces do not change whether the button is enabled.
                sendButton.setEnabled(InputValidator.validate(InputValidator.ValidationType.EMAIL, emailInput.getText().toString().trim()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        emailInput.requestFocus();

        // Starts disabled because the field is empty until the first text change re-evaluates it.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(this);
    }

    /**
     * Besides returning the result, it hides the keyboard and, on failure, shows the error on the
     * layout and puts focus back in the field.
     */
    private boolean isEmailValid() {

        UiUtils.toggleKeyboard(getApplicationContext(), false, loadingView);

        String email = emailInput.getText().toString().trim();

        if (!InputValidator.validate(InputValidator.ValidationType.EMAIL, email)) {
            emailLayout.showError(getString(R.string.invalid_email));
            emailInput.requestFocus();
            return false;
        }

        return true;
    }

    private void handleChangeResult(final ApiResponse response) {
        // The loading view is hidden before the switch, so every status clears it, including the
        // ones ignored by the default branch.
        loadingView.setVisibility(View.GONE);

        switch (response.status) {
            case SUCCESS:
                // The email is read from the field again at response time, so the confirmation
                // screen gets whatever the field holds then, trimmed.
                openConfirmation(emailInput.getText().toString().trim(), response.message);
                break;
            case API_ERROR:
                showDialogWithResourcesCancelable(false, true, null, response.message,
                        null, R.string.ok, 0, null);
                break;
            case CONNECTION_ERROR:
                showSnackbarAlways(0, loadingView, null);
                break;
            default:
                break;
        }
    }

    private void submitEmailChange() {
        // Validation comes first, then connectivity; when offline only a snackbar is shown and no
        // request is created.
        if (isEmailValid()) {

            if (isConnected()) {
                loadingView.setVisibility(View.VISIBLE);

                // Cancels a previous request that is still pending, so only the newest response
                // drives the screen.
                if (request != null && !request.isCanceled()) {
                    request.cancel();
                }

                request = ApiRequests.changeEmail(emailInput.getText().toString().trim(), this, this);

                presenter.dispatchRequest(request);

            } else {
                showSnackbar(0, loadingView, null);
            }

        }
    }

    private void openConfirmation(String email, String message) {
        Intent intent = new Intent(getApplicationContext(), UserConfirmChangeEmailActivity.class);
        intent.putExtra("extra_email", email);
        intent.putExtra("extra_message", message);
        // Code 1001 is the one onActivityResult checks to close this screen after confirmation.
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onConnectivityChanged(boolean connected) {
        super.onConnectivityChanged(connected);
    }

    @Override
    public void onResponseError(int type, boolean authenticated, int statusCode, String error) {
        // Ordinal mapping; the type must be a valid index into the Endpoint values.
        ApiRequests.Endpoint endpoint = ApiRequests.Endpoint.values()[type];

        // Logs the endpoint, status code, auth flag and body of every response before routing it.
        Logger.log(this, endpoint+" "+statusCode+" "+authenticated+" "+error);

        switch (endpoint) {
            case USER_CHANGE_EMAIL:
                handleChangeResult(ApiRequests.parseObjectResponse(authenticated, statusCode, error, BaseModel.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onTokenUnauthorized(int requestType) {
        finishWithResult();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed change closes this screen; backing out of confirmation leaves it open
        // for another attempt.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send:
                submitEmailChange();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        observeConnectivity();
        setContentView(R.layout.activity_user_change_email);

        app = getUhooApp();
        presenter = app.getDataComponent();

        setupToolbar();
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        presenter.cancelRequests(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        if (v == emailInput) {
            // Pressing the IME action validates and hides the keyboard but does not submit; in
            // this class only the send button calls submitEmailChange.
            if (isEmailValid()) {
                UiUtils.toggleKeyboard(getApplicationContext(), false, v);
                loadingView.requestFocus();
                return true;
            }
        }

        // Returning false leaves the action to the default editor handling.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        dismissSnackbar();
    }

    @Override
    public void onSnackbarDismissed(int event) {
    }
}

/*
 * Changes the login password, then signs the user in again with the new password. A button click
 * validates the three fields and sends the change request with the stored user's device id. When
 * the server confirms, a success dialog appears, and its positive button sets loginPending and
 * starts the re-login. Re-login is a chain: a verify-email request for the stored username returns
 * a code and id, and a login request then sends the new password with them. A login that returns
 * credentials saves the user and finishes with RESULT_OK. loadUser is the shared re-entry point
 * for resume, connectivity changes, snackbar dismissal and the config retry dialog. It fetches the
 * user config when no user is stored, or restarts the login when loginPending is still set. Every
 * response comes back through onResponseError and is routed by endpoint.
 */
package com.ixlevik.air.app.screens.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.ixlevik.air.api.model.User;
import com.ixlevik.air.api.model.UserConfig;
import com.ixlevik.air.api.model.UserVerification;
import com.ixlevik.air.app.core.PushPrefs;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.screens.base.BaseActivity;
import com.ixlevik.air.app.widget.InputLayout;
import com.ixlevik.air.app.wifi.NetworkStateLiveData;
import com.ixlevik.air.network.ApiRequest;
import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.ApiResponse;
import com.ixlevik.air.network.AuthSessionManager;
import com.ixlevik.air.network.BaseModel;
import com.ixlevik.air.util.UiUtils;
import com.uhooair.biz.R;

/**
 * Lets the user change the login password.<br>
 * After a successful change the user is verified and logged in again
 * with the new password.
 */
public class UserChangePasswordActivity extends BaseActivity implements
        ApiRequest.ApiRequestListener,
        NetworkStateLiveData.TimeoutListener,
        TextView.OnEditorActionListener,
        DialogInterface.OnClickListener,
        View.OnClickListener {

    // views
    private View loadingView;
    private ScrollView scroller;
    private InputLayout currentPasswordLayout, newPasswordLayout, confirmPasswordLayout;
    private EditText currentPasswordInput, newPasswordInput, confirmPasswordInput;
    /**
     * Kept so onClick(DialogInterface) can tell which dialog was answered; the other dialogs are
     * shown with a null listener.
     */
    private AlertDialog apiErrorDialog, successDialog;

    // states
    private boolean loginPending;

    // stores & sessions
    private UhooApp app;
    /**
     * Session manager from the app's data component; onDestroy cancels the requests registered
     * with this activity as listener.
     */
    private AuthSessionManager presenter;

    // requests
    private ApiRequest configRequest, changePasswordRequest, loginRequest, verifyRequest;

    private void setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.change_password);
    }

    /**
     * All three fields are built with -1 for the icon and input-type arguments, and each layout
     * then has clearPasswordType applied.
     */
    private void setupViews() {
        loadingView = findViewById(R.id.load_main);
        scroller = findViewById(R.id.scroller);

        currentPasswordLayout = findViewById(R.id.view_current_password);
        newPasswordLayout = findViewById(R.id.view_new_password);
        confirmPasswordLayout = findViewById(R.id.view_confirm_password);

        currentPasswordInput = currentPasswordLayout.createEditTextWithLabel(
                getString(R.string.current_password),
                -1,
                -1,
                this
        );

        newPasswordInput = newPasswordLayout.createEditTextWithLabel(
                getString(R.string.new_password),
                -1,
                -1,
                this
        );

        confirmPasswordInput = confirmPasswordLayout.createEditTextWithLabel(
                getString(R.string.confirm_new_password),
                -1,
                -1,
                this
        );

        currentPasswordLayout.clearPasswordType();
        newPasswordLayout.clearPasswordType();
        confirmPasswordLayout.clearPasswordType();

        findViewById(R.id.btn_change_password).setOnClickListener(this);
    }

    /**
     * The current password only has to be non-empty; its raw text is checked, untrimmed. Because
     * of the short-circuit ||, the match check runs only after the new password passes, so at most
     * one field shows an error.
     */
    private boolean validateForm() {

        UiUtils.toggleKeyboard(getApplicationContext(), false, loadingView);

        boolean valid = true;

        final String currentPassword = currentPasswordInput.getText().toString();

        if (currentPassword.isEmpty()) {
            currentPasswordLayout.showError(getString(R.string.invalid_password));
            currentPasswordInput.requestFocus();
            scroller.smoothScrollTo(0, (int) currentPasswordLayout.getY());
            valid = false;
        } else if (!validateNewPassword(true) || !validatePasswordMatch(true)) {
            valid = false;
        }

        return valid;
    }

    /**
     * Both values are trimmed before comparing, so "abcdefgh " matches "abcdefgh". A mismatch
     * replaces the confirm field's label with the error text and takes focus. setError only
     * decides whether the view scrolls to the field.
     */
    private boolean validatePasswordMatch(boolean setError) {
        final String newPassword = newPasswordInput.getText().toString().trim();
        final String confirmPassword = confirmPasswordInput.getText().toString().trim();

        if (!confirmPassword.equals(newPassword)) {
            confirmPasswordLayout.setLabelRes(R.string.error_password_match);
            confirmPasswordInput.requestFocus();
            if (setError) {
                scroller.smoothScrollTo(0, (int) confirmPasswordLayout.getY());
            }
            return false;
        }

        return true;
    }

    private boolean validateNewPassword(boolean setError) {
        final String newPassword = newPasswordInput.getText().toString().trim();
        // The length is measured after trimming, so "1234567 " counts as 7 characters and fails
        // the 8-character minimum.
        if (newPassword.length() < 8) {
            newPasswordLayout.showError(getString(R.string.error_password_min, 8));
            newPasswordInput.requestFocus();
            if (setError) {
                scroller.smoothScrollTo(0, (int) newPasswordLayout.getY());
            }
            return false;
        }

        return true;
    }

    private void handlePasswordChangeResult(final ApiResponse response) {
        loadingView.setVisibility(View.GONE);

        switch (response.status) {
            case SUCCESS:
                // The success dialog is stored with this as listener; only its positive button
                // leads on to the re-login in onClick.
                successDialog = showDialogWithResources(false, null, response.message,
                        null, R.string.ok, 0, this);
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

    /**
     * On success the config is stored and loadUser runs again. An API error shows a dialog whose
     * try-again button re-runs loadUser and whose exit button finishes the screen. Any other
     * status only hides the loading view.
     */
    private void handleConfigResult(final ApiResponse<UserConfig> response) {
        loadingView.setVisibility(View.GONE);

        switch (response.status) {
            case SUCCESS:
                app.getSessionStore().setUserConfig(response.data);
                loadUser();
                break;
            case API_ERROR:
                apiErrorDialog = showDialogWithResourcesCancelable(false, true, null, response.message,
                        null, getString(R.string.try_again), getString(R.string.exit_app), this);
                break;
            default:
                break;
        }
    }

    private void handleVerificationResult(final ApiResponse<UserVerification> response) {
        loadingView.setVisibility(View.GONE);

        switch (response.status) {
            case SUCCESS:
                final UserVerification verification = response.data;
                // The code and id from verification are passed into the login request that uses
                // the new password.
                verifyAndChangePassword(verification.getCode(), verification.getId());
                break;
            case API_ERROR:
                showDialogWithResourcesCancelable(false, true, null, response.message,
                        null, getString(R.string.try_again), getString(R.string.cancel), null);
                break;
            case CONNECTION_ERROR:
                showSnackbarAlways(0, loadingView, this);
                break;
            default:
                break;
        }
    }

    /**
     * The user is saved before the result is set, so the caller finds the new session when it
     * receives RESULT_OK.
     */
    private void saveUserAndFinish(final User user) {
        app.getSessionStore().saveUser(user);

        setResult(RESULT_OK);

        finish();
    }

    private void handleLoginResult(final ApiResponse<User> response) {
        loadingView.setVisibility(View.GONE);

        switch (response.status) {
            case SUCCESS:
                loginPending = false;

                final User user = response.data;
                // A successful response without credentials does not reach break. Control falls
                // through into the API_ERROR case, which clears loginPending and shows the login
                // error dialog.
                if (user.hasCredentials()) {
                    saveUserAndFinish(user);
                    break;
                }

            case API_ERROR:
                loginPending = false;

                final String response_message = response.message;
                // A null or empty server message is replaced by the generic error_login text.
                showDialogWithResourcesCancelable(false, true, null,
                        response_message == null || response_message.isEmpty() ? getString(R.string.error_login) : response.message,
                        null, getString(R.string.ok), null, null);
                break;
            case CONNECTION_ERROR:
                // loginPending stays set here, and this activity is the snackbar listener, so
                // dismissing the snackbar re-runs loadUser and restarts the login.
                showSnackbarAlways(0, loadingView, this);
                break;
            default:
                break;
        }
    }

    private void submitPasswordChange() {
        if (validateForm()) {
            if (isConnected()) {
                // The current password is trimmed for sending, although validateForm checked it
                // untrimmed.
                final String currentPassword = currentPasswordInput.getText().toString().trim();
                final String password = newPasswordInput.getText().toString().trim();

                loadingView.setVisibility(View.VISIBLE);

                if (changePasswordRequest != null && !changePasswordRequest.isCanceled()) {
                    changePasswordRequest.cancel();
                }

                // The device id comes from the stored session user, so a user must be stored
                // before this call.
                changePasswordRequest = ApiRequests.changePassword(
                        currentPassword,
                        password,
                        app.getSessionStore().getUser().getDeviceId(),
                        this,
                        this
                );

                presenter.dispatchRequest(changePasswordRequest);
            } else {
                showSnackbar(0, loadingView, null);
            }
        }
    }

    private void fetchConfig() {
        if (isConnected()) {
            loadingView.setVisibility(View.VISIBLE);

            if (configRequest != null && !configRequest.isCanceled()) {
                configRequest.cancel();
            }

            configRequest = ApiRequests.userConfig(this, this);

            presenter.sendDirect(configRequest);
        } else {
            // This activity is the listener, so dismissing the snackbar calls loadUser, which
            // retries the config fetch.
            showSnackbar(0, loadingView, this);
        }
    }

    private void verifyAndChangePassword(String code, String id) {
        // The form is validated again, so the password sent to login is whatever the new-password
        // field holds and passes now.
        if (validateForm()) {
            if (isConnected()) {
                loadingView.setVisibility(View.VISIBLE);

                final String password = newPasswordInput.getText().toString().trim();

                if (verifyRequest != null && !verifyRequest.isCanceled()) {
                    verifyRequest.cancel();
                }

                final User user = app.getSessionStore().getUser();
                // Signs in with the stored username and the new password, together with the
                // verification code and id; the response comes back as USER_LOGIN.
                verifyRequest = ApiRequests.loginUser(
                        PushPrefs.getUsername(getApplicationContext()),
                        password,
                        user.getDeviceId(),
                        code,
                        id,
                        this,
                        this
                );

                presenter.sendDirect(verifyRequest);
            } else {
                showSnackbar(0, loadingView, null);
            }
        }
    }

    private void startLogin() {
        if (validateForm()) {
            if (isConnected()) {
                loadingView.setVisibility(View.VISIBLE);

                if (loginRequest != null && !loginRequest.isCanceled()) {
                    loginRequest.cancel();
                }

                // First step of the re-login: the verify-email request for the stored username,
                // answered under USER_VERIFY_EMAIL.
                loginRequest = ApiRequests.verifyEmail(
                        getApplicationContext(),
                        PushPrefs.getUsername(getApplicationContext()),
                        this,
                        this
                );

                presenter.sendDirect(loginRequest);
            } else {
                showSnackbar(0, loadingView, null);
            }
        }
    }

    /**
     * With no stored user the config is fetched, and handleConfigResult calls back here. With a
     * user, the login restarts only while loginPending is set, so resuming before the password
     * change does nothing.
     */
    private void loadUser() {
        final User user = app.getSessionStore().getUser();

        if (user == null) {
            fetchConfig();
        } else {
            if (loginPending) {
                startLogin();
            }
        }
    }

    @Override
    public void onConnectivityChanged(boolean connected) {
        super.onConnectivityChanged(connected);

        loadUser();
    }

    @Override
    public void onResponseError(int type, boolean authenticated, int statusCode, String response) {
        // Maps the request type to an endpoint by ordinal and parses each response into the model
        // that endpoint returns.
        ApiRequests.Endpoint endpoint = ApiRequests.Endpoint.values()[type];

        switch (endpoint) {
            case USER_CONFIG:
                handleConfigResult(ApiRequests.parseObjectResponse(authenticated, statusCode, response, UserConfig.class));
                break;
            case USER_CHANGE_PASSWORD:
                handlePasswordChangeResult(ApiRequests.parseObjectResponse(authenticated, statusCode, response, BaseModel.class));
                break;
            case USER_VERIFY_EMAIL:
                handleVerificationResult(ApiRequests.parseObjectResponse(authenticated, statusCode, response, UserVerification.class));
                break;
            case USER_LOGIN:
                handleLoginResult(ApiRequests.parseObjectResponse(authenticated, statusCode, response, User.class));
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
    public void onClick(DialogInterface dialog, int which) {
        // For the config error dialog, the positive button retries loadUser and any other button
        // closes the screen.
        if (dialog == apiErrorDialog) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                loadUser();
            } else {
                finish();
            }
        } else if (dialog == successDialog) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // The flag is set before starting, so if startLogin stops at validation or the
                // offline snackbar, later loadUser calls on resume or a connectivity change try
                // again.
                loginPending = true;
                startLogin();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        observeConnectivity();

        setContentView(R.layout.activity_user_change_password);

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
        // The IME action moves focus through the fields in order; the new password and the match
        // are checked without scrolling, and focus does not move on while a check fails.
        if (v == currentPasswordInput) {
            newPasswordInput.requestFocus();
            return true;
        } else if (v == newPasswordInput) {
            if (validateNewPassword(false)) {
                confirmPasswordInput.requestFocus();
                return true;
            }
        } else if (v == confirmPasswordInput) {
            if (validatePasswordMatch(false)) {
                UiUtils.toggleKeyboard(getApplicationContext(), false, v);

                loadingView.requestFocus();

                return true;
            }
        }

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

        // Resuming, for example after the user returns with connectivity, restarts a pending login
        // or the config fetch through loadUser.
        loadUser();
    }

    @Override
    public void onSnackbarDismissed(int event) {
        loadUser();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_change_password:
                submitPasswordChange();
                break;
            default:
                break;
        }
    }
}

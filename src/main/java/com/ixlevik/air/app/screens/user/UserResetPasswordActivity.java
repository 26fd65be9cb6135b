/*
 * Lets a user choose a new password, using an email and reset token taken from the launching
 * Intent. Before a reset can be sent, a user config must be cached in the session store. When it
 * is missing, it is fetched on resume, on connectivity change, when a snackbar is dismissed and on
 * the retry button of the error dialog. Tapping reset checks the password's length and that the
 * two fields match, then sends a request that carries the config's uid. The shown onResponseError
 * maps the request type to an endpoint and passes the parsed result to the matching handler. The
 * success dialog's OK opens the login screen.
 */
package com.ixlevik.air.app.screens.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.ixlevik.air.api.model.UserConfig;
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

public class UserResetPasswordActivity extends BaseActivity implements ApiRequest.ApiRequestListener,
        NetworkStateLiveData.TimeoutListener, TextView.OnEditorActionListener, DialogInterface.OnClickListener, View.OnClickListener {
    /**
     * Counted after trimming, so "abc     " is 3 characters and fails.
     */
    private static final int MIN_CHARS = 8;
    private InputLayout newPasswordLayout;
    private InputLayout confirmPasswordLayout;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private AlertDialog apiErrorDialog;
    private AlertDialog successDialog;
    private UhooApp app;
    private AuthSessionManager requestManager;
    private View progressView;
    /**
     * Both request fields are kept so that a new send can cancel one still in flight, leaving only
     * the latest response to matter.
     */
    private ApiRequest userConfigCall;
    private ApiRequest resetCall;
    private String email;
    private String resetToken;

    /**
     * Fetches only when no config is cached, so the many callers can invoke this freely once one
     * is stored.
     */
    private void ensureUserConfig() {
        if (null == app.getSessionStore().getUserConfig()) {
            fetchUserConfig();
        }
    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.password_reset);
    }

    /**
     * Set up and wire up views
     */
    private void setupViews() {
        progressView = findViewById(R.id.load_main);
        newPasswordLayout = findViewById(R.id.view_new_password);
        confirmPasswordLayout = findViewById(R.id.view_confirm_password);
        // This activity is the editor-action listener for both fields, which lets onEditorAction
        // step focus from the first field to the second.
        newPasswordInput = newPasswordLayout.createEditTextWithLabel(getString(R.string.new_password),
                -1, -1, this);
        confirmPasswordInput = confirmPasswordLayout.createEditTextWithLabel(getString(R.string.confirm_new_password),
                -1, -1, this);
        newPasswordLayout.clearPasswordType();
        confirmPasswordLayout.clearPasswordType();

        findViewById(R.id.btn_reset).setOnClickListener(this);
    }

    /**
     * Validates the password fields
     */
    private boolean validateForm() {
        // The keyboard is hidden first; && then skips the match check unless the length check
        // passes, so only one error shows at a time.
        UiUtils.toggleKeyboard(getApplicationContext(), false, progressView);
        return isPasswordLongEnough() && passwordsMatch();
    }

    private boolean passwordsMatch() {
        String password = newPasswordInput.getText().toString().trim();
        String confirmPassword = confirmPasswordInput.getText().toString().trim();
        // Both values are trimmed first, so "password1 " matches "password1".
        if (!confirmPassword.equals(password)) {
            confirmPasswordLayout.setLabelRes(R.string.error_password_match);
            confirmPasswordInput.requestFocus();
            return false;
        }
        return true;
    }

    private boolean isPasswordLongEnough() {
        String password = newPasswordInput.getText().toString().trim();
        if (password.length() < MIN_CHARS) {
            newPasswordLayout.showError(getString(R.string.error_password_min, MIN_CHARS));
            newPasswordInput.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Processes the user config response
     *
     * @param result instance of UserConfig wrapped in the ApiResponse
     */
    private void handleUserConfigResult(ApiResponse<UserConfig> result) {

        // The spinner is hidden for every status, including statuses with no case below.
        progressView.setVisibility(View.GONE);

        switch (result.status) {
            case SUCCESS: {
                // After the config is stored, ensureUserConfig normally finds it and sends nothing
                // more.
                app.getSessionStore().setUserConfig(result.data);
                ensureUserConfig();
                break;
            }
            case API_ERROR: {
                // The reference lets onClick recognise this dialog: its positive button retries
                // the fetch and its negative button finishes the activity.
                apiErrorDialog = showDialogWithResourcesCancelable(false, true, null, result.message,
                        null, getString(R.string.try_again), getString(R.string.exit_app),
                        this);
                break;
            }
        }
    }

    private void handleResetResult(ApiResponse result) {
        progressView.setVisibility(View.GONE);
        switch (result.status) {
            case SUCCESS: {
                // Stored so that its OK button, handled in onClick, leads to the login screen.
                successDialog = showDialogWithResources(false, null, result.message, null,
                        R.string.ok, 0, this);
                break;
            }
            case API_ERROR: {
                // A null listener means closing this dialog only dismisses it and does not retry.
                showDialogWithResourcesCancelable(false, true, null, result.message, null,
                        R.string.ok, 0, null);
                break;
            }
            case CONNECTION_ERROR: {
                // No listener is passed, so dismissing this snackbar does not trigger a retry.
                showSnackbarAlways(0, progressView, null);
                break;
            }
        }
    }

    private void submitReset() {
        if (validateForm()) {
            // Checks run in order: form, connectivity, cached config. A missing config starts a
            // fetch instead of a reset, and the user must tap again once it arrives.
            if (!isConnected()) {
                showSnackbar(0, progressView, null);
            } else if (null == app.getSessionStore().getUserConfig()) {
                ensureUserConfig();
            } else {
                String password = newPasswordInput.getText().toString().trim();
                progressView.setVisibility(View.VISIBLE);

                // Cancelling an unfinished earlier reset keeps a double tap from producing two
                // responses.
                if (null != resetCall && !resetCall.isCanceled()) {
                    resetCall.cancel();
                }

                // The uid comes from the cached config, which the branch above guarantees is
                // non-null.
                resetCall = ApiRequests.resetPassword(resetToken, email, password,
                        app.getSessionStore().getUserConfig().getUId(),
                        this, this);
                requestManager.sendDirect(resetCall);
            }
        }

    }

    private void fetchUserConfig() {
        if (!isConnected()) {
            // Passing this as the snackbar listener makes its dismissal call onSnackbarDismissed, which
            // retries the fetch; the reset snackbars pass null and do not retry.
            showSnackbar(0, progressView, this);
        } else {
            progressView.setVisibility(View.VISIBLE);

            if (null != userConfigCall && !userConfigCall.isCanceled()) {
                userConfigCall.cancel();
            }

            userConfigCall = ApiRequests.userConfig(this, this);
            requestManager.sendDirect(userConfigCall);
        }
    }

    private void goToLogin() {
        // CLEAR_TOP removes activities stacked above an existing login screen, and finish() drops
        // this screen so Back cannot return to it.
        Intent loginActivity = new Intent(this, UserLoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginActivity);
        finish();
    }

    @Override
    public void onConnectivityChanged(boolean hasConnection) {
        super.onConnectivityChanged(hasConnection);
        // Regaining a connection retries a config fetch that failed for lack of one.
        ensureUserConfig();
    }

    @Override
    public void onResponseError(int type, boolean isStale, int errorCode, String errorMessage) {
        // type is used as an Endpoint ordinal; a value outside the enum's range throws
        // ArrayIndexOutOfBoundsException. Endpoints without a case are ignored.
        final ApiRequests.Endpoint endpoint = ApiRequests.Endpoint.values()[type];

        switch (endpoint) {
            case USER_CONFIG:
                ApiResponse<UserConfig> userConfigResponse = ApiRequests.parseObjectResponse(isStale, errorCode, errorMessage, UserConfig.class);
                handleUserConfigResult(userConfigResponse);
                break;
            case USER_RESET_PASSWORD: {
                ApiResponse resetResponse = ApiRequests.parseObjectResponse(isStale, errorCode, errorMessage, BaseModel.class);
                handleResetResult(resetResponse);
                break;
            }
        }

    }

    @Override
    public void onTokenUnauthorized(int type) {
        // An unauthorized response from either request ends this screen.
        finishWithResult();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dialogs are told apart by identity. The reset API-error dialog passes a null listener,
        // so it never arrives here.
        if (dialog == apiErrorDialog) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                ensureUserConfig();
            } else {
                finish();
            }
        } else if (dialog == successDialog) {
            // Only the positive button acts; the success dialog was built with no second button.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                goToLogin();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        observeConnectivity();
        setContentView(R.layout.activity_user_reset_password);
        app = getUhooApp();
        requestManager = app.getDataComponent();
        email = getIntent().getStringExtra("extra_email");
        resetToken = getIntent().getStringExtra("extra_token");
        // Without both extras the screen finishes before any view is set up.
        if (null == email || null == resetToken) {
            finish();
        } else {
            setupToolbar();
            setupViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pending requests are cancelled so that no response reaches this activity after it is
        // gone.
        requestManager.cancelRequests(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes the IME action only when validation passes. Otherwise false lets
        // the default handling run while the error stays shown.
        if (v == newPasswordInput) {
            if (isPasswordLongEnough()) {
                confirmPasswordInput.requestFocus();
                return true;
            }
        } else if (v == confirmPasswordInput) {
            if (passwordsMatch()) {
                UiUtils.toggleKeyboard(getApplicationContext(), false, v);
                // Moves focus off the confirm field after the keyboard closes.
                progressView.requestFocus();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any snackbar left from earlier is removed before a fresh config check may show a new
        // one.
        dismissSnackbar();
        ensureUserConfig();
    }

    @Override
    public void onSnackbarDismissed(int dialogCode) {
        // A dismissed offline snackbar retries the fetch, and that retry shows another snackbar if
        // the device is still offline.
        ensureUserConfig();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Only the reset button is registered with this listener, but the id is checked anyway.
        if (id == R.id.btn_reset) {
            submitReset();
        }
    }

}

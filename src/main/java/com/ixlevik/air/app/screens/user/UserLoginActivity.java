/*
 * Runs the sign-in screen: it first gates the app through a sequence of startup checks, then lets
 * the user sign in with email and password or return a result when it was opened to change the
 * email. routeNextScreen drives the startup checks, reading flags and session data to pick one
 * step, and every network result, retry timer, snackbar dismissal, resume and connectivity change
 * calls it again until it opens the main screen or reveals the form. Each request goes through the
 * shared AuthSessionManager, and its reply arrives in onResponseError, which parses it by endpoint
 * and hands it to a matching result method. Sign-in takes two requests in order: an email
 * verification whose code and id feed a second login request. Dialog buttons are told apart by
 * comparing the clicked dialog with the stored dialog fields.
 */
package com.ixlevik.air.app.screens.user;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.transmit.Logger;
import app.transmit.NetworkRequestsKt;
import app.transmit.WifiUtils;

import com.ixlevik.air.api.model.Language;
import com.ixlevik.air.api.model.User;
import com.ixlevik.air.api.model.UserConfig;
import com.ixlevik.air.api.model.UserVerification;
import com.ixlevik.air.app.core.PushPrefs;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.core.floor.Caption;
import com.ixlevik.air.app.screens.base.BaseActivity;
import com.ixlevik.air.app.wifi.NetworkStateLiveData;
import com.ixlevik.air.app.widget.InputLayout;
import com.ixlevik.air.network.ApiRequest;
import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.ApiResponse;
import com.ixlevik.air.network.AuthSessionManager;
import com.ixlevik.air.network.BaseModel;
import com.ixlevik.air.network.TokenRefresher;
import com.ixlevik.air.util.InputValidator;
import com.ixlevik.air.util.LocaleUtils;
import com.ixlevik.air.util.UiUtils;
import com.ixlevik.air.ui.main.MainActivity;
import com.uhooair.biz.R;

import java.lang.ref.WeakReference;

/**
 * Listens for API replies, network timeouts, keyboard actions, dialog buttons and view clicks
 * itself, so one instance is passed as the listener for all of them.
 */
public class UserLoginActivity extends BaseActivity implements ApiRequest.ApiRequestListener,
        NetworkStateLiveData.TimeoutListener, TextView.OnEditorActionListener,
        DialogInterface.OnClickListener, View.OnClickListener {
    /**
     * Set once a token refresh has been answered (success or failure), so routeNextScreen stops
     * asking for the language again.
     */
    private boolean languageLoaded;
    /**
     * Read from the "extra_change_email" intent extra in onCreate; when set, the last email is not
     * prefilled, the sign-up button stays hidden and a sign-in ends with RESULT_OK instead of
     * opening the main screen.
     */
    private boolean changeEmailMode;
    /**
     * Set after the profile edit reply so routeNextScreen does not send that request a second
     * time.
     */
    private boolean profileUpdated;
    private boolean appVersionChecked;
    /**
     * True when the version check allows the app to keep running; false sends routeNextScreen to
     * the update dialog. Only meaningful once appVersionChecked is true.
     */
    private boolean mustUpdate;
    private Handler handler = new Handler();
    private AuthSessionManager authSessionManager;
    private UhooApp app;
    /**
     * Forwarded to the main screen only when non-empty; onCreate turns a missing "serialNumber"
     * extra back into an empty string so isEmpty never sees null.
     */
    private String serialNumber = "";
    private EditText passwordInput;
    private View refreshView;
    private View loadingView;
    private ImageView logoView;
    private EditText emailInput;
    private View signupButton;

    /**
     * Request fields hold the last request of each kind so a new one can cancel it: tokenCall
     * carries the profile edit, sessionCall the user config, editCall the login, loginCall the
     * email verification and verifyCall the forgot-password request.
     */
    private ApiRequest tokenCall;
    private ApiRequest sessionCall;
    private ApiRequest editCall;
    private ApiRequest versionCall;
    private ApiRequest logoutCall;
    private ApiRequest loginCall;
    private ApiRequest verifyCall;

    /**
     * Stored so onClick(DialogInterface, int) can tell which dialog a button belongs to;
     * onAuthReset holds the dialog about being on a device Wi-Fi network.
     */
    private Dialog appUpdateDialog;
    private Dialog apiErrorDialog;
    private Dialog passwordResetDialog;
    private Dialog onAuthReset;
    private Dialog signupInfoDialog;
    private Dialog forgotPasswordDialog;

    /**
     * Posted by scheduleRetry after a connection failure so the routing runs again without user
     * action.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            routeNextScreen();
        }
    };

    /**
     * The intent is fetched before finish so the same extras relaunch a fresh instance of this
     * screen.
     */
    private void restartActivity() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * Waits 60000 ms, that is 60 seconds, before retrying; checkAppVersion, fetchCurrentUser and
     * loadLanguageSettings remove a pending retry before they send their own request.
     */
    private void scheduleRetry() {
        handler.postDelayed(retryRunnable, 60000);
    }

    /**
     * Ends this screen after starting the main one so back does not return to sign-in.
     */
    private void openMainScreen() {
        Intent mainScreen = new Intent(getApplicationContext(), MainActivity.class);
        if (!serialNumber.isEmpty()) {
            mainScreen.putExtra("extra_updated_device_serial", serialNumber);
        }
        startActivity(mainScreen);
        finish();
    }

    /**
     * Tries the store app's market URI first; if no app can handle it, the same package id is
     * opened as a web page instead.
     */
    private void openPlayStore(String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    private void sendEmailToBusiness() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:business@company.example"));
        // With no mail app installed, the failure is only logged and the screen stays as it is.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error(e);
        }
    }

    /**
     * Request code 101 is matched again in onActivityResult.
     */
    private void openSignUp() {
        Intent signupScreen = new Intent(getApplicationContext(), UserSignUpActivity.class);
        startActivityForResult(signupScreen, 101);
    }

    private void cancelRetry() {
        handler.removeCallbacks(retryRunnable);
    }

    /**
     * Logging out before routing makes the next routeNextScreen pass treat the user as signed out.
     */
    private void clearSessionAndRefresh() {
        loadingView.setVisibility(View.GONE);
        app.getSessionStore().logout();
        routeNextScreen();
    }

    /**
     * Picks exactly one next step per call and is meant to be called repeatedly; each step either
     * starts a request whose reply calls it again, shows a dialog or snackbar, or leaves the
     * screen.
     */
    private void routeNextScreen() {
        try {
            // Being on Wi-Fi whose name isDeviceSsid accepts blocks everything else: the dialog is
            // shown and no other step runs until a later call finds another network.
            if (WifiUtils.getConnectionType(getApplicationContext()) ==
                    WifiUtils.ConnectionType.WIFI && NetworkRequestsKt.isDeviceSsid(
                    WifiUtils.getCurrentSsid(getApplicationContext()))) {
                showNoWifiDialog();
                return;
            } else {
                // Any other network closes a leftover no-Wi-Fi dialog; a failure while reading the
                // network state is logged and routing goes on.
                if (onAuthReset != null) {
                    onAuthReset.dismiss();
                }
            }

        } catch (Exception e) {
            Logger.error(e);
        }
        // A logout request from the caller is honoured only while a token exists; logoutUser
        // removes the extra, so this branch runs at most once per successful send.
        if (getIntent().getBooleanExtra("extra_logout", false)
                && app.getSessionStore().getUser().getToken() != null) {
            logoutUser();
        } else if (!appVersionChecked) {
            checkAppVersion();
        } else if (mustUpdate) {
            if (!languageLoaded && app.getSessionStore().getUser().getToken() != null) {
                // reload the user language if possible
                loadLanguageSettings();
            } else if (app.getSessionStore().getUser().getStatus() == 2) {
                // The sign-in form is revealed only once a user config is stored, so
                // submitEmailChange can read its UId later.
                if (app.getSessionStore().getUserConfig() == null) {
                    fetchCurrentUser();
                } else {
                    refreshView.setVisibility(View.GONE);
                    findViewById(R.id.view_contents).setVisibility(View.VISIBLE);
                    // The sign-up button is offered only outside change-email mode.
                    if (!changeEmailMode) {
                        signupButton.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // A signed-in user with no language on the server, a device locale and no profile
                // edit yet gets the locale sent once; otherwise the screen finishes.
                if (!app.getSessionStore().getUser().hasLanguage()
                        && LocaleUtils.getLocale(getApplicationContext()) != null
                        && !profileUpdated) {
                    fetchUserConfig();
                } else {
                    finishWithResult();
                }
            }
        } else {
            // Reached when the version reply parsed to 1, turning mustUpdate false.
            showNewVersionDialog();
        }
    }

    private void setupSignUpButton() {
        // The button is looked up inside the toolbar and kept hidden until routeNextScreen shows
        // the form.
        signupButton = findViewById(R.id.toolbar).findViewById(R.id.btn_signup);
        signupButton.setVisibility(View.GONE);
        signupButton.setOnClickListener(this);
    }

    /**
     * The username prefs take the trimmed text of the email field, not a value from the server
     * reply.
     */
    private void saveLoggedInUser(User user) {
        app.getSessionStore().saveUser(user);
        // update username data
        PushPrefs.setUsername(getApplicationContext(), emailInput.getText()
                .toString().trim());
        PushPrefs.setLoginUsername(getApplicationContext(), String.valueOf(emailInput.getText()
                .toString().trim()));
    }

    /**
     * Must run after setContentView and after changeEmailMode is read, since it decides whether to
     * prefill the email.
     */
    private void bindViews() {
        loadingView = findViewById(R.id.load_main);
        refreshView = findViewById(R.id.load_refresh);
        logoView = findViewById(R.id.img_logo);
        InputLayout emailView = findViewById(R.id.view_email);
        emailInput = emailView.createEditText(R.id.edit_email,
                getString(R.string.email_address),
                R.drawable.ic_email, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, this);
        InputLayout passwordView = findViewById(R.id.view_password);
        // The password field gets -1 as its input type and clearPasswordType is then applied to
        // the same layout.
        passwordInput = passwordView.createEditText(R.id.edit_password,
                getString(R.string.password),
                R.drawable.ic_password,
                -1,
                this);
        ((InputLayout) findViewById(R.id.view_password)).clearPasswordType();
        // Prefills the last signed-in user's text so a returning user only types the password.
        Caption lastUser = PushPrefs.getLoginUser(getApplicationContext());
        if (!changeEmailMode) {
            emailInput.setText(lastUser.getText());
        }
        logoView.setImageResource(R.drawable.img_logo_biz);
        // The form starts invisible behind the refresh view; routeNextScreen swaps them once the
        // session data is ready.
        refreshView.setVisibility(View.VISIBLE);
        findViewById(R.id.view_contents).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.view_password).findViewById(R.id.btn_forgot_pass).setOnClickListener(this);
    }

    /**
     * Shows the error label on the email layout and moves focus there when the trimmed text fails
     * the EMAIL check.
     */
    private boolean isEmailValid() {
        if (!InputValidator.isValid(InputValidator.ValidationType.EMAIL,
                emailInput.getText().toString().trim())) {
            ((InputLayout) findViewById(R.id.view_email)).setLabelRes(R.string.invalid_email);
            emailInput.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Checks email first and stops there, so only one error label and focus change happen per
     * call; the password must be at least one character after trimming, with -1 passed as the
     * upper bound.
     */
    private boolean isInputValid() {
        if (!isEmailValid()) return false;
        if (!InputValidator.isValidLength(
                InputValidator.ValidationType.STRING, passwordInput.getText().toString().trim(), 1, -1)) {
            ((InputLayout) findViewById(R.id.view_password)).setLabelRes(R.string.invalid_password);
            passwordInput.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Any reply that parses to 1 blocks the app; other numbers, and text that does not parse,
     * leave mustUpdate true. For example, data "0" keeps the app running, while "1" leads to the
     * update dialog.
     */
    private void onAppVersionResult(boolean success, String data) {
        if (success) {
            appVersionChecked = true;
            mustUpdate = true; // this app is ok to run. Don't force update.
            try {
                Logger.debug(this, "must update: " + data);
                if (Integer.parseInt(data) == 1) {
                    mustUpdate = false; // this app must be updated.
                }
            } catch (NumberFormatException e) {
                Logger.error(e);
            }
            routeNextScreen();
        } else {
            // A failed version request shows a snackbar and also retries after 60 seconds.
            showSnackbarAlways(0, loadingView, this);
            scheduleRetry();
        }
    }

    /**
     * The reply status is not checked: profileUpdated is set and the screen finishes whether the
     * edit succeeded or not.
     */
    private void onProfileEdited(ApiResponse response) {
        profileUpdated = true;
        loadingView.setVisibility(View.GONE);
        finishWithResult();
    }

    /**
     * Only the success dialog is stored, so only its buttons reach onClick; statuses not listed
     * here are ignored apart from hiding the loading view.
     */
    private void onPasswordResetResult(ApiResponse response) {
        loadingView.setVisibility(View.GONE);
        switch (response.status) {
            case SUCCESS:
                passwordResetDialog = showDialogWithResources(false,
                        getString(R.string.password_reset),
                        response.message,
                        null,
                        R.string.ok,
                        0,
                        this);
                break;
            case CONNECTION_ERROR:
                showSnackbarAlways(0, loadingView, null);
                break;
            case API_ERROR:
                showDialogWithResourcesCancelable(false, true,
                        null,
                        response.message,
                        null,
                        getString(R.string.ok),
                        null,
                        null);
        }
    }

    /**
     * A stored config lets the next routeNextScreen pass reveal the form.
     */
    private void onUserConfigResult(ApiResponse<UserConfig> response) {
        switch (response.status) {
            case SUCCESS:
                app.getSessionStore().setUserConfig(response.data);
                routeNextScreen();
                break;
            case CONNECTION_ERROR:
                showSnackbarAlways(0, loadingView, this);
                scheduleRetry();
                break;
            // Tracked as apiErrorDialog: its positive button runs routeNextScreen again and its
            // negative button finishes the screen.
            case API_ERROR:
                apiErrorDialog = showDialogWithResourcesCancelable(
                        false, true,
                        null,
                        response.message,
                        null,
                        getString(R.string.try_again),
                        getString(R.string.exit_app),
                        this);
                break;
        }
    }

    /**
     * First half of sign-in; its reply decides whether the login request is sent.
     */
    private void onVerifyEmailResult(ApiResponse<UserVerification> response) {
        loadingView.setVisibility(View.GONE);
        switch (response.status) {
            case SUCCESS:
                // Passes the verification code and id from the reply into the login request.
                submitEmailChange(response.data.getCode(), response.data.getId());
                break;
            case CONNECTION_ERROR:
                showSnackbarAlways(0, loadingView, this);
                break;
            case TOKEN_UNAUTHORIZED:
            case API_ERROR:
                showDialogWithResourcesCancelable(false, true,
                        null,
                        response.message,
                        null,
                        getString(R.string.try_again),
                        getString(R.string.cancel),
                        null);
                break;
        }
    }

    /**
     * In change-email mode the caller gets RESULT_OK and this screen closes; otherwise the main
     * screen opens.
     */
    @Override
    public void finishWithResult() {
        if (changeEmailMode) {
            setResult(RESULT_OK);
            finish();
        } else {
            openMainScreen();
        }
    }

    /**
     * Second half of sign-in; success stores the user, applies the server language as the app
     * locale when one is set, then finishes.
     */
    private void onLoginResult(ApiResponse<User> response) {
        loadingView.setVisibility(View.GONE);
        switch (response.status) {
            case SUCCESS:
                User user = response.data;
                // When the reply has no credentials the switch falls into the API_ERROR case.
                if (user.hasCredentials()) {
                    Logger.verbose(this, "Language: " + user.hasLanguage());
                    saveLoggedInUser(user);
                    if (user.hasLanguage()) {
                        // change the locale if present in the server.
                        LocaleUtils.setLocale(getApplicationContext(),
                                Language.toLocaleTag(user.getLanguageCode()));
                    }
                    finishWithResult();
                    break;
                }
                // a response without credentials is shown as a login error
            case API_ERROR:
            case TOKEN_UNAUTHORIZED:
                showDialogWithResourcesCancelable(false, true,
                        null,
                        response.message == null || response.message.isEmpty() ?
                                getString(R.string.error_login) :
                                response.message,
                        null,
                        getString(R.string.ok),
                        null,
                        null);
                break;
            case CONNECTION_ERROR:
                showSnackbarAlways(0, loadingView, null);
                break;
        }
    }

    /**
     * Clears the local session whatever the server answered, so a failed logout still signs the
     * user out on the device.
     */
    private void onLogoutResult(boolean success, String message) {
        Logger.debug(this, "logout: " + success + " " + message);
        clearSessionAndRefresh();
    }

    /**
     * Closes any earlier copy first so at most one such dialog is on screen.
     */
    private void showNoWifiDialog() {
        if (onAuthReset != null) {
            onAuthReset.dismiss();
        }
        onAuthReset = showDialogWithText(false,
                getString(R.string.internet_connect),
                getString(R.string.connect_to_internet_wifi_msg),
                null,
                getString(R.string.go_to_settings),
                getString(R.string.cancel),
                this);
    }

    /**
     * Asks for confirmation showing the typed email in bold; the reset request is sent only from
     * that dialog's positive button.
     */
    private void forgotPassword() {
        if (isEmailValid()) {
            String message = getString(R.string.password_forgot_msg,
                    UiUtils.bold(emailInput.getText().toString()));
            forgotPasswordDialog = showDialogWithResources(
                    false,
                    getString(R.string.password_forgot),
                    UiUtils.fromHtml(message),
                    null,
                    R.string.yes,
                    R.string.cancel,
                    this);
        } else {
            ((InputLayout) findViewById(R.id.view_email)).setLabelRes(R.string.invalid_email);
            emailInput.requestFocus();
        }
    }

    /**
     * Positive button opens a mail app through sendEmailToBusiness.
     */
    private void showSignUpInfoDialog() {
        signupInfoDialog = showDialogWithResources(false, null,
                getString(R.string.signup_biz_account, "business@company.example"),
                null,
                R.string.ok,
                R.string.cancel,
                this);
    }

    /**
     * Replaces an update dialog that is already showing instead of stacking a second one, since
     * routeNextScreen can reach this many times.
     */
    private void showNewVersionDialog() {
        if (appUpdateDialog != null && appUpdateDialog.isShowing()) {
            appUpdateDialog.dismiss();
        }
        appUpdateDialog = showDialogWithResources(
                false,
                getString(R.string.login_new_app_version),
                getString(R.string.login_new_app_version_msg),
                null,
                R.string.login_new_app_update_now,
                R.string.exit_app,
                this);

    }

    /**
     * Sent through sendDirect and answered in onAppVersionResult; offline it shows a snackbar with
     * this activity as listener, and onSnackbarDismissed routes again.
     */
    private void checkAppVersion() {
        if (isConnected()) {
            cancelRetry();
            // Cancels the previous request so two version replies cannot both arrive and route
            // twice.
            if (versionCall != null && !versionCall.isCanceled()) {
                versionCall.cancel();
            }
            versionCall = ApiRequests.appMustUpdate(this, this);
            authSessionManager.sendDirect(versionCall);
        } else {
            showSnackbar(0, loadingView, this);
        }
    }

    /**
     * Sends the device locale and saved username as a profile edit; the reply goes to
     * onProfileEdited.
     */
    private void fetchUserConfig() {
        if (isConnected()) {
            // The loading view is shown only when the refresh view is not already on screen.
            if (refreshView.getVisibility() != View.VISIBLE) {
                loadingView.setVisibility(View.VISIBLE);
            }
            if (tokenCall != null && !tokenCall.isCanceled()) {
                tokenCall.cancel();
            }
            tokenCall = ApiRequests.editUserData(
                    PushPrefs.getUsername(getApplicationContext()),
                    LocaleUtils.getLocale(getApplicationContext()), this, this);
            authSessionManager.dispatchRequest(tokenCall);
        } else {
            // Offline, the locale update is skipped and the screen finishes.
            finishWithResult();
        }
    }

    /**
     * Uses the email field as the username; the reply goes to onPasswordResetResult.
     */
    private void resetPassword() {
        if (isConnected()) {
            String username = emailInput.getText().toString().trim();
            loadingView.setVisibility(View.VISIBLE);
            if (verifyCall != null && !verifyCall.isCanceled()) {
                verifyCall.cancel();
            }
            verifyCall = ApiRequests.forgotPassword(username, this, this);
            authSessionManager.sendDirect(verifyCall);
        } else {
            showSnackbar(0, loadingView, null);
        }
    }

    /**
     * Asks for the user config; the reply goes to onUserConfigResult.
     */
    private void fetchCurrentUser() {
        if (isConnected()) {
            cancelRetry();
            if (sessionCall != null && !sessionCall.isCanceled()) {
                sessionCall.cancel();
            }
            sessionCall = ApiRequests.userConfig(this, this);
            // When sendDirect returns false the manager is reset and the same request is sent once
            // more.
            if (!authSessionManager.sendDirect(sessionCall)) {
                authSessionManager.reset();
                authSessionManager.sendDirect(sessionCall);
            }
        } else {
            showSnackbar(0, loadingView, this);
        }
    }

    /**
     * Needs a stored user config for its UId and the verification code and id from
     * onVerifyEmailResult; invalid input stops here with an error label.
     */
    private void submitEmailChange(String code, String id) {
        if (isInputValid()) {
            if (isConnected()) {
                loadingView.setVisibility(View.VISIBLE);
                String username = emailInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                if (editCall != null && !editCall.isCanceled()) {
                    editCall.cancel();
                }
                editCall = ApiRequests.loginUser(username, password,
                        app.getSessionStore().getUserConfig().getUId(),
                        code, id, this, this);
                // Resets the auth manager before sending so the login does not go out with the
                // previous session.
                authSessionManager.reset();
                authSessionManager.sendDirect(editCall);

            } else {
                showSnackbar(0, loadingView, null);
            }
        }
    }

    /**
     * Reads the token from the stored user, so routeNextScreen calls this only while a token
     * exists.
     */
    private void logoutUser() {
        if (isConnected()) {
            if (logoutCall != null && !logoutCall.isCanceled()) {
                logoutCall.cancel();
            }
            logoutCall = ApiRequests.logoutUser(
                    getApplicationContext(),
                    app.getSessionStore().getUser().getToken(),
                    this,
                    this);
            authSessionManager.dispatchRequest(logoutCall);
            // Removing the extra stops routeNextScreen from sending the logout again on its next
            // pass.
            getIntent().removeExtra("extra_logout");
        } else {
            showSnackbar(0, loadingView, this);
        }
    }

    /**
     * Uses a token refresh to learn the user's language; every answer re-enters routeNextScreen.
     */
    private void loadLanguageSettings() {
        if (isConnected()) {
            cancelRetry();
            // On a connection failure languageLoaded stays false, so the retry after 60 seconds
            // asks again.
            authSessionManager.refreshToken(new TokenRefresher.TokenRefreshCallback() {
                @Override
                public void onTokenRefreshed(ApiResponse.ResponseStatus responseStatus, String token,
                                             String refreshToken, String sessionId, Language language) {
                    switch (responseStatus) {
                        case CONNECTION_ERROR:
                            showSnackbarAlways(0, loadingView, UserLoginActivity.this);
                            scheduleRetry();
                            break;
                        case SUCCESS:
                            languageLoaded = true;
                            routeNextScreen();
                            // Routing runs before the locale is applied, and a failure while
                            // applying it is only logged.
                            try {
                                LocaleUtils.setLocale(getApplicationContext(), Language.toLocaleTag(language.getCode()));
                            } catch (Exception e) {
                                Logger.error(e);
                            }
                            break;
                        // Any other status marks the language as handled and logs the user out, so
                        // routing moves on without a session instead of refreshing again.
                        default:
                            languageLoaded = true;
                            app.getSessionStore().logout();
                            routeNextScreen();
                    }
                }
            });
        } else {
            showSnackbar(0, loadingView, this);
        }
    }

    /**
     * The login button starts with email verification, not the login request itself; the login
     * follows in onVerifyEmailResult.
     */
    private void loginWithEmail() {
        if (isInputValid()) {
            if (isConnected()) {
                loadingView.setVisibility(View.VISIBLE);
                String username = emailInput.getText().toString().trim();
                if (loginCall != null && !loginCall.isCanceled()) {
                    loginCall.cancel();
                }
                loginCall = ApiRequests.verifyEmail(getApplicationContext(), username, this, this);
                // The manager is reset before sending, as in submitEmailChange.
                authSessionManager.reset();
                authSessionManager.sendDirect(loginCall);
            } else {
                showSnackbar(0, loadingView, null);
            }
        }
    }

    /**
     * Each connectivity change re-runs routing so a step that stopped offline, or on a device
     * network, continues.
     */
    @Override
    public void onConnectivityChanged(boolean connected) {
        super.onConnectivityChanged(connected);
        Logger.info(this, "conn: " + connected + " " +
                WifiUtils.getConnectionType(getApplicationContext()) + " " + WifiUtils.getCurrentSsid(getApplicationContext())
                + " " + WifiUtils.getNetworkDetails(getApplicationContext()));
        routeNextScreen();
    }

    /**
     * Receives the reply of every endpoint, successful or not; the int is an ordinal of
     * ApiRequests.Endpoint and picks the parser and result method. Endpoints not listed are
     * ignored.
     */
    @Override
    public void onResponseError(int apiEndpoint, boolean success, int code, String data) {
        // An ordinal outside the enum's range would throw here.
        ApiRequests.Endpoint endpoint = ApiRequests.Endpoint.values()[apiEndpoint];
        ApiResponse model;
        switch (endpoint) {
            case APP_MUST_UPDATE:
            case APP_MUST_UPDATE_BIZ:
                onAppVersionResult(success, data);
                break;
            case USER_CONFIG:
                model = ApiRequests.parseObjectResponse(success, code, data, UserConfig.class);
                onUserConfigResult(model);
                break;
            case USER_VERIFY_EMAIL:
                Logger.debug(this, "verify: " + data);
                model = ApiRequests.parseObjectResponse(success, code, data, UserVerification.class);
                onVerifyEmailResult(model);
                break;
            case USER_LOGIN:
                Logger.debug(this, "login: " + code + " " + data);
                model = ApiRequests.parseObjectResponse(success, code, data, User.class);
                onLoginResult(model);
                break;
            case USER_LOGOUT:
                onLogoutResult(success, data);
                break;
            case USER_EDIT_DATA:
                model = ApiRequests.parseObjectResponse(success, code, data, BaseModel.class);
                onProfileEdited(model);
                break;
            case USER_FORGOT_PASSWORD:
                model = ApiRequests.parseObjectResponse(success, code, data, BaseModel.class);
                onPasswordResetResult(model);
                break;
        }

    }

    /**
     * A rejected token clears the session and routes before the manager itself is reset.
     */
    @Override
    public void onTokenUnauthorized(int apiEndpoint) {
        clearSessionAndRefresh();
        authSessionManager.reset();
    }

    /**
     * Matches the sign-up started by openSignUp; either RESULT_OK or 101 relaunches this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && (resultCode == RESULT_OK || resultCode == 101)) {
            restartActivity();
        }
    }

    /**
     * Back ends the whole app process; only if killing the process throws does the default back
     * handling run.
     */
    @Override
    public void onBackPressed() {
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            super.onBackPressed();
        }
    }

    /**
     * Compares by identity against stored dialog fields; dialogs shown with a null listener never
     * arrive here.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Positive opens the store page for this app's package; the other button closes the
        // screen.
        if (dialog == appUpdateDialog) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                openPlayStore(getPackageName()); // package name of current app
            } else {
                finish();
            }

        } else if (dialog == apiErrorDialog) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                routeNextScreen();
            } else {
                finish();
            }
        } else if (dialog == onAuthReset) {
            // Positive opens network settings through a weak reference to this activity; the other
            // button re-checks the network through routing.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                NetworkStateLiveData.openSettings(new WeakReference<>(this));
            } else {
                routeNextScreen();
            }
        } else if (dialog == forgotPasswordDialog) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                resetPassword();
            }
        } else if (dialog == passwordResetDialog) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // nothing to do after the reset notice
            }
        } else if (dialog == signupInfoDialog) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                sendEmailToBusiness();
            }
        }
    }

    /**
     * Order matters: the layout must be set before the button and view lookups, changeEmailMode
     * must be read before bindViews, and loadingView must be bound before clearSessionAndRefresh
     * can hide it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for network changes, which arrive in onConnectivityChanged.
        observeConnectivity();
        setContentView(R.layout.activity_user_login);
        // The auth manager comes from the app object and is reset on every creation.
        app = getUhooApp();
        authSessionManager = app.getDataComponent();
        authSessionManager.reset();
        Logger.info(this, "change email: " +
                getIntent().getBooleanExtra("extra_change_email", false) + " " +
                getIntent().getBooleanExtra("extra_logout", false));
        changeEmailMode = getIntent().getBooleanExtra("extra_change_email", false);
        makeStatusBarTransparent();
        setupSignUpButton();
        bindViews();
        // A stored user whose version is below 72 is logged out before any other check.
        if (app.getSessionStore().getUser().getVersion() < 72) {
            app.getSessionStore().logout();
        }
        // A logout request with no token is finished at once; with a token, routeNextScreen sends
        // the logout on resume.
        if (getIntent().getBooleanExtra("extra_logout", false)) {
            if (app.getSessionStore().getUser().getToken() == null) {
                clearSessionAndRefresh();
            }
        } else if (getIntent().getBooleanExtra("extra_signup", false)) {
            // Sign-up opens only for a signed-out user, and the extra is removed so
            // restartActivity does not open it again.
            if (app.getSessionStore().getUser().getToken() == null) {
                openSignUp();
                getIntent().removeExtra("extra_signup");
            }
        }
        // Any extras bundle replaces the default serial number, with null turned back into an
        // empty string.
        if (getIntent() != null && getIntent().getExtras() != null) {
            serialNumber = getIntent().getExtras().getString("serialNumber");
            if (serialNumber == null) {
                serialNumber = "";
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests for this listener so no reply reaches a destroyed screen.
        authSessionManager.cancelRequests(this);
    }

    /**
     * Enter in the email field moves to the password; in the password field it hides the keyboard
     * and runs validation only to show error labels.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (v == emailInput) {
            passwordInput.requestFocus();
            return true;
        } else if (v == passwordInput) {
            UiUtils.toggleKeyboard(getApplicationContext(), false, v);
            passwordInput.clearFocus();
            // The result is ignored here; login still needs the button.
            isInputValid();
            return true;
        }
        return false;
    }

    /**
     * Every resume re-runs routing, which also performs the first step after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // hide previous snackbar messages
        dismissSnackbar();
        // Hiding the old snackbar first keeps an outdated message from staying over a new state.
        routeNextScreen();
    }

    /**
     * A snackbar shown with this activity as listener re-runs routing when it closes.
     */
    @Override
    public void onSnackbarDismissed(int event) {
        routeNextScreen();
    }

    /**
     * Closes a visible snackbar before forgot-password and login so its message does not linger
     * over the new action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_forgot_pass:
                dismissSnackbar();
                forgotPassword();
                break;
            case R.id.btn_login:
                dismissSnackbar();
                loginWithEmail();
                break;
            case R.id.btn_signup:
                showSignUpInfoDialog();
                break;
        }
    }
}

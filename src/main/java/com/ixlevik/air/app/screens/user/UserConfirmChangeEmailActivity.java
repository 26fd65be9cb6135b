/*
 * Screen that confirms an email change by collecting a code typed across a row of single-digit
 * fields and sending it with the email passed in the intent. A resend option asks for a new code.
 * onCreate reads the extras and wires the views. onResume starts a countdown. Each button builds a
 * request and hands it to the session manager. Results, including successes, are parsed in
 * onResponseError and routed by endpoint to a handler that hides the loading view and shows a
 * dialog or snackbar. onDestroy stops the timer and cancels requests tied to this activity.
 */
package com.ixlevik.air.app.screens.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.screens.base.BaseActivity;
import com.ixlevik.air.app.wifi.NetworkStateLiveData;
import com.ixlevik.air.network.ApiRequest;
import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.ApiResponse;
import com.ixlevik.air.network.AuthSessionManager;
import com.ixlevik.air.network.BaseModel;
import com.ixlevik.air.util.UiUtils;
import com.uhooair.biz.R;

import app.transmit.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own request, timeout, dialog and click listener, so it can pass itself to
 * every request it builds. The dialog and snackbar callbacks do nothing.
 */
public class UserConfirmChangeEmailActivity extends BaseActivity
        implements ApiRequest.ApiRequestListener, NetworkStateLiveData.TimeoutListener, DialogInterface.OnClickListener, View.OnClickListener {

    /**
     * Each request is kept so that a second tap cancels the one still in flight before a new one
     * is dispatched.
     */
    private ApiRequest confirmCall, resendCall;

    private UhooApp app;
    private AuthSessionManager apiManager;

    private TextView countdownView, errorView;
    private ViewGroup pinContainer;

    private View loadingView;

    /**
     * Null means no timer exists. startCountdown only creates a timer when this is null, and
     * resetCountdown clears it to force a fresh one.
     */
    private CountDownTimer countdownTimer;

    private String email, message;
    /**
     * Filled in bindViews in the child order of pinContainer. That index order sets both the digit
     * order of the code and the direction focus moves.
     */
    private List<EditText> pinInputs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        observeConnectivity();
        setContentView(R.layout.activity_user_confirm_change_email);
        email = getIntent().getStringExtra("extra_email");
        message = getIntent().getStringExtra("extra_message");
        // finish() only schedules the close, so the rest of onCreate still runs with the null
        // extra.
        if (email == null || message == null) {
            finish();
        }
        app = getUhooApp();
        apiManager = app.getDataComponent();
        setupToolbar();
        bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // The activity is passed as the listener it gave each dispatched request, so those
        // requests are cancelled along with it.
        apiManager.cancelRequests(this);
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
        // Because startCountdown does nothing while a timer exists, coming back to the screen
        // keeps the running countdown instead of restarting it.
        startCountdown();
    }

    @Override
    public void onConnectivityChanged(boolean connected) {
        super.onConnectivityChanged(connected);
    }

    @Override
    public void onResponseError(int endpointIndex, boolean authorized, int statusCode, String bodyAsString) {
        // endpointIndex is used as an Endpoint ordinal, and an index outside the enum throws. Only
        // the two email endpoints are handled; any other endpoint is only logged.
        ApiRequests.Endpoint endpoint = ApiRequests.Endpoint.values()[endpointIndex];
        Logger.log(this, endpoint + " " + authorized + " " + bodyAsString);

        switch (endpoint) {
            case USER_CHANGE_EMAIL: {
                ApiResponse<BaseModel> response = ApiRequests.parseObjectResponse(authorized, statusCode, bodyAsString, BaseModel.class);
                handleChangeEmailResult(response);
                break;
            }
            case USER_CONFIRM_CHANGE_EMAIL: {
                ApiResponse<BaseModel> response = ApiRequests.parseObjectResponse(authorized, statusCode, bodyAsString, BaseModel.class);
                handleConfirmEmailResult(response);
                break;
            }
        }
    }

    @Override
    public void onTokenUnauthorized(int endpointIndex) {
        // An unauthorized token on any endpoint ends the screen through the base class's
        // finishWithResult.
        finishWithResult();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm: {
                confirmCode();
                break;
            }
            case R.id.btn_resend: {
                resendCode();
                break;
            }
            case R.id.btn_change_email: {
                // Leaves the screen without setting a result, so the caller can let the user enter
                // a different email.
                finish();
                break;
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }

    @Override
    public void onSnackbarDismissed(int id) {

    }

    /**
     * Handles the outcome of a resend. Only after the user taps OK on the success dialog is the
     * countdown restarted. Any status not listed just hides the loading view.
     */
    private void handleChangeEmailResult(ApiResponse<BaseModel> response) {
        loadingView.setVisibility(View.GONE);
        switch (response.status) {
            case SUCCESS: {
                showDialogWithResources(false, null, response.message, null, R.string.ok, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetCountdown();
                    }
                });
                break;
            }
            case API_ERROR: {
                showDialogWithResourcesCancelable(false, true, null, response.message, null, R.string.ok, 0, null);
                break;
            }
            case CONNECTION_ERROR:
                showSnackbarAlways(0, loadingView, null);
                break;
        }
    }

    private void handleConfirmEmailResult(ApiResponse<BaseModel> response) {
        loadingView.setVisibility(View.GONE);
        switch (response.status) {
            case SUCCESS: {
                // The result is set before the dialog appears, so the caller gets RESULT_OK when
                // the dialog's OK tap finishes the activity.
                setResult(RESULT_OK);
                showDialogWithResources(false, null, response.message, null, R.string.ok, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                break;
            }
            case API_ERROR: {
                showDialogWithResourcesCancelable(false, true, null, response.message, null, R.string.ok, 0, null);
                break;
            }
            case CONNECTION_ERROR:
                showSnackbarAlways(0, loadingView, null);
                break;
        }
    }

    /**
     * Hides the keyboard, then joins the text of every field. For example, with four fields
     * holding 1, 2, empty and 4, the code is "124". Its length 3 is less than 4, so the error is
     * shown and null is returned.
     */
    private String readCode() {
        UiUtils.toggleKeyboard(getApplicationContext(), false, loadingView);
        String code = "";
        for (EditText pinDigit : pinInputs) {
            code += pinDigit.getText().toString();
        }
        if (code.length() < pinInputs.size()) {
            errorView.setText(getString(R.string.invalid_input_field, getString(R.string.code)));
            errorView.setVisibility(View.VISIBLE);
            return null;
        }
        errorView.setVisibility(View.GONE);
        return code;
    }

    private void confirmCode() {
        String code = readCode();
        if (code != null) {
            // Connectivity is checked before the loading view is shown, so an offline tap only
            // shows the snackbar.
            if (isConnected()) {
                loadingView.setVisibility(View.VISIBLE);
                if (confirmCall != null && !confirmCall.isCanceled()) {
                    confirmCall.cancel();
                }
                // A new request is built on every tap, carrying the code just read.
                confirmCall = ApiRequests.confirmChangeEmail(email, code, this, this);
                apiManager.dispatchRequest(confirmCall);
            } else {
                showSnackbar(0, loadingView, null);
            }
        }
    }

    private void resendCode() {
        if (isConnected()) {
            loadingView.setVisibility(View.VISIBLE);
            if (resendCall != null && !resendCall.isCanceled()) {
                resendCall.cancel();
            }
            // Resending reuses the change-email endpoint with the same email, which sends a new
            // code.
            resendCall = ApiRequests.changeEmail(email, this, this);
            apiManager.dispatchRequest(resendCall);
        } else {
            showSnackbar(0, loadingView, null);
        }
    }

    /**
     * The timer is cancelled and cleared so that startCountdown builds a fresh 3:00 countdown
     * rather than returning early.
     */
    private void resetCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = null;
        startCountdown();
    }

    private void startCountdown() {
        if (countdownTimer == null) {
            // 3 minutes and 1 second
            countdownTimer = new CountDownTimer(181000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long minutes = millisUntilFinished / 60000;
                    long seconds = (millisUntilFinished % 60000) / 1000;
                    // %02d pads the seconds to two digits. At 65000 ms this gives minutes 1 and
                    // seconds 5, shown as "1:05".
                    String countdownText = minutes + ":" + String.format("%02d", seconds);
                    countdownView.setText(getString(R.string.change_email_code_countdown, countdownText));
                }

                @Override
                public void onFinish() {
                    // The last tick can leave "0:01" on screen, so the finish callback writes
                    // "0:00" explicitly.
                    countdownView.setText(getString(R.string.change_email_code_countdown, "0:00"));
                }
            }.start();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar is non-null
        // here.
        getSupportActionBar().setTitle(R.string.my_pin);
    }

    private void bindViews() {
        loadingView = findViewById(R.id.load_main);
        countdownView = findViewById(R.id.txt_countdown);
        errorView = findViewById(R.id.txt_error);
        pinContainer = findViewById(R.id.view_pin);
        ((TextView) findViewById(R.id.txt_message)).setText(message);
        findViewById(R.id.btn_change_email).setOnClickListener(this);
        findViewById(R.id.btn_resend).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        // Every child of pinContainer is cast to EditText, so any other view type there throws. If
        // the container is empty, pinInputs.get(0) at the end also throws.
        for (int i = 0; i < pinContainer.getChildCount(); i++) {
            final int position = i;
            EditText input = (EditText) pinContainer.getChildAt(i);
            pinInputs.add(input);
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // move focus to the next pin field once this one is filled
                    if (!input.getText().toString().isEmpty() && position < pinInputs.size() - 1) {
                        // The last field has no successor, so typing there keeps focus in place.
                        pinInputs.get(position + 1).requestFocus();
                    }
                    // Any edit hides a previous invalid-code error until the next confirm attempt.
                    errorView.setVisibility(View.GONE);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        // first remains focused on create
        pinInputs.get(0).requestFocus();
    }
}

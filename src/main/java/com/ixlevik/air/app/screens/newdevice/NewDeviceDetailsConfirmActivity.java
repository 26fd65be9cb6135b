/*
 * Lets the user confirm the device's network and the home network, enter the home Wi-Fi password,
 * and then continue to device configuration. onCreate reads both SSIDs from the intent. onResume
 * then calls checkNetworkSelection, which starts a background network scan while no network is
 * chosen. The scan listener picks the network whose SSID matches the target, or builds an
 * UNKNOWN-security placeholder, and then re-runs the selection check and the button check. Any
 * connectivity change sends the user back to the connecting screen unless the phone is still on
 * the device's Wi-Fi. The connect button forwards the SSIDs, the region and the trimmed password.
 */
package com.ixlevik.air.app.screens.newdevice;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixlevik.air.util.InputValidator;
import app.transmit.WifiUtils;
import app.netconfig.model.SecurityType;
import app.netconfig.model.WifiNetwork;
import app.netconfig.task.NetworkListTask;
import app.netconfig.task.NetworkListTask.NetworkListListener;

import com.ixlevik.air.app.widget.ClearableEditTextLayout;
import com.ixlevik.air.app.widget.InputLayout;
import com.ixlevik.air.util.UiUtils;
import com.uhooair.biz.R;

import java.util.List;

public class NewDeviceDetailsConfirmActivity extends NewDeviceBaseActivity implements View.OnClickListener {

    /**
     * Home network SSID taken from extra_target_wifi; it is shown read-only and matched against
     * the scan results.
     */
    private String targetWifi;
    /**
     * SSID of the device's own network; the current phone SSID is compared with it on each
     * connectivity change.
     */
    private String deviceWifi;
    /**
     * Passed on unchanged to both next screens; it may be null because onCreate does not check it.
     */
    private String pairRegion;

    private EditText deviceField;
    private EditText wifiField;
    private EditText passwordField;
    private InputLayout passwordLayout;
    private View connectButton;
    private View loadingView;

    /**
     * Stays null until a scan result arrives; the connect button cannot be enabled while it is
     * null.
     */
    private WifiNetwork selectedNetwork;
    /**
     * Kept so that a new scan can cancel the one still running.
     */
    private NetworkListTask networkTask;

    private void fetchNetworks() {
        loadingView.setVisibility(View.VISIBLE);

        // Cancelling the earlier task leaves only the newest listener to update the screen when
        // several resumes happen before a scan ends.
        if (networkTask != null) {
            networkTask.cancel(true);
        }

        NetworkListListener l = new NetworkListListener() {
            @Override
            public void onNetworksFound(List<WifiNetwork> wifiNetworks) {
                loadingView.setVisibility(View.GONE);

                // The first match wins, and case is ignored, so a scan entry "HOME" selects target
                // "Home".
                for (final WifiNetwork net : wifiNetworks) {
                    if (net.ssid.equalsIgnoreCase(targetWifi)) {
                        selectedNetwork = net;
                        break;
                    }
                }

                // A target that is missing from the scan still gets a network object, so the
                // password field and connect button stay usable.
                if (selectedNetwork == null) {
                    selectedNetwork = new WifiNetwork(targetWifi, null, SecurityType.UNKNOWN);
                }

                // selectedNetwork is now non-null, so this does not scan again; it only focuses
                // the password field unless the network is OPEN.
                checkNetworkSelection();
                updatePasswordValidation();
            }
        };

        networkTask = new NetworkListTask(l);
        // From API 11 on, the scan runs on the parallel thread pool rather than the default serial
        // executor, so other AsyncTasks cannot queue it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            networkTask.execute();
        }
    }

    /**
     * A null selection triggers a scan. Otherwise any non-OPEN network, including the UNKNOWN
     * placeholder, moves focus to the password field.
     */
    private void checkNetworkSelection() {
        if (selectedNetwork == null) {
            fetchNetworks();
        } else if (selectedNetwork.securityType != SecurityType.OPEN) {
            passwordField.requestFocus();
        }
    }

    /**
     * Hides the keyboard and drops focus on any editor action; returning true consumes the action
     * so no default handling follows.
     */
    private boolean onPasswordEditorAction(TextView v, int actionId, KeyEvent event) {
        UiUtils.toggleKeyboard(getApplicationContext(), false, v);
        passwordField.clearFocus();
        return true;
    }

    private void checkWifiAndProceed() {
        // go back to the connecting screen unless the phone is still on the device's wifi
        final String ssid = WifiUtils.getCurrentSsid(getApplicationContext());

        // A null SSID, or one that fails STRING validation, counts as not connected and so leads
        // to the connecting screen.
        boolean onWifi = (ssid != null) && InputValidator.isValid(InputValidator.ValidationType.STRING, ssid);
        // The case-insensitive match against the device SSID is the only case that keeps this
        // screen open.
        if (onWifi && ssid.equalsIgnoreCase(deviceWifi)) {// stay on screen
        } else {
            openConnectingScreen();
        }
    }

    /**
     * Restarts the connecting step with the retry flag, carrying only the target SSID and the
     * region.
     */
    private void openConnectingScreen() {
        final Intent nextScreen = new Intent(getApplicationContext(), NewDeviceUhooWifiConnectActivity.class);
        nextScreen.putExtra("extra_target_wifi", targetWifi);
        nextScreen.putExtra("extra_pair_region", pairRegion);
        nextScreen.putExtra("extra_retry", true);
        finishWithRestart(nextScreen);
    }

    private void openConfigScreen() {
        final Intent nextScreen = new Intent(getApplicationContext(), NewDeviceConfigActivity.class);
        nextScreen.putExtra("extra_target_wifi", targetWifi);
        nextScreen.putExtra("extra_pair_region", pairRegion);
        // The password is trimmed here, while the length rules count the untrimmed text.
        nextScreen.putExtra("extra_target_wifi_pass", passwordField.getText().toString().trim());
        nextScreen.putExtra("extra_uhoo_wifi", deviceWifi);
        finishWithResult(nextScreen);
    }

    private void updatePasswordValidation() {
        final int passLength = passwordField.getText().length();
        // && binds tighter than ||, so empty is accepted and so is 8 to 32 characters; for
        // example, 7 characters disables the button and 8 enables it once a network is selected.
        final boolean passwordValid = passLength == 0 || passLength >= 8 && passLength <= 32;
        connectButton.setEnabled(selectedNetwork != null && passwordValid);
    }

    /**
     * The empty body means the back key never leaves this screen.
     */
    @Override
    public void onBackPressed() {
        // do nothing here for BACK button press
    }

    private void fillFields() {
        deviceField.setText(deviceWifi);
        wifiField.setText(targetWifi);
    }

    @Override
    public void onConnectivityChanged(boolean connected) {
        super.onConnectivityChanged(connected);

        // Each change re-reads the current SSID rather than using the connected flag.
        checkWifiAndProceed();
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        // Hides the up arrow, so the toolbar offers no way back either.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected void inflateContent() {
        super.inflateContent();
        View.inflate(new ContextThemeWrapper(getApplicationContext(), R.style.uHoo_Theme), R.layout.view_newdevice_details_confirm, contentContainer);
        loadingView = findViewById(R.id.load_main);
        connectButton = findViewById(R.id.btn_connect);
        deviceField = ((InputLayout) findViewById(R.id.view_uhoo)).createEditTextWithLabel(getString(R.string.your_device), -1, -1, null);
        wifiField = ((InputLayout) findViewById(R.id.view_wifi)).createEditTextWithNote(getString(R.string.wifi_name), getString(R.string.newdev_pre_checks_connect_phone_to_home_wifi_detail), -1, -1, null);

        passwordLayout = (InputLayout) findViewById(R.id.view_password);
        passwordField = passwordLayout.createEditTextWithNote(getString(R.string.wifi_password), getString(R.string.wifi_password_characters), -1, -1, new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return onPasswordEditorAction(v, actionId, event);
            }
        });

        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                // Uses the same ranges as updatePasswordValidation, so the error text appears
                // exactly when the button is disabled by length, for example at length 5 or 33.
                if ((length > 0 && length < 8) || length > 32) {
                    passwordLayout.showError(getString(R.string.newdev_details_wifi_key_max));
                } else {
                    passwordLayout.hideError();
                }

                updatePasswordValidation();
            }
        });

        // Both SSID fields are display-only; the color below keeps them looking filled in.
        deviceField.setEnabled(false);
        wifiField.setEnabled(false);

        deviceField.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.inputFilled));
        wifiField.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.inputFilled));

        // The password starts masked, both on the layout and on its clearable inner view.
        passwordLayout.setAsPasswordType(true);
        final ClearableEditTextLayout text = (ClearableEditTextLayout) passwordLayout.findViewById(R.id.view_clearable);
        text.setPasswordHidden(true);

        // Stays disabled until a network is selected and the password length passes.
        connectButton.setEnabled(false);
        connectButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_connect:
                openConfigScreen();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        observeConnectivity();

        targetWifi = getIntent().getStringExtra("extra_target_wifi");
        pairRegion = getIntent().getStringExtra("extra_pair_region");
        deviceWifi = getIntent().getStringExtra("extra_uhoo_wifi");

        // Both SSIDs are required; if either is missing the screen closes before the fields are
        // filled.
        if (targetWifi == null || deviceWifi == null) {
            finish();
        } else {
            fillFields();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final boolean result = super.onCreateOptionsMenu(menu);
        final MenuItem item = menu.findItem(R.id.action_help);
        // Assumes the base menu contains action_help; this screen hides it.
        item.setVisible(false);
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume repeats the check, so coming back before any result arrived starts a fresh
        // scan.
        checkNetworkSelection();
    }

}

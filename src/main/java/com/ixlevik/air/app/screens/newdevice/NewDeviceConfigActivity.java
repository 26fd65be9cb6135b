/*
 * Sends the chosen home Wi-Fi name and password to the device and routes on the outcome. onCreate
 * reads the target SSID, password, device SSID and pair region from the intent and finishes if
 * either SSID is missing. prepareConfig then takes the shared WifiConnector, derives the MAC from
 * the device SSID and calls configure only while the phone is joined to the device network. The
 * connector's callback decides the next screen: success restores the phone's Wi-Fi and opens cloud
 * connect, and any other result opens the config-failed screen with everything collected. onPause
 * and onResume pause and resume the connector.
 */
package com.ixlevik.air.app.screens.newdevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.transmit.WifiConnector;
import app.transmit.WifiUtils;
import app.netconfig.model.ConfigResult;
import app.netconfig.model.DeviceType;
import app.netconfig.model.SecurityType;

import com.flurry.android.FlurryAgent;
import com.ixlevik.air.app.core.AnalyticsParams;
import com.ixlevik.air.util.UiUtils;
import com.uhooair.biz.R;

public class NewDeviceConfigActivity extends NewDeviceBaseActivity {

    /**
     * These are filled from the launching intent in onCreate; macAddress is derived later in
     * prepareConfig.
     */
    private String targetWifi;
    private String targetWifiPass;
    private String uhooWifi;
    private String pairRegion;
    private String macAddress;

    /**
     * Set in prepareConfig; onPause and onResume call into it.
     */
    private WifiConnector configService;
    /**
     * Only onConfigResult acts; connection changes and status messages are ignored.
     */
    private final WifiConnector.ConnectionCallback configListener = new WifiConnector.ConnectionCallback() {
        @Override
        public void onConfigResult(ConfigResult configResult) {
            if (configResult == ConfigResult.SUCCESS) {
                // Wi-Fi is restored only on success; the failure path leaves the phone's Wi-Fi as
                // it is.
                WifiUtils.restoreWifi(getApplicationContext());
                openCloudConnect();
            } else {
                openConfigFailed(configResult);
            }
        }

        @Override
        public void onConnected(boolean connected) {
        }

        @Override
        public void onStatusMessage(String status) {
        }
    };

    private void prepareConfig() {
        configService = WifiConnector.getInstance(getApplicationContext());
        // The MAC is the device SSID without its first five characters, so a 17-character SSID
        // leaves 12; an SSID shorter than five characters throws StringIndexOutOfBoundsException.
        macAddress = uhooWifi.substring(5);

        // When the check fails, isUhooWifiConnected has already opened the failure screen, so
        // nothing is sent.
        if (isUhooWifiConnected()) {
            sendWifiConfig();
        }
    }

    private boolean isUhooWifiConnected() {
        String connectedSSID = WifiUtils.getCurrentSsid(getApplicationContext());
        // A null SSID counts as not connected, and the match is exact and case-sensitive.
        if (connectedSSID == null || !uhooWifi.equals(connectedSSID)) {
            openConfigFailed(ConfigResult.UHOO_NOT_CONNECTED);
            return false;
        }
        return true;
    }

    private void sendWifiConfig() {
        // The password becomes "" from here on, so isEmpty never sees null; a failure reported
        // before this point still passes the original null.
        if (targetWifiPass == null) {
            targetWifiPass = "";
        }
        // Security is chosen only by whether a password is present: empty sends OPEN, anything
        // else sends WPA2.
        SecurityType securityType = SecurityType.OPEN;
        if(!targetWifiPass.isEmpty()) {
            securityType = SecurityType.WPA2;
        }
        configService.configure(targetWifi, targetWifiPass, securityType, DeviceType.HOME, configListener);
    }

    private void openCloudConnect() {
        FlurryAgent.logEvent("Setup Config Success",
            AnalyticsParams.buildUserParams(getUhooApp(), "Connecting to uHoo Cloud...", uhooWifi, targetWifi));
        Intent intent = new Intent(getApplicationContext(), NewDeviceCloudConnectActivity.class);
        // The cloud-connect screen gets the MAC under "extra_mac", while the failure screen
        // receives it under "extra_mac_address".
        intent.putExtra("extra_mac", macAddress);
        intent.putExtra("extra_pair_region", pairRegion);
        finishWithResult(intent);
    }

    private void openConfigFailed(ConfigResult configResult) {
        Intent intent = new Intent(getApplicationContext(), NewDeviceConfigFailedActivity.class);
        intent.putExtra("extra_target_wifi", targetWifi);
        intent.putExtra("extra_target_wifi_pass", targetWifiPass);
        intent.putExtra("extra_uhoo_wifi", uhooWifi);
        intent.putExtra("extra_pair_region", pairRegion);
        intent.putExtra("extra_mac_address", macAddress);
        // ConfigResult goes in as a Serializable extra, and the failed screen casts it back.
        intent.putExtra("extra_config_result", configResult);
        finishWithResult(intent);
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected void inflateContent() {
        super.inflateContent();
        View.inflate(new ContextThemeWrapper(getApplicationContext(), R.style.uHoo_Theme),
            R.layout.view_newdevice_config, contentContainer);
        // The "solid green" text is wrapped in the LED colour, and fromHtml then renders it inside
        // the formatted message.
        String solid = UiUtils.colorText(getString(R.string.solid_green), ContextCompat.getColor(getApplicationContext(), R.color.uHooLedGreen));
        ((TextView) findViewById(R.id.txt_description)).setText(UiUtils.fromHtml(getString(R.string.newdev_config_msg, solid)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        targetWifi = getIntent().getStringExtra("extra_target_wifi");
        pairRegion = getIntent().getStringExtra("extra_pair_region");
        targetWifiPass = getIntent().getStringExtra("extra_target_wifi_pass");
        uhooWifi = getIntent().getStringExtra("extra_uhoo_wifi");
        // Password and pair region may be null; only the two SSIDs are required before
        // configuring.
        if (targetWifi == null || uhooWifi == null) {
            finish();
            return;
        }
        prepareConfig();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.action_help).setVisible(false);
        return ret;
    }

    /**
     * Pausing the connector while the screen is hidden pairs with the resume call in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        configService.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        configService.resume();
    }

    /**
     * Back is ignored while configuration runs, so only the connector's callback moves the flow
     * on.
     */
    @Override
    public void onBackPressed() {
        // do not respond
    }
}

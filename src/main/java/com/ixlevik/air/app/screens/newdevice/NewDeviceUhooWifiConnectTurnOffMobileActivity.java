/*
 * Screen asking the user to stop using mobile data during setup. It observes connectivity and
 * moves on by itself when its check passes, or when the user taps continue or presses back. The
 * settings button opens settings without leaving the screen. Moving on returns a power-connect
 * intent when no target network was given, and otherwise a connect-screen intent carrying the
 * target network and region.
 */
package com.ixlevik.air.app.screens.newdevice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;

import app.transmit.NetworkRequestsKt;
import app.transmit.WifiUtils;
import com.ixlevik.air.app.wifi.NetworkStateLiveData;
import com.uhooair.biz.R;

import java.lang.ref.WeakReference;

public class NewDeviceUhooWifiConnectTurnOffMobileActivity extends NewDeviceBaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate when the launch intent has no target network, and read by navigateNext and
     * onConnectivityChanged.
     */
    private boolean skipToPower;
    private String targetWifi;
    private String pairRegion;

    private void navigateNext()
    {
        Intent powerIntent;

        if(skipToPower) {

            powerIntent = new Intent(getApplicationContext(), NewDevicePowerConnectActivity.class);

        } else {

            powerIntent = new Intent(getApplicationContext(), NewDeviceUhooWifiConnectActivity.class);
            powerIntent.putExtra("extra_target_wifi", targetWifi);
            powerIntent.putExtra("extra_pair_region", pairRegion);
        }

        finishWithRestart(powerIntent);
    }

    @Override
    public void onConnectivityChanged(boolean connected)
    {
        super.onConnectivityChanged(connected);

        // Because && binds tighter than ||, any connection type other than mobile moves on even
        // when skipToPower is set; the access point test applies only when it is not set.
        String wifi = WifiUtils.getCurrentSsid(getApplicationContext());
        // Continue once connected to the device's access point or no longer on mobile data
        if (!skipToPower && NetworkRequestsKt.isDeviceSsid(wifi)
                || WifiUtils.getConnectionType(getApplicationContext()) != WifiUtils.ConnectionType.MOBILE) {

            navigateNext();
        }
    }

    @Override
    protected void inflateContent() {
        super.inflateContent();

        Context wrapper = new ContextThemeWrapper(getApplicationContext(), R.style.uHoo_Theme);
        View.inflate(wrapper, R.layout.view_newdevice_uhoowifi_connect_turn_off_mobile, contentContainer);

        findViewById(R.id.btn_settings).setOnClickListener(this);
        findViewById(R.id.btn_continue).setOnClickListener(this);
    }

    @Override
    public void onBackPressed()
    {
        navigateNext();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {

            case R.id.btn_continue:

                navigateNext();
                break;

            case R.id.btn_settings:

                NetworkStateLiveData.openSettings(new WeakReference<>(this));
                break;

            default:

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        observeConnectivity();

        targetWifi = getIntent().getStringExtra("extra_target_wifi");
        pairRegion = getIntent().getStringExtra("extra_pair_region");

        // A missing target network is not an error here: the flow goes on to the power step
        // instead.
        if (targetWifi == null) {

            skipToPower = true;
        }
    }
}

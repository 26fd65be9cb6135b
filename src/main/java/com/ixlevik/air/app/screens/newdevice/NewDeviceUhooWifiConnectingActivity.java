/*
 * Waiting screen that checks whether the phone is on the device's access point and, if so, asks
 * the device for its model. onResume starts a ten-second countdown and runs the check, and the
 * check reruns on each connectivity change. A known model returns a details-confirm intent. An
 * unknown model, or the countdown running out, returns the failure screen. Not being on the access
 * point, or pressing back, restarts the connect step with a retry flag.
 */
package com.ixlevik.air.app.screens.newdevice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import app.transmit.NetworkRequestsKt;
import app.transmit.WifiUtils;
import app.netconfig.model.DeviceModel;
import app.netconfig.task.DeviceTypeTask;
import com.uhooair.biz.R;

public class NewDeviceUhooWifiConnectingActivity extends NewDeviceBaseActivity {

    private String targetWifi;
    private String connectedWifi;
    private String pairRegion;

    /**
     * Created once by startCountdown and cancelled in onDestroy; it is not paused, because onPause
     * only calls super.
     */
    private CountDownTimer timeoutTimer;
    private TextView countdownText;
    /**
     * Holds the latest model request. Each new check cancels the previous request before starting
     * another, and onDestroy cancels it too.
     */
    private DeviceTypeTask connectionTask;

    private void restartConnectFlow() {

        Intent uhooConnectIntent = new Intent(getApplicationContext(), NewDeviceUhooWifiConnectActivity.class);
        uhooConnectIntent.putExtra("extra_target_wifi", targetWifi);
        uhooConnectIntent.putExtra("extra_pair_region", pairRegion);
        uhooConnectIntent.putExtra("extra_retry", true);

        finishWithRestart(uhooConnectIntent);
    }

    private void openDetailsConfirm(final String wifi)
    {
        Intent detailsIntent = new Intent(getApplicationContext(), NewDeviceDetailsConfirmActivity.class);
        detailsIntent.putExtra("extra_target_wifi", targetWifi);
        detailsIntent.putExtra("extra_pair_region", pairRegion);
        detailsIntent.putExtra("extra_uhoo_wifi", wifi);

        finishWithResult(detailsIntent);
    }

    private void openConnectFailed(boolean invalidAp, String ssid, String uhooVersion)
    {
        Intent connectFailedIntent = new Intent(getApplicationContext(), NewDeviceUhooWifiConnectFailedActivity.class);
        connectFailedIntent.putExtra("extra_target_wifi", targetWifi);
        connectFailedIntent.putExtra("extra_pair_region", pairRegion);
        connectFailedIntent.putExtra("extra_invalid_uhoo", ssid);
        connectFailedIntent.putExtra("extra_is_invalid_uhoo", invalidAp);
        connectFailedIntent.putExtra("extra_uhoo_version", uhooVersion);

        finishWithResult(connectFailedIntent);
    }

    private void startCountdown()
    {
        // The null check stops later resumes from restarting the countdown, so the ten seconds run
        // from the first resume.
        if(timeoutTimer == null) {

            // The timer runs for 10000 ms and ticks every 1000 ms. onTick shows whole seconds left
            // by integer division (9999 ms shows 9), and onFinish shows 0.
            timeoutTimer = new CountDownTimer(10 * 1000, 1000) {

                @Override
                public void onTick(long l)
                {
                    countdownText.setText(getString(R.string.newdev_uhoowifi_connecting_time,(l / 1000)));
                }

                @Override
                public void onFinish()
                {
                    countdownText.setText(getString(R.string.newdev_uhoowifi_connecting_time,0));
                    // A timeout is reported as not invalid, with the last SSID seen and no
                    // version.
                    openConnectFailed(false, connectedWifi,null);
                }

            }.start();
        }
    }

    private void checkUhooConnection()
    {
        final String wifi = WifiUtils.getCurrentSsid(getApplicationContext());
        // Stored so that the timeout can report which network the phone was on.
        connectedWifi = wifi;

        if(NetworkRequestsKt.isDeviceSsid(wifi)) {

            if(connectionTask != null) {

                connectionTask.cancel(true);
            }

            connectionTask = NetworkRequestsKt.requestDeviceType(new DeviceTypeTask.DeviceTypeListener() {

                @Override
                public void onModelDetected(DeviceModel model)
                {
                    // A reply can arrive after the screen has already finished, for example from
                    // the timeout, and is ignored in that case.
                    if (isFinishing()) {

                        return;
                    } 
                    
                    if (model != DeviceModel.UNKNOWN) {

                        openDetailsConfirm(wifi);

                    } else {

                        // The access point name and the unknown model's text go to the failure
                        // screen, marked as an invalid access point.
                        openConnectFailed(true, wifi, model.text);
                    }
                }
            });

        } else {

            // When the phone is not on the device's network, the connect step restarts at once
            // instead of waiting out the timer.
            restartConnectFlow();
        }
    }

    @Override
    public void onConnectivityChanged(boolean connected)
    {
        super.onConnectivityChanged(connected);
        checkUhooConnection();
    }

    @Override
    protected void inflateContent() {
        super.inflateContent();

        Context wrapper = new ContextThemeWrapper(getApplicationContext(), R.style.uHoo_Theme);
        View.inflate(wrapper, R.layout.view_newdevice_uhoowifi_connecting, contentContainer);

        countdownText = (TextView) findViewById(R.id.txt_time);
    }

    @Override
    public void onBackPressed()
    {
        restartConnectFlow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        observeConnectivity();

        targetWifi = getIntent().getStringExtra("extra_target_wifi");
        pairRegion = getIntent().getStringExtra("extra_pair_region");

        if (targetWifi == null) {

            // Without a target network the screen finishes with no result set.
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu toolMenu)
    {
        boolean result = super.onCreateOptionsMenu(toolMenu);

        // Hides the help action from the shared menu on this screen only.
        toolMenu.findItem(R.id.action_help).setVisible(false);

        return result;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if(timeoutTimer != null) {

            timeoutTimer.cancel();
        }

        if(connectionTask != null) {

            connectionTask.cancel(true);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        startCountdown();
        // the phone is already on the device access point when this screen opens
        checkUhooConnection();
    }
}

/*
 * Screen asking the user to turn on location services. It moves on as soon as location is found
 * enabled, checking on each connectivity change and, on Android P and later, on each location
 * provider broadcast received while resumed. The settings button opens location settings. Moving
 * on returns a power-connect intent when no target network was given, or else a connect-screen
 * intent with the target network and region. Back returns the same intent marked with a cancel
 * flag. After layout, the icon is shrunk so the contents fit.
 */
package com.ixlevik.air.app.screens.newdevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewTreeObserver;

import app.transmit.Logger;
import app.transmit.WifiUtils;
import com.ixlevik.air.app.wifi.NetworkStateLiveData;
import com.uhooair.biz.R;

import java.lang.ref.WeakReference;

public class NewDeviceWifiConfirmTurnOnLocationActivity extends NewDeviceBaseActivity implements View.OnClickListener {

    private boolean skipToPower;
    private String targetWifi;
    private String pairRegion;

    /**
     * Ignores the broadcast's contents and simply reads the location state again.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            checkLocationEnabled();
        }
    };

    private void checkLocationEnabled() {

        // Only an enabled state acts; while location stays off, the screen keeps waiting.
        if(WifiUtils.isLocationEnabled(getApplicationContext())) {

            finishToNext(false);
        }
    }

    private void registerLocationReceiver()
    {
        // Registering and unregistering share the same version check, so onPause only unregisters
        // what onResume registered.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            IntentFilter filters = new IntentFilter("android.location.PROVIDERS_CHANGED");
            filters.addAction("android.intent.action.PROVIDER_CHANGED");

            registerReceiver(locationReceiver, filters);
        }
    }

    private void finishToNext(boolean canceled)
    {
        Intent wifiSwitchIntent;

        // skipToPower decides the target screen, and the cancel flag is added to whichever intent
        // is chosen.
        if (skipToPower) {

            wifiSwitchIntent = new Intent(getApplicationContext(), NewDevicePowerConnectActivity.class);

        } else {

            wifiSwitchIntent = new Intent(getApplicationContext(), NewDeviceUhooWifiConnectActivity.class);
            wifiSwitchIntent.putExtra("extra_target_wifi", targetWifi);
            wifiSwitchIntent.putExtra("extra_pair_region", pairRegion);
        }

        if (canceled) {

            wifiSwitchIntent.putExtra("result_cancel", true);
        }

        finishWithRestart(wifiSwitchIntent);
    }

    private void unregisterLocationReceiver()
    {
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            unregisterReceiver(locationReceiver);
        }
    }

    @Override
    public void onConnectivityChanged(boolean connected)
    {
        super.onConnectivityChanged(connected);
        checkLocationEnabled();
    }

    @Override
    protected void inflateContent() {
        super.inflateContent();

        Context wrapper = new ContextThemeWrapper(getApplicationContext(), R.style.uHoo_Theme);
        View.inflate(wrapper, R.layout.view_newdevice_wifi_confirm_turn_on_location, contentContainer);

        findViewById(R.id.btn_settings).setOnClickListener(this);

        // This listener is never removed, so the icon height is recomputed on every layout pass of
        // the scroll area.
        findViewById(R.id.scroll_contents).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                try {

                    int parentHeight = findViewById(R.id.scroll_contents).getHeight();
                    int iconHeight = findViewById(R.id.img_icon).getHeight();
                    int iconHeightMin = findViewById(R.id.img_icon).getMinimumHeight();
                    int contentsHeight = findViewById(R.id.view_newdev_contents).getHeight();

                    // Shrink the icon so the contents fit, but never below its minimum height
                    if (iconHeight + contentsHeight > parentHeight && iconHeight > iconHeightMin) {

                        // Example: a parent of 500 with contents of 420 leaves 80, which is raised
                        // to an icon minimum of 100. With contents of 300, the icon gets 200.
                        int availableSpace = parentHeight - contentsHeight;
                        if(availableSpace < iconHeightMin) {

                            availableSpace = iconHeightMin;
                        }

                        findViewById(R.id.img_icon).getLayoutParams().height = availableSpace;
                        findViewById(R.id.img_icon).requestLayout();
                    }

                } catch (Exception e) {

                    // Measuring failures are logged rather than thrown out of the layout callback.
                    Logger.e(e);
                }
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        finishToNext(true);
    }

    @Override
    public void onClick(View view)
    {
        // Only the settings button has this listener, so any click opens location settings without
        // checking the view id.
        NetworkStateLiveData.openLocationSettings(new WeakReference<>(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Connectivity callbacks give another chance to notice location being switched on,
        // including below Android P, where no receiver is registered.
        observeConnectivity();

        targetWifi = getIntent().getStringExtra("extra_target_wifi");
        pairRegion = getIntent().getStringExtra("extra_pair_region");

        if (targetWifi == null) {

            skipToPower = true;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        unregisterLocationReceiver();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        registerLocationReceiver();
    }
}

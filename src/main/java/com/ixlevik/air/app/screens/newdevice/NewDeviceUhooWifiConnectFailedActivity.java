/*
 * Failure screen shown when the phone could not reach or identify the device's access point.
 * onCreate reads the target network, pair region, access point name, device version and invalid
 * flag from the launch intent, and finishes at once when no target network is given. Otherwise it
 * logs an analytics event and shrinks the icon to fit. The settings button and back both return a
 * connect-screen intent through finishWithRestart, and reset returns a reset-screen intent with a
 * retry flag.
 */
package com.ixlevik.air.app.screens.newdevice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import app.transmit.Logger;
import app.transmit.WifiUtils;
import com.flurry.android.FlurryAgent;
import com.ixlevik.air.app.core.AnalyticsParams;
import com.ixlevik.air.app.core.PushPrefs;
import com.ixlevik.air.app.screens.newdevice.reset.DeviceResetActivity;
import com.ixlevik.air.app.wifi.NetworkStateLiveData;
import com.uhooair.biz.R;

import java.lang.ref.WeakReference;
import java.util.Map;

public class NewDeviceUhooWifiConnectFailedActivity extends NewDeviceBaseActivity implements View.OnClickListener {

    /**
     * Chooses which of the two analytics events trackAndResizeIcon logs.
     */
    private boolean isInvalidUhoo;
    private String targetWifi;
    private String pairRegion;
    private String uhooApName;
    private String uhooVersion;

    /**
     * Starts from the shared error parameters, keyed by the resource entry name of errorOrigin,
     * then adds the access point name, current SSID, network details, device version and target
     * network. It also sets the analytics user id from the stored username before building.
     */
    private Map<String, String> buildLogParams(int errorOrigin)
    {
        FlurryAgent.setUserId(PushPrefs.getUsername(getApplicationContext()));

        Map<String, String> args = AnalyticsParams.buildErrorParams(getApplicationContext(),
                getResources().getResourceEntryName(errorOrigin));

        args.put("uHooAP", uhooApName);
        args.put("connectedWifi", WifiUtils.getCurrentSsid(getApplicationContext()));

        String network = WifiUtils.getNetworkDetails(getApplicationContext());
        args.put("connectedNetwork", network);

        args.put("uHooVersion", uhooVersion);
        args.put("targetWifi", targetWifi);

        return args;
    }

    private void openConnectActivity()
    {
        Intent intent = new Intent(getApplicationContext(), NewDeviceUhooWifiConnectActivity.class);
        intent.putExtra("extra_target_wifi", targetWifi);
        intent.putExtra("extra_pair_region", pairRegion);

        // Sends the same target network and region back, so the connect step restarts with its
        // original inputs.
        finishWithRestart(intent);
    }

    private void trackAndResizeIcon()
    {
        if (isInvalidUhoo) {
            FlurryAgent.logEvent("Setup Invalid uHoo AP", buildLogParams(R.string.newdev_uhoowifi_connect_failed_invalid_v2));
        } else {
            FlurryAgent.logEvent("Setup Timeout Connect uHoo AP", buildLogParams(R.string.newdev_uhoowifi_connect_failed_invalid_v2));
        }

        // This listener is never removed, so the fit is recomputed on every layout pass of the
        // scroll area.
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

                        // Example: with parent 600, contents 450, and an icon of 200 with minimum
                        // 120, the icon gets 150. With contents 520, the 80 left over is raised to
                        // the minimum of 120.
                        int availableSpace = parentHeight - contentsHeight;
                        if(availableSpace < iconHeightMin) {

                            availableSpace = iconHeightMin;
                        }

                        findViewById(R.id.img_icon).getLayoutParams().height = availableSpace;
                        findViewById(R.id.img_icon).requestLayout();
                    }

                } catch (Exception e) {

                    // Any failure while measuring, such as a missing view, is only logged so that
                    // layout carries on.
                    Logger.e(e);
                }
            }
        });
    }

    @Override
    protected void inflateContent() {
        super.inflateContent();

        Context wrapper = new ContextThemeWrapper(getApplicationContext(), R.style.uHoo_Theme);
        View.inflate(wrapper, R.layout.view_newdevice_uhoowifi_connect_failed, contentContainer);

        findViewById(R.id.btn_settings).setOnClickListener(this);
        findViewById(R.id.btn_reset).setOnClickListener(this);

        ((TextView) findViewById(R.id.txt_msg)).setText(getString(R.string.newdev_config_result_failed_config_msg, "support@example.com"));
    }

    protected void openResetActivity() {

        Intent resetIntent = new Intent(getApplicationContext(), DeviceResetActivity.class);
        resetIntent.putExtra("extra_retry", true);

        finishWithRestart(resetIntent);
    }

    @Override
    public void onBackPressed() {

        openConnectActivity();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btn_settings:
                // The result is set and finish is requested first, so once openSettings is called
                // this screen closes with the connect-screen intent.
                openConnectActivity();
                NetworkStateLiveData.openSettings(new WeakReference<>(this));
                break;

            case R.id.btn_reset:
                openResetActivity();
                break;

            default:

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

        targetWifi = getIntent().getStringExtra("extra_target_wifi");
        pairRegion = getIntent().getStringExtra("extra_pair_region");
        uhooApName = getIntent().getStringExtra("extra_invalid_uhoo");
        uhooVersion = getIntent().getStringExtra("extra_uhoo_version");
        isInvalidUhoo = getIntent().getBooleanExtra("extra_is_invalid_uhoo", false);

        // Without a target network there is nothing to retry, so the screen closes before
        // tracking, even though super.onCreate has already inflated the layout.
        if (targetWifi == null) {

            finish();
            return;
        }

        trackAndResizeIcon();
    }
}

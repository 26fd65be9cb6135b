/*
 * Shows the failure screen for a timed-out cloud connection and offers the device reset flow as
 * the next step. inflateContent reuses the host-failed layout, hides its settings button, replaces
 * the title, description and retry label, and sends retry taps to onClick, which calls
 * retryDeviceReset. Back presses, the up arrow and the help menu item are all disabled. A
 * global-layout listener shrinks the icon so the text fits the scroll view.
 */
package com.ixlevik.air.app.screens.newdevice;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import app.transmit.Logger;

import com.ixlevik.air.app.screens.newdevice.reset.DeviceResetActivity;
import com.uhooair.biz.R;

public class NewDeviceCloudConnectTimeoutActivity extends NewDeviceBaseActivity
implements View.OnClickListener {

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        // Up navigation is turned off, in line with onBackPressed ignoring the back key.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected void inflateContent() {
        super.inflateContent();
        // The themed wrapper makes the inflated views take their styling from the theme resource
        // passed here rather than from the activity's own theme.
        View.inflate(new ContextThemeWrapper(this, R.style.uHoo_Theme),
            R.layout.view_newdevice_cloud_connect_host_failed, contentContainer);
        // The shared layout's settings button is hidden, and LinkMovementMethod is set on the
        // description below so any links in that text respond to taps.
        findViewById(R.id.btn_settings).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.txt_title)).setText(R.string.newdev_config_result_failed_config_v2);
        ((TextView) findViewById(R.id.txt_description)).setText(R.string.newdev_uhoowifi_connect_failed_timeout_msg_v2);
        ((TextView) findViewById(R.id.txt_description)).setMovementMethod(LinkMovementMethod.getInstance());
        ((Button) findViewById(R.id.btn_retry)).setText(R.string.newdev_config_failed_reset);
        findViewById(R.id.btn_retry).setOnClickListener(this);
        // The listener is never removed, so it runs on every layout pass; once the icon fits, the
        // condition below fails and nothing changes.
        findViewById(R.id.scroll_contents).getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // shrink the icon (not below its minimum) so the contents fit the scroll view
                    try {
                        int scrollViewHeight = findViewById(R.id.scroll_contents).getHeight();
                        int imageHeight = findViewById(R.id.img_icon).getHeight();
                        final int imageMin = findViewById(R.id.img_icon).getMinimumHeight();
                        int contentHeight = findViewById(R.id.view_newdev_contents).getHeight();
                        // Example: scroll 1000, icon 300, content 800, minimum 150 gives 1100 >
                        // 1000, so the icon becomes 1000 - 800 = 200; with content 900 it would be
                        // 100, which is raised to the 150 minimum.
                        if (imageHeight + contentHeight > scrollViewHeight && imageHeight > imageMin) {
                            int possibleImageHeight = scrollViewHeight - contentHeight;
                            if (possibleImageHeight < imageMin) {
                                possibleImageHeight = imageMin;
                            }
                            findViewById(R.id.img_icon).getLayoutParams().height = possibleImageHeight;
                            findViewById(R.id.img_icon).requestLayout();
                        }
                    } catch (Exception e) {
                        // Any failure while measuring or resizing is logged, so the layout pass is
                        // not interrupted.
                        Logger.e(e);
                    }
                }
            });
    }

    @Override
    public void onBackPressed() {
        // do not respond
    }


    /**
     * Opens the reset screen with the retry flag set and hands the intent to the base class's
     * finishWithRestart.
     */
    protected void retryDeviceReset() {
        Intent intent = new Intent(getApplicationContext(), DeviceResetActivity.class);
        intent.putExtra("extra_retry", true);
        finishWithRestart(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_retry) {
            retryDeviceReset();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = super.onCreateOptionsMenu(menu);
        // findItem returns null if the inherited menu has no help item, so this line assumes the
        // base menu defines it.
        menu.findItem(R.id.action_help).setVisible(false);
        return ret;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any snackbar the base class shows is cleared each time the screen returns to the
        // foreground.
        dismissSnackbar();
    }
}

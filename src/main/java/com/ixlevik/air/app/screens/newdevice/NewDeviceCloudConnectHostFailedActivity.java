/*
 * Shown when the cloud-connect screen cannot reach the server or the phone is still on the device
 * network. Both buttons finish it, and the caller resumes its flow on return; Settings also opens
 * the system network settings first. A layout listener shrinks the icon so the content fits the
 * scroll area.
 */
package com.ixlevik.air.app.screens.newdevice;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;

import app.transmit.Logger;

import com.ixlevik.air.app.wifi.NetworkStateLiveData;
import com.uhooair.biz.R;

import java.lang.ref.WeakReference;

public class NewDeviceCloudConnectHostFailedActivity extends NewDeviceBaseActivity implements View.OnClickListener {
    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected void inflateContent() {
        super.inflateContent();
        Context context = new ContextThemeWrapper(getApplicationContext(), R.style.uHoo_Theme);
        View.inflate(context, R.layout.view_newdevice_cloud_connect_host_failed, contentContainer);
        findViewById(R.id.btn_settings).setOnClickListener(this);
        findViewById(R.id.btn_retry).setOnClickListener(this);

        // resize image based on remaining body view height
        findViewById(R.id.scroll_contents).getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            final int scrollViewHeight = findViewById(R.id.scroll_contents).getHeight();
                            final int contentHeight = findViewById(R.id.img_icon).getHeight();
                            final int minContentHeight = findViewById(R.id.img_icon).getMinimumHeight();
                            int baseHeight = findViewById(R.id.view_newdev_contents).getHeight();

                            // Example: a scroll height of 800, base 600, icon 300 and minimum 150
                            // gives 900 > 800, so the icon becomes 200. With base 700 it would be
                            // 100, which is clamped up to 150. After resizing, base plus icon no
                            // longer exceeds the scroll height, so later layout passes leave the
                            // icon alone.
                            if (baseHeight + contentHeight > scrollViewHeight && contentHeight > minContentHeight) {
                                int resizeHeight = scrollViewHeight - baseHeight;

                                if (resizeHeight < minContentHeight) {
                                    resizeHeight = minContentHeight;
                                }
                                findViewById(R.id.img_icon).getLayoutParams().height = resizeHeight;
                                findViewById(R.id.img_icon).requestLayout();
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // back is disabled on this screen
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_settings:
                // Finishes right after opening settings, so returning from settings lands on the
                // cloud-connect screen, which retries its current step.
                NetworkStateLiveData.openSettings(new WeakReference<>(NewDeviceCloudConnectHostFailedActivity.this));
                finish();
                break;

            case R.id.btn_retry:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean success = super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.action_help).setVisible(false);
        return success;
    }

    @Override
    protected void onResume() {
        super.onResume();
        dismissSnackbar();
    }
}

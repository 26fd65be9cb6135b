/*
 * Final screen when the server reports the device MAC as not found. It reuses the config-failed
 * layout with the title and list hidden, shows the not-found text, and turns the reset button into
 * an exit that finishes. The same layout listener shrinks the icon to fit the scroll area.
 */
package com.ixlevik.air.app.screens.newdevice;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import app.transmit.Logger;

import com.uhooair.biz.R;

public class NewDeviceCloudConnectMacNotFoundActivity extends NewDeviceBaseActivity implements View.OnClickListener {
    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected void inflateContent() {
        super.inflateContent();
        Context context = new ContextThemeWrapper(getApplicationContext(), R.style.uHoo_Theme);
        View.inflate(context, R.layout.view_newdevice_config_failed, contentContainer);
        // The shared layout has parts this screen does not use. Hiding them and adding top padding
        // leaves only the description, the icon and the button.
        findViewById(R.id.txt_title).setVisibility(View.GONE);
        findViewById(R.id.view_list).setVisibility(View.GONE);
        findViewById(R.id.txt_description).setPadding(0, getResources().getDimensionPixelSize(R.dimen.margin_large4), 0, 0);
        ((TextView) findViewById(R.id.txt_description)).setText(R.string.newdev_uhoo_mac_address_not_found_detail);
        ((Button) findViewById(R.id.btn_reset)).setText(R.string.exit_setup);
        findViewById(R.id.btn_reset).setOnClickListener(this);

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

                            // The icon shrinks to the height left over by the other content, but
                            // not below its minimum height. The condition stops further resizes
                            // once it fits.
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
        // Back is disabled, so this button is the only way to leave, and finishing returns to
        // whatever screen is below this one.
        if (v.getId() == R.id.btn_reset) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

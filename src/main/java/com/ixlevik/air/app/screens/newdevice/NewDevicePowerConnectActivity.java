/*
 * Asks whether the device's LED is solid blue and routes the user from that answer. It initializes
 * WifiUtils in onCreate for the later screens of this flow. Blue leads to the pre-setup list with
 * the HOME device type, and not blue leads to the device reset screen. Both paths leave through
 * finishWithResult.
 */
package com.ixlevik.air.app.screens.newdevice;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.transmit.WifiUtils;
import app.netconfig.model.DeviceType;

import com.ixlevik.air.app.screens.newdevice.reset.DeviceResetActivity;
import com.ixlevik.air.ui.setup.precheck.PreSetupListActivity;
import com.ixlevik.air.util.UiUtils;
import com.uhooair.biz.R;

public class NewDevicePowerConnectActivity extends NewDeviceBaseActivity implements View.OnClickListener {

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        // Shows a close icon in place of the back arrow.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_close);
    }

    @Override
    protected void inflateContent() {
        super.inflateContent();
        View.inflate(new ContextThemeWrapper(getApplicationContext(), R.style.uHoo_Theme), R.layout.view_newdevice_connect_power, contentContainer);

        // The phrase is wrapped in its LED color and then substituted into the message.
        final String solidBlue = UiUtils.colorText(getString(R.string.solid_dark_blue), ContextCompat.getColor(getApplicationContext(), R.color.uHooLedBlue));
        // Newlines become <br> because HTML parsing collapses raw newlines, which would otherwise
        // merge the lines of the message.
        final Spanned desc = UiUtils.fromHtml(getString(R.string.newdev_power_connect_msg_v2, solidBlue).replace("\n", "<br>"));

        ((TextView) findViewById(R.id.txt_description)).setText(desc);
        findViewById(R.id.btn_not_blue).setOnClickListener(this);
        findViewById(R.id.btn_blue).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_blue:
                final Intent wifiScreen = new Intent(getApplicationContext(), PreSetupListActivity.class);
                // Marks the flow as setting up a HOME device type.
                wifiScreen.putExtra("extra_device_type", DeviceType.HOME);
                finishWithResult(wifiScreen);
                break;
            case R.id.btn_not_blue:
                final Intent resetScreen = new Intent(getApplicationContext(), DeviceResetActivity.class);
                finishWithResult(resetScreen);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // WifiUtils is initialized here, on the first screen of this flow.
        WifiUtils.initialize(getApplicationContext());
    }

}

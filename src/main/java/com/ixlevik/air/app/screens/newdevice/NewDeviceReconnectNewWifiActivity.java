/*
 * Points the user to a device reset so the device can be moved to a new Wi-Fi. The reset button
 * opens the reset screen with the retry flag and first sets a reconnect flag on this screen's own
 * intent. Back restarts into the reconnect screen when a device Wi-Fi is known; otherwise it uses
 * the default back behaviour.
 */
package com.ixlevik.air.app.screens.newdevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.ixlevik.air.app.screens.newdevice.reset.DeviceResetActivity;
import com.uhooair.biz.R;

public class NewDeviceReconnectNewWifiActivity extends NewDeviceBaseActivity implements View.OnClickListener {

	private String deviceName;
	private String deviceWifi;

	@Override
	protected void inflateContent() {
		super.inflateContent();
		View.inflate(new ContextThemeWrapper(getApplicationContext(), R.style.uHoo_Theme), R.layout.view_newdevice_reconnect_new_wifi, contentContainer);
		findViewById(R.id.btn_reset).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_reset:
				openResetScreen();
				break;
		}
	}

	/**
	 * Passes both extras that the reconnect screen requires, and restarts instead of returning a
	 * result.
	 */
	protected void openReconnectScreen() {
		final Intent reconnect = new Intent(getApplicationContext(), NewDeviceReconnectActivity.class);
		reconnect.putExtra("extra_device_name", deviceName);
		reconnect.putExtra("extra_device_wifi", deviceWifi);
		finishWithRestart(reconnect);
	}

	protected void openResetScreen() {
		final Intent retry = new Intent(getApplicationContext(), DeviceResetActivity.class);
		retry.putExtra("extra_retry", true);
		// The flag goes on this screen's own intent, not on the reset intent, before
		// finishWithResult.
		getIntent().putExtra("extra_reconnect_device", true);
		finishWithResult(retry);
	}

	@Override
	public void onBackPressed() {
		// Unlike deviceName, deviceWifi is optional here; only when it is present would the
		// reconnect screen accept the extras, since deviceName is already guaranteed by onCreate.
		if (deviceWifi != null) {
			openReconnectScreen();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		deviceName = getIntent().getStringExtra("extra_device_name");
		deviceWifi = getIntent().getStringExtra("extra_device_wifi");
		// Only the name is required; a missing Wi-Fi just changes what back does.
		if (deviceName == null) {
			finish();
		}
	}

}

/*
 * Entry point of the new-device flow. Based on its intent extras, it opens one child screen for a
 * result: reconnecting a known device, moving a device to a new Wi-Fi, or starting from the
 * power-connect step. It then passes the child's result up and closes itself.
 */
package com.ixlevik.air.app.screens.newdevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import app.transmit.Logger;

public class NewDeviceStartActivity extends NewDeviceBaseActivity {
	
	/**
	 * Reconnecting needs both the name and Wi-Fi extras, and the screen finishes if either is
	 * missing; mac is forwarded even when it is null.
	 */
	private void openReconnect() {
		String deviceName = getIntent().getStringExtra("extra_device_name");
		String wifi  = getIntent().getStringExtra("extra_device_wifi");
		String mac  = getIntent().getStringExtra("extra_device_mac");
		
		if ((deviceName != null) && (wifi != null)) {
			Intent intent = new Intent(getApplicationContext(), NewDeviceReconnectActivity.class);
			intent.putExtra("extra_device_name", deviceName);
			intent.putExtra("extra_device_wifi", wifi);
			intent.putExtra("extra_device_mac", mac);
			startActivityForResult(intent, 0);
		} else {
			finish();
		}
	}
	
	private void openReconnectNewWifi() {
		String deviceName = getIntent().getStringExtra("extra_device_name");
		
		if (deviceName == null) {
			finish();
		} else {
			Intent intent = new Intent(getApplicationContext(), NewDeviceReconnectNewWifiActivity.class);
			intent.putExtra("extra_device_name", deviceName);
			startActivityForResult(intent, 0);
		}
	}
	
	@Override protected void setupToolbar() {
		super.setupToolbar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}
	
	/**
	 * OK and cancelled results are passed up with their data, and the screen closes without a
	 * transition animation. A result code of 11 instead launches the returned intent as the next
	 * child, so this activity stays the parent.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if ((resultCode == RESULT_OK) || (resultCode == RESULT_CANCELED)) {
			setResult(resultCode, data);
			finish();
			overridePendingTransition(0, 0);
			
		} else if (resultCode == 11) {
			startActivityForResult(data, 0);
		}
	}
	
	@Override protected void onCreate(Bundle state) {
		super.onCreate(state);
		
		if ( getIntent().getBooleanExtra("extra_reconnect_device", false) ) {
			openReconnect();
			
		} else if ( getIntent().getBooleanExtra("extra_connect_new_wifi", false) ) {
			openReconnectNewWifi();
			
		} else {
			startActivityForResult(new Intent(getApplicationContext(),
					NewDevicePowerConnectActivity.class), 0);
		}
	}
	
	@Override protected void onDestroy() {
		super.onDestroy();
		Logger.logMessage(this, "destroy");
	}
	
	
	/************* override and block *************/
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without calling super, so no menu is inflated and no items appear.
		return true;
	}
}

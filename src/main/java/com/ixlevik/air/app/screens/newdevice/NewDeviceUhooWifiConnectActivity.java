/*
 * Waits for the phone to join the device's own Wi-Fi access point, then finishes into the next
 * setup step, passing on the target Wi-Fi and pair region. refreshWifiStatus runs on every
 * connectivity change and, from API 28, on location-provider broadcasts received between onResume
 * and onPause. Based on the current SSID and connection type, it routes to the location screen,
 * the turn-off-mobile screen or the connecting screen. The result_cancel extra or a back press
 * restarts the flow at the power-connect step.
 */
package com.ixlevik.air.app.screens.newdevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.transmit.Logger;
import app.transmit.NetworkRequestsKt;
import app.transmit.WifiUtils;

import com.flurry.android.FlurryAgent;
import com.ixlevik.air.app.core.AnalyticsParams;
import com.ixlevik.air.app.core.PushPrefs;
import com.ixlevik.air.app.wifi.NetworkStateLiveData;
import com.uhooair.biz.R;

import java.lang.ref.WeakReference;
import java.util.Map;

public class NewDeviceUhooWifiConnectActivity extends NewDeviceBaseActivity
                                              implements View.OnClickListener {
	private String uhooSsid;
	private String targetWifi;
	private String pairRegion;
	private boolean retryEnabled;
	private TextView wifiStatusText;

	/**
	 * Refreshes the Wi-Fi status when location providers change (API 28 and up).
	 */
	private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshWifiStatus();
		}
	};

	/**
	 * Returns true only when the process was bound to a Wi-Fi network. It prefers the active
	 * network and otherwise falls back to the first network with Wi-Fi transport. Below API 23, or
	 * on any exception, it returns false without binding.
	 */
	private boolean isMobileNetworkActive() {
		boolean state = false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				ConnectivityManager connectivityManager =
					(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

				//prefer a Wi-Fi network and bind the process to it
				Network network = connectivityManager.getActiveNetwork();

				if (!connectivityManager.getNetworkCapabilities(network).hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
					Network[] networks = connectivityManager.getAllNetworks();

					for (int i = 0; i < networks.length; i++) {
						NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(networks[i]);

						if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
							network = networks[i];
							break;
						}
					}
				}

				// Checked again because the loop may find no Wi-Fi network, leaving the non-Wi-Fi
				// active network selected.
				if (connectivityManager.getNetworkCapabilities(network)
					.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
					state = connectivityManager.bindProcessToNetwork(network);
				}
			} catch (Exception ex) {
				Logger.logException(ex);
			}
		}

		return state;
	}

	/**
	 * Sends a Flurry event that carries the target Wi-Fi, with the stored username set as the user
	 * id.
	 */
	private void logRetryEvent(String action) {
		Map<String, String> params = AnalyticsParams.buildErrorParams(getApplicationContext(), action);
		params.put("targetWifi", targetWifi);
		FlurryAgent.setUserId(PushPrefs.getUsername(getApplicationContext()));
		FlurryAgent.logEvent("Setup Retry Connect uHoo AP", params);
	}

	/**
	 * The status text starts visible in the error colour and switches to the Wi-Fi colour only
	 * when setup moves on to connecting.
	 */
	private void refreshWifiStatus() {
		WifiUtils.ConnectionType connectionType = WifiUtils.getConnectionType(getApplicationContext());
		String connectedSsid = WifiUtils.getCurrentSsid(getApplicationContext());
		wifiStatusText.setVisibility(View.VISIBLE);
		wifiStatusText.setTextColor(ContextCompat.getColor(getApplicationContext(),
				R.color.textError));

		if ((connectedSsid == null) || connectedSsid.isEmpty()) {
			//no wifi connection
			wifiStatusText.setText(R.string.newdev_config_result_uhoo_not_connected);

			// With no SSID on API 26 or later and location turned off, it goes to the location
			// screen. Otherwise, if the connection type is mobile, it goes to the turn-off-mobile
			// screen; failing both, it only shows the not-connected text.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !WifiUtils.isLocationEnabled(getApplicationContext())) {
				openTurnOnLocation();
			} else if (connectionType == WifiUtils.ConnectionType.MOBILE) {
				wifiStatusText.setVisibility(View.GONE);
				openTurnOffMobile();
			}

		} else {
			//some wifi connection (either device or other)
			wifiStatusText.setText(connectedSsid);

			// Only a device SSID triggers navigation; any other SSID is just displayed.
			if (NetworkRequestsKt.isDeviceSsid(connectedSsid)) {
				//device connection -- proceed!
				if (!connectedSsid.equalsIgnoreCase(uhooSsid)) {
					// If binding to Wi-Fi fails while the connection type is mobile, the user is
					// sent to turn mobile data off first; otherwise setup proceeds to connecting.
					if (!isMobileNetworkActive() && connectionType == WifiUtils.ConnectionType.MOBILE) {
						wifiStatusText.setVisibility(View.GONE);
						openTurnOffMobile();
					} else {
						wifiStatusText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textWifi));
						openConnecting();
					}
				}

			} //else non-device connection -- do nothing
		}
	}

	/**
	 * Registered in onResume and unregistered in onPause under the same API 28 check, so each
	 * registration has a matching unregistration.
	 */
	private void registerWifiReceiver() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
			filter.addAction(Intent.ACTION_PROVIDER_CHANGED);
			registerReceiver(wifiReceiver, filter);
		}
	}

	/**
	 * The three open methods differ only in the target screen; each forwards targetWifi and
	 * pairRegion and finishes through finishWithResult.
	 */
	private void openTurnOffMobile() {
		Intent intent = new Intent(getApplicationContext(),
				NewDeviceUhooWifiConnectTurnOffMobileActivity.class);

		intent.putExtra("extra_target_wifi", targetWifi);
		intent.putExtra("extra_pair_region", pairRegion);
		finishWithResult(intent);
	}

	private void openConnecting() {
		Intent intent = new Intent(getApplicationContext(),
				NewDeviceUhooWifiConnectingActivity.class);

		intent.putExtra("extra_target_wifi", targetWifi);
		intent.putExtra("extra_pair_region", pairRegion);
		finishWithResult(intent);
	}

	private void openTurnOnLocation() {
		Intent intent = new Intent(getApplicationContext(),
				NewDeviceWifiConfirmTurnOnLocationActivity.class);

		intent.putExtra("extra_target_wifi", targetWifi);
		intent.putExtra("extra_pair_region", pairRegion);
		finishWithResult(intent);
	}

	private void unregisterWifiReceiver() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			unregisterReceiver(wifiReceiver);
		}
	}
	
	/**
	 * Uses the resource entry name of the cant-find string as the action of the retry event.
	 */
	private void logRetryIfNeeded() {
		
		if (retryEnabled) {
			int id = R.string.newdev_uhoowifi_connect_cant_find_v2;
			logRetryEvent(getResources().getResourceEntryName(id));
		}
	}
	
	@Override public void onConnectivityChanged(boolean connected) {
		super.onConnectivityChanged(connected);
		refreshWifiStatus();
	}
	
	@Override protected void inflateContent() {
		super.inflateContent();
		
		View.inflate(new ContextThemeWrapper(getApplicationContext(), R.style.uHoo_Theme),
				R.layout.view_newdevice_uhoowifi_connect, contentContainer);
		
		wifiStatusText = findViewById(R.id.txt_wifi);
		
		View settingsButton = findViewById(R.id.btn_settings);
		settingsButton.setOnClickListener(this);

		//this adjusts the image size to match the remaining content area height on the screen
		View rootView = findViewById(R.id.scroll_contents);
		// Runs on every layout pass. It shrinks the icon only while the icon plus the content
		// overflow the scroll area and the icon is still above its minimum. Example: total 1000,
		// icon 600, content 500 and minimum 200 give a new height of 500; with a minimum of 550
		// the height is clamped to 550.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override public void onGlobalLayout() {
				try {
					int totalHeight = findViewById(R.id.scroll_contents).getHeight();
					int imageHeight = findViewById(R.id.img_icon).getHeight();
					int minImageHeight = findViewById(R.id.img_icon).getMinimumHeight();
					int contentHeight = findViewById(R.id.view_newdev_contents).getHeight();

					if ((imageHeight + contentHeight) > totalHeight && imageHeight > minImageHeight) {
						//[scrollable area] = totalHeight - contentHeight
						int newImageHeight = totalHeight - contentHeight;

						if (newImageHeight < minImageHeight) {
							newImageHeight = minImageHeight;
						}

						findViewById(R.id.img_icon).getLayoutParams().height = newImageHeight;
						findViewById(R.id.img_icon).requestLayout();
					}

				} catch (Exception e) {
					Logger.logException(e);
				}
			}
		});
	}
	
	/**
	 * Shared by the cancel extra and the back button, so both restart at the power-connect step.
	 */
	protected void goBackToPower() {
		Intent goBack = new Intent(getApplicationContext(), NewDevicePowerConnectActivity.class);
		finishWithRestart(goBack);
	}
	
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		
	}
	
	/**
	 * The result_cancel extra jumps straight back to the power step, skipping all Wi-Fi setup.
	 * Without extra_target_wifi the screen finishes; otherwise a retry event is logged when
	 * extra_retry is set.
	 */
	@Override protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		if (getIntent().getBooleanExtra("result_cancel", false)) {
			goBackToPower();
			
		} else {
			WifiUtils.initialize(getApplicationContext());
			observeConnectivity();

			targetWifi = getIntent().getStringExtra("extra_target_wifi");
			pairRegion = getIntent().getStringExtra("extra_pair_region");
			retryEnabled = getIntent().getBooleanExtra("extra_retry", false);

			if (targetWifi == null) {
				finish();
			} else {
				logRetryIfNeeded();
			}
		}
	}
	
	@Override public void onBackPressed() {
		goBackToPower();
	}
	
	@Override protected void onPause() {
		super.onPause();
		unregisterWifiReceiver();
	}
	
	@Override protected void onResume() {
		super.onResume();
		registerWifiReceiver();
	}
	
	@Override public void onClick(View view) {
		
		switch (view.getId()) {
			case R.id.btn_settings:
				// The settings button opens the system Wi-Fi settings, passing this activity
				// wrapped in a WeakReference.
				NetworkStateLiveData.openWifiSettings(new WeakReference<>(this));
				break;
		}
	}
}

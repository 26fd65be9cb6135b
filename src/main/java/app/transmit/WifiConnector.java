/*
 * Joins networks in two ways: from Android Q on through requestWifiNetwork, where the system holds
 * the connection until release gives it back, and before Q through join, which adds a
 * WifiConfiguration and follows NETWORK_STATE_CHANGED broadcasts until the wanted SSID is
 * connected. Scans use a one-shot receiver that filters results by the SSIDs set with setSsids.
 * The connect receiver, the scan receiver, the network callback and the running ConfigTransmitter
 * each sit in one field, so starting a new one first drops the old one. pause and resume only take
 * the connect receiver off and put it back.
 */
package app.transmit;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.NetworkCapabilities;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.util.Log;

import app.netconfig.model.ConfigResult;
import app.netconfig.model.DeviceType;
import app.netconfig.model.SecurityType;

import com.ixlevik.wifi.callbacks.ScanListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins Wi-Fi networks (a device's access point, or the home network again), scans for the
 * devices' access points, and runs the sending of the home network's settings to a device.
 * One instance serves the application.
 */
public final class WifiConnector {

    public interface WifiCallback {
        void onSsidConnected(String ssid);

        void onFailure(WifiFailure failure, String message);
    }

    public enum WifiFailure {
        /** The system refused the network or the request to join it. */
        CONNECTION_REFUSED
    }

    public interface ConnectionCallback {
        /** The device took (true) or refused (false) the home network's settings. */
        void onConnected(boolean link);

        /** The outcome of the configuration, SUCCESS included. */
        void onConfigResult(ConfigResult result);

        void onStatusMessage(String statusMessage);
    }

    private static final String tag = WifiConnector.class.getSimpleName();
    private static WifiConnector instance;

    private final Context context;
    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    private List<String> ssids = new ArrayList<>();
    private ConnectivityManager.NetworkCallback requestedNetwork;
    private BroadcastReceiver connectReceiver;
    private BroadcastReceiver scanReceiver;
    private boolean paused;
    private ConfigTransmitter transmitter;

    private WifiConnector(Context context) {
        this.context = context.getApplicationContext();
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * A caller with a different application context gets a new instance, which starts with none of
     * the old one's receivers, callback or transmitter.
     */
    public static synchronized WifiConnector getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new WifiConnector(context);
        }
        return instance;
    }

    /**
     * From Android Q on: asks the system for the Wi-Fi network of this SSID (no internet), and
     * reports it through the callback. {@link #release()} gives it back.
     */
    public static void requestWifiNetwork(Context context, String ssid, ConnectivityManager.NetworkCallback callback) {
        WifiConnector connector = getInstance(context);
        // Drops the callback of an earlier request first, so the connector holds at most one
        // request.
        connector.release();
        // Without NET_CAPABILITY_INTERNET, a network that offers no internet can meet the request,
        // and the specifier limits it to this exact SSID.
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(new WifiNetworkSpecifier.Builder().setSsid(ssid).build())
                .build();
        connector.requestedNetwork = callback;
        connector.connectivityManager.requestNetwork(request, callback);
    }

    /**
     * Before Android Q: joins the network with these settings. False when the system refused to
     * start; else the callback tells the outcome.
     */
    public static boolean connect(Context context, String ssid, String password, SecurityType securityType,
                                  WifiCallback callback) {
        // Unlike the instance connect, a refusal here is reported only by the false return; the
        // callback hears nothing.
        return getInstance(context).join(ssid, password, securityType, callback);
    }

    /**
     * Before Android Q: joins a device's open access point.
     */
    public void connect(String ssid, WifiCallback callback) {
        if (!join(ssid, null, SecurityType.OPEN, callback)) {
            callback.onFailure(WifiFailure.CONNECTION_REFUSED, "Network " + ssid + " was refused");
        }
    }

    @SuppressLint("MissingPermission")
    @SuppressWarnings("deprecation")
    private boolean join(String ssid, String password, SecurityType securityType, WifiCallback callback) {
        // Drops the receiver of an earlier join, so its callback is no longer told of connections.
        stopListening();
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration takes the SSID and key in double quotes, so MyHome is stored as
        // "MyHome".
        config.SSID = "\"" + ssid + "\"";
        // A null or empty password makes the network open, whatever securityType says.
        if (securityType == SecurityType.OPEN || password == null || password.isEmpty()) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
        }
        int networkId = wifiManager.addNetwork(config);
        // addNetwork returns -1 when the system refuses the configuration; enableNetwork with true
        // also turns the other saved networks off, so the phone moves to this one.
        if (networkId == -1 || !wifiManager.enableNetwork(networkId, true)) {
            return false;
        }
        connectReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // The broadcast comes for every network change, so only a finished connection is
                // looked at.
                if (info == null || !info.isConnected()) {
                    return;
                }
                String current = WifiUtils.getCurrentSsid(context);
                Log.i(tag, "connected to " + current + ", wanted " + ssid);
                // The receiver stays registered after a match, so onSsidConnected may come again
                // on a later connected broadcast for the same SSID, until stopListening or the
                // next join.
                if (ssid.equals(current)) {
                    callback.onSsidConnected(current);
                }
            }
        };
        // While paused, the receiver is only kept in the field; resume registers it.
        if (!paused) {
            context.registerReceiver(connectReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        }
        return true;
    }

    /**
     * Runs the configuration of the device whose access point the phone is on: the device is
     * sent this network's settings, found on it over mDNS, and asked for the outcome.
     */
    public void configure(String ssid, String password, SecurityType securityType, DeviceType deviceType,
                          ConnectionCallback callback) {
        // Cancels a transmission still running, so only the newest one reports to a callback.
        if (transmitter != null) {
            transmitter.cancel();
        }
        transmitter = new ConfigTransmitter(context, ssid, password, securityType, deviceType,
                new ConfigTransmitter.TransmitListener() {
                    @Override
                    public void onStatus(String status) {
                        callback.onStatusMessage(status);
                    }

                    @Override
                    public void onError(ConfigResult error) {
                        callback.onConfigResult(error);
                    }

                    @Override
                    public void onFinished(boolean success) {
                        callback.onConnected(success);
                    }
                });
        transmitter.start();
    }

    /**
     * The SSIDs of the access points wanted from a scan.
     */
    public void setSsids(List<String> ssids) {
        // Copies the list, so later changes to the caller's list leave the filter alone.
        this.ssids = new ArrayList<>(ssids);
    }

    /**
     * Scans once; the listener gets the results among {@link #setSsids(List)} (all when none was
     * set).
     */
    @SuppressWarnings("deprecation")
    public void startScan(ScanListener listener) {
        // Only one scan is followed at a time; an earlier receiver that has not fired is dropped,
        // and its listener is never answered.
        unregister(scanReceiver);
        scanReceiver = new BroadcastReceiver() {
            @SuppressLint("MissingPermission")
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregisters itself on the first broadcast, so the listener gets one answer per
                // scan.
                unregister(this);
                scanReceiver = null;
                // A broadcast without the extra counts as fresh results.
                if (!intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, true)) {
                    listener.onScanFailed();
                    return;
                }
                List<ScanResult> found = new ArrayList<>();
                for (ScanResult result : wifiManager.getScanResults()) {
                    // The SSID must match exactly, case included: with setSsids of one name only
                    // that access point is kept, and with an empty list every result passes.
                    if (ssids.isEmpty() || ssids.contains(result.SSID)) {
                        found.add(result);
                    }
                }
                listener.onScanResults(found);
            }
        };
        // Registered before startScan, so a results broadcast that comes quickly is not missed.
        context.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // When the system will not scan, the receiver is removed and the failure is reported at
        // once, before startScan returns.
        if (!wifiManager.startScan()) {
            unregister(scanReceiver);
            scanReceiver = null;
            listener.onScanFailed();
        }
    }

    /**
     * Stops following the network being joined.
     */
    public void stopListening() {
        unregister(connectReceiver);
        // Clearing the field keeps resume from registering the receiver again.
        connectReceiver = null;
    }

    /**
     * While the screen is away, the network being joined is not followed.
     */
    public void pause() {
        paused = true;
        // The field is kept, unlike in stopListening, so resume can register the same receiver.
        unregister(connectReceiver);
    }

    public void resume() {
        paused = false;
        if (connectReceiver != null) {
            context.registerReceiver(connectReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        }
    }

    /**
     * Gives back the network asked for with {@link #requestWifiNetwork}.
     */
    public void release() {
        if (requestedNetwork != null) {
            try {
                // Unregistering a callback the system no longer holds throws
                // IllegalArgumentException; it is only logged, and the field is cleared anyway.
                connectivityManager.unregisterNetworkCallback(requestedNetwork);
            } catch (IllegalArgumentException e) {
                Log.w(tag, "release: " + e);
            }
            requestedNetwork = null;
        }
    }

    private void unregister(BroadcastReceiver receiver) {
        if (receiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered while paused
        }
    }
}

/*
 * Publishes whether the device has a usable network as a LiveData<Boolean>. Static helpers open
 * system settings screens and show indefinite alert snackbars. The constructor picks how to listen
 * by API level: a NetworkCallback from API 21, or a CONNECTIVITY_ACTION broadcast receiver before
 * that. onActive posts the current state and registers the listener, and onInactive unregisters
 * it, so the system listener is attached only while the LiveData has active observers. Each
 * screen-specific settings helper falls back to the general settings screen when its own screen
 * fails to launch.
 */
package com.ixlevik.air.app.wifi;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import androidx.lifecycle.LiveData;

import app.transmit.Logger;

import com.google.android.material.snackbar.Snackbar;
import com.ixlevik.air.util.SnackbarStyler;
import com.uhooair.biz.R;

import java.lang.ref.WeakReference;

public class NetworkStateLiveData extends LiveData<Boolean> {
    private ConnectivityManager connectivityManager;
    /**
     * Used to register and unregister the broadcast receiver below API 21.
     */
    private Context context;
    private ConnectivityReceiver receiver;
    /**
     * Null below API 21, where receiver is used instead; the constructor creates only one of the
     * two.
     */
    private ConnectivityManager.NetworkCallback networkCallback = null;

    public NetworkStateLiveData(Context context) {
        this.context = context;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            networkCallback = new ConnectivityCallback(this);
        } else {
            receiver = new ConnectivityReceiver();
        }
    }

    /**
     * Both Wi-Fi state and coarse location must be granted. Below API 23 permissions are granted
     * at install time, so this returns true.
     */
    public static boolean hasNetworkPermissions(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int first = context.checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE);
            int second = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

            Logger.debug(NetworkStateLiveData.class, first + " " + second);

            return context.checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED &&
                    context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }

        return true;
    }

    /**
     * Opens this app's details page in system settings. Nothing happens if the activity has
     * already been collected, and any launch failure falls back to openSettings.
     */
    public static void openAppSettings(WeakReference<Activity> activityWeakReference) {
        Activity activity = activityWeakReference.get();
        if (activity != null) {

            try {
                Intent settingsIntent = new Intent(
                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                settingsIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));

                // NEW_TASK with CLEAR_TASK starts the settings screen as the root of a fresh task
                // rather than on top of the app's back stack.
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(settingsIntent);
            } catch (Exception e) {
                e.printStackTrace();
                openSettings(activityWeakReference);
            }
        }
    }

    public static void openLocationSettings(WeakReference<Activity> activityWeakReference) {
        Activity activity = activityWeakReference.get();
        if (activity != null) {

            try {
                Intent settingsIntent = new Intent(
                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(settingsIntent);
            } catch (Exception e) {
                e.printStackTrace();
                openSettings(activityWeakReference);
            }
        }
    }

    public static void openWirelessSettings(WeakReference<Activity> activityWeakReference) {
        Activity activity = activityWeakReference.get();
        if (activity != null) {

            try {
                Intent settingsIntent = new Intent(
                        android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                // From API 28 the data usage screen is opened instead of the wireless screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    settingsIntent = new Intent(
                            android.provider.Settings.ACTION_DATA_USAGE_SETTINGS);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(settingsIntent);
            } catch (Exception e) {
                e.printStackTrace();
                openSettings(activityWeakReference);
            }
        }
    }

    /**
     * Final fallback for the other helpers. It has no try block, so a launch failure here reaches
     * the caller.
     */
    public static void openSettings(WeakReference<Activity> activityWeakReference) {
        Activity activity = activityWeakReference.get();
        if (activity != null) {
            Intent settingsIntent = new Intent(
                    android.provider.Settings.ACTION_SETTINGS);
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(settingsIntent);
        }
    }

    public static void openVpnSettings(WeakReference<Activity> activityWeakReference) {
        Activity activity = activityWeakReference.get();
        if (activity != null) {
            try {
                // Opens VPN settings from API 24 and general settings before that.
                Intent settingsIntent = new Intent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                        Settings.ACTION_VPN_SETTINGS : Settings.ACTION_SETTINGS);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(settingsIntent);
            } catch (Exception e) {
                e.printStackTrace();
                openSettings(activityWeakReference);
            }
        }
    }

    public static void openWifiSettings(WeakReference<Activity> activityWeakReference) {
        Activity activity = activityWeakReference.get();
        if (activity != null) {
            try {
                Intent settingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(settingsIntent);
            } catch (Exception e) {
                e.printStackTrace();
                openSettings(activityWeakReference);
            }
        }
    }

    /**
     * Indefinite snackbar whose action opens general settings. The listener is told only when the
     * user swipes it away, not when the action or code dismisses it.
     */
    public static Snackbar showTimeoutSnackbar(final int code, final WeakReference<Activity> activityWeakReference, View anchor, final TimeoutListener listener) {
        Snackbar snackbar = SnackbarStyler.applyAlertStyle(Snackbar.make(
                anchor, R.string.connection_timeout, Snackbar.LENGTH_INDEFINITE))
                .setAction(R.string.settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSettings(activityWeakReference);
                    }
                }).addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        if (event == DISMISS_EVENT_SWIPE) {
                            if (listener != null)
                                listener.onSnackbarDismissed(code);
                        }
                    }
                });

        snackbar.show();
        return snackbar;
    }

    /**
     * Same behaviour as showTimeoutSnackbar, but with the no-internet message.
     */
    public static Snackbar showNoInternetSnackbar(final int code, final WeakReference<Activity> activityWeakReference, View anchor, final TimeoutListener listener) {
        Snackbar snackbar = SnackbarStyler.applyAlertStyle(Snackbar.make(
                anchor, R.string.no_internet, Snackbar.LENGTH_INDEFINITE))
                .setAction(R.string.settings, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openSettings(activityWeakReference);
                    }
                }).addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);

                        if (event == DISMISS_EVENT_SWIPE) {
                            if (listener != null)
                                listener.onSnackbarDismissed(code);
                        }
                    }
                });

        snackbar.show();
        return snackbar;
    }

    /**
     * The action first reports requestCode to the listener and then opens Wi-Fi settings, so the
     * listener must be non-null for the action. A swipe dismissal calls onNoInternetDismissed.
     */
    public static Snackbar showNoInternetSnackbarWithListener(final int requestCode, final WeakReference<Activity> activityWeakReference, View anchor,
                                                              final NoInternetListener listener) {
        Snackbar snackbar = SnackbarStyler.applyAlertStyle(Snackbar.make(
                anchor, R.string.no_internet, Snackbar.LENGTH_INDEFINITE))
                .setAction(R.string.settings, view -> {
                    listener.onSettingsClicked(requestCode);
                    openWifiSettings(activityWeakReference);
                }).addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);

                        if (event == DISMISS_EVENT_SWIPE) {
                            if (listener != null)
                                listener.onNoInternetDismissed(requestCode);
                        }
                    }
                });

        snackbar.show();
        return snackbar;
    }

    @Override
    protected void onActive() {
        // Posting the current state first gives new observers a value before any callback fires.
        super.onActive();
        updateConnectionState();
        // From API 24 only the default network is followed, so onAvailable and onLost track the
        // network that apps actually use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Transport types in one request are alternatives, so this matches any cellular or
            // Wi-Fi network.
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build();
            connectivityManager.registerNetworkCallback(request, networkCallback);
        } else
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        // Must mirror onActive. Both callback branches unregister the same callback, and older
        // platforms unregister the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            connectivityManager.unregisterNetworkCallback(networkCallback);
        else
            context.unregisterReceiver(receiver);
    }

    private void updateConnectionState() {
        if (connectivityManager != null) {
            // A network that is still connecting already counts as connected; no active network
            // gives false.
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

            // postValue rather than setValue, because network callbacks run off the main thread.
            postValue(isConnected);
        }
    }

    /**
     * Used only below API 21. It rereads the active network on every connectivity broadcast rather
     * than reading the intent's extras.
     */
    class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                updateConnectionState();
            }
        }
    }

    /**
     * Used from API 21. It calls back into the LiveData through outer, from the system's callback
     * thread.
     */
    class ConnectivityCallback extends ConnectivityManager.NetworkCallback {

        private NetworkStateLiveData outer;

        public ConnectivityCallback(NetworkStateLiveData outer) {
            this.outer = outer;
        }

        @Override
        public void onAvailable(Network network) {
            // Any available network that matches the registration marks the state as connected.
            if (network != null) {
                outer.postValue(true);
            }
        }

        @Override
        public void onLost(Network network) {
            // On 21 to 23 the callback follows every matching network, so another one may still be up.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                outer.updateConnectionState();
            } else {
                // From API 24 the lost network is the default one. If another network takes over,
                // onAvailable posts true again.
                outer.postValue(false);
            }
        }
    }

    public interface TimeoutListener {

        void onSnackbarDismissed(int requestCode);
    }

    public interface NoInternetListener {

        void onSettingsClicked(int requestCode);

        void onNoInternetDismissed(int requestCode);
    }
}

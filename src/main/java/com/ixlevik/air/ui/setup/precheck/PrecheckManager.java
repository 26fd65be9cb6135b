/*
 * Decides which setup precheck problems the user must fix before a device can be configured.
 * checkIssues combines several inputs: the current connection type, location and camera
 * permissions, and a scan of network interfaces for VPN tunnels. It also reads two static values
 * shared across the app, the SSID the user confirmed and the list of failed connection checks.
 * Those statics must be filled before checkIssues runs on Wi-Fi, or the result reports the network
 * as unconfirmed. Callers reach the checks through the single companion instance.
 */
package com.ixlevik.air.ui.setup.precheck;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import app.transmit.NetworkRequestsKt;
import app.transmit.Logger;
import app.transmit.WifiUtils;
import app.netconfig.model.DeviceType;
import com.ixlevik.air.ui.setup.aura.start.ConnectionTypeActivity;
import com.ixlevik.air.app.wifi.NetworkStateLiveData;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Collects the issues that need fixing during the device setup precheck.
 */
public final class PrecheckManager {
    /**
     * List of precheck issues.
     **/
    public enum PrecheckIssue {
        WIFI_OFF,
        WIFI_NOT_CONNECTED,
        LOCATION_ACCESS_NOT_ALLOWED,
        LOCATION_OFF,
        MOBILE_CONNECTED,
        WIFI_UHOO_CONNECTED,
        WIFI_NOT_CONFIRMED,
        WIFI_CONNECTION_TEST_FAILED,
        VPN_ON,
        CAMERA_ACCESS_NOT_ALLOWED;
    }

    public static final class Companion {
        /**
         * Run various checks to ensure precheck can go on successfully.
         *
         * @param context The ctx.
         * @param deviceType The type of device to configure.
         * @param connectionType How the device connects; an Aura on a SIM card skips the network
         *          checks.
         * @return List of precheck errors.
         */
        public final List<PrecheckIssue> checkIssues(
                Context context, DeviceType deviceType, ConnectionTypeActivity.ConnectionType connectionType) {
            // Issues are appended in check order, so callers see location problems before VPN and
            // camera ones.
            List<PrecheckIssue> precheckIssueList = new ArrayList<>();

            // The network type is read before the SIM shortcut, although that path ignores it.
            WifiUtils.ConnectionType connection = getNetworkType(context);

            // An Aura on a SIM card only needs the camera check.
            if (deviceType == DeviceType.AURA
                    && connectionType == ConnectionTypeActivity.ConnectionType.SIM_CARD) {
                if (!hasCameraPermission(context))
                    precheckIssueList.add(PrecheckIssue.CAMERA_ACCESS_NOT_ALLOWED);
                // Returns early, skipping the network, location and VPN checks.
                return precheckIssueList;
            }

            if (connection == WifiUtils.ConnectionType.WIFI) {
                String connectedSsid = WifiUtils.getCurrentSsid(context);

                if (!hasLocationPermission(context))
                    precheckIssueList.add(PrecheckIssue.LOCATION_ACCESS_NOT_ALLOWED);
                if (!isLocationEnabled(context))
                    precheckIssueList.add(PrecheckIssue.LOCATION_OFF);

                // With no readable SSID, only the location issues above can come from the Wi-Fi
                // branch.
                if (connectedSsid != null) {
                    if (NetworkRequestsKt.isDeviceSsid(connectedSsid)) {
                        precheckIssueList.add(PrecheckIssue.WIFI_UHOO_CONNECTED);
                    } else {
                        // Compares against the SSID stored with setConnectedSsid; if none was
                        // stored, equals(null) is false and WIFI_NOT_CONFIRMED is reported.
                        if (!connectedSsid.equals(getConnectedSsid()))
                            precheckIssueList.add(PrecheckIssue.WIFI_NOT_CONFIRMED);
                        else {
                            // The connection test only counts once the SSID is confirmed; any
                            // entry in results marks it failed.
                            if (!getResults().isEmpty())
                                precheckIssueList.add(PrecheckIssue.WIFI_CONNECTION_TEST_FAILED);
                        }
                    }
                }
            } else if (connection == WifiUtils.ConnectionType.MOBILE) {
                precheckIssueList.add(PrecheckIssue.MOBILE_CONNECTED);
            } else {
                // Example: with Wi-Fi and mobile both absent, tun0 up, location permission granted
                // and location off, the result is LOCATION_OFF then VPN_ON, with no WIFI_OFF.
                if (isVpnActive()) {
                    // Neither WiFi nor mobile, but a VPN interface is up
                    if (!hasLocationPermission(context))
                        precheckIssueList.add(PrecheckIssue.LOCATION_ACCESS_NOT_ALLOWED);
                    if (!isLocationEnabled(context))
                        precheckIssueList.add(PrecheckIssue.LOCATION_OFF);
                } else {
                    precheckIssueList.add(PrecheckIssue.WIFI_OFF);
                }
            }

            // Show the VPN warning in addition to the other errors (e.g. location access)
            if (isVpnActive())
                precheckIssueList.add(PrecheckIssue.VPN_ON);

            // An Aura also needs camera access.
            if (deviceType == DeviceType.AURA && !hasCameraPermission(context))
                precheckIssueList.add(PrecheckIssue.CAMERA_ACCESS_NOT_ALLOWED);

            return precheckIssueList;
        }

        public final WifiUtils.ConnectionType getNetworkType(Context context) {
            WifiUtils.ConnectionType connectionType = WifiUtils.getConnectionType(context);
            return connectionType;
        }

        public final boolean hasLocationPermission(Context context) {
            // Below API 23 permissions are granted at install time, so the check always passes
            // there.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || NetworkStateLiveData.hasNetworkPermissions(context);
        }

        public final boolean isLocationEnabled(Context context) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || WifiUtils.isLocationEnabled(context);
        }

        public final boolean hasCameraPermission(Context context) {
            // Same rule as hasLocationPermission: before API 23 camera access counts as granted.
            return !(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                    || context.checkSelfPermission(Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED;
        }

        public final List<ConnectionTester.PortCheck> getResults() {
            // Returns the shared list itself, so changes made through it alter what checkIssues
            // sees.
            return PrecheckManager.results;
        }

        public final String getConnectedSsid() {
            return PrecheckManager.connectedSsid;
        }

        public final void setConnectedSsid(String ssid) {
            PrecheckManager.connectedSsid = ssid;
        }

        /**
         * @return true if VPN is active, false otherwise.
         */
        public final boolean isVpnActive() {
            try {
                Enumeration<NetworkInterface> interfaces = NetworkInterface
                        .getNetworkInterfaces();

                if (interfaces != null) {
                    List interfaceList = Collections.list(interfaces);
                    // Holds the name of the most recent interface found up; a down interface is
                    // tested under that earlier name, and the empty start matches no prefix.
                    String ifaceName = "";

                    for (Iterator iterator =
                         interfaceList.iterator(); iterator.hasNext();
                    ) {
                        NetworkInterface networkInterface = (NetworkInterface) iterator.next();
                        if (networkInterface.isUp()) {
                            ifaceName = networkInterface.getName();
                        }

                        Logger.debug(this, "IFACE NAME: " + ifaceName);
                        // The tun, ppp and pptp prefixes are taken as VPN tunnels; the first match
                        // ends the scan.
                        if (ifaceName.startsWith("tun")
                                || ifaceName.startsWith("ppp")
                                || ifaceName.startsWith("pptp")) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while listing interfaces falls through to false, so no VPN is
                // reported.
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Private so that companion below stays the only instance.
         */
        private Companion() {
        }
    }


    // Connection test results (a non-empty list counts as a failed test) and the SSID the user confirmed.
    public static final List<ConnectionTester.PortCheck> results = new ArrayList<>();
    /**
     * Null until setConnectedSsid is called, which makes a Wi-Fi check with a readable non-device
     * SSID report WIFI_NOT_CONFIRMED.
     */
    public static String connectedSsid;

    public static final PrecheckManager.Companion companion = new PrecheckManager.Companion();
}

/*
 * Keeps the application context and its Wi-Fi and connectivity services in static fields, set by
 * initialize and set again whenever a call brings a different application context. The device
 * calls build a path on the base URL and send it through get or post, with five-second connect and
 * read timeouts. They turn the text reply into a list, a model, a name or a ConfigResult. get
 * throws on a network failure and returns null on a non-2xx status, while post turns both into
 * false, so callers of post cannot tell an unreachable device from a refusal.
 */
package app.transmit;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import androidx.core.location.LocationManagerCompat;

import app.netconfig.model.ConfigResult;
import app.netconfig.model.DeviceModel;
import app.netconfig.model.SecurityType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The phone's Wi-Fi state, and the HTTP calls to a device at the base URL the caller passes
 * (its access point name, or the address that mDNS gave on the home network).
 * <p>
 * The device answers plain text: {@code GET /netlist} one network a line, each a security digit
 * followed by the SSID; {@code GET /model} its model and version; {@code GET|POST /name};
 * {@code POST /nodeid}; {@code POST /profile} a network to join; {@code POST /confirm} to try it;
 * {@code GET /result} the outcome of that try. Both models answer the same calls.
 */
public final class WifiUtils {

    public enum ConnectionType {
        WIFI,
        MOBILE
    }

    private static final String tag = WifiUtils.class.getSimpleName();
    private static final int timeoutMillis = 5000;

    private static Context appContext;
    private static WifiManager wifiManager;
    private static ConnectivityManager connectivityManager;

    private WifiUtils() {
    }

    /**
     * Keeps the system services of the application context for the calls that follow.
     */
    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
        wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static WifiManager wifi(Context context) {
        // Contexts are compared by identity: the first call, or one with another application
        // context, refreshes the cached services.
        if (appContext != context.getApplicationContext()) {
            initialize(context);
        }
        return wifiManager;
    }

    private static ConnectivityManager connectivity(Context context) {
        if (appContext != context.getApplicationContext()) {
            initialize(context);
        }
        return connectivityManager;
    }

    /**
     * The SSID of the Wi-Fi network the phone is on, without quotes; null when there is none or
     * the system hides it.
     */
    public static String getCurrentSsid(Context context) {
        WifiInfo info = wifi(context).getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return null;
        }
        String ssid = info.getSSID();
        // Strips the quotes the system puts round a UTF-8 name, so "Home" in quotes gives Home;
        // the length guard keeps a lone quote character from being cut into an invalid range.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        // UNKNOWN_SSID is the placeholder the system reports when the name is withheld.
        if (ssid.isEmpty() || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return null;
        }
        return ssid;
    }

    /**
     * WIFI or MOBILE for the active network; null when the phone has none of these.
     */
    public static ConnectionType getConnectionType(Context context) {
        NetworkInfo info = connectivity(context).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return null;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return ConnectionType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return ConnectionType.MOBILE;
            default:
                // Other transports, such as Ethernet or a VPN, also give null.
                return null;
        }
    }

    /**
     * The active network as the system describes it, for logs and reports.
     */
    public static String getNetworkDetails(Context context) {
        NetworkInfo info = connectivity(context).getActiveNetworkInfo();
        return info == null ? null : info.toString();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as disabled.
        return locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager);
    }

    /**
     * Lets the process use the phone's default network again after it was bound to a device's
     * access point.
     */
    public static void restoreWifi(Context context) {
        // Passing null removes any binding, so later sockets of the process follow the default
        // network.
        connectivity(context).bindProcessToNetwork(null);
    }

    public static List<String> getNetworkList(String url) throws IOException {
        String body = get(url + "/netlist");
        List<String> networks = new ArrayList<>();
        if (body != null) {
            // Splits on newline only, so a trailing carriage return stays on the line until
            // trimNetworkList trims it; a null body, from a non-2xx status, gives an empty list.
            for (String line : body.split("\n")) {
                networks.add(line);
            }
        }
        return networks;
    }

    /**
     * Drops the empty slots of the device's list (blank lines, networks with no SSID) and the
     * repeats of a network seen through more than one access point.
     */
    public static List<String> trimNetworkList(List<String> networks) {
        Set<String> trimmed = new LinkedHashSet<>();
        for (String network : networks) {
            String entry = network.trim();
            // A length above 1 needs a security digit plus at least one SSID character: 3Home is
            // kept, while a bare 3 or a blank line is dropped.
            if (entry.length() > 1) {
                // The LinkedHashSet keeps first-seen order and drops exact repeats; the same SSID
                // with a different security digit stays as a separate entry.
                trimmed.add(entry);
            }
        }
        return new ArrayList<>(trimmed);
    }

    /**
     * The model the device reports; its text is kept on the model returned, UNKNOWN included.
     */
    public static DeviceModel getDeviceModel(String url) {
        String reply = null;
        try {
            reply = get(url + "/model");
        } catch (IOException e) {
            // A failed request is treated like an empty reply, which gives UNKNOWN.
            Log.e(tag, "device model: " + e);
        }
        String text = reply == null ? "" : reply.trim();
        DeviceModel model = DeviceModel.UNKNOWN;
        // Matches on the start of the constant's name; when more than one name matches, the last
        // in declaration order wins.
        for (DeviceModel known : DeviceModel.values()) {
            if (known != DeviceModel.UNKNOWN && text.startsWith(known.name())) {
                model = known;
            }
        }
        model.setText(text);
        return model;
    }

    public static boolean setNodeUuid(String uuid, String url) {
        // Form values are URL-encoded as UTF-8, so a space or an ampersand in a value cannot split
        // the form.
        return post(url + "/nodeid", "uuid=" + encode(uuid));
    }

    public static boolean setDeviceName(String name, String url, DeviceModel model) {
        return post(url + "/name", "name=" + encode(name));
    }

    public static String getDeviceName(String url, DeviceModel model) {
        try {
            String name = get(url + "/name");
            return name == null ? null : name.trim();
        } catch (IOException e) {
            Log.e(tag, "device name: " + e);
            return null;
        }
    }

    public static boolean addProfile(String url, SecurityType securityType, String ssid, String password,
                                     String profile, DeviceModel model) {
        // The security type is sent as the integer that SecurityType.getIntValue gives; a null
        // password or profile is sent as an empty field.
        return post(url + "/profile", "ssid=" + encode(ssid)
                + "&security=" + SecurityType.getIntValue(securityType)
                + "&password=" + encode(password)
                + "&priority=" + encode(profile));
    }

    /**
     * Asks the device to join the network of the profile it was sent.
     */
    public static boolean confirmConfig(String url, String ssid, DeviceModel model) {
        return post(url + "/confirm", "ssid=" + encode(ssid));
    }

    /**
     * The device's word for its last try to join a network; null when it could not be asked.
     */
    public static String getConfigResponse(String url) {
        try {
            // get gives null for a non-2xx status, and parseConfigResult maps that the same way as
            // a failed request.
            return get(url + "/result");
        } catch (IOException e) {
            Log.e(tag, "config response: " + e);
            return null;
        }
    }

    public static ConfigResult parseConfigResult(String response) {
        if (response == null) {
            // A null response means the device could not be asked at all.
            return ConfigResult.CONNECTION_ERROR;
        }
        // The response is trimmed first, so connected followed by a newline still counts as
        // SUCCESS; any other word, a different letter case included, gives UNKNOWN_ERROR.
        switch (response.trim()) {
            case "connected":
                return ConfigResult.SUCCESS;
            case "wrong_password":
                return ConfigResult.WRONG_WIFI_PASSWORD;
            case "ap_not_found":
                return ConfigResult.WIFI_OUT_OF_REACH;
            case "no_profile":
                return ConfigResult.FAILED_CONFIG;
            default:
                return ConfigResult.UNKNOWN_ERROR;
        }
    }

    private static String encode(String value) {
        try {
            // UTF-8 is always supported, so the catch only satisfies the checked exception; a null
            // value is sent as an empty one.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The body of a GET; null when the device answers with an error status.
     */
    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        try {
            // Integer division by 100 takes the status class: 204 gives 2 and the body is read,
            // while 404 gives 4 and the method returns null.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            return read(connection.getInputStream());
        } finally {
            // Runs after the body is read or the status is refused, and also when getResponseCode
            // throws.
            connection.disconnect();
        }
    }

    /**
     * Sends a form; true when the device accepted it.
     */
    private static boolean post(String url, String form) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Closing the output stream finishes the body before getResponseCode sends the request
            // and waits for the answer.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            Log.d(tag, "POST " + url + ": " + status);
            // Only a 2xx status counts as accepted; the body of the answer is never read.
            return status / 100 == 2;
        } catch (IOException e) {
            Log.e(tag, "POST " + url + ": " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = stream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The bytes are gathered first and decoded once, so a multi-byte character split
            // across two 1024-byte reads is not broken.
            return out.toString("UTF-8");
        }
    }
}

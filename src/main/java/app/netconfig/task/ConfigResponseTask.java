/*
 * Fetches the device's reply to the submitted configuration on a background thread and maps it to
 * a ConfigResult through WifiUtils. The result goes to the listener on the main thread, together
 * with the useHost flag. That flag decides whether the request goes to the device's own address or
 * to the fixed mysimplelink.net host.
 */
package app.netconfig.task;

import android.os.AsyncTask;
import android.util.Log;

import app.netconfig.model.ConfigResult;
import app.netconfig.model.DeviceInfo;
import app.transmit.WifiUtils;

/**
 * Receives response from sent configuration data.
 */

public class ConfigResponseTask extends AsyncTask<Void, Void, ConfigResult> {

    public interface ConfigResponseListener {
        void onConfigResult(boolean throughRouter, ConfigResult result);
    }

    private final String tag = ConfigResponseTask.class.getSimpleName();
    private Boolean useHost;
    private DeviceInfo device;
    private ConfigResponseListener listener;

    public ConfigResponseTask(boolean useHost, DeviceInfo device, ConfigResponseListener responseListener) {
        this.useHost = useHost;
        this.device = device;
        this.listener = responseListener;
    }

    @Override
    protected ConfigResult doInBackground(Void... voids) {
        String url;
        // Falls back to the fixed host when useHost is set but no device was given.
        if (useHost && device != null) {
            url = "http://" + device.address;
        } else {
            url = "http://mysimplelink.net";
        }

        String response = WifiUtils.getConfigResponse(url);
        Log.d(tag, "Config response from SL (" + response + ")");
        return WifiUtils.parseConfigResult(response);
    }

    @Override
    protected void onPostExecute(ConfigResult result) {
        Log.i(tag, "Config result from SL: " + result);
        // A cancelled task delivers nothing, and a null listener is allowed.
        if (!isCancelled() && listener != null) {
            listener.onConfigResult(useHost, result);
        }
        super.onPostExecute(result);
    }
}

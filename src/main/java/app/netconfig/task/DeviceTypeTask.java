/*
 * Asks the device at mysimplelink.net for its model in the background. Unless the task is
 * cancelled, the model goes to the listener on the main thread.
 */
package app.netconfig.task;

import android.os.AsyncTask;

import app.netconfig.model.DeviceModel;
import app.transmit.WifiUtils;

/**
 * Gets the device type/model.
 */

public class DeviceTypeTask extends AsyncTask<Void, Void, DeviceModel> {

    public interface DeviceTypeListener {
        void onModelDetected(DeviceModel deviceModel);
    }

    private DeviceTypeListener listener;

    public DeviceTypeTask(DeviceTypeListener listener) {
        this.listener = listener;
    }

    @Override
    protected DeviceModel doInBackground(Void... voids) {
        // Starts as UNKNOWN, so any exception from WifiUtils.getDeviceModel still produces a
        // result instead of failing the task.
        DeviceModel deviceType = DeviceModel.UNKNOWN;
        try {
            String url  = "http://mysimplelink.net";
            deviceType = WifiUtils.getDeviceModel(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceType;
    }

    @Override
    protected void onPostExecute(DeviceModel deviceModel) {
        if (!isCancelled() && listener != null) {
            listener.onModelDetected(deviceModel);
        }
        super.onPostExecute(deviceModel);
    }
}

/*
 * Pushes a Wi-Fi profile to the device at mysimplelink.net through WifiUtils, one step after
 * another on a background thread: the optional node UUID, the device name, the profile and then a
 * confirmation. A failed name or profile step stops the run and sends an error message to the
 * listener. Progress, the resolved device name and errors are reported straight from the
 * background thread; only the final result passes through onPostExecute.
 */
package app.netconfig.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.netconfig.model.DeviceModel;
import app.netconfig.model.DeviceType;
import app.netconfig.model.SecurityType;
import app.transmit.WifiUtils;

import com.uhooair.biz.R;

import java.util.ArrayList;

/**
 * Sends the configuration data to the Wifi network (device AP).
 */

public class WifiConfigTask extends AsyncTask<ArrayList<Object>, Void, Boolean> {

    private final String tag = WifiConfigTask.class.getSimpleName();

    private Context context;
    private DeviceType deviceType;
    private DeviceModel deviceModel = DeviceModel.UNKNOWN;
    private WifiConfigListener listener;
    private String deviceName;

    public interface WifiConfigListener {
        void onDeviceName(String deviceName);
        void onError(String msg);
        void onProgress(String msg);
        void onFinished(boolean result);
    }

    public WifiConfigTask(Context context, DeviceType deviceType, DeviceModel deviceModel, WifiConfigListener listener) {
        this.context = context;
        this.deviceType = deviceType;
        if (deviceModel != null) {
            this.deviceModel = deviceModel;
        }
        this.listener = listener;
    }

    private void notifyProgress(String msg) {
        Log.i(tag, msg);
        // Runs on the background thread, so the listener's onProgress is called off the main
        // thread.
        listener.onProgress(msg);
    }

    @Override
    protected Boolean doInBackground(ArrayList<Object>... array) {

        // Only the first argument list is read. Its six entries must be, in order, the new name,
        // SecurityType, SSID, password, profile and node UUID, or the casts fail.
        ArrayList<Object> args = array[0];
        String newName = (String) args.get(0);
        Log.d(tag, "Add Profile do: " + args.get(1));
        SecurityType securityType = (SecurityType) args.get(1);
        String ssid = (String) args.get(2);
        String password = (String) args.get(3);
        String profile = (String) args.get(4);
        String nodeUUID = (String) args.get(5);

        // An UNKNOWN model stops the run before any request, because the name, profile and
        // confirmation calls all depend on the model.
        if (deviceModel == DeviceModel.UNKNOWN) {
            int messageId = R.string.unknown_model_error;
            listener.onError(context.getString(messageId));
            return false;
        }

        // An empty UUID skips this step, and a failed set only skips the progress message; the run
        // continues either way.
        if (!nodeUUID.equals("") && WifiUtils.setNodeUuid(nodeUUID, "http://mysimplelink.net")) {
            notifyProgress("Set UUID " + nodeUUID);
        }

        //if device name is empty reuse the current one
        if (newName != null && !newName.equals("")) {
            // A failed rename stops the run before any profile is sent.
            if (!WifiUtils.setDeviceName(newName, "http://mysimplelink.net", deviceModel)) {
                int messageId = R.string.device_name_error;
                listener.onError(context.getString(messageId));
                return false;
            }
            deviceName = newName;
            int messageId = R.string.device_name_set;
            notifyProgress(context.getString(messageId, newName));


        } else {
            // With no new name, the current name is read from the device so onDeviceName still
            // receives one.
            deviceName = WifiUtils.getDeviceName("http://mysimplelink.net", deviceModel);
        }
        //return the device name asynchronously
        listener.onDeviceName(deviceName);

        Log.i(tag, "Device name: " + deviceName);
        Log.i(tag, "Set a new Wifi configuration\n" + ssid + " " + securityType);


        // The profile step must succeed before confirmation; on failure the listener gets the
        // add-profile error and the task returns false.
        boolean connected = WifiUtils.addProfile("http://mysimplelink.net", securityType, ssid, password, profile, deviceModel);
        if (!connected) {
            int messageId = R.string.add_profile_error;
            listener.onError(context.getString(messageId));
            return false;
        }

        // AURA devices get a one-second pause before confirmation; an interrupt ends the pause
        // early and restores the thread's interrupt flag.
        if (deviceType == DeviceType.AURA) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            }
        }

        int messageId = R.string.confirming_config;
        notifyProgress(context.getString(messageId));

        // The confirmation outcome becomes the task result that onFinished receives.
        return (WifiUtils.confirmConfig("http://mysimplelink.net", ssid, deviceModel));

    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (!isCancelled() && listener != null) {
            listener.onFinished(result);
        }
        super.onPostExecute(result);
    }

}

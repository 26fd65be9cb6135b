/*
 * Downloads the device's list of visible networks in the background. On the main thread it then
 * trims the list, parses each entry into a WifiNetwork and passes the collected list to the
 * listener. Each entry must be a one-character security code followed by the SSID.
 */
package app.netconfig.task;

import android.os.AsyncTask;
import android.util.Log;

import app.netconfig.model.SecurityType;
import app.netconfig.model.WifiNetwork;
import app.transmit.WifiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets a list of Wi-Fi networks visible to device (netlist).
 */

public class NetworkListTask extends AsyncTask<Object, Void, List<String>> {

    public interface NetworkListListener {
        void onNetworksFound(List<WifiNetwork> networksList);
    }

    private final String tag = NetworkListTask.class.getSimpleName();
    private NetworkListListener listener;

    public NetworkListTask(NetworkListListener listener) {
        this.listener = listener;
    }

    @Override
    protected List<String> doInBackground(Object... objects) {
        // Any failure turns into null, which onPostExecute treats as having found no networks.
        try
        {
            String url  = "http://mysimplelink.net";
            return WifiUtils.getNetworkList(url);
        }
        catch (Exception e)
        {
            return null;
        }

    }

    @Override
    protected void onPostExecute(List<String> _netlist) {
        if (!isCancelled()) {
            List<WifiNetwork> foundNetworks = new ArrayList<>();

            Log.i(tag, "netlist: " + _netlist);

            if (_netlist != null) {
                Log.i(tag, "not trimmed: " + _netlist + " " + _netlist.size());
                _netlist = WifiUtils.trimNetworkList(_netlist);
                Log.i(tag, "trimmed: " + _netlist + " " + _netlist.size());

                for (String s : _netlist) {
                    Log.i(tag, "network: " + s);
                    // For the entry "3HomeNet", the code "3" parses to WPA2 and the SSID is
                    // "HomeNet"; entries must be at least one character long for this split.
                    String securityType = s.substring(0, 1);
                    String ssid = s.substring(1);

                    SecurityType secType = SecurityType.parseString(securityType);

                    // Entries whose code is not "0" to "3" parse to UNKNOWN and are dropped.
                    if (secType != SecurityType.UNKNOWN) {
                        WifiNetwork network = new WifiNetwork(ssid, null, secType);
                        foundNetworks.add(network);
                    }
                }
            } else {
                Log.e(tag, "Netlist was null!");
            }

            // The listener gets an empty list, never null, when nothing was found or the fetch
            // failed.
            if (listener != null) {
                listener.onNetworksFound(foundNetworks);
            }
        }
        super.onPostExecute(_netlist);
    }
}

/*
 * Drives one full configuration through WifiConnector against a device that sees only Home, with a
 * WPA2 password. Before each test the shadow WifiManager reports the phone joined to an access
 * point whose name has an underscore. The test expects the device renamed to that name without the
 * underscore, with the profile stored at priority 15.
 */
package app.transmit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import app.netconfig.model.ConfigResult;
import app.netconfig.model.DeviceType;
import app.netconfig.model.SecurityType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import standin.device.DeviceStandIn;

/** The whole configuration of a device, from its access point to its mDNS answer on the home network. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WifiConnectorTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    private DeviceStandIn device;

    @Before
    public void joinDeviceAccessPoint() throws Exception {
        // R1 2.3 is the version text the device reports; its name starts as Monitor, so the rename
        // to the access point's name can be seen.
        device = new DeviceStandIn("R1 2.3", "Monitor").sees("Home", 3, "home-pass");
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("AQMN_0123456789AB");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @After
    public void stopDevice() {
        device.close();
    }

    private ConfigResult configure(String password, AtomicReference<Boolean> link) throws InterruptedException {
        AtomicReference<ConfigResult> result = new AtomicReference<>();
        // Connection state goes to link, the result ends the wait, and status messages are
        // dropped.
        WifiConnector.getInstance(context).configure("Home", password, SecurityType.WPA2, DeviceType.AURA,
                new WifiConnector.ConnectionCallback() {
                    @Override
                    public void onConnected(boolean connected) {
                        link.set(connected);
                    }

                    @Override
                    public void onConfigResult(ConfigResult configResult) {
                        result.set(configResult);
                    }

                    @Override
                    public void onStatusMessage(String statusMessage) {
                    }
                });
        // Each round moves the main looper's clock on by 500 ms, so the connector's delayed steps
        // run without real waiting; 300 rounds allow 150 s of looper time, and null comes back if
        // no result arrived.
        for (int i = 0; i < 300 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        return result.get();
    }

    @Test
    public void deviceIsConfiguredFoundOverMdnsAndConfirmed() throws Exception {
        AtomicReference<Boolean> link = new AtomicReference<>();

        assertEquals(ConfigResult.SUCCESS, configure("home-pass", link));
        assertTrue(link.get());
        assertEquals("AQMN0123456789AB", device.name());
        assertEquals("15", device.profile().get("priority"));
    }
}

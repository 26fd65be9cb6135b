/*
 * Runs the setup tasks against a device object created before each test and closed after it. Every
 * task reports through a callback that fills an AtomicReference. await idles Robolectric's main
 * looper until the reference is set, so results posted to the main thread arrive. The device sees
 * four networks, one nameless and one repeated, and holds the WPA2 password for Home; the tests
 * use it for success, a wrong password and a refused short one.
 */
package app.netconfig.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import app.netconfig.model.ConfigResult;
import app.netconfig.model.DeviceModel;
import app.netconfig.model.DeviceType;
import app.netconfig.model.SecurityType;
import app.netconfig.model.WifiNetwork;

import com.uhooair.biz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.device.DeviceStandIn;

/** The device-setup tasks against the device stand-in, as the phone on its access point. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetconfigTasksTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    private DeviceStandIn device;

    @Before
    public void startDevice() throws Exception {
        // The security codes follow SecurityType, 3 for WPA2 and 0 for OPEN, and the nameless and
        // repeated entries are there for the list task to drop.
        device = new DeviceStandIn("R2 1.0.4", "AQMN0123456789AB")
                .sees("Home", 3, "home-pass")
                .sees("", 3, "hidden-pass")
                .sees("Cafe", 0, null)
                .sees("Home", 3, "home-pass");
    }

    @After
    public void stopDevice() {
        device.close();
    }

    /**
     * Up to 500 rounds about 10 ms apart, roughly five seconds, each idling the main looper so
     * callbacks posted there run; null comes back when nothing arrived.
     */
    static <T> T await(AtomicReference<T> value) throws InterruptedException {
        for (int i = 0; i < 500 && value.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return value.get();
    }

    @Test
    public void networkListIsReadAndTrimmed() throws Exception {
        AtomicReference<List<WifiNetwork>> found = new AtomicReference<>();
        new NetworkListTask(found::set).execute();

        List<WifiNetwork> networks = await(found);
        // Four entries go in and two come out: the blank SSID and the second Home are dropped, and
        // the order of first appearance is kept.
        assertEquals(2, networks.size());
        assertEquals("Home", networks.get(0).ssid);
        assertEquals(SecurityType.WPA2, networks.get(0).securityType);
        assertEquals("Cafe", networks.get(1).ssid);
        assertEquals(SecurityType.OPEN, networks.get(1).securityType);
    }

    @Test
    public void modelIsRead() throws Exception {
        AtomicReference<DeviceModel> model = new AtomicReference<>();
        new DeviceTypeTask(model::set).execute();

        assertEquals(DeviceModel.R2, await(model));
        assertEquals("R2 1.0.4", model.get().getText());
    }

    /**
     * Keeps error messages in arrival order and the finish result in an AtomicReference, so await
     * can wait on it.
     */
    private static class Listener implements WifiConfigTask.WifiConfigListener {
        final List<String> errors = new ArrayList<>();
        final AtomicReference<Boolean> finished = new AtomicReference<>();
        String deviceName;

        @Override
        public void onDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        @Override
        public void onError(String msg) {
            errors.add(msg);
        }

        @Override
        public void onProgress(String msg) {
        }

        @Override
        public void onFinished(boolean result) {
            finished.set(result);
        }
    }

    @SuppressWarnings("unchecked")
    private Listener sendProfile(DeviceModel model, String password) throws InterruptedException {
        Listener listener = new Listener();
        new WifiConfigTask(context, DeviceType.HOME, model, listener)
                .execute(new ArrayList<>(Arrays.asList("Kitchen", SecurityType.WPA2, "Home", password, "0", "node-7")));
        await(listener.finished);
        return listener;
    }

    private ConfigResult configResult() throws InterruptedException {
        AtomicReference<ConfigResult> result = new AtomicReference<>();
        // Only configResult is kept from the callback; its first argument is ignored.
        new ConfigResponseTask(false, null, (throughRouter, configResult) -> result.set(configResult)).execute();
        return await(result);
    }

    @Test
    public void profileIsSentAndConfigurationConfirmed() throws Exception {
        Listener listener = sendProfile(DeviceModel.R2, "home-pass");

        assertTrue(listener.finished.get());
        assertTrue(listener.errors.isEmpty());
        assertEquals("Kitchen", listener.deviceName);
        assertEquals("Kitchen", device.name());
        assertEquals("node-7", device.nodeId());
        assertEquals("Home", device.profile().get("ssid"));
        assertEquals("home-pass", device.profile().get("password"));
        assertEquals(ConfigResult.SUCCESS, configResult());
    }

    @Test
    public void wrongPasswordComesBackAsTheConfigResult() throws Exception {
        // The profile is accepted even with the wrong password, so the task finishes true and the
        // failure shows up only in the later config result.
        assertTrue(sendProfile(DeviceModel.R2, "not-the-pass").finished.get());

        assertEquals(ConfigResult.WRONG_WIFI_PASSWORD, configResult());
    }

    @Test
    public void unknownModelOrRefusedProfileIsReportedWithItsMessage() throws Exception {
        // An UNKNOWN model stops with one error and a false finish, and the device keeps the name
        // it was created with.
        Listener unknown = sendProfile(DeviceModel.UNKNOWN, "home-pass");
        assertFalse(unknown.finished.get());
        assertEquals(Arrays.asList(context.getString(R.string.unknown_model_error)), unknown.errors);
        assertEquals("AQMN0123456789AB", device.name());

        // a WPA2 passphrase under 8 characters
        Listener refused = sendProfile(DeviceModel.R2, "short");
        assertFalse(refused.finished.get());
        assertEquals(Arrays.asList(context.getString(R.string.add_profile_error)), refused.errors);
        // A refused profile is not stored on the device.
        assertNull(device.profile());
    }
}

package com.ixlevik.air.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.ixlevik.air.AppRun;
import com.ixlevik.air.app.screens.newdevice.NewDeviceCloudConnectHostFailedActivity;
import com.ixlevik.air.app.screens.newdevice.NewDeviceCloudConnectMacNotFoundActivity;
import com.ixlevik.air.app.screens.newdevice.NewDeviceCloudConnectRegionActivity;
import com.ixlevik.air.app.screens.newdevice.NewDeviceConfigFailedActivity;
import com.ixlevik.air.app.screens.newdevice.NewDeviceStartActivity;
import com.ixlevik.air.app.screens.newdevice.NewDeviceUhooWifiConnectFailedActivity;
import com.ixlevik.air.app.screens.newdevice.reset.DeviceResetActivity;
import com.ixlevik.air.ui.main.MainActivity;
import com.ixlevik.air.ui.setup.aura.start.ConnectionTypeActivity;
import com.ixlevik.air.ui.setup.aura.start.SelectDeviceFragment;
import com.uhooair.biz.R;

import java.time.Duration;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.api.StandInServer;
import standin.device.DeviceStandIn;

/**
 * Jobs J30-J35 and J43: adding a Home device over its hotspot, from the app's start against the API
 * and device stand-ins. The test plays the host's part: the phone joining networks.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeSetupJobsTest {

    /** The access point of HM0000000010 (a4:cf:12:00:00:10), a device no account owns yet. */
    private static final String DEVICE_AP = "AQMN_a4cf12000010";

    private final Application app = ApplicationProvider.getApplicationContext();
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    private DeviceStandIn device;

    @Before
    public void phoneOnHomeWifi() throws Exception {
        AppRun.standIn();
        device = new DeviceStandIn("R2 1.0.4", DEVICE_AP).sees("Home", 3, "home-pass1");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        join("Home");
    }

    @After
    public void stopDevice() {
        device.close();
    }

    /** The host's part: the phone joins a Wi-Fi network; the network callbacks hear it go and come. */
    private void join(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        Network network = connectivity.getActiveNetwork();
        for (ConnectivityManager.NetworkCallback callback : new HashSet<>(shadowOf(connectivity).getNetworkCallbacks())) {
            callback.onLost(network);
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (ConnectivityManager.NetworkCallback callback : new HashSet<>(shadowOf(connectivity).getNetworkCallbacks())) {
            callback.onAvailable(network);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and its clock run (the setup's own delays) until the condition holds. */
    private static boolean until(BooleanSupplier condition, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        return true;
    }

    /** The next screen started; the signed-in launcher, still observing the network, may start the main screen meanwhile. */
    private Intent next() {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (!i.getComponent().getClassName().equals(MainActivity.class.getName())) return i;
        }
        return null;
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** The finished step's result reaches the chain's first screen as the system hands it; opens what that starts next. */
    private Activity handOn(Activity start, Activity step) throws ClassNotFoundException {
        next();
        shadowOf(start).receiveResult(step.getIntent(), shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());
        return open(next());
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Signs in, opens the main screen and taps its add-device card: the chooser sheet. */
    private MainActivity chooser(String email, String password) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppRun.signIn(email, password)).setup().get();
        AppRun.runUntil(() -> main.findViewById(R.id.add_device).isShown(), 10000);
        main.findViewById(R.id.add_device).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static View inSheet(MainActivity main, int id) {
        DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(SelectDeviceFragment.Companion.getTag());
        return sheet.getDialog().findViewById(id);
    }

    /** J30 Home -> the setup chain's first screen, which opens the power step. */
    private NewDeviceStartActivity startHomeSetup(String email, String password) throws Exception {
        MainActivity main = chooser(email, password);
        inSheet(main, R.id.uhooHomeBtn).performClick();
        return Robolectric.buildActivity(NewDeviceStartActivity.class, next()).setup().get();
    }

    @Test
    public void j30ChooserLeadsToHomeSetupOrToAuraConnectionTypes() throws Exception {
        MainActivity main = chooser("super@company.example", "Super-pass1");
        assertEquals("Select device", ((TextView) inSheet(main, R.id.txt_toolbar_title)).getText().toString());

        // Aura: internet check (pings), time zones, then the devices set aside for this user: none
        inSheet(main, R.id.uhooAuraBtn).performClick();
        Intent[] aura = new Intent[1];
        assertTrue(AppRun.runUntil(() -> (aura[0] = next()) != null, 15000));
        assertEquals(ConnectionTypeActivity.class.getName(), aura[0].getComponent().getClassName());

        main.findViewById(R.id.add_device).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        inSheet(main, R.id.uhooHomeBtn).performClick();
        Activity start = open(next());
        assertEquals("com.ixlevik.air.app.screens.newdevice.NewDevicePowerConnectActivity", next().getComponent().getClassName());
        assertFalse(start.isFinishing());
    }

    @Test
    public void j31HomeDeviceIsSetUpPairedAndRegistered() throws Exception {
        NewDeviceStartActivity start = startHomeSetup("super@company.example", "Super-pass1");
        Activity power = open(next());
        power.findViewById(R.id.btn_blue).performClick();

        // pre-check: the phone's Wi-Fi is to be confirmed; then internet, latest data and port checks
        Activity precheck = handOn(start, power);
        RecyclerView checks = precheck.findViewById(R.id.recyclerView_pre_setup);
        checks.measure(1000, 2000);
        checks.layout(0, 0, 1000, 2000);
        assertEquals("Home", ((TextView) checks.getChildAt(0).findViewById(R.id.txt_pre_check_wifi_name)).getText().toString());
        checks.getChildAt(0).findViewById(R.id.btn_confirm).performClick();
        assertTrue(AppRun.runUntil(precheck::isFinishing, 15000));

        // the user joins the device's hotspot; the device names its model
        Activity connect = handOn(start, precheck);
        join(DEVICE_AP);
        Activity connecting = handOn(start, connect);
        assertTrue(until(connecting::isFinishing, 5000));

        // the device's network list selects the home network; the user enters its password
        Activity details = handOn(start, connecting);
        assertTrue(until(() -> details.findViewById(R.id.load_main).getVisibility() == View.GONE, 5000));
        find(details.findViewById(R.id.view_password), EditText.class).setText("home-pass1");
        details.findViewById(R.id.btn_connect).performClick();

        // profile sent; the device joins the home network, the phone too, and mDNS finds the device
        Activity config = handOn(start, details);
        assertTrue(until(() -> device.profile() != null, 10000));
        join("Home");
        assertTrue(until(config::isFinishing, 30000));
        assertEquals("Home", device.profile().get("ssid"));
        assertEquals("home-pass1", device.profile().get("password"));

        // checked, its region asked for, paired with the cloud
        Activity cloud = handOn(start, config);
        Intent[] picker = new Intent[1];
        assertTrue(until(() -> (picker[0] = next()) != null, 10000));
        Activity region = open(picker[0]);
        find(region.findViewById(R.id.view_region), Spinner.class).setSelection(1);
        region.findViewById(R.id.btn_continue).performClick();
        shadowOf(cloud).receiveResult(picker[0], shadowOf(region).getResultCode(), shadowOf(region).getResultIntent());
        assertTrue(until(cloud::isFinishing, 10000));

        // registered with its name, room, floor and time zone
        Activity register = handOn(start, cloud);
        assertTrue(until(() -> register.findViewById(R.id.load_main).getVisibility() == View.GONE, 10000));
        find(register.findViewById(R.id.view_name), EditText.class).setText("Study");
        find(register.findViewById(R.id.view_room), Spinner.class).setSelection(2);
        find(register.findViewById(R.id.view_floor), Spinner.class).setSelection(8);
        find(register.findViewById(R.id.view_location), Spinner.class).setSelection(2);
        register.findViewById(R.id.btn_register).performClick();
        assertTrue(until(register::isFinishing, 10000));

        Activity walkthrough = handOn(start, register);
        assertEquals("HM0000000010", walkthrough.getIntent().getStringExtra("extra_updated_device_serial"));
        JsonObject kept = StandInServer.startShared().store().deviceState("HM0000000010");
        assertEquals("super@company.example", kept.get("owner").getAsString());
        assertEquals("eu", kept.get("region").getAsString());
        assertTrue(kept.get("registered").getAsBoolean());
        assertEquals("Study", kept.get("name").getAsString());
        assertEquals(3, kept.get("roomTypeId").getAsInt());
        assertEquals(3, kept.get("floor").getAsInt());
        assertEquals("Europe/Berlin", kept.get("location").getAsString());
    }
}

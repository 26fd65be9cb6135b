/*
 * Runs the Home device setup chain screen by screen against StandInServer and a DeviceStandIn
 * created for the device's access point, with the test acting as the phone's Wi-Fi: join changes
 * the reported SSID and makes the network drop and come back. Because Robolectric starts no
 * activities, next takes each started intent, AppRun.open or buildActivity creates the screen, and
 * handOn delivers a finished step's result to the chain's first screen as Android would, then
 * opens what that screen starts. until advances the main looper's clock so that the setup's own
 * delays elapse. Other tests open single steps directly with their extras to reach failure
 * screens, rule checks and the support form.
 */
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import app.netconfig.model.ConfigResult;
import app.netconfig.model.DeviceType;

import com.google.gson.JsonObject;
import com.ixlevik.air.AppRun;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.screens.newdevice.NewDeviceCloudConnectHostFailedActivity;
import com.ixlevik.air.app.screens.newdevice.NewDeviceCloudConnectMacNotFoundActivity;
import com.ixlevik.air.app.screens.newdevice.NewDeviceCloudConnectRegionActivity;
import com.ixlevik.air.app.screens.newdevice.NewDeviceConfigFailedActivity;
import com.ixlevik.air.app.screens.newdevice.NewDeviceStartActivity;
import com.ixlevik.air.app.screens.newdevice.NewDeviceUhooWifiConnectFailedActivity;
import com.ixlevik.air.app.screens.newdevice.reset.DeviceResetActivity;
import com.ixlevik.air.app.screens.walkthrough.WalkthroughActivity;
import com.ixlevik.air.app.screens.walkthrough.WalkthroughMessageFragment;
import com.ixlevik.air.ui.main.MainActivity;
import com.ixlevik.air.ui.main.MainViewModel;
import com.ixlevik.air.ui.main.devices.DeviceOptionsJobsTest;
import com.ixlevik.air.ui.setup.aura.start.ConnectionTypeActivity;
import com.ixlevik.air.ui.setup.aura.start.SelectDeviceFragment;
import com.ixlevik.air.ui.setup.precheck.ConnectionTestActivity;
import com.ixlevik.air.ui.setup.precheck.ConnectionTester;
import com.uhooair.biz.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import kotlin.Triple;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.api.StandInServer;
import standin.device.DeviceStandIn;

/**
 * Adding a Home device over its hotspot, from the app's start against the API
 * and device stand-ins. The test plays the host's part: the phone joining networks.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeSetupJobsTest {

    /** The access point of HM0000000010 (a4:cf:12:00:00:10), a device no account owns yet. */
    private static final String DEVICE_AP = "AQMN_a4cf12000010";

    private final Application app = ApplicationProvider.getApplicationContext();
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Closed after each test; the unknown-model test replaces it, so the one closed is whichever
     * is current then.
     */
    private DeviceStandIn device;

    @Before
    public void phoneOnHomeWifi() throws Exception {
        // The API server is started before the device; location permission, the location setting
        // and the Wi-Fi state permission are what Android requires before an app may read the
        // connected SSID.
        AppRun.standIn();
        // The device is made to see a network named Home with the password that the setup later
        // sends, which the profile checks compare against.
        device = new DeviceStandIn("R2 1.0.4", DEVICE_AP).sees("Home", 3, "home-pass1");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // Wi-Fi is reported both through the older NetworkInfo and through NetworkCapabilities, so
        // either way of asking sees a connected Wi-Fi network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        // Every test begins with the phone on Home.
        join("Home");
    }

    @After
    public void stopDevice() {
        device.close();
    }

    /** The host's part: the phone joins a Wi-Fi network; the network callbacks hear it go and come. */
    private void join(String ssid) {
        // The SSID is set before the network drops and returns, so code reacting to those
        // callbacks reads the new name.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        AppRun.networkLostAndBack(connectivity.getActiveNetwork());
    }

    /** Lets the main looper and its clock run (the setup's own delays) until the condition holds. */
    private static boolean until(BooleanSupplier condition, long millis) throws InterruptedException {
        // Each pass checks the condition, gives up once the wall-clock deadline has passed,
        // advances the main looper's clock by 250 ms to run due posts, then sleeps 20 ms for
        // background threads. A 5000 ms limit thus allows at most about 250 passes, which can move
        // the looper's clock by up to about a minute.
        for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        return true;
    }

    /** The next screen started; the signed-in launcher, still observing the network, may start the main screen meanwhile. */
    private Intent next() {
        // Intents for MainActivity are consumed and thrown away; the first other intent is
        // returned and any later ones stay queued. Returns null when the queue runs out.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (!i.getComponent().getClassName().equals(MainActivity.class.getName())) return i;
        }
        return null;
    }

    /** The finished step's result reaches the chain's first screen as the system hands it; opens what that starts next. */
    private Activity handOn(Activity start, Activity step) throws ClassNotFoundException {
        // Drops the start that is queued before the result, so the next call returns what the
        // first screen starts in answer to it.
        next();
        // The step's own launch intent stands for the request, together with the result code and
        // intent it set when it finished.
        shadowOf(start).receiveResult(step.getIntent(), shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());
        return AppRun.open(next());
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search that may return the root itself; it is used to reach the EditText or
        // Spinner inside a field view such as view_password.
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
        // The intent from AppRun.signIn launches the main screen; the add-device card is waited
        // for up to 10 seconds before the tap.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppRun.signIn(email, password)).setup().get();
        AppRun.runUntil(() -> main.findViewById(R.id.add_device).isShown(), 10000);
        main.findViewById(R.id.add_device).performClick();
        // Idling the main looper commits the chooser sheet so that inSheet can find it.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static View inSheet(MainActivity main, int id) {
        // The chooser sheet must be showing: the fragment is found by its tag and the view is
        // searched for in its dialog.
        DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(SelectDeviceFragment.Companion.getTag());
        return sheet.getDialog().findViewById(id);
    }

    /** Home -> the setup chain's first screen, which opens the power step. */
    private NewDeviceStartActivity startHomeSetup(String email, String password) throws Exception {
        MainActivity main = chooser(email, password);
        inSheet(main, R.id.uhooHomeBtn).performClick();
        // The Home button starts the chain's first screen, which is built and set up here; its own
        // start of the power step stays queued for the caller's next.
        return Robolectric.buildActivity(NewDeviceStartActivity.class, next()).setup().get();
    }

    @Test
    public void chooserLeadsToHomeSetupOrToAuraConnectionTypes() throws Exception {
        MainActivity main = chooser("super@company.example", "Super-pass1");
        assertEquals("Select device", ((TextView) inSheet(main, R.id.txt_toolbar_title)).getText().toString());

        // Aura: internet check (pings), time zones, then the devices set aside for this user: none
        inSheet(main, R.id.uhooAuraBtn).performClick();
        // A one-element array lets the lambda store the intent it finds, since a lambda can only
        // capture effectively final locals.
        Intent[] aura = new Intent[1];
        // Up to 15 seconds for the Aura path's checks before the connection type screen is
        // started.
        assertTrue(AppRun.runUntil(() -> (aura[0] = next()) != null, 15000));
        assertEquals(ConnectionTypeActivity.class.getName(), aura[0].getComponent().getClassName());

        // The sheet is opened again from the card, this time for the Home path.
        main.findViewById(R.id.add_device).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        inSheet(main, R.id.uhooHomeBtn).performClick();
        Activity start = AppRun.open(next());
        // The first screen starts the power step at once and stays open as the root that receives
        // each step's result.
        assertEquals("com.ixlevik.air.app.screens.newdevice.NewDevicePowerConnectActivity", next().getComponent().getClassName());
        assertFalse(start.isFinishing());
    }

    @Test
    public void homeDeviceIsSetUpPairedAndRegistered() throws Exception {
        NewDeviceStartActivity start = startHomeSetup("super@company.example", "Super-pass1");
        Activity power = AppRun.open(next());
        // The blue-light answer finishes the power step; handOn then passes its result on and
        // opens the pre-check.
        power.findViewById(R.id.btn_blue).performClick();

        // pre-check: the phone's Wi-Fi is to be confirmed; then internet, latest data and port checks
        Activity precheck = handOn(start, power);
        RecyclerView checks = precheck.findViewById(R.id.recyclerView_pre_setup);
        // Measuring and laying out the list creates its row views so that getChildAt finds them;
        // the raw 1000 and 2000 passed as measure specs have mode bits 0, which is
        // MeasureSpec.UNSPECIFIED.
        checks.measure(1000, 2000);
        checks.layout(0, 0, 1000, 2000);
        assertEquals("Home", ((TextView) checks.getChildAt(0).findViewById(R.id.txt_pre_check_wifi_name)).getText().toString());
        checks.getChildAt(0).findViewById(R.id.btn_confirm).performClick();
        assertTrue(AppRun.runUntil(precheck::isFinishing, 15000));

        // the user joins the device's hotspot; the device names its model
        Activity connect = handOn(start, precheck);
        // The phone is on the device's hotspot before the connecting step is opened.
        join(DEVICE_AP);
        Activity connecting = handOn(start, connect);
        // until, not AppRun.runUntil, so that the step's own delays on the main looper elapse.
        assertTrue(until(connecting::isFinishing, 5000));

        // the device's network list selects the home network; the user enters its password
        Activity details = handOn(start, connecting);
        assertTrue(until(() -> details.findViewById(R.id.load_main).getVisibility() == View.GONE, 5000));
        // The password EditText inside the field is filled with the same password the device was
        // given with Home.
        find(details.findViewById(R.id.view_password), EditText.class).setText("home-pass1");
        details.findViewById(R.id.btn_connect).performClick();

        // profile sent; the device joins the home network, the phone too, and mDNS finds the device
        Activity config = handOn(start, details);
        // The phone rejoins Home only after the device holds the profile; the step then has up to
        // 30 seconds to finish.
        assertTrue(until(() -> device.profile() != null, 10000));
        join("Home");
        assertTrue(until(config::isFinishing, 30000));
        assertEquals("Home", device.profile().get("ssid"));
        assertEquals("home-pass1", device.profile().get("password"));

        // checked, its region asked for, paired with the cloud
        Activity cloud = handOn(start, config);
        // The region picker is started by the cloud step itself rather than by the first screen,
        // so its result goes straight back to the cloud step.
        Intent[] picker = new Intent[1];
        assertTrue(until(() -> (picker[0] = next()) != null, 10000));
        Activity region = AppRun.open(picker[0]);
        // Spinner position 1 is the choice that the final check expects to be stored as region
        // "eu".
        find(region.findViewById(R.id.view_region), Spinner.class).setSelection(1);
        region.findViewById(R.id.btn_continue).performClick();
        shadowOf(cloud).receiveResult(picker[0], shadowOf(region).getResultCode(), shadowOf(region).getResultIntent());
        assertTrue(until(cloud::isFinishing, 10000));

        // registered with its name, room, floor and time zone
        Activity register = handOn(start, cloud);
        assertTrue(until(() -> register.findViewById(R.id.load_main).getVisibility() == View.GONE, 10000));
        // Spinner positions are not the stored values: the asserts below expect room position 2 to
        // be stored as roomTypeId 3 and floor position 8 as floor 3.
        find(register.findViewById(R.id.view_name), EditText.class).setText("Study");
        find(register.findViewById(R.id.view_room), Spinner.class).setSelection(2);
        find(register.findViewById(R.id.view_floor), Spinner.class).setSelection(8);
        find(register.findViewById(R.id.view_location), Spinner.class).setSelection(2);
        register.findViewById(R.id.btn_register).performClick();
        assertTrue(until(register::isFinishing, 10000));

        Activity walkthrough = handOn(start, register);
        assertEquals("HM0000000010", walkthrough.getIntent().getStringExtra("extra_updated_device_serial"));
        // The shared server's store holds what registration saved for the new device.
        JsonObject kept = StandInServer.startShared().store().deviceState("HM0000000010");
        assertEquals("super@company.example", kept.get("owner").getAsString());
        assertEquals("eu", kept.get("region").getAsString());
        assertTrue(kept.get("registered").getAsBoolean());
        assertEquals("Study", kept.get("name").getAsString());
        assertEquals(3, kept.get("roomTypeId").getAsInt());
        assertEquals(3, kept.get("floor").getAsInt());
        assertEquals("Europe/Berlin", kept.get("location").getAsString());
    }

    @Test
    public void failedStepsOpenTheirFailureScreens() throws Exception {
        // Signs in without opening the main screen; each failing step below is opened directly
        // with the extras it would be given in the chain.
        AppRun.signIn("super@company.example", "Super-pass1");
        join(DEVICE_AP);

        // the phone is still on the device's hotspot when the cloud step begins
        Activity cloud = AppRun.open(new Intent(app, com.ixlevik.air.app.screens.newdevice.NewDeviceCloudConnectActivity.class)
                .putExtra("extra_mac", "a4cf12000010"));
        Intent[] hostFailed = new Intent[1];
        assertTrue(until(() -> (hostFailed[0] = next()) != null, 10000));
        assertEquals(NewDeviceCloudConnectHostFailedActivity.class.getName(), hostFailed[0].getComponent().getClassName());
        // Finished so that this cloud step takes no further part once the phone rejoins Home.
        cloud.finish();

        // the phone has left the device's hotspot before the profile is sent
        join("Home");
        Activity config = AppRun.open(new Intent(app, com.ixlevik.air.app.screens.newdevice.NewDeviceConfigActivity.class)
                .putExtra("extra_target_wifi", "Home").putExtra("extra_target_wifi_pass", "home-pass1")
                .putExtra("extra_uhoo_wifi", DEVICE_AP));
        // The config step has already set its result when open returns, with no wait: the failure
        // screen's intent and the UHOO_NOT_CONNECTED result.
        Intent configFailed = shadowOf(config).getResultIntent();
        assertEquals(NewDeviceConfigFailedActivity.class.getName(), configFailed.getComponent().getClassName());
        assertEquals(ConfigResult.UHOO_NOT_CONNECTED, configFailed.getSerializableExtra("extra_config_result"));
        // No profile reached the device.
        assertNull(device.profile());

        // a MAC address the maker never produced
        Activity unknown = AppRun.open(new Intent(app, com.ixlevik.air.app.screens.newdevice.NewDeviceCloudConnectActivity.class)
                .putExtra("extra_mac", "a4cf12000099"));
        // An unknown MAC also ends the cloud step, and its result intent names the MAC-not-found
        // screen.
        assertTrue(until(unknown::isFinishing, 10000));
        assertEquals(NewDeviceCloudConnectMacNotFoundActivity.class.getName(),
                shadowOf(unknown).getResultIntent().getComponent().getClassName());

        // a hotspot whose device names no model the app knows
        device.close();
        // The old device is closed before a new one takes the same access point name; the
        // replacement is given no networks to see.
        device = new DeviceStandIn("Z9 0.1", DEVICE_AP);
        join(DEVICE_AP);
        Activity connecting = AppRun.open(new Intent(app, com.ixlevik.air.app.screens.newdevice.NewDeviceUhooWifiConnectingActivity.class)
                .putExtra("extra_target_wifi", "Home"));
        assertTrue(until(connecting::isFinishing, 5000));
        Intent connectFailed = shadowOf(connecting).getResultIntent();
        assertEquals(NewDeviceUhooWifiConnectFailedActivity.class.getName(), connectFailed.getComponent().getClassName());
        // The failure intent carries extra_is_invalid_uhoo set to true.
        assertTrue(connectFailed.getBooleanExtra("extra_is_invalid_uhoo", false));
    }

    @Test
    public void cloudStepGoesOnWhenTheHostFailedScreenReturnsOnTheHomeNetwork() throws Exception {
        AppRun.signIn("super@company.example", "Super-pass1");
        join(DEVICE_AP);

        // the phone is still on the device's hotspot: the cloud step opens the host-failed screen over itself
        ActivityController<com.ixlevik.air.app.screens.newdevice.NewDeviceCloudConnectActivity> cloud = Robolectric.buildActivity(
                com.ixlevik.air.app.screens.newdevice.NewDeviceCloudConnectActivity.class,
                new Intent(app, com.ixlevik.air.app.screens.newdevice.NewDeviceCloudConnectActivity.class).putExtra("extra_mac", "a4cf12000010")).setup();
        Intent[] hostFailed = new Intent[1];
        assertTrue(until(() -> (hostFailed[0] = next()) != null, 10000));
        assertEquals(NewDeviceCloudConnectHostFailedActivity.class.getName(), hostFailed[0].getComponent().getClassName());
        // Paused and stopped, as it would be under the host-failed screen.
        cloud.pause().stop();

        // there the user joins the home network and taps retry; the cloud step comes back and goes on to the region
        join("Home");
        // The phone is back on Home before the host-failed screen opens and its retry is tapped.
        Activity failed = AppRun.open(hostFailed[0]);
        failed.findViewById(R.id.btn_retry).performClick();
        cloud.restart();
        // The result is delivered after restart and before resume, the order Android uses for a
        // returning activity, so the cloud step has it when it resumes.
        shadowOf(cloud.get()).receiveResult(hostFailed[0], shadowOf(failed).getResultCode(), shadowOf(failed).getResultIntent());
        cloud.resume();
        Intent[] picker = new Intent[1];
        assertTrue(until(() -> (picker[0] = next()) != null, 10000));
        // On Home again, the cloud step goes on and starts the region picker.
        assertEquals(NewDeviceCloudConnectRegionActivity.class.getName(), picker[0].getComponent().getClassName());
    }

    @Test
    public void registerTappedAfterTheListsFailedToLoadLoadsThemThenRegisters() throws Exception {
        AppRun.signIn("admin@company.example", "Admin-pass1");

        // the register step opens while the servers can't be reached: no room types, no time zones
        StandInServer server = StandInServer.startShared();
        // Stopping the shared server makes the register screen's list loads fail.
        server.stop();
        Activity register;
        try {
            register = AppRun.open(new Intent(app, com.ixlevik.air.app.screens.newdevice.NewDeviceRegisterActivity.class)
                    .putExtra("extra_serial", "HM0000000001"));
            assertTrue(until(() -> register.findViewById(R.id.load_main).getVisibility() == View.GONE, 10000));
        } finally {
            // Restarted in finally so that the shared server runs for later tests even if the wait
            // fails.
            server.start();
        }

        // back in reach, the user names the device and taps register: the lists load; then a room and a second tap register it
        find(register.findViewById(R.id.view_name), EditText.class).setText("Lounge");
        // With the lists empty, this first tap loads them instead of registering; the wait below
        // is for both spinners to fill and the loading view to go.
        register.findViewById(R.id.btn_register).performClick();
        Spinner room = find(register.findViewById(R.id.view_room), Spinner.class);
        Spinner location = find(register.findViewById(R.id.view_location), Spinner.class);
        assertTrue(until(() -> room.getCount() > 0 && location.getCount() > 0
                && register.findViewById(R.id.load_main).getVisibility() == View.GONE, 10000));
        room.setSelection(2);
        // The second tap, with a room chosen, registers the device; room position 2 is stored as
        // roomTypeId 3.
        register.findViewById(R.id.btn_register).performClick();
        assertTrue(until(register::isFinishing, 10000));
        JsonObject kept = server.store().deviceState("HM0000000001");
        assertEquals("Lounge", kept.get("name").getAsString());
        assertEquals(3, kept.get("roomTypeId").getAsInt());
    }

    @Test
    public void offlineDeviceIsReconnectedThroughTheReset() throws Exception {
        MainActivity main = DeviceOptionsJobsTest.main("admin@company.example", "Admin-pass1");
        ViewPager pager = DeviceOptionsJobsTest.pager(main);
        // Page 0 of the pager is the summary, so a device's page is its index in the session's
        // device list plus one.
        int page = ((UhooApp) app).getSessionStore().getDevicesV2().indexOf(findDevice("HM0000000002")) + 1;
        pager.setCurrentItem(page);
        View[] connect = new View[1];
        // Waits until the page's fragment has a view with a shown connect button; pageView gives
        // null until that view exists.
        assertTrue(until(() -> (connect[0] = pageView(main, page, R.id.btnConnect)) != null && connect[0].isShown(), 10000));
        connect[0].performClick();

        Intent setup = next();
        // The connect button starts the setup chain as a reconnect of this device, passing its
        // name.
        assertTrue(setup.getBooleanExtra("extra_reconnect_device", false));
        assertEquals("Bedroom", setup.getStringExtra("extra_device_name"));
        Activity start = AppRun.open(setup);
        Activity reconnect = AppRun.open(next());
        // Choosing to set up a new Wi-Fi ends the reconnect step, and the first screen answers
        // with the reset instructions with extra_retry set.
        reconnect.findViewById(R.id.btn_setup_new_wifi).performClick();
        Activity reset = handOn(start, reconnect);
        assertEquals(DeviceResetActivity.class, reset.getClass());
        assertTrue(reset.getIntent().getBooleanExtra("extra_retry", false));
    }

    /** A view of the device page at the pager's position (its fragment is tagged by the pager). */
    private static View pageView(MainActivity main, int position, int id) {
        Fragment page = ((FragmentPagerAdapter) DeviceOptionsJobsTest.pager(main).getAdapter()).getItem(position);
        // Null while the fragment has no view, so callers keep retrying.
        return page.getView() == null ? null : page.getView().findViewById(id);
    }

    @Test
    public void preChecksListEachIssueAndThePortTestEachPort() throws Exception {
        NewDeviceStartActivity start = startHomeSetup("super@company.example", "Super-pass1");
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Location is off before the pre-check opens, so the list starts with a location row above
        // the Wi-Fi row.
        shadowOf(location).setLocationEnabled(false);
        Activity power = AppRun.open(next());
        power.findViewById(R.id.btn_blue).performClick();
        Activity precheck = handOn(start, power);
        assertEquals(java.util.Arrays.asList(app.getString(R.string.newdev_wifi_confirm_turn_on_location_v2),
                app.getString(R.string.newdev_pre_checks_confirm_wifi_title)), rowTitles(precheck));
        // the location row's screen sends the user to the phone's location settings
        ((RecyclerView) precheck.findViewById(R.id.recyclerView_pre_setup)).getChildAt(0).performClick();
        Activity details = AppRun.open(next());
        details.findViewById(R.id.btn_main).performClick();
        // The main button of the location row's screen starts the system location settings.
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(details).getNextStartedActivity().getAction());

        // the user turns location on: the list is checked again
        shadowOf(location).setLocationEnabled(true);
        // After location is turned on, PROVIDERS_CHANGED is broadcast and the looper is idled;
        // only the Wi-Fi row is left.
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList(app.getString(R.string.newdev_pre_checks_confirm_wifi_title)), rowTitles(precheck));
        RecyclerView checks = precheck.findViewById(R.id.recyclerView_pre_setup);
        checks.getChildAt(0).findViewById(R.id.btn_confirm).performClick();
        assertTrue(AppRun.runUntil(precheck::isFinishing, 15000));
        // Confirming the Wi-Fi row finishes the pre-check with the home SSID in its result.
        assertEquals("Home", shadowOf(precheck).getResultIntent().getStringExtra("extra_target_wifi"));

        // the port test as the list opens it, first with the servers out of reach
        StandInServer server = StandInServer.startShared();
        server.stop();
        Activity test;
        try {
            test = AppRun.open(portTest());
            // The buttons show once the port checks have failed with the server down.
            assertTrue(AppRun.runUntil(() -> test.findViewById(R.id.view_buttons).isShown(), 10000));
        } finally {
            server.start();
        }
        assertEveryPortBlocked(test);
        test.findViewById(R.id.btn_retry).performClick();
        // Retried with the server back, the port test passes and finishes with RESULT_OK.
        assertTrue(AppRun.runUntil(test::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(test).getResultCode());
    }

    @Test
    public void portTestWaitsOutAWifiBlipAndShowsWhatItFound() throws Exception {
        // the port test with the servers out of reach fails; the user retries and the phone's Wi-Fi blips meanwhile
        StandInServer server = StandInServer.startShared();
        server.stop();
        Activity test;
        try {
            test = AppRun.open(portTest());
            assertTrue(AppRun.runUntil(() -> test.findViewById(R.id.view_buttons).isShown(), 10000));
            // Retry is tapped while the server is still down, and the network drops and returns
            // during that retry.
            test.findViewById(R.id.btn_retry).performClick();
            AppRun.networkLostAndBack(connectivity.getActiveNetwork());
            // The wait ends when the screen either finishes or shows its buttons again.
            assertTrue(AppRun.runUntil(() -> test.isFinishing() || test.findViewById(R.id.view_buttons).isShown(), 10000));
        } finally {
            server.start();
        }
        // With the server down throughout, the retry can't pass: the screen ends on the failure
        // view with the same blocked ports instead of finishing.
        assertFalse(test.isFinishing());
        assertEveryPortBlocked(test);
    }

    /** The port test as the pre-check list opens it: Home Wi-Fi, no device region. */
    private Intent portTest() {
        // The NONE region and HOME type, as the pre-check list passes them.
        return new Intent(app, ConnectionTestActivity.class).putExtra("extra_target_wifi", "Home")
                .putExtra("extra_device_server", ConnectionTester.ServerRegion.NONE).putExtra("extra_device_type", DeviceType.HOME);
    }

    /** The port test's failure: its title, and all four ports named as blocked. */
    private void assertEveryPortBlocked(Activity test) {
        assertEquals(app.getString(R.string.newdev_wifi_check_failed_v2), text(test, R.id.txt_title));
        // The error string is formatted with all four host and port pairs joined by commas, in
        // this order.
        assertEquals(app.getString(R.string.newdev_wifi_check_blocked_port_v2, "api.airmonitor.example (port 80), "
                + "api.airmonitor.example (port 443), device.airmonitor.example (port 8466), device-eu.airmonitor.example (port 8466)"),
                text(test, R.id.txt_error));
    }

    private static java.util.List<String> rowTitles(Activity precheck) {
        // Lays the list out so that every row is a child, then collects each row's title in order.
        RecyclerView checks = precheck.findViewById(R.id.recyclerView_pre_setup);
        checks.measure(1000, 2000);
        checks.layout(0, 0, 1000, 2000);
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < checks.getChildCount(); i++) {
            titles.add(((TextView) checks.getChildAt(i).findViewById(R.id.txt_pre_check_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void resetInstructionsLeadBackToThePreChecks() throws Exception {
        NewDeviceStartActivity start = startHomeSetup("super@company.example", "Super-pass1");
        Activity power = AppRun.open(next());
        power.findViewById(R.id.btn_not_blue).performClick();
        DeviceResetActivity reset = (DeviceResetActivity) handOn(start, power);
        // The reset screen's three pages are read in order by the tag FragmentPagerAdapter gives
        // its page fragments, android:switcher:<pager id>:<position>; each positive tap moves on,
        // and idling lets the next page attach.
        int[] titles = {R.string.newdev_reset1_title, R.string.newdev_reset2_title, R.string.newdev_reset3_title};
        for (int page = 0; page < titles.length; page++) {
            View shown = reset.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_devices + ":" + page).getView();
            assertEquals(app.getString(titles[page]), ((TextView) shown.findViewById(R.id.txt_reset_title)).getText().toString());
            shown.findViewById(R.id.btn_positive).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The last positive tap ends the reset, and the first screen starts the pre-check list
        // again for a Home device.
        Activity precheck = handOn(start, reset);
        assertEquals(com.ixlevik.air.ui.setup.precheck.PreSetupListActivity.class, precheck.getClass());
        assertEquals(DeviceType.HOME, precheck.getIntent().getSerializableExtra("extra_device_type"));
    }

    @Test
    public void supportGetsTheFailedSetupAndThanks() throws Exception {
        AppRun.signIn("super@company.example", "Super-pass1");
        // the failure screen as the configuration step opens it after a wrong password
        Activity configFailed = AppRun.open(new Intent(app, NewDeviceConfigFailedActivity.class).putExtra("extra_target_wifi", "Home")
                .putExtra("extra_target_wifi_pass", "not-the-pass").putExtra("extra_uhoo_wifi", DEVICE_AP)
                .putExtra("extra_mac_address", "a4cf12000010")
                .putExtra("extra_config_result", ConfigResult.WRONG_WIFI_PASSWORD));
        // The failure screen, opened as the config step would open it after a wrong password,
        // answers contact support by setting the support form's intent as its result.
        configFailed.findViewById(R.id.btn_contact_support).performClick();

        Activity support = AppRun.open(shadowOf(configFailed).getResultIntent());
        EditText mac = support.findViewById(R.id.et_mac_address);
        assertEquals("a4cf12000010", mac.getText().toString());
        // The MAC is filled in from the failure screen's extra and can't be edited.
        assertFalse(mac.isEnabled());
        ((EditText) support.findViewById(R.id.et_details)).setText("The light blinks green.");
        support.findViewById(R.id.btn_send).performClick();
        // Sending finishes the form with the thanks screen's intent as its result.
        assertTrue(AppRun.runUntil(support::isFinishing, 10000));

        Activity thanks = AppRun.open(shadowOf(support).getResultIntent());
        assertEquals(com.ixlevik.air.ui.setup.contactsupport.ContactSupportSuccessActivity.class, thanks.getClass());
        thanks.findViewById(R.id.btn_close).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(thanks).getResultCode());
        // The first feedback entry the server stored carries the sender, the MAC, the setup error
        // as a string and the user's text.
        JsonObject report = StandInServer.startShared().store().feedbackState().get(0).getAsJsonObject();
        assertEquals("super@company.example", report.get("from").getAsString());
        assertEquals("a4cf12000010", report.get("macAddress").getAsString());
        assertEquals("3", report.get("error").getAsString());
        assertEquals("The light blinks green.", report.get("description").getAsString());
    }

    @Test
    public void walkthroughReturnsTheNewSerialToTheMainScreen() throws Exception {
        MainActivity main = DeviceOptionsJobsTest.main("admin@company.example", "Admin-pass1");
        // For this admin account, the drawer's devices button opens the chooser sheet.
        main.findViewById(R.id.btn_drawer_devices).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        inSheet(main, R.id.uhooHomeBtn).performClick();
        Intent setup = next();
        NewDeviceStartActivity start = Robolectric.buildActivity(NewDeviceStartActivity.class, setup).setup().get();

        // the walkthrough as the chain starts it once the register step has saved the device
        shadowOf(start).receiveResult(next(), 11,
                new Intent(app, WalkthroughActivity.class).putExtra("extra_updated_device_serial", "HM0000000002"));
        // The screen the first screen starts in answer to that register result is opened as the
        // walkthrough.
        Activity walkthrough = AppRun.open(next());
        ((ViewPager) walkthrough.findViewById(R.id.pager_walkthrough)).setCurrentItem(3);
        // Moving to page 3 and idling attaches its message fragment, whose start button finishes
        // the walkthrough.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment page : ((AppCompatActivity) walkthrough).getSupportFragmentManager().getFragments()) {
            if (page instanceof WalkthroughMessageFragment) page.getView().findViewById(R.id.btn_start).performClick();
        }
        assertTrue(walkthrough.isFinishing());

        // Drops the queued start before the result is passed back, as handOn does.
        next();
        shadowOf(start).receiveResult(walkthrough.getIntent(), shadowOf(walkthrough).getResultCode(), shadowOf(walkthrough).getResultIntent());
        // The first screen ends the chain with RESULT_OK, and its result intent is handed on to
        // the main screen.
        assertEquals(Activity.RESULT_OK, shadowOf(start).getResultCode());
        shadowOf(main).receiveResult(setup, shadowOf(start).getResultCode(), shadowOf(start).getResultIntent());
        // the main screen reloads the devices and is handed the serial to show
        MutableLiveData<Triple<Boolean, String, String>> shown =
                new ViewModelProvider(main, main.viewModelFactory).get(MainViewModel.class).getResultPair();
        // The main screen's own view model, fetched with its factory, reports the triple of true,
        // the serial and null.
        assertTrue(AppRun.runUntil(() -> shown.getValue() != null, 10000));
        assertEquals(new Triple<>(true, "HM0000000002", null), shown.getValue());
        // a second later the pager shows the new device's own page (the summary comes first)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        int index = ((UhooApp) app).getSessionStore().getDevicesV2().indexOf(findDevice("HM0000000002"));
        ViewPager pager = DeviceOptionsJobsTest.pager(main);
        // The pager's current item is the device's list index plus one, and that page's fragment
        // is added.
        assertEquals(index + 1, pager.getCurrentItem());
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(index + 1).isAdded());
    }

    private com.ixlevik.air.data.remote.models.DeviceV2 findDevice(String serial) {
        // Linear search by serial; null when no device matches.
        for (com.ixlevik.air.data.remote.models.DeviceV2 d : ((UhooApp) app).getSessionStore().getDevicesV2()) {
            if (serial.equals(d.getSerialNumber())) return d;
        }
        return null;
    }

    @Test
    public void setupRulesRoleGateShortPasswordEmptyNameAndRefusedRegistration() throws Exception {
        // a USER of a CLIENT account is told that setup is disabled instead of seeing the chooser
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppRun.signIn("user@client.example", "User-pass1")).setup().get();
        main.findViewById(R.id.btn_drawer_devices).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag(SelectDeviceFragment.Companion.getTag()));
        // The notice is found by its tag, and its dialog is searched for a TextView with exactly
        // the disabled-setup text.
        DialogFragment notice = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("MessageBottomSheetDialog");
        assertNotNull(find(notice.getDialog().getWindow().getDecorView(), TextView.class, app.getString(R.string.device_setup_disabled_error)));

        // a home Wi-Fi password of 7 characters is refused before anything is sent
        join(DEVICE_AP);
        Activity details = AppRun.open(new Intent(app, com.ixlevik.air.app.screens.newdevice.NewDeviceDetailsConfirmActivity.class)
                .putExtra("extra_target_wifi", "Home").putExtra("extra_uhoo_wifi", DEVICE_AP));
        assertTrue(until(() -> details.findViewById(R.id.load_main).getVisibility() == View.GONE, 5000));
        EditText password = find(details.findViewById(R.id.view_password), EditText.class);
        // "short12" has 7 characters, below the minimum of 8, so connect is disabled and the field
        // shows its error; "home-pass1", with 10 characters, enables it.
        password.setText("short12");
        assertFalse(details.findViewById(R.id.btn_connect).isEnabled());
        assertEquals("The Wi-Fi password must be 8 to 32 characters long.",
                ((TextView) details.findViewById(R.id.view_password).findViewById(R.id.txt_error)).getText().toString());
        password.setText("home-pass1");
        assertTrue(details.findViewById(R.id.btn_connect).isEnabled());

        // an empty device name is refused on the screen; a device the user doesn't own is refused by the server
        join("Home");
        Activity register = AppRun.open(new Intent(app, com.ixlevik.air.app.screens.newdevice.NewDeviceRegisterActivity.class)
                .putExtra("extra_serial", "HM0000000001"));
        assertTrue(until(() -> register.findViewById(R.id.load_main).getVisibility() == View.GONE, 10000));
        EditText name = find(register.findViewById(R.id.view_name), EditText.class);
        // A name made only of spaces is refused on the screen, before any request is made.
        name.setText("   ");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals(app.getString(R.string.invalid_device_name), ((TextView) register.findViewById(R.id.view_name).findViewById(R.id.txt_error)).getText().toString());
        name.setText("Mine now");
        register.findViewById(R.id.btn_register).performClick();
        // The server's refusal shows in a dialog within 10 seconds; the screen stays open and the
        // stored name is unchanged.
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        assertEquals("Only the owner of Living room can do this.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(register.isFinishing());
        assertEquals("Living room", StandInServer.startShared().store().deviceState("HM0000000001").get("name").getAsString());
    }

    private static TextView find(View view, Class<TextView> type, String text) {
        // Depth-first search for a TextView whose text equals text exactly; null when none
        // matches.
        if (type.isInstance(view) && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}

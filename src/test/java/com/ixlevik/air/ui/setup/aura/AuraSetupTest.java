/*
 * Drives the Aura device setup screens end to end under Robolectric: each test signs in through
 * AppRun, opens screens one after another from the Intent the previous screen started, and checks
 * both what the screens show and what the server's store recorded. The helpers next and open work
 * as a pair: next waits for the Intent a screen starts, and open checks that Intent's target class
 * and builds that activity. Device-side steps use a DeviceStandIn together with
 * joinEachAccessPoint, which plays the system's part of WifiConnector's network request while the
 * main looper's clock is advanced. The session store's Aura device lists, which the scanner loads,
 * are the state most waits poll. Spinner selection behaviour is switched on in @Before and reset
 * in @After for each test.
 */
package com.ixlevik.air.ui.setup.aura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ixlevik.air.AppRun;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.data.remote.models.AuraDevice;
import com.ixlevik.air.data.remote.models.Building;
import com.ixlevik.air.ui.setup.aura.building.AddNewBuildingActivity;
import com.ixlevik.air.ui.setup.aura.building.DeviceDetailsActivity;
import com.ixlevik.air.ui.setup.aura.building.ImportDeviceActivity;
import com.ixlevik.air.ui.setup.aura.building.ImportErrorActivity;
import com.ixlevik.air.ui.setup.aura.building.ImportSuccessActivity;
import com.ixlevik.air.ui.setup.aura.building.SelectBuildingActivity;
import com.ixlevik.air.ui.setup.aura.main.SetupDeviceActivity;
import com.ixlevik.air.ui.setup.aura.main.SetupErrorActivity;
import com.ixlevik.air.ui.setup.contactsupport.ContactSupportActivity;
import com.ixlevik.air.ui.setup.aura.main.WiFiDetailsActivity;
import com.ixlevik.air.ui.main.MainActivity;
import com.ixlevik.air.ui.setup.aura.scanner.ScannerActivity;
import com.ixlevik.air.ui.setup.aura.start.ConnectionTypeActivity;
import com.ixlevik.air.ui.setup.aura.start.ConnectionTypeActivity.ConnectionType;
import com.ixlevik.air.ui.setup.aura.start.IncompleteImportActivity;
import com.ixlevik.air.ui.setup.aura.start.InstructionsActivity;
import com.ixlevik.air.ui.setup.aura.start.SelectDeviceFragment;
import com.uhooair.biz.R;

import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import app.netconfig.model.ConfigResult;
import app.transmit.WifiConnector;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.api.StandInServer;
import standin.device.DeviceStandIn;

/** Aura setup from the app's start against the API stand-in and the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuraSetupTest {
    /**
     * The application context cast to UhooApp; its session store holds the signed-in user and the
     * Aura device lists that the helpers poll.
     */
    private final UhooApp app = ApplicationProvider.getApplicationContext();
    /**
     * Assigned afresh before each test; tests read server.store() to check what the app's requests
     * changed on the server side.
     */
    private StandInServer server;

    @Before
    public void startStandIn() throws Exception {
        server = AppRun.standIn();
        // Spinners report a new selection as Android does (on layout, and only when it changed), not at every
        // setSelection call as Robolectric's legacy shadow does by default.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void legacySpinners() {
        // Clearing the property returns spinners to Robolectric's default behaviour, so tests
        // outside this class are not affected by the switch made in @Before.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** The screen the activity starts next, once it has. */
    private static Intent next(Activity activity) throws InterruptedException {
        // A one-element array is used because a lambda cannot assign a local variable.
        // getNextStartedActivity consumes the Intent it returns, so the same start is never seen
        // twice.
        Intent[] next = new Intent[1];
        // The condition both stores the Intent and tests it, polling for at most 15 s.
        AppRun.runUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 15000);
        return next[0];
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // A flow that went to another screen fails here with both class names. This assumes the
        // Intent names an explicit component.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be found and clicked.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The rows of a list, laid out as on a screen. */
    private static View row(RecyclerView list, int index) {
        // A RecyclerView attaches child rows only after measure and layout. Here the width is
        // exactly 1080 px and the height may grow to 4000 px, so every row that fits in that
        // height is attached. Laying out again on each call picks up rows added since the previous
        // call.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // Returns null past the last attached row; macs uses that to end its loop, and tests use
        // it to assert that a list has no further row.
        return list.getChildAt(index);
    }

    /** Signs in, opens the main screen and taps Aura in the add-device chooser; the Intent the chooser starts. */
    private static Intent chooseAura(String email, String password) throws Exception {
        // The Intent from AppRun.signIn starts the main screen as the signed-in user.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppRun.signIn(email, password)).setup().get();
        main.findViewById(R.id.btn_drawer_devices).performClick();
        // The chooser sheet appears as a fragment after the click has been processed, so the test
        // waits up to 5 s for its tag before looking it up.
        AppRun.runUntil(() -> main.getSupportFragmentManager().findFragmentByTag(SelectDeviceFragment.Companion.getTag()) != null, 5000);
        SelectDeviceFragment sheet = (SelectDeviceFragment) main.getSupportFragmentManager().findFragmentByTag(SelectDeviceFragment.Companion.getTag());
        sheet.requireView().findViewById(R.id.uhooAuraBtn).performClick();
        // The screen started depends on the account: ConnectionTypeActivity in one test, and
        // IncompleteImportActivity for the admin whose devices are set aside but not yet imported.
        return next(main);
    }

    /** The MAC addresses a list of scanned devices shows. */
    private static List<String> macs(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        List<String> shown = new ArrayList<>();
        // row is called twice for each index, and each call lays the list out again; the first
        // null ends the list.
        for (int i = 0; row(list, i) != null; i++) {
            // The shown text is the MAC as the app formats it, upper case without colons, e.g.
            // a4:cf:12:00:01:11 is expected as A4CF12000111.
            shown.add(((TextView) row(list, i).findViewById(R.id.macAddressTv)).getText().toString());
        }
        return shown;
    }

    private static String qr(String serialNumber, String macAddress) {
        // For example, qr("AU0000000011", mac) gives a JSON object with deviceType aura, that MAC,
        // the serial and wifiName Aura_AU0000000011.
        return "{\"deviceType\":\"aura\",\"macAddress\":\"" + macAddress + "\",\"serialNumber\":\"" + serialNumber
                + "\",\"wifiName\":\"Aura_" + serialNumber + "\"}";
    }

    /**
     * The host's camera reads a QR code: the decoder hands the scanner view its result (which it takes only while the
     * app has asked for one), then the replies run until the scanner's message tells the outcome. The scanner asks
     * again 2 s after its message.
     */
    private static void scan(ScannerActivity scanner, String payload) throws Exception {
        // Advancing 2 s of looper time lets the scanner's repeat request from an earlier scan fire
        // before the next result is injected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        BarcodeView view = ((DecoratedBarcodeView) scanner.findViewById(R.id.barcodeScanner)).getBarcodeView();
        // resultHandler is a private field of BarcodeView; posting a decode-succeeded message to
        // it hands over a result the same way the decoder thread does.
        Field handler = BarcodeView.class.getDeclaredField("resultHandler");
        handler.setAccessible(true);
        ((Handler) handler.get(view)).obtainMessage(com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result(payload, null, null, BarcodeFormat.QR_CODE), null)).sendToTarget();
        TextView message = scanner.findViewById(R.id.scannerMsgTv);
        // Waits up to 10 s for the message to change from its initial text, which marks that the
        // scanner has finished handling the result.
        AppRun.runUntil(() -> !message.getText().toString().equals(scanner.getString(R.string.scanner_initial_msg)), 10000);
    }

    /** The scanner as the pre-setup list opens it for a Wi-Fi Aura, once it has loaded the two devices set aside for the user. */
    private ScannerActivity openScanner() throws InterruptedException {
        // The extras carry the target network name and the WIFI connection type, which the scanner
        // uses when it checks scanned codes.
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, new Intent(ApplicationProvider.getApplicationContext(), ScannerActivity.class)
                .putExtra("extra_target_wifi", "Office-WiFi").putExtra("extra_connection_type", ConnectionType.WIFI)).setup().get();
        // Both the device list and its cache must hold the two devices the server has set aside
        // for the user before a test scans or goes on.
        AppRun.runUntil(() -> app.getSessionStore().getAuraDevices().size() == 2 && app.getSessionStore().getAuraDevicesCache().size() == 2, 10000);
        return scanner;
    }

    /** Lets the main looper's clock run until the condition holds (at most two minutes of it). */
    private static boolean advanceUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // 480 rounds of 250 ms give at most 120 s of looper time. The 10 ms real sleep in each
        // round gives background threads time to post their results to the looper.
        for (int i = 0; i < 480 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(10);
        }
        // Checks once more so the caller learns whether the condition held or the time ran out;
        // some callers ignore the answer.
        return condition.getAsBoolean();
    }

    /**
     * The host's part while the devices are set up: as the app asks for each device's access point, the phone joins
     * it (the device stand-in answers there) and the system reports the network; or, for the devices given, reports
     * that the network is not there.
     */
    private void joinEachAccessPoint(String... unreachable) throws Exception {
        // requestedNetwork holds the NetworkCallback that WifiConnector registered while it asks
        // for a device's access point; a non-null value means a request is waiting for the
        // system's answer.
        Field requested = WifiConnector.class.getDeclaredField("requestedNetwork");
        requested.setAccessible(true);
        WifiConnector connector = WifiConnector.getInstance(app);
        // Iterates over a copy in the cache's order, so changes the app makes to the cache during
        // setup do not disturb the loop.
        for (AuraDevice device : new ArrayList<>(app.getSessionStore().getAuraDevicesCache())) {
            // A device still NOT_STARTED when its turn comes, or one that never becomes
            // IN_PROGRESS with a pending request within the allowed time, means no more access
            // points will be asked for.
            if (device.getSetupStatus() == AuraDevice.SetupStatus.NOT_STARTED || !advanceUntil(() -> device.getSetupStatus() == AuraDevice.SetupStatus.IN_PROGRESS && field(requested, connector) != null)) {
                return; // the setup has ended
            }
            ConnectivityManager.NetworkCallback system = (ConnectivityManager.NetworkCallback) field(requested, connector);
            // A listed serial gets onUnavailable, as when the access point cannot be found, and
            // the loop moves on without waiting for the device's status.
            if (Arrays.asList(unreachable).contains(device.getSerialNumber())) {
                system.onUnavailable();
                continue;
            }
            // The connection info reports the device's Wi-Fi name as the current SSID, so
            // WifiManager shows the phone on that device's network when the app reads it.
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(device.getWiFiName());
            shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
            // Reporting the network as available lets WifiConnector go on and talk to the device
            // over it.
            system.onAvailable(ShadowNetwork.newInstance(7));
            // Waits until the device leaves IN_PROGRESS, whether it succeeds or fails, so the
            // request read for the next device is really that device's.
            advanceUntil(() -> device.getSetupStatus() != AuraDevice.SetupStatus.IN_PROGRESS);
        }
    }

    private static Object field(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            // Wrapping the checked exception lets this helper be called inside BooleanSupplier
            // lambdas, which cannot throw it.
            throw new AssertionError(e);
        }
    }

    /** The scanner (which loads the devices set aside for the user, all selected), its list confirmed; the Wi-Fi details screen it opens. */
    private WiFiDetailsActivity wifiDetails() throws Exception {
        ScannerActivity scanner = openScanner();
        // Begin import and then confirm; both devices are selected, as the scanner loads them.
        scanner.findViewById(R.id.beginImportTv).performClick();
        scanner.findViewById(R.id.confirmBtn).performClick();
        // No wait here: the Wi-Fi details screen is expected to be started directly by the confirm
        // click.
        return open(WiFiDetailsActivity.class, shadowOf(scanner).getNextStartedActivity());
    }

    /** The password typed and confirmed; the setup screen that opens. */
    private static SetupDeviceActivity confirm(WiFiDetailsActivity details, String password) {
        ((EditText) details.findViewById(R.id.wiFiPasswordEt)).setText(password);
        // The Intent is read without waiting, so the setup screen must be started by the click
        // itself.
        details.findViewById(R.id.confirmBtn).performClick();
        return open(SetupDeviceActivity.class, shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void connectionTypeLeadsToItsInstructions() throws Exception {
        // The super account has no devices set aside, so the chooser leads straight to the
        // connection types.
        ConnectionTypeActivity types = open(ConnectionTypeActivity.class, chooseAura("super@company.example", "Super-pass1"));
        RecyclerView list = types.findViewById(R.id.connectionTypeRecyclerView);
        // Row 1 is expected to be the SIM card option, which the next line checks by its label.
        View sim = row(list, 1);
        assertEquals(types.getString(R.string.sim_card), ((TextView) sim.findViewById(R.id.typeTv)).getText().toString());
        sim.performClick();
        types.findViewById(R.id.nextButton).performClick();

        InstructionsActivity instructions = open(InstructionsActivity.class, next(types));
        assertEquals(types.getString(R.string.aura_sim_title),
                ((TextView) instructions.findViewById(R.id.auraSetupTitleTv)).getText().toString());
    }

    @Test
    public void scannedDevicesAreSortedByStatusTheNewOnePairedAndAPendingOneHandedOn() throws Exception {
        // Tests in this class call signIn only for its side effect on the session; the Intent it
        // returns is not used.
        AppRun.signIn("admin@company.example", "Admin-pass1");
        ScannerActivity scanner = openScanner();
        TextView message = scanner.findViewById(R.id.scannerMsgTv);
        // The first code is a device new to the account; the second is expected to land in the
        // conflict list.
        scan(scanner, qr("AU0000000011", "a4:cf:12:00:01:11"));
        assertEquals(scanner.getString(R.string.scan_successful), message.getText().toString());
        scan(scanner, qr("AU0000000012", "a4:cf:12:00:01:12"));

        scanner.findViewById(R.id.beginImportTv).performClick();
        // Gives the app 100 ms to sort the scanned and set-aside devices into their three lists.
        AppRun.runFor(100);
        assertEquals(Arrays.asList("A4CF12000111"), macs(scanner, R.id.auraListNewRecyclerView));
        assertEquals(Arrays.asList("A4CF12000110", "A4CF12000113"), macs(scanner, R.id.auraListPendingRecyclerView));
        assertEquals(Arrays.asList("A4CF12000112"), macs(scanner, R.id.auraListConflictRecyclerView));
        // Scanning AU0000000011 has paired it with the signed-in admin on the server.
        assertEquals("admin@company.example", server.store().deviceState("AU0000000011").get("owner").getAsString());

        // The action button of the first pending row (A4CF12000110) opens a transfer sheet inside
        // the list's fragment.
        row(scanner.findViewById(R.id.auraListPendingRecyclerView), 0).findViewById(R.id.actionBtn).performClick();
        AppRun.runFor(100);
        // The fragment under tag "2" holds the transfer sheet as a child fragment.
        Fragment list = scanner.getSupportFragmentManager().findFragmentByTag("2");
        View sheet = list.getChildFragmentManager().getFragments().get(0).requireView();
        ((EditText) sheet.findViewById(R.id.emailEt)).setText("super@company.example");
        sheet.findViewById(R.id.transferBtn).performClick();
        // The sheet closes once the transfer has gone through, and the pending list then drops to
        // one row.
        AppRun.runUntil(() -> list.getChildFragmentManager().getFragments().isEmpty(), 10000);
        AppRun.runUntil(() -> macs(scanner, R.id.auraListPendingRecyclerView).size() == 1, 10000);
        assertEquals(Arrays.asList("A4CF12000113"), macs(scanner, R.id.auraListPendingRecyclerView));
        // The server records the email the device was handed to.
        assertEquals("super@company.example", server.store().deviceState("AU0000000010").get("linkedEmail").getAsString());
    }

    @Test
    public void theWifiNameAndPasswordGoToEachDeviceInTurn() throws Exception {
        AppRun.signIn("admin@company.example", "Admin-pass1");
        // The device is set to see Office-WiFi with password office-pass-1; try-with-resources
        // closes it after the test.
        try (DeviceStandIn device = new DeviceStandIn("R1 2.3", "Aura").sees("Office-WiFi", 3, "office-pass-1")) {
            SetupDeviceActivity setup = confirm(wifiDetails(), "office-pass-1");
            // No serials are listed, so every access point is joined.
            joinEachAccessPoint();

            for (AuraDevice each : app.getSessionStore().getAuraDevicesCache()) {
                assertEquals(AuraDevice.SetupStatus.SUCCESS, each.getSetupStatus());
            }
            // The progress text is expected to read 2 of 2 devices when both are done.
            assertEquals(setup.getString(R.string.setting_up_devices, 2, 2, setup.getString(R.string.devices)),
                    ((TextView) setup.findViewById(R.id.importingTv)).getText().toString());
            assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
            // A successful setup goes on to the building picker.
            open(SelectBuildingActivity.class, next(setup));
            // One DeviceStandIn answers for every access point, so its profile and name hold what
            // the last device set up was sent: the name is Aeris plus the MAC of AU0000000013, the
            // second device.
            assertEquals("Office-WiFi", device.profile().get("ssid"));
            assertEquals("office-pass-1", device.profile().get("password"));
            assertEquals("AerisA4CF12000113", device.name());
        }
    }

    /** The device, which can't join the network, is not found on it: its search ends on the test clock (robolectric.properties). */
    @Test
    public void aWrongPasswordSendsTheUserBackToTheWifiDetails() throws Exception {
        AppRun.signIn("admin@company.example", "Admin-pass1");
        try (DeviceStandIn device = new DeviceStandIn("R1 2.3", "Aura").sees("Office-WiFi", 3, "office-pass-1")) {
            WiFiDetailsActivity details = wifiDetails();
            SetupDeviceActivity setup = confirm(details, "wrong-pass-1");
            // With the wrong password the first device fails, and the loop stops when the second
            // one's turn comes.
            joinEachAccessPoint();

            List<AuraDevice> devices = app.getSessionStore().getAuraDevicesCache();
            assertEquals(ConfigResult.WRONG_WIFI_PASSWORD, devices.get(0).getConfigResultError());
            // the other device is not tried
            assertEquals(AuraDevice.SetupStatus.NOT_STARTED, devices.get(1).getSetupStatus());
            assertTrue(setup.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(setup).getResultCode());
            // receiveResult hands the details screen the cancelled result, as the system would
            // when the setup screen finishes, because separately built activities are not linked
            // by Robolectric.
            shadowOf(details).receiveResult(setup.getIntent(), Activity.RESULT_CANCELED, null);
            assertEquals(View.VISIBLE, details.findViewById(R.id.wrongWiFiTv).getVisibility());
            // After a wrong password the confirm button offers to confirm and restart.
            assertEquals(details.getString(R.string.confirm_and_restart), ((TextView) details.findViewById(R.id.confirmBtn)).getText().toString());
        }
    }

    @Test
    public void aBuildingIsAddedThroughThePlaceSearchAndPicked() throws Exception {
        AppRun.signIn("admin@company.example", "Admin-pass1");
        SelectBuildingActivity select = open(SelectBuildingActivity.class, new Intent(app, SelectBuildingActivity.class));
        RecyclerView list = select.findViewById(R.id.bldgRecyclerView);
        // Waits for the buildings to load; the account's list is expected to hold one entry.
        AppRun.runUntil(() -> list.getAdapter().getItemCount() == 1, 10000);
        // "Head office" is a partner company's building: not offered
        assertEquals("Warehouse", ((TextView) row(list, 0)).getText().toString());
        // Next stays off until a building is picked.
        assertFalse(select.findViewById(R.id.nextBtn).isEnabled());

        select.findViewById(R.id.addNewBldgBtn).performClick();
        AddNewBuildingActivity add = open(AddNewBuildingActivity.class, next(select));
        EditText search = add.findViewById(R.id.places_autocomplete_search_input);
        search.setText("Harbour Lab");
        // The IME search action runs the place search for the typed text and fills the form from
        // the place found.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        add.findViewById(R.id.saveBtn).performClick();
        Intent details = next(add);
        assertEquals(DeviceDetailsActivity.class.getName(), details.getComponent().getClassName());
        Building added = (Building) details.getSerializableExtra("extra_building");
        assertEquals("Harbour Lab", added.getBuildingName());
        // Index 2 is the third building in the server's store, after the two it starts with (the
        // last test in this class checks that count).
        assertEquals(added.getBuildingId(), server.store().buildingState().get(2).getAsJsonObject().get("buildingId").getAsString());
        assertEquals("Harbour Lab", server.store().buildingState().get(2).getAsJsonObject().get("address").getAsString());

        SelectBuildingActivity again = open(SelectBuildingActivity.class, new Intent(app, SelectBuildingActivity.class));
        RecyclerView reloaded = again.findViewById(R.id.bldgRecyclerView);
        // A new picker reloads from the server and now shows two buildings, the added one second.
        AppRun.runUntil(() -> reloaded.getAdapter().getItemCount() == 2, 10000);
        row(reloaded, 1).performClick();
        again.findViewById(R.id.nextBtn).performClick();
        // The picked building is passed on under the same extra key as the add screen uses.
        assertEquals(added.getBuildingId(), ((Building) next(again).getSerializableExtra("extra_building")).getBuildingId());
    }

    @Test
    public void thePickedPlacesNameIsEditedBeforeSaving() throws Exception {
        AppRun.signIn("admin@company.example", "Admin-pass1");
        AddNewBuildingActivity add = open(AddNewBuildingActivity.class, new Intent(app, AddNewBuildingActivity.class));
        EditText search = add.findViewById(R.id.places_autocomplete_search_input);
        search.setText("Harbour Lab");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        EditText name = add.findViewById(R.id.buildingNameEtBase);
        // The place search copies the place's name into the editable name field.
        assertEquals("Harbour Lab", name.getText().toString());
        name.setText("Harbour Lab East");
        add.findViewById(R.id.saveBtn).performClick();
        Building added = (Building) next(add).getSerializableExtra("extra_building");
        assertEquals("Harbour Lab East", added.getBuildingName());
        // The edited name, not the place's name, is what the server stores.
        assertEquals("Harbour Lab East", server.store().buildingState().get(2).getAsJsonObject().get("buildingName").getAsString());

        SelectBuildingActivity select = open(SelectBuildingActivity.class, new Intent(app, SelectBuildingActivity.class));
        RecyclerView list = select.findViewById(R.id.bldgRecyclerView);
        AppRun.runUntil(() -> list.getAdapter().getItemCount() == 2, 10000);
        assertEquals("Harbour Lab East", ((TextView) row(list, 1)).getText().toString());
    }

    /** The devices set aside for the user, as the scanner loads them; DeviceDetails as the building picker opens it. */
    private DeviceDetailsActivity openDetails() throws Exception {
        // Only the loading of the set-aside devices into the session store matters; the scanner
        // itself is not used further.
        openScanner();
        // The building id b2 is later checked as the buildingId the server stores for imported
        // devices.
        Building warehouse = new Building("b2", "Warehouse", "9 Example Quay", "1.2650", "103.8200", Collections.emptyList(), false);
        DeviceDetailsActivity details = open(DeviceDetailsActivity.class,
                new Intent(app, DeviceDetailsActivity.class).putExtra("extra_building", warehouse));
        RecyclerView devices = details.findViewById(R.id.devicesRecyclerView);
        // The list gets its adapter only once the devices have been loaded.
        AppRun.runUntil(() -> devices.getAdapter() != null, 10000);
        return details;
    }

    /** A spinner of the form above the device rows (which have room and floor spinners of their own). */
    private static Spinner formSpinner(Activity activity, int id) {
        // The form's fields are direct children of the device list's parent. activity.findViewById
        // could return a row's spinner with the same id, so only those direct children are
        // searched.
        android.view.ViewGroup form = (android.view.ViewGroup) activity.findViewById(R.id.devicesRecyclerView).getParent();
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i).getId() == id) return (Spinner) form.getChildAt(i);
        }
        // Null when no direct child of the form has the id.
        return null;
    }

    /** Where the screen shows a view (empty if nowhere). */
    private static Rect shown(View view) {
        Rect shown = new Rect();
        // getGlobalVisibleRect returns false for a view not shown at all; the empty Rect then has
        // zero height, which the test's scroll check rejects.
        return view.getGlobalVisibleRect(shown) ? shown : new Rect();
    }

    /** The user taps the middle of where the screen shows a view; the touch goes to whatever is drawn there. */
    private static void tap(View view) {
        Rect at = shown(view);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Sending the touch through the root view means it reaches whatever is drawn at that
            // point, so a view covered by another one does not get the tap.
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at.exactCenterX(), at.exactCenterY(), 0));
        }
        // Runs the click the touch events have posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user picks an item of a spinner (Android reports it on the next layout). */
    private static void pick(Spinner spinner, int position) {
        // With real spinner selection enabled, the selection listener runs on the next layout, not
        // inside setSelection.
        spinner.setSelection(position);
        // 100 ms of looper time lets that layout and the listener run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void devicesAreNamedInBulkGivenRoomAndFloorAndImported() throws Exception {
        AppRun.signIn("admin@company.example", "Admin-pass1");
        DeviceDetailsActivity details = openDetails();
        RecyclerView devices = details.findViewById(R.id.devicesRecyclerView);
        // in the window Robolectric lays out (320x470): the form between the toolbar and SAVE, each field shown when scrolled to
        Rect toolbar = shown(details.findViewById(R.id.toolbar)), form = shown(details.findViewById(R.id.scrollView)), save = shown(details.findViewById(R.id.applyBtn));
        // The form must lie between the toolbar and the SAVE button and have a non-zero height.
        assertTrue(toolbar.bottom <= form.top && form.top < form.bottom && form.bottom <= save.top);
        for (View field : new View[] {devices, formSpinner(details, R.id.deviceNameSpinner), details.findViewById(R.id.prefixEt),
                formSpinner(details, R.id.numberSpinner), formSpinner(details, R.id.roomTypeSpinner), formSpinner(details, R.id.floorNumberSpinner)}) {
            // requestRectangleOnScreen with immediate true scrolls the form at once so the whole
            // field comes into view; the field must then show inside the form's visible area.
            field.requestRectangleOnScreen(new Rect(0, 0, field.getWidth(), field.getHeight()), true);
            assertTrue(shown(field).height() > 0 && form.contains(shown(field)));
        }
        ((EditText) details.findViewById(R.id.prefixEt)).setText("Lab ");
        // Room type at spinner position 4; the server later stores it as roomTypeId 5.
        pick(formSpinner(details, R.id.roomTypeSpinner), 4);
        // Tapped by touch, so the button must really be reachable on screen.
        tap(details.findViewById(R.id.applyBtn));
        assertEquals("Lab 1", ((TextView) row(devices, 0).findViewById(R.id.deviceNameEt)).getText().toString());
        assertEquals("Lab 2", ((TextView) row(devices, 1).findViewById(R.id.deviceNameEt)).getText().toString());
        // the building's name is the toolbar's title, and Import its menu
        assertEquals("Warehouse", ((TextView) details.findViewById(R.id.txt_toolbar_title)).getText().toString());
        TextView importMenu = details.findViewById(R.id.txt_menu_title);
        assertEquals(details.getString(R.string.import_lbl), importMenu.getText().toString());
        assertTrue(importMenu.isEnabled());

        tap(importMenu);
        ImportDeviceActivity importing = open(ImportDeviceActivity.class, next(details));
        // The import runs in the background; the clock is advanced until the import screen starts
        // its next screen.
        advanceUntil(() -> shadowOf(importing).peekNextStartedActivity() != null);
        Intent done = next(importing);
        ImportSuccessActivity success = open(ImportSuccessActivity.class, done);
        // The success text uses the plural for two devices.
        assertEquals(success.getResources().getQuantityString(R.plurals.import_success_count, 2, 2),
                ((TextView) success.findViewById(R.id.txt_import_success)).getText().toString());
        // AU0000000013 is the second row, so it gets the name Lab 2; the floor was not picked and
        // is expected as 1.
        com.google.gson.JsonObject kept = server.store().deviceState("AU0000000013");
        assertEquals("Lab 2", kept.get("name").getAsString());
        assertEquals("admin@company.example", kept.get("owner").getAsString());
        assertEquals("b2", kept.get("buildingId").getAsString());
        assertEquals(5, kept.get("roomTypeId").getAsInt());
        assertEquals(1, kept.get("floor").getAsInt());
        assertTrue(kept.get("registered").getAsBoolean());
    }

    @Test
    public void anUnfinishedImportIsResumedOrStartedOver() throws Exception {
        // devices are set aside for the admin and not imported yet
        Intent incomplete = chooseAura("admin@company.example", "Admin-pass1");
        // The admin has devices set aside, so the chooser starts the incomplete-import screen.
        IncompleteImportActivity screen = open(IncompleteImportActivity.class, incomplete);
        assertEquals(screen.getString(R.string.incomplete_import_detected), ((TextView) screen.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(2, app.getSessionStore().getAuraDevicesCache().size());
        // The main button resumes the import at the building picker.
        screen.findViewById(R.id.btn_main).performClick();
        SelectBuildingActivity select = open(SelectBuildingActivity.class, next(screen));
        RecyclerView list = select.findViewById(R.id.bldgRecyclerView);
        assertTrue(AppRun.runUntil(() -> list.getAdapter().getItemCount() == 1, 10000));

        // A second screen from the same Intent tests the other choice.
        IncompleteImportActivity again = open(IncompleteImportActivity.class, incomplete);
        // The secondary button starts over at the connection types and finishes this screen.
        again.findViewById(R.id.btn_secondary).performClick();
        open(ConnectionTypeActivity.class, next(again));
        assertTrue(again.isFinishing());
    }

    @Test
    public void qrCodesTheScannerRefusesAddNothing() throws Exception {
        AppRun.signIn("admin@company.example", "Admin-pass1");
        ScannerActivity scanner = openScanner();
        TextView message = scanner.findViewById(R.id.scannerMsgTv);
        // Each entry pairs a payload with the id of the message the scanner should show, kept as
        // text and parsed back in the loop. The first two are a bare serial and a JSON code of
        // another device type; the last is a device already in the list.
        String[][] refused = {
                {"AU0000000011", R.string.invalid_qr_code + ""},
                {"{\"deviceType\":\"home\",\"macAddress\":\"a4cf12000111\",\"serialNumber\":\"AU0000000011\",\"wifiName\":\"A\"}", R.string.invalid_qr_code + ""},
                // an IMEI, where a Wi-Fi device was chosen
                {qr("AU0000000011", "356938035643809"), R.string.incorrect_mac_format_sim + ""},
                {qr("AU0000000010", "a4cf12000110"), R.string.already_scanned + ""},
        };
        for (String[] code : refused) {
            scan(scanner, code[0]);
            // The payload is the assertion message, so a failure names the code that was handled
            // wrongly.
            assertEquals(code[0], scanner.getString(Integer.parseInt(code[1])), message.getText().toString());
        }
        // None of the refused codes added a device, and AU0000000011 stayed unpaired on the
        // server.
        assertEquals(2, app.getSessionStore().getAuraDevices().size());
        assertTrue(server.store().deviceState("AU0000000011").get("owner") == null);
    }

    @Test
    public void aShortPasswordKeepsConfirmOffAndAnUnreachableDeviceEndsOnTheErrorScreen() throws Exception {
        AppRun.signIn("admin@company.example", "Admin-pass1");
        try (DeviceStandIn device = new DeviceStandIn("R1 2.3", "Aura").sees("Office-WiFi", 3, "office-pass-1")) {
            WiFiDetailsActivity details = wifiDetails();
            ((EditText) details.findViewById(R.id.wiFiPasswordEt)).setText("short");
            // Five characters is below the 8 to 63 allowed, so confirm stays off and the error
            // shows.
            assertFalse(details.findViewById(R.id.confirmBtn).isEnabled());
            assertEquals(View.VISIBLE, details.findViewById(R.id.wiFiPasswordErrorTv).getVisibility());
            assertEquals("The Wi-Fi password must be 8 to 63 characters long.", ((TextView) details.findViewById(R.id.wiFiPasswordErrorTv)).getText().toString());

            SetupDeviceActivity setup = confirm(details, "office-pass-1");
            // AU0000000013 is reported unreachable, so only AU0000000010 is configured, and the
            // device's name is that device's.
            joinEachAccessPoint("AU0000000013");
            assertEquals("AerisA4CF12000110", device.name());
            // A setup with a failed device goes on to the error screen.
            Intent failed = next(setup);
            SetupErrorActivity error = open(SetupErrorActivity.class, failed);
            RecyclerView list = error.findViewById(R.id.importErrorRecyclerView);
            assertEquals("A4CF12000113", ((TextView) row(list, 0).findViewById(R.id.macAddressTv)).getText().toString());
            assertEquals(error.getString(R.string.aura_error_wifi_unavailable),
                    ((TextView) row(list, 0).findViewById(R.id.macAddressErrorTv)).getText().toString());
            // Only the failed device is listed.
            assertEquals(null, row(list, 1));
            error.findViewById(R.id.contactSupportBtn).performClick();
            // Contact support receives the failed device's MAC.
            assertEquals("A4CF12000113", open(ContactSupportActivity.class, next(error)).getIntent().getStringExtra("extra_mac_address"));
            // Reopened from the same Intent to test the continue button, which goes on to the
            // building picker.
            SetupErrorActivity again = open(SetupErrorActivity.class, failed);
            again.findViewById(R.id.continueBtn).performClick();
            open(SelectBuildingActivity.class, next(again));
        }
    }

    @Test
    public void namingRulesHoldABasementFloorIsSentAsItsNumberAndARegistrationTheServerRefusesEndsOnTheErrorScreen() throws Exception {
        AppRun.signIn("admin@company.example", "Admin-pass1");
        DeviceDetailsActivity details = openDetails();
        EditText prefix = details.findViewById(R.id.prefixEt);
        View apply = details.findViewById(R.id.applyBtn);
        prefix.setText("  ");
        // A prefix of spaces only keeps Apply off.
        assertFalse(apply.isEnabled());
        // Number spinner position 1 proposes 2 as the start, so two devices count down 2 and 1.
        pick(formSpinner(details, R.id.numberSpinner), 1);
        EditText from = details.findViewById(R.id.fromEt);
        assertEquals("2", from.getText().toString());
        from.setText("1");
        prefix.setText("Lab");
        // counting down from 1 leaves no number for the second device
        assertFalse(apply.isEnabled());
        assertEquals(details.getString(R.string.decrement_starting_error), ((TextView) details.findViewById(R.id.fromErrorTv)).getText().toString());

        // Name option 0 keeps each device's MAC as its name, as row 1 then shows.
        pick(formSpinner(details, R.id.deviceNameSpinner), 0);
        // Floor position 4 shows B1, which the server stores as -1.
        pick(formSpinner(details, R.id.floorNumberSpinner), 4);
        apply.performClick();
        RecyclerView devices = details.findViewById(R.id.devicesRecyclerView);
        assertEquals("A4CF12000113", ((TextView) row(devices, 1).findViewById(R.id.deviceNameEt)).getText().toString());
        assertEquals("B1", ((Spinner) row(devices, 0).findViewById(R.id.floorNumberSpinner)).getSelectedItem());

        // meanwhile the second device is handed on to another account from another phone
        HttpResponse<String> handedOn = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                        URI.create("https://api.airquality.example/v1/transferpairdevice"))
                .header("Authorization", "Bearer " + app.getSessionStore().getUser().getRefreshToken())
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("serialNumber=AU0000000013&email=super%40company.example")).build(),
                HttpResponse.BodyHandlers.ofString());
        // The transfer goes straight to the server with the user's token, so the app does not know
        // that AU0000000013 has left the account.
        assertEquals(200, handedOn.statusCode());
        // Here the import menu is clicked directly, not tapped by touch.
        details.findViewById(R.id.txt_menu_title).performClick();
        ImportDeviceActivity importing = open(ImportDeviceActivity.class, next(details));
        advanceUntil(() -> shadowOf(importing).peekNextStartedActivity() != null);
        // A refused registration leads to the import error screen.
        ImportErrorActivity error = open(ImportErrorActivity.class, next(importing));
        RecyclerView failed = error.findViewById(R.id.importErrorRecyclerView);
        assertEquals("A4CF12000113", ((TextView) row(failed, 0).findViewById(R.id.macAddressTv)).getText().toString());
        assertEquals(null, row(failed, 1));
        assertEquals("A4CF12000110", server.store().deviceState("AU0000000010").get("name").getAsString());
        assertEquals(-1, server.store().deviceState("AU0000000010").get("floor").getAsInt());
        // AU0000000010 was registered with the given name and floor, while the handed-on device
        // has no owner left.
        assertTrue(server.store().deviceState("AU0000000013").get("owner") == null);
    }

    @Test
    public void aBuildingFormWithAnInvalidCoordinateOrANameTheServerRefusesStays() throws Exception {
        AppRun.signIn("admin@company.example", "Admin-pass1");
        AddNewBuildingActivity add = open(AddNewBuildingActivity.class, new Intent(app, AddNewBuildingActivity.class));
        add.findViewById(R.id.autoFillImg).performClick();
        ((EditText) add.findViewById(R.id.buildingNameEt)).setText("Warehouse");
        ((EditText) add.findViewById(R.id.addressEt)).setText("9 Example Quay");
        EditText latitude = add.findViewById(R.id.latitudeEt);
        // 95 is outside the latitude range of -90 to 90, so the field is cleared, the error is
        // shown and save stays off.
        latitude.setText("95");
        assertEquals("", latitude.getText().toString());
        assertEquals(View.VISIBLE, add.findViewById(R.id.latitudeErrorTv).getVisibility());
        assertFalse(add.findViewById(R.id.saveBtn).isEnabled());
        latitude.setText("1.265");
        ((EditText) add.findViewById(R.id.longitudeEt)).setText("103.82");
        // A valid latitude hides the error again.
        assertEquals(View.GONE, add.findViewById(R.id.latitudeErrorTv).getVisibility());

        // the admin has a building of this name already: 400 {"status":2,"message"}
        add.findViewById(R.id.saveBtn).performClick();
        // Waits for the loader to appear and then disappear, so the save request has been
        // answered.
        AppRun.runUntil(() -> add.findViewById(R.id.loader).getVisibility() == View.VISIBLE, 5000);
        AppRun.runUntil(() -> add.findViewById(R.id.loader).getVisibility() == View.GONE, 10000);
        // The refused save starts no screen, keeps the form open and adds no building to the
        // server's store.
        assertEquals(null, shadowOf(add).getNextStartedActivity());
        assertFalse(add.isFinishing());
        assertEquals(2, server.store().buildingState().size());
    }
}

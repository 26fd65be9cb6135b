/*
 * Opens every Activity the manifest declares, one after another, after a real sign-in and a loaded
 * device list. The first device of the session's latest data feeds extras() three ways. It goes in
 * as the DeviceV2 itself, as NewSensorDeviceData built by toNewSensorData, and as a v1 Device
 * parsed from JSON with the same name, serial number and MAC address. Each Activity is built with
 * its own Intent or an empty one. Every throwable is gathered under its name, so one assertion
 * lists all failures at the end.
 */
package com.ixlevik.air;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import androidx.test.core.app.ApplicationProvider;

import app.netconfig.model.ConfigResult;
import app.netconfig.model.DeviceType;
import app.netconfig.model.SecurityType;

import com.google.gson.Gson;
import com.ixlevik.air.api.model.Contractor;
import com.ixlevik.air.api.model.Device;
import com.ixlevik.air.api.model.NewSensorDeviceData;
import com.ixlevik.air.api.model.NotificationSettings;
import com.ixlevik.air.api.model.Sensor;
import com.ixlevik.air.api.model.SharedToFromDevice;
import com.ixlevik.air.app.core.SessionStore;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.screens.device.DeviceChartActivity;
import com.ixlevik.air.app.screens.menu.buyuhoo.MenuBuyUhooShippingModalPickerActivity.ShippingRegion;
import com.ixlevik.air.data.remote.models.Building;
import com.ixlevik.air.data.remote.models.DeviceV2;
import com.ixlevik.air.ui.main.MainActivity;
import com.ixlevik.air.ui.setup.aura.start.ConnectionTypeActivity.ConnectionType;
import com.ixlevik.air.ui.setup.contactsupport.ContactSupportActivity.ErrorType;
import com.ixlevik.air.ui.setup.precheck.ConnectionTester.ServerRegion;
import com.ixlevik.air.ui.setup.precheck.PrecheckManager.PrecheckIssue;
import com.ixlevik.air.util.SensorDataConversionsKt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Every Activity the manifest declares opens, signed in against the API stand-in, with the extras
 * that its callers put (models as the callers hold them: the device list the main screen loads).
 */
@RunWith(RobolectricTestRunner.class)
public class ManifestActivitiesTest {

    @Test
    public void everyDeclaredActivityOpensWithItsCallersExtras() throws Exception {
        // The server it returns is not kept; the call is there to reset it and to set up Retrofit
        // before the app makes its first request.
        AppRun.standIn();
        Intent main = AppRun.signIn("admin@company.example", "Admin-pass1");
        // MainActivity gets the Intent the login screen started, and its load fills
        // getLatestDataV2, which the wait below polls.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        Context context = ApplicationProvider.getApplicationContext();
        SessionStore store = ((UhooApp) context).getSessionStore();
        // extras() reads device 0, so the wait lasts until at least one device is loaded, at most
        // 10 s.
        AppRun.runUntil(() -> store.getLatestDataV2() != null && !store.getLatestDataV2().getDevices().isEmpty(), 10000);
        Map<String, Intent> extras = extras(store, main);
        // GET_ACTIVITIES is what makes the package info carry the activities array, one entry per
        // declared Activity.
        ActivityInfo[] activities = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Failures are gathered instead of thrown, so one run reports every Activity that fails.
        List<String> threw = new ArrayList<>();
        // Spinners select as on a device, where setting the selected item again reports nothing
        // (Robolectric's own shadow reports every call, and WiFiDetailsActivity's listener sets it again).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        for (ActivityInfo info : activities) {
            // info.name is fully qualified; the part after the last dot is the map key, e.g.
            // a.b.MainActivity gives MainActivity.
            String name = info.name.substring(info.name.lastIndexOf('.') + 1);
            // An Activity with no entry gets an empty Intent and must open without extras.
            Intent intent = extras.containsKey(name) ? extras.get(name) : new Intent();
            try {
                // setClassName changes the Intent taken from the map itself, pointing it at the
                // Activity being opened.
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                        Class.forName(info.name).asSubclass(Activity.class), intent.setClassName(context, info.name));
                // A screen that finishes in onCreate goes no further, as on a device.
                if (!controller.create().get().isFinishing()) controller.start().postCreate(null).resume().visible();
                // Running the looper for 200 ms inside the try charges errors from posted work and
                // quick replies to this Activity.
                AppRun.runFor(200);
            } catch (Throwable t) {
                // Throwable also catches errors such as NoClassDefFoundError, so one broken screen
                // cannot stop the loop.
                threw.add(name + ": " + t);
            }
        }
        // Cleared so later tests in this JVM get Robolectric's default spinner again.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        // The message gives the count of declared activities and each failure as name and
        // throwable.
        assertTrue(activities.length + " activities, these threw: " + threw, threw.isEmpty());
    }

    /** The extras each caller puts, by the started Activity's simple name. */
    private static Map<String, Intent> extras(SessionStore store, Intent main) {
        Gson gson = new Gson();
        // Every model below is taken from or tied to this first device, so screens that look it up
        // in the session find it there.
        DeviceV2 device = store.getLatestDataV2().getDevices().get(0);
        // The settings come from the server's user settings through SessionStore.toUserSettings,
        // so the sensor data carries the signed-in user's settings.
        NewSensorDeviceData sensorData = SensorDataConversionsKt.toNewSensorData(device,
                store.toUserSettings(store.getRemoteUserSettings()));
        // Gson fills the v1 Device from JSON by its serialized names, such as OwnerName, so no
        // setters are needed; name, serial number and MAC address come from device 0.
        Device v1 = gson.fromJson("{\"name\":\"" + device.getName() + "\",\"serialNumber\":\"" + device.getSerialNumber()
                + "\",\"macAddress\":\"" + device.getMacAddress() + "\",\"ssid\":\"Office-WiFi\",\"OwnerName\":\"admin@company.example\"}", Device.class);
        Contractor partner = gson.fromJson("{\"name\":\"Clean Air Services\",\"email\":\"service@partner-one.example\"}", Contractor.class);
        // The share points at the same serial number, so the sharing screens see it as a share of
        // this device.
        SharedToFromDevice sharedTo = gson.fromJson("{\"Email\":\"user@client.example\",\"SerialNumber\":\""
                + device.getSerialNumber() + "\",\"Active\":1}", SharedToFromDevice.class);
        Building building = gson.fromJson("{\"buildingId\":\"b1\",\"buildingName\":\"Head office\",\"address\":\"1 Example Road\","
                + "\"latitude\":\"1.2800\",\"longitude\":\"103.8500\"}", Building.class);
        Map<String, Intent> m = new HashMap<>();
        m.put("UserLoginActivity", new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // A copy of main, since the loop's setClassName would otherwise change the Intent the test
        // signed in with.
        m.put("MainActivity", new Intent(main));
        // Each picker modal gets its title, a default value and, for the list picker, the items
        // and selected position.
        m.put("ModalDatePickerActivity", new Intent().putExtra("extra_title", "Birthday").putExtra("extra_default_date", Calendar.getInstance()));
        m.put("ModalPickerActivity", new Intent().putExtra("extra_title", "Temperature")
                .putStringArrayListExtra("extra_items", new ArrayList<>(Arrays.asList("°C", "°F"))).putExtra("extra_selected_item_position", 0));
        m.put("ModalTimePickerActivity", new Intent().putExtra("extra_title", "Pick time")
                .putExtra("extra_default_time", Calendar.getInstance()).putExtra("extra_fixed_minute", true));
        // Screens whose callers hold a v1 Device get v1; the rest get the DeviceV2.
        m.put("DeviceAdjustThresholdsActivity", new Intent().putExtra("extra_device", v1));
        m.put("DeviceAlertsActivity", new Intent().putExtra("extra_device", device).putExtra("extra_notif_settings", new NotificationSettings()));
        // The chart data extra is null, cast to Serializable because a bare null would match
        // several putExtra overloads and not compile.
        m.put("DeviceChartActivity", new Intent().putExtra("extra_device", device).putExtra("extra_sensor_data", sensorData)
                .putExtra("extra_device_chart_date", Calendar.getInstance()).putExtra("extra_device_chart_data_range", DeviceChartActivity.ChartRange.HOUR)
                .putExtra("extra_device_chart_data", (Serializable) null).putExtra("extra_sensor", Sensor.Type.TEMP));
        // No caller: the sharing modals get the device and the sharing that they read.
        m.put("DetailSharingAddUserModalActivity", new Intent().putExtra("extra_title", "Share").putExtra("extra_device", v1)
                .putExtra("extra_contractor_list", gson.toJson(Arrays.asList(partner))));
        m.put("DetailSharingEditUserModalActivity", new Intent().putExtra("extra_device", v1).putExtra("extra_sharedto", sharedTo));
        m.put("DetailSharingEditUserUnacceptedModalActivity", new Intent().putExtra("extra_device", v1).putExtra("extra_sharedto", sharedTo));
        m.put("DeviceShareEditUserModalActivity", new Intent().putExtra("extra_device", v1).putExtra("extra_sharedto", sharedTo));
        m.put("DeviceEditDetailsActivity", new Intent().putExtra("extra_device", v1));
        m.put("DeviceShareActivityKotlin", new Intent().putExtra("extra_device", device));
        m.put("MainDevicesCalibratingActivity", new Intent().putExtra("extra_calibration", 1));
        // Its one caller, DeviceFragment (the older pager, which nothing starts), puts a Device where this screen reads a
        // DeviceV2; without it the screen closes by design.
        m.put("MainDevicesOfflineActivity", new Intent());
        m.put("MainDevicesOptionsModalActivity", new Intent().putExtra("extra_title", "More").putExtra("extra_device", v1));
        m.put("IndexVirusInfoActivity", new Intent().putExtra("extra_device", v1).putExtra("extra_sensor_data", sensorData));
        // The region is an enum constant, which Intent stores as a Serializable.
        m.put("BuyUhooActivity", new Intent().putExtra("extra_shipping_region", ShippingRegion.UK));
        m.put("NewDeviceCloudConnectActivity", new Intent().putExtra("extra_mac", device.getMacAddress()).putExtra("extra_pair_region", "asia"));
        // wifi() supplies the target network and pairing region the setup screens share; each adds
        // what else it reads.
        m.put("NewDeviceConfigActivity", wifi().putExtra("extra_target_wifi_pass", "wifi-pass1").putExtra("extra_uhoo_wifi", "uHoo-0001"));
        m.put("NewDeviceConfigFailedActivity", wifi().putExtra("extra_target_wifi_pass", "wifi-pass1").putExtra("extra_uhoo_wifi", "uHoo-0001")
                .putExtra("extra_mac_address", device.getMacAddress()).putExtra("extra_config_result", ConfigResult.FAILED_CONFIG));
        m.put("NewDeviceDetailsConfirmActivity", wifi().putExtra("extra_uhoo_wifi", "uHoo-0001"));
        m.put("NewDevicePowerConnectActivity", new Intent().putExtra("extra_restart_activity", true).putExtra("extra_reconnect_device", false));
        m.put("NewDeviceReconnectActivity", new Intent().putExtra("extra_device_name", device.getName())
                .putExtra("extra_device_wifi", "Office-WiFi").putExtra("extra_device_mac", device.getMacAddress()));
        m.put("NewDeviceReconnectNewWifiActivity", new Intent().putExtra("extra_device_name", device.getName()));
        m.put("NewDeviceRegisterActivity", new Intent().putExtra("extra_serial", device.getSerialNumber()));
        m.put("NewDeviceStartActivity", new Intent().putExtra("extra_connect_new_wifi", true).putExtra("extra_device_name", device.getName()));
        m.put("NewDeviceUhooWifiConnectActivity", wifi().putExtra("extra_retry", true));
        m.put("NewDeviceUhooWifiConnectFailedActivity", wifi().putExtra("extra_invalid_uhoo", "uHoo-0001")
                .putExtra("extra_is_invalid_uhoo", true).putExtra("extra_uhoo_version", "config fail"));
        m.put("DeviceResetActivity", new Intent().putExtra("extra_retry", true));
        m.put("UserConfirmChangeEmailActivity", new Intent().putExtra("extra_email", "new@company.example").putExtra("extra_message", "Code sent"));
        m.put("UserResetPasswordActivity", new Intent().putExtra("extra_email", "admin@company.example").putExtra("extra_token", "reset-token"));
        m.put("WalkthroughActivity", new Intent().putExtra("extra_updated_device_serial", device.getSerialNumber()));
        m.put("WalkthroughNewDeviceFailedActivity", new Intent().putExtra("extra_message", "Pairing failed")
                .putExtra("extra_message_sub", true).putExtra("extra_mac", device.getMacAddress()));
        m.put("NewDetailSharingAddUserModalActivity", new Intent().putExtra("extra_title", "Share").putExtra("extra_device", device)
                .putExtra("extra_contractor_list", gson.toJson(Arrays.asList(partner))));
        m.put("DevicesOptionsModalActivity", new Intent().putExtra("extra_title", "More").putExtra("extra_device", device));
        m.put("NewDeviceAlertsActivity", new Intent().putExtra("extra_device", device));
        m.put("NewDeviceEditDetailsActivity", new Intent().putExtra("extra_device", device));
        m.put("NewDeviceShareEditUserModalActivity", new Intent().putExtra("extra_title", "Shared").putExtra("extra_device", device)
                .putExtra("extra_sharedto", sharedTo));
        m.put("NewDeviceTransferActivity", new Intent().putExtra("extra_device", device));
        m.put("NewMainDevicesOfflineActivity", new Intent().putExtra("extra_device", device).putExtra("extra_sensor_data", sensorData));
        // This screen gets the first raw reading of the DeviceV2, while the offline screens get
        // the converted sensorData.
        m.put("VirusIndexActivity", new Intent().putExtra("extra_device", device).putExtra("extra_sensor_data", device.getData().get(0)));
        m.put("NewMenuAppearanceActivity", new Intent().putExtra("extra_has_aura", false).putExtra("extra_has_home", true));
        // The partner's devices travel as JSON text, here an empty array.
        m.put("PartnerAddDeviceActivity", new Intent().putExtra("extra_partner", partner).putExtra("extra_partner_devices", "[]"));
        m.put("PartnerDetailsActivity", new Intent().putExtra("extra_partner", partner));
        m.put("DeviceDetailsActivity", new Intent().putExtra("extra_building", building));
        m.put("ImportDeviceActivity", new Intent().putExtra("extra_building", building));
        m.put("ImportSuccessActivity", new Intent().putExtra("extra_count", 1));
        m.put("SetupDeviceActivity", new Intent().putExtra("extra_target_wifi", "Office-WiFi").putExtra("extra_target_wifi_pw", "wifi-pass1")
                .putExtra("extra_security_type", SecurityType.values()[0]));
        m.put("SetupErrorActivity", new Intent().putExtra("extra_target_wifi", "Office-WiFi").putExtra("extra_target_wifi_pw", "wifi-pass1"));
        m.put("WiFiDetailsActivity", new Intent().putExtra("extra_target_wifi", "Office-WiFi"));
        m.put("ScannerActivity", new Intent().putExtra("extra_target_wifi", "Office-WiFi").putExtra("extra_connection_type", ConnectionType.WIFI));
        m.put("InstructionsActivity", new Intent().putExtra("extra_connection_type", ConnectionType.WIFI));
        m.put("ContactSupportActivity", wifi().putExtra("extra_target_wifi_pass", "").putExtra("extra_uhoo_wifi", "").putExtra("extra_mac_address", "")
                .putExtra("extra_error_type", ErrorType.BLOCKED_PORT).putExtra("extra_device_type", DeviceType.AURA));
        m.put("ConnectionTestActivity", wifi().putExtra("extra_device_server", ServerRegion.ASIA).putExtra("extra_device_type", DeviceType.AURA));
        m.put("PreSetupDetailsActivity", new Intent().putExtra("extra_error_type", PrecheckIssue.WIFI_OFF).putExtra("extra_device_type", DeviceType.AURA));
        m.put("PreSetupListActivity", new Intent().putExtra("extra_device_type", DeviceType.HOME));
        return m;
    }

    /**
     * A new Intent on every call, so the screens that chain extras onto it never share one.
     */
    private static Intent wifi() {
        return new Intent().putExtra("extra_target_wifi", "Office-WiFi").putExtra("extra_pair_region", "asia");
    }
}

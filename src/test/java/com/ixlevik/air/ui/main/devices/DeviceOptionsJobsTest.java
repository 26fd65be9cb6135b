/*
 * Drives a device's option screens end to end under Robolectric. Each test signs in, waits for the
 * main screen's device pager to fill, pages to a device and taps "more", then clicks an option
 * button and builds the screen named by the Intent that click started. The static helpers are
 * shared between tests: main and options produce the options modal, click hands back the started
 * Intent, and the waiting helpers poll AppRun until a screen has loaded or a new dialog shows.
 * Tests build a second screen from the same Intent to check that saved values come back, so each
 * save must finish before that second screen is built.
 */
package com.ixlevik.air.ui.main.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import android.widget.Switch;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixlevik.air.AppRun;
import com.ixlevik.air.app.screens.device.DeviceAdjustThresholdsActivity;
import com.ixlevik.air.app.screens.device.DeviceAlertsActivity;
import com.ixlevik.air.app.screens.newdevice.NewDeviceStartActivity;
import com.ixlevik.air.app.widget.EditThresholdsView;
import com.ixlevik.air.app.widget.RangeSeekBar;
import com.ixlevik.air.ui.main.MainActivity;
import com.ixlevik.air.ui.menu.alerts.NewMenuAlertsActivity;
import com.uhooair.biz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A device's options as the user reaches them, from sign-in through the device page's "more". */
@RunWith(RobolectricTestRunner.class)
public class DeviceOptionsJobsTest {

  @Before
  public void setUp() throws Exception {
    AppRun.standIn();
  }

  /** Signs in and opens the main screen with its devices loaded. */
  public static MainActivity main(String email, String password) throws Exception {
    // setup() takes the activity through create, start and resume with the Intent that
    // AppRun.signIn returns, so the screen starts as it would after a real sign-in.
    MainActivity main = Robolectric.buildActivity(MainActivity.class, AppRun.signIn(email, password)).setup().get();
    // More than one page is required because options counts page 1 as the first device. The wait's
    // result is not checked, so a load that never finishes surfaces later as a null pager.
    AppRun.runUntil(() -> pager(main) != null && pager(main).getAdapter() != null && pager(main).getAdapter().getCount() > 1, 15000);
    return main;
  }

  public static ViewPager pager(MainActivity main) {
    // The devices fragment is looked up by its tag. Until it is added and has a view, pager
    // returns null, which keeps main's wait polling instead of failing.
    Fragment devices = main.getSupportFragmentManager().findFragmentByTag("1");
    return devices == null || devices.getView() == null ? null : devices.getView().findViewById(R.id.pager_devices);
  }

  /** Pages to the device at {@code page} (1 = first) and taps "more". */
  public static DevicesOptionsModalActivity options(MainActivity main, int page) throws Exception {
    // With smoothScroll false the pager jumps straight to the page. The short run afterwards lets
    // the page change settle before "more" is clicked, so the menu acts on that device.
    pager(main).setCurrentItem(page, false);
    AppRun.runFor(100);
    shadowOf(main).clickMenuItem(R.id.action_more);
    // The menu click only records the started Intent in the shadow, so the modal has to be built
    // from that Intent here.
    return Robolectric.buildActivity(DevicesOptionsModalActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
  }

  public static DevicesOptionsModalActivity options(String email, String password, int page) throws Exception {
    return options(main(email, password), page);
  }

  /** The Intent that a click on {@code button} starts (hidden buttons too: their code still starts the screen). */
  public static Intent click(Activity screen, int button) {
    // performClick runs the click listener even on a hidden view. getNextStartedActivity takes the
    // Intent off the shadow's queue and gives null when nothing was started.
    screen.findViewById(button).performClick();
    return shadowOf(screen).getNextStartedActivity();
  }

  static <T extends View> T field(Activity screen, int layout) {
    View input = screen.findViewById(layout);
    // The input layout holds either a text field or a spinner, each marked with its own tag
    // string. The text field is tried first, and the result is null when neither tag is found.
    T edit = input.findViewWithTag(screen.getString(R.string.tag_edit));
    return edit != null ? edit : input.findViewWithTag(screen.getString(R.string.tag_spin));
  }

  /** Waits for a new dialog and returns its message. */
  public static String dialogAfter(Dialog before) throws InterruptedException {
    // before is compared by identity, so a dialog that was already showing never satisfies the
    // wait, while passing null accepts any dialog that shows. If the wait times out, the message
    // is read from whatever dialog came last.
    AppRun.runUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing(), 10000);
    return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
  }

  static String details(NewDeviceEditDetailsActivity screen) {
    // Joins name, room, floor and location with "|" so one assertion covers all four fields, for
    // example "Bedroom|Bedroom|2|Asia/Singapore".
    return ((TextView) field(screen, R.id.view_device_name)).getText() + "|" + ((Spinner) field(screen, R.id.view_room)).getSelectedItem()
        + "|" + ((Spinner) field(screen, R.id.view_floor)).getSelectedItem() + "|" + ((Spinner) field(screen, R.id.view_location)).getSelectedItem();
  }

  @Test
  public void editDetailsKeepsNameRoomFloorAndTimeZoneAndChangeNetworkStartsSetup() throws Exception {
    Intent intent = click(options("admin@company.example", "Admin-pass1", 1), R.id.btn_edit_device);
    NewDeviceEditDetailsActivity edit = Robolectric.buildActivity(NewDeviceEditDetailsActivity.class, intent).setup().get();
    View save = edit.findViewById(R.id.btn_toolbar_action);
    // The save button turning enabled is taken as the sign that the device's details have loaded
    // into the form.
    assertTrue(AppRun.runUntil(save::isEnabled, 10000));
    assertEquals("Bedroom|Bedroom|2|Asia/Singapore", details(edit));
    ((EditText) field(edit, R.id.view_device_name)).setText("Lobby");
    ((Spinner) field(edit, R.id.view_room)).setSelection(4);
    ((Spinner) field(edit, R.id.view_floor)).setSelection(8);
    ((Spinner) field(edit, R.id.view_location)).setSelection(2);
    // The positions set above are expected to read back as "Office", "3" and "Europe/Berlin" when
    // the screen is opened again.
    save.performClick();
    assertEquals(edit.getString(R.string.device_updated), dialogAfter(null));

    NewDeviceEditDetailsActivity again = Robolectric.buildActivity(NewDeviceEditDetailsActivity.class, intent).setup().get();
    assertTrue(AppRun.runUntil(again.findViewById(R.id.btn_toolbar_action)::isEnabled, 10000));
    assertEquals("Lobby|Office|3|Europe/Berlin", details(again));
    Intent setup = click(again, R.id.btn_change_network);
    assertEquals(NewDeviceStartActivity.class.getName(), setup.getComponent().getClassName());
    // The setup screen is told by this extra that it is joining a new Wi-Fi network.
    assertTrue(setup.getBooleanExtra("extra_connect_new_wifi", false));
  }

  /**
   * Waits for the toolbar action to turn enabled, taken as loaded. The wait's result is not
   * checked, so a slow load shows up as a wrong value in the next assertion.
   */
  static DeviceAdjustThresholdsActivity thresholds(Intent intent) throws InterruptedException {
    DeviceAdjustThresholdsActivity screen = Robolectric.buildActivity(DeviceAdjustThresholdsActivity.class, intent).setup().get();
    AppRun.runUntil(screen.findViewById(R.id.btn_toolbar_action)::isEnabled, 10000);
    return screen;
  }

  static float co2Max(Activity screen) {
    // Reads the upper bound of the CO2 range.
    return ((EditThresholdsView) screen.findViewById(R.id.view_sensor_co2)).getThreshold(EditThresholdsView.ThresholdBound.MAX);
  }

  /** Save, then the dialog's Save: returns the message shown after. */
  static String saveThresholds(Activity screen) throws InterruptedException {
    // The toolbar action only opens a confirmation dialog. The save itself starts from that
    // dialog's positive button.
    screen.findViewById(R.id.btn_toolbar_action).performClick();
    Dialog confirm = ShadowDialog.getLatestDialog();
    ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Passing the confirmation dialog makes dialogAfter wait for the dialog that comes after it.
    return dialogAfter(confirm);
  }

  @Test
  public void thresholdsAreSavedAndResetToDefaults() throws Exception {
    Intent intent = click(options("admin@company.example", "Admin-pass1", 1), R.id.btn_thresholds);
    DeviceAdjustThresholdsActivity screen = thresholds(intent);
    assertEquals(800f, co2Max(screen), 0);
    EditThresholdsView co2 = screen.findViewById(R.id.view_sensor_co2);
    RangeSeekBar bar = co2.getThresholdsRangeSeekBar();
    // Index 1 is the upper thumb, so the value field then edits the maximum. Clearing focus ends
    // the edit as a user leaving the field would.
    co2.onThumbClicked(bar, bar.getThumb(1), 1);
    EditText value = co2.findViewById(R.id.edit_value);
    value.setText("1000");
    value.clearFocus();
    assertEquals(screen.getString(R.string.device_thresholds_updated), saveThresholds(screen));

    DeviceAdjustThresholdsActivity again = thresholds(intent);
    assertEquals(1000f, co2Max(again), 0);
    // Reset brings the maximum back to 800 on screen before anything is saved. The last open
    // checks that the reset value was also stored.
    again.findViewById(R.id.btn_reset_all).performClick();
    assertEquals(800f, co2Max(again), 0);
    assertEquals(screen.getString(R.string.device_thresholds_updated), saveThresholds(again));
    assertEquals(800f, co2Max(thresholds(intent)), 0);
  }

  public static RecyclerView rows(Activity screen, int list) throws InterruptedException {
    RecyclerView recycler = screen.findViewById(list);
    // Waits until more than one row is laid out and the loading view is gone. The recycler is
    // returned whether or not that happens in time.
    AppRun.runUntil(() -> recycler.getChildCount() > 1 && screen.findViewById(R.id.load_main).getVisibility() != View.VISIBLE, 10000);
    return recycler;
  }

  /** The switch of alert row {@code row} (0 = all sensors, 3 = air pressure). */
  static Switch alert(RecyclerView rows, int row) {
    // getChildAt counts laid-out children, so a row index only works while that row is on screen.
    return rows.getChildAt(row).findViewById(R.id.switch_enable);
  }

  static String menuRow(RecyclerView rows) {
    View row = rows.getChildAt(0);
    return ((TextView) row.findViewById(R.id.txt_device)).getText() + " " + ((TextView) row.findViewById(R.id.txt_sensors)).getText();
  }

  @Test
  public void sensorAlertsTurnOffPerDeviceAndOnFromTheMenu() throws Exception {
    MainActivity main = main("admin@company.example", "Admin-pass1");
    Intent intent = click(options(main, 1), R.id.btn_alerts);
    NewDeviceAlertsActivity alerts = Robolectric.buildActivity(NewDeviceAlertsActivity.class, intent).setup().get();
    // In the per-device screen, switching a sensor off asks for confirmation. The positive button
    // sends the change, and a "Saved." toast confirms it.
    alert(rows(alerts, R.id.recycler_alerts), 3).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    assertTrue(AppRun.runUntil(() -> "Saved.".equals(ShadowToast.getTextOfLatestToast()), 10000));
    NewDeviceAlertsActivity again = Robolectric.buildActivity(NewDeviceAlertsActivity.class, intent).setup().get();
    assertFalse(alert(rows(again, R.id.recycler_alerts), 3).isChecked());

    // The main screen's drawer entry opens the alerts menu, which lists devices rather than
    // sensors.
    Intent menuIntent = click(main, R.id.btn_drawer_alerts);
    ActivityController<NewMenuAlertsActivity> menuScreen = Robolectric.buildActivity(NewMenuAlertsActivity.class, menuIntent).setup();
    NewMenuAlertsActivity menu = menuScreen.get();
    RecyclerView devices = menu.findViewById(R.id.recycler_devices);
    // The row joins the device name and its sensor summary. "8 sensors" is expected while one
    // sensor is still switched off.
    assertTrue(AppRun.runUntil(() -> devices.getChildCount() > 0 && menuRow(devices).equals("Bedroom 8 sensors"), 10000));
    devices.getChildAt(0).performClick();
    Intent deviceIntent = shadowOf(menu).getNextStartedActivity();
    // The menu is paused here and resumed only after the result is delivered, the lifecycle order
    // a real return has, so anything the menu does on resume already has the result.
    menuScreen.pause();
    DeviceAlertsActivity device = Robolectric.buildActivity(DeviceAlertsActivity.class, deviceIntent).setup().get();
    alert(rows(device, R.id.recycler_alerts), 3).performClick();
    // Unlike the per-device screen, this screen shows no confirmation. It sets RESULT_OK once the
    // toggle has gone through.
    assertTrue(AppRun.runUntil(() -> shadowOf(device).getResultCode() == Activity.RESULT_OK, 10000));
    device.finish();
    // Robolectric does not route results between activities, so the device screen's result Intent
    // is handed to the menu by hand.
    shadowOf(menu).receiveResult(deviceIntent, Activity.RESULT_OK, shadowOf(device).getResultIntent());
    menuScreen.resume();
    // With the sensor back on, the row's summary becomes the all-sensors text.
    assertTrue(AppRun.runUntil(() -> menuRow(devices).equals("Bedroom " + menu.getString(R.string.all_sensors)), 10000));
  }
}

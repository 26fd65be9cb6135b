/*
 * Drives the sharing, transfer and remove-from-list flows through their Activities against a
 * StandInServer, then confirms each outcome in the server's stored device state. Robolectric does
 * not start the Activities an Intent names, so the helpers do it by hand. modal pauses the share
 * screen and builds the captured Intent's Activity; back delivers that modal's result code and
 * Intent to the share screen and resumes it, which is where its list reload follows. addUser
 * chains click, modal, form entry, dialog read, positive and back into one step and returns the
 * confirmation text. texts joins one view's text from every bound row, so runUntil can wait for
 * lists filled by asynchronous replies.
 */
package com.ixlevik.air.app.screens.device;

import static com.ixlevik.air.ui.main.devices.DeviceOptionsJobsTest.click;
import static com.ixlevik.air.ui.main.devices.DeviceOptionsJobsTest.dialogAfter;
import static com.ixlevik.air.ui.main.devices.DeviceOptionsJobsTest.options;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.ixlevik.air.AppRun;
import com.ixlevik.air.api.model.Device;
import com.ixlevik.air.api.model.LatestData;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.screens.main.devices.MainDevicesOptionsModalActivity;
import com.ixlevik.air.network.ApiRequest;
import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.AuthSessionManager;
import com.ixlevik.air.ui.main.details.NewDetailSharingAddUserModalActivity;
import com.ixlevik.air.ui.main.devices.NewDeviceShareEditUserModalActivity;
import com.ixlevik.air.ui.main.devices.NewDeviceTransferActivity;
import com.uhooair.biz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.api.StandInServer;

/** Sharing and transfer, opened from the device options as their (hidden) buttons' code opens them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSharingJobsTest {
  private StandInServer server;

  @Before
  public void setUp() throws Exception {
    server = AppRun.standIn();
  }

  /**
   * Clicks the positive button of the newest dialog; it must be an AppCompat AlertDialog or the
   * cast fails.
   */
  public static void positive() {
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
  }

  /**
   * Reads only the rows the RecyclerView currently has as children; the trailing space is trimmed,
   * and an empty list gives an empty string.
   */
  static String texts(RecyclerView rows, int text) {
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < rows.getChildCount(); i++) s.append(((TextView) rows.getChildAt(i).findViewById(text)).getText()).append(' ');
    return s.toString().trim();
  }

  /** Opens the modal the share screen started with {@code intent} (the share screen pauses under it). */
  static <T extends Activity> T modal(ActivityController<DeviceShareActivityKotlin> share, Intent intent, Class<T> type) {
    // Pausing first matches what Android does when a new Activity covers the share screen, so the
    // later resume runs the same code as a real return.
    share.pause();
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  /** The modal's result back to the share screen, which then resumes. */
  static void back(ActivityController<DeviceShareActivityKotlin> share, Intent intent, Activity modal) {
    // The result is delivered before the resume, the same order Android uses when a started
    // Activity finishes.
    shadowOf(share.get()).receiveResult(intent, shadowOf(modal).getResultCode(), shadowOf(modal).getResultIntent());
    share.resume();
  }

  static String addUser(ActivityController<DeviceShareActivityKotlin> share, String email) throws InterruptedException {
    Intent intent = click(share.get(), R.id.btn_add_share);
    NewDetailSharingAddUserModalActivity add = modal(share, intent, NewDetailSharingAddUserModalActivity.class);
    ((EditText) add.findViewById(R.id.view_email).findViewWithTag(add.getString(R.string.tag_edit))).setText(email);
    add.findViewById(R.id.btn_share).performClick();
    // The confirmation is read before positive dismisses its dialog.
    String message = dialogAfter(ShadowDialog.getLatestDialog());
    positive();
    back(share, intent, add);
    return message;
  }

  @Test
  public void shareWithAUserAndAPartnerThenRemoveAShare() throws Exception {
    Intent intent = click(options("admin@company.example", "Admin-pass1", 2), R.id.btn_share);
    // The controller is kept, not only the Activity, so the helpers can pause and resume the
    // screen.
    ActivityController<DeviceShareActivityKotlin> share = Robolectric.buildActivity(DeviceShareActivityKotlin.class, intent).setup();
    RecyclerView users = share.get().findViewById(R.id.recycler_sharing);
    RecyclerView partners = share.get().findViewById(R.id.recycler_partners);
    // The two lists load from separate replies; waiting for both makes the later checks start from
    // the server's initial share and partner.
    assertTrue(AppRun.runUntil(() -> texts(users, R.id.txt_email).equals("user@client.example")
        && texts(partners, R.id.txt_partner_email).equals("service@partner-one.example"), 10000));

    assertEquals("Living room is shared with super@company.example.", addUser(share, "super@company.example"));
    assertTrue(AppRun.runUntil(() -> texts(users, R.id.txt_email).equals("user@client.example super@company.example"), 10000));
    // Through the same form, this address goes to the partner list instead, with its own
    // confirmation text.
    assertEquals("1 device(s) sent to Building Health Ltd.", addUser(share, "audit@partner-two.example"));
    assertTrue(AppRun.runUntil(() -> texts(partners, R.id.txt_partner_email).equals("service@partner-one.example audit@partner-two.example"), 10000));

    View row = users.getChildAt(0);
    long now = SystemClock.uptimeMillis();
    // A DOWN and an UP at the same point, 50 ms apart, make a tap for the row's touch handling;
    // the edit Intent it starts is then read from the shadow.
    row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
    row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    Intent editIntent = shadowOf(share.get()).getNextStartedActivity();
    NewDeviceShareEditUserModalActivity edit = modal(share, editIntent, NewDeviceShareEditUserModalActivity.class);
    edit.findViewById(R.id.btn_delete).performClick();
    // The first positive confirms the delete; the one after the message dismisses the result
    // dialog.
    positive();
    assertEquals("Living room is no longer shared with user@client.example.", dialogAfter(ShadowDialog.getLatestDialog()));
    positive();
    back(share, editIntent, edit);
    // the share list's reload ends with the partners' statuses, which hide the loader
    assertTrue(AppRun.runUntil(() -> texts(users, R.id.txt_email).equals("super@company.example")
        && share.get().findViewById(R.id.load_main).getVisibility() == View.GONE, 10000));

    // The removed user is gone from shares, and the partner added above is stored with the value
    // 0.
    JsonObject kept = server.store().deviceState("HM0000000001");
    assertEquals("[super@company.example]", kept.getAsJsonObject("shares").keySet().toString());
    assertEquals(0, kept.getAsJsonObject("partners").get("audit@partner-two.example").getAsInt());
  }

  @Test
  public void transferOwnershipToAUserTheDeviceIsSharedWith() throws Exception {
    Intent intent = click(options("admin@company.example", "Admin-pass1", 2), R.id.btn_transfer);
    NewDeviceTransferActivity transfer = Robolectric.buildActivity(NewDeviceTransferActivity.class, intent).setup().get();
    RecyclerView users = transfer.findViewById(R.id.recycler_sharing);
    assertTrue(AppRun.runUntil(() -> texts(users, R.id.txt_email).equals("user@client.example"), 10000));
    // Selecting the row picks the new owner; the transfer button then asks for confirmation, which
    // positive accepts.
    users.getChildAt(0).performClick();
    transfer.findViewById(R.id.btn_transfer).performClick();
    positive();
    assertEquals("Living room now belongs to user@client.example.", dialogAfter(ShadowDialog.getLatestDialog()));
    positive();
    // Finishing follows the result dialog and may not be immediate, so it is waited for instead of
    // checked at once.
    assertTrue(AppRun.runUntil(transfer::isFinishing, 5000));
    assertEquals(14, shadowOf(transfer).getResultCode());
    assertEquals("user@client.example", server.store().deviceState("HM0000000001").get("owner").getAsString());
  }

  /** The device as the old device page (MainDevicesFragment) holds it: getalllatestdata, kept in the session. */
  static Device oldPageDevice(String serialNumber) throws InterruptedException {
    // Sends the latest-data request directly and stores the parsed reply in the session, then
    // waits up to 10 seconds for the device list to fill.
    UhooApp app = ApplicationProvider.getApplicationContext();
    app.getDataComponent().dispatchRequest(ApiRequests.latestData(AuthSessionManager.createDefaultQueue(app), app, new ApiRequest.ApiRequestListener() {
      @Override
      public void onResponseError(int endpoint, boolean responded, int status, String response) {
        app.getSessionStore().updateLatestData((LatestData) ApiRequests.parseObjectResponse(responded, status, response, LatestData.class).data);
      }

      @Override
      public void onTokenUnauthorized(int endpoint) {
      }
    }));
    // The wait's result is ignored: if the list stays empty, the loop finds nothing and null is
    // returned.
    AppRun.runUntil(() -> app.getSessionStore().getDevices() != null && !app.getSessionStore().getDevices().isEmpty(), 10000);
    // Returns the first device whose serial number matches.
    for (Device d : app.getSessionStore().getDevices()) if (d.getSerialNumber().equals(serialNumber)) return d;
    return null;
  }

  @Test
  public void removeADeviceSharedWithMeFromMyList() throws Exception {
    // Signed in as a user the device is shared with, the share button on these options removes the
    // device from the user's list, as the message and stored shares below show.
    AppRun.signIn("user@client.example", "User-pass1");
    // As the old device page (MainDevicesFragment.openDeviceOptions) opens its options.
    Intent intent = new Intent(ApplicationProvider.getApplicationContext(), MainDevicesOptionsModalActivity.class)
        .putExtra("extra_title", "More").putExtra("extra_device", oldPageDevice("HM0000000001"));
    MainDevicesOptionsModalActivity options = Robolectric.buildActivity(MainDevicesOptionsModalActivity.class, intent).setup().get();
    options.findViewById(R.id.btn_share).performClick();
    positive();
    assertEquals("Living room was removed from your list.", dialogAfter(ShadowDialog.getLatestDialog()));
    positive();
    assertTrue(AppRun.runUntil(options::isFinishing, 5000));
    assertEquals(14, shadowOf(options).getResultCode());
    // Empty shares show the server dropped the signed-in user's share.
    assertTrue(server.store().deviceState("HM0000000001").getAsJsonObject("shares").keySet().isEmpty());
  }
}

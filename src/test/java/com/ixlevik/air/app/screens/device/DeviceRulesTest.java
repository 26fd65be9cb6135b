/*
 * Checks who may edit a device, the share form's own address check, and a refusal from the server,
 * against the StandInServer that AppRun sets up before each test. Both tests reach their screen as
 * the app does: options signs in an account, click presses a button on the device options and
 * captures the started Intent, and that Intent builds the next Activity. shareWith types an
 * address into the share form, presses share and returns the field's error text, or null when none
 * shows. The last check reads the server's stored device state directly.
 */
package com.ixlevik.air.app.screens.device;

import static com.ixlevik.air.ui.main.devices.DeviceOptionsJobsTest.click;
import static com.ixlevik.air.ui.main.devices.DeviceOptionsJobsTest.dialogAfter;
import static com.ixlevik.air.ui.main.devices.DeviceOptionsJobsTest.options;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlevik.air.AppRun;
import com.ixlevik.air.ui.main.details.NewDetailSharingAddUserModalActivity;
import com.ixlevik.air.ui.main.devices.NewDeviceEditDetailsActivity;
import com.uhooair.biz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.api.StandInServer;

/** Device rules: who may edit a device, the share form's own check, a refusal from the server. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRulesTest {
  private StandInServer server;

  @Before
  public void setUp() throws Exception {
    // A new server for each test, kept so the final assertion can read the stored device state.
    server = AppRun.standIn();
  }

  @Test
  public void aPlainUserSeesTheDeviceDetailsReadOnly() throws Exception {
    // The same options helper serves both accounts; only the third argument differs between them,
    // 1 here and 2 for the admin below.
    Intent intent = click(options("user@client.example", "User-pass1", 1), R.id.btn_edit_device);
    NewDeviceEditDetailsActivity details = Robolectric.buildActivity(NewDeviceEditDetailsActivity.class, intent).setup().get();
    EditText name = details.findViewById(R.id.view_device_name).findViewWithTag(details.getString(R.string.tag_edit));
    // The name arrives in an asynchronous reply; runUntil waits up to 10 seconds for it, so the
    // enabled check sees a loaded form, not an empty one.
    assertTrue(AppRun.runUntil(() -> name.getText().length() > 0, 10000));
    assertFalse(name.isEnabled());
    assertEquals(View.GONE, details.findViewById(R.id.btn_toolbar_action).getVisibility());
    assertEquals(View.GONE, details.findViewById(R.id.btn_change_network).getVisibility());
  }

  static String shareWith(NewDetailSharingAddUserModalActivity add, String email) {
    ((EditText) add.findViewById(R.id.view_email).findViewWithTag(add.getString(R.string.tag_edit))).setText(email);
    add.findViewById(R.id.btn_share).performClick();
    TextView error = add.findViewById(R.id.view_email).findViewById(R.id.txt_error);
    // Null only when the error view is not VISIBLE, so any text left in a hidden error view is
    // ignored.
    return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
  }

  @Test
  public void theShareFormRefusesAMalformedAddressAndShowsTheServersRefusal() throws Exception {
    Intent intent = click(options("admin@company.example", "Admin-pass1", 2), R.id.btn_share);
    // The share screen only produces the Intent its add button starts.
    Activity share = Robolectric.buildActivity(DeviceShareActivityKotlin.class, intent).setup().get();
    NewDetailSharingAddUserModalActivity add = Robolectric.buildActivity(NewDetailSharingAddUserModalActivity.class,
        click(share, R.id.btn_add_share)).setup().get();
    String invalid = add.getString(R.string.invalid_email);
    // An empty address and one whose domain has no dot both fail with the same invalid_email
    // message.
    assertEquals(invalid, shareWith(add, ""));
    assertEquals(invalid, shareWith(add, "user@client"));
    // No dialog was shown for either malformed address.
    assertNull(ShadowDialog.getLatestDialog());

    // This address passes the local check, so the refusal comes back as a dialog; the last
    // assertion shows the server already held it as a share.
    shareWith(add, "user@client.example");
    assertEquals("Living room is already shared with user@client.example.", dialogAfter(null));
    // A refusal sets no result and leaves the form open, so the address can be corrected.
    assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
    assertFalse(add.isFinishing());
    // Shares still hold exactly one key, so the refused request added nothing.
    assertEquals("[user@client.example]", server.store().deviceState("HM0000000001").getAsJsonObject("shares").keySet().toString());
  }
}

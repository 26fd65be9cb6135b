package com.ixlevik.air.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixlevik.air.AppRun;
import com.ixlevik.air.api.model.NewUserSettings;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.data.remote.models.UserSettings;
import com.uhooair.biz.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Rules and error paths the drawer's jobs rest on: what the forms refuse, what the service refuses, what is handed on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * Gives the text only while the error view is shown, and null otherwise, so comparing against
     * a message also proves the error is visible.
     */
    private static String error(Activity screen, int inputLayout) {
        TextView error = screen.findViewById(inputLayout).findViewById(R.id.txt_error);
        return error.isShown() ? error.getText().toString() : null;
    }

    @Test
    public void passwordChangeRefusesAShortPasswordItselfAndAWrongCurrentOneFromTheService() throws Exception {
        Drawer drawer = new Drawer("user@client.example", "User-pass1");
        Activity change = drawer.fromAccount(R.id.btn_change_password);
        Drawer.field(change, R.id.view_current_password).setText("Wrong-pass9");
        Drawer.field(change, R.id.view_new_password).setText("short1");
        Drawer.field(change, R.id.view_confirm_password).setText("short1");
        change.findViewById(R.id.btn_change_password).performClick();
        // The length rule is checked in the form before any request, so the wrong current password
        // is not reported yet.
        assertEquals("The password needs at least 8 characters.", error(change, R.id.view_new_password));
        AppRun.runFor(300);
        // After 300 ms no dialog owned by this screen is showing, so no service reply came back.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d.getOwnerActivity() == change));

        Drawer.field(change, R.id.view_new_password).setText("Fresh-pass2");
        Drawer.field(change, R.id.view_confirm_password).setText("Fresh-pass2");
        change.findViewById(R.id.btn_change_password).performClick();
        // With a valid new password the request goes out, and the service's refusal of the current
        // password comes back as a dialog.
        assertNotNull(Drawer.dialog("The current password is wrong.", 8000));
        assertFalse(change.isFinishing());
        // The old password still signs in, so the refused request changed nothing.
        assertNotNull(AppRun.signIn("user@client.example", "User-pass1"));
    }

    @Test
    public void profileWithoutFirstNameAndMalformedEmailAreNotSent() throws Exception {
        Drawer drawer = new Drawer("admin@company.example", "Admin-pass1");
        Activity edit = drawer.fromAccount(R.id.btn_edit_profile);
        AppRun.runUntil(() -> !Drawer.field(edit, R.id.view_firstname).getText().toString().isEmpty(), 8000);
        Drawer.field(edit, R.id.view_firstname).setText("");
        edit.findViewById(R.id.btn_toolbar_action).performClick();
        assertEquals("Enter your first name.", error(edit, R.id.view_firstname));
        assertTrue(Drawer.standIn("getuserdata", drawer.bearer()).contains("\"givenName\":\"Alex\""));

        // Opened straight from an Intent rather than through the account screen.
        Activity change = AppRun.open(new Intent(edit, com.ixlevik.air.app.screens.user.UserChangeEmailActivity.class));
        Drawer.field(change, R.id.view_email).setText("alex@company");
        // An address with no dot after the @ keeps the send button disabled.
        assertFalse(change.findViewById(R.id.btn_send).isEnabled());
        Drawer.field(change, R.id.view_email).setText("alex@company.example");
        assertTrue(change.findViewById(R.id.btn_send).isEnabled());
    }

    @Test
    public void downloadRangeLongerThanThirtyDaysClearsTheEndDate() throws Exception {
        Drawer drawer = new Drawer("admin@company.example", "Admin-pass1");
        Activity download = AppRun.open(drawer.open(R.id.btn_drawer_data_download));
        AppRun.runUntil(() -> download.findViewById(R.id.btn_send).isEnabled(), 8000);
        download.findViewById(R.id.view_date_start).performClick();
        Intent picker = shadowOf(download).getNextStartedActivity();
        // The Calendar is cloned before it is shifted, so the Calendar held in the Intent extra is
        // left unchanged. Forty days before the latest allowed date makes a range longer than
        // thirty days.
        Calendar start = (Calendar) ((Calendar) picker.getSerializableExtra("extra_max_date")).clone();
        start.add(Calendar.DAY_OF_MONTH, -40);
        shadowOf(download).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("result_selected_date", start));
        // Picking a start date too far back clears the end field, and with it empty the send
        // button stays disabled.
        assertEquals("", ((TextView) download.findViewById(R.id.view_date_end).findViewById(R.id.txt_input)).getText().toString());
        assertFalse(download.findViewById(R.id.btn_send).isEnabled());
    }

    @Test
    public void settingsHandedToTheChartScreensKeepEachSensorsOwnUnit() {
        // Gson reads the three units from JSON. toUserSettings must carry each unit over
        // unchanged, with none replaced by another sensor's unit.
        UserSettings remote = new Gson().fromJson("{\"pressure\":\"inHg\",\"dust\":\"ugm3\",\"temp\":\"f\"}", UserSettings.class);
        NewUserSettings shown = ((UhooApp) androidx.test.core.app.ApplicationProvider.getApplicationContext()).getSessionStore().toUserSettings(remote);
        assertEquals("inHg", shown.getPressure());
        assertEquals("ugm3", shown.getDust());
        assertEquals("f", shown.getTemp());
    }
}

package com.ixlevik.air.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.ixlevik.air.AppRun;
import com.ixlevik.air.app.screens.user.UserChangePasswordActivity;
import com.ixlevik.air.app.screens.user.UserEditActivity;
import com.ixlevik.air.ui.main.MainActivity;
import com.uhooair.biz.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Account jobs from the drawer's Account entry against the API stand-in: profile, e-mail, password. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /** The account screen, opened from the drawer, and the screen its button opens. */
    private static UserEditActivity loadedProfile(UserEditActivity edit) throws InterruptedException {
        // The profile counts as loaded only when the first name is filled, the time zone spinner
        // has entries, and both the photo and the main progress views are hidden. Otherwise the
        // assertion fails after 8000 ms.
        assertTrue(AppRun.runUntil(() -> !Drawer.field(edit, R.id.view_firstname).getText().toString().isEmpty()
                && Drawer.spinner(edit, R.id.view_location).getCount() > 0
                && !edit.findViewById(R.id.load_photo).isShown() && !edit.findViewById(R.id.load_main).isShown(), 8000));
        return edit;
    }

    @Test
    public void editedProfileIsSavedAndShownAgain() throws Exception {
        Drawer drawer = new Drawer("admin@company.example", "Admin-pass1");
        UserEditActivity edit = loadedProfile((UserEditActivity) drawer.fromAccount(R.id.btn_edit_profile));
        Drawer.field(edit, R.id.view_firstname).setText("Alexa");
        Drawer.field(edit, R.id.view_lastname).setText("Adams");
        Spinner zones = Drawer.spinner(edit, R.id.view_location);
        zones.setSelection(2); // Europe/Berlin
        Drawer.field(edit, R.id.view_birthday).performClick();
        // The birthday tap starts a date picker. Its reply is faked with the Calendar under
        // "result_selected_date", which the screen later shows as "05 MAR 1990".
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("result_selected_date", new GregorianCalendar(1990, Calendar.MARCH, 5)));
        edit.findViewById(R.id.check_male).performClick();
        // the avatar from the gallery: the chooser's second item, then the picture the gallery hands back
        edit.findViewById(R.id.btn_avatar).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        chooser.getListView().performItemClick(null, 1, 1);
        Uri picture = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 PNG is encoded and registered for the URI, so the screen's read through its
        // content resolver gets a picture it can decode.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(edit.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picture));

        edit.findViewById(R.id.btn_toolbar_action).performClick();
        // Drawer.dialog treats the message as a regular expression, so the dot in "Profile
        // updated." matches any character.
        assertNotNull(Drawer.dialog("Profile updated.", 8000));

        // A new Intent builds a fresh screen that loads the profile again, so the checks below
        // read stored values and not the edited fields.
        UserEditActivity again = loadedProfile(AppRun.<UserEditActivity>open(new Intent(edit, UserEditActivity.class)));
        assertEquals("Alexa", Drawer.field(again, R.id.view_firstname).getText().toString());
        assertEquals("Adams", Drawer.field(again, R.id.view_lastname).getText().toString());
        assertEquals("Europe/Berlin", Drawer.spinner(again, R.id.view_location).getSelectedItem());
        assertEquals("05 MAR 1990", Drawer.field(again, R.id.view_birthday).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.check_male)).isChecked());
        assertTrue(Drawer.standIn("useravatar", drawer.bearer()).startsWith("200 "));
    }

    @Test
    public void changedEmailIsConfirmedWithItsCodeAndSignsInAgain() throws Exception {
        Drawer drawer = new Drawer("admin@company.example", "Admin-pass1");
        Activity account = AppRun.open(drawer.open(R.id.btn_drawer_account));
        account.findViewById(R.id.btn_change_email).performClick();
        Intent changeIntent = shadowOf(account).getNextStartedActivity();
        Activity change = AppRun.open(changeIntent);
        Drawer.field(change, R.id.view_email).setText("alex@company.example");
        change.findViewById(R.id.btn_send).performClick();
        Intent[] confirmIntent = new Intent[1];
        // A one-element array holds the Intent because a lambda cannot assign a local variable.
        // Sending is asynchronous, so the test polls until the confirmation screen is started.
        AppRun.runUntil(() -> (confirmIntent[0] = shadowOf(change).getNextStartedActivity()) != null, 8000);
        Activity confirm = AppRun.open(confirmIntent[0]);

        // substring(4) drops the three-digit status code and its space that standIn puts before
        // the body. The last outbox entry is the newest message, and it carries the code.
        JsonArray outbox = JsonParser.parseString(Drawer.standIn("standin/outbox", null).substring(4)).getAsJsonArray();
        String code = outbox.get(outbox.size() - 1).getAsJsonObject().get("code").getAsString();
        ViewGroup pins = confirm.findViewById(R.id.view_pin);
        // Each pin field takes one digit, so the code must have at least as many characters as the
        // field has children.
        for (int i = 0; i < pins.getChildCount(); i++) ((EditText) pins.getChildAt(i)).setText(code.substring(i, i + 1));
        confirm.findViewById(R.id.btn_confirm).performClick();
        // Pressing OK on the success dialog is what lets the confirmation screen set RESULT_OK,
        // which the next line checks.
        Drawer.dialog("Your e-mail address is now alex@company.example.", 8000).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());

        // the account screen then asks for a sign-in with the new address
        shadowOf(change).receiveResult(confirmIntent[0], Activity.RESULT_OK, null);
        // The change screen's result code, set once it received the confirmation's result, is
        // passed on to the account screen.
        shadowOf(account).receiveResult(changeIntent, shadowOf(change).getResultCode(), null);
        Intent login = shadowOf(account).getNextStartedActivity();
        // The account screen answers that result by starting the login screen with this extra set.
        assertTrue(login.getBooleanExtra("extra_change_email", false));
        Activity signedIn = Drawer.signIn(login, "alex@company.example", "Admin-pass1");
        assertEquals(Activity.RESULT_OK, shadowOf(signedIn).getResultCode());
    }

    @Test
    public void anAddressWithATrailingSpaceGoesToTheConfirmationTrimmed() throws Exception {
        Drawer drawer = new Drawer("admin@company.example", "Admin-pass1");
        Activity change = drawer.fromAccount(R.id.btn_change_email);
        Drawer.field(change, R.id.view_email).setText("alex@company.example ");
        change.findViewById(R.id.btn_send).performClick();
        Intent[] confirmIntent = new Intent[1];
        // Waits for the confirmation screen to be started after the address is sent.
        assertTrue(AppRun.runUntil(() -> (confirmIntent[0] = shadowOf(change).getNextStartedActivity()) != null, 8000));
        // the confirmation screen sends on (confirm, resend) the address it is handed
        assertEquals("alex@company.example", confirmIntent[0].getStringExtra("extra_email"));
        Activity confirm = AppRun.open(confirmIntent[0]);
        // The message shown names the trimmed address, so the trailing space is gone before the
        // confirmation screen gets the address.
        assertEquals("We sent a code to alex@company.example.", ((TextView) confirm.findViewById(R.id.txt_message)).getText().toString());
        JsonArray outbox = JsonParser.parseString(Drawer.standIn("standin/outbox", null).substring(4)).getAsJsonArray();
        assertEquals("alex@company.example", outbox.get(outbox.size() - 1).getAsJsonObject().get("to").getAsString());
    }

    @Test
    public void changedPasswordSignsInSilentlyAndStaysTheOneThatWorks() throws Exception {
        Drawer drawer = new Drawer("user@client.example", "User-pass1");
        // The token before the change, kept to compare with the one the app holds afterwards.
        String session = drawer.bearer();
        UserChangePasswordActivity change = (UserChangePasswordActivity) drawer.fromAccount(R.id.btn_change_password);
        Drawer.field(change, R.id.view_current_password).setText("User-pass1");
        Drawer.field(change, R.id.view_new_password).setText("Fresh-pass2");
        Drawer.field(change, R.id.view_confirm_password).setText("Fresh-pass2");
        change.findViewById(R.id.btn_change_password).performClick();
        Drawer.dialog("Your password was changed.", 8000).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // After the success dialog's OK, the screen finishes on its own and reports RESULT_OK.
        assertTrue(AppRun.runUntil(change::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        // A different token means the app stored a new session without the user signing in again.
        assertTrue(!session.equals(drawer.bearer()));
        // AppRun.signIn gives an Intent for the main screen only when the new password is
        // accepted.
        Intent main = AppRun.signIn("user@client.example", "Fresh-pass2");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }
}

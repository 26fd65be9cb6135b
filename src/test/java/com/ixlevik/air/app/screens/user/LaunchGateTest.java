/*
 * Checks where the launcher activity, started as the system starts the app, sends the user. A
 * forced update blocks everyone, including a signed-in user, behind a dialog that reappears on
 * every resume. A stored session is renewed, the device language is sent to the server, and the
 * main screen opens with a serial number passed through. Each test begins from AppRun.standIn()
 * and, where needed, an AppRun.signIn session, then observes started intents through Robolectric
 * shadows.
 */
package com.ixlevik.air.app.screens.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixlevik.air.AppRun;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.ui.main.MainActivity;
import com.uhooair.biz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import androidx.test.core.app.ApplicationProvider;

import standin.api.KeptAccounts;

/** The launcher's routing from the app's start: the forced-update gate, and a stored session going straight on. */
@RunWith(RobolectricTestRunner.class)
public class LaunchGateTest {

    @Before
    public void setUp() throws Exception {
        AppRun.standIn();
    }

    /**
     * MAIN plus LAUNCHER marks a cold start from the home screen, which is the entry path whose
     * routing these tests cover.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void aForcedUpdateHoldsEvenASignedInUserBehindItsDialog() throws Exception {
        // The user is signed in first, so the test shows the gate holds even with valid
        // credentials.
        AppRun.signIn("admin@company.example", "Admin-pass1");
        // The config sets a minimum version that, as the dialog below proves, the running app does
        // not meet.
        KeptAccounts.config("minimumAndroidVersion", 134);

        ActivityController<UserLoginActivity> controller =
                Robolectric.buildActivity(UserLoginActivity.class, launcher()).setup();
        UserLoginActivity login = controller.get();
        // The gate check runs asynchronously after setup, so the test polls up to 10 s for the
        // dialog.
        assertTrue(AppRun.runUntil(() -> ShadowDialog.getLatestDialog() != null, 10000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.login_new_app_version_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.runFor(200);
        assertEquals("market://details?id=" + login.getPackageName(),
                shadowOf(login).getNextStartedActivity().getDataString());

        // back from the store without updating: the gate is shown again and nothing goes on
        controller.pause().resume();
        // The pause and resume re-run the launcher's check, and 500 ms lets it post a fresh
        // dialog.
        AppRun.runFor(500);
        Dialog again = ShadowDialog.getLatestDialog();
        // The dialog is a new instance, not the old one shown again.
        assertNotEquals(dialog, again);
        assertTrue(again.isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // The sign-in contents stay hidden while the gate is up.
        assertNotEquals(View.VISIBLE, login.findViewById(R.id.view_contents).getVisibility());
        ((AlertDialog) again).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button finishes the launcher without starting anything, so a required
        // update cannot be skipped.
        AppRun.runFor(200);
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aStoredSessionIsRenewedItsLanguageSentAndTheMainScreenOpens() throws Exception {
        // The refresh token is captured next so the test can prove it was renewed during launch.
        AppRun.signIn("nolang@client.example", "Nolang-pass1");
        UhooApp app = ApplicationProvider.getApplicationContext();
        String refreshToken = app.getSessionStore().getUser().getRefreshToken();

        // The serialNumber extra on the launch intent is expected to reach the main screen as
        // extra_updated_device_serial.
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class,
                launcher().putExtra("serialNumber", "52ff6d067187515049271887")).setup().get();
        Intent[] next = new Intent[1];
        // A one-element array lets the polling lambda keep the started intent, since a lambda can
        // only capture an effectively final local.
        assertTrue(AppRun.runUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null, 10000));

        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("52ff6d067187515049271887", next[0].getStringExtra("extra_updated_device_serial"));
        assertNotEquals(View.VISIBLE, login.findViewById(R.id.view_contents).getVisibility());
        // A different refresh token shows the launcher renewed the stored session before routing
        // on.
        assertNotEquals(refreshToken, app.getSessionStore().getUser().getRefreshToken());
        // After the launch, the server record holds "en" as the account's language.
        assertEquals("en", KeptAccounts.account("nolang@client.example").get("language").getAsString());
    }
}

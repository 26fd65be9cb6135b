/*
 * Tests the launcher's sign-in form. Local checks reject malformed input without contacting the
 * server, and the server's refusals appear as dialogs with no session stored. A session the server
 * no longer renews falls back to the form. A Wi-Fi connection whose SSID the launcher treats as a
 * device hotspot holds a dialog until the phone leaves it. Helpers open the form, read a field's
 * error, and submit and return the next dialog's message. Each test starts from AppRun.standIn().
 */
package com.ixlevik.air.app.screens.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.ixlevik.air.AppRun;
import com.ixlevik.air.app.core.UhooApp;
import com.uhooair.biz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.api.KeptAccounts;

/** The launcher's rules: its own input checks, the server's refusals, and the routing branches that keep the form. */
@RunWith(RobolectricTestRunner.class)
public class SignInRulesTest {
    /**
     * The app's own Application; its session store shows whether credentials were kept.
     */
    private final UhooApp app = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() throws Exception {
        AppRun.standIn();
    }

    /**
     * Opens the launcher and fails the test unless the form's email field appears within 10 s,
     * which shows that routing settled on the form.
     */
    private static UserLoginActivity launchForm() throws InterruptedException {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, launch).setup().get();
        assertTrue(AppRun.runUntil(() -> login.findViewById(R.id.edit_email).isShown(), 10000));
        return login;
    }

    /**
     * field is the compound container, such as view_email; its txt_error is read, or null when
     * hidden.
     */
    private static String error(UserLoginActivity login, int field) {
        View error = login.findViewById(field).findViewById(R.id.txt_error);
        return error.isShown() ? ((TextView) error).getText().toString() : null;
    }

    private static String submit(UserLoginActivity login, String email, String password) throws InterruptedException {
        // The dialog present before the click is recorded, so nextDialog waits for a new one and
        // consecutive submits each get their own message.
        AlertDialog before = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.edit_email)).setText(email);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return PasswordResetTest.message(PasswordResetTest.nextDialog(before));
    }

    @Test
    public void aMalformedEmailOrEmptyPasswordIsMarkedAndNothingIsSent() throws Exception {
        UserLoginActivity login = launchForm();
        ((EditText) login.findViewById(R.id.edit_email)).setText("user@client");
        ((EditText) login.findViewById(R.id.edit_password)).setText("User-pass1");
        // "user@client" has no dot in its domain and is rejected as invalid_email before any
        // request.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.invalid_email), error(login, R.id.view_email));

        ((EditText) login.findViewById(R.id.edit_email)).setText("user@client.example");
        ((EditText) login.findViewById(R.id.edit_password)).setText("   ");
        // A password of spaces only counts as empty, so it is trimmed before the check.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.invalid_password), error(login, R.id.view_password));

        // After 500 ms there is still no dialog, no started activity and no server session, so
        // neither check let a request through.
        AppRun.runFor(500);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(0, KeptAccounts.sessions("user@client.example"));
    }

    @Test
    public void theServersRefusalIsShownAndNoSessionIsKept() throws Exception {
        UserLoginActivity login = launchForm();
        // A wrong password and an unknown address produce different messages, and each is shown as
        // the server sent it.
        assertEquals("The e-mail address or the password is wrong.", submit(login, "user@client.example", "Wrong-pass1"));
        assertEquals("No account is registered with nobody@client.example.",
                submit(login, "nobody@client.example", "User-pass1"));

        assertNull(shadowOf(login).getNextStartedActivity());
        // Neither refusal leaves credentials in the app's session store.
        assertFalse(app.getSessionStore().getUser().hasCredentials());
        assertEquals(0, KeptAccounts.sessions("user@client.example"));
    }

    @Test
    public void aSessionTheServerNoLongerRenewsLeadsToTheForm() throws Exception {
        AppRun.signIn("user@client.example", "User-pass1");
        // Calling standIn again keeps the app's stored session, but as the asserts show, the
        // server no longer renews it.
        AppRun.standIn();
        UserLoginActivity forgotten = launchForm();
        assertNull(shadowOf(forgotten).getNextStartedActivity());
        // The failed renewal also clears the stored credentials, so the next launch starts at the
        // form.
        assertFalse(app.getSessionStore().getUser().hasCredentials());
    }

    @Test
    public void onADevicesHotspotTheWifiDialogHoldsUntilThePhoneLeavesIt() throws Exception {
        // The shadow reports an active, connected Wi-Fi network, so the launcher goes on to read
        // the SSID.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo hotspot = ShadowWifiInfo.newInstance();
        // This SSID is one the launcher treats as a device hotspot, as the dialog message below
        // confirms.
        shadowOf(hotspot).setSSID("AQMN_0123456789AB");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(hotspot);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, launch).setup().get();
        AlertDialog dialog = PasswordResetTest.nextDialog(null);
        assertEquals(login.getString(R.string.connect_to_internet_wifi_msg), PasswordResetTest.message(dialog));
        // A full second later the form is still hidden, so the dialog blocks the launcher rather
        // than timing out.
        AppRun.runFor(1000);
        assertFalse(login.findViewById(R.id.edit_email).isShown());

        // The phone moves to another network before the negative button is pressed, so the
        // launcher's recheck finds no hotspot and shows the form.
        WifiInfo home = ShadowWifiInfo.newInstance();
        shadowOf(home).setSSID("Home");
        shadowOf(wifi).setConnectionInfo(home);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(AppRun.runUntil(() -> login.findViewById(R.id.edit_email).isShown(), 10000));
    }
}

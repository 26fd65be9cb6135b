/*
 * Covers forgotten passwords end to end. One test asks from the sign-in form and checks the
 * confirm dialog, the server's reply and the mail in the outbox. The other sets a new password
 * with the mailed token, returns to sign-in and signs in with the new password. It also provides
 * nextDialog and message, which the other screen tests reuse to wait for and read AlertDialogs.
 */
package com.ixlevik.air.app.screens.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.ixlevik.air.AppRun;
import com.ixlevik.air.ui.main.MainActivity;
import com.uhooair.biz.R;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.api.KeptAccounts;

/** Forgot password from the sign-in form; a new password set with the e-mailed token, then signing in with it. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

    @Before
    public void setUp() throws Exception {
        AppRun.standIn();
    }

    /** Waits for a dialog other than {@code previous} and returns it. */
    static AlertDialog nextDialog(Dialog previous) throws InterruptedException {
        // The comparison is by identity, so passing null accepts any dialog, and passing the last
        // dialog waits for a newer one. The test fails if nothing new appears within 10 s.
        assertTrue(AppRun.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog() != previous, 10000));
        // The cast assumes every dialog these screens raise is an androidx AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        // AlertDialog puts its message text in the android.R.id.message TextView.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void forgotPasswordConfirmedShowsTheServersMessageAndTheMailIsSent() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, launch).setup().get();
        // The email field is shown only once the launcher has settled on the sign-in form.
        AppRun.runUntil(() -> login.findViewById(R.id.edit_email).isShown(), 10000);
        ((EditText) login.findViewById(R.id.edit_email)).setText("user@client.example");

        // The confirm dialog must name the typed address, and only its positive button sends the
        // request.
        login.findViewById(R.id.btn_forgot_pass).performClick();
        AlertDialog confirm = nextDialog(null);
        assertTrue(message(confirm).contains("user@client.example"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server's reply arrives as a second dialog, so nextDialog waits for one that differs
        // from the confirm dialog.
        AlertDialog reply = nextDialog(confirm);

        assertEquals("We sent an e-mail to user@client.example with the steps to reset your password.", message(reply));
        // The mail's code equals the account's stored resetToken, so the mail carries the token
        // that the reset screen needs.
        JsonObject mail = KeptAccounts.outbox().get(0).getAsJsonObject();
        assertEquals("user@client.example", mail.get("to").getAsString());
        assertEquals(KeptAccounts.account("user@client.example").get("resetToken").getAsString(),
                mail.get("code").getAsString());
    }

    @Test
    public void aNewPasswordSetWithTheMailedTokenSignsIn() throws Exception {
        // the mail the user asked for, read from the stand-in's outbox
        new OkHttpClient().newCall(new Request.Builder().url("https://api.airmonitor.example/v1/forgetpw")
                .post(new FormBody.Builder().add("email", "user@client.example").build()).build()).execute().close();
        // get(0) relies on this request's mail being the first in the outbox after setUp.
        String token = KeptAccounts.outbox().get(0).getAsJsonObject().get("code").getAsString();

        // The reset screen reads the address and the token from these two extras.
        UserResetPasswordActivity reset = Robolectric.buildActivity(UserResetPasswordActivity.class, new Intent()
                .putExtra("extra_email", "user@client.example").putExtra("extra_token", token)).setup().get();
        String tag = reset.getString(R.string.tag_edit);
        View newPassword = reset.findViewById(R.id.view_new_password);
        View confirmPassword = reset.findViewById(R.id.view_confirm_password);
        ((EditText) newPassword.findViewWithTag(tag)).setText("New-pass22");
        ((EditText) confirmPassword.findViewWithTag(tag)).setText("New-pass22");
        // Queued main-thread work runs for 300 ms before the click.
        AppRun.runFor(300);
        reset.findViewById(R.id.btn_reset).performClick();
        AlertDialog done = nextDialog(null);
        assertEquals("Your password was changed. Please sign in with the new password.", message(done));
        // Acknowledging success returns to the sign-in screen.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.runFor(200);
        assertEquals(UserLoginActivity.class.getName(),
                shadowOf(reset).getNextStartedActivity().getComponent().getClassName());

        // AppRun.signIn returns the intent that was started, and a main-screen target proves the
        // new password is accepted.
        Intent main = AppRun.signIn("user@client.example", "New-pass22");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }
}

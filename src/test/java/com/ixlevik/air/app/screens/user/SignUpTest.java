/*
 * Covers both ways of signing up. The sign-in form's own button only offers a mail to sales
 * through ACTION_SENDTO. A launcher started with extra_signup opens the sign-up screen for a
 * result; that screen creates the account, returns RESULT_OK, and the launcher then restarts
 * itself without the extra. fill is shared with AccountFormRulesTest, and the dialog helpers come
 * from PasswordResetTest.
 */
package com.ixlevik.air.app.screens.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.ixlevik.air.AppRun;
import com.uhooair.biz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.api.KeptAccounts;

/** The sign-in form's sign-up button only offers a mail to sales; started with extra_signup, the form creates an account. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Before
    public void setUp() throws Exception {
        AppRun.standIn();
    }

    /** Waits for the form's regions, then types a user's names, e-mail and password (twice). */
    static void fill(UserSignUpActivity signUp, String givenName, String lastName, String email, String password)
            throws InterruptedException {
        // Waits until the region spinner has entries and load_main is hidden, so the form has
        // finished loading before anything is typed; fails after 10 s.
        assertTrue(AppRun.runUntil(() -> ((Spinner) signUp.findViewById(R.id.spin_location)).getCount() > 0
                && !signUp.findViewById(R.id.load_main).isShown(), 10000));
        ((EditText) signUp.findViewById(R.id.edit_firstname)).setText(givenName);
        ((EditText) signUp.findViewById(R.id.edit_lastname)).setText(lastName);
        ((EditText) signUp.findViewById(R.id.edit_email)).setText(email);
        ((EditText) signUp.findViewById(R.id.edit_password)).setText(password);
        ((EditText) signUp.findViewById(R.id.edit_confirm_password)).setText(password);
    }

    @Test
    public void signUpOffersAMailAndTheFormStartedWithItsExtraCreatesTheAccount() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, launch).setup().get();
        assertTrue(AppRun.runUntil(() -> login.findViewById(R.id.btn_signup).isShown(), 10000));
        login.findViewById(R.id.btn_signup).performClick();
        // The offer dialog names the sales address, and its positive button hands off to a mail
        // app.
        AlertDialog offer = PasswordResetTest.nextDialog(null);
        assertTrue(PasswordResetTest.message(offer).contains("business@company.example"));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.runFor(200);
        Intent mail = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:business@company.example", mail.getDataString());

        // new Intent(launch) copies the launch intent, so adding extra_signup leaves the first
        // launch's intent unchanged.
        UserLoginActivity withExtra = Robolectric.buildActivity(UserLoginActivity.class,
                new Intent(launch).putExtra("extra_signup", true)).setup().get();
        // The launcher starts the sign-up screen for a result, and that recorded intent builds the
        // screen under test.
        Intent form = shadowOf(withExtra).getNextStartedActivityForResult().intent;
        UserSignUpActivity signUp = Robolectric.buildActivity(UserSignUpActivity.class, form).setup().get();
        fill(signUp, "Nina", "New", "nina@client.example", "Nina-pass1");
        // Ticking the agreement is what enables btn_signup.
        signUp.findViewById(R.id.check_agree_gdpr).performClick();
        signUp.findViewById(R.id.btn_signup).performClick();
        // Passing the old offer dialog makes nextDialog wait for the creation dialog, not return
        // the earlier one.
        AlertDialog done = PasswordResetTest.nextDialog(offer);
        assertTrue(PasswordResetTest.message(done).startsWith("Your account was created."));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.runFor(200);
        assertTrue(signUp.isFinishing());
        // RESULT_OK is what the launcher acts on once the result is delivered below.
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        // back on the launcher, which starts afresh without opening the form again
        shadowOf(withExtra).receiveResult(form, shadowOf(signUp).getResultCode(), null);
        // The restart carries no true extra_signup, so the launcher does not open the sign-up form
        // again in a loop.
        Intent again = shadowOf(withExtra).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), again.getComponent().getClassName());
        assertFalse(again.getBooleanExtra("extra_signup", false));

        JsonObject account = KeptAccounts.account("nina@client.example");
        assertEquals("Nina", account.get("givenName").getAsString());
        // The server record stores the agreement as "1", and the first outbox mail goes to the new
        // address.
        assertEquals("1", account.get("gdpr").getAsString());
        assertEquals("nina@client.example", KeptAccounts.outbox().get(0).getAsJsonObject().get("to").getAsString());
    }
}

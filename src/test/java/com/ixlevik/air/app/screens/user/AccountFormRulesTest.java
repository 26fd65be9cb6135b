/*
 * Drives the password-reset and sign-up screens under Robolectric and checks two things. Their own
 * field rules stop a request before it is sent, and refusals from the server appear as dialogs
 * without changing the stored account. Each test starts from AppRun.standIn() in setUp and reads
 * server-side account records through KeptAccounts. The dialog helpers come from
 * PasswordResetTest, and the form-filling helper comes from SignUpTest.
 */
package com.ixlevik.air.app.screens.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlevik.air.AppRun;
import com.uhooair.biz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.api.KeptAccounts;

/** The reset and sign-up forms' own checks, and the server's refusals they show. */
@RunWith(RobolectricTestRunner.class)
public class AccountFormRulesTest {

    @Before
    public void setUp() throws Exception {
        AppRun.standIn();
    }

    /**
     * Finds the EditText inside a compound field view by the tag string in R.string.tag_edit, so
     * one helper serves both password fields.
     */
    private static void type(View layout, String text) {
        ((EditText) layout.findViewWithTag(layout.getContext().getString(R.string.tag_edit))).setText(text);
    }

    /**
     * Returns the field's error text, or null when txt_error is not shown; isShown is false also
     * when any ancestor is hidden.
     */
    private static String error(View layout) {
        View error = layout.findViewById(R.id.txt_error);
        return error.isShown() ? ((TextView) error).getText().toString() : null;
    }

    @Test
    public void resetChecksLengthAndMatchAndShowsARefusedToken() throws Exception {
        // The hash is read before the attempt so the last assert can prove that a refused token
        // changed nothing.
        String hash = KeptAccounts.account("user@client.example").get("passwordHash").getAsString();
        UserResetPasswordActivity reset = Robolectric.buildActivity(UserResetPasswordActivity.class, new Intent()
                .putExtra("extra_email", "user@client.example").putExtra("extra_token", "not-the-mailed-one")).setup().get();
        View newPassword = reset.findViewById(R.id.view_new_password);
        View confirm = reset.findViewById(R.id.view_confirm_password);
        // Waits up to 10 s for the load_main indicator to disappear, so typing happens on the
        // ready form.
        AppRun.runUntil(() -> !reset.findViewById(R.id.load_main).isShown(), 10000);

        // " Short1 " reaches eight characters only with its spaces, so the min-8 error shows that
        // the length is counted after trimming.
        type(newPassword, " Short1 ");
        reset.findViewById(R.id.btn_reset).performClick();
        assertEquals(reset.getString(R.string.error_password_min, 8), error(newPassword));
        type(newPassword, "New-pass22");
        type(confirm, "New-pass23");
        reset.findViewById(R.id.btn_reset).performClick();
        assertEquals(reset.getString(R.string.error_password_match), error(confirm));
        // The pause gives any request time to surface a dialog; none appears, so a mismatch is
        // stopped before anything is sent.
        AppRun.runFor(300);
        assertNull(ShadowDialog.getLatestDialog());

        // With both fields equal, the local checks pass and the server's refusal of the token
        // comes back as a dialog.
        type(confirm, "New-pass22");
        reset.findViewById(R.id.btn_reset).performClick();
        assertEquals("This password reset link is not valid any more.",
                PasswordResetTest.message(PasswordResetTest.nextDialog(null)));
        assertEquals(hash, KeptAccounts.account("user@client.example").get("passwordHash").getAsString());
    }

    @Test
    public void signUpWaitsForTheAgreementAndShowsATakenEmail() throws Exception {
        UserSignUpActivity signUp = Robolectric.buildActivity(UserSignUpActivity.class).setup().get();
        SignUpTest.fill(signUp, "Uma", "User", "USER@client.example", "User-pass2");
        // Every field is filled, yet the button stays disabled until the agreement is given.
        assertFalse(signUp.findViewById(R.id.btn_signup).isEnabled());

        signUp.findViewById(R.id.btn_agree_gdpr).performClick();
        signUp.findViewById(R.id.btn_signup).performClick();
        // The address was typed as "USER@…", and the refusal names it in lower case.
        assertEquals("An account with user@client.example already exists.",
                PasswordResetTest.message(PasswordResetTest.nextDialog(null)));
        // The screen stays open so another address can be tried, and the existing record keeps its
        // given name.
        assertFalse(signUp.isFinishing());
        assertEquals("Uma", KeptAccounts.account("user@client.example").get("givenName").getAsString());
    }
}

/*
 * Signs in, lets the push service receive a token, then logs out through the drawer's confirm
 * dialog. It checks that the local credentials and the saved push token are gone, that the server
 * holds no session and no push device for the account, and that the sign-in screen opens from an
 * intent flagged as logout.
 */
package com.ixlevik.air.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.ixlevik.air.AppRun;
import com.ixlevik.air.app.core.PushPrefs;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.screens.user.UserLoginActivity;
import com.ixlevik.air.firebase.FirebaseMessagingListenerService;
import com.uhooair.biz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.api.KeptAccounts;

/** Logging out from the main screen's drawer ends the session here and at the stand-in, push included. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void logoutFromTheDrawerClearsSessionAndPushAndShowsTheSignInForm() throws Exception {
        // Runs first, so sign-in and the later KeptAccounts checks see the same server state.
        AppRun.standIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                AppRun.signIn("admin@company.example", "Admin-pass1")).setup().get();
        UhooApp app = ApplicationProvider.getApplicationContext();
        // FCM hands this phone its push token
        Robolectric.buildService(FirebaseMessagingListenerService.class).create().get().onNewToken("fcm-token-1");
        assertTrue(AppRun.runUntil(() -> PushPrefs.isGcmTokenSent(app), 10000));
        // One push device before logout, so the zero at the end shows the logout removed it.
        assertEquals(1, KeptAccounts.account("admin@company.example").getAsJsonArray("pushDevices").size());

        main.findViewById(R.id.btn_drawer_logout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the logout requests 200 ms before the started intent is read.
        AppRun.runFor(200);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("extra_logout", false));
        // The sign-in screen is built from the exact intent logout started, so it sees
        // extra_logout.
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, next).setup().get();

        assertTrue(AppRun.runUntil(() -> login.findViewById(R.id.edit_email).isShown(), 10000));
        assertFalse(app.getSessionStore().getUser().hasCredentials());
        assertNull(PushPrefs.getGcmToken(app));
        assertEquals(0, KeptAccounts.sessions("admin@company.example"));
        assertEquals(0, KeptAccounts.account("admin@company.example").getAsJsonArray("pushDevices").size());
    }
}

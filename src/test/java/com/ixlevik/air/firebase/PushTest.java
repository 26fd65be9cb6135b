/*
 * Starts a FirebaseMessagingListenerService under Robolectric for a signed-in user and checks
 * three things. A new token reaches the account kept by StandInServer. Each push posts a
 * notification whose content intent opens MainActivity on the push's device. A token registration
 * refused after the server forgets the session sends the open main screen to the login screen.
 * AppRun.runUntil polls the background work, and calling AppRun.standIn again is what makes the
 * server forget the session.
 */
package com.ixlevik.air.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.ixlevik.air.AppRun;
import com.ixlevik.air.app.core.PushPrefs;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.screens.user.UserLoginActivity;
import com.ixlevik.air.ui.main.MainActivity;
import com.ixlevik.air.ui.main.devices.DevicesFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.api.KeptAccounts;

/**
 * The push token is registered with the stand-in; a push posts its notification, whose tap opens that device's page.
 * A registration the server refuses logs out.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void aPushPostsItsNotificationAndItsTapOpensTheMainScreenOnThatDevice() throws Exception {
        AppRun.standIn();
        AppRun.signIn("user@client.example", "User-pass1");
        UhooApp app = ApplicationProvider.getApplicationContext();
        FirebaseMessagingListenerService service =
                Robolectric.buildService(FirebaseMessagingListenerService.class).create().get();

        // Registration runs in the background; the PushPrefs flag is the signal that it finished,
        // polled for up to 10 seconds.
        service.onNewToken("fcm-token-2");
        assertTrue(AppRun.runUntil(() -> PushPrefs.isGcmTokenSent(app), 10000));
        // KeptAccounts reads what the server stored for the account; the new token is expected as
        // the first pushDevices entry.
        JsonObject registered = KeptAccounts.account("user@client.example").getAsJsonArray("pushDevices")
                .get(0).getAsJsonObject();
        assertEquals("fcm-token-2", registered.get("token").getAsString());
        assertEquals("android", registered.get("type").getAsString());
        assertTrue(registered.get("active").getAsBoolean());

        // The payload keys title, message and serialNumber become the title, the text and the
        // device the tap opens.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.example").addData("title", "Kitchen")
                .addData("message", "CO2 is high").addData("serialNumber", "HM0000000003").build());
        // The shadow lists every notification posted so far, so the count grows as pushes arrive.
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("uhoo_channel", notification.getChannelId());
        assertEquals("Kitchen", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("CO2 is high", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A second push names another device; each notification's tap opens the main screen on its own device.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.example").addData("title", "Living room")
                .addData("message", "Humidity is low").addData("serialNumber", "HM0000000001").build());
        posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(2, posted.size());
        for (Notification n : posted) {
            // Posting order is not relied on; the expected serial is chosen from each
            // notification's title.
            String serial = "Kitchen".equals(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString()) ? "HM0000000003" : "HM0000000001";
            // getSavedIntent returns the Intent wrapped in the PendingIntent, so MainActivity is
            // launched exactly as a tap would launch it.
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
            // Returns false while no DevicesFragment has a current device, so polling continues
            // until the device loads or 15 seconds pass.
            assertTrue(serial, AppRun.runUntil(() -> {
                for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                    if (f instanceof DevicesFragment && ((DevicesFragment) f).getCurrentDevice() != null) {
                        return serial.equals(((DevicesFragment) f).getCurrentDevice().getSerialNumber());
                    }
                }
                return false;
            }, 15000));
        }
    }

    @Test
    public void aRegistrationTheServerRefusesLogsTheMainScreenOut() throws Exception {
        AppRun.standIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                AppRun.signIn("user@client.example", "User-pass1")).setup().get();
        AppRun.standIn(); // the stand-in forgets the session: renewal and registration are refused

        Robolectric.buildService(FirebaseMessagingListenerService.class).create().get().onNewToken("fcm-token-3");
        // A one-element array lets the lambda store the intent it found for the assertions after
        // the wait.
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes each started intent, so polling skips earlier launches
        // until one carries extra_logout set to true.
        assertTrue(AppRun.runUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null
                && next[0].getBooleanExtra("extra_logout", false), 10000));
        assertEquals(UserLoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}

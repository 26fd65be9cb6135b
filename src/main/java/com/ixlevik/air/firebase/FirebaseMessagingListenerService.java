/*
 * Receives Firebase push messages and token refreshes, shows message data as notifications that
 * open MainActivity, and keeps the server's push registration in step. When notifications are
 * allowed, onMessageReceived creates the channel on Android O and later, then
 * showPayloadNotification takes a fresh id and goes through showNotification and
 * buildNotification. When they are blocked and a token was already sent, that stored token is
 * registered again with enabled false. Both registration paths set pushToken before registerToken
 * dispatches the request, and handleRegistrationResult reads it to save the outcome and broadcast
 * it.
 */
package com.ixlevik.air.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.transmit.Logger;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixlevik.air.app.core.PushPrefs;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.network.ApiRequest;
import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.ApiResponse;
import com.ixlevik.air.network.AuthSessionManager;
import com.ixlevik.air.network.BaseModel;
import com.ixlevik.air.ui.main.MainActivity;
import com.uhooair.biz.R;

import java.util.Map;

public class FirebaseMessagingListenerService extends FirebaseMessagingService {

    /**
     * Fetched from the application on the first registration and reused after that.
     */
    private AuthSessionManager registry;
    /**
     * The latest registration request; it is canceled before a newer one replaces it, unless it is
     * already canceled.
     */
    private ApiRequest registration;
    /**
     * Set before registerToken runs, so handleRegistrationResult saves the same token that was
     * sent.
     */
    private String pushToken;
    /**
     * Assigned only in onMessageReceived, so showNotification works only after a message has
     * arrived.
     */
    private NotificationManager notificationManager;

    private NotificationCompat.Builder buildNotification(int id, String title, String text, String tickerText, int smallIconRes, Intent contentIntent) {
        // Each notification's id is its request code, so its PendingIntent keeps its own extras
        // (Intents that differ only in extras are one PendingIntent), and FLAG_ONE_SHOT lets each
        // PendingIntent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, contentIntent, PendingIntent.FLAG_ONE_SHOT);
        // This channel id matches the one onMessageReceived creates on Android O and later, so the
        // two must change together.
        return new NotificationCompat.Builder(this, "uhoo_channel")
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(tickerText)
                .setSmallIcon(smallIconRes)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
    }

    private void showNotification(int id, String title, String text, String tickerText, int smallIconRes, Intent contentIntent) {

        NotificationCompat.Builder builder = buildNotification(id, title, text, tickerText, smallIconRes, contentIntent);

        // Posting with an id already in use replaces that notification, which is why each payload
        // asks nextNotificationId for a new id.
        notificationManager.notify(id, builder.build());
    }

    /**
     * Hands out increasing ids from a counter in default shared preferences: the first call finds
     * no value, returns 2 and stores 3, and the next call returns 3 and stores 4.
     */
    private int nextNotificationId() {
        int id = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getInt("notif_id", 2);

        // commit writes synchronously, so the next message reads the advanced value; after
        // Integer.MAX_VALUE the int sum wraps to Integer.MIN_VALUE.
        PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).edit().putInt(
                "notif_id", id + 1).commit();

        return id;
    }

    /**
     * A null token sends nothing. An unfinished earlier request is canceled before the new one is
     * built and dispatched.
     */
    private void registerToken(final boolean enabled, String token) {
        if (token != null) {
            if (registry == null) {
                registry = ((UhooApp) getApplication()).getDataComponent();
            }
            if (registration != null && !registration.isCanceled()) {
                registration.cancel();
            }

            // onResponseError parses the error flag, code and description into an ApiResponse for
            // handleRegistrationResult; an unauthorized token instead broadcasts the registration
            // action with extra_logout set and saves no state.
            registration = ApiRequests.setPushDevice(getApplicationContext(), enabled, token, this, new ApiRequest.ApiRequestListener() {
                @Override
                public void onResponseError(int endpointCode, boolean error, int code, String errorDescription) {

                    handleRegistrationResult(enabled, ApiRequests.parseObjectResponse(error, code, errorDescription, BaseModel.class));
                }

                @Override
                public void onTokenUnauthorized(int endpoinCode) {
                    sendBroadcast(new Intent("action_on_gcm_registration").putExtra("extra_logout", true));
                }
            });

            registry.dispatchRequest(registration);
        }
    }

    /**
     * A missing title or message key becomes the text "null" through String.valueOf, while a
     * missing serialNumber leaves the extra off the intent.
     */
    private void showPayloadNotification(final Map data) {
        Logger.verbose(this, "payload: " + data.get("serialNumber") + " " + data.get("message"));
        final String title = String.valueOf(data.get("title"));
        final String text = String.valueOf(data.get("message"));
        String serial = data.get("serialNumber") == null ? null : String.valueOf(data.get("serialNumber"));

        Intent resultIntent = new Intent(this, MainActivity.class);
        if (serial != null) {
            resultIntent.putExtra("extra_updated_device_serial", serial);
        }
        // CLEAR_TOP brings an existing MainActivity forward and drops the activities above it
        // instead of stacking another copy.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The message text serves as both the content text and the ticker.
        showNotification(nextNotificationId(), title, text, text, R.drawable.ic_uhoo_notif, resultIntent);
    }

    /**
     * save records the enabled flag the request carried, and success comes from the response
     * status; the broadcast has no extra_logout, which sets it apart from the unauthorized case.
     */
    public void handleRegistrationResult(boolean save, ApiResponse response) {
        Logger.info(this, "push register gcm to server: " + response.status + " " + response.message);
        PushPrefs.saveGcmState(getApplicationContext(), save, pushToken, response.status == ApiResponse.ResponseStatus.SUCCESS);
        sendBroadcast(new Intent("action_on_gcm_registration"));
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        Logger.debug(this, "PUSH DELETE");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.debug(this, "PUSH " + NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled() + " " + remoteMessage);
        // Assigned on every message before any notification is shown, because showNotification
        // depends on it.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled()) {

            // Channels exist only from Android O; creating one again with the same id does not add
            // a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = "uHoo";
                NotificationChannel channel = new NotificationChannel("uhoo_channel", name, NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }
            try {
                String from = remoteMessage.getFrom();
                Map data = remoteMessage.getData();
                Logger.info(this, "From: " + from);
                Logger.info(this, "Data: " + data);

                // Notifications appear only while UhooApp reports it is enabled; any exception
                // while reading or showing the payload is logged, not rethrown.
                if (UhooApp.isEnabled()) {
                    showPayloadNotification(data);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            Logger.debug(this, "push token: " + PushPrefs.getGcmToken(getApplicationContext()));
            // With notifications blocked, a token that is enabled and already sent is registered
            // again with enabled false.
            if (PushPrefs.isGcmEnabled(getApplicationContext()) && PushPrefs.isGcmTokenSent(getApplicationContext())) {
                pushToken = PushPrefs.getGcmToken(getApplicationContext());
                registerToken(false, pushToken);
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        Logger.debug(this, "PUSH NEW TOKEN " + token);
        UhooApp app = (UhooApp) getApplication();
        // Registration is skipped while the app is disabled or the session user's status is 2;
        // otherwise enabled follows whether notifications are allowed right now.
        if (UhooApp.isEnabled() && app.getSessionStore().getUser().getStatus().intValue() != 2) {
            pushToken = token;
            registerToken(NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled(), token);
        }
    }
}

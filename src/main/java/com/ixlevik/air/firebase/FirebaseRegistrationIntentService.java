/*
 * Fetches the current Firebase instance ID token from an intent service and registers it with the
 * server for push messages. onHandleIntent sets registry first and then asks for the token
 * asynchronously; the callback calls register only when the lookup succeeds, and register needs
 * registry to be set already. register stores the token, cancels an unfinished earlier request and
 * dispatches a new one, whose response reaches handleRegistrationResult to save state and
 * broadcast.
 */
package com.ixlevik.air.firebase;

import android.app.IntentService;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import app.transmit.Logger;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.ixlevik.air.app.core.PushPrefs;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.network.ApiRequest;
import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.ApiResponse;
import com.ixlevik.air.network.AuthSessionManager;
import com.ixlevik.air.network.BaseModel;

public class FirebaseRegistrationIntentService extends IntentService {

    /**
     * Set in onHandleIntent; register uses it without a null check, so onHandleIntent must run
     * first.
     */
    private AuthSessionManager registry;
    private ApiRequest registration;
    /**
     * Kept so handleRegistrationResult saves the token that was registered.
     */
    private String pushToken;

    public FirebaseRegistrationIntentService() {
        // The name labels the worker thread IntentService uses to run onHandleIntent.
        super("RegIntentService");
    }

    /**
     * A null token sends nothing; enabled is whether notifications were allowed when the token
     * arrived.
     */
    private void register(boolean enabled, String token) {
        pushToken = token;
        if (pushToken != null) {
            if (registration != null && !registration.isCanceled()) {
                registration.cancel();
            }

            registration = ApiRequests.setPushDevice(getApplicationContext(), enabled, pushToken, this, new ApiRequest.ApiRequestListener() {
                @Override
                public void onResponseError(int endpointCode, boolean error, int code, String errorDescription) {
                    handleRegistrationResult(enabled, ApiRequests.parseObjectResponse(error, code, errorDescription, BaseModel.class));
                }

                @Override
                public void onTokenUnauthorized(int endpoinCode) {
                    // An unauthorized response broadcasts with extra_logout set and saves no
                    // registration state.
                    sendBroadcast(new Intent("action_on_gcm_registration").putExtra("extra_logout", true));
                }
            });

            registry.dispatchRequest(registration);
        }
    }

    /**
     * Stores the enabled flag, the token and whether the status was SUCCESS, then broadcasts
     * without extra_logout.
     */
    public void handleRegistrationResult(boolean save, ApiResponse response) {
        Logger.info(this, "register gcm to server: " + response.status);
        PushPrefs.saveGcmState(getApplicationContext(), save, pushToken, response.status == ApiResponse.ResponseStatus.SUCCESS);
        sendBroadcast(new Intent("action_on_gcm_registration"));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.debug(this, "PUSH started");
        registry = ((UhooApp) getApplication()).getDataComponent();

        try {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            // A failed lookup is only logged, so the saved registration state
                            // stays as it was.
                            if (!task.isSuccessful()) {
                                Logger.error(this, "getInstanceId failed " + task.getException());
                                return;
                            }

                            // Get new Instance ID token
                            String token = task.getResult().getToken();
                            // Whether notifications are enabled is read when the callback runs,
                            // not when the intent started.
                            register(NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled(), token);
                        }
                    });
        } catch (Exception e) {
            // Failures are ignored.
        }
    }
}

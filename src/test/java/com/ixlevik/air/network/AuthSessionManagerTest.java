/*
 * Sends userData through AuthSessionManager with a stored session whose refresh token
 * StandInServer does not know. The refused call should be renewed and sent again without the
 * listener seeing onTokenUnauthorized. The manager is built on a SessionStore for the test
 * application. The check then reads the renewed token back through a fresh SessionStore.
 */
package com.ixlevik.air.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.ixlevik.air.AppRun;
import com.ixlevik.air.api.model.User;
import com.ixlevik.air.app.core.SessionStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.api.StandInServer;

/**
 * Session renewal on the Volley side: a call the API stand-in refuses for its token makes AuthSessionManager
 * renew the session at the auth host and send the call again with the new token.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthSessionManagerTest {

    @Test
    public void refusedTokenIsRenewedAndTheCallSentAgain() throws Exception {
        StandInServer.startShared();
        Application app = ApplicationProvider.getApplicationContext();
        SessionStore store = new SessionStore(app);
        User user = AppRun.session("auth.airmonitor.example", "user@client.example", "User-pass1");
        // Replacing the refresh token is what makes the first call fail on its token.
        user.setRefreshToken("refresh-the-service-forgot");
        store.saveUser(user);
        AuthSessionManager manager = new AuthSessionManager(app, store);

        // -1 is the value the wait watches for; 0 marks onTokenUnauthorized, which the assertion
        // rules out.
        final int[] reply = {-1};
        manager.dispatchRequest(ApiRequests.userData(this, new ApiRequest.ApiRequestListener() {
            @Override
            public void onResponseError(int endpointCode, boolean responded, int statusCode, String extraInfo) {
                reply[0] = statusCode;
            }

            @Override
            public void onTokenUnauthorized(int endpointCode) {
                reply[0] = 0;
            }
        }));
        // The wait's result is ignored; a timeout leaves -1, which then fails the assertion below.
        AppRun.runUntil(() -> reply[0] != -1, 10000);

        assertEquals(200, reply[0]);
        // A new SessionStore on the same app, not store, so this checks what was saved rather than
        // state held by the manager's store.
        assertNotEquals("refresh-the-service-forgot", new SessionStore(app).getUser().getRefreshToken());
    }
}

package com.ixlevik.air.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.ixlevik.air.AppRun;
import com.ixlevik.air.api.model.User;
import com.ixlevik.air.app.core.SessionStore;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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
        user.setRefreshToken("refresh-the-service-forgot");
        store.saveUser(user);
        AuthSessionManager manager = new AuthSessionManager(app, store);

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
        AppRun.runUntil(() -> reply[0] != -1, 10000);

        assertEquals(200, reply[0]);
        assertNotEquals("refresh-the-service-forgot", new SessionStore(app).getUser().getRefreshToken());
    }

    @Test
    public void aRenewalThatCannotConnectIsReportedOnceAndTheNextCallRenewsAgain() throws Exception {
        StandInServer server = StandInServer.startShared();
        Application app = ApplicationProvider.getApplicationContext();
        SessionStore store = new SessionStore(app);
        store.saveUser(AppRun.session("auth.airmonitor.example", "user@client.example", "User-pass1"));
        // the session was last renewed more than ten minutes ago
        Field renewed = User.class.getDeclaredField("lastRefreshTime");
        renewed.setAccessible(true);
        renewed.setDouble(store.getUser(), 0);
        AuthSessionManager manager = new AuthSessionManager(app, store);
        List<Integer> replies = new ArrayList<>();
        ApiRequest.ApiRequestListener listener = new ApiRequest.ApiRequestListener() {
            @Override
            public void onResponseError(int endpointCode, boolean responded, int statusCode, String extraInfo) {
                replies.add(statusCode);
            }

            @Override
            public void onTokenUnauthorized(int endpointCode) {
                replies.add(-1);
            }
        };

        server.stop();
        try {
            manager.dispatchRequest(ApiRequests.userData(this, listener));
            AppRun.runFor(3000);
        } finally {
            server.start();
        }
        assertEquals(Collections.singletonList(0), replies);
        manager.dispatchRequest(ApiRequests.userData(this, listener));
        AppRun.runUntil(() -> replies.size() == 2, 10000);
        assertEquals(Arrays.asList(0, 200), replies);
    }
}

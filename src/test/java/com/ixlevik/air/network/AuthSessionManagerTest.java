package com.ixlevik.air.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixlevik.air.api.model.User;
import com.ixlevik.air.app.core.SessionStore;
import com.ixlevik.air.util.AesEncryptionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.api.StandInServer;

/**
 * J07 on the Volley side: a call the API stand-in refuses for its token makes AuthSessionManager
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
        User user = signIn("user@client.example", "User-pass1");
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
        for (int i = 0; i < 500 && reply[0] == -1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(200, reply[0]);
        assertNotEquals("refresh-the-service-forgot", new SessionStore(app).getUser().getRefreshToken());
    }

    /** A session at the stand-in, opened as the app's sign-in does: the salted password hash, AES with the one-time code. */
    private static User signIn(String username, String password) throws Exception {
        OkHttpClient http = new OkHttpClient();
        String salt = call(http, new Request.Builder().url("https://auth.airmonitor.example/user")).get("uId").getAsString();
        JsonObject challenge = call(http, new Request.Builder().url("https://auth.airmonitor.example/verifyemail")
                .post(new FormBody.Builder().add("username", username).build()));
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest((salt + password + "@vendor.example").getBytes(StandardCharsets.UTF_8));
        String hash = String.format("%064x", new BigInteger(1, digest));
        JsonObject session = call(http, new Request.Builder().url("https://auth.airmonitor.example/login")
                .post(new FormBody.Builder().add("username", username)
                        .add("password", AesEncryptionHelper.encrypt(challenge.get("code").getAsString(), hash))
                        .add("clientId", challenge.get("id").getAsString()).build()));
        User user = new User();
        user.setStatus(session.get("status").getAsInt());
        user.setToken(session.get("token").getAsString());
        user.setRefreshToken(session.get("refreshToken").getAsString());
        user.setDeviceId(session.get("deviceId").getAsString());
        return user;
    }

    private static JsonObject call(OkHttpClient http, Request.Builder request) throws Exception {
        try (Response response = http.newCall(request.build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }
}

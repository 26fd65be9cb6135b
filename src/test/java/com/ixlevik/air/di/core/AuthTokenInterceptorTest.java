package com.ixlevik.air.di.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixlevik.air.api.model.User;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.util.AesEncryptionHelper;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.api.StandInServer;

/**
 * J07 on the OkHttp side: a 403 renews the session at the API stand-in (auth host) and the request goes again once,
 * with the new token.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthTokenInterceptorTest {
    private final MockWebServer server = new MockWebServer();
    private UhooApp app;
    private OkHttpClient client;

    @Before
    public void setUp() throws Exception {
        StandInServer.startShared();
        server.start();
        app = ApplicationProvider.getApplicationContext();
        app.getSessionStore().saveUser(signIn("user@client.example", "User-pass1"));
        client = new OkHttpClient.Builder().addInterceptor(new AuthTokenInterceptor(app)).build();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** A session at the stand-in, opened as the app's sign-in does: the salted password hash, AES with the one-time code. */
    private static User signIn(String username, String password) throws Exception {
        OkHttpClient http = new OkHttpClient();
        String salt = call(http, new Request.Builder().url("https://auth.airquality.example/user")).get("uId").getAsString();
        JsonObject challenge = call(http, new Request.Builder().url("https://auth.airquality.example/verifyemail")
                .post(new FormBody.Builder().add("username", username).build()));
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest((salt + password + "@vendor.example").getBytes(StandardCharsets.UTF_8));
        String hash = String.format("%064x", new BigInteger(1, digest));
        JsonObject session = call(http, new Request.Builder().url("https://auth.airquality.example/login")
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

    private Response get() throws Exception {
        return client.newCall(new Request.Builder().url(server.url("/v1/getalllatestdatav2")).build()).execute();
    }

    @Test
    public void a403RenewsTheTokenAndSendsTheRequestAgainWithIt() throws Exception {
        String before = app.getSessionStore().getUser().getRefreshToken();
        server.enqueue(new MockResponse().setResponseCode(403));
        server.enqueue(new MockResponse().setBody("{}"));

        Response response = get();

        String renewed = app.getSessionStore().getUser().getRefreshToken();
        assertNotEquals(before, renewed);
        assertEquals(200, response.code());
        assertEquals("Bearer " + before, server.takeRequest().getHeader("Authorization"));
        assertEquals("Bearer " + renewed, server.takeRequest().getHeader("Authorization"));
    }

    @Test
    public void theRetryIsSentOnlyOnce() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(403));
        server.enqueue(new MockResponse().setResponseCode(403));
        server.enqueue(new MockResponse().setBody("{}"));

        assertEquals(403, get().code());
        assertEquals(2, server.getRequestCount());
    }
}

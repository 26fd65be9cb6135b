/*
 * Runs an OkHttpClient carrying AuthTokenInterceptor against a MockWebServer, while the session
 * renewal itself goes to the shared StandInServer. setUp starts both servers, saves a signed-in
 * session for the auth host in the app's SessionStore, and builds the client. Each test queues its
 * responses and then calls get. The first request receives the first queued response, and the
 * single retry receives the next one.
 */
package com.ixlevik.air.di.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import androidx.test.core.app.ApplicationProvider;

import com.ixlevik.air.AppRun;
import com.ixlevik.air.app.core.UhooApp;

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
 * Session renewal on the OkHttp side: a 403 renews the session at the API stand-in (auth host) and the request goes again once,
 * with the new token.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthTokenInterceptorTest {
    private final MockWebServer server = new MockWebServer();
    private UhooApp app;
    private OkHttpClient client;

    @Before
    public void setUp() throws Exception {
        // Renewal triggered by a 403 goes to this shared server, not to the MockWebServer below.
        StandInServer.startShared();
        server.start();
        app = ApplicationProvider.getApplicationContext();
        // Saved before the client is built, so the interceptor finds a stored user and token on
        // the first request.
        app.getSessionStore().saveUser(AppRun.session("auth.airquality.example", "user@client.example", "User-pass1"));
        client = new OkHttpClient.Builder().addInterceptor(new AuthTokenInterceptor(app)).build();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private Response get() throws Exception {
        return client.newCall(new Request.Builder().url(server.url("/v1/getalllatestdatav2")).build()).execute();
    }

    @Test
    public void a403RenewsTheTokenAndSendsTheRequestAgainWithIt() throws Exception {
        // The Authorization header carries the stored refresh token, so the recorded headers are
        // compared with this value and with the one after renewal.
        String before = app.getSessionStore().getUser().getRefreshToken();
        server.enqueue(new MockResponse().setResponseCode(403));
        server.enqueue(new MockResponse().setBody("{}"));

        Response response = get();

        String renewed = app.getSessionStore().getUser().getRefreshToken();
        assertNotEquals(before, renewed);
        assertEquals(200, response.code());
        assertEquals("Bearer " + before, server.takeRequest().getHeader("Authorization"));
        // Requests are taken in order, so the second recorded request is the retry and must carry
        // the renewed token.
        assertEquals("Bearer " + renewed, server.takeRequest().getHeader("Authorization"));
    }

    @Test
    public void theRetryIsSentOnlyOnce() throws Exception {
        // Three responses are queued, but the retried 403 is returned as is; the 200 is never
        // served, so only two requests arrive.
        server.enqueue(new MockResponse().setResponseCode(403));
        server.enqueue(new MockResponse().setResponseCode(403));
        server.enqueue(new MockResponse().setBody("{}"));

        assertEquals(403, get().code());
        assertEquals(2, server.getRequestCount());
    }
}

/*
 * Drives one ServiceRepository.enqueueCall of UhooApi.reactivateDevice through Retrofit against a
 * MockWebServer, then checks both the recorded request and the CustomResult handed to the
 * callback. setUp starts the server and builds a UhooApi whose client rewrites every URL to that
 * server. reactivate passes the result back through a blocking queue so the test thread can wait
 * for it. Each test queues its responses before calling reactivate, because MockWebServer serves
 * them strictly in queue order.
 */
package com.ixlevik.air.device.repository;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.ixlevik.air.data.remote.api.CustomResult;
import com.ixlevik.air.data.remote.api.UhooApi;
import com.ixlevik.air.network.BaseModel;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A contractor call of the repositories (BaseRepository.enqueueCall with the callback ContractorRequest uses) against a
 * loopback server: the UhooApi endpoint and form fields, and success and failure as CustomResult.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RepositoryCallTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * The callback runs on an OkHttp thread while the test thread polls, so a thread-safe queue
     * carries each result across.
     */
    private final BlockingQueue<CustomResult<BaseModel>> results = new LinkedBlockingQueue<>();
    /**
     * Built in setUp; each test gets a fresh instance, so nothing is shared between tests.
     */
    private UhooApi api;

    @Before
    public void setUp() throws Exception {
        // Must come first: getHostName, getPort and url below are only valid on a started server.
        server.start();
        // UhooApi names absolute https URLs; the test client sends them to the loopback server instead.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            // Only the scheme, host and port are swapped; path and query stay as UhooApi declares
            // them, so the recorded path is e.g. /v1/devicereactivate.
            return chain.proceed(request.newBuilder().url(request.url().newBuilder()
                    .scheme("http").host(server.getHostName()).port(server.getPort()).build()).build());
        }).build();
        // Retrofit requires a base URL even though absolute endpoint URLs replace it; the
        // interceptor is what actually redirects them.
        api = new Retrofit.Builder()
                .baseUrl(server.url("/"))
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()))
                .client(client)
                // on OkHttp's threads whichever platform Retrofit runs on (AppRun sets its Android one)
                .callbackExecutor(Runnable::run)
                .build()
                .create(UhooApi.class);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * A new ServiceRepository per call; poll returns null after 10 seconds, so a callback that
     * never fires fails at the assertions instead of hanging.
     */
    private CustomResult<BaseModel> reactivate() throws InterruptedException {
        // A Kotlin function type seen from Java must return Unit.INSTANCE explicitly.
        Function1<CustomResult<BaseModel>, Unit> onGetResult = result -> {
            results.add(result);
            return Unit.INSTANCE;
        };
        new ServiceRepository(api).enqueueCall(api.reactivateDevice("a1:b2:c3", "partner@company.example", "Acme"),
                new MacContractorCallback(onGetResult));
        return results.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void reachesTheEndpointWithItsFieldsAndReportsSuccess() throws Exception {
        // No response code is set, so MockResponse answers 200.
        server.enqueue(new MockResponse().setBody("{\"status\":1,\"message\":\"Request sent\"}"));

        CustomResult<BaseModel> result = reactivate();

        // reactivate has already waited for the callback, so the request is recorded and
        // takeRequest returns at once.
        RecordedRequest request = server.takeRequest();
        assertEquals("POST /v1/devicereactivate", request.getMethod() + " " + request.getPath());
        // The body is form-encoded in field order: ':' becomes %3A and '@' becomes %40.
        assertEquals("macAddress=a1%3Ab2%3Ac3&email=partner%40company.example&ContractorName=Acme",
                request.getBody().readUtf8());
        assertEquals(CustomResult.Status.SUCCESS, result.getStatus());
        assertEquals("Request sent", result.getData().getMessage());
    }

    @Test
    public void reportsTheServersStatusOrElseTheHttpCodeAsError() throws Exception {
        // Both responses are queued up front; the first reactivate receives the 400 and the second
        // receives the 502.
        server.enqueue(new MockResponse().setResponseCode(400).setBody("{\"status\":2,\"message\":\"Unknown device\"}"));
        server.enqueue(new MockResponse().setResponseCode(502).setBody("<html>bad gateway</html>"));

        CustomResult<BaseModel> serverError = reactivate();
        CustomResult<BaseModel> httpError = reactivate();

        assertEquals(CustomResult.Status.ERROR, serverError.getStatus());
        // For the 400, the JSON body is read, so the error code is the body's status 2 rather than
        // the HTTP code.
        assertEquals(2, serverError.getErrorCode());
        assertEquals("Unknown device", serverError.getMessage());
        assertEquals(CustomResult.Status.ERROR, httpError.getStatus());
        // The 502 body is not JSON, so the code falls back to the HTTP status and the message to
        // the fixed "Server Error".
        assertEquals(502, httpError.getErrorCode());
        assertEquals("Server Error", httpError.getMessage());
    }
}

/*
 * Drives MainViewModel.loadDevices against a MockWebServer and checks the LiveData it exposes:
 * loading, completed, error message, new-version flag and latest data. setUp builds the real
 * DeviceDataRequest on a Retrofit client that sends every request to that server, with LiveData
 * updates and Retrofit callbacks both run inline. Each test queues replies in the order the view
 * model asks for them, waits for a LiveData value with await, and then reads the recorded requests
 * in that same order.
 */
package com.ixlevik.air.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;
import androidx.lifecycle.MutableLiveData;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.data.remote.api.UhooApi;
import com.ixlevik.air.device.repository.DeviceDataRequest;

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
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The device list, then each device without readings by its serial, against a loopback server; the states
 * DevicesFragment reads from MainViewModel.
 */
@RunWith(RobolectricTestRunner.class)
public class MainViewModelTest {
    /**
     * Serves queued MockResponses first in, first out and records each request, so takeRequest
     * returns requests in the order they were sent.
     */
    private final MockWebServer server = new MockWebServer();
    private MainViewModel viewModel;

    @Before
    public void setUp() throws Exception {
        // Retrofit on the JVM answers on OkHttp's threads, where the app on Android answers on its main thread.
        ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
            @Override public void executeOnDiskIO(Runnable runnable) { runnable.run(); }
            // postValue from a response thread takes effect at once instead of waiting for a main
            // looper that the sleeping test thread never runs.
            @Override public void postToMainThread(Runnable runnable) { runnable.run(); }
            // Claiming the main thread lets setValue be called from OkHttp's threads without
            // LiveData's main-thread check failing.
            @Override public boolean isMainThread() { return true; }
        });
        // Started before anything asks for its host name, port or URL, which need the bound port.
        server.start();
        // Whatever base URL or absolute URL the API interface gives a request, it goes to the
        // local server over plain http; only scheme, host and port change, so the recorded path
        // and body stay as the app built them.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            return chain.proceed(request.newBuilder().url(request.url().newBuilder()
                    .scheme("http").host(server.getHostName()).port(server.getPort()).build()).build());
        }).build();
        // Gson's naming policy maps Java field names that carry no explicit name to
        // lower_case_with_underscores keys; the callback executor runs Retrofit callbacks on the
        // thread that got the reply instead of posting them to the Android main thread.
        UhooApi api = new Retrofit.Builder().baseUrl(server.url("/"))
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()))
                .client(client).callbackExecutor(Runnable::run).build().create(UhooApi.class);
        UhooApp app = ApplicationProvider.getApplicationContext();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is given Wi-Fi transport, so a lookup of the active network's
        // capabilities through ConnectivityManager sees a Wi-Fi connection.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        // The view model gets the real request class, wired to this API and to the test
        // application.
        viewModel = new MainViewModel(new DeviceDataRequest(api, app), app);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Null puts back ArchTaskExecutor's default executor, so the inline delegate doesn't carry
        // over into other tests in the same process.
        ArchTaskExecutor.getInstance().setDelegate(null);
    }

    /** The device list with one device, Office (S1), that has no readings. */
    private static final String OFFICE_WITHOUT_READINGS = "{\"devices\":[{\"name\":\"Office\",\"serialNumber\":\"S1\","
            + "\"offline\":0,\"version\":120,\"data\":[]}],\"userSettings\":{}}";

    private static <T> T await(MutableLiveData<T> data, T value) throws InterruptedException {
        // Polls up to 200 times with 50 ms sleeps, about 10 seconds, until the LiveData equals
        // value. It returns the last value either way, so a timeout shows up as an assertEquals
        // mismatch with the actual value. value must not be null; a null LiveData value just keeps
        // the loop polling.
        for (int i = 0; i < 200 && !value.equals(data.getValue()); i++) Thread.sleep(50);
        return data.getValue();
    }

    @Test
    public void loadsTheListThenEachDeviceWithoutReadings() throws Exception {
        // The first reply answers the list request and the second answers the request for device
        // S1, matching the order in which loadDevices sends them.
        server.enqueue(new MockResponse().setBody(OFFICE_WITHOUT_READINGS));
        server.enqueue(new MockResponse().setBody("{\"devices\":[{\"name\":\"Office\",\"serialNumber\":\"S1\","
                + "\"location\":\"Berlin\",\"city\":\"Berlin\",\"offline\":0,\"data\":[{\"timestamp\":1765785600,\"timeDiff\":2}]}]}"));

        viewModel.loadDevices();

        // Completed turning true signals that both replies were processed, so the request checks
        // after it don't need to wait.
        assertEquals(true, await(viewModel.getCompleted(), true));
        RecordedRequest list = server.takeRequest();
        RecordedRequest device = server.takeRequest();
        assertEquals("GET /v1/getalllatestdatav2", list.getMethod() + " " + list.getPath());
        assertEquals("POST /v1/getalllatestdatav2", device.getMethod() + " " + device.getPath());
        // The per-device request is a POST whose body carries only the serial as a form field.
        assertEquals("serialNumber=S1", device.getBody().readUtf8());
        assertFalse(viewModel.getLoading().getValue());
        assertTrue(viewModel.getNewVersionDevices().getValue());
        // The one reading in the second reply ends up on the latest data's device, although the
        // list reply had none.
        assertEquals(1, viewModel.getLatestData().getValue().getDevices().get(0).getData().size());
    }

    @Test
    public void aFreshlySetUpDeviceWithNoReadingsYetStillCompletes() throws Exception {
        server.enqueue(new MockResponse().setBody(OFFICE_WITHOUT_READINGS));
        server.enqueue(new MockResponse().setBody("{\"devices\":[{\"name\":\"Office\",\"serialNumber\":\"S1\","
                + "\"location\":\"Berlin\",\"city\":\"Berlin\",\"offline\":0,\"data\":[]}]}"));

        viewModel.loadDevices();

        assertEquals(true, await(viewModel.getCompleted(), true));
        server.takeRequest();
        // The first recorded request, the list, is dropped; the second must still be the device
        // request even though its reply has no readings.
        assertEquals("serialNumber=S1", server.takeRequest().getBody().readUtf8());
        assertFalse(viewModel.getLoading().getValue());
        assertEquals("Office", viewModel.getLatestData().getValue().getDevices().get(0).getName());
        assertTrue(viewModel.getLatestData().getValue().getDevices().get(0).getData().isEmpty());
    }

    @Test
    public void aListReplyWithoutADevicesKeyCompletesWithNoDevices() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"status\":1,\"userSettings\":{}}"));
        viewModel.loadDevices();
        assertEquals(true, await(viewModel.getCompleted(), true));
        UhooApp app = ApplicationProvider.getApplicationContext();
        // A list reply without a devices key leaves the session store with an empty device list; a
        // null list would fail here on isEmpty.
        assertTrue(app.getSessionStore().getLatestDataV2().getDevices().isEmpty());
    }

    @Test
    public void anErrorStopsWithItsMessageAndA403StillCompletes() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"status\":0,\"message\":\"Service unavailable\"}"));
        viewModel.loadDevices();
        // The message from the 500 reply's JSON body reaches getErrorMessage unchanged.
        assertEquals("Service unavailable", await(viewModel.getErrorMessage(), "Service unavailable"));
        assertFalse(viewModel.getLoading().getValue());
        // An error leaves completed false, unlike the 403 below.
        assertFalse(viewModel.getCompleted().getValue());

        // The same view model loads again after the error, and a 403 with no body still ends with
        // completed true.
        server.enqueue(new MockResponse().setResponseCode(403));
        viewModel.loadDevices();
        assertEquals(true, await(viewModel.getCompleted(), true));
    }
}

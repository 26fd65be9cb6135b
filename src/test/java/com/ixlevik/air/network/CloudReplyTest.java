/*
 * Walks the sign-in flow over plain HttpURLConnection against a reset StandInServer and reads
 * every reply with ApiRequests.parseObjectResponse. The flow fetches the user config, requests an
 * email verification challenge, logs in with the config's uid and the challenge's code and id,
 * then fetches device data with the logged-in user's headers. Each step's data feeds the next, so
 * the order is fixed. send builds the multipart body itself.
 */
package com.ixlevik.air.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixlevik.air.api.model.NewSensorDeviceData;
import com.ixlevik.air.api.model.User;
import com.ixlevik.air.api.model.UserConfig;
import com.ixlevik.air.api.model.UserVerification;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.api.StandInServer;

/** Smoke check: the cloud API stand-in's sign-in and device replies, as ApiRequests' own parse methods read them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudReplyTest {

    @Test
    public void signInThenDeviceDataParseAsTheAppReadsThem() throws Exception {
        // reset returns the server to its known accounts and devices, so the login and device
        // reply below are predictable.
        StandInServer.startShared().reset();
        // No user yet, so authHeaders receives null for the calls made before login.
        UserConfig config = (UserConfig) send(ApiRequests.userConfig(null, null), null, UserConfig.class).data;
        UserVerification challenge = (UserVerification) send(ApiRequests.verifyEmail(
                RuntimeEnvironment.getApplication(), "admin@company.example", null, null), null, UserVerification.class).data;

        // The uid comes from the config and the code and id from the challenge; all three come
        // from earlier replies.
        ApiResponse<User> login = send(ApiRequests.loginUser("admin@company.example", "Admin-pass1", config.getUId(),
                challenge.getCode(), challenge.getId(), null, null), null, User.class);
        assertEquals(ApiResponse.ResponseStatus.SUCCESS, login.status);
        assertTrue(login.data.hasCredentials());

        // The logged-in User supplies the auth headers for this call.
        ApiResponse<NewSensorDeviceData> data = send(ApiRequests.deviceData("HM0000000001", null, null), login.data, NewSensorDeviceData.class);
        assertEquals(ApiResponse.ResponseStatus.SUCCESS, data.status);
        assertEquals("HM0000000001", data.data.getSerialNumber());
        assertTrue(data.data.getData().getTemp().getValue() > 0);
    }

    /** Sends the request's fields as multipart form data, as the app's MultipartRequest does, and parses the reply. */
    @SuppressWarnings("unchecked")
    private static <T> ApiResponse<T> send(ApiRequest request, User user, Class<T> type) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        // 0 maps to GET and 2 to PUT; every other method code is sent as POST.
        connection.setRequestMethod(request.method == 0 ? "GET" : request.method == 2 ? "PUT" : "POST");
        for (Map.Entry<String, String> header : ApiRequests.authHeaders(user).entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (request.params != null) {
            // Each param becomes one part opened by "--test"; the closing "--test--" line ends the
            // body.
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> field : request.params.entrySet()) {
                body.append("--test\r\nContent-Disposition: form-data; name=\"").append(field.getKey())
                        .append("\"\r\n\r\n").append(field.getValue()).append("\r\n");
            }
            body.append("--test--\r\n");
            // setDoOutput must come before getOutputStream, and the Content-Type must name the
            // same boundary as the body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=test");
            try (OutputStream out = connection.getOutputStream()) {
                // ISO-8859-1 writes one byte per character; characters above 255 become '?'.
                out.write(body.toString().getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        int code = connection.getResponseCode();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // getInputStream throws for codes of 400 and up, so error replies are read from the error
        // stream instead.
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            in.transferTo(text);
        }
        // responded is always true here, since a code was received; the cast is unchecked because
        // parseObjectResponse returns ApiResponse for the given type.
        return (ApiResponse<T>) ApiRequests.parseObjectResponse(true, code, text.toString("UTF-8"), type);
    }
}

package com.ifttt.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ifttt.ErrorResponse;
import com.ifttt.IftttApiClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the IFTTT SDK's PendingResult (not served): one HTTPS call to the API stand-in, run
 * on a background thread by {@link #execute}; the callback runs on the main thread unless the call
 * was cancelled first.
 */
public final class PendingResult<T> {

    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onFailure(ErrorResponse error);
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Gson GSON = new Gson();

    private final IftttApiClient client;
    private final String method;
    private final String path;
    private final Type resultType;
    private volatile boolean canceled;

    PendingResult(IftttApiClient client, String method, String path, Type resultType) {
        this.client = client;
        this.method = method;
        this.path = path;
        this.resultType = resultType;
    }

    public void execute(final ResultCallback<T> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Object outcome;
                try {
                    outcome = call();
                } catch (IOException | JsonSyntaxException e) {
                    outcome = new ErrorResponse("network_error", e.getMessage());
                }
                final Object result = outcome;
                mainHandler.post(new Runnable() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void run() {
                        if (canceled) {
                            return;
                        }
                        if (result instanceof ErrorResponse) {
                            callback.onFailure((ErrorResponse) result);
                        } else {
                            callback.onSuccess((T) result);
                        }
                    }
                });
            }
        });
    }

    public void cancel() {
        canceled = true;
    }

    /** The parsed result, or the ErrorResponse the API sent with an HTTP status of 400 or more. */
    private Object call() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(IftttApiClient.BASE_URL + path).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            String token = client.getUserToken();
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if ("POST".equals(method)) {
                connection.setDoOutput(true);
                connection.getOutputStream().close();
            }
            int status = connection.getResponseCode();
            if (status >= 400) {
                ErrorResponse error = GSON.fromJson(read(connection.getErrorStream()), ErrorResponse.class);
                return error != null ? error : new ErrorResponse(String.valueOf(status), connection.getResponseMessage());
            }
            return GSON.fromJson(read(connection.getInputStream()), resultType);
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}

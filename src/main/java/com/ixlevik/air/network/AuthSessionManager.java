/*
 * Sends authenticated API requests through Volley queues and refreshes the session token when a
 * response signals a token error. dispatchRequest queues a MultipartRequest whose headers carry
 * the SessionStore user's credentials. Each result goes to handleResponseError, which on a token
 * error stops the request's queue, sets refreshInProgress and either starts a TokenRefresher or
 * waits on the running one. Waiting requests observe that refresher and are resent on success or
 * failed through their listener otherwise. While refreshInProgress is set, a request that reaches
 * the queuing step is refused with false.
 */
package com.ixlevik.air.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import app.transmit.Logger;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.ClearCacheRequest;
import com.android.volley.toolbox.DiskBasedCache;
import com.ixlevik.air.network.http.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.ixlevik.air.api.model.Language;
import com.ixlevik.air.api.model.User;
import com.ixlevik.air.app.core.SessionStore;
import com.ixlevik.air.app.wifi.MultipartRequest;
import com.ixlevik.air.app.wifi.ResponseListener;
import com.ixlevik.air.network.http.SslHttpStack;
import com.ixlevik.air.util.AesEncryptionHelper;
import com.uhooair.biz.R;

import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class AuthSessionManager {
    /**
     * Set when a token error stops a queue or refreshToken starts a refresh. Cleared only by a
     * successful or connection-failed refresh and by reset.
     */
    private boolean refreshInProgress;
    /**
     * Default queue for requests without a queue of their own.
     */
    private RequestQueue requestQueue;
    /**
     * The current refresh attempt, or null; waiting requests and refreshToken callbacks register
     * as its observers.
     */
    private TokenRefresher tokenRefresher;
    private Context context;
    private SessionStore userStore;

    public AuthSessionManager(Context context, SessionStore userStore) {
        this.context = context;
        this.userStore = userStore;
        // Builds the first default queue, so requestQueue is set before any other method runs.
        reset();
    }

    /**
     * Creates and starts the default API request queue
     *
     * @param context used for the cache dir and the bundled key store
     * @return request queue
     */
    public static RequestQueue createDefaultQueue(Context context) {
        // The queue's own cache and the ClearCacheRequest's cache are two DiskBasedCache objects
        // over the same directory.
        File cacheDir = new File(context.getCacheDir(), "api_cache");
        DiskBasedCache cache = new DiskBasedCache(cacheDir);

        // The bundled raw key store goes to SslHttpStack, wrapped in HttpClientStack, so this
        // queue never takes the fallback stack in newRequestQueue.
        InputStream keyStore = context.getResources().openRawResource(R.raw.api2v1);
        RequestQueue requestQueue = newRequestQueue(context, cacheDir, new HttpClientStack(new SslHttpStack(keyStore, "<keystore-password>")));
        // Added to the started queue so the cached responses in that directory are cleared.
        requestQueue.add(new ClearCacheRequest(cache, null));
        return requestQueue;
    }

    public static String encryptForUser(String user, String signatureSalt, String data) {
        // user and signatureSalt land in hashUserKey's parameters in that order, so the hashed
        // string is signatureSalt, then user, then the suffix. null comes back if encryption
        // throws.
        String encryptionKey = hashUserKey(user, signatureSalt);
        try {
            return AesEncryptionHelper.encrypt(data, encryptionKey);
        } catch (Exception e) {
            Logger.e(e);
            return null;
        }
    }

    // SHA-256 hex digest of token + key + a fixed suffix
    public static String hashUserKey(String defaultKey, String token) {
        String s = token + defaultKey + "@vendor.example";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hashedBytes = digest.digest(s.getBytes("UTF-8"));
            // A SHA-256 digest is 32 bytes, so the key is always 64 lowercase hex characters.
            return bytesToHex(hashedBytes);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff turns a negative byte into 0..255; for example -1 gives "ff". A
            // single digit such as "a" for 10 is padded to "0a", so every byte takes two
            // characters.
            String hex = Integer.toHexString(0xff & bytes[i]);
            if (hex.length() == 1)
                hexString.append('0');
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * Same as Volley.newRequestQueue but with custom http stack support
     *
     * @param context  A {Context} to use for the user agent.
     * @param cacheDir Cache directory.
     * @param stack    An {HttpStack} to use for the network, or null for default.
     * @return A started request queue.
     */
    public static RequestQueue newRequestQueue(Context context, File cacheDir, HttpStack stack) {
        // Used if the package can't be looked up; otherwise the agent is the package name, a slash
        // and versionCode.
        String userAgent = "volley/0";
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // With a null stack, API 9 and up use HurlStack; the user agent only matters for the older
        // AndroidHttpClient path.
        if (stack == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                stack = new HurlStack();
            } else {
                stack = new HttpClientStack(AndroidHttpClient.newInstance(userAgent));
            }
        }

        BasicNetwork network = new BasicNetwork(stack);
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network);
        // Started before returning, so requests added later are processed at once.
        queue.start();
        return queue;
    }

    /**
     * Subscribes the request to the current refresher's result: success re-dispatches it, and a
     * failure goes to its listener. Nothing happens when no refresher exists.
     */
    private void waitForTokenRefresh(final ApiRequest request) {
        if (tokenRefresher != null) {
            tokenRefresher.addObserver(new Observer() {
                @Override
                public void update(Observable observable, Object o) {
                    if (o != null) {
                        ApiResponse result = (ApiResponse) o;
                        if (result.status == ApiResponse.ResponseStatus.SUCCESS) {
                            // By the time observers run, the refresher's callback has already
                            // stored the new credentials and cleared refreshInProgress, so this
                            // dispatch reaches the queue.
                            dispatchRequest(request);
                        } else {
                            if (request.listener != null) {
                                if (result.status == ApiResponse.ResponseStatus.TOKEN_UNAUTHORIZED) {
                                    request.listener.onTokenUnauthorized(request.endpointCode);
                                } else {
                                    // Only CONNECTION_ERROR counts as no response. statusCode is 0
                                    // and message is null here because the refresher's ApiResponse
                                    // carries only its status.
                                    boolean responded = result.status != ApiResponse.ResponseStatus.CONNECTION_ERROR;
                                    request.listener.onResponseError(request.endpointCode, responded, result.statusCode, result.message);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Receives each result of a request sent by dispatchRequest or sendDirect. Every path except
     * starting a new refresh ends in onResponseError, including token errors that also call
     * onTokenUnauthorized or wait on a running refresh.
     */
    private void handleResponseError(final ApiRequest request, boolean responded, int statusCode, String extraInfo) {
        if (request.listener != null) {
            // Classifies the result by whether a response arrived, its status code and its body.
            // Only TOKEN_CONFLICT, TOKEN_FORBIDDEN and TOKEN_UNAUTHORIZED take the switch's
            // branch.
            ApiResponse.ResponseStatus errorType = ApiRequests.errorType(responded, statusCode, extraInfo);
            // endpointCode must be a valid Endpoint ordinal or this lookup throws.
            Logger.info(this, request.endpointCode + " " + ApiRequests.Endpoint.values()[request.endpointCode] + " " + responded + " " + (errorType != ApiResponse.ResponseStatus.API_ERROR ? errorType : ""));

            User user = userStore.getUser();
            switch (errorType) {
                case TOKEN_CONFLICT:
                case TOKEN_FORBIDDEN:
                case TOKEN_UNAUTHORIZED:
                    if (user != null) {
                        Logger.info(this, request.endpointCode + " - " + errorType);
                    }

                    // stop the request's queue; it is restarted after a successful refresh
                    request.getQueue().stop();
                    // Set together with the stop, so no further request is queued until the
                    // refresh ends.
                    refreshInProgress = true;

                    // No refresh is tried when the error is unauthorized and there is no user or
                    // token, or the failing call is the logout itself. Forbidden and conflict
                    // errors always lead to a refresh or a wait.
                    if (errorType == ApiResponse.ResponseStatus.TOKEN_UNAUTHORIZED &&
                            (user == null || user.getToken() == null ||
                                    request.endpointCode == ApiRequests.Endpoint.USER_LOGOUT.ordinal())) {
                        request.listener.onTokenUnauthorized(request.endpointCode);
                    } else {
                        if (!isTokenRefreshing()) {
                            // the request is dispatched again once the new token is available
                            refreshTokenThenRetry(request);
                            // Returning skips onResponseError; the request's outcome comes later
                            // from the observer registered in refreshTokenThenRetry.
                            return;
                        }
                        // A refresh is already running, so the request joins its observers instead
                        // of starting another.
                        waitForTokenRefresh(request);
                    }
                    break;
            }
            request.listener.onResponseError(request.endpointCode, responded, statusCode, extraInfo);
        }
    }

    private void refreshTokenThenRetry(final ApiRequest request) {
        // The TokenRefresher constructor sends the refresh request at once. Its callback runs
        // before any observer is notified.
        tokenRefresher = new TokenRefresher(context, this, new TokenRefresher.TokenRefreshCallback() {
            @Override
            public void onTokenRefreshed(ApiResponse.ResponseStatus status, String refreshToken, String token, String gdpr, Language language) {
                // Success with a refresh token stores the new credentials and restarts both the
                // failed request's queue and the default queue before clearing the flag, so
                // waiting requests can be queued.
                if (status == ApiResponse.ResponseStatus.SUCCESS && refreshToken != null) {
                    // update session with new access token
                    userStore.updateCredentials(refreshToken, token, gdpr, language);
                    if (request != null && request.getQueue() != null) {
                        request.getQueue().start();
                    }
                    // resume work in queue
                    requestQueue.start();
                    refreshInProgress = false;
                    tokenRefresher = null;
                }
                else if (status == ApiResponse.ResponseStatus.CONNECTION_ERROR) {
                    // A connection error ends the attempt, which the waiting requests report. The
                    // queues run again, so the next token error or due refresh starts another;
                    // other failures leave refreshInProgress set, so sends return false until
                    // reset.
                    if (request != null && request.getQueue() != null) {
                        request.getQueue().start();
                    }
                    requestQueue.start();
                    refreshInProgress = false;
                    tokenRefresher = null;
                }
                else {
                    // A finished attempt no longer counts as running.
                    tokenRefresher = null;
                }
            }
        });
        // refreshToken passes null here, since it has no request to retry.
        if (request != null) {
            waitForTokenRefresh(request);
        }
    }

    public void cancelRequests(Object tag) {
        // Cancels Volley requests with this tag on the default queue only.
        requestQueue.cancelAll(tag);
    }

    public boolean isTokenRefreshing() {
        // hasChanged turns true once the refresher has handled a result and stays true afterwards.
        // A finished attempt that is still referenced here is therefore not counted as running.
        return tokenRefresher != null && !tokenRefresher.hasChanged();
    }

    public boolean dispatchRequest(final ApiRequest request) {
        // Returns false only when a request is refused because refreshInProgress is set. Every
        // other case, including no signed-in user, returns true.
        if (request == null || request.isCanceled()) {
            // ignore canceled requests
            return true;
        }

        if (isTokenRefreshing()) {
            // The request is sent later by its observer, once the running refresh succeeds.
            waitForTokenRefresh(request);
        }
        else if (userStore.getUser() != null) {
            if (userStore.getUser().needsRefresh()) {
                // A token that is due is refreshed first, and the request is retried afterwards.
                refreshTokenThenRetry(request);
            }
            else {
                MultipartRequest multipartRequest = new MultipartRequest(context, request.method, request.endpointCode, request.url, request.params, request.multipartParts, null, request.priority, request.retryPolicy, request.tag, new ResponseListener() {
                    @Override
                    public void onResult(int endpointCode, boolean responded, int statusCode, String extraInfo) {
                        handleResponseError(request, responded, statusCode, extraInfo);
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = super.getHeaders();
                        // A null or empty map from the superclass is replaced by a new HashMap so
                        // entries can be added.
                        if (headers == null || headers.equals(Collections.emptyMap())) {
                            headers = new HashMap<String, String>();
                        }
                        headers.put("User-agent", MultipartRequest.buildUserAgent(AuthSessionManager.this.context));
                        // Headers are built when Volley sends the request, from the user stored at
                        // that moment, so a resent request carries refreshed credentials.
                        headers.putAll(ApiRequests.authHeaders(AuthSessionManager.this.userStore.getUser()));
                        MultipartRequest.logParams(request.endpointCode + " header", headers);
                        return headers;
                    }
                };

                // only proceed when there is no refresh in progress
                if (refreshInProgress) {
                    return false;
                }
                // A request without its own queue goes to the default queue and keeps it for
                // retries and for the stop on a token error.
                if (request.getQueue() == null) {
                    request.setQueue(requestQueue);
                }
                request.getQueue().add(multipartRequest);
            }
        }
        return true;
    }

    public boolean sendDirect(final ApiRequest request) {
        if (request == null || request.isCanceled()) {
            // ignore canceled requests
            return true;
        }

        // Sent without the due-refresh check or auth headers, but results still go through
        // handleResponseError.
        MultipartRequest multipartRequest = new MultipartRequest(context, request.method, request.endpointCode, request.url, request.params, request.multipartParts, null, request.priority, request.retryPolicy, request.tag, new ResponseListener() {
            @Override
            public void onResult(int endpointCode, boolean responded, int statusCode, String extraInfo) {
                handleResponseError(request, responded, statusCode, extraInfo);
            }
        });

        // only proceed when there is no refresh in progress
        if (refreshInProgress) {
            return false;
        }
        if (request.getQueue() == null) {
            request.setQueue(requestQueue);
        }
        request.getQueue().add(multipartRequest);
        return true;
    }

    public void refreshToken(final TokenRefresher.TokenRefreshCallback callback) {
        // A running attempt is reused. Otherwise the default queue is stopped, only if no refresh
        // holds it yet, and a refresh with no request to retry starts.
        if (!isTokenRefreshing()) {
            if (!refreshInProgress) {
                // stop the queue until the token is refreshed
                requestQueue.stop();
                refreshInProgress = true;
            }
            refreshTokenThenRetry(null);
        }
        if (callback != null) {
            if (tokenRefresher != null) {
                tokenRefresher.addObserver(new Observer() {
                    @Override
                    public void update(Observable observable, Object o) {
                        if (o != null) {
                            ApiResponse result = (ApiResponse) o;
                            if (result.status == ApiResponse.ResponseStatus.SUCCESS) {
                                // The store already holds the new credentials here, since the
                                // refresher's callback updated it before observers were notified.
                                callback.onTokenRefreshed(result.status, userStore.getUser().getRefreshToken(), userStore.getUser().getToken(), userStore.getUser().getGdpr(), userStore.getUser().getLanguage());
                            } else {
                                callback.onTokenRefreshed(result.status, null, null, null, null);
                            }
                        } else {
                            callback.onTokenRefreshed(ApiResponse.ResponseStatus.TOKEN_UNAUTHORIZED, null, null, null, null);
                        }
                    }
                });
            }
            else {
                callback.onTokenRefreshed(ApiResponse.ResponseStatus.TOKEN_UNAUTHORIZED, null, null, null, null);
            }
        }
    }

    public void reset() {
        // Drops the current refresher without waiting for its result.
        tokenRefresher = null;
        if (requestQueue != null) {
            // Clears the old queue's cache before a new queue replaces it.
            requestQueue.getCache().clear();
        }
        requestQueue = createDefaultQueue(context);
        // Sending is allowed again even if a failed refresh had left the flag set.
        refreshInProgress = false;
    }
}

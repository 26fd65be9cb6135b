/*
 * Runs one token refresh per instance. The constructor loads the stored user and posts its token
 * and device id to the refresh endpoint on a queue of its own. It reports the outcome first to the
 * callback, then to Observable observers as an ApiResponse holding only the status. A parsed User
 * with a refresh token means SUCCESS, a connection failure means CONNECTION_ERROR, and anything
 * else means TOKEN_UNAUTHORIZED. The changed flag stays set after a result, so AuthSessionManager
 * can tell a finished attempt from a running one.
 */
package com.ixlevik.air.network;

import android.content.Context;

import app.transmit.Logger;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.google.gson.Gson;
import com.ixlevik.air.api.model.Language;
import com.ixlevik.air.api.model.User;
import com.ixlevik.air.app.core.SessionStore;
import com.ixlevik.air.app.wifi.MultipartRequest;
import com.ixlevik.air.app.wifi.ResponseListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * For use when the session access token expires and needs to be refreshed with a refresh token.
 * Sends token refresh request in a queue and notifies on response.
 */
public class TokenRefresher extends Observable implements ResponseListener {
    private Context context;
    /**
     * A separate default queue, so the refresh is sent even while the manager's queues are
     * stopped.
     */
    private RequestQueue requestQueue;

    /**
     * Passed as the Volley request tag; AuthSessionManager passes itself.
     */
    private Object tag;
    private TokenRefreshCallback callback;

    public interface TokenRefreshCallback {
        /**
         * Called after the refresh attempt to return new token and refresh token
         *
         * @param status       result of the refresh attempt
         * @param refreshToken token for requesting new access
         * @param token        access token
         */
        void onTokenRefreshed(ApiResponse.ResponseStatus status, String refreshToken, String token, String gdpr, Language language);
    }

    public TokenRefresher(Context context, Object tag, TokenRefreshCallback callback) {
        this.context = context;
        this.tag = tag;
        this.callback = callback;

        requestQueue = AuthSessionManager.createDefaultQueue(context);
        // With no stored user or token, the error is reported from inside the constructor, before
        // the caller holds the instance.
        requestRefresh();
    }

    private void notifyTokenResult(ApiResponse.ResponseStatus status, String refreshToken, String token, String gdprChecked, Language language) {
        setChanged();
        if (callback != null) {
            Logger.debug(this, "new token: " + status);
            callback.onTokenRefreshed(status, refreshToken, token, gdprChecked, language);
        }
        ApiResponse response = new ApiResponse<>();
        response.status = status;
        notifyObservers(response);
        // notifyObservers clears the changed flag, so it is set again to keep hasChanged true
        // after the result.
        setChanged();
    }

    private void notifyError(ApiResponse.ResponseStatus error) {
        notifyTokenResult(error, null, null, null, null);
    }

    private void handleRefreshResponse(boolean hasResponse, int statusCode, String extraInfo) {
        setChanged();
        ApiResponse.ResponseStatus errorType = ApiRequests.errorType(hasResponse, statusCode, extraInfo);
        switch (errorType) {
            // A response classified as API_ERROR is the path on which the body is parsed as a
            // User. A missing refresh token or a parse failure falls through to
            // TOKEN_UNAUTHORIZED.
            case API_ERROR:
                try {
                    User user = new Gson().fromJson(extraInfo, User.class);
                    if (user != null && user.getRefreshToken() != null) {
                        notifyTokenResult(ApiResponse.ResponseStatus.SUCCESS, user.getRefreshToken(), user.getToken(), user.getGdpr(), user.getLanguage());
                        return;
                    }
                } catch (Exception e) {
                    Logger.e(e);
                }
                break;

            case CONNECTION_ERROR:
                notifyError(ApiResponse.ResponseStatus.CONNECTION_ERROR);
                return;
        }
        notifyError(ApiResponse.ResponseStatus.TOKEN_UNAUTHORIZED);
    }

    private void requestRefresh() {
        final User user = SessionStore.loadUser(context);

        // Only the access token and device id are sent as form fields; the auth headers are added
        // in getHeaders.
        if (user != null && user.getToken() != null) {
            final ApiRequests.Endpoint endpoint = ApiRequests.Endpoint.USER_REFRESH_TOKEN;
            Map<String, String> params = new HashMap<>();
            params.put("Token", user.getToken());
            params.put("userDeviceId", user.getDeviceId());

            // Method 1 is Volley's POST, and IMMEDIATE priority puts this request ahead of others
            // in this queue.
            Request<String> tokenRequest = new MultipartRequest(context, 1,
                    endpoint.ordinal(), ApiRequests.Endpoint.getUrl(endpoint), params, null, null,
                    Request.Priority.IMMEDIATE, null, tag, this) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = super.getHeaders();
                    if (headers == null || headers.equals(Collections.emptyMap())) {
                        headers = new HashMap<>();
                    }
                    headers.put("User-agent", MultipartRequest.buildUserAgent(TokenRefresher.this.context));
                    headers.putAll(ApiRequests.authHeaders(user));
                    MultipartRequest.logParams(endpoint.ordinal() + " header", headers);
                    Logger.trace(this, "REFRESH: token request");
                    return headers;
                }
            };
            // A 10 second timeout, no retries and no backoff, so one attempt decides the result.
            tokenRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10 * 1000,
                    0,
                    0.0f
            ));
            requestQueue.add(tokenRequest);
        } else {
            notifyError(ApiResponse.ResponseStatus.TOKEN_UNAUTHORIZED);
        }
    }

    @Override
    public void onResult(int endpointCode, boolean hasResponse, int statusCode, String extraInfo) {
        Logger.info(this, ApiRequests.Endpoint.values()[endpointCode] + " " + hasResponse);

        // endpointCode must be a valid Endpoint ordinal; results for any endpoint other than
        // USER_REFRESH_TOKEN are ignored.
        ApiRequests.Endpoint endpoint = ApiRequests.Endpoint.values()[endpointCode];
        switch (endpoint) {
            case USER_REFRESH_TOKEN:
                handleRefreshResponse(hasResponse, statusCode, extraInfo);
                break;
        }
    }

}

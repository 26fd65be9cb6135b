/*
 * Carries what is needed to build and send one API call: HTTP method, endpoint code, URL, form and
 * file parts, priority, retry policy, tag and listener, plus the queue it is sent on and a cancel
 * flag. The constructors chain to the last one. When priority, retry policy or queue are left out,
 * they become NORMAL, null and null. AuthSessionManager reads these fields to build a
 * MultipartRequest and reports outcomes through the listener.
 */
package com.ixlevik.air.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.ixlevik.air.app.wifi.MultipartRequest;

import java.util.Map;

/**
 * Holds values for dispatching API requests by {AuthSessionManager}
 */
public class ApiRequest {

    public int method;
    /**
     * Compared with USER_LOGOUT's ordinal when an unauthorized result arrives; a logout that fails
     * this way is reported at once instead of triggering a refresh.
     */
    public int endpointCode;
    public String url;
    public Map<String, String> params;
    public Map<String, MultipartRequest.FilePart> multipartParts;
    public Map<String, String> headers;
    public Request.Priority priority = Request.Priority.NORMAL;
    public DefaultRetryPolicy retryPolicy;
    public Object tag;
    public ApiRequestListener listener;

    /**
     * Null until the request is dispatched, when the manager's default queue is assigned. On a
     * token error this queue is stopped until the refresh ends.
     */
    private RequestQueue queue;
    /**
     * Only checked before a request is sent; cancel does not touch a MultipartRequest already in a
     * queue.
     */
    private boolean canceled;

    public ApiRequest(int method, int endpointCode, String url, Map<String, String> params,
                      Map<String, MultipartRequest.FilePart> multipartParts,
                      Map<String, String> headers,
                      Object tag, ApiRequestListener listener) {
        // With no queue given, dispatching assigns the manager's default queue.
        this(method, endpointCode, url, params, multipartParts, headers,
                Request.Priority.NORMAL, null, tag, listener);
    }

    public ApiRequest(int method, int endpointCode, String url, Map<String, String> params,
                      Map<String, MultipartRequest.FilePart> multipartParts,
                      Map<String, String> headers,
                      RequestQueue queue, Object tag, ApiRequestListener listener) {
        this(method, endpointCode, url, params, multipartParts, headers,
                Request.Priority.NORMAL, null, queue, tag, listener);
    }

    public ApiRequest(int method, int endpointCode, String url, Map<String, String> params,
                      Map<String, MultipartRequest.FilePart> multipartParts,
                      Map<String, String> headers,
                      Request.Priority priority, DefaultRetryPolicy retryPolicy,
                      Object tag, ApiRequestListener listener) {
        this(method, endpointCode, url, params, multipartParts, headers,
                priority, retryPolicy, null, tag, listener);
    }

    public ApiRequest(int method, int endpointCode, String url, Map<String, String> params,
                      Map<String, MultipartRequest.FilePart> multipartParts,
                      Map<String, String> headers,
                      Request.Priority priority, DefaultRetryPolicy retryPolicy,
                      RequestQueue queue, Object tag, ApiRequestListener listener) {
        this.method = method;
        this.endpointCode = endpointCode;
        this.url = url;
        this.params = params;
        this.multipartParts = multipartParts;
        this.headers = headers;
        this.priority = priority;
        this.retryPolicy = retryPolicy;
        this.queue = queue;
        this.tag = tag;
        this.listener = listener;
    }

    public void cancel() {
        canceled = true;
    }

    public RequestQueue getQueue() {
        return queue;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setQueue(RequestQueue queue) {
        this.queue = queue;
    }

    public interface ApiRequestListener {
        /**
         * responded is false when the failure is a connection error.
         */
        void onResponseError(int endpointCode, boolean responded, int statusCode, String extraInfo);
        /**
         * Called when the session can't be restored: a refresh ended unauthorized, or an
         * unauthorized result came with no user, no token or from the logout endpoint.
         */
        void onTokenUnauthorized(int endpointCode);
    }

}

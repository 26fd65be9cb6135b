package com.ixlevik.air.network;

import c.a.a.e_2;
import c.a.a.n;
import c.a.a.o;

import com.ixlevik.air.app.wifi.MultipartRequest;

import java.util.Map;

/**
 * Holds values for dispatching API requests by {AuthSessionManager}
 */
public class ApiRequest {

    public int method;
    public int endpointCode;
    public String url;
    public Map<String, String> params;
    public Map<String, MultipartRequest.FilePart> multipartParts;
    public Map<String, String> headers;
    /**
     * NORMAL unless a constructor taking a priority overrides it; that constructor stores whatever
     * it is given.
     */
    public n.c_2 priority = n.c_2.NORMAL;
    public e_2 retryPolicy;
    public Object tag;
    public ApiRequestListener listener;

    /**
     * Null unless given; AuthSessionManager binds its current default queue on first send.
     */
    private o queue;
    /**
     * Never cleared once set; dispatchRequest and sendDirect skip a canceled request and still
     * return true.
     */
    private boolean canceled;

    public ApiRequest(int method, int endpointCode, String url, Map<String, String> params,
                      Map<String, MultipartRequest.FilePart> multipartParts,
                      Map<String, String> headers,
                      Object tag, ApiRequestListener listener) {
        // Overloads without a priority use NORMAL and a null retryPolicy; overloads without a
        // queue pass null.
        this(method, endpointCode, url, params, multipartParts, headers,
                n.c_2.NORMAL, null, tag, listener);
    }

    public ApiRequest(int method, int endpointCode, String url, Map<String, String> params,
                      Map<String, MultipartRequest.FilePart> multipartParts,
                      Map<String, String> headers,
                      o queue, Object tag, ApiRequestListener listener) {
        this(method, endpointCode, url, params, multipartParts, headers,
                n.c_2.NORMAL, null, queue, tag, listener);
    }

    public ApiRequest(int method, int endpointCode, String url, Map<String, String> params,
                      Map<String, MultipartRequest.FilePart> multipartParts,
                      Map<String, String> headers,
                      n.c_2 priority, e_2 retryPolicy,
                      Object tag, ApiRequestListener listener) {
        this(method, endpointCode, url, params, multipartParts, headers,
                priority, retryPolicy, null, tag, listener);
    }

    public ApiRequest(int method, int endpointCode, String url, Map<String, String> params,
                      Map<String, MultipartRequest.FilePart> multipartParts,
                      Map<String, String> headers,
                      n.c_2 priority, e_2 retryPolicy,
                      o queue, Object tag, ApiRequestListener listener) {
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

    public o getQueue() {
        return queue;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setQueue(o queue) {
        this.queue = queue;
    }

    public interface ApiRequestListener {
        /**
         * responded is false for a connection error; after a failed token refresh
         * AuthSessionManager passes 0 and null for statusCode and extraInfo.
         */
        void onResponseError(int endpointCode, boolean responded, int statusCode, String extraInfo);
        /**
         * Called when the session token is rejected and no refresh will be tried, or when a
         * refresh ends unauthorized.
         */
        void onTokenUnauthorized(int endpointCode);
    }

}

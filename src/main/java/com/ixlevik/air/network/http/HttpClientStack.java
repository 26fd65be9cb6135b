/*
 * Adapts Volley requests to a cz.msebera HttpClient and turns the result back into the
 * org.apache.http types that Volley's HttpStack contract returns. performRequest drives the flow:
 * createHttpRequest builds the method-specific request, headers are merged, the onPrepareRequest
 * hook runs, timeouts are set, and the client executes. toHttpResponse then rebuilds the status
 * line, entity and headers field by field. The two libraries have the same shapes but unrelated
 * classes, so nothing can be cast across.
 */
package com.ixlevik.air.network.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;

import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpPut;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;

import java.io.IOException;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * An HttpStack that performs request over an HttpClient.
 */
public class HttpClientStack implements HttpStack {
    /**
     * Executes every request this stack makes; it is supplied by the caller and kept for the
     * stack's lifetime.
     */
    protected final cz.msebera.android.httpclient.client.HttpClient httpClient;

    public HttpClientStack(cz.msebera.android.httpclient.client.HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * setHeader replaces any header already present under the same name, so when two maps share a
     * key, the map applied last wins.
     */
    private static void addHeaders(HttpUriRequest httpRequest, Map<String, String> additionalHeaders) {
        for (String key : additionalHeaders.keySet()) {
            httpRequest.setHeader(key, additionalHeaders.get(key));
        }
    }

    /**
     * A null entity still yields an empty BasicHttpEntity, so the rebuilt response always carries
     * an entity. The content stream is handed over as is, and the length is copied unchanged, so
     * an unknown length stays -1.
     */
    private HttpEntity toHttpEntity(cz.msebera.android.httpclient.HttpEntity entity) throws IOException {
        BasicHttpEntity httpEntity = new BasicHttpEntity();

        if (entity != null) {
            httpEntity.setContent(entity.getContent());
            httpEntity.setContentLength(entity.getContentLength());
            cz.msebera.android.httpclient.Header contentEncoding = entity.getContentEncoding();
            if (contentEncoding != null)
                httpEntity.setContentEncoding(toBasicHeader(contentEncoding));
            cz.msebera.android.httpclient.Header contentType = entity.getContentType();
            if (contentType != null)
                httpEntity.setContentType(toBasicHeader(contentType));
        }
        return httpEntity;
    }

    /**
     * Protocol and version numbers are copied one by one. For example, HTTP/1.1 200 OK becomes a
     * BasicStatusLine with protocol "HTTP", major 1, minor 1, code 200 and reason "OK".
     */
    private HttpResponse toHttpResponse(cz.msebera.android.httpclient.HttpResponse response) throws IOException {

        ProtocolVersion version = new ProtocolVersion(response.getProtocolVersion().getProtocol(), response.getProtocolVersion().getMajor(), response.getProtocolVersion().getMinor());
        BasicStatusLine statusLine = new BasicStatusLine(version, response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
        BasicHttpResponse httpResponse = new BasicHttpResponse(statusLine);
        httpResponse.setEntity(toHttpEntity(response.getEntity()));
        // addHeader, unlike setHeader, keeps repeated names such as several Set-Cookie lines, and
        // it keeps their order.
        for (cz.msebera.android.httpclient.Header header : response.getAllHeaders()) {
            httpResponse.addHeader(toBasicHeader(header));
        }
        return httpResponse;
    }

    /**
     * Only the name and value are carried over, and the new header parses its elements from that
     * value when they are asked for.
     */
    private Header toBasicHeader(cz.msebera.android.httpclient.Header header) {
        return new BasicHeader(header.getName(), header.getValue());
    }

    /**
     * Creates the appropriate subclass of HttpUriRequest for passed in request.
     */
    static HttpUriRequest createHttpRequest(Request<?> request,
                                 Map<String, String> additionalHeaders) throws AuthFailureError {
        // The codes match Volley's Request.Method constants, so HEAD (4), OPTIONS, TRACE and PATCH
        // (7) fall through to the default branch.
        switch (request.getMethod()) {
            case -1: // deprecated GET or POST
                // If the request's post body is null, then the assumption is that the request is
                // GET.  Otherwise, it is assumed that the request is a POST.
                byte[] postBody = request.getPostBody();
                if (postBody != null) {
                    HttpPost postRequest = new HttpPost(
                            request.getUrl());
                    // The legacy path takes its type and body from the post-body getters, while
                    // POST and PUT below use the body getters.
                    postRequest.addHeader("Content-Type",
                            request.getPostBodyContentType());
                    cz.msebera.android.httpclient.entity.ByteArrayEntity entity = new cz.msebera.android.httpclient.entity.ByteArrayEntity(postBody);
                    postRequest.setEntity(entity);
                    return postRequest;
                } else {
                    return new cz.msebera.android.httpclient.client.methods.HttpGet(request.getUrl());
                }
            case 0: // GET
                return new cz.msebera.android.httpclient.client.methods.HttpGet(request.getUrl());
            case 3: // DELETE
                return new cz.msebera.android.httpclient.client.methods.HttpDelete(request.getUrl());
            case 1: { // POST
                HttpPost postRequest = new HttpPost(request.getUrl());
                postRequest.addHeader("Content-Type", request.getBodyContentType());
                // When getBody returns null, the request is sent with a Content-Type header but no
                // entity.
                setRequestBody(postRequest, request);
                return postRequest;
            }
            case 2: { // PUT
                HttpPut putRequest = new HttpPut(request.getUrl());
                putRequest.addHeader("Content-Type", request.getBodyContentType());
                setRequestBody(putRequest, request);
                return putRequest;
            }
            default:
                // The IllegalStateException is unchecked, so it escapes performRequest beside the
                // declared IOException and AuthFailureError.
                throw new IllegalStateException("Unknown request method.");
        }
    }

    /**
     * This accepts both HttpPost and HttpPut through their shared base class.
     */
    private static void setRequestBody(cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase httpRequest,
                                       Request<?> request) throws AuthFailureError {
        byte[] body = request.getBody();
        if (body != null) {
            cz.msebera.android.httpclient.entity.ByteArrayEntity entity = new cz.msebera.android.httpclient.entity.ByteArrayEntity(body);
            httpRequest.setEntity(entity);
        }
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        HttpUriRequest httpRequest = createHttpRequest(request, additionalHeaders);
        addHeaders(httpRequest, additionalHeaders);
        // The request's own headers are applied second, so they override additionalHeaders on a
        // name clash.
        addHeaders(httpRequest, request.getHeaders());
        // The hook runs after all headers are set and before the timeouts, so a subclass sees the
        // final header set.
        onPrepareRequest(httpRequest);
        cz.msebera.android.httpclient.params.HttpParams httpParams = httpRequest.getParams();
        int timeoutMs = request.getTimeoutMs();
        // The connect timeout is always 5000 ms, and only the socket read timeout follows the
        // request. For example, getTimeoutMs 2500 allows up to 5 s to connect and then 2.5 s per
        // read wait.
        cz.msebera.android.httpclient.params.HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        cz.msebera.android.httpclient.params.HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);
        // An IOException from execute, such as a timeout, propagates unchanged to the caller.
        cz.msebera.android.httpclient.HttpResponse httpResponse = httpClient.execute(httpRequest);

        return toHttpResponse(httpResponse);
    }

    /**
     * Called before the request is executed using the underlying HttpClient.
     *
     * <p>Overwrite in subclasses to augment the request.</p>
     */
    protected void onPrepareRequest(HttpUriRequest request) {
    }
}

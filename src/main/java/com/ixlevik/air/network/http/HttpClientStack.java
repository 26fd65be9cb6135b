package com.ixlevik.air.network.http;

import c.a.a.n;

import com.android.volley.toolbox.HttpStack;

import g.a.a.a.e_2;
import g.a.a.a.j0.r.h_2;
import g.a.a.a.j0.r.i_2;
import g.a.a.a.j0.r.l_2;
import g.a.a.a.k_2;
import g.a.a.a.s;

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
    protected final g.a.a.a.j0.j_2 httpClient;

    public HttpClientStack(g.a.a.a.j0.j_2 httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * setHeader is called once per entry; an empty map adds nothing, and a null map throws
     * NullPointerException on keySet().
     */
    private static void addHeaders(l_2 httpRequest, Map<String, String> additionalHeaders) {
        for (String key : additionalHeaders.keySet()) {
            httpRequest.setHeader(key, additionalHeaders.get(key));
        }
    }

    /**
     * A null entity still yields an empty BasicHttpEntity, so the returned response always carries
     * an entity object.
     */
    private HttpEntity toHttpEntity(k_2 entity) throws IOException {
        BasicHttpEntity httpEntity = new BasicHttpEntity();

        if (entity != null) {
            httpEntity.setContent(entity.getContent());
            httpEntity.setContentLength(entity.j());
            e_2 contentEncoding = entity.h();
            if (contentEncoding != null)
                httpEntity.setContentEncoding(toBasicHeader(contentEncoding));
            e_2 contentType = entity.getContentType();
            if (contentType != null)
                httpEntity.setContentType(toBasicHeader(contentType));
        }
        return httpEntity;
    }

    /**
     * Rebuilds the client's response as org.apache.http types, since HttpStack must return an
     * org.apache.http.HttpResponse.
     */
    private HttpResponse toHttpResponse(s response) throws IOException {

        ProtocolVersion version = new ProtocolVersion(response.getProtocolVersion().h(), response.getProtocolVersion().e(), response.getProtocolVersion().g());
        BasicStatusLine statusLine = new BasicStatusLine(version, response.g().b(), response.g().e());
        BasicHttpResponse httpResponse = new BasicHttpResponse(statusLine);
        httpResponse.setEntity(toHttpEntity(response.getEntity()));
        // addHeader keeps repeated header names instead of merging them.
        for (e_2 header : response.getAllHeaders()) {
            httpResponse.addHeader(toBasicHeader(header));
        }
        return httpResponse;
    }

    private Header toBasicHeader(e_2 header) {
        return new BasicHeader(header.getName(), header.getValue());
    }

    /**
     * Creates the appropriate subclass of HttpUriRequest for passed in request.
     */
    static l_2 createHttpRequest(n<?> request,
                                 Map<String, String> additionalHeaders) {
        switch (request.getMethod()) {
            case -1: // deprecated GET or POST
                // If the request's post body is null, then the assumption is that the request is
                // GET.  Otherwise, it is assumed that the request is a POST.
                byte[] postBody = request.getPostBody();
                // A null post body means this deprecated method code is sent as a GET.
                if (postBody != null) {
                    h_2 postRequest = new h_2(
                            request.getUrl());
                    postRequest.addHeader("Content-Type",
                            request.getPostBodyContentType());
                    g.a.a.a.n0.d_2 entity = new g.a.a.a.n0.d_2(postBody);
                    postRequest.h(entity);
                    return postRequest;
                } else {
                    return new g.a.a.a.j0.r.d_2(request.getUrl());
                }
            case 0: // GET
                return new g.a.a.a.j0.r.d_2(request.getUrl());
            case 3: // DELETE
                return new g.a.a.a.j0.r.b_2(request.getUrl());
            case 1: { // POST
                h_2 postRequest = new h_2(request.getUrl());
                postRequest.addHeader("Content-Type", request.getBodyContentType());
                // Content-Type is added even when the body turns out to be null and no entity is
                // attached.
                setRequestBody(postRequest, request);
                return postRequest;
            }
            case 2: { // PUT
                i_2 putRequest = new i_2(request.getUrl());
                putRequest.addHeader("Content-Type", request.getBodyContentType());
                setRequestBody(putRequest, request);
                return putRequest;
            }
            // Any method code other than -1 to 3 is rejected here.
            default:
                throw new IllegalStateException("Unknown request method.");
        }
    }

    private static void setRequestBody(g.a.a.a.j0.r.c_2 httpRequest,
                                       n<?> request) {
        byte[] body = request.getBody();
        // A null body leaves the request without an entity.
        if (body != null) {
            g.a.a.a.n0.d_2 entity = new g.a.a.a.n0.d_2(body);
            httpRequest.h(entity);
        }
    }

    @Override
    public HttpResponse performRequest(n<?> request, Map<String, String> additionalHeaders)
            throws IOException {
        // Built from the request first, so headers added by createHttpRequest (Content-Type) are
        // in place before the header maps are applied.
        l_2 httpRequest = createHttpRequest(request, additionalHeaders);
        addHeaders(httpRequest, additionalHeaders);
        // Applied after additionalHeaders, so where setHeader replaces by key, the request's own
        // headers take precedence on duplicate names.
        addHeaders(httpRequest, request.getHeaders());
        // Runs after all headers are set, so subclasses see the final header set. It also runs
        // before the two parameters below are written, so those values set here get overwritten.
        onPrepareRequest(httpRequest);
        g.a.a.a.r0.d_2 httpParams = httpRequest.getParams();
        int timeoutMs = request.getTimeoutMs();
        // The first setting is fixed at 5000 for every request; only the second one follows
        // request.getTimeoutMs().
        g.a.a.a.r0.c_2.h(httpParams, 5000);
        g.a.a.a.r0.c_2.i(httpParams, timeoutMs);
        s httpResponse = httpClient.a(httpRequest);

        return toHttpResponse(httpResponse);
    }

    /**
     * Called before the request is executed using the underlying HttpClient.
     *
     * <p>Overwrite in subclasses to augment the request.</p>
     */
    protected void onPrepareRequest(l_2 request) {
    }
}

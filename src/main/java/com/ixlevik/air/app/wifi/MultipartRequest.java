/*
 * Volley request that sends either a raw JSON body or a multipart/form-data body, and reports
 * every outcome to a ResponseListener tagged with the request type. getBody and getBodyContentType
 * choose the same format from requestType, an ApiRequests.Endpoint ordinal. Three endpoints send
 * the "json" param as UTF-8; all others get text parts, then file parts, then the closing
 * boundary. parseNetworkResponse stores the HTTP status that deliverResponse later passes to the
 * listener. Both the error listener given to Volley and deliverError send failures through
 * reportError.
 */
package com.ixlevik.air.app.wifi;

import android.content.Context;
import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.transmit.Logger;

import com.android.volley.toolbox.HttpHeaderParser;
import com.ixlevik.air.network.ApiRequests;
import com.uhooair.biz.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Volley Request for building Multi-part request headers and content
 */
public class MultipartRequest extends Request<String> {

    private static final String JSON_CONTENT_TYPE = String.format("application/json; charset=%s", "utf-8");
    /**
     * Fixed for each instance, so the Content-Type header and every part delimiter in getBody use
     * the same value.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();
    private Request.Priority priority = Request.Priority.NORMAL;
    /**
     * Default of a 20 second timeout, one retry and a backoff multiplier of 1, used when the
     * caller passes no policy.
     */
    private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(20000, 1, 1);
    private ResponseListener listener;
    private Map<String, String> params;
    private Context context;
    private Map<String, FilePart> fileParams;
    private Map<String, String> headers;
    /**
     * Written in parseNetworkResponse on Volley's network thread and read later in
     * deliverResponse.
     */
    private int statusCode;
    /**
     * An ApiRequests.Endpoint ordinal. parseNetworkResponse indexes Endpoint.values() with it, so
     * it must be in range.
     */
    private int requestType;

    /**
     * Creates a multipart request.
     */
    public MultipartRequest(final Context context, final int method, final int requestType, String url, Map<String, String> params, Map<String, FilePart> fileParams,
                            Map<String, String> headers, Request.Priority priority, DefaultRetryPolicy retryPolicy, Object tag, ResponseListener listener) {
        // The error listener cannot use this before super returns, so it calls the static
        // reportError with the constructor's own arguments. deliverError does the same for the
        // instance.
        super(method, url, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                reportError(error, requestType, listener);
            }
        });

        this.context = context;
        this.requestType = requestType;
        this.listener = listener;
        this.params = params;
        this.fileParams = fileParams;
        this.headers = headers;

        // A null priority or retry policy keeps the field defaults declared above.
        if (priority != null) this.priority = priority;

        if (retryPolicy != null) this.retryPolicy = retryPolicy;

        setTag(tag);
        setRetryPolicy(this.retryPolicy);

        // For debugging purpose, show the request type & full URL
        if (params == null) {
            Logger.debug(this, this.requestType + " " + getUrl() + " " + tag);
        }
    }

    /**
     * Writes a file in the format required by RFC 2046
     *
     * @param filePart Represents one file to be written
     * @param key      Entity key name
     */
    private void writeFilePart(DataOutputStream out, FilePart filePart, String key) throws IOException {
        // Each part is a delimiter line, a Content-Disposition with the field name and file name,
        // an optional Content-Type, a blank line, the raw bytes and a closing CRLF.
        out.writeBytes("--" + boundary + "\r\n");

        out.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + filePart.getFileName() + "\"\r\n");

        if (filePart.getMimeType() != null && !filePart.getMimeType().trim().isEmpty()) {
            out.writeBytes("Content-Type: " + filePart.getMimeType() + "\r\n");
        }

        out.writeBytes("\r\n");

        ByteArrayInputStream fileInputStream = new ByteArrayInputStream(filePart.getData());

        // Copies in chunks of at most 1 MiB, each sized from what remains; 2.5 MiB of data goes
        // out as 1 MiB, 1 MiB and 0.5 MiB. When nothing remains, the read returns no positive
        // count and the loop ends, so empty data writes no content bytes.
        int bytesAvailable = fileInputStream.available();
        int maxBufferSize = 1024 * 1024;
        int bufferSize = Math.min(bytesAvailable, maxBufferSize);
        byte[] buffer = new byte[bufferSize];

        // Read file data and write it into form...
        int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

        while (bytesRead > 0) {
            out.write(buffer, 0, bufferSize);
            bytesAvailable = fileInputStream.available();

            bufferSize = Math.min(bytesAvailable, maxBufferSize);
            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
        }

        out.writeBytes("\r\n");
    }

    /**
     * Writes a string in the format required by RFC 2046
     */
    private void writeTextPart(DataOutputStream out, String key, String string) throws IOException {
        // writeBytes keeps only the low eight bits of each char, so keys and values go out one
        // byte per character.
        out.writeBytes("--" + boundary + "\r\n");
        out.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"\r\n");
        out.writeBytes("\r\n");
        out.writeBytes(string + "\r\n");
    }

    private void writeFileParts(DataOutputStream out, Map<String, FilePart> fileParams) throws IOException {
        for (Map.Entry<String, FilePart> entry : fileParams.entrySet()) {
            FilePart filePart = entry.getValue();
            writeFilePart(out, filePart, entry.getKey());
        }
    }

    /**
     * Static so the constructor's error listener can call it. A response with a body is passed on
     * with success true, the HTTP status and the body text. An AuthFailureError gets the raw body;
     * other errors get a VolleyError built from the body, whose message is that same text. No
     * response, or one without data, gives success false, status 0 and a null response, as
     * ResponseListener describes. Without a listener, this only logs.
     */
    private static void reportError(VolleyError error, int requestType, ResponseListener listener) {
        Logger.error(error, null, requestType + " ERROR");
        if (error.networkResponse != null && error.networkResponse.data != null) {
            final int statusCode = error.networkResponse.statusCode;

            Logger.error(error, null, "response error: " + requestType + " - " + statusCode + " " + error + " " + new String(error.networkResponse.data));

            if (listener != null) {
                if (error.getClass().equals(AuthFailureError.class)) {
                    final int status = error.networkResponse.statusCode;
                    final String content = new String(error.networkResponse.data);

                    if (status == 401) {
                        listener.onResult(requestType, true, status, content);
                    } else {
                        listener.onResult(requestType, true, statusCode, content);
                    }
                } else
                    listener.onResult(requestType, true, error.networkResponse.statusCode, new VolleyError(new String(error.networkResponse.data)).getMessage());
            }
        } else {
            Logger.error(error, error.getCause(), requestType + " " + error.toString());
            if (listener != null)
                listener.onResult(requestType, false, 0, null);
        }
    }

    /**
     * @return user agent string to help with diagnosing server-side issues, in the format
     * App/version (OS; OS-version; model-name; screen-type)
     */
    public static String buildUserAgent(final Context context) {

        // Spaces are removed so the app name forms one product token. An app named "Air App" on a
        // tablet yields "AirApp/2.8 (Android; Android <release>; <model>; tablet)". The tablet or
        // phone choice comes from the R.bool.screen_tablet resource.
        final String appName = context.getString(R.string.app_name).replace(" ", "");
        final String agent = appName + "/2.8";
        final String system = "Android; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + "; " +
                (context.getResources().getBoolean(R.bool.screen_tablet) ? "tablet" : "phone");

        return agent + " (" + system + ")";
    }

    public static void logParams(final String desc, Map<String, String> params) {
        if (params != null) {
            // Logging works on a copy, so removing entries while iterating leaves the caller's map
            // untouched. A null map logs nothing.
            Map<String, String> map = new HashMap<>();
            map.putAll(params);

            Iterator<Map.Entry<String, String>> itr = map.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String, String> entry = itr.next();
                String key = String.valueOf(entry.getKey()), value = String.valueOf(entry.getValue());
                Logger.info(MultipartRequest.class, desc + ": " + key + " = " + value);
                itr.remove();
            }
        }
    }

    /**
     * Writes a list of string params in the format required by RFC 2046
     *
     * @param out       Writes to this
     * @param params    String key-value pairs
     * @param paramsEnc encoding name, used in the error message
     */
    private void writeTextParts(DataOutputStream out, Map<String, String> params, String paramsEnc) throws IOException {
        // paramsEnc appears only in the exception message; the text itself is written by
        // writeTextPart.
        try {

            for (Map.Entry<String, String> entry : params.entrySet()) {
                writeTextPart(out, entry.getKey(), entry.getValue());
            }

        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            throw new RuntimeException("Encoding not supported: " + paramsEnc, unsupportedEncodingException);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // Overrides Volley's delivery so the error goes to reportError for this request's type and
        // listener.
        reportError(error, requestType, listener);
    }

    @Override
    protected void deliverResponse(String response) {
        // Reports success true with the status saved by parseNetworkResponse. String.valueOf turns
        // a null body into the text "null".
        markDelivered();
        if (listener != null) {
            listener.onResult(requestType, true, statusCode, String.valueOf(response));
        }
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // These three endpoints take a JSON body: the "json" entry of getParams encoded as UTF-8.
        // If the params or that entry are missing, the exception is printed and the body is null.
        if (requestType == ApiRequests.Endpoint.NOTIFS_SETTINGS_SET.ordinal() ||
                requestType == ApiRequests.Endpoint.NOTIFS_SETTINGS_SET_QUEUE.ordinal() ||
                requestType == ApiRequests.Endpoint.PARTNER_ASSIGN_DEVICE.ordinal()) {
            try {
                return getParams().get("json").getBytes("utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        // Create a byte array output stream to hold the http request body
        ByteArrayOutputStream byteout = new ByteArrayOutputStream();
        // Wrap the byte output stream in a data output stream to include protocol info
        DataOutputStream out = new DataOutputStream(byteout);

        // Build the content body
        try {
            // Add the text params if any...
            Map<String, String> params = getParams();
            // Text parts come before file parts. With no params and no files, the body is only the
            // closing boundary line.
            if (params != null && params.size() > 0) {
                writeTextParts(out, params, getParamsEncoding());
            }

            // Add any file params
            Map<String, FilePart> fileParams = getFileParams();
            if (fileParams != null && fileParams.size() > 0)
                writeFileParts(out, fileParams);

            // RFC 2046 mandates the closing boundary must include a trailing -- after the boundary...
            String closingBoundary = "--" + boundary + "--\r\n";
            out.writeBytes(closingBoundary);

            return byteout.toByteArray();
        } catch (IOException iOException) {
            iOException.printStackTrace();
        }

        // The body is null if writing to the in-memory stream throws.
        return null;
    }

    /**
     * @return the value required in the Content-Type header, including the multi-part boundary
     */
    @Override
    public String getBodyContentType() {
        // Must pick the same branch as getBody, so the declared type matches the bytes actually
        // sent.
        if (requestType == ApiRequests.Endpoint.NOTIFS_SETTINGS_SET.ordinal() ||
                requestType == ApiRequests.Endpoint.NOTIFS_SETTINGS_SET_QUEUE.ordinal() ||
                requestType == ApiRequests.Endpoint.PARTNER_ASSIGN_DEVICE.ordinal())
            return JSON_CONTENT_TYPE;

        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        // Volley's base implementation returns an empty immutable map, so an empty result is
        // replaced with a HashMap before anything is put into it.
        Map<String, String> params = super.getHeaders();

        if (params == null || params.equals(Collections.emptyMap())) {
            params = new HashMap<>();
        }

        // Custom user agent
        params.put("User-agent", buildUserAgent(context));

        // Caller headers are added last, so an entry with the same "User-agent" key replaces the
        // generated one.
        if (headers != null) {
            params.putAll(headers);
        }

        // Only the caller's headers are logged, not the generated user agent.
        logParams(requestType + " header", headers);

        return params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {

        // Runs every time Volley or getBody asks for params, so each call logs the URL and every
        // param again.
        Logger.debug(this, requestType + " " + getUrl() + " " + getTag());
        logParams(requestType + " param", params);

        // Null params fall back to Volley's default.
        if (params != null) {
            return params;
        }
        return super.getParams();
    }

    @Override
    public Request.Priority getPriority() {

        if (priority != null) {
            return priority;
        }
        return super.getPriority();
    }

    protected Map<String, FilePart> getFileParams() {
        if (fileParams != null)
            Logger.debug(this, requestType + " bytedata " + fileParams);

        if (fileParams != null) {
            return fileParams;
        }

        return null;
    }

    /**
     * Parse the networkResponse into a response object.
     *
     * @param networkResponse The networkResponse from the server.
     * @return The parsed response
     */
    @Override
    protected Response<String>
    parseNetworkResponse(NetworkResponse networkResponse) {
        String parsed;
        try {

            statusCode = networkResponse.statusCode;

            // Throws ArrayIndexOutOfBoundsException if requestType is not an Endpoint ordinal.
            Logger.verbose(this, "parse: " + statusCode + " " + ApiRequests.Endpoint.values()[requestType]);

            // Bodies larger than 10000 bytes are kept out of Volley's cache.
            if (networkResponse.data.length > 10000) {
                setShouldCache(false);
            }

            // Decodes with the charset named in the response headers, or with Volley's default
            // when none is named. The cache entry comes from the response's caching headers.
            parsed = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {

        // Passes the error through unchanged, so reportError still sees the original
        // networkResponse.
        return volleyError;
    }

    /**
     * A file part: file name, content and MIME type.
     */
    public static class FilePart {

        /**
         * data holds the file name and bytes holds the content. The no-arg constructor leaves all
         * three null.
         */
        private String data;
        private byte[] bytes;
        private String mimeType;

        public FilePart() {
        }

        public FilePart(String name, byte[] filedata, String mimeType) {
            data = name;
            bytes = filedata;
            this.mimeType = mimeType;
        }

        public byte[] getData() {
            return bytes;
        }

        public String getFileName() {
            return data;
        }

        public String getMimeType() {
            return mimeType;
        }
    }
}

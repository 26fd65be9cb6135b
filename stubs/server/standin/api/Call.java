// API stand-in: a small working replacement for the vendor's cloud API (see StandInServer). Not the vendor's code.
package standin.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request as the stand-in reads it: method, host, path, the Bearer token and the fields, whether they came as
 * multipart form data (Volley), url-encoded form or query (Retrofit) or a JSON body; plus the reply it builds.
 */
public final class Call {
    static final Gson GSON = new Gson();

    final String method;
    final String host;
    /** Path without the "/v1/" prefix and without leading or trailing slashes, e.g. "wtvsRh/getdevicedata". */
    final String path;
    final String bearer;
    final Map<String, String> fields = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    JsonElement json;
    byte[] body = new byte[0];

    int status = 200;
    String contentType = "application/json; charset=utf-8";
    byte[] reply = new byte[0];

    Call(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod().toUpperCase();
        String hostHeader = exchange.getRequestHeaders().getFirst("Host");
        host = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "").toLowerCase();
        String p = exchange.getRequestURI().getPath();
        p = p.replaceAll("^/+|/+$", "");
        if (p.equals("v1") || p.startsWith("v1/")) p = p.length() > 2 ? p.substring(3) : "";
        path = p;
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        bearer = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
        readForm(exchange.getRequestURI().getRawQuery());
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0) readBody(type == null ? "" : type.toLowerCase(), type);
    }

    private void readForm(String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private void readBody(String lowerType, String type) {
        if (lowerType.startsWith("multipart/form-data")) {
            String boundary = type.replaceFirst("(?i).*boundary=", "").replace("\"", "").trim();
            readMultipart(boundary);
        } else if (lowerType.startsWith("application/x-www-form-urlencoded")) {
            readForm(new String(body, StandardCharsets.UTF_8));
        } else {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{") || text.startsWith("[")) {
                json = JsonParser.parseString(text);
                if (json.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                        if (e.getValue().isJsonPrimitive()) fields.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            }
        }
    }

    /** Parts as the app writes them: text values byte by byte (Latin-1), files as raw bytes. */
    private void readMultipart(String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.ISO_8859_1);
            int contentStart = headerEnd + 4;
            int contentEnd = Math.max(contentStart, next - 2); // CRLF before the next delimiter
            String name = headers.replaceFirst("(?is).*?\\bname=\"([^\"]*)\".*", "$1");
            byte[] content = java.util.Arrays.copyOfRange(body, contentStart, contentEnd);
            if (headers.toLowerCase().contains("filename=")) {
                files.put(name, content);
            } else {
                fields.put(name, new String(content, StandardCharsets.ISO_8859_1));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    String field(String name) {
        String v = fields.get(name);
        return v == null ? null : v.trim();
    }

    String required(String name) {
        String v = field(name);
        if (v == null || v.isEmpty()) throw new Failure(400, "Missing field: " + name);
        return v;
    }

    int intField(String name, int fallback) {
        String v = field(name);
        if (v == null || v.isEmpty()) return fallback;
        try {
            return (int) Math.round(Double.parseDouble(v));
        } catch (NumberFormatException e) {
            throw new Failure(400, "Not a number: " + name);
        }
    }

    /** The JSON object of a raw JSON body, or of a form field holding JSON text. */
    JsonObject jsonObject(String formField) {
        if (json != null && json.isJsonObject()) return json.getAsJsonObject();
        String text = field(formField);
        if (text == null) throw new Failure(400, "Missing JSON body");
        return JsonParser.parseString(text).getAsJsonObject();
    }

    void json(Object value) {
        reply(200, value);
    }

    void reply(int code, Object value) {
        status = code;
        contentType = "application/json; charset=utf-8";
        reply = (value instanceof JsonElement ? value.toString() : GSON.toJson(value)).getBytes(StandardCharsets.UTF_8);
    }

    /** The plain success answer: {"status":1,"message":...}. */
    void ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("message", message);
        json(o);
    }

    void text(String value) {
        status = 200;
        contentType = "text/plain; charset=utf-8";
        reply = value.getBytes(StandardCharsets.UTF_8);
    }

    void bytes(String type, byte[] data) {
        status = 200;
        contentType = type;
        reply = data;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /**
     * A refused call. The body is {"status":2,"message":...}: the app's parse methods read status 2 as a failed call
     * and show the message; Retrofit callers read the same two fields from the error body.
     */
    static final class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}

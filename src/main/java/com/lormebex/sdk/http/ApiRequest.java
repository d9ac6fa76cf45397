/*
 * Builds and sends one form-style POST. Callers set the path and params, then execute() runs each
 * handler over the package-private params, headers and body, so a later handler sees what earlier
 * ones wrote. Only then is the URL built and the body sent. A success body is decoded from gzip
 * when the server marks it so, read as UTF-8 and wrapped in an ApiResponse. Any IOException yields
 * null.
 */
package com.lormebex.sdk.http;

import com.lormebex.sdk.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * One POST request to the backend: the path and params are set on this object, the handlers turn
 * them into headers and a body in the order they were added, then execute() sends it.
 */
public class ApiRequest {
    private static final String TAG = "ApiRequest";
    /**
     * Static, so turning it on logs every request's URL, params and response text.
     */
    public static boolean debugMode = false;

    private final String baseUri;
    private String path = "";
    private final List<RequestHandler> handlers = new ArrayList<RequestHandler>();
    private RequestOption[] options = new RequestOption[0];
    /**
     * Insertion order is kept, so a form body lists params in the order param() was called.
     */
    final Map<String, Object> params = new LinkedHashMap<String, Object>();
    final Map<String, String> headers = new LinkedHashMap<String, String>();
    /**
     * If no handler sets a body, an empty body is posted.
     */
    byte[] body = new byte[0];

    public ApiRequest(String baseUri) {
        this.baseUri = baseUri;
    }

    public void addHandler(RequestHandler handler) {
        handlers.add(handler);
    }

    public void setOption(RequestOption option) {
        // Replaces any earlier options with this single one.
        options = new RequestOption[]{option};
    }

    public void setOptions(RequestOption[] options) {
        this.options = options;
    }

    public void acceptEncodings(String[] encodings) {
        addHeader("Accept-Encoding", encodings);
    }

    public void addHeader(String name, Object[] values) {
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            // Values are joined with commas, so {"gzip", "deflate"} becomes "gzip,deflate"; put()
            // then replaces any earlier header with that name.
            sb.append(sb.length() > 0 ? "," : "").append(value);
        }
        headers.put(name, sb.toString());
    }

    public ApiRequest request(String path) {
        this.path = path;
        return this;
    }

    public ApiRequest param(String key, Object value) {
        params.put(key, value);
        return this;
    }

    /**
     * @return the response, or null when the request fails (no connection, an HTTP error status)
     */
    public ApiResponse execute() {
        for (RequestHandler handler : handlers) {
            handler.handle(this);
        }
        // Trailing slashes of the base and leading slashes of the path are trimmed, so "base/" and
        // "/login" join as "base/login".
        String url = baseUri.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // A connect or read that takes longer than 15 seconds throws a timeout, which is an
            // IOException and ends in null.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            // HttpURLConnection throws IOException here for an HTTP error status, which is why
            // such responses come back as null.
            InputStream in = conn.getInputStream();
            // Only a gzip Content-Encoding is decoded; any other encoding is read as raw bytes.
            if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads 4 KB at a time until read() returns -1, the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            String text = bytes.toString("UTF-8");
            if (debugMode) {
                LogUtils.debug(TAG, url + " " + params + " -> " + text);
            }
            return new ApiResponse(text);
        } catch (IOException e) {
            LogUtils.error(TAG, url + " failed: " + e);
            return null;
        } finally {
            // The connection is released on both success and failure.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

/*
 * Turns the params into a UTF-8 form body and sets a matching Content-Type. The body replaces any
 * body written by earlier handlers.
 */
package com.lormebex.sdk.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends the params as a form-encoded body.
 */
public class StringRequestEntity implements RequestHandler {
    @Override
    public void handle(ApiRequest request) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, Object> param : request.params.entrySet()) {
                Object value = param.getValue();
                // Keys and values are URL-encoded and a null value becomes empty, so {a: "x y", b:
                // null} becomes "a=x+y&b=".
                sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
            }
            request.body = sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        request.headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
    }
}

/*
 * Compresses the body in place and marks it with a gzip Content-Encoding header, so it must be
 * added after the handler that builds the body.
 */
package com.lormebex.sdk.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * Compresses the body that the handlers before it made.
 */
public class GzipEncoder implements RequestHandler {
    @Override
    public void handle(ApiRequest request) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(bytes);
            gzip.write(request.body);
            gzip.close();
        } catch (IOException e) {
            // Writing to an in-memory stream is not expected to fail, so any IOException is
            // rethrown unchecked and stops execute().
            throw new IllegalStateException(e);
        }
        request.body = bytes.toByteArray();
        request.headers.put("Content-Encoding", "gzip");
    }
}

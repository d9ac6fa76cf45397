package com.lormebex.sdk.http;

/**
 * Prepares a request before it is sent; handlers run in the order they were added.
 */
public interface RequestHandler {
    void handle(ApiRequest request);
}

/*
 * Handler that asks the backend for a JSON response through the Accept header.
 */
package com.lormebex.sdk.http;

public class ApiHeaders implements RequestHandler {
    @Override
    public void handle(ApiRequest request) {
        request.headers.put("Accept", "application/json");
    }
}

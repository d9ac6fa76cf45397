package com.lormebex.sdk.http;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {
    private final String body;

    public ApiResponse(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    /**
     * @return the body as JSON, or null when it is not a JSON object
     */
    public JSONObject getData() {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }
}

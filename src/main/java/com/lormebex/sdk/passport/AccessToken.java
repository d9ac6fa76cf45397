package com.lormebex.sdk.passport;

import android.support.annotation.Nullable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A third-party access token and its expiry.
 */
public class AccessToken {
    public enum Origin {
        FB_TOKEN, LINE_TOKEN, WECHAT_TOKEN, GOOGLE_TOKEN
    }

    protected String token;
    protected Date expires;
    protected Origin origin;

    /**
     * @param expires null counts as expiring now
     */
    public AccessToken(String token, @Nullable Date expires) {
        this.token = token;
        this.expires = expires != null ? expires : new Date();
    }

    public String getToken() {
        return token;
    }

    public Date getExpires() {
        return expires;
    }

    public boolean isExpired() {
        return !expires.after(new Date());
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("version", 1);
        jsonObject.put("token", token);
        jsonObject.put("expires_at", expires.getTime());
        return jsonObject;
    }

    /**
     * @param str epoch milliseconds
     * @return the date, or fallback when str is not a number
     */
    public static Date getStringAsDate(String str, Date fallback) {
        try {
            return new Date(Long.parseLong(str.trim()));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}

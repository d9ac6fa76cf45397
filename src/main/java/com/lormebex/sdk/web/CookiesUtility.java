package com.lormebex.sdk.web;

import android.content.Context;
import android.webkit.CookieManager;

public class CookiesUtility {
    private static final String FB_URL = "https://facebook.com";

    /**
     * Expires every cookie that the WebView holds for facebook.com, so the next Facebook login page
     * asks for the account again.
     */
    public static void clearFacebookCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(FB_URL);
        if (cookies == null) {
            return;
        }
        for (String cookie : cookies.split(";")) {
            String name = cookie.split("=")[0].trim();
            cookieManager.setCookie(FB_URL, name + "=; expires=Sat, 1 Jan 2000 00:00:01 UTC; domain=.facebook.com");
        }
        cookieManager.flush();
    }
}

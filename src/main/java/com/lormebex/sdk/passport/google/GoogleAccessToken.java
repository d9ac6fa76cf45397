/*
 * A Google token stores itself under GOOGLE_TOKEN in AccessTokenManager. It reuses Facebook's
 * string parsing for its token and expiry.
 */
package com.lormebex.sdk.passport.google;

import android.support.annotation.Nullable;

import com.lormebex.sdk.passport.AccessToken;
import com.lormebex.sdk.passport.AccessTokenManager;
import com.lormebex.sdk.passport.fb.FBAccessToken;

import java.util.Date;

/**
 * Google access token holding only the token string and its expiry.
 */
public class GoogleAccessToken extends AccessToken {
    public GoogleAccessToken(String token, @Nullable Date expires) {
        super(token, expires);
        // The origin is set so AccessTokenManager files this token under GOOGLE_TOKEN.
        this.origin = Origin.GOOGLE_TOKEN;
    }

    public static GoogleAccessToken getCurrentAccessToken() {
        return AccessTokenManager.getInstance().getGoogleAccessToken();
    }

    /**
     * Parses "token_expiry", the same form as Facebook's.
     */
    public static GoogleAccessToken createAccessTokenFromString(String str) {
        // Parsing and its handling of bad input belong to FBAccessToken. The result is rebuilt
        // here so its origin is Google rather than Facebook.
        FBAccessToken parsed = FBAccessToken.createAccessTokenFromString(str);
        return new GoogleAccessToken(parsed.getToken(), parsed.getExpires());
    }
}

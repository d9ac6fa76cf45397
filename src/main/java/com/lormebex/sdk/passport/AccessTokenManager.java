/*
 * Holds one current token per Origin in an EnumMap for the whole process. Setting a token stores
 * it under its origin, or removes that origin's entry when it is a TokenTypeChangeEvent. Each
 * typed getter reads one origin and casts the result. Every method is synchronized on the single
 * instance, so reads and writes from different threads do not interleave.
 */
package com.lormebex.sdk.passport;

import com.lormebex.sdk.passport.fb.FBAccessToken;
import com.lormebex.sdk.passport.google.GoogleAccessToken;
import com.lormebex.sdk.passport.line.LineAccessToken;
import com.lormebex.sdk.passport.wechat.WechatAccessToken;

import java.util.EnumMap;
import java.util.Map;

/**
 * The current token of each third-party login, for this process.
 */
public class AccessTokenManager {
    private static final AccessTokenManager instance = new AccessTokenManager();
    private final Map<AccessToken.Origin, AccessToken> tokens =
            new EnumMap<AccessToken.Origin, AccessToken>(AccessToken.Origin.class);

    public static AccessTokenManager getInstance() {
        return instance;
    }

    public synchronized void setCurrentAccessToken(AccessToken token) {
        // The token's origin must be set, because EnumMap rejects a null key with a
        // NullPointerException.
        if (token instanceof TokenTypeChangeEvent) {
            tokens.remove(token.origin);
        } else {
            tokens.put(token.origin, token);
        }
    }

    public synchronized FBAccessToken getFBAccessToken() {
        // Returns null when no token is stored; a token of another class stored under this origin
        // would throw ClassCastException.
        return (FBAccessToken) tokens.get(AccessToken.Origin.FB_TOKEN);
    }

    public synchronized GoogleAccessToken getGoogleAccessToken() {
        return (GoogleAccessToken) tokens.get(AccessToken.Origin.GOOGLE_TOKEN);
    }

    public synchronized LineAccessToken getLineAccessToken() {
        return (LineAccessToken) tokens.get(AccessToken.Origin.LINE_TOKEN);
    }

    public synchronized WechatAccessToken getWechatAccessToken() {
        return (WechatAccessToken) tokens.get(AccessToken.Origin.WECHAT_TOKEN);
    }
}

package com.lormebex.sdk.passport;

/**
 * Set as the current token, it clears the current token of its origin.
 */
public class TokenTypeChangeEvent extends AccessToken {
    public TokenTypeChangeEvent(Origin origin) {
        super(null, null);
        this.origin = origin;
    }
}

/*
 * Unchecked exception, with or without a message, that callers need not declare.
 */
package com.lormebex.sdk.passport;

public class AccessTokenException extends RuntimeException {
    public AccessTokenException() {
    }

    public AccessTokenException(String message) {
        super(message);
    }
}

/*
 * Two option values that a request stores through setOption or setOptions.
 */
package com.lormebex.sdk.http;

public enum RequestOption {
    DEFAULT, BASIC
}

package com.lormebex.sdk.passport;

public interface LoginCallback {
    /**
     * @param code 0 when the login succeeded, -1 when it failed
     */
    void onLoginResult(boolean success, int code);
}

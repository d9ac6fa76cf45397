package com.lormebex.sdk.passport;

public interface LoginListener {
    /**
     * @param code 0 on success, -1 on failure
     */
    void onResult(int code);
}

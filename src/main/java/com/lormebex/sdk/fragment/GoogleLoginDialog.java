/*
 * Web login dialog for the Google path, with login type 8.
 */
package com.lormebex.sdk.fragment;

import com.lormebex.sdk.UrlConfig;

public class GoogleLoginDialog extends WebLoginDialog {
    public GoogleLoginDialog() {
        super(UrlConfig.GOOGLE_LOGIN_PATH, 8);
    }
}

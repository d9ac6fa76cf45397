/*
 * Web login dialog for the Facebook path, with login type 1.
 */
package com.lormebex.sdk.fragment;

import com.lormebex.sdk.UrlConfig;

public class FacebookLoginDialog extends WebLoginDialog {
    public FacebookLoginDialog() {
        super(UrlConfig.FB2_LOGIN_PATH, 1);
    }
}

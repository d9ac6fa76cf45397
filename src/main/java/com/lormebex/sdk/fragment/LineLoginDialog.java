/*
 * Web login dialog for the Line path, with login type 16.
 */
package com.lormebex.sdk.fragment;

import com.lormebex.sdk.UrlConfig;

public class LineLoginDialog extends WebLoginDialog {
    public LineLoginDialog() {
        super(UrlConfig.LINE_LOGIN_PATH, 16);
    }
}

/*
 * Connects the SDK's login and pay web pages to native code. A page calls login() with a token
 * string; the bridge parses it as the token of the login type fixed at construction, stores it as
 * the current token, and starts the matching PassportManager login on the UI thread. A login that
 * reports success with code 0 finishes the activity. close() finishes it at once.
 */
package com.lormebex.sdk.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.lormebex.sdk.passport.AccessTokenException;
import com.lormebex.sdk.passport.AccessTokenManager;
import com.lormebex.sdk.passport.LoginCallback;
import com.lormebex.sdk.passport.PassportManager;
import com.lormebex.sdk.passport.fb.FBAccessToken;
import com.lormebex.sdk.passport.google.GoogleAccessToken;
import com.lormebex.sdk.passport.line.LineAccessToken;
import com.lormebex.sdk.util.LogUtils;

/**
 * The "sdk" object that the SDK's own pages call. The login pages hand over the token of their
 * login type (1 Facebook, 8 Google, 16 LINE); the pay pages call close().
 */
public class JSPassport {
    private static final String TAG = "JSPassport";
    /**
     * The activity runs the login work on its UI thread and is the screen finished on success or
     * close.
     */
    private final Activity activity;
    /**
     * Fixed for the bridge's lifetime. Any value other than 1, 8 or 16 makes login() do nothing.
     */
    private final int type;

    public JSPassport(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    /**
     * The WebView calls JavascriptInterface methods on a background thread, so the work is posted
     * to the activity's UI thread below.
     */
    @JavascriptInterface
    public void login(final String token) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginCallback finishOnSuccess = new LoginCallback() {
                    @Override
                    public void onLoginResult(boolean success, int code) {
                        // Both checks must pass. Any other result leaves the activity open.
                        if (success && code == 0) {
                            activity.finish();
                        }
                    }
                };
                PassportManager passportManager = PassportManager.getInstance(activity);
                try {
                    // Each case parses and stores the token before starting the login. Google's
                    // token goes through AccessTokenManager, while Facebook's and LINE's go
                    // through static setters on their token classes. If parsing throws, that
                    // case's login call is never reached.
                    switch (type) {
                        case 1:
                            FBAccessToken.setCurrentAccessToken(FBAccessToken.createAccessTokenFromString(token));
                            passportManager.loginWithFacebook(finishOnSuccess);
                            break;
                        case 8:
                            AccessTokenManager.getInstance().setCurrentAccessToken(GoogleAccessToken.createAccessTokenFromString(token));
                            passportManager.loginWithGoogle(finishOnSuccess);
                            break;
                        case 16:
                            LineAccessToken.setCurrentAccessToken(LineAccessToken.createAccessTokenFromString(token));
                            passportManager.loginWithLine(finishOnSuccess);
                            break;
                        default:
                            break;
                    }
                } catch (AccessTokenException e) {
                    // Only a log line is written. No callback runs, so the activity stays open.
                    LogUtils.error(TAG, "bad token from the login page: " + token);
                }
            }
        });
    }

    @JavascriptInterface
    public void close() {
        activity.finish();
    }
}

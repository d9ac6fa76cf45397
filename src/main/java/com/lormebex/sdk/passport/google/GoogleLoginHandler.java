/*
 * Sends a Google token to the server's check path with the device and app identity, on an
 * AsyncTask. The result is handled on the main thread. On success the handler stores login type 8,
 * the account and the user id, then tells the game's listener. On failure it clears the current
 * Google token. In both cases the optional LoginListener gets 0 or -1.
 */
package com.lormebex.sdk.passport.google;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lormebex.sdk.DefaultRestClient;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.UrlConfig;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.bean.LoginResult;
import com.lormebex.sdk.http.ApiResponse;
import com.lormebex.sdk.parser.LoginResultParser;
import com.lormebex.sdk.passport.AccessToken;
import com.lormebex.sdk.passport.AccessTokenManager;
import com.lormebex.sdk.passport.LoginListener;
import com.lormebex.sdk.passport.TokenTypeChangeEvent;
import com.lormebex.sdk.util.DeviceUtils;
import com.lormebex.sdk.util.LogUtils;

/**
 * Checks a Google token with the SDK server (login type and account type 8); a failed check
 * clears the current Google token.
 */
public class GoogleLoginHandler {
    private static final String LOG_TAG = "GoogleLoginHandler";
    /**
     * The activity supplies the device id and the preferences context, and it stays referenced
     * while a task runs.
     */
    private Activity activity;
    private AsyncTask<Void, Void, ApiResponse> loginTask;

    public GoogleLoginHandler(Activity activity) {
        this.activity = activity;
    }

    public void login(final String token, final LoginListener listener) {
        // Only a task still RUNNING blocks a new call; once it has finished, a new login may
        // start.
        if (loginTask != null && loginTask.getStatus() == AsyncTask.Status.RUNNING) {
            LogUtils.debug(LOG_TAG, "Google login result is being uploaded,the task is duplicated.");
            return;
        }
        loginTask = new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                String deviceId = DeviceUtils.getDeviceId(activity);
                // Without a device id no request is sent, and the null result takes the failure
                // path.
                if (TextUtils.isEmpty(deviceId)) {
                    return null;
                }
                return DefaultRestClient.createDefault().request(UrlConfig.GOOGLE_CHECK_PATH)
                        .param(UrlConfig.ParamKeys.KEY_DEVICE_ID, deviceId)
                        .param(UrlConfig.ParamKeys.KEY_APP_ID, GumpSDK.appId)
                        .param(UrlConfig.ParamKeys.KEY_APP_KEY, GumpSDK.appKey)
                        .param(UrlConfig.ParamKeys.KEY_FROM, "android")
                        .param(UrlConfig.ParamKeys.KEY_CHANNEL_ID, GumpSDK.channelId)
                        .param("token", token).execute();
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                // A null response, a body that is not a JSON object, or a code other than 100000
                // all give a null result.
                LoginResult result = LoginResultParser.parse(response != null ? response.getData() : null);
                if (result != null) {
                    // Type 8 is written as both the login type and the logout cookie type,
                    // together with the returned account.
                    GumpPreference.getInstance(activity).setLoginType(8);
                    GumpPreference.getInstance(activity).setLogoutCookies(8);
                    GumpPreference.getInstance(activity).setAccount(result.account);
                    // The user id is set even when no listener is registered, so it stays
                    // available for later calls.
                    GumpSDK.userId = result.userId;
                    if (GumpSDK.userStateListener != null) {
                        GumpUser user = new GumpUser();
                        user.setAccountType(8);
                        user.setSessionKey(result.sessionKey);
                        user.setUid(result.userId);
                        GumpSDK.userStateListener.onLoginSuccess(user);
                    }
                } else {
                    // A failed check removes the stored Google token from AccessTokenManager.
                    AccessTokenManager.getInstance().setCurrentAccessToken(
                            new TokenTypeChangeEvent(AccessToken.Origin.GOOGLE_TOKEN));
                }
                if (listener != null) {
                    listener.onResult(result != null ? 0 : -1);
                }
            }
        };
        loginTask.execute();
    }
}

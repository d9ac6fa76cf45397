/*
 * Signs a user in with a VK account and trades the VK access token for an SDK session on the
 * server. init writes VKSdk's private static app id, API version and login state through
 * reflection, then wakes the session. login reuses a valid current token directly, or opens VK's
 * login screen, whose result must be passed to handleActivityResult. Either path runs VKLoginTask,
 * which posts the device id, app credentials and the VK token, then stores the login, notifies the
 * listener and finishes the activity. The context set by refreshContext and the interruptAutoLogin
 * flag are shared with the task.
 */
package com.lormebex.sdk.bridge.impl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lormebex.sdk.UrlConfig;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.DefaultRestClient;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.bean.LoginResult;
import com.lormebex.sdk.bridge.ExtendedLoginBridge;
import com.lormebex.sdk.http.ApiResponse;
import com.lormebex.sdk.parser.LoginResultParser;
import com.lormebex.sdk.util.DeviceUtils;
import com.lormebex.sdk.util.LogUtils;
import com.lormebex.sdk.util.ResUtils;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import java.lang.reflect.Field;

public class VKLoginBridgeImpl implements ExtendedLoginBridge{
    private static final String TAG = "VKLoginBridgeImpl";

    private Activity context;

    private VKLoginTask vkLoginTask;
    private boolean interruptAutoLogin = false;

    @Override
    public void init(Activity activity) {
        try {
            // The field names must match VKSdk's private statics exactly; if any lookup throws,
            // the catch only prints the stack trace, the later fields stay unset, and
            // wakeUpSession is never reached.
            Field sCurrentAppId = VKSdk.class.getDeclaredField("sCurrentAppId");
            sCurrentAppId.setAccessible(true);
            sCurrentAppId.set(VKSdk.class, GumpSDK.vkAppId);
            Field sCurrentApiVersion = VKSdk.class.getDeclaredField("sCurrentApiVersion");
            sCurrentApiVersion.setAccessible(true);
            sCurrentApiVersion.set(VKSdk.class, "5.21");
            Field sCurrentLoginState = VKSdk.class.getDeclaredField("sCurrentLoginState");
            sCurrentLoginState.setAccessible(true);
            sCurrentLoginState.set(VKSdk.class, VKSdk.LoginState.Unknown);
            VKSdk.wakeUpSession(activity.getApplicationContext());

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshContext(Activity activity) {
        // Each task is given this activity for its progress dialog and finishes it on success, so
        // this must be called before login or handleActivityResult.
        this.context = activity;
    }

    @Override
    public void login(Fragment fragment, boolean showProgress) {
        VKAccessToken existingToken = VKAccessToken.currentToken();
        // A missing or expired token opens VK's login with these scopes, and the result comes back
        // through handleActivityResult; a valid token skips the VK screen and goes straight to the
        // server check.
        if(existingToken == null || existingToken.isExpired()){
            VKSdk.login(fragment.getActivity(), new String[]{ "friends","wall","photos","messages","docs" });
        }else {
            // The caller's showProgress is passed through here, so a call with showProgress false
            // is an automatic login that interruptAutoLogin can cancel.
            vkLoginTask = new VKLoginTask(context,existingToken.accessToken,existingToken.userId,showProgress);
            vkLoginTask.execute();
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A new callback is made per call; VKSdk.onActivityResult invokes it only for a VK
        // request, and its return value tells the caller whether VK handled the result.
        VKCallback<VKAccessToken>  vkCallback = new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                String accessToken = res.accessToken;
                String uid = res.userId;
                // A result that arrives while an earlier task is still running is dropped with a
                // warning rather than starting a second upload; the reuse path in login does not
                // make this check.
                if(vkLoginTask != null
                        && vkLoginTask.getStatus() == AsyncTask.Status.RUNNING)
                    LogUtils.warn(TAG, "VK login result is being uploaded.The task is duplicated.");
                else {
                    // Results from VK's login screen always use showProgress true, so
                    // interruptAutoLogin never blocks them.
                    vkLoginTask = new VKLoginTask(context,accessToken,uid,true);
                    vkLoginTask.execute();
                }
            }
            @Override
            public void onError(VKError error) {
                LogUtils.error(TAG, "Vk login error:" + error.errorMessage);
            }
        };
        return VKSdk.onActivityResult(requestCode, resultCode, data, vkCallback);
    }

    @Override
    public void interruptAutoLogin(boolean interruptAutoLogin){
        // Read by the task when its response arrives, not when login is called, so setting it
        // while a task is running still affects that task.
        this.interruptAutoLogin = interruptAutoLogin;
    }

    class VKLoginTask extends AsyncTask<Void,Void,ApiResponse> {
        private Activity activity;
        private String token;
        private String uid;
        private boolean showProgress;
        ProgressDialog pd;

        public VKLoginTask(Activity activity, String token, String uid,boolean showProgress) {
            this.token = token;
            this.uid = uid;
            this.activity = activity;
            this.showProgress = showProgress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // pd stays null when no progress is shown, which the null check in onPostExecute
            // relies on.
            if(this.showProgress)
                pd = ProgressDialog.show(activity, "", ResUtils.getString(activity, "loading"));
        }

        @Override
        protected void onPostExecute(ApiResponse apiResponse) {
            if(pd != null && pd.isShowing())
                pd.cancel();
            if(apiResponse != null){
                LogUtils.debug(TAG, "/v1/sdk/vk_login.do response:"+apiResponse.getBody());
                LoginResult loginResult = LoginResultParser.parse(apiResponse.getData());
                if (loginResult != null) {
                    // Example: after interruptAutoLogin(true), an automatic login with
                    // showProgress false reaches the else branch, discards the result and resets
                    // the flag, so the next automatic login goes through; a login with
                    // showProgress true is always stored.
                    if(showProgress || !interruptAutoLogin) {
                        //存储到SP
                        GumpPreference.getInstance(activity).setLoginType(6);
                        GumpPreference.getInstance(activity).setLastLoginType(6);
                        GumpPreference.getInstance(activity).setAccount(loginResult.account);
                        //存储到静态变量
                        GumpSDK.userId = loginResult.userId;
                        //回调通知用户信息
                        if (GumpSDK.userStateListener != null) {
                            GumpUser user = new GumpUser();
                            user.setAccountType(6);
                            user.setSessionKey(loginResult.sessionKey);
                            user.setUid(loginResult.userId);
                            GumpSDK.userStateListener.onLoginSuccess(user);
                        }
                        if (activity != null) {
                            activity.finish();
                        }
                    }else {
                        LogUtils.debug(TAG, "VK task interrupt");
                        interruptAutoLogin = false;
                    }
                    // Both a stored and an interrupted result return here, so neither of them logs
                    // out of VK.
                    return;
                }
            }
            //login fail
            VKSdk.logout();
            super.onPostExecute(apiResponse);
        }

        @Override
        protected ApiResponse doInBackground(Void... voids) {
            DefaultRestClient restClient = DefaultRestClient.createDefault();
            String deviceId = DeviceUtils.getDeviceId(activity);
            // Returning null skips the request and makes onPostExecute take the failure path.
            if (TextUtils.isEmpty(deviceId))
                return null;
            return restClient.request(UrlConfig.VK_LOGIN_PATH)
                    .param(UrlConfig.ParamKeys.KEY_DEVICE_ID, deviceId).param(UrlConfig.ParamKeys.KEY_APP_ID, GumpSDK.appId).param(UrlConfig.ParamKeys.KEY_APP_KEY, GumpSDK.appKey).param(UrlConfig.ParamKeys.KEY_FROM, "android").param(UrlConfig.ParamKeys.KEY_CHANNEL_ID, GumpSDK.channelId)
                    .param("token", this.token).param("vkId", this.uid)
                    .execute();
        }
    }
}

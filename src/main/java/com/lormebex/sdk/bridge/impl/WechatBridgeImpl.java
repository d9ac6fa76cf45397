/*
 * Signs a user in with WeChat and checks the WeChat token with the SDK server. init creates and
 * registers the IWXAPI for the configured app id, and login and isInstallWX depend on it. login
 * sends a stored, unexpired WechatAccessToken to the server through WechatTokenLoginTask;
 * otherwise it sends a SendAuth request to the WeChat app and finishes the current activity, and
 * the answer is not handled in this class. A successful check stores the login, sets the user id,
 * notifies the listener and finishes the activity.
 */
package com.lormebex.sdk.bridge.impl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lormebex.sdk.UrlConfig;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.DefaultRestClient;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.bean.LoginResult;
import com.lormebex.sdk.bridge.LoginBridge;
import com.lormebex.sdk.http.ApiResponse;
import com.lormebex.sdk.parser.LoginResultParser;
import com.lormebex.sdk.util.DeviceUtils;
import com.lormebex.sdk.util.LogUtils;
import com.lormebex.sdk.util.ResUtils;
import com.lormebex.sdk.passport.wechat.WechatAccessToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatBridgeImpl implements LoginBridge {
    private static final String TAG = "WechatBridgeImpl";

    private Activity context;
    private WechatTokenLoginTask loginTask;

    private IWXAPI api;

    @Override
    public void init(Activity activity) {
        this.context = activity;
        // Built on the application context, so the api object does not hold on to the activity.
        api = WXAPIFactory.createWXAPI(this.context.getApplicationContext(), GumpSDK.wechatAppId, true);
        api.registerApp(GumpSDK.wechatAppId);
    }

    @Override
    public void refreshContext(Activity activity) {
        // The activity stored here is the one the token task shows its dialog on and finishes
        // after success.
        this.context = activity;
    }

    @Override
    public void login(boolean showProgress) {
        WechatAccessToken existingToken = WechatAccessToken.getCurrentAccessToken();
        // Only a present and unexpired token is checked with the server; a null or expired token
        // leads to a new WeChat authorization.
        if(existingToken != null && !existingToken.isExpired()){
            loginTask = new WechatTokenLoginTask(context,existingToken.getToken(),existingToken.getOpenId(),showProgress);
            loginTask.execute();
        }else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat";
            api.sendReq(req);
            // The activity is finished right after the request is sent, whether or not WeChat
            // opens, and no result for the request returns to this method.
            if (this.context != null)
                this.context.finish();
        }
    }


    @Override
    public boolean isInstallWX() {
        // Uses the api created in init, so init must have run first.
        return api.isWXAppInstalled();
    }

    class WechatTokenLoginTask extends AsyncTask<Void,Void,ApiResponse> {
        private Activity activity;
        private String token;
        private String openId;
        private boolean showProgress;
        ProgressDialog pd;

        public WechatTokenLoginTask(Activity activity, String token, String openId,boolean showProgress) {
            this.token = token;
            this.openId = openId;
            this.activity = activity;
            this.showProgress = showProgress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // pd stays null without progress, and the close in onPostExecute checks for that.
            if(this.showProgress)
                pd = ProgressDialog.show(activity, "", ResUtils.getString(activity, "loading"));
        }

        @Override
        protected void onPostExecute(ApiResponse apiResponse) {
            if(pd != null && pd.isShowing())
                pd.cancel();
            if(apiResponse != null){
                LogUtils.debug(TAG, "/wechat/checkLogin.do response:"+apiResponse.getBody());
                LoginResult loginResult = LoginResultParser.parse(apiResponse.getData());
                if (loginResult != null) {
                    //存储到SP
                    GumpPreference.getInstance(activity).setLoginType(9);
                    GumpPreference.getInstance(activity).setLastLoginType(9);
                    GumpPreference.getInstance(activity).setAccount(loginResult.account);
                    //存储到静态变量
                    GumpSDK.userId = loginResult.userId;
                    //回调通知用户信息
                    if (GumpSDK.userStateListener != null) {
                        GumpUser user = new GumpUser();
                        user.setAccountType(9);
                        user.setSessionKey(loginResult.sessionKey);
                        user.setUid(loginResult.userId);
                        GumpSDK.userStateListener.onLoginSuccess(user);
                    }
                    if (activity != null) {
                        activity.finish();
                    }
                    return;
                }
            }
            // On a null response or unparsable data nothing is stored, the listener is not told,
            // and the activity stays open.
            super.onPostExecute(apiResponse);
        }

        @Override
        protected ApiResponse doInBackground(Void... voids) {
            DefaultRestClient restClient = DefaultRestClient.createDefault();
            String deviceId = DeviceUtils.getDeviceId(activity);
            // An empty device id ends the task without a request, and onPostExecute then sees
            // null.
            if (TextUtils.isEmpty(deviceId))
                return null;
            return restClient.request(UrlConfig.WECHAT_CHECK_PATH)
                    .param(UrlConfig.ParamKeys.KEY_DEVICE_ID, deviceId).param(UrlConfig.ParamKeys.KEY_APP_ID, GumpSDK.appId).param(UrlConfig.ParamKeys.KEY_APP_KEY, GumpSDK.appKey).param(UrlConfig.ParamKeys.KEY_FROM, "android").param(UrlConfig.ParamKeys.KEY_CHANNEL_ID, GumpSDK.channelId)
                    .param("token", this.token).param("openId", this.openId)
                    .execute();
        }
    }
}

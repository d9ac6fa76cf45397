/*
 * Receives the result of a WeChat login authorization and turns it into an SDK login. onResp
 * dispatches on the error code; cancel and error codes are reported to GumpSDK.userStateListener
 * directly. On success it starts AccessTokenTask, which exchanges the authorization code with the
 * backend for an access token and user session in the background. The task then stores them and
 * reports success or failure to the same listener. The activity finishes itself in every branch,
 * either right away or after the task completes.
 */
package com.lormebex.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.http.ApiRequest;
import com.lormebex.sdk.http.ApiResponse;
import com.lormebex.sdk.util.DeviceUtils;
import com.lormebex.sdk.passport.wechat.WechatAccessToken;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Date;

import org.json.JSONObject;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    private static final String TAG = "WXCallback";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent parses the launching intent and calls back onReq or onResp on this object.
        wxApi = WXAPIFactory.createWXAPI(this, GumpSDK.wechatAppId, true);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest callback when the activity is
        // reused.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i(TAG, "response code:" + resp.errCode);
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // Returns instead of breaking so that finish() is skipped; AccessTokenTask
                // finishes the activity once the exchange ends. The cast assumes a successful
                // response here is a SendAuth.Resp.
                new AccessTokenTask(this, ((SendAuth.Resp)resp).code).execute();
                return;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (GumpSDK.userStateListener != null) {
                    GumpSDK.userStateListener.onLoginCanceled();
                }
                break;
            default:
                if (GumpSDK.userStateListener != null) {
                    GumpSDK.userStateListener.onLoginFailed(resp.errCode, resp.errStr);
                }
                break;
        }
        finish();
    }

    class AccessTokenTask extends AsyncTask<Void, Void, ApiResponse> {
        private Activity activity;
        private String code;

        private ProgressDialog pd;

        public AccessTokenTask(Activity activity, String code) {
            this.activity = activity;
            this.code = code;
        }

        protected void onPreExecute()
        {
            // Shown with an empty title and message; it only covers the screen while the exchange
            // runs.
            pd = ProgressDialog.show(activity, "", "");
        }

        protected ApiResponse doInBackground(Void... params)
        {
            ApiRequest rest = DefaultRestClient.createDefault();
            String deviceID = DeviceUtils.getDeviceId(activity);
            // Without a device id no request is made, and the resulting null makes onPostExecute
            // report a failure.
            if (TextUtils.isEmpty(deviceID))
            {
                return null;
            }
            return rest.request(UrlConfig.WECHAT_TOKEN_PATH)
                    .param(UrlConfig.ParamKeys.KEY_DEVICE_ID, deviceID)
                    .param(UrlConfig.ParamKeys.KEY_APP_ID, GumpSDK.appId)
                    .param(UrlConfig.ParamKeys.KEY_APP_KEY, GumpSDK.appKey)
                    .param("code", code)
                    .execute();
        }

        protected void onPostExecute(ApiResponse resp)
        {
            if ((pd != null) && (pd.isShowing())) {
                pd.dismiss();
            }

            // no response when the device ID was missing
            JSONObject jsonObject = resp != null ? resp.getData() : null;
            // Only a response code of 100000 counts as success; a null response, missing data or
            // any other code falls through to onLoginFailed with -1.
            if ((jsonObject != null) && (jsonObject.optInt(UrlConfig.ParamKeys.KEY_CODE) == 100000))
            {
                int expires = jsonObject.optInt("expires");
                // Expiry is the current time plus the returned seconds converted to milliseconds;
                // for example, expires 7200 gives an expiry 7,200,000 ms, two hours, from now.
                WechatAccessToken accessToken = new WechatAccessToken(jsonObject.optString("accessToken"), new Date(System.currentTimeMillis() + expires * 1000));
                accessToken.setOpenId(jsonObject.optString("openid"));

                WechatAccessToken.setCurrentAccessToken(accessToken);
                // The same value 9 is stored as the current and last login type and is set as the
                // account type of the reported user.
                GumpPreference.getInstance(WXCallbackActivity.this).setLoginType(9);
                GumpPreference.getInstance(WXCallbackActivity.this).setLastLoginType(9);
                GumpUser user = new GumpUser();
                user.setAccountType(9);
                user.setUid(jsonObject.optString(UrlConfig.ParamKeys.KEY_USER_ID));
                user.setSessionKey(jsonObject.optString(UrlConfig.ParamKeys.KEY_SESSION_KEY));

                if (GumpSDK.userStateListener != null) {
                    GumpSDK.userStateListener.onLoginSuccess(user);
                }
            } else {
                if (GumpSDK.userStateListener != null)
                {
                    GumpSDK.userStateListener.onLoginFailed(-1, "Can't fetch gumpId");
                }
            }

            WXCallbackActivity.this.finish();

            super.onPostExecute(resp);
        }
    }
}

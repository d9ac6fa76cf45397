/*
 * Keeps one shared object that sends sign-in requests to the account server and to optional
 * third-party providers, and runs the account-server calls (quick register, quick login, password
 * login, password change and reset) as background tasks whose results are handled in onPostExecute
 * on the main thread. getInstance stores the latest Activity in a static field before the first
 * construction, because both the Handler field and the constructor read it. The constructor builds
 * a handler or bridge only for the providers the SDK settings enable, and dispatchLogin picks one
 * by request type. Successful server logins set GumpSDK.userId and pass a GumpUser to
 * GumpSDK.userStateListener, while failures show a Toast and report through a LoginCallback or
 * ErrorCallback.
 */
package com.lormebex.sdk.passport;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.lormebex.sdk.UrlConfig;
import com.lormebex.sdk.AsyncRequestTask;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.DefaultRestClient;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.bean.LoginResult;
import com.lormebex.sdk.bridge.ExtendedLoginBridge;
import com.lormebex.sdk.bridge.FbLoginBridge;
import com.lormebex.sdk.bridge.LoginBridge;
import com.lormebex.sdk.http.ApiResponse;
import com.lormebex.sdk.parser.LoginResultParser;
import com.lormebex.sdk.util.DeviceUtils;
import com.lormebex.sdk.util.LogUtils;
import com.lormebex.sdk.util.ResUtils;
import com.lormebex.sdk.passport.google.GoogleAccessToken;
import com.lormebex.sdk.passport.google.GoogleLoginHandler;
import com.lormebex.sdk.passport.line.LineAccessToken;
import com.lormebex.sdk.passport.line.LineLoginHandler;
import com.lormebex.sdk.passport.fb.FBAccessToken;
import com.lormebex.sdk.passport.fb.FacebookLoginHandler;

import org.json.JSONObject;

public class PassportManager {
    private static final String TAG = "Passport";
    /**
     * The single shared object, created lazily by getInstance and reused for every later call.
     */
    private static PassportManager instance = null;
    /**
     * Static so it can be set before construction. It holds the Activity from the most recent
     * getInstance call, and the constructor reads it when building the provider handlers.
     */
    private static Activity activity;

    /**
     * Created when the object is built, before the constructor body runs, so it reads the static
     * activity field that getInstance assigns just before construction.
     */
    private Handler handler = new Handler(activity.getMainLooper());

    private FacebookLoginHandler fbLogin;

    private ExtendedLoginBridge vkBridge;

    private GoogleLoginHandler googleLogin;

    private LoginBridge wechatBridge;

    private LineLoginHandler lineLogin;
    /**
     * Set at the start of each dispatchLogin call and read by remainingSplashTime to measure how
     * long the current login has been running.
     */
    private long loginStartTime;
    /**
     * Receives a localized message taken from string resources. loginWithAccount uses it instead
     * of a Toast for the error codes it recognizes.
     */
    public interface ErrorCallback {
        public void onError(String msg);
    }

    /**
     * Reads the shared object that getInstance created and tells the VK bridge to stop auto-login
     * with true. dispatchLogin passes false to the same call before each dispatch.
     */
    public static void interruptVkAutoLogin() {
        if (instance.vkBridge != null) {
            instance.vkBridge.interruptAutoLogin(true);
        }
    }

    /**
     * Every call replaces the static activity, but only the VK and WeChat bridges are given the
     * new context through refreshContext. The Facebook, Google and Line handlers keep the Activity
     * they received when the object was first built.
     */
    public static PassportManager getInstance(Activity activity) {
        // Must come before the construction below, because the Handler field and the constructor
        // both use this static value.
        PassportManager.activity = activity;
        LogUtils.debug(TAG, "activity=" + activity);
        if (instance == null) {
            instance = new PassportManager();
        }
        if (instance.vkBridge != null) {
            instance.vkBridge.refreshContext(activity);
        }
        if (instance.wechatBridge != null) {
            instance.wechatBridge.refreshContext(activity);
        }
        return instance;
    }

    /**
     * Each provider is set up only when its settings flag is on. VK and WeChat come from
     * reflection and can stay null even when enabled, so init is called only on a non-null bridge.
     * Facebook, Google and Line handlers are built directly.
     */
    private PassportManager() {
        if (GumpSDK.getSettings().isFbEnable()) {
            fbLogin = new FacebookLoginHandler(activity);
        }
        if (GumpSDK.getSettings().isVkEnable()) {
            vkBridge = createVkBridge();
            if (vkBridge != null) {
                vkBridge.init(activity);
            }
        }
        if (GumpSDK.getSettings().isGoogleEnable()) {
            googleLogin = new GoogleLoginHandler(activity);
        }
        if (GumpSDK.getSettings().isWechatEnable()) {
            wechatBridge = createWechatBridge();
            if (wechatBridge != null) {
                wechatBridge.init(activity);
            }
        }

        if (GumpSDK.getSettings().isLineEnable()) {
            lineLogin = new LineLoginHandler(activity);
        }

    }

    public boolean isWechatInstalled() {
        // Returns false when no WeChat bridge exists, whether WeChat is disabled in settings or
        // its implementation class could not be loaded.
        return wechatBridge != null ? wechatBridge.isInstallWX() : false;
    }

    // Bridge implementations are optional and loaded by reflection; null when absent.
    private ExtendedLoginBridge createVkBridge() {
        // newInstance needs an accessible no-argument constructor. Only the three checked
        // exceptions are caught, so a loaded class that is not an ExtendedLoginBridge fails the
        // cast with an uncaught ClassCastException.
        ExtendedLoginBridge vkBridge = null;
        try {
            vkBridge = (ExtendedLoginBridge) Class.forName("com.lormebex.sdk.bridge.impl.VKLoginBridgeImpl").newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return vkBridge;
    }

    /**
     * Follows the same reflection pattern as createVkBridge and yields null when the WeChat
     * implementation cannot be loaded or instantiated.
     */
    private LoginBridge createWechatBridge() {
        LoginBridge bridge = null;
        try {
            bridge = (LoginBridge) Class.forName("com.lormebex.sdk.bridge.impl.WechatBridgeImpl").newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return bridge;
    }

    /**
     * Same reflection pattern, producing an FbLoginBridge, or null when the class is missing or
     * cannot be instantiated.
     */
    private FbLoginBridge createFbBridge() {
        FbLoginBridge bridge = null;
        try {
            bridge = (FbLoginBridge) Class.forName("com.lormebex.sdk.bridge.impl.FBLoginBridgeImpl").newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return bridge;
    }

    /**
     * Records the start time and turns off VK auto-login, then routes by request type. Type 1 runs
     * gumpLogin with the stored credentials, 4 runs quickLogin without a loading indicator, 5 and
     * 7 both run loginWithFacebook, 6 and 9 start the VK or WeChat bridge, 8 runs Google and 10
     * runs Line. Any other value does nothing.
     */
    public void dispatchLogin(Fragment fragment, int requestType, final LoginCallback callback) {
        loginStartTime = System.currentTimeMillis();
        LogUtils.debug(TAG, "dispatchLogin type=" + requestType);
        if (vkBridge != null) {
            vkBridge.interruptAutoLogin(false);
        }
        switch (requestType) {
            case 1:
                gumpLogin(fragment.getActivity(), callback);
                break;
            case 4:
                // showLoading is false here, which is the case in which quickLogin reports a
                // failure back to this callback.
                quickLogin(fragment.getActivity(),false, callback);
                break;
            case 6:
                // The bridge gets false here, while loginWithVk passes true. The VK and WeChat
                // branches take no callback, so their results arrive through the bridges
                // themselves.
                if (vkBridge != null) {
                    vkBridge.login(fragment,false);
                }
                break;
            case 5:
            case 7:
                loginWithFacebook(callback);
                break;
            case 9:
                if (wechatBridge != null) {
                    wechatBridge.login(false);
                }
                break;
            case 10:
                loginWithLine(callback);
                break;
            case 8:
                loginWithGoogle(callback);
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server to create an account for this device. On success it saves the returned
     * account and password, marks login type 4 (the type quickLogin reports), and then calls
     * quickLogin with a loading indicator and no callback.
     */
    public void quickRegister(final Activity activity) {
        new AsyncRequestTask<ApiResponse>(activity) {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return DefaultRestClient.createDefault().request(UrlConfig.QUICK_REG_PATH).param(UrlConfig.ParamKeys.KEY_DEVICE_ID, DeviceUtils.getDeviceId(activity)).param(UrlConfig.ParamKeys.KEY_FROM, "android").param(UrlConfig.ParamKeys.KEY_CHANNEL_ID, GumpSDK.channelId).param(UrlConfig.ParamKeys.KEY_APP_ID, GumpSDK.appId).param(UrlConfig.ParamKeys.KEY_APP_KEY, GumpSDK.appKey).execute();
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                super.onPostExecute(response);
                LogUtils.error(TAG, "/quick/reg.do response received");
                // Both a null response and a body that the parser rejects end in the error Toast
                // branch below.
                LoginResult result = LoginResultParser.parse(response != null ? response.getData() : null);
                if (result != null) {
                    GumpPreference.getInstance(activity).setLoginType(4);
                    GumpPreference.getInstance(activity).setLastLoginType(4);
                    // The credentials are saved before quickLogin starts because its background
                    // step reads the password back from GumpPreference.
                    GumpPreference.getInstance(activity).setAccount(result.account);
                    GumpPreference.getInstance(activity).setPassword(result.password);
                    // showLoading is true and the callback is null, so a failure of this follow-up
                    // login shows only a Toast.
                    PassportManager.this.quickLogin(activity,true, null);
                } else {
                    Toast.makeText(activity, ResUtils.getString(activity,"gen_quick_acc_err"), Toast.LENGTH_SHORT).show();
                }
            }
        }.executeIfNetOk();
    }

    /**
     * Sends the device id and the saved password, with no account. Success sets the SDK user id,
     * reports account type 4 to the user-state listener and finishes the Activity without calling
     * the callback. A failure calls the callback with -1 only when showLoading is false. For
     * example, a dispatchLogin type 4 failure reaches the callback, while a failure after
     * quickRegister does not.
     */
    private AsyncTask quickLogin(final Activity activity, final boolean showLoading,final LoginCallback callback) {
        AsyncRequestTask<ApiResponse> task = new AsyncRequestTask<ApiResponse>(activity, showLoading) {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                DefaultRestClient client = DefaultRestClient.createDefault();
                // Read on the background thread, so whatever quickRegister saved just before this
                // task started is what gets sent.
                String password = GumpPreference.getInstance(activity).getPassword();
                return client.request(UrlConfig.QUICK_LOGIN_PATH).param(UrlConfig.ParamKeys.KEY_DEVICE_ID, DeviceUtils.getDeviceId(activity)).param(UrlConfig.ParamKeys.KEY_APP_ID, GumpSDK.appId).param(UrlConfig.ParamKeys.KEY_FROM, "android").param(UrlConfig.ParamKeys.KEY_CHANNEL_ID, GumpSDK.channelId).param(UrlConfig.ParamKeys.KEY_PASSWD, password).execute();
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                super.onPostExecute(response);
                if (response != null) {
                    LogUtils.error(TAG, "/quick/login.do response received");
                    LoginResult result = LoginResultParser.parse(response.getData());
                    if (result != null) {
                        GumpSDK.userId = result.userId;

                        if (GumpSDK.userStateListener != null) {
                            GumpUser user = new GumpUser();
                            user.setAccountType(4);
                            user.setSessionKey(result.sessionKey);
                            user.setUid(result.userId);
                            GumpSDK.userStateListener.onLoginSuccess(user);
                        }
                        if (activity != null) {
                            activity.finish();
                        }
                    } else {
                        Toast.makeText(activity, ResUtils.getString(activity,"quick_login_err"), Toast.LENGTH_SHORT).show();
                        // showLoading separates the two callers: dispatchLogin passes false and a
                        // callback, while quickRegister passes true and null.
                        if(!showLoading&&callback!=null){
                            callback.onLoginResult(true,-1);
                        }
                    }
                } else {
                    Toast.makeText(activity, ResUtils.getString(activity,"quick_login_err"), Toast.LENGTH_SHORT).show();
                    if(!showLoading&&callback!=null){
                        callback.onLoginResult(true,-1);
                    }
                }
            }
        };
        task.executeIfNetOk();
        return task;
    }

    /**
     * Logs in with the account and password last saved in GumpPreference, for example by
     * loginWithAccount. Unlike the other server calls it uses a plain AsyncTask, so it runs
     * without the executeIfNetOk step. Its outcome goes to the callback, with 0 on success and -1
     * for every failure shown.
     */
    private AsyncTask gumpLogin(final Activity activity, final LoginCallback callback) {
        AsyncTask<Void, Void, ApiResponse> task = new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                DefaultRestClient client = DefaultRestClient.createDefault();
                String account = GumpPreference.getInstance(activity).getAccount();
                String password = GumpPreference.getInstance(activity).getPassword();
                return client.request(UrlConfig.GUMP_LOGIN_PATH).param(UrlConfig.ParamKeys.KEY_DEVICE_ID, DeviceUtils.getDeviceId(activity)).param(UrlConfig.ParamKeys.KEY_APP_ID, GumpSDK.appId).param(UrlConfig.ParamKeys.KEY_APP_KEY, GumpSDK.appKey).param(UrlConfig.ParamKeys.KEY_FROM, "android").param(UrlConfig.ParamKeys.KEY_CHANNEL_ID, GumpSDK.channelId).param(UrlConfig.ParamKeys.KEY_EMAIL, account).param(UrlConfig.ParamKeys.KEY_PASSWD, password).execute();
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                super.onPostExecute(response);
                if (response != null) {
                    LogUtils.error(TAG, "/gump/login.do response received");
                    JSONObject object = response.getData();
                    if (object != null) {
                        // optInt returns 0 when the body has no code field, so such a body takes
                        // the default branch and shows the general login failure.
                        int code = object.optInt("code");
                        switch (code) {
                            case 100000:
                                // The whole response body is handed to the parser, and a
                                // successful parse reports account type 1.
                                LoginResult result = LoginResultParser.parse(object);
                                if (result != null) {
                                    GumpSDK.userId = result.userId;

                                    if (GumpSDK.userStateListener != null) {
                                        GumpUser user = new GumpUser();
                                        user.setUid(result.userId);
                                        user.setSessionKey(result.sessionKey);
                                        user.setAccountType(1);
                                        GumpSDK.userStateListener.onLoginSuccess(user);
                                    }
                                    if (callback != null) {
                                        callback.onLoginResult(true, 0);
                                    }
                                }
                                break;
                            // Each of these two codes shows its own string resource, and any other
                            // code shows login_fail. All three branches report -1.
                            case 100010: {
                                Toast.makeText(activity, ResUtils.getString(activity,"illegal_pwd_invalid"), Toast.LENGTH_SHORT).show();
                                if (callback != null) {
                                    callback.onLoginResult(true, -1);
                                }
                                break;
                            }
                            case 100012: {
                                Toast.makeText(activity, ResUtils.getString(activity,"illegal_user_not_exist"), Toast.LENGTH_SHORT).show();
                                if (callback != null) {
                                    callback.onLoginResult(true, -1);
                                }
                                break;
                            }
                            default: {
                                Toast.makeText(activity, ResUtils.getString(activity,"login_fail"), Toast.LENGTH_SHORT).show();
                                LogUtils.debug(activity, "response:" + response.getData());
                                if (callback != null) {
                                    callback.onLoginResult(true, -1);
                                }
                                break;
                            }
                        }
                    } else if (callback != null) {
                        callback.onLoginResult(true, -1);
                    }
                } else {
                    Toast.makeText(activity, ResUtils.getString(activity,"login_fail"), Toast.LENGTH_SHORT).show();
                    LogUtils.debug(activity, "服务器无返回数据！！");
                    if (callback != null) {
                        callback.onLoginResult(true, -1);
                    }
                }
            }
        };
        // executeOnExecutor exists only from Honeycomb on. Older devices fall back to execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncRequestTask.threadPool);
        } else {
            task.execute();
        }
        return task;
    }

    /**
     * Sends the typed credentials plus a fixed platformId of 1. On success it saves them as the
     * current and remembered account, sets login type 1, reports account type 1 to the listener
     * and finishes the Activity. Errors are passed as text to errorCallback instead of a Toast,
     * and a null response or body produces no callback at all.
     */
    public AsyncTask loginWithAccount(final Activity activity, final String account, final String password, final ErrorCallback errorCallback) {
        final AsyncRequestTask<ApiResponse> task = new AsyncRequestTask<ApiResponse>(activity) {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return DefaultRestClient.createDefault().request(UrlConfig.GUMP_LOGIN_PATH).param(UrlConfig.ParamKeys.KEY_DEVICE_ID, DeviceUtils.getDeviceId(activity)).param(UrlConfig.ParamKeys.KEY_APP_ID, GumpSDK.appId).param(UrlConfig.ParamKeys.KEY_APP_KEY, GumpSDK.appKey).param(UrlConfig.ParamKeys.KEY_FROM, "android").param(UrlConfig.ParamKeys.KEY_CHANNEL_ID, GumpSDK.channelId).param(UrlConfig.ParamKeys.KEY_EMAIL, account).param(UrlConfig.ParamKeys.KEY_PASSWD, password).param("platformId", 1).execute();
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                super.onPostExecute(response);
                LogUtils.error(TAG, "/gump/login.do response received");
                JSONObject object = response != null ? response.getData() : null;
                if (object != null) {
                    int code = object.optInt("code");
                    switch (code) {
                        case 100000:
                            LoginResult result = LoginResultParser.parse(object);
                            if (result != null) {
                                // Storing the account and password here is what lets a later
                                // dispatchLogin type 1 call (gumpLogin) log in again without
                                // input.
                                GumpPreference.getInstance(activity).setLoginType(1);
                                GumpPreference.getInstance(activity).setLastLoginType(1);
                                GumpPreference.getInstance(activity).setAccount(account);
                                GumpPreference.getInstance(activity).setPassword(password);
                                GumpPreference.getInstance(activity).saveAccount(account);

                                GumpSDK.userId = result.userId;

                                if (GumpSDK.userStateListener != null) {
                                    GumpUser user = new GumpUser();
                                    user.setUid(result.userId);
                                    user.setSessionKey(result.sessionKey);
                                    user.setAccountType(1);
                                    GumpSDK.userStateListener.onLoginSuccess(user);
                                }
                                activity.finish();
                            }
                            break;
                        case 100010: {
                            if (errorCallback != null) {
                                errorCallback.onError(ResUtils.getString(activity,"illegal_pwd_invalid"));
                            }
                            break;
                        }
                        case 100012: {
                            if (errorCallback != null) {
                                errorCallback.onError(ResUtils.getString(activity,"illegal_user_not_exist"));
                            }
                            break;
                        }
                        default: {
                            if (errorCallback != null) {
                                errorCallback.onError(ResUtils.getString(activity,"login_fail"));
                                // This logging sits inside the null check, so it runs only when an
                                // error callback was supplied.
                                LogUtils.debug(activity, "response:" + response.getData());
                            }
                            break;
                        }
                    }
                }
            }
        };
        task.executeIfNetOk();
        return task;
    }
    /**修改密码*/
    public AsyncTask changePassword(final Activity activity, final String account, final String oldPass, final String newPass, final LoginCallback callback){
        AsyncRequestTask<ApiResponse> task = new AsyncRequestTask<ApiResponse>(activity,true) {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                return DefaultRestClient.createDefault().request(UrlConfig.MOD_PASSWD_PATH)
                        .param(UrlConfig.ParamKeys.KEY_APP_ID, GumpSDK.appId)
                        .param(UrlConfig.ParamKeys.KEY_APP_KEY, GumpSDK.appKey)
                        .param(UrlConfig.ParamKeys.KEY_EMAIL, account)
                        .param(UrlConfig.ParamKeys.KEY_OLD_PWD,oldPass)
                        .param(UrlConfig.ParamKeys.KEY_NEW_PWD,newPass)
                        .execute();
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                JSONObject object = response != null ? response.getData() : null;
                if(object!=null){
                    int code = object.optInt("code");
                    switch (code){
                        case 100000:{
                            Toast.makeText(activity, ResUtils.getString(activity,"mod_pwd_success"), Toast.LENGTH_SHORT).show();
                            if(callback!=null){
                                callback.onLoginResult(true,0);
                            }
                            break;
                        }
                        case 100010:{
                            Toast.makeText(activity, ResUtils.getString(activity,"illegal_pwd_invalid"), Toast.LENGTH_SHORT).show();
                            break;
                        }
                        case 100012:{
                            Toast.makeText(activity, ResUtils.getString(activity,"illegal_user_not_exist"), Toast.LENGTH_SHORT).show();
                            break;
                        }
                        default:{
                            Toast.makeText(activity, ResUtils.getString(activity,"cant_change"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // Here the superclass hook runs after the Toasts, whereas the login tasks call it
                // first.
                super.onPostExecute(response);
            }
        };
        // Started on the shared pool directly, without the executeIfNetOk step the login tasks
        // use.
        task.executeOnExecutor(AsyncRequestTask.threadPool);
        return task;
    }

    /**
     * Sends only the app id, the account and the new password. Success shows mail_sent_success and
     * calls the callback with (true, 0). Only code 100012 has its own message, so 100010 falls to
     * the cant_change default. A null response or body shows nothing.
     */
    public AsyncTask resetPassword(final Activity activity, final String account, final String newPass, final  LoginCallback callback){
        AsyncRequestTask<ApiResponse> task = new AsyncRequestTask<ApiResponse>(activity,true) {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return DefaultRestClient.createDefault().request(UrlConfig.RESET_PASSWD_PATH)
                        .param(UrlConfig.ParamKeys.KEY_APP_ID, GumpSDK.appId)
                        .param(UrlConfig.ParamKeys.KEY_EMAIL, account)
                        .param(UrlConfig.ParamKeys.KEY_NEW_PWD,newPass)
                        .execute();
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                JSONObject object = response != null ? response.getData() : null;
                if(object!=null){
                    int code = object.optInt("code");
                    switch (code){
                        case 100000:
                            Toast.makeText(activity,ResUtils.getString(activity,"mail_sent_success"),Toast.LENGTH_SHORT).show();
                            if(callback!=null){
                                callback.onLoginResult(true,0);
                            }
                            break;
                        case 100012:
                            Toast.makeText(activity,ResUtils.getString(activity,"illegal_user_not_exist"),Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(activity,ResUtils.getString(activity,"cant_change"),Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
                super.onPostExecute(response);
            }
        };
        task.executeOnExecutor(AsyncRequestTask.threadPool);
        return task;
    }

    /**
     * Does nothing when Facebook is disabled. Otherwise it passes the current access token string
     * to the handler and forwards the listener code to the callback, always with true as the first
     * argument.
     */
    public void loginWithFacebook(final LoginCallback callback) {
        if (fbLogin != null) {
            fbLogin.login(FBAccessToken.getCurrentAccessToken().getToken(), new LoginListener() {
                @Override
                public void onResult(int code) {
                    if (callback != null) {
                        callback.onLoginResult(true, code);
                    }
                }
            });
        }
    }

    /**
     * Same pattern as loginWithFacebook, using the Google handler and its current access token
     * string.
     */
    public void loginWithGoogle(final LoginCallback callback) {
        if (googleLogin != null) {
            googleLogin.login(GoogleAccessToken.getCurrentAccessToken().getToken(), new LoginListener() {
                @Override
                public void onResult(int code) {
                    if (callback != null) {
                        callback.onLoginResult(true, code);
                    }
                }
            });
        }
    }

    /**
     * Starts the VK bridge with true, whereas dispatchLogin type 6 passes false. Nothing happens
     * when the bridge is absent.
     */
    public void loginWithVk(Fragment fragment) {
        if (vkBridge != null) {
            vkBridge.login(fragment,true);
        }
    }


    /**
     * Starts the WeChat bridge with true, whereas dispatchLogin type 9 passes false.
     */
    public void loginWithWechat() {
        if (wechatBridge != null) {
            wechatBridge.login(true);
        }
    }
    /**
     * Unlike Facebook and Google, the handler receives the current LINE token object itself rather
     * than its string, and the listener code is forwarded to the callback with true.
     */
    public void loginWithLine(final LoginCallback callback){
        if(lineLogin!=null){
            LineAccessToken token = LineAccessToken.getCurrentAccessToken();
            lineLogin.login(token, new LoginListener() {
                @Override
                public void onResult(int code) {
                    if(callback!=null){
                        callback.onLoginResult(true,code);
                    }
                }
            });
        }
    }



    /**
     * Only the VK bridge is consulted. Without it this returns false so the caller can handle the
     * result itself.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return vkBridge != null ? vkBridge.handleActivityResult(requestCode, resultCode, data) : false;
    }

    /**
     * Counts down a 3000 ms window from loginStartTime and never goes below zero. For example,
     * 1200 ms after dispatchLogin it gives 3000 - 1200 = 1800, and after 3500 ms the -500 becomes
     * 0.
     */
    private long remainingSplashTime() {
        long interval = System.currentTimeMillis() - loginStartTime;
        long remaining = 3000 - interval;
        return remaining >= 0 ? remaining : 0;
    }
}

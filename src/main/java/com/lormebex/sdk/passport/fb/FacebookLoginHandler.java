/*
 * Sends a Facebook access token to the SDK server for verification on a background AsyncTask, then
 * records the resulting login on the main thread or undoes it. login starts at most one running
 * task per handler. The task sends device and app identifiers with the token and parses the reply
 * into a LoginResult. On success it writes the login type and account into GumpPreference and the
 * user id into GumpSDK, then tells the global user state listener. On failure it calls logout,
 * which resets the current FB token and clears Facebook cookies.
 */
package com.lormebex.sdk.passport.fb;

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
import com.lormebex.sdk.http.ApiResponse;
import com.lormebex.sdk.parser.LoginResultParser;
import com.lormebex.sdk.util.DeviceUtils;
import com.lormebex.sdk.util.LogUtils;
import com.lormebex.sdk.util.ResUtils;
import com.lormebex.sdk.passport.AccessToken;
import com.lormebex.sdk.passport.LoginListener;
import com.lormebex.sdk.passport.TokenTypeChangeEvent;
import com.lormebex.sdk.web.CookiesUtility;

import org.json.JSONObject;

public class FacebookLoginHandler {
	private static final String LOG_TAG = "FBLoginHandler";

	private Activity activity;

	private FacebookLoginTask loginTask = null;
	
	public FacebookLoginHandler(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 向SDK server发起登录验证
	 *
	 * @param token FB返回的access token
	 */
	public void login(String token, LoginListener loginListener) {
		// 检查当前正在上传适配器的任务数，保证同一时刻只有一个任务在运行
		if ((loginTask != null) && (loginTask.getStatus() == AsyncTask.Status.RUNNING)) {
			LogUtils.debug(LOG_TAG, "FB login result is being uploaded,the task is duplicated.");
		} else {
			// A task that is pending or finished does not block the request, so a new task
			// replaces the field; a fresh instance is needed each call because an AsyncTask runs
			// only once.
			loginTask = new FacebookLoginTask(activity, token, loginListener);
			loginTask.execute();
		}
	}

	public static void logout(Activity activity) {
		// Hands the manager a TokenTypeChangeEvent tagged with the FB origin instead of a real
		// token.
		FBAccessToken.setCurrentAccessToken(new TokenTypeChangeEvent(AccessToken.Origin.FB_TOKEN));
		
		// 每次清空fb sdk的token也需要清除fb cookies
		CookiesUtility.clearFacebookCookies(activity.getApplicationContext());
	}

	/**
	 * 登录处理异步任务
	 *
	 */
	public class FacebookLoginTask extends AsyncTask<Void, Integer, ApiResponse> {
		private String token;
		private Activity activity;
		private boolean showProgress = false;
		ProgressDialog progressDialog;
		private LoginListener listener;

		public FacebookLoginTask(Activity activity, String token, LoginListener loginListener) {
			this.token = token;
			this.activity = activity;
			this.listener = loginListener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!activity.isFinishing() && showProgress) {
				// 显示进度条
				progressDialog =
						ProgressDialog.show(activity, "", ResUtils.getString(activity, "loading"));
			}
		}

		@Override
		protected ApiResponse doInBackground(Void... params) {

			DefaultRestClient restClient = DefaultRestClient.createDefault();
			String deviceId = DeviceUtils.getDeviceId(activity);
			// Without a device id no request is made, and the null result reaches handleResponse,
			// which treats it as a failed login.
			if (TextUtils.isEmpty(deviceId)) {
				return null;
			}

			return restClient.request(UrlConfig.FB2_CHECK_PATH)
					.param(UrlConfig.ParamKeys.KEY_DEVICE_ID, deviceId)
					.param(UrlConfig.ParamKeys.KEY_APP_ID, GumpSDK.appId)
					.param(UrlConfig.ParamKeys.KEY_APP_KEY, GumpSDK.appKey)
					.param(UrlConfig.ParamKeys.KEY_FROM, "android")
					.param(UrlConfig.ParamKeys.KEY_CHANNEL_ID, GumpSDK.channelId)
					.param("token", token).execute();
		}

		@Override
		protected void onPostExecute(ApiResponse response) {
			handleResponse(response);
		}

		/**
		 * 处理认证结果数据
		 */
		protected void handleResponse(ApiResponse response) {
			if (null != progressDialog && progressDialog.isShowing()) {
				progressDialog.cancel();
			}

			// Stays false unless the reply is non-null and parses into a LoginResult, so both an
			// empty device id and an unparsable reply end up on the failure path.
			boolean success = false;
			if (response != null) {
				LogUtils.error(LOG_TAG,
						"/facebook2/checklogin.do response received");
				JSONObject obj = response.getData();
				LoginResult result = LoginResultParser.parse(obj);

				if (result != null) {
					success = true;

					// Login type 7 marks the Facebook path in stored preferences, while the
					// GumpUser passed to the listener below uses account type 5.
					GumpPreference.getInstance(activity).setLoginType(7);
					GumpPreference.getInstance(activity).setLogoutCookies(7);

					GumpPreference.getInstance(activity).setAccount(result.account);

					// Facebook登录成功，设置当前用户为fb用户
					GumpSDK.userId = result.userId;

					if (GumpSDK.userStateListener != null) {
						GumpUser user = new GumpUser();
						user.setAccountType(5);
						user.setSessionKey(result.sessionKey);
						user.setUid(result.userId);
						GumpSDK.userStateListener.onLoginSuccess(user);
					}

					LogUtils.debug(LOG_TAG, "activity is " + (activity == null ? "" : "not ") + "null");
				}
			}

			// Logout runs before the listener is called, so a listener reacting to -1 already sees
			// the FB token reset and the cookies cleared.
			if (!success) {
				logout(activity);
			}

			if (listener != null) {
				listener.onResult(success ? 0
						: -1);
			}
			if (!success) {
				super.onPostExecute(response);
			}
		}
	}

}

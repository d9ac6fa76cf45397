/*
 * Verifies a LINE token with the SDK server on a background AsyncTask, then stores the outcome on
 * the main thread. A handler runs at most one task at a time. When created, the task copies the
 * token, refresh token and user id from the LineAccessToken. It sends either the access token or
 * the refresh token, depending on whether the token had expired, and saves any LINE token found in
 * the reply as the current one. A parsed LoginResult updates GumpPreference, GumpSDK.userId and
 * the user state listener; otherwise logout resets the current LINE token.
 */
package com.lormebex.sdk.passport.line;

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

import org.json.JSONObject;

public class LineLoginHandler {
	private static final String LOG_TAG = "LineLoginHandler";
	private Activity activity;
	private LineLoginTask loginTask;

	public LineLoginHandler(Activity activity) {
		this.activity = activity;
	}

	public void login(LineAccessToken lineAccessToken, LoginListener loginListener) {
		// 检查当前正在上传适配器的任务数，保证同一时刻只有一个任务在运行
		if ((loginTask != null) && (loginTask.getStatus() == AsyncTask.Status.RUNNING)) {
			LogUtils.debug(LOG_TAG, "FB login result is being uploaded,the task is duplicated.");
		} else {
			// Only a RUNNING task blocks a new request; a finished task is replaced because an
			// AsyncTask instance cannot be executed twice.
			loginTask = new LineLoginTask(activity, lineAccessToken, loginListener);
			loginTask.execute();
		}
	}

	public static void logout() {
		LineAccessToken.setCurrentAccessToken(new TokenTypeChangeEvent(AccessToken.Origin.LINE_TOKEN));
	}

	public class LineLoginTask extends AsyncTask<Void, Integer, ApiResponse> {
		private String lineUserId;
		private String refreshToken;
		private String token;
		private Activity activity;
		private boolean showProgress =false;
		ProgressDialog progressDialog;
		private LoginListener listener;
		private boolean tokenExpired = false;

		public LineLoginTask(Activity activity,LineAccessToken lineAccessToken,LoginListener loginListener) {
			this.token = lineAccessToken.getToken();
			this.lineUserId = lineAccessToken.getUserId();
			this.refreshToken = lineAccessToken.getRefreshToken();
			this.activity = activity;
			this.listener = loginListener;

			// Expiry is sampled when the task is built, not when the request runs in the
			// background.
			this.tokenExpired = lineAccessToken.isExpired();

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!activity.isFinishing()&&showProgress) {
				// 显示进度条
				progressDialog =
						ProgressDialog.show(activity, "", ResUtils.getString(activity, "loading"));
			}
		}

		@Override
		protected ApiResponse doInBackground(Void... params) {

			DefaultRestClient restClient = DefaultRestClient.createDefault();
			String deviceId = DeviceUtils.getDeviceId(activity);
			if (TextUtils.isEmpty(deviceId)) {
				return null;
			}

			restClient.request(UrlConfig.LINE_CHECK_PATH)
					.param(UrlConfig.ParamKeys.KEY_DEVICE_ID, deviceId)
					.param(UrlConfig.ParamKeys.KEY_APP_ID, GumpSDK.appId)
					.param(UrlConfig.ParamKeys.KEY_APP_KEY, GumpSDK.appKey)
					.param(UrlConfig.ParamKeys.KEY_FROM, "android")
					.param(UrlConfig.ParamKeys.KEY_CHANNEL_ID, GumpSDK.channelId)
					.param("lineUserId", lineUserId);

			// When the access token has expired, the refresh token is sent instead of it, so the
			// request carries exactly one of the two parameters.
			if (tokenExpired) {
				restClient.param("refreshToken", refreshToken);
			} else {
				restClient.param("accessToken", token);
			}
			return restClient.execute();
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

			boolean success = false;
			if (response != null) {
				LogUtils.error(LOG_TAG,
						"/line/check/access_token.do response received");
				JSONObject obj = response.getData();
				LoginResult result = LoginResultParser.parse(obj);
				// Any LINE token in the reply is handed to the manager before the LoginResult is
				// checked; if the login then fails, logout follows with the LINE change event.
				LineAccessToken accessToken = LoginResultParser.parseLineAccessToken(obj);
				if (accessToken != null) {
					LineAccessToken.setCurrentAccessToken(accessToken);
				}
				if (result != null) {
					success = true;
					// Type 10 is used both for the stored login type and for the GumpUser account
					// type below.
					GumpPreference.getInstance(activity).setLoginType(10);
					GumpPreference.getInstance(activity).setLogoutCookies(10);

					GumpPreference.getInstance(activity).setAccount(result.account);

					// LineSDK只对登录成功的用户标识设为当前产品用户id
					GumpSDK.userId = result.userId;
					if (GumpSDK.userStateListener != null) {
						GumpUser user = new GumpUser();
						user.setAccountType(10);
						user.setSessionKey(result.sessionKey);
						user.setUid(result.userId);
						GumpSDK.userStateListener.onLoginSuccess(user);
					}

					LogUtils.debug(LOG_TAG, "activity is " + (activity == null ? "" : "not ") + "null");
				}
			}

			// A null response, such as the one returned when the device id is empty, also lands
			// here; logout runs before the listener hears -1.
			if (!success) {
				logout();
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

/*
 * Builds preconfigured REST clients for the backend and keeps a Base64 device-info string cached
 * in memory. createDefault picks the host from the debug setting and delegates to create. create
 * installs the string-entity and gzip handlers, the request options, gzip acceptance and the SDK
 * version header.
 */
package com.lormebex.sdk;

import android.content.Context;
import android.util.Base64;

import com.lormebex.sdk.http.ApiRequest;
import com.lormebex.sdk.http.GzipEncoder;
import com.lormebex.sdk.http.RequestOption;
import com.lormebex.sdk.http.StringRequestEntity;
import com.lormebex.sdk.util.DeviceUtils;
import com.lormebex.sdk.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultRestClient extends ApiRequest {
	public static String baseUri = "https://main.backend.example";
	private static final String DEV_BASE_URL = "https://staging.backend.example";
	private static String cachedDeviceInfo = "";
	protected DefaultRestClient(String baseUri) {
		super(baseUri);
	}

	public static DefaultRestClient createDefault()
	{

		if (GumpSDK.getSettings().isDebug) {
			// The static baseUri is overwritten here, so once debug mode is seen, every later
			// createDefault call keeps the staging host even if the setting changes.
			baseUri = DEV_BASE_URL;
		}

		LogUtils.debug("DefaultRestclient","baseUri:"+baseUri);
		return create(baseUri);
	}

	public static DefaultRestClient create(String baseUri) {
		DefaultRestClient client = new DefaultRestClient(baseUri);
		// debugMode is static, so this sets it for all clients, whichever host is passed.
		DefaultRestClient.debugMode = true;
		client.addHandler(new StringRequestEntity());
		client.addHandler(new GzipEncoder());
		client.setOption(RequestOption.DEFAULT);
		client.setOptions(new RequestOption[]{	RequestOption.BASIC });
        client.acceptEncodings(new String[]{"gzip"});

		client.addHeader("X-SDK-VER", new Object[]{"4.3.4"});


		return client;
	}

	/**
	 * 获取设备信息, 包括Device ID和Android ID
	 * 设备信息只保存在内存中，App重启后需要重新获取
	 * @param context 上下文
	 * @return Base64格式的设备信息的Json字符串
	 */
	public static String getDeviceInfo(Context context) {
        // 先判断缓存中是否已有
		if (cachedDeviceInfo != null && cachedDeviceInfo.length() > 0) {
			return cachedDeviceInfo;
		}

		JSONObject json = new JSONObject();
		try {

			json.put("androidId", DeviceUtils.getAndroidId(context));
			json.put("deviceId", DeviceUtils.getDeviceId(context));
			// The cache is filled only when both puts succeed; after a JSONException the field
			// keeps its earlier value, so the next call tries again.
			cachedDeviceInfo = Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return cachedDeviceInfo;
	}
}

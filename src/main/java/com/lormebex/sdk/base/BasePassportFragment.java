/*
 * Base fragment for passport screens that reports usage events to the event host. Each method
 * captures the application context on the calling thread. It then starts a new thread that builds
 * a client for PB_HOST with ApiHeaders added and wraps a small JSON payload. The thread sends the
 * payload to PING_PATH with a timestamp, app id, event name, device id and SDK version. The three
 * methods differ in event name and payload keys, and only sendPageView logs the reply.
 */
package com.lormebex.sdk.base;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.lormebex.sdk.DefaultRestClient;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.UrlConfig;
import com.lormebex.sdk.http.ApiHeaders;
import com.lormebex.sdk.http.ApiResponse;
import com.lormebex.sdk.util.DeviceUtils;
import com.lormebex.sdk.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义发送paasport相关数据
 */
public class BasePassportFragment extends Fragment {

    private static final String LOG_TAG = "Gump Passort in BasePassportFragment";

    /**
     * @param pageId 当前页面在协议中的ID
     */
    protected void sendPageView(final String pageId) {

        // Each call starts a new thread rather than using the shared AsyncRequestTask pool.
        // The context is read before the thread starts, while the fragment is attached.
        final Context context = getActivity().getApplicationContext();
        // The thread is not kept, so the caller can neither wait for the send nor cancel it.
        new Thread(){
            public void run()
            {
                DefaultRestClient restClient = DefaultRestClient.create(UrlConfig.PB_HOST);
                // ApiHeaders is added on top of the handlers that create() installs.
                restClient.addHandler(new ApiHeaders());
                JSONObject payload = new JSONObject();
                // If a put throws, the stack trace is printed and the payload is still sent
                // without that key.
                try {
                    payload.put("pageId",pageId);
                    payload.put("module", "passport");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The timestamp is taken when the thread runs, not when the method was called.
                ApiResponse response = restClient.request(UrlConfig.PING_PATH)
                        .param("timestamp", System.currentTimeMillis())
                        .param("sdk_app_id", GumpSDK.appId)
                        .param("event", "page_view")
                        .param("payload", payload)
                        .param("device_id", DeviceUtils.getDeviceId(context))
                        .param( "sdk_ver", "4.3.4")
                        .execute();

                // Logs the path and the raw reply body, or null when execute() returned no
                // response.
                LogUtils.debug(LOG_TAG, UrlConfig.PING_PATH+","+(response != null ? response.getBody() : null));
            }
        }.start();


    }

    /**
     * 发送提交事件
     */
    protected void sendSubmitEvent(final String module) {

        // getActivity() is null when the fragment is detached, so this must be called while the
        // fragment is attached.
        final Context context = getActivity().getApplicationContext();
        new Thread(){
            public void run()
            {
                DefaultRestClient restClient = DefaultRestClient.create(UrlConfig.PB_HOST);
                restClient.addHandler(new ApiHeaders());
                JSONObject payload = new JSONObject();
                try {
                    payload.put("module", module);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The response is discarded, so a failed submit event goes unnoticed here.
                restClient.request(UrlConfig.PING_PATH)
                        .param("timestamp", System.currentTimeMillis())
                        .param("sdk_app_id", GumpSDK.appId)
                        .param("event", "submit")
                        .param("payload", payload)
                        .param("device_id", DeviceUtils.getDeviceId(context))
                        .param( "sdk_ver", "4.3.4")
                        .execute();
            }
        }.start();

    }

    /**
     * Same request as sendSubmitEvent except for the event name submit_success; the module string
     * comes from the caller and is sent as is.
     */
    protected void sendSubmitSuccessEvent(final String module) {

        final Context context = getActivity().getApplicationContext();
        new Thread(){
            public void run()
            {
                DefaultRestClient restClient = DefaultRestClient.create(UrlConfig.PB_HOST);
                restClient.addHandler(new ApiHeaders());
                JSONObject payload = new JSONObject();
                try {
                    payload.put("module", module);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                restClient.request(UrlConfig.PING_PATH)
                        .param("timestamp", System.currentTimeMillis())
                        .param("sdk_app_id", GumpSDK.appId)
                        .param("event", "submit_success")
                        .param("payload", payload)
                        .param("device_id", DeviceUtils.getDeviceId(context))
                        .param( "sdk_ver", "4.3.4")
                        .execute();
            }
        }.start();

    }
}

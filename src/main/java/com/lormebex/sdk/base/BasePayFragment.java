/*
 * Base fragment for payment screens. handlePayResponse checks a payment reply from the server and
 * sets the activity result with the order id, message and the caller's extra info. It then opens
 * the returned payment page in a WebFragment through showWebPage, shows an error toast, or
 * finishes the activity. sendPageView and submitPay report events on new threads to PING_PATH on
 * PB_HOST. They work like BasePassportFragment's methods but send no sdk_ver parameter.
 */
package com.lormebex.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.Toast;

import com.lormebex.sdk.DefaultRestClient;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.UrlConfig;
import com.lormebex.sdk.fragment.WebFragment;
import com.lormebex.sdk.http.ApiHeaders;
import com.lormebex.sdk.http.ApiResponse;
import com.lormebex.sdk.util.DeviceUtils;
import com.lormebex.sdk.util.LogUtils;
import com.lormebex.sdk.util.ResUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePayFragment extends Fragment {
    private static final String LOG_TAG = "Gump Payment in BasePayFragment";

    /**
     * 加载web页面
     */
    protected void showWebPage(String oid, String extraInfo, String url) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Adding to the back stack lets Back return to the fragment being replaced.
        ft.addToBackStack(null);
        WebFragment webFragment = new WebFragment();
        Bundle webData = new Bundle();
        webData.putString(UrlConfig.ParamKeys.KEY_URL, url);
        webFragment.setArguments(webData);
        // The target is the view whose id resource is named container in the hosting activity's
        // layout.
        ft.replace(ResUtils.getId(getActivity(), "container"), webFragment).commit();
    }

    /**
     * 处理充值信息返回，如果有返回URL，则直接加载Web页面，否则如果showErrorToast为true,则显示失败信息并不finish，
     * 为false则不显示错误信息并且finish
     * @param context 上下文
     * @param response 服务器返回的充值信息
     * @param extraInfo 额外信息
     * @param showErrorToast 失败时是否显示提示
     */
    protected void handlePayResponse(Context context, ApiResponse response, String extraInfo, boolean showErrorToast) {
        // context must be an Activity, because the success path casts it to set the result and to
        // finish.
        if (response != null) {
            JSONObject payInfo = response.getData();
            // Success needs response data with code 100000. Anything else, including a null
            // response, ends in the pay_error toast after this block and leaves the activity
            // result unset.
            if (payInfo != null && payInfo.optInt("code") == 100000) {
                String oid = payInfo.optString(UrlConfig.ParamKeys.KEY_OID);
                String url = payInfo.optString(UrlConfig.ParamKeys.KEY_URL);

                Intent i = new Intent();
                i.putExtra(UrlConfig.ParamKeys.KEY_CODE, 100000);
                i.putExtra(UrlConfig.ParamKeys.KEY_MSG, payInfo.optString(UrlConfig.ParamKeys.KEY_MSG));
                i.putExtra(UrlConfig.ParamKeys.KEY_ORDER_ID, oid);
                // 之前传入的自定义参数也回传
                i.putExtra(UrlConfig.ParamKeys.KEY_EXTRA_INFO, extraInfo);
                ((Activity)context).setResult(Activity.RESULT_OK, i);

                if (!TextUtils.isEmpty(url)) {
                    // When a payment page is returned, the code in the same Intent is switched to
                    // -3 after setResult was already called with it, and the page then replaces
                    // this fragment.
                    i.putExtra(UrlConfig.ParamKeys.KEY_CODE, -3);
                    showWebPage(oid, extraInfo, url);
                } else if (showErrorToast) {
                    Toast.makeText(context, ResUtils.getString(context, "pay_error"), Toast.LENGTH_SHORT).show();
                } else {
                    ((Activity)context).finish();
                }
                // Returning here keeps the generic failure toast below from also appearing.
                return;
            }
        }

        Toast.makeText(context, ResUtils.getString(context, "pay_error"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Same event as BasePassportFragment.sendPageView but with module pay and no sdk_ver; the
     * fragment must be attached when this is called.
     */
    protected void sendPageView(final String pageId) {

        final Context context = getActivity().getApplicationContext();
        new Thread(){
            public void run()
            {
                DefaultRestClient restClient = DefaultRestClient.create(UrlConfig.PB_HOST);
                restClient.addHandler(new ApiHeaders());
                JSONObject payload = new JSONObject();
                try {
                    payload.put("pageId",pageId);
                    payload.put("module", "pay");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ApiResponse response = restClient.request(UrlConfig.PING_PATH)
                        .param("timestamp", System.currentTimeMillis())
                        .param("sdk_app_id", GumpSDK.appId)
                        .param("event", "page_view")
                        .param("payload", payload)
                        .param("device_id",DeviceUtils.getDeviceId(context))
                        .execute();

                LogUtils.debug(LOG_TAG, UrlConfig.PING_PATH+","+(response != null ? response.getBody() : null));
            }
        }.start();
    }

    /**
     * Reports a submit_pay event with the chosen pay gate id in the payload; the reply is not
     * read.
     */
    protected void submitPay(final String payGateId) {

        // getActivity() is read before the thread starts, while the fragment is attached.
        final Context context = getActivity().getApplicationContext();
        new Thread(){
            public void run()
            {
                DefaultRestClient restClient = DefaultRestClient.create(UrlConfig.PB_HOST);
                restClient.addHandler(new ApiHeaders());
                JSONObject payload = new JSONObject();
                try {
                    payload.put("paygateId",payGateId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                 restClient.request(UrlConfig.PING_PATH)
                        .param("timestamp", System.currentTimeMillis())
                        .param("sdk_app_id", GumpSDK.appId)
                        .param("event", "submit_pay")
                        .param("payload", payload)
                        .param("device_id",DeviceUtils.getDeviceId(context))
                        .execute();


            }
        }.start();
    }

}

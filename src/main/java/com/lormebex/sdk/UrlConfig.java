/*
 * Central table of backend hosts, endpoint paths and request parameter names used when building
 * requests. getBaseUrl chooses between the production and staging hosts from the debug setting.
 * The nested ParamKeys class holds the field names that requests are sent with and that responses
 * are read by.
 */
package com.lormebex.sdk;

public class UrlConfig {
    /**
     * Reads the setting on every call, so unlike DefaultRestClient.createDefault it switches back
     * to API_HOST when debug mode is turned off.
     */
    public static String getBaseUrl() {

        if (GumpSDK.getSettings().isDebug) {
            return DEV_HOST;
        } else {

            return API_HOST;
        }
    }
    /**
     * API_HOST and DEV_HOST hold the same hosts as DefaultRestClient's baseUri default and
     * DEV_BASE_URL, so a host change has to be made in both classes.
     */
    public static final String API_HOST = "https://main.backend.example";
    public static final String AD_HOST = "https://ads.backend.example";
    public static final String DEV_HOST = "https://staging.backend.example";
    /**
     * Path constants begin with a slash and are passed to request() on a client that is already
     * bound to a host.
     */
    public static final String ORDER_GENERATE_PATH = "/v1/order/generate.do";
    public static final String PAY_PATH = "/p/pay.do";

    public static final String PAY_BASE_DATA_PATH = "/v2/pay/baseData.do";

    public static final String RECORD_ACTIVE_PATH = "/v1/record_active.do";

    public static final String GP_PAY_PATH = "/v1/pay/gp.do";
    public static final String APP_EXCHANGE_PATH = "/v1/pay/appExchange.do";

    public static final String QUICK_REG_PATH = "/quick/reg.do";
    public static final String QUICK_LOGIN_PATH = "/quick/login.do";
    public static final String GUMP_REG_PATH = "/gump/reg.do";
    public static final String GUMP_LOGIN_PATH = "/gump/login.do";
    public static final String FB_LOGIN_PATH = "/facebook/loginsdk.do";
    public static final String INIT_SDK_PATH = "/v2/init/sdk.do";
    public static final String MOD_PASSWD_PATH = "/v1/user/mod_passwd.do";
    public static final String RESET_PASSWD_PATH = "/v1/user/reset_passwd.do";
    public static final String FB2_LOGIN_PATH = "/facebook2/login.do";
    public static final String FB2_CHECK_PATH = "/facebook2/checklogin.do";
    public static final String FB_PARAM_PATH = "/v1/facebookparam.do";//获取fb相关的参数
    public static final String VK_LOGIN_PATH = "/v1/sdk/vk_login.do";//vk 登录
    public static final String INIT_GOOGLE_PATH = "/v1/init_google.do";
    public static final String GOOGLE_LOGIN_PATH = "/google/login.do";
    public static final String GOOGLE_CHECK_PATH = "/google/clientChecklogin.do";
    public static final String MYCARD_BILLING_PATH = "/v1/pay/mycard_billing_info.do";
    public static final String LINE_LOGIN_PATH = "/line/login.do";
    public static final String LINE_CHECK_PATH = "/line/check/access_token.do";

    public static final String WECHAT_TOKEN_PATH = "/wechat/update/accesstoken.do";
    public static final String WECHAT_CHECK_PATH = "/wechat/checkLogin.do";

    // 内容开关
    public static final String CONTENT_SWITCH_PATH = "/content_display_switch.do";

    /**
     * Unlike the other paths this one has no leading slash and already carries a query string; the
     * base fragments pass it to request() on a client created for PB_HOST.
     */
    public static final String PING_PATH = "ping?app=sdk&stream=sce";

    /**
     * Not final, so it can be reassigned at run time; the event methods in the base fragments read
     * it each time they build a client.
     */
    public static String PB_HOST = "https://events.backend.example";

    public static final int DEFAULT_SPEC = 0;
    /**
     * Fields here are static but not final. KEY_CODE, KEY_MSG, KEY_OID, KEY_URL, KEY_USER_ID and
     * KEY_SESSION_KEY are read from server responses, while the others name request parameters.
     */
    public static class ParamKeys {
        public static String KEY_ORDER_ID = "orderId";
        public static String KEY_CODE = "code";
        public static String KEY_MSG = "msg";
        public static String KEY_APP_ID = "appId";
        // 应用秘钥
        public static String KEY_APP_KEY = "appKey";
        // 来源
        public static String KEY_FROM = "from";
        public static String KEY_USER_ID = "userId";

        public static String KEY_SERIAL_NO = "serialNo";
        public static String KEY_PIN_NO = "pinNo";

        public static String KEY_CHANNEL_ID = "channelId";
        public static String KEY_SUB_PAY_GATE_ID = "subPayGateId";


        /**
         * handlePayResponse reads the order id from the response under this key and hands it back
         * to the caller under KEY_ORDER_ID.
         */
        public static String KEY_OID = "oid";

        public static String KEY_SERVICE_ID = "serviceId";

        public static String KEY_SESSION_KEY = "sessionKey";

        public static String KEY_PAY_INFO = "payInfo";
        // 充值方式
        public static String KEY_PAYMENT = "payment";

        // 充值金额
        public static String KEY_AMOUNT = "amount";

        public static String KEY_PRODUCT = "product";

        public static String KEY_ROLE_ID = "roleId";

        public static String KEY_SERVER_ID = "serverId";

        public static String KEY_EXTRA_INFO = "extraInfo";

        // URL
        public static String KEY_URL = "url";
        // URL query
        public static String KEY_URL_QUERY = "url_query";

        // 游戏包名
        public static String KEY_PACKAGE_NAME = "package_name";

        // 游戏版本号
        public static String KEY_GAME_VER = "game_ver";

        // os
        public static String KEY_OS = "os";

        // Google Public Key
        public static String KEY_GP_KEY = "gp_key";

        // In App Item Id in Google
        public static String KEY_GP_SKU_ID = "gp_skuId";

        public static String KEY_EMAIL = "email";

        public static String KEY_PASSWD = "passwd";

        public static String KEY_DEVICE_ID = "deviceId";

        public static String KEY_OLD_PWD = "oldPwd";

        public static String KEY_NEW_PWD = "newPwd";

    }

}

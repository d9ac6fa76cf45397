package com.lormebex.sdk;

import com.lormebex.sdk.bean.GumpUser;

/**
 * The values the game sets before it opens the SDK's screens, and the login state they leave.
 */
public class GumpSDK {
    public static String appId;
    public static String appKey;
    public static String channelId;
    /** int, because VKLoginBridgeImpl sets it into VKSdk's int field by reflection */
    public static int vkAppId;
    public static String wechatAppId;
    /** the backend user id of the last successful login */
    public static String userId;
    public static UserStateListener userStateListener;

    private static final Settings settings = new Settings();

    public static Settings getSettings() {
        return settings;
    }

    public interface UserStateListener {
        void onLoginSuccess(GumpUser user);

        void onLoginFailed(int code, String msg);

        void onLoginCanceled();
    }

    public static class Settings {
        /** debug mode: the staging host */
        public boolean isDebug = false;
        private boolean screenLandscape = false;
        // tags of the third-party logins: 1 facebook, 2 vk, 4 wechat, 8 google, 16 line
        private int thirdSupportSpec = UrlConfig.DEFAULT_SPEC;

        public boolean isScreenLandscape() {
            return screenLandscape;
        }

        public void setScreenLandscape(boolean screenLandscape) {
            this.screenLandscape = screenLandscape;
        }

        public int getThirdSupportSpec() {
            return thirdSupportSpec;
        }

        public void setThirdSupportSpec(int thirdSupportSpec) {
            this.thirdSupportSpec = thirdSupportSpec;
        }

        public boolean isFbEnable() {
            return (thirdSupportSpec & 1) != 0;
        }

        public boolean isVkEnable() {
            return (thirdSupportSpec & 2) != 0;
        }

        public boolean isWechatEnable() {
            return (thirdSupportSpec & 4) != 0;
        }

        public boolean isGoogleEnable() {
            return (thirdSupportSpec & 8) != 0;
        }

        public boolean isLineEnable() {
            return (thirdSupportSpec & 16) != 0;
        }
    }
}

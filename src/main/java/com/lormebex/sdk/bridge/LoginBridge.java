/*
 * Declares a login bridge: setup, context refresh, login with optional progress, and an install
 * check.
 */
package com.lormebex.sdk.bridge;

import android.app.Activity;

/**
 * 基础接口
 * 1.初始化
 * 2.刷新Context
 * 3.登陆
 * 4.是否安装
 */

public interface LoginBridge {
    void init(Activity activity);
    void refreshContext(Activity activity);
    void login(boolean showProgress);
    boolean isInstallWX();
}

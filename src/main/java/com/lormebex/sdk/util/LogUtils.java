package com.lormebex.sdk.util;

import android.util.Log;

public class LogUtils {
    /**
     * @param tag a String, or an object whose class name is the tag
     */
    public static void debug(Object tag, String msg) {
        Log.d(tag instanceof String ? (String) tag : tag.getClass().getSimpleName(), msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}

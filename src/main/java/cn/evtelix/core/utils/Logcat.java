/*
 * Writes messages to logcat under one fixed tag at debug, info or error level.
 */
package cn.evtelix.core.utils;

import android.util.Log;

/**
 * 账号模块日志
 */
public class Logcat {

    private static final String TAG = "evtelix_core";

    public static void d(String msg) {
        // String.valueOf logs a null message as "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}

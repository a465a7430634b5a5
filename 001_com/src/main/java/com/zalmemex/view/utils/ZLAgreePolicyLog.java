/*
 * Wraps the Android Log methods so nothing is written until setDebug(true) is called. Each message
 * then goes under one fixed tag, prefixed with the caller-supplied class name and the level word;
 * for example, e("Foo", "x") logs "className: Foo error log: x".
 */
package com.zalmemex.view.utils;

import android.util.Log;

/**
 * Log 输出, 方便release版本不显示log
 */


public class ZLAgreePolicyLog {
    /**
     * Static, so one switch governs every caller; it starts switched off.
     */
    private static boolean isDebug = false;
    private static final String TAG = "ZLAgreePolicyLog";

    public static void setDebug(boolean isDebug) {
        ZLAgreePolicyLog.isDebug = isDebug;
    }

    public static void v(String name, String message) {
        if (isDebug) {
            Log.v(TAG, "className: " + name + " verbose log: " + message);
        }
    }

    public static void d(String name, String message) {
        if (isDebug) {
            Log.d(TAG, "className: " + name + " debug log: " + message);
        }
    }

    public static void i(String name, String message) {
        if (isDebug) {
            Log.i(TAG, "className: " + name + " info log: " + message);
        }
    }

    public static void w(String name, String message) {
        if (isDebug) {
            Log.w(TAG, "className: " + name + " warn log: " + message);
        }
    }

    public static void e(String name, String message) {
        if (isDebug) {
            Log.e(TAG, "className: " + name + " error log: " + message);
        }
    }
}

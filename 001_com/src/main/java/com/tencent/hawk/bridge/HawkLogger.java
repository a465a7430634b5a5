package com.tencent.hawk.bridge;

import android.util.Log;

/**
 * The monitor's log: e and w always go out, d and i only in debug mode. In T-mode every line is
 * marked "[T] ".
 */
public class HawkLogger {

    private static final String TAG = "TApm";
    private static boolean sDebug = false;
    private static boolean sTMode = false;

    public static void enableDebug() {
        sDebug = true;
    }

    public static void enableTMode() {
        sTMode = true;
    }

    public static void e(String msg) {
        Log.e(TAG, text(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, text(msg));
    }

    public static void i(String msg) {
        if (sDebug) {
            Log.i(TAG, text(msg));
        }
    }

    public static void d(String msg) {
        if (sDebug) {
            Log.d(TAG, text(msg));
        }
    }

    private static String text(String msg) {
        return sTMode ? "[T] " + msg : String.valueOf(msg);
    }
}

package com.fennolor.sdk.core.util;

import android.util.Log;

/**
 * Channel SDK log: debug lines only while logging is on, errors always.
 */
public class LogUtil {
    private static boolean LOG = false;

    public static void setLOG(boolean _log) {
        LOG = _log;
    }

    public static void d(String _tag, String _msg) {
        if (LOG) {
            Log.d(_tag, _msg);
        }
    }

    public static void e(String _tag, String _msg) {
        Log.e(_tag, _msg);
    }
}

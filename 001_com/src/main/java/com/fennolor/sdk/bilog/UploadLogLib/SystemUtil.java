/*
 * Gathers device and app facts for log records, plus an MD5 helper. Methods that take a Context
 * return 0 or an empty value when it is null instead of throwing. The version, MD5 and network
 * lookups also catch their own exceptions and return those same empty values. The package list,
 * device ID and screen size lookups do not catch exceptions.
 */
package com.fennolor.sdk.bilog.UploadLogLib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备与应用信息; Context为null时返回空值
 */
public class SystemUtil {

    public static int getAppVersionCode(Context context) {
        if (context == null) return 0;
        try {
            // A lookup failure prints the stack trace and returns 0, the same value as a null
            // context, so callers cannot tell the two cases apart.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * @return 已安装应用的包名
     */
    public static List<String> getInstallAppList(Context context) {
        List<String> list = new ArrayList<String>();
        if (context == null) return list;
        // Flag 0 asks for package info with no extra fields; only each package name is copied out.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            list.add(info.packageName);
        }
        return list;
    }

    /**
     * @return ANDROID_ID或空字符串
     */
    public static String getDeviceId(Context context) {
        if (context == null) return "";
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings.Secure.getString gives null when the value is absent, and that case is mapped
        // to an empty string so callers always get a non-null result.
        return id == null ? "" : id;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceSystem() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * @return 小写十六进制的MD5值
     */
    public static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // Each digest byte becomes two lower-case hex digits, so the 16-byte digest yields
                // 32 characters; a byte of 0x0a is written as "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * @return 当前网络类型名(如WIFI, MOBILE), 无网络时为空字符串
     */
    public static String getNetWorkType(Context context) {
        if (context == null) return "";
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // An active network that is not yet connected also yields an empty string.
            return info != null && info.isConnected() ? info.getTypeName() : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * @return "宽x高"
     */
    public static String getResolution(Context context) {
        if (context == null) return "";
        return getScreenWidthSize(context) + "x" + getScreenHeightSize(context);
    }

    public static int getScreenWidthSize(Context context) {
        if (context == null) return 0;
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightSize(Context context) {
        if (context == null) return 0;
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}

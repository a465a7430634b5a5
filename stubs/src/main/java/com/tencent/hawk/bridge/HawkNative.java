/*
 * Stand-in for the performance monitor's native library (not here). Each call is written to the
 * log, one line "name arg arg ...", and changes nothing else. This module is built before the app,
 * so it writes with android.util.Log itself (tag HawkNative) instead of the app's HawkLogger.
 */
package com.tencent.hawk.bridge;

import android.util.Log;

import java.util.Arrays;

public class HawkNative {

    private static void log(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name);
        for (Object arg : args) {
            sb.append(' ').append(arg);
        }
        Log.i("HawkNative", sb.toString());
    }

    public static void enableLogPrint() {
        log("enableLogPrint");
    }

    public static void enableTMode() {
        log("enableTMode");
    }

    public static void disableOpts(int mask) {
        log("disableOpts", mask);
    }

    public static void setSDKVersion(int version) {
        log("setSDKVersion", version);
    }

    public static void setAppId(String appId) {
        log("setAppId", appId);
    }

    public static void setUserId(String userId) {
        log("setUserId", userId);
    }

    public static void setBuildEnv(int env) {
        log("setBuildEnv", env);
    }

    public static void initCommitter(int randSeed, String mac, String imei, String pkgName, String buildStr,
                                     String manu, String model, String abi, String appKey, String channelId,
                                     String buildVersion, int buildInt, int cpuCore, int ram, int cpuFreq,
                                     int osLevel, int networkType) {
        log("initCommitter", randSeed, mac, imei, pkgName, buildStr, manu, model, abi, appKey, channelId,
                buildVersion, buildInt, cpuCore, ram, cpuFreq, osLevel, networkType);
    }

    public static void launchHawk(String pkgName, int randSeed, int flagForAbi, int osLevel) {
        log("launchHawk", pkgName, randSeed, flagForAbi, osLevel);
    }

    public static void beginHawk() {
        log("beginHawk");
    }

    public static void endHawk() {
        log("endHawk");
    }

    public static void levelControl(int idx, int phase, int quality, String levelName) {
        log("levelControl", idx, phase, quality, levelName);
    }

    public static void postNTL(int tag, int memsz) {
        log("postNTL", tag, memsz);
    }

    public static void postKVS(int idx, String k, String v) {
        log("postKVS", idx, k, v);
    }

    public static void postKVI(int idx, String k, int v) {
        log("postKVI", idx, k, v);
    }

    public static void postKVD(int idx, String k, double v) {
        log("postKVD", idx, k, v);
    }

    public static void postKVArrI(int idx, String k, int[] v) {
        log("postKVArrI", idx, k, Arrays.toString(v));
    }

    public static void postKVArrD(int idx, String k, double[] v) {
        log("postKVArrD", idx, k, Arrays.toString(v));
    }

    public static void postKVArrS(int idx, String k, String[] v) {
        log("postKVArrS", idx, k, Arrays.toString(v));
    }
}

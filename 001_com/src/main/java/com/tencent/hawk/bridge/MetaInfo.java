/*
 * Gathers the device facts the monitor reports into static fields in one initMetaCtx pass, and
 * hands them out through the getters and toMsg. The facts are maker, model, ABI, OS level, app
 * version, CPU cores and top frequency, RAM, network type and addresses. A step that throws ends
 * the pass: the fields filled before it keep their new values, the later ones keep what they held
 * before, and isInitSuccessed stays false. readCpuFreq, readNetworkType and readAddrs catch their
 * own errors, so only the steps around them can end the pass.
 */
package com.tencent.hawk.bridge;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Random;

/**
 * The device as the monitor reports it, read once by initMetaCtx. What can't be read stays empty
 * (strings) or 0 (numbers); network type is -1 without a network.
 */
public class MetaInfo {

    private static boolean sInitSuccessed = false;
    private static String sManu = "";
    private static String sModel = "";
    private static String sAbi = "";
    private static int sOsLevel = 0;
    private static String sPkgName = "";
    private static String sBuildStr = "";
    private static int sBuildInt = 0;
    private static int sCpuCore = 0;
    private static int sRam = 0;
    private static int sCpuFreq = 0;
    private static int sNetworkType = -1;
    private static String sIpAddr = "";
    private static String sMacAddr = "";
    private static int sRandSeed = 0;

    public static void initMetaCtx(Context ctx) {
        // Cleared first, so a repeated call that fails does not still report an earlier success.
        sInitSuccessed = false;
        // A null context returns at once and leaves every field as it was.
        if (ctx == null) {
            return;
        }
        try {
            sManu = str(Build.MANUFACTURER);
            sModel = str(Build.MODEL);
            sAbi = str(Build.CPU_ABI);
            sOsLevel = Build.VERSION.SDK_INT;
            sPkgName = ctx.getPackageName();
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(sPkgName, 0);
            sBuildStr = str(pi.versionName);
            sBuildInt = pi.versionCode;
            sCpuCore = Runtime.getRuntime().availableProcessors();
            ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            // totalMem is in bytes, and shifting right by 20 divides by 1,048,576 to give MiB,
            // e.g. 4,294,967,296 bytes gives 4096.
            sRam = (int) (mi.totalMem >> 20);
            sCpuFreq = readCpuFreq();
            sNetworkType = readNetworkType(ctx);
            readAddrs();
            // A fresh seed on each call, so it is 0 only until a pass reaches this step.
            sRandSeed = new Random().nextInt();
            sInitSuccessed = true;
        } catch (Exception e) {
            HawkLogger.e("init meta info fail: " + e);
        }
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    // 最高频率（MHz），读不到为 0
    private static int readCpuFreq() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            try {
                // The file holds kHz, so dividing by 1000 gives MHz, e.g. 2400000 gives 2400; a
                // missing or empty file (readLine gives null) or a non-number falls into the catch
                // and gives 0.
                return Integer.parseInt(reader.readLine().trim()) / 1000;
            } finally {
                // Closed in finally, so the reader is released even when parsing throws.
                reader.close();
            }
        } catch (Exception e) {
            return 0;
        }
    }

    private static int readNetworkType(Context ctx) {
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A connected active network gives its ConnectivityManager type constant, e.g.
            // TYPE_WIFI 1 or TYPE_MOBILE 0; no network, or one not connected, gives -1.
            return info != null && info.isConnected() ? info.getType() : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    // 第一个非回环 IPv4 地址，以及 wlan0 的 MAC
    private static void readAddrs() {
        // Reset first, so a repeated call that throws part way leaves empty strings rather than
        // the old addresses.
        sIpAddr = "";
        sMacAddr = "";
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.isLoopback()) {
                    continue;
                }
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    // The length check keeps the first IPv4 address found on any non-loopback
                    // interface; later ones are passed over.
                    if (sIpAddr.length() == 0 && addr instanceof Inet4Address) {
                        sIpAddr = addr.getHostAddress();
                    }
                }
            }
            // The MAC is always read from wlan0, whichever interface gave the IP; if there is no
            // wlan0 or no hardware address, it stays empty.
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan != null ? wlan.getHardwareAddress() : null;
            if (mac != null) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // %02x on a negative byte prints it as unsigned, so each byte becomes two
                    // lowercase hex digits, joined by colons, e.g. 0x0a, 0xff gives "0a:ff".
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                }
                sMacAddr = sb.toString();
            }
        } catch (Exception e) {
            HawkLogger.w("read addresses fail: " + e);
        }
    }

    public static boolean isInitSuccessed() {
        return sInitSuccessed;
    }

    // iTools 安卓模拟器（AVM）
    public static boolean isAvm() {
        // Build.PRODUCT is read live, but maker and model are empty before initMetaCtx, so only
        // the product can match then.
        String s = (sManu + " " + sModel + " " + str(Build.PRODUCT)).toLowerCase();
        return s.contains("itoolsavm");
    }

    /**
     * One line for the log, e.g. "... cpu=8x2400MHz ram=4096MB net=1 ...", with CPU given as cores
     * times top frequency.
     */
    public static String toMsg() {
        return "manu=" + sManu + " model=" + sModel + " abi=" + sAbi + " os=" + sOsLevel + " pkg=" + sPkgName
                + " build=" + sBuildStr + "(" + sBuildInt + ") cpu=" + sCpuCore + "x" + sCpuFreq + "MHz ram=" + sRam
                + "MB net=" + sNetworkType + " ip=" + sIpAddr + " mac=" + sMacAddr;
    }

    public static String getManu() {
        return sManu;
    }

    public static String getModel() {
        return sModel;
    }

    public static String getAbi() {
        return sAbi;
    }

    public static int getOsLevel() {
        return sOsLevel;
    }

    public static String getPkgName() {
        return sPkgName;
    }

    public static String getBuildStr() {
        return sBuildStr;
    }

    public static int getBuildInt() {
        return sBuildInt;
    }

    public static int getCpuCore() {
        return sCpuCore;
    }

    public static int getRam() {
        return sRam;
    }

    public static int getCpuFreq() {
        return sCpuFreq;
    }

    public static int getNetworkType() {
        return sNetworkType;
    }

    public static String getIpAddr() {
        return sIpAddr;
    }

    public static String getMacAddr() {
        return sMacAddr;
    }

    // IMEI 自 Android 10 起应用读不到，为空
    public static String getImei() {
        // Always empty, whatever the device.
        return "";
    }

    public static int getRandSeed() {
        return sRandSeed;
    }
}

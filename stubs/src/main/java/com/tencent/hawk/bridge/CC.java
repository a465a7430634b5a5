/*
 * Stand-in for the performance monitor's cloud control (a server that switches clients on and off,
 * not here). It keeps the device data it is given and answers: monitor enabled, nothing blocked (-1).
 */
package com.tencent.hawk.bridge;

import android.content.Context;

public class CC {

    private static String sDevice;
    private static boolean sEnabled = true;
    private static int sBlockMask = -1;

    public static void initCC(String manu, String model, String abi, String mac, String ip, int buildInt,
                              int sdkVersion, int osLevel) {
        sDevice = manu + " " + model + " " + abi + " " + mac + " " + ip + " " + buildInt + " " + sdkVersion + " " + osLevel;
    }

    public static boolean isHawkEnabled(Context ctx, String appId) {
        return sEnabled;
    }

    public static int getBlockMask() {
        return sBlockMask;
    }
}

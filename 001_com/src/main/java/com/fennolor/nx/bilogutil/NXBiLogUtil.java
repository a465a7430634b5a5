/*
 * Bridges Java callers to a native BI logging library. Either bilogInit overload first calls the
 * native Init and initializes the UploadLog singleton, then pushes a fixed host name, the app
 * label as module name, the BI version and the app version code to the native side, in that order.
 * The other members are native entry points, plus two wrappers that turn null extra strings into
 * empty ones before uploading a log code. Arguments reach Init by position, so gameid lands in the
 * parameter named product, product in appid and channel in channelid.
 */
package com.fennolor.nx.bilogutil;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.fennolor.sdk.bilog.UploadLogLib.SystemUtil;
import com.fennolor.sdk.bilog.UploadLogLib.UploadLog;

public class NXBiLogUtil {

  public static void bilogInit(Context cxt, String gameid, String product, String channel) {
    // The fourth Init argument is a fixed module tag here; the five-argument overload takes it
    // from the caller instead.
    Init(gameid, product, channel, "zulongsdk");
    UploadLog.getInstance().init(cxt, channel, gameid, product);
    // A failure while reading the label or version code is caught and printed, so the earlier Init
    // and UploadLog setup stays in place, but any notifications after the failing step are
    // skipped.
    try {
      final PackageManager packageManager = cxt.getApplicationContext().getPackageManager();
      ApplicationInfo applicationInfo = cxt.getApplicationInfo();
      // getApplicationLabel returns a CharSequence; if it is not a String, the ClassCastException
      // goes to the catch below before any notification is sent.
      String name = (String) packageManager.getApplicationLabel(applicationInfo);
      NotifyHostName("007");
      NotifyModuleName(name);
      NotifyBiVersion(UploadLog.getBiVersion());
      NotifyAppVersionCode(Integer.toString(SystemUtil.getAppVersionCode(cxt)));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Runs the same steps as the four-argument overload; only the fourth Init argument differs,
   * coming from nx_product.
   */
  public static void bilogInit(Context cxt, String gameid, String product, String channel, String nx_product) {
    Init(gameid, product, channel, nx_product);
    UploadLog.getInstance().init(cxt, channel, gameid, product);
    try {
      final PackageManager packageManager = cxt.getApplicationContext().getPackageManager();
      ApplicationInfo applicationInfo = cxt.getApplicationInfo();
      String name = (String) packageManager.getApplicationLabel(applicationInfo);
      NotifyHostName("007");
      NotifyModuleName(name);
      NotifyBiVersion(UploadLog.getBiVersion());
      NotifyAppVersionCode(Integer.toString(SystemUtil.getAppVersionCode(cxt)));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Parameter names do not match what bilogInit passes by position: gameid goes to product,
   * product to appid, channel to channelid.
   */
  public static native boolean Init(String product, String appid, String channelid, String nx_product);

  public static native void UnInit();

  public static native void NotifyUserId(String userid);

  public static native void NotifyRoleLevel(int level);

  public static native void NotifyRoleId(String roleid);

  public static native void NotifyServerId(String serverid);

  public static native void NotifySubChannelID(int subchannelid);

  public static native void NotifyClearCache();

  public static native void NotifyPlatTypeAndChannel(int plattype, int channelid);

  public static native void NotifyAppVersionCode(String appversion);

  public static native void NotifyBiVersion(String biversion);

  public static native void NotifyHostName(String hostname);

  public static native void NotifyModuleName(String modulename);

  public static native void UploadLogByLogCode(String logcode);

  /**
   * Null extInfo or extMsg become "" so the native upload never receives a null string.
   */
  static public void logByCode(String logCode, String extInfo, String extMsg) {
    NXBiLogUtil.UploadLogByLogCodeAndExtMsg(logCode, extInfo == null ? "" : extInfo, extMsg == null ? "" : extMsg);
  }

  /**
   * Applies the same null-to-empty handling, but routes to the device-active native variant, whose
   * second parameter is named extmsg yet receives extInfo.
   */
  static public void logByCodeWithDeviceactive(String logCode, String extInfo, String extMsg) {
    NXBiLogUtil.UploadLogByLogCodeAndExtInfoWithDeviceactive(logCode, extInfo == null ? "" : extInfo, extMsg == null ? "" : extMsg);
  }

  public static native void UploadLogByLogCodeWithDeviceactive(String logcode);

  public static native void UploadLogByLogCodeAndExtMsg(String logcode, String extinfo, String msg);

  public static native void UploadLogByLogCodeAndExtInfoWithDeviceactive(String logcode, String extmsg, String msg);

  public static native void UploadLogUpdateInfo(String logcode, String version, String phoneType, String netEnv, String extInfo, String updateResult);

  public static native void UploadLogUpdateInfoExt(String op, String globalId, String userId, String tag, String levelCode, String updateCode, String phoneType, String netEnv, String extInfo);

}

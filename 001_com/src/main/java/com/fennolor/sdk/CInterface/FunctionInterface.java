/*
 * Dispatches string commands, each with a map of string arguments, to handlers that return string
 * results. hasHandler and action recognize the same four command names. Every handler reads the
 * shared static CInterface.mActivity and returns an empty or default result when it is null.
 */
package com.fennolor.sdk.CInterface;

import com.tencent.bugly.crashreport.CrashReport;
import com.fennolor.sdk.bilog.UploadLogLib.SystemUtil;

import java.util.HashMap;
import java.util.List;

public class FunctionInterface {
  /**
   * Returns true for exactly the names action dispatches; command must be non-null because equals
   * is called on it.
   */
  public static boolean hasHandler(String command, HashMap<String, String> object) {
    if (command.equals("bugly")) {
      return true;
    } else if (command.equals("getPackageName")) {
      return true;
    } else if (command.equals("getInstalledApps")) {
      return true;
    } else if (command.equals("getInstalledAppNum")) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * An unrecognized command matches no branch and returns "".
   */
  public static String action(String command, HashMap<String, String> object) {
    String rtnValue = "";
    if (command.equals("bugly")) {
      rtnValue = buglyAction(command, object);
    } else if (command.equals("getPackageName")) {
      rtnValue = getPackageNameAction();
    } else if (command.equals("getInstalledApps")) {
      rtnValue = getInstalledAppsAction(object);
    } else if (command.equals("getInstalledAppNum")) {
      rtnValue = getInstalledAppsNumAction();
    }
    return rtnValue;
  }

  public static String buglyAction(String command, HashMap<String, String> object) {
    // The map must contain an "action" entry, since equals is called on its value.
    if (command.equals("bugly") && object.get("action").equals("setUserData")) {
      String userKey = object.get("userkey");
      String userValue = object.get("uservalue");
      if (CInterface.mActivity != null) {
        CrashReport.putUserData(CInterface.mActivity, userKey, userValue);
      }
    }
    return "";
  }

  public static String getInstalledAppsAction(HashMap<String, String> object) {
    String rtnValue = "";
    if (CInterface.mActivity != null) {
      try {
        String startstr = object.get("start");
        String endstr = object.get("end");
        if (startstr == null || endstr == null) {
          return rtnValue;
        }
        int startIndex = Integer.parseInt(startstr);
        int endIndex = Integer.parseInt(endstr);
        // Rejects reversed or negative bounds; start equal to end passes but yields "".
        if (startIndex > endIndex || startIndex < 0 || endIndex < 0) {
          return rtnValue;
        } else {
          StringBuilder allNames = new StringBuilder();
          List<String> lst = SystemUtil.getInstallAppList(CInterface.mActivity);
          if (lst == null) {
            return rtnValue;
          }
          // Clamps end to the list size: start 2 and end 10 over five apps reads indexes 2, 3 and
          // 4, giving "a,b,c," with a trailing comma; a start past the size reads nothing.
          int endMin = endIndex > lst.size() ? lst.size() : endIndex;
          for (int i = startIndex; i < endMin; i++) {
            String item = lst.get(i);
            if (item != null) {
              allNames.append(item).append(",");
            }
          }
          rtnValue = allNames.toString();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return rtnValue;
  }

  public static String getInstalledAppsNumAction() {
    String rtnValue = "0";
    if (CInterface.mActivity != null) {
      try {
        List<String> lst = SystemUtil.getInstallAppList(CInterface.mActivity);
        // If the list is null, size throws, and the catch keeps the default "0".
        rtnValue = String.valueOf(lst.size());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return rtnValue;
  }

  public static String getPackageNameAction() {
    if (CInterface.mActivity != null) {
      return CInterface.mActivity.getPackageName();
    }
    return "";
  }
}

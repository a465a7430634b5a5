package com.fennolor.sdk.CInterface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.fennolor.ZLUtility.ZLUtility;
import com.fennolor.sdk.core.open.SDKBase;
import com.fennolor.sdk.core.open.SDKInterface;
import com.fennolor.unisdk.UCSDK;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The bridge between the game and the SDKs: the last one made is currentCInterface.
 */
public class CInterface {
  public static Activity mActivity = null;
  public static CInterface currentCInterface = null;
  private static SDKBase sdk = null;
  private static CISdkEventCallBack sdkEventCallBack = null;

  /**
   * What SDK code asks the activity for, e.g. a capture of the game's screen.
   */
  public interface CISdkEventCallBack {
    Object onSdkEvent(String sEvent, HashMap<String, Object> map);
  }

  public CInterface(Activity activity) {
    mActivity = activity;
    currentCInterface = this;
  }

  /**
   * Starts the channel SDK for the game's app id and key; the game gets onInit.
   */
  public static void init(int appId, String appKey) {
    sdk = new UCSDK();
    sdk.init();
  }

  public static void setSdkEventCallBack(CISdkEventCallBack callBack) {
    sdkEventCallBack = callBack;
  }

  /**
   * The activity's answer to an SDK event, null when no callback is set.
   */
  public static Object onSdkEvent(String sEvent, HashMap<String, Object> map) {
    return sdkEventCallBack == null ? null : sdkEventCallBack.onSdkEvent(sEvent, map);
  }

  public static void onCreate(Bundle savedInstanceState) {
    sdk.onCreate(savedInstanceState, null);
  }

  public static void onStart() {
    sdk.onStart(null);
  }

  public static void onStop() {
    sdk.onStop(null);
  }

  public static void onResume() {
    sdk.onResume(null);
  }

  public static void onPause() {
    sdk.onPause(null);
  }

  public static void onRestart() {
    sdk.onRestart(null);
  }

  public static void onNewIntent(Intent intent) {
    sdk.onNewIntent(intent, null);
  }

  public static void onDestroy() {
    sdk.onDestroy(null);
  }

  public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    sdk.onActivityResult(requestCode, resultCode, data, null);
  }

  // SDKBase has no permissions hook.
  public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
  }

  /**
   * The channel shows its exit dialog; the game gets onExit when the user confirms.
   */
  public static void onBackPressed() {
    KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    sdk.onKeyDown(KeyEvent.KEYCODE_BACK, back, new SDKInterface.CompleteCallBack() {
      @Override
      public void onComplete() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("result", "0");
        currentCInterface.onAction("onExit", map);
      }
    });
  }

  /**
   * A call from the game: the app's own functions first, then the channel SDK.
   */
  public String action(String command, HashMap<String, String> params) {
    if (FunctionInterface.hasHandler(command, params)) {
      return FunctionInterface.action(command, params);
    } else if (command.equals("getChannelId")) {
      return String.valueOf(sdk.getChannelId());
    } else if (command.equals("getSubChannelID")) {
      return String.valueOf(sdk.getSubChannelId());
    } else if (command.equals("login")) {
      sdk.login();
    } else if (command.equals("logout")) {
      sdk.logout();
    } else if (command.equals("pay")) {
      sdk.pay(params);
    } else {
      return sdk.customAction(command, params, null);
    }
    return "";
  }

  /**
   * Sends the game an event with its map as a JSON object text.
   */
  public void onAction(String event, HashMap<String, String> map) {
    ZLUtility.onCallLua(event, new JSONObject(map).toString());
  }
}

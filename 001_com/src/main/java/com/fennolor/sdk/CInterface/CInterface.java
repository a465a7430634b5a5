package com.fennolor.sdk.CInterface;

import android.app.Activity;

import com.fennolor.ZLUtility.ZLUtility;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The bridge between the game and the SDKs: the last one made is currentCInterface.
 */
public class CInterface {
  public static Activity mActivity = null;
  public static CInterface currentCInterface = null;

  public CInterface(Activity activity) {
    mActivity = activity;
    currentCInterface = this;
  }

  /**
   * Sends the game an event with its map as a JSON object text.
   */
  public void onAction(String event, HashMap<String, String> map) {
    ZLUtility.onCallLua(event, new JSONObject(map).toString());
  }
}

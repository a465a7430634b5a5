package com.fennolor.ZLUtility;

import android.content.Intent;
import android.util.Log;

import com.fennolor.sharesdk.ZLThirdParty;
import com.unity3d.player.UnityPlayer;

public class ZLUtility {
    private static final String TAG = "ZLUtility";

    /**
     * The GameObject in the game's scene whose scripts receive the calls.
     */
    public static final String GAME_OBJECT_NAME = "ZLUtility";

    private static Thread.UncaughtExceptionHandler previousHandler = null;

    /**
     * Calls the game's script function with param through the engine.
     */
    public static void onCallLua(String function, String param) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, function, param);
    }

    /**
     * Logs uncaught exceptions until restoreDefaultExceptionHandler puts the previous handler back.
     */
    public static void setMyExceptionHandler() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
            }
        });
    }

    public static void restoreDefaultExceptionHandler() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    /**
     * Hands a share's result to the share SDK.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        ZLThirdParty.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}

package com.fennolor.ZLUtility;

import com.unity3d.player.UnityPlayer;

public class ZLUtility {
    /**
     * The GameObject in the game's scene whose scripts receive the calls.
     */
    public static final String GAME_OBJECT_NAME = "ZLUtility";

    /**
     * Calls the game's script function with param through the engine.
     */
    public static void onCallLua(String function, String param) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, function, param);
    }
}

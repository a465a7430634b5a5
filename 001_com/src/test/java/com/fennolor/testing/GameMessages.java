package com.fennolor.testing;

import org.json.JSONObject;

/** Reads what UnityPlayer.UnitySendMessage printed: the messages the game was sent. */
public class GameMessages {
    /** The last message the game got for this function in the output, null if none. */
    public static JSONObject sent(String output, String function) throws Exception {
        String msg = null;
        for (String line : output.split("\n")) {
            String[] p = line.split(" ", 4);
            if (p[0].equals("UnitySendMessage") && p[2].equals(function)) msg = p[3];
        }
        return msg == null ? null : new JSONObject(msg);
    }
}

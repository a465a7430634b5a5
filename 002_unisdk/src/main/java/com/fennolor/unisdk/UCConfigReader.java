/*
 * Turns the channel's config JSON into maps of Param entries for init, login and pay. The init
 * reader requires four fixed keys and, besides storing each as a Param, saves its parsed value in
 * a static field that UCSDK reads during init and login. The login and pay readers copy every key
 * they find.
 */
package com.fennolor.unisdk;

import android.content.Context;

import com.fennolor.sdk.core.config.ConfigReader;
import com.fennolor.sdk.core.param.Param;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UCConfigReader extends ConfigReader {
    /**
     * These statics hold the last values parsed by readChannelInitParams and keep their defaults
     * (0, null, false) until it runs; UCSDK reads them directly rather than through the Param map.
     */
    public static int CHANNEL_GAMEID;
    public static String CHANNEL_ORIENTATION;
    public static boolean IS_OBTAINED_PERMISSION;
    public static boolean DEBUG_MODEL;


    public UCConfigReader(Context _context) {
        super(_context);
    }

    @Override
    protected Map<String, Param> readChannelInitParams(JSONObject _paramInfo) throws JSONException {
        Map<String, Param> paramMap = new HashMap<String, Param>();
        //参数解析开始

        String uc_gameId = _paramInfo.getString("uc_gameId");
        // Each init key is required: getString throws JSONException when it is missing, which
        // stops parsing before later fields are set.
        Param gameIdParam = new Param("uc_gameId", uc_gameId, true);
        paramMap.put("uc_gameId", gameIdParam);
        // parseInt throws NumberFormatException, not JSONException, for a non-numeric id such as
        // "12a"; the Param entry has already been stored by then.
        CHANNEL_GAMEID = Integer.parseInt(uc_gameId);

        String orientation = _paramInfo.getString("orientation");
        Param orientationParam = new Param("orientation", orientation, true);
        paramMap.put("orientation", orientationParam);
        CHANNEL_ORIENTATION = orientation;

        String is_obtained_permission = _paramInfo.getString("is_obtained_permission");
        Param is_obtained_permissionParam = new Param("is_obtained_permission", is_obtained_permission, true);
        paramMap.put("is_obtained_permission", is_obtained_permissionParam);
        // parseBoolean yields true only for "true" in any letter case, so "1" or "yes" gives
        // false.
        IS_OBTAINED_PERMISSION =  Boolean.parseBoolean(is_obtained_permission);

        String debug_model = _paramInfo.getString("debug_model");
        Param debug_modelParam = new Param("debug_model", debug_model, true);
        paramMap.put("debug_model", debug_modelParam);
        DEBUG_MODEL =  Boolean.parseBoolean(debug_model);

        //参数解析结束

        return paramMap;
    }

    @Override
    protected Map<String, Param> readChannelLoginParams(JSONObject _paramInfo) throws JSONException {
        Map<String, Param> paramMap = new HashMap<String, Param>();
        //参数解析开始
        Iterator<String> keys = _paramInfo.keys();
        // Any key set is accepted here, and an empty object yields an empty map.
        while (keys.hasNext()) {
            String key = keys.next();
            paramMap.put(key, new Param(key, _paramInfo.getString(key), true));
        }
        //参数解析结束
        return paramMap;
    }

    @Override
    protected Map<String, Param> readChannelPayParams(JSONObject _paramInfo) throws JSONException {
        Map<String, Param> paramMap = new HashMap<String, Param>();
        //参数解析开始
        Iterator<String> keys = _paramInfo.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            paramMap.put(key, new Param(key, _paramInfo.getString(key), true));
        }
        //参数解析结束
        return paramMap;
    }
}

/*
 * Loads the channel config asset through read and splits it into three sections. The subclass
 * turns its init, login and pay objects into maps, and read stores them for the getters. read must
 * succeed first; until then the getters return null. Subclasses reach the Context through the
 * protected field.
 */
package com.fennolor.sdk.core.config;

import android.content.Context;

import com.fennolor.sdk.core.param.Param;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the asset channel_config.json ({"init": {...}, "login": {...}, "pay": {...}}); each
 * channel turns its three objects into params.
 */
public abstract class ConfigReader {
    private static final String CONFIG_FILE = "channel_config.json";

    protected Context context;
    private Map<String, Param> initParams;
    private Map<String, Param> loginParams;
    private Map<String, Param> payParams;

    public ConfigReader(Context _context) {
        context = _context;
    }

    /**
     * Throws when the file is missing or a channel rejects a value.
     */
    public void read() throws IOException, JSONException {
        // The whole asset is collected as bytes before decoding, so a multi-byte UTF-8 character
        // split across two 4096-byte reads is still decoded correctly.
        InputStream in = context.getAssets().open(CONFIG_FILE);
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                text.write(buffer, 0, n);
            }
        } finally {
            // The stream is closed even when a read throws, and the exception still propagates to
            // the caller.
            in.close();
        }
        JSONObject config = new JSONObject(text.toString("UTF-8"));
        // getJSONObject throws JSONException when a section is missing or is not an object, so all
        // three sections are required. If a later section fails, the maps for the earlier sections
        // are already stored.
        initParams = readChannelInitParams(config.getJSONObject("init"));
        loginParams = readChannelLoginParams(config.getJSONObject("login"));
        payParams = readChannelPayParams(config.getJSONObject("pay"));
    }

    public Map<String, Param> getInitParams() {
        return initParams;
    }

    public Map<String, Param> getLoginParams() {
        return loginParams;
    }

    public Map<String, Param> getPayParams() {
        return payParams;
    }

    protected abstract Map<String, Param> readChannelInitParams(JSONObject _paramInfo) throws JSONException;

    protected abstract Map<String, Param> readChannelLoginParams(JSONObject _paramInfo) throws JSONException;

    protected abstract Map<String, Param> readChannelPayParams(JSONObject _paramInfo) throws JSONException;
}

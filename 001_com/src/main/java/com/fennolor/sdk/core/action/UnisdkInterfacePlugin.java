/*
 * Answers the custom actions that every channel shares: the channel's name and app ID from the
 * SDK, and single values from its init, login or pay config. Action names must match exactly. Any
 * other name returns null so that the caller can go on to channel-specific handling.
 */
package com.fennolor.sdk.core.action;

import com.fennolor.sdk.core.open.SDKBase;
import com.fennolor.sdk.core.open.SDKInterface;
import com.fennolor.sdk.core.param.Param;

import java.util.HashMap;
import java.util.Map;

/**
 * Custom actions every channel answers alike. null means the action is not one of them.
 */
public class UnisdkInterfacePlugin {
    public static String onCustomAction(SDKBase _sdk, Map<String, Param> _initConfig,
                                        Map<String, Param> _loginConfig, Map<String, Param> _payConfig,
                                        String _functionName, HashMap<String, String> _param,
                                        SDKInterface.CustomActionCallBack _customActionCallback) {
        if ("getChannelName".equals(_functionName)) {
            return _sdk.getChannelName();
        } else if ("getChannelAppid".equals(_functionName)) {
            return _sdk.getChannelAppid();
        } else if ("getInitParam".equals(_functionName)) {
            return configValue(_initConfig, _param);
        } else if ("getLoginParam".equals(_functionName)) {
            return configValue(_loginConfig, _param);
        } else if ("getPayParam".equals(_functionName)) {
            return configValue(_payConfig, _param);
        }
        return null;
    }

    // The value under the param "key", "" when the config has none.
    private static String configValue(Map<String, Param> _config, HashMap<String, String> _param) {
        // Example: getPayParam with the param key="notifyUrl" looks up that name in the pay config
        // and returns its text. A config with no such entry gives "", and a null _param map would
        // throw.
        Param param = _config.get(_param.get("key"));
        return param == null ? "" : param.getStringValue();
    }
}

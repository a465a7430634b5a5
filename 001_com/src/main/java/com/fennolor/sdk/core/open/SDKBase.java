/*
 * Besides routing results, the base keeps the config maps read at init, the logged-in Account and
 * the last order's common ID and message, and shares them with the channel through protected
 * getters. init must run first. It reads the channel's ConfigReader and calls initImpl only after
 * all three sections load; otherwise it reports an init failure. The activity hooks complete their
 * callback at once by default, and onKeyDown does not consume the key. Every result goes through
 * CInterface.currentCInterface, so a CInterface must be constructed before any result method runs.
 */
package com.fennolor.sdk.core.open;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.fennolor.sdk.CInterface.CInterface;
import com.fennolor.sdk.core.config.ConfigReader;
import com.fennolor.sdk.core.param.Account;
import com.fennolor.sdk.core.param.OrderParams;
import com.fennolor.sdk.core.param.Param;

import java.util.HashMap;
import java.util.Map;

/**
 * The base of every channel SDK. The game's operations (init, login, logout, pay, customAction)
 * start here and go to the channel's Impl methods; the channel reports each outcome through the
 * result methods, which send it to the game as CInterface.currentCInterface.onAction(event, map):
 * "result" "0" success, "1" failure, "2" cancelled, and "msg" the message.
 */
public abstract class SDKBase implements SDKInterface {
    /**
     * These start as empty maps, so a channel lookup made before init succeeds finds nothing
     * instead of hitting a null map.
     */
    private Map<String, Param> initConfig = new HashMap<String, Param>();
    private Map<String, Param> loginConfig = new HashMap<String, Param>();
    private Map<String, Param> payConfig = new HashMap<String, Param>();
    /**
     * The channel fills userId and token through the setters before calling loginSucceed, which
     * copies both into the onLogin map; a field that was never set goes into the map as null.
     */
    private final Account account = new Account();
    /**
     * Kept from the latest pay call so the channel can read them while the payment is in progress;
     * the next pay call overwrites them.
     */
    private String commonOrderId;
    private String commonOrderMsg;

    public abstract int getChannelId();

    public abstract String getChannelName();

    protected abstract String getVersion();

    protected abstract ConfigReader getConfigReader();

    public abstract String getChannelAppid();

    public abstract String getPayInfo(String _info);

    protected abstract void initImpl();

    protected abstract void doLoginImpl();

    protected abstract void doLogoutImpl();

    protected abstract void doPayImpl(OrderParams _orderParams);

    public int getSubChannelId() {
        return 0;
    }

    public void init() {
        ConfigReader reader = getConfigReader();
        try {
            // Any failure while reading or parsing, not only a missing file, ends init here with
            // an onInit failure, and initImpl is not called.
            reader.read();
        } catch (Exception e) {
            e.printStackTrace();
            initFailed("read channel config failed");
            return;
        }
        // The maps are replaced only after read succeeds, so a failed init leaves the earlier maps
        // in place.
        initConfig = reader.getInitParams();
        loginConfig = reader.getLoginParams();
        payConfig = reader.getPayParams();
        initImpl();
    }

    public void login() {
        doLoginImpl();
    }

    public void logout() {
        doLogoutImpl();
    }

    /**
     * The map is the game's order; its commonOrderId and commonOrderMsg are kept for the channel.
     */
    public void pay(HashMap<String, String> _order) {
        commonOrderId = _order.get("commonOrderId");
        commonOrderMsg = _order.get("commonOrderMsg");
        // OrderParams parses "price" when it is constructed, so a missing or non-numeric price
        // throws here and doPayImpl never runs. The stored order ID and message have already been
        // updated by then.
        doPayImpl(new OrderParams(_order));
    }

    /**
     * Actions no channel handles answer "".
     */
    public String customAction(String _functionName, HashMap<String, String> _param,
                               CustomActionCallBack _customActionCallback) {
        return "";
    }

    protected Activity getActivity() {
        // The activity given to the most recent CInterface constructor, or null if no CInterface
        // has been made.
        return CInterface.mActivity;
    }

    protected Map<String, Param> getInitConfig() {
        return initConfig;
    }

    protected Map<String, Param> getLoginConfig() {
        return loginConfig;
    }

    protected Map<String, Param> getPayConfig() {
        return payConfig;
    }

    protected Account getAccount() {
        return account;
    }

    protected String getCommonOrderId() {
        return commonOrderId;
    }

    protected String getCommonOrderMsg() {
        return commonOrderMsg;
    }

    protected void initSucceed(String _msg) {
        sendResult("onInit", "0", _msg);
    }

    protected void initFailed(String _msg) {
        sendResult("onInit", "1", _msg);
    }

    protected void loginSucceed(String _msg) {
        HashMap<String, String> map = result("0", _msg);
        map.put("userId", account.getUserId());
        map.put("token", account.getToken());
        CInterface.currentCInterface.onAction("onLogin", map);
    }

    protected void loginFailed(String _msg) {
        sendResult("onLogin", "1", _msg);
    }

    protected void logoutSucceed() {
        // A logout success always carries an empty msg.
        sendResult("onLogout", "0", "");
    }

    protected void logoutFailed(String _msg) {
        sendResult("onLogout", "1", _msg);
    }

    protected void paySucceed(String _msg) {
        sendResult("onPay", "0", _msg);
    }

    protected void payFailed(String _msg) {
        sendResult("onPay", "1", _msg);
    }

    protected void payCancelled(String _msg) {
        sendResult("onPay", "2", _msg);
    }

    /**
     * Example: result("2", "user closed") yields {result=2, msg=user closed}, which onAction turns
     * into JSON object text for the game.
     */
    private static HashMap<String, String> result(String _result, String _msg) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("result", _result);
        map.put("msg", _msg);
        return map;
    }

    private static void sendResult(String _event, String _result, String _msg) {
        CInterface.currentCInterface.onAction(_event, result(_result, _msg));
    }

    // Activity hooks: a channel overrides those it needs; here each is done at once.

    public void onActivityResult(int _requestCode, int _resultCode, Intent _data, CompleteCallBack _callBack) {
        complete(_callBack);
    }

    public void onCreate(Bundle _savedInstanceState, CompleteCallBack _callBack) {
        complete(_callBack);
    }

    public void onNewIntent(Intent _intent, CompleteCallBack _callBack) {
        complete(_callBack);
    }

    public void onPause(CompleteCallBack _callBack) {
        complete(_callBack);
    }

    public void onRestart(CompleteCallBack _callBack) {
        complete(_callBack);
    }

    public void onResume(CompleteCallBack _callBack) {
        complete(_callBack);
    }

    public void onStart(CompleteCallBack _callBack) {
        complete(_callBack);
    }

    public void onStop(CompleteCallBack _callBack) {
        complete(_callBack);
    }

    public void onDestroy(CompleteCallBack _callBack) {
        complete(_callBack);
    }

    /**
     * True when the channel consumed the key; it then completes the callback itself.
     */
    public boolean onKeyDown(int _keyCode, KeyEvent _event, CompleteCallBack _callBack) {
        return false;
    }

    /**
     * A null callback is allowed; CInterface passes null for every lifecycle hook and gives a
     * callback only for the back key.
     */
    private static void complete(CompleteCallBack _callBack) {
        if (_callBack != null) {
            _callBack.onComplete();
        }
    }
}

/*
 * Connects the UCGameSdk channel to the SDKBase lifecycle. UCConfigReader must parse the init
 * parameters before initImpl runs, because initImpl builds the SDK's init params from its static
 * fields; it also registers the event receiver before starting init. Login, logout, pay and exit
 * only start SDK operations. Their results come back later through the receiver's subscribed
 * handlers, which call the base class's succeed, failed or cancelled methods, while exceptions
 * thrown at the call are reported as failures on the spot. onKeyDown and the exit handler share
 * the stored exit callback, and onDestroy unregisters the receiver.
 */
package com.fennolor.unisdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.fennolor.sdk.core.action.UnisdkInterfacePlugin;
import com.fennolor.sdk.core.config.ConfigReader;
import com.fennolor.sdk.core.open.SDKBase;
import com.fennolor.sdk.core.open.SDKInterface;
import com.fennolor.sdk.core.param.OrderParams;
import com.fennolor.sdk.core.param.Param;
import com.fennolor.sdk.core.util.LogUtil;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

final public class UCSDK extends SDKBase {
    private static final int CHANNEL_ID = 53;
    private static final String CHANNEL_NAME = "UC";
    private static final String VERSION = "9.3.12";
    private static final String TAG = UCSDK.class.getSimpleName();

    @Override
    public int getChannelId() {
        return CHANNEL_ID;
    }

    @Override
    public String getChannelName() {
        return CHANNEL_NAME;
    }

    @Override
    protected String getVersion() {
        return VERSION;
    }

    @Override
    protected ConfigReader getConfigReader() {
        return new UCConfigReader(getActivity());
    }

    @Override
    public String getChannelAppid() {
        // Reads the raw string stored under uc_gameId by UCConfigReader, not the parsed static
        // int.
        return getInitConfig().get("uc_gameId").getStringValue();
    }

    @Override
    public String customAction(String _functionName, HashMap<String, String> _param,
                               CustomActionCallBack _customActionCallback) {
        // The plugin gets the first chance at the action; a null result means it did not handle
        // it, and the base class is tried instead.
        String result = UnisdkInterfacePlugin.onCustomAction(this, getInitConfig(), getLoginConfig(),
                getPayConfig(), _functionName, _param,
                _customActionCallback);
        if (result == null) {
            result = super.customAction(_functionName, _param, _customActionCallback);
        }
        return result;
    }

    @Override
    protected void initImpl() {
        // Logging is switched by debug_model before anything else, so the init messages follow
        // that setting.
        LogUtil.setLOG(UCConfigReader.DEBUG_MODEL);
        LogUtil.d(TAG, "uc sdk init start");

        ParamInfo gameParamInfo = new ParamInfo();
        gameParamInfo.setGameId(UCConfigReader.CHANNEL_GAMEID);
        // The match is exact and case-sensitive: only "landscape" selects landscape, and any other
        // value gives portrait. A null value, left when the init params were never read, throws
        // NullPointerException here.
        if (UCConfigReader.CHANNEL_ORIENTATION.equals("landscape")) {
            gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);
        } else {
            //默认值
            gameParamInfo.setOrientation(UCOrientation.PORTRAIT);
        }

        final SDKParams sdkParams = new SDKParams();
        sdkParams.put("gameParams", gameParamInfo);
        sdkParams.put("game_had_request_permission", UCConfigReader.IS_OBTAINED_PERMISSION);


        // The receiver must be registered before initSdk, since its handlers are the only place
        // here that calls initSucceed.
        UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);
        try {
            UCGameSdk.defaultSdk().initSdk(getActivity(), sdkParams);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
            // Only the missing-activity case fails here synchronously; other outcomes arrive later
            // through the receiver's init handlers.
            initFailed("sdk init failed info");
            LogUtil.e(TAG, "uc sdk init failed AliLackActivityException");
        }
        LogUtil.d(TAG, "uc sdk init end");

    }

    @Override
    protected void doLoginImpl() {
        LogUtil.d(TAG, "uc user login start");
        try {
            // Success and failure arrive later through the receiver's login handlers; only these
            // two exceptions are reported from here.
            UCGameSdk.defaultSdk().login(getActivity(), null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
            String errorInfo ="AliLackActivityException";
            try {
                errorInfo+=":"+e.toString();
                // Cuts the message to at most 256 characters, e.g. a 300-character text keeps its
                // first 256.
                errorInfo = errorInfo.substring(0, Math.min(errorInfo.length(), 256));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            loginFailed(errorInfo);
            LogUtil.e(TAG, "uc sdk login failed AliLackActivityException");
        } catch (AliNotInitException e) {
            e.printStackTrace();
            String errorInfo ="AliNotInitException";
            try {
                errorInfo+=":"+e.toString();
                errorInfo = errorInfo.substring(0, Math.min(errorInfo.length(), 256));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            loginFailed(errorInfo);
            LogUtil.e(TAG, "uc sdk login failed AliNotInitException");
        }
        LogUtil.d(TAG, "uc user login end");
    }

    @Override
    protected void doLogoutImpl() {
        LogUtil.d(TAG, "user logout");
        try {
            // The result callbacks come from the logout handlers; a logout that can't start
            // reports logoutFailed.
            UCGameSdk.defaultSdk().logout(getActivity(), null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
            logoutFailed("AliLackActivityException");
        } catch (AliNotInitException e) {
            e.printStackTrace();
            logoutFailed("AliNotInitException");
        }
    }

    @Override
    protected void doPayImpl(OrderParams _orderParams) {
        LogUtil.d(TAG, "doPayImpl begin");
        _orderParams.getRoleId();
        _orderParams.getRoleName();
        _orderParams.getLv();
        _orderParams.getPrice();
        _orderParams.getExchangeRate();
        _orderParams.getProductId();
        _orderParams.getProductCount();
        _orderParams.getCurrencyName();
        _orderParams.getAppName();
        _orderParams.getServerName();
        _orderParams.getBalance();
        _orderParams.getVip();
        _orderParams.getPartyName();
        _orderParams.getCompany();

        LogUtil.d(TAG, "commonOrderId: " + getCommonOrderId() + ", commonOrderMsg: " + getCommonOrderMsg());
        String orderExt = _orderParams.getExt();
        String notifyUrl = "";
        String userId = "";
        String signStr = "";
        try {
            // The order ext must be a JSON object carrying NotifyUrl, UserId and an Extra object
            // with sign. Any missing key or unparseable text shows a long toast and reports
            // payFailed without calling pay.
            JSONObject extJson = new JSONObject(orderExt);
            notifyUrl = extJson.getString("NotifyUrl");
            userId = extJson.getString("UserId");
            JSONObject extraJson = extJson.getJSONObject("Extra");
            signStr = extraJson.getString("sign");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "网络繁忙，请重新支付", Toast.LENGTH_LONG).show();
            payFailed("pay failed info");
            return;
        }
        // accountId is the text before the first "$", e.g. "abc$xyz" gives "abc". An idx of -1 (no
        // "$") or 0 (leading "$") reports payFailed before pay.
        int idx = userId.indexOf("$");
        if (idx <= 0) {
            System.out.println("pay UserId error");
            payFailed("pay UserId error");
            return;
        }

        final SDKParams sdkParams = new SDKParams();
        sdkParams.put("notifyUrl", notifyUrl);
        // The price is divided by 100 and printed with two decimals, e.g. 648 becomes "6.48";
        // Locale.US keeps the decimal separator a dot whatever the device locale.
        sdkParams.put("amount", String.format(Locale.US, "%.2f", _orderParams.getPrice() / 100.0F));
        sdkParams.put("cpOrderId", getCommonOrderId());
        sdkParams.put("accountId", userId.substring(0, idx));
        // The sign comes from the ext JSON unchanged; this code only labels it as MD5.
        sdkParams.put("signType", "MD5");
        sdkParams.put("sign", signStr);

        try {
            UCGameSdk.defaultSdk().pay(getActivity(), sdkParams);
        } catch (Exception e) {
            e.printStackTrace();
            payFailed("pay failed info");
        }
        LogUtil.d(TAG, "doPayImpl end");

    }

    @Override
    public String getPayInfo(String s) {
        return "";
    }

    @Override
    public void onActivityResult(int _requestCode, int _resultCode, Intent _data,
                                 CompleteCallBack _callBack) {
        super.onActivityResult(_requestCode, _resultCode, _data, _callBack);
    }

    @Override
    public void onCreate(Bundle _savedInstanceState, CompleteCallBack _callBack) {
        super.onCreate(_savedInstanceState, _callBack);
    }

    @Override
    public void onNewIntent(Intent intent, CompleteCallBack callBack) {
    }


    @Override
    public void onPause(CompleteCallBack _callBack) {
        super.onPause(_callBack);
    }

    @Override
    public void onRestart(CompleteCallBack _callBack) {
        super.onRestart(_callBack);
    }

    @Override
    public void onResume(CompleteCallBack _callBack) {
        super.onResume(_callBack);
    }

    @Override
    public void onStart(CompleteCallBack _callBack) {
        super.onStart(_callBack);
    }

    @Override
    public void onStop(CompleteCallBack _callBack) {
        super.onStop(_callBack);
    }

    /**
     * Set by onKeyDown and run by the exit handler; each call replaces it, and a cancelled exit
     * leaves the previous one in place.
     */
    private SDKInterface.CompleteCallBack mExitGameCallback = null;

    /**
     * Every call, whatever the key code or event, asks the SDK to show its exit flow and returns
     * true; false is returned only when no activity is attached.
     */
    public boolean onKeyDown(int _actionCode, KeyEvent _action, CompleteCallBack _callBack) {
        if (getActivity() == null) {
            return false;
        }
        mExitGameCallback = _callBack;
        // exit is run on the UI thread; if it throws, the error is only printed, so the stored
        // callback is never completed.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UCGameSdk.defaultSdk().exit(getActivity(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return true;
    }

    @Override
    public void onDestroy(CompleteCallBack _completeCallBack) {
        // Unregistering stops SDK events from reaching this instance's handlers after destruction.
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
        receiver = null;
        super.onDestroy(_completeCallBack);
    }

    private SDKEventReceiver receiver = new SDKEventReceiver() {
        @Subscribe(event = 1)
        private void onInitSucc() {
            initSucceed("init sdk success!");
            LogUtil.d(TAG, "uc sdk init success");
        }

        @Subscribe(event = 2)
        private void onInitFailed(String data) {
            initFailed("init sdk failed!");
            LogUtil.e(TAG, "uc sdk init failed");
        }

        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            // The account gets a fixed user id and a token made of the session id joined to the
            // game id, e.g. sid "abc" with game id 123 gives "abc$123".
            getAccount().setUserId("$ysuc");
            getAccount().setToken(sid + "$" + UCConfigReader.CHANNEL_GAMEID);
            loginSucceed("login success info");
            LogUtil.d(TAG, "uc sdk login success");
        }

        @Subscribe(event = 5)
        private void onLoginFailed(String data) {

            // Null or empty data gives plain "login failed"; otherwise the text is appended, cut
            // to 256 characters, e.g. "timeout" gives "login failed:timeout".
            if (data == null || data.equals("")) {
                loginFailed("login failed");
            } else {
                try {
                    String errorInfo = "login failed:";
                    int length = Math.min(data.length(), 256);
                    errorInfo += data.substring(0, length);
                    loginFailed(errorInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    loginFailed("login failed");
                }
            }

            LogUtil.e(TAG, "uc sdk login failed");
        }

        @Subscribe(event = 13)
        private void onLogoutSucc() {
            logoutSucceed();
        }

        @Subscribe(event = 14)
        private void onLogoutFailed() {
            logoutFailed("logout out failed");
        }

        @Subscribe(event = 15)
        private void onExit(String data) {
            // Completes the callback stored by the last onKeyDown; with none stored, the exit
            // event is ignored.
            if (mExitGameCallback != null) {
                mExitGameCallback.onComplete();
            }
        }

        @Subscribe(event = 16)
        private void onExitCanceled(String data) {
        }

        @Subscribe(event = 7)
        private void onCreateOrderSucc(OrderInfo data) {
            paySucceed("pay success");
        }

        @Subscribe(event = 8)
        private void onPayUserExit(OrderInfo data) {
            payCancelled("user cancel pay");
        }
    };
}

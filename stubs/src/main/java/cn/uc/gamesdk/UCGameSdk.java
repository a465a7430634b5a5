/*
 * Stand-in for the UC game SDK (sign-in and billing service), which is not here. It answers each
 * call through the registered receivers' @Subscribe methods, at once on the calling thread: init
 * 1, login 4 with a new session id, logout 13, exit 15. Pay has no billing behind it and answers
 * unpaid: 8, the user left the payment; it prints the order it was given.
 */
package cn.uc.gamesdk;

import android.app.Activity;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UCGameSdk {
    private static UCGameSdk sdk;
    private final List<SDKEventReceiver> receivers = new ArrayList<>();
    private boolean inited;

    public static synchronized UCGameSdk defaultSdk() {
        if (sdk == null) {
            sdk = new UCGameSdk();
        }
        return sdk;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.add(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        inited = true;
        post(1, null);
    }

    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        post(4, UUID.randomUUID().toString());
    }

    public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        post(13, null);
    }

    public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        System.out.println("UCGameSdk pay " + params);
        post(8, new OrderInfo());
    }

    public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        post(15, null);
    }

    private void check(Activity activity) throws AliLackActivityException, AliNotInitException {
        if (!inited) {
            throw new AliNotInitException();
        }
        if (activity == null) {
            throw new AliLackActivityException();
        }
    }

    // Calls each receiver's methods subscribed to the event, with data when they take a parameter.
    private void post(int event, Object data) {
        for (SDKEventReceiver receiver : new ArrayList<>(receivers)) {
            for (Method method : receiver.getClass().getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe == null || subscribe.event() != event) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                    if (method.getParameterTypes().length == 0) {
                        method.invoke(receiver);
                    } else {
                        method.invoke(receiver, data);
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}

/*
 * Bridges calls from a Cocos2d-x or Unity game into HawkAgent. It finds the current Activity by
 * reflection, using Cocos2dxActivity's static getContext or UnityPlayer's static currentActivity
 * field, and sGameType picks which one. Level marks, app and user IDs, and initialisation are
 * posted to that activity's UI thread. If no activity is found, they run on a new thread instead.
 * initHawk needs an activity and does nothing but log without one, so a Unity game must call
 * setGameType(2) first. postNTL and the putKV setters call HawkAgent directly on the caller's
 * thread.
 */
package com.tencent.hawk.bridge;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TApmAgent {

    /**
     * These classes are looked up by name at run time, so neither engine library is needed at
     * compile time. If a class is missing, the lookup logs and yields null.
     */
    private static final String CLASS_COCOS_ACTIVITY = "org.cocos2dx.lib.Cocos2dxActivity";
    private static final String CLASS_UNITY_PLAYER = "com.unity3d.player.UnityPlayer";

    /**
     * Read on every getActivity call. 1 selects Cocos2d-x, 2 selects Unity, and any other value
     * gives a null activity and an error log.
     */
    private static int sGameType = 1;
    /**
     * Held weakly so a cached activity can still be garbage collected. getActivity checks it first
     * and falls back to reflection when it is null or cleared.
     */
    private static WeakReference<Activity> sContext;
    private static Handler sHandler;


    // 开启调试模式
    public static void enableDebugMode() {
        HawkAgent.enableDebugMode();
    }

    /**
     * Returns null when neither the cache nor the selected engine yields an Activity. Callers
     * treat null as "no activity": initHawk aborts and runTaskInUiThread falls back to a new
     * thread.
     */
    private static Activity getActivity() {
        if (sContext != null && sContext.get() != null) {
            return sContext.get();
        }

        Activity act;
        switch (sGameType) {
            case 1:
                act = getCocosActivity();
                break;
            case 2:
                act = getUnityActivity();
                break;
            default:
                act = null;
                HawkLogger.e("unknown game engine...");
                break;
        }
        return act;
    }

    private static Context getApplicationContext() {
        Activity act = getActivity();
        // The application context is not tied to one activity's lifetime, unlike the activity
        // itself.
        return act != null ? act.getApplicationContext() : null;
    }

    public static Activity getCocosActivity() {
        HawkLogger.d("try get cocos activity");
        Activity act = null;
        try {
            // Passing null as the argument array is accepted by reflection for a method that takes
            // no parameters.
            Object activity = Reflection.invokeStaticMethod(CLASS_COCOS_ACTIVITY, "getContext", null, new Class[0]);
            // instanceof already rejects null. A non-Activity context also leaves act null.
            if (activity != null && activity instanceof Activity) {
                act = (Activity) activity;
            }
        } catch (Exception e) {
            HawkLogger.e("Failed to get the current activity from Cocos2Dx");
            e.printStackTrace();
        }
        return act;
    }

    public static Activity getUnityActivity() {
        Activity act = null;
        try {
            // Passing null as the target object is how a static field is read.
            Object activity = Reflection.getStaticField(CLASS_UNITY_PLAYER, "currentActivity", null);
            if (activity != null && activity instanceof Activity) {
                act = (Activity) activity;
            }
        } catch (Exception e) {
            HawkLogger.e("Failed to get the current activity from UnityPlayer");
            e.printStackTrace();
        }
        return act;
    }

    // 接入初始化
    public static void initHawk(final String gpuvendor, final String gpurenderer, final String gpuversion) {
        // The context is captured here, so the posted task uses this value even if the activity
        // changes before it runs.
        final Context context = getApplicationContext();
        if (context != null) {
            sHandler = new Handler(Looper.getMainLooper());
            runTaskInUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both calls sit in one task, so setBuildEnv always runs before hawkInit,
                    // whichever thread executes it.
                    HawkAgent.setBuildEnv(1);
                    HawkAgent.hawkInit(context, gpuvendor, gpurenderer, gpuversion);
                }
            });
        } else {
            HawkLogger.e("Context is null. tapm initialize terminated.");
        }
    }

    public static void markLevelFin() {
        runTaskInUiThread(new Runnable() {
            @Override
            public void run() {
                HawkAgent.markLevelFin();
            }
        });
    }

    public static void markLevelLoad(final String levelName, final int quality) {
        // A null or empty name is dropped without any log.
        if (TextUtils.isEmpty(levelName)) {
            return;
        }

        runTaskInUiThread(new Runnable() {
            @Override
            public void run() {
                HawkAgent.markLevelLoad(levelName, quality);
            }
        });
    }

    public static void markLevelLoadCompleted() {
        runTaskInUiThread(new Runnable() {
            @Override
            public void run() {
                HawkAgent.markLevelLoadCompleted();
            }
        });
    }

    public static void postNTL(int ntlId, int result) {
        HawkAgent.postNTL(ntlId, result);
    }

    // 跳过
    public static void putKVArrD(String key, double[] values) {
    }

    // 跳过
    public static void putKVArrI(String key, int[] values, int count) {
    }

    // 跳过
    public static void putKVArrS(String key, JArrS values) {
    }

    public static void putKVD(String key, double value) {
        HawkAgent.putKVD(key, value);
    }

    public static void putKVI(String key, int value) {
        HawkAgent.putKVI(key, value);
    }

    public static void putKVS(String key, String value) {
        HawkAgent.putKVS(key, value);
    }

    // 辅助函数，在主线程执行任务；取不到Activity时另起线程执行
    private static void runTaskInUiThread(Runnable task) {
        Activity act = getActivity();
        if (act != null) {
            act.runOnUiThread(task);
        } else {
            new Thread(task).start();
        }
    }

    // 设置当前AppID
    public static void setAppId(final String appid) {
        if (TextUtils.isEmpty(appid)) {
            return;
        }

        runTaskInUiThread(new Runnable() {
            @Override
            public void run() {
                HawkAgent.setAppId(appid);
            }
        });
    }

    // 设置引擎类型（1：Cocos2d-x，2：Unity）
    public static void setGameType(int gameType) {
        sGameType = gameType;
    }

    // 设置当前UserID
    public static void setUserId(final String userid) {
        if (TextUtils.isEmpty(userid)) {
            return;
        }

        runTaskInUiThread(new Runnable() {
            @Override
            public void run() {
                HawkAgent.setUserId(userid);
            }
        });
    }

    // 反射相关
    private static class Reflection {

        /**
         * defVal is the target object given to Field.get, which is ignored for a static field.
         * Lookup and access failures return null; any other exception reaches the caller.
         */
        private static Object getStaticField(String clsName, String fieldName, Object defVal) {
            try {
                Class cls = Class.forName(clsName);
                Field field = cls.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(defVal);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The receiver is null because the method is static. Every exception is logged and turned
         * into null, so callers cannot tell a failure from a method that returned null.
         */
        private static Object invokeStaticMethod(String clsName, String methodName, Object[] args, Class<?>[] paramTypes) {
            try {
                Class cls = Class.forName(clsName);
                // getDeclaredMethod searches only methods declared on this class itself, not
                // inherited ones.
                Method method = cls.getDeclaredMethod(methodName, paramTypes);
                if (method == null) {
                    HawkLogger.e("localMethod found error");
                    return null;
                } else {
                    method.setAccessible(true);
                    return method.invoke(null, args);
                }
            } catch (ClassNotFoundException classNotFoundException) {
                HawkLogger.e(classNotFoundException.getMessage());
                classNotFoundException.printStackTrace();
                return null;
            } catch (NoSuchMethodException noSuchMethodException) {
                HawkLogger.e(noSuchMethodException.getMessage());
                noSuchMethodException.printStackTrace();
                return null;
            } catch (InvocationTargetException invocationTargetException) {
                HawkLogger.e(invocationTargetException.getMessage());
                invocationTargetException.printStackTrace();
                return null;
            } catch (IllegalAccessException illegalAccessException) {
                HawkLogger.e(illegalAccessException.getMessage());
                illegalAccessException.printStackTrace();
                return null;
            } catch (Exception exception) {
                HawkLogger.e(exception.getMessage());
                exception.printStackTrace();
                return null;
            }
        }
    }
}

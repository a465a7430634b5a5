/*
 * Reaches methods and fields by class name through reflection. Any lookup failure, access failure
 * or exception thrown inside the invoked method is logged and returned as null, so a null result
 * can't be told apart from a member that really returns or holds null.
 */
package com.tencent.hawk.bridge;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

// 反射调用：失败时记日志并返回 null
public class RefInvoke {

    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] paramTypes, Object[] args) {
        try {
            Method method = Class.forName(className).getDeclaredMethod(methodName, paramTypes);
            // getDeclaredMethod finds only methods declared on that class itself, not inherited
            // ones; setAccessible opens private ones too.
            method.setAccessible(true);
            // The null receiver means only static methods succeed.
            return method.invoke(null, args);
        } catch (Exception e) {
            HawkLogger.e("invoke " + className + "." + methodName + " fail: " + e);
            return null;
        }
    }

    public static Object getFieldObject(String className, Object obj, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(obj);
        } catch (Exception e) {
            HawkLogger.e("get field " + className + "." + fieldName + " fail: " + e);
            return null;
        }
    }

    public static Object getStaticFieldObject(String className, String fieldName) {
        // With a null target, a static field is read; for an instance field, get throws and the
        // result is null.
        return getFieldObject(className, null, fieldName);
    }
}

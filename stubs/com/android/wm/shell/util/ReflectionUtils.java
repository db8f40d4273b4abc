// Stand-in for the window manager shell's reflection helpers com.android.wm.shell.util.ReflectionUtils
// (system UI): read a declared field or call a declared method; any failure gives null.
package com.android.wm.shell.util;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUtils {
    private static final String TAG = "ReflectionUtils";

    public static Object getValue(Class<?> cls, Object obj, String fieldName) {
        try {
            Field field = cls.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(obj);
        } catch (Exception e) {
            Log.w(TAG, "getValue " + fieldName + " failed: " + e);
            return null;
        }
    }

    public static Object methodInvoke(Object obj, String methodName, Class<?>[] parameterTypes,
            Object... args) {
        return obj == null ? null
                : methodInvoke(obj, obj.getClass(), methodName, parameterTypes, args);
    }

    public static Object methodInvoke(Object obj, Class<?> cls, String methodName,
            Class<?>[] parameterTypes, Object... args) {
        try {
            Method method = cls.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            return method.invoke(obj, args);
        } catch (Exception e) {
            Log.w(TAG, "methodInvoke " + methodName + " failed: " + e);
            return null;
        }
    }
}

/*
 * Reflection helpers that read and write static fields and call static or instance methods by
 * name, logging failures and returning null instead of throwing. The method helpers build the
 * parameter-type list from the arguments' runtime types through getValueClass. A method is found
 * only when its declared parameter types match that mapping exactly.
 */
package com.oplus.fancyicon.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtil {
    private static final String TAG = "OplusReflectUtil";

    /**
     * Reads a static field declared on clazz itself, not an inherited one, and setAccessible lets
     * private fields be read. A missing or inaccessible field is logged and gives null, which
     * looks the same as a field holding null.
     */
    public static Object getStaticFiledValues(Class clazz, String filedStr) {
        Object value = null;
        try {
            Field field = clazz.getDeclaredField(filedStr);
            if (field != null) {
                field.setAccessible(true);
                value = field.get(null);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            LogUtil.e(TAG, "getStaticFiledValues error : " + e.getMessage());
        }
        return value;
    }

    /**
     * Maps an argument to the parameter type used for lookup. Boxed Integer, Long, Float, Boolean
     * and Double become primitives, so a method declared with Integer is not found. For example,
     * args (5, "a") give (int, String). Unlisted types such as Short or Character, and null, fall
     * through to String.
     */
    private static Class<?> getValueClass(Object value) {
        if (value instanceof Integer) {
            return Integer.TYPE;
        }
        if (value instanceof Long) {
            return Long.TYPE;
        }
        if (value instanceof Float) {
            return Float.TYPE;
        }
        if (value instanceof Boolean) {
            return Boolean.TYPE;
        }
        if (value instanceof Double) {
            return Double.TYPE;
        }
        if (value instanceof String[]) {
            return String[].class;
        }
        if (value instanceof int[]) {
            return int[].class;
        }
        if (value instanceof long[]) {
            return long[].class;
        }
        if (value instanceof float[]) {
            return float[].class;
        }
        if (value instanceof double[]) {
            return double[].class;
        }
        if (value instanceof boolean[]) {
            return boolean[].class;
        }
        if (value instanceof Context) {
            return Context.class;
        }
        if (value instanceof Drawable) {
            return Drawable.class;
        }
        if (value instanceof PackageManager) {
            return PackageManager.class;
        }
        return String.class;
    }

    public static Object processStaticFun(Class clazz, String funcName, Object... args) {
        Object ret = null;
        // Only methods declared directly on clazz are searched. Any exception from the lookup or
        // from the invoked method is logged and gives null.
        if (TextUtils.isEmpty(funcName) || clazz == null) {
            return null;
        }
        try {
            if (args != null) {
                Class[] clss = new Class[args.length];
                for (int i = 0; i < clss.length; i++) {
                    clss[i] = getValueClass(args[i]);
                }
                Method method = clazz.getDeclaredMethod(funcName, clss);
                if (method != null) {
                    ret = method.invoke(null, args);
                }
            } else {
                // args is null only when the caller passes an explicit null. A call with no
                // arguments gets an empty array and takes the branch above.
                ret = clazz.getDeclaredMethod(funcName, null).invoke(null, null);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "processStaticFun e: " + e.getMessage());
        }
        return ret;
    }

    /**
     * Writes a static field declared on clazz, private ones included. A missing field or denied
     * access is only logged, leaving the field unchanged.
     */
    public static void setStaticFiledValues(Class clazz, String filedStr, Object parameter) {
        try {
            Field field = clazz.getDeclaredField(filedStr);
            if (field != null) {
                field.setAccessible(true);
                field.set(null, parameter);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            LogUtil.e(TAG, "setStaticFiledValues error : " + e.getMessage());
        }
    }

    /**
     * Invokes an instance method on target, searching declared methods from the runtime class up
     * through its superclasses. A null target ends up in the catch block and gives null.
     */
    public static Object processFun(Object target, String funcName, Object... args) {
        try {
            Object ret = null;
            Method method = null;
            Class clazz = target.getClass();
            if (args != null) {
                Class[] clss = new Class[args.length];
                for (int i = 0; i < clss.length; i++) {
                    clss[i] = getValueClass(args[i]);
                }
                // Walks from the runtime class up through its superclasses until one declares a
                // matching method. If none does, method stays null and null is returned.
                do {
                    if (clazz != null) {
                        try {
                            method = clazz.getDeclaredMethod(funcName, clss);
                            break;
                        } catch (NoSuchMethodException e) {
                            clazz = clazz.getSuperclass();
                        }
                    } else {
                        break;
                    }
                } while (clazz != null);
                if (method != null) {
                    ret = method.invoke(target, args);
                }
            } else {
                // The null-args path looks only at the runtime class, without the superclass walk.
                ret = clazz.getDeclaredMethod(funcName, null).invoke(target, null);
            }
            return ret;
        } catch (Exception e2) {
            LogUtil.e(TAG, "processFun error : " + e2.getMessage());
            return null;
        }
    }
}

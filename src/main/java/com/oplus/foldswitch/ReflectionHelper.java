/*
 * Reaches OplusWindowManager and TransitionInfo's extension data through reflection, so callers
 * keep working when those classes or members are absent. The class is looked up once when this
 * class loads, and the manager instance is cached on the first successful lookup. Failures are
 * caught and become a no-op or the value -1, instead of an exception passed to the caller.
 */
package com.oplus.foldswitch;

import android.util.Log;
import android.window.TransitionInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionHelper {
    private static final String TAG = "FSS_ReflectionHelper";
    /**
     * Null when the class does not exist; the register and unregister methods check this before
     * doing anything.
     */
    private static final Class<?> OPLUS_WINDOW_MANAGER_CLAZZ = findClass("android.view.OplusWindowManager");

    private static Object sOplusWindowManager;

    /**
     * Turns a missing class into null instead of an exception.
     */
    private static Class<?> findClass(String className) {
        Class<?> clazz;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            clazz = null;
        }
        return clazz;
    }

    /**
     * Caches the first instance it gets. Any exception, including one from a null class, leaves
     * the cache null, so the next call tries again.
     */
    private static Object getOplusWindowManager() {
        if (sOplusWindowManager == null) {
            try {
                Method method = OPLUS_WINDOW_MANAGER_CLAZZ.getDeclaredMethod("getInstance");
                method.setAccessible(true);
                sOplusWindowManager = method.invoke(null);
            } catch (Exception e) {
            }
        }
        return sOplusWindowManager;
    }

    public static void registerOplusFoldSwitchStateObserver(
            OplusFoldSwitchStateObserver observer) {
        if (OPLUS_WINDOW_MANAGER_CLAZZ == null) {
            return;
        }
        try {
            Method method =
                    OPLUS_WINDOW_MANAGER_CLAZZ.getDeclaredMethod(
                            "registerFoldSwitchStateObserver",
                            OplusFoldSwitchStateObserver.class);
            method.setAccessible(true);
            // If the instance lookup returned null, invoking this instance method throws, and the
            // catch below logs it.
            method.invoke(getOplusWindowManager(), observer);
        } catch (Exception e) {
            Log.d(TAG, "failed to register fold switch observer, error = " + e);
        }
    }

    public static void unregisterOplusFoldSwitchStateObserver(
            OplusFoldSwitchStateObserver observer) {
        if (OPLUS_WINDOW_MANAGER_CLAZZ == null) {
            return;
        }
        try {
            Method method =
                    OPLUS_WINDOW_MANAGER_CLAZZ.getDeclaredMethod(
                            "unregisterFoldSwitchStateObserver",
                            OplusFoldSwitchStateObserver.class);
            method.setAccessible(true);
            method.invoke(getOplusWindowManager(), observer);
        } catch (Exception e) {
            Log.d(TAG, "failed to unregister fold switch observer, error = " + e);
        }
    }

    /**
     * Follows the chain: field mExt, then getExtendedInfo(), then getFoldChangeType(). A null link
     * gives -1. getDeclaredField looks only at the runtime class itself, so a subclass of
     * TransitionInfo also ends in the exception path and returns -1.
     */
    public static int oplusTransitionExtendedInfoGetFoldChangeType(
            TransitionInfo transitionInfo) {
        if (transitionInfo == null) {
            return -1;
        }
        try {
            int foldChangeType = -1;
            Field declaredField = transitionInfo.getClass().getDeclaredField("mExt");
            declaredField.setAccessible(true);
            Object transitionExt = declaredField.get(transitionInfo);
            if (transitionExt != null) {
                Method declaredMethod = transitionExt.getClass().getDeclaredMethod("getExtendedInfo");
                declaredMethod.setAccessible(true);
                Object transitionExtendedInfo = declaredMethod.invoke(transitionExt);
                if (transitionExtendedInfo != null) {
                    Method foldChangeTypeMethod =
                            transitionExtendedInfo
                                    .getClass()
                                    .getDeclaredMethod("getFoldChangeType");
                    // The cast unboxes the result; a null return throws and is caught, giving -1.
                    foldChangeType = (int) foldChangeTypeMethod.invoke(transitionExtendedInfo);
                }
            }
            return foldChangeType;
        } catch (Exception e) {
            Log.d(TAG, "OplusTransitionExtendedInfo_getFoldChangeType: error = " + e);
            return -1;
        }
    }
}

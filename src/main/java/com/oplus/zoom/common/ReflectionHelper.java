/*
 * Calls methods on two platform classes that may not exist on a device, using reflection. Both
 * classes are looked up by name once, when this class is initialized. Each public method first
 * checks that its class was found. It then finds the target method by name and exact parameter
 * types, makes it accessible, and invokes it on a singleton that getOplusActivityManager or
 * getZoomTaskManagerInternal fetches lazily through a static getInstance and caches. Any failure
 * is caught and turned into a default result of 0, false or nothing, so callers cannot tell a
 * failure apart from a real result.
 */
package com.oplus.zoom.common;

import android.os.IBinder;
import android.window.WindowContainerToken;

import com.oplus.zoomwindow.IOplusZoomTaskListener;
import com.oplus.zoomwindow.OplusZoomTaskInfo;

import java.lang.reflect.Method;

/**
 * call the OPlus API by reflection
 *
 */
public class ReflectionHelper {
    private static final String TAG = "ReflectionHelper";
    /**
     * Both class fields are resolved during static initialization and stay null when the lookup
     * fails, which is why every public method tests them before doing anything else.
     */
    private static final Class<?> sZoomManagerClazz = findClass("com.oplus.zoomwindow.OplusZoomTaskManagerInternal");
    private static final Class<?> sOplusActivityManagerClazz = findClass("android.app.OplusActivityManager");

    /**
     * Set on the first successful getInstance call and reused afterwards; while it is still null,
     * each call retries the lookup.
     */
    private static Object sOplusActivityManager;

    private static Object sZoomTaskManagerInternal;

    public static int OplusActivityManager_getRenderThreadTid(int pid) {
        if (sOplusActivityManagerClazz == null) {
            return 0;
        }
        try {
            Method declaredMethod = sOplusActivityManagerClazz.getDeclaredMethod("getRenderThreadTid",
                    Integer.TYPE);
            declaredMethod.setAccessible(true);
            // If invoke returns null, unboxing it throws; that exception and any lookup or
            // invocation error are all caught by the handler below, which returns 0.
            return ((Integer) declaredMethod.invoke(getOplusActivityManager(), Integer.valueOf(pid))).intValue();
        } catch (Throwable ignored) {
            return 0;
        }
    }

    public static boolean OplusActivityManager_setInputConsumerEnabled(boolean enabled) {
        if (sOplusActivityManagerClazz == null) {
            return false;
        }
        try {
            Method declaredMethod = sOplusActivityManagerClazz.getDeclaredMethod("setInputConsumerEnabled",
                    Boolean.TYPE);
            declaredMethod.setAccessible(true);
            return ((Boolean) declaredMethod.invoke(getOplusActivityManager(), Boolean.valueOf(enabled))).booleanValue();
        } catch (Throwable e) {
            // Unlike getRenderThreadTid, this method prints the stack trace on failure before
            // returning false.
            e.printStackTrace();
            return false;
        }
    }

    public static void OplusZoomTaskManager_onTransitionEnd(int transitionType) {
        if (sZoomManagerClazz == null) {
            return;
        }
        try {
            Method declaredMethod = sZoomManagerClazz.getDeclaredMethod("onTransitionEnd",
                    Integer.TYPE);
            declaredMethod.setAccessible(true);
            // The int is boxed to match the Integer.TYPE parameter given to getDeclaredMethod; a
            // mismatch there throws NoSuchMethodException, which is silently ignored.
            declaredMethod.invoke(getZoomTaskManagerInternal(), Integer.valueOf(transitionType));
        } catch (Throwable ignored) {
        }
    }

    public static void OplusZoomTaskManager_onTransitionStart() {
        if (sZoomManagerClazz == null) {
            return;
        }
        try {
            Method declaredMethod = sZoomManagerClazz.getDeclaredMethod("onTransitionStart");
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(getZoomTaskManagerInternal());
        } catch (Throwable e) {
            // This is the only zoom-manager call that reports its failure, and it logs only the
            // exception message.
            LogD.e(TAG, "OplusZoomTaskManager_onTransitionStart error:" + e.getMessage());
        }
    }

    public static void OplusZoomTaskManager_onZoomRotateChanged(int fromRotation, int toRotation, OplusZoomTaskInfo oplusZoomTaskInfo) {
        if (sZoomManagerClazz == null) {
            return;
        }
        try {
            // The parameter types listed here must match the target's signature exactly and in
            // this order, or the lookup throws and the call is silently dropped.
            Method declaredMethod = sZoomManagerClazz.getDeclaredMethod("onZoomRotateChanged",
                    Integer.TYPE, Integer.TYPE, OplusZoomTaskInfo.class);
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(getZoomTaskManagerInternal(), Integer.valueOf(fromRotation), Integer.valueOf(toRotation), oplusZoomTaskInfo);
        } catch (Throwable ignored) {
        }
    }

    public static void OplusZoomTaskManager_onZoomStateChanged(OplusZoomTaskInfo oplusZoomTaskInfo) {
        if (sZoomManagerClazz == null) {
            return;
        }
        try {
            Method declaredMethod = sZoomManagerClazz.getDeclaredMethod("onZoomStateChanged",
                    OplusZoomTaskInfo.class);
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(getZoomTaskManagerInternal(), oplusZoomTaskInfo);
        } catch (Throwable ignored) {
        }
    }

    public static boolean OplusZoomTaskManager_registerZoomTaskListener(IOplusZoomTaskListener iOplusZoomTaskListener) {
        if (sZoomManagerClazz == null) {
            return false;
        }
        try {
            Method declaredMethod = sZoomManagerClazz.getDeclaredMethod("registerZoomTaskListener",
                    IOplusZoomTaskListener.class);
            declaredMethod.setAccessible(true);
            // Returns false both when the target returns false and when any step fails.
            return ((Boolean) declaredMethod.invoke(getZoomTaskManagerInternal(), iOplusZoomTaskListener))
                    .booleanValue();
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static void OplusZoomTaskManager_requestChangeZoomTask(WindowContainerToken windowContainerToken, int action, boolean flag) {
        if (sZoomManagerClazz == null) {
            return;
        }
        try {
            Method declaredMethod = sZoomManagerClazz.getDeclaredMethod("requestChangeZoomTask",
                    WindowContainerToken.class, Integer.TYPE, Boolean.TYPE);
            declaredMethod.setAccessible(true);
            // Both the int and the boolean are boxed to fit the primitive parameter types used in
            // the lookup above.
            declaredMethod.invoke(getZoomTaskManagerInternal(), windowContainerToken, Integer.valueOf(action),
                    Boolean.valueOf(flag));
        } catch (Throwable ignored) {
        }
    }

    public static void OplusZoomTaskManager_setInputToken(WindowContainerToken windowContainerToken, IBinder iBinder) {
        if (sZoomManagerClazz == null) {
            return;
        }
        try {
            Method declaredMethod = sZoomManagerClazz.getDeclaredMethod("setInputToken",
                    WindowContainerToken.class, IBinder.class);
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(getZoomTaskManagerInternal(), windowContainerToken, iBinder);
        } catch (Throwable ignored) {
        }
    }

    /**
     * A false result covers a missing class, a missing method and a failed call alike, so callers
     * see the same answer for all three.
     */
    public static boolean OplusZoomTaskManager_supportZoomTaskController() {
        if (sZoomManagerClazz == null) {
            return false;
        }
        try {
            Method declaredMethod = sZoomManagerClazz.getDeclaredMethod("supportZoomTaskController");
            declaredMethod.setAccessible(true);
            return ((Boolean) declaredMethod.invoke(getZoomTaskManagerInternal())).booleanValue();
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean OplusZoomTaskManager_unregisterZoomTaskListener(IOplusZoomTaskListener iOplusZoomTaskListener) {
        if (sZoomManagerClazz == null) {
            return false;
        }
        try {
            Method declaredMethod = sZoomManagerClazz.getDeclaredMethod("unregisterZoomTaskListener",
                    IOplusZoomTaskListener.class);
            declaredMethod.setAccessible(true);
            // Returns false for a target result of false and for any failure, as in
            // registerZoomTaskListener.
            return ((Boolean) declaredMethod.invoke(getZoomTaskManagerInternal(), iOplusZoomTaskListener))
                    .booleanValue();
        } catch (Throwable ignored) {
            return false;
        }
    }

    // Returns null when the class is not available on this device
    private static Class<?> findClass(String clazzPath) {
        try {
            // Only ClassNotFoundException is caught here; other errors thrown by Class.forName
            // escape and fail the static initialization of this class.
            return Class.forName(clazzPath);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Object getOplusActivityManager() {
        // There is no synchronization, so two threads making the first call at the same time may
        // both call getInstance, and the last write wins.
        if (sOplusActivityManager == null) {
            try {
                // This runs only after the caller has checked that the class is non-null, so it
                // does not fail on a missing class.
                Method declaredMethod = sOplusActivityManagerClazz.getDeclaredMethod("getInstance");
                declaredMethod.setAccessible(true);
                // Passing null as the receiver works only for a static method; any exception
                // leaves the field null, and the caller's own invoke then fails and is caught
                // there.
                sOplusActivityManager = declaredMethod.invoke(null);
            } catch (Throwable ignored) {
            }
        }
        return sOplusActivityManager;
    }

    private static Object getZoomTaskManagerInternal() {
        if (sZoomTaskManagerInternal == null) {
            try {
                // This is reached only through public methods that already checked
                // sZoomManagerClazz for null.
                Method declaredMethod = sZoomManagerClazz.getDeclaredMethod("getInstance");
                declaredMethod.setAccessible(true);
                // If this fails, the cached field stays null and the next call tries getInstance
                // again.
                sZoomTaskManagerInternal = declaredMethod.invoke(null);
            } catch (Throwable ignored) {
            }
        }
        return sZoomTaskManagerInternal;
    }
}

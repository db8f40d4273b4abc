/*
 * Reaches two system classes through reflection. One reads a transition flag through a helper. The
 * other finds a zoom-window manager class by name, caches the object returned by its getInstance,
 * and calls recentAnimationFinished on it. Failures are logged and turned into false instead of
 * being thrown.
 */
package com.oplus.systemui.shared.system;

import android.graphics.Rect;
import android.os.Bundle;
import android.window.TransitionInfo;

import com.android.wm.shell.WMShellBooster;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.transition.OplusTransitionReflectionHelper;

import java.lang.reflect.Method;

/** @hide */
public final class ReflectionUtils {
    /**
     * @hide
     */
    public static final class OplusRemoteInterruptManager {

        private static final String GET_IS_FROM_HOME = "getIsFromHome";

        private OplusRemoteInterruptManager() {}
        /**
         * Reads the isFromHome flag of the transition through its extension, false if unavailable.
         */
        public static boolean getIsFromHome(TransitionInfo info) {
            Boolean result = (Boolean) OplusTransitionReflectionHelper.methodInvokeOnExt(info,
                    GET_IS_FROM_HOME, null);
            // A null result, when the helper cannot resolve the extension, becomes false.
            return result != null && result;
        }
    }

    public static final class OplusZoomTaskManager {

        /**
         * Checked for null before use in recentAnimationFinished.
         */
        private static final Class CLASS_ZOOM_MANAGER =
                WMShellBooster.findClass("com.oplus.zoomwindow.OplusZoomTaskManagerInternal");
        private static Object sZoomTaskManagerInternal;

        private OplusZoomTaskManager() {}

        private static Object getZoomTaskManagerInternal() {
            // The instance is cached after the first success; after a failure the field stays null
            // and the lookup runs again on the next call.
            if (sZoomTaskManagerInternal == null) {
                try {
                    Method getInstance = CLASS_ZOOM_MANAGER.getDeclaredMethod("getInstance");
                    getInstance.setAccessible(true);
                    sZoomTaskManagerInternal = getInstance.invoke(null);
                } catch (Exception e) {
                    LogUtils.e("OplusZoomTaskManager",
                            "Failed to call getZoomTaskManagerInternal", e);
                }
            }
            return sZoomTaskManagerInternal;
        }

        /**
         * @hide
         */
        public static boolean recentAnimationFinished(int pid, int uid, Rect pipBounds,
                int direction, Bundle extras, boolean fromFold, boolean callbackRecentsAnim) {
            if (CLASS_ZOOM_MANAGER == null) {
                return false;
            }
            try {
                // Looked up on every call; if the instance is null, invoking this instance method
                // throws, which is caught and yields false.
                Method recentAnimationFinished = CLASS_ZOOM_MANAGER.getDeclaredMethod(
                        "recentAnimationFinished", int.class, int.class, Rect.class, int.class,
                        Bundle.class, boolean.class, boolean.class);
                recentAnimationFinished.setAccessible(true);
                // The boxed Boolean returned by invoke is unboxed here.
                return (boolean) recentAnimationFinished.invoke(getZoomTaskManagerInternal(),
                        pid, uid, pipBounds, direction, extras, fromFold, callbackRecentsAnim);
            } catch (Exception e) {
                LogUtils.e("OplusZoomTaskManager",
                        "Failed to call recentAnimationFinished", e);
            }
            return false;
        }

    }
}

/*
 * Exposes hidden window-manager extensions through static wrappers that reach them by reflection,
 * so a missing class, method or instance turns into a default value instead of an error. Two
 * classes are looked up by name once, when this class is initialized. Each flexible-window and
 * split-screen wrapper first returns its default if its class is null. Otherwise it looks up the
 * target method by name and exact parameter types, makes it accessible, and invokes it on a lazily
 * cached singleton. The remaining wrappers resolve their methods on the runtime class of an
 * argument or instance instead.
 */
package com.oplus.splitscreen;

import android.app.TaskInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.RemoteAnimationDefinition;
import android.view.SurfaceControl;
import android.window.TransitionInfo;

import com.oplus.flexiblewindow.FlexibleWindowManager;
import com.oplus.zoom.common.ZoomDCSManager;
import com.oplus.zoomwindow.OplusZoomWindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class ReflectionHelper {
    /**
     * Set during static initialization, so the lookup happens only once per class load. It is null
     * when the class cannot be found, and every FlexibleWindowManager_ wrapper tests it first and
     * returns its default value.
     */
    private static final Class<?> sFlexibleWindowClazz =
            findClass("com.oplus.flexiblewindow.FlexibleWindowManager");
    /**
     * Loaded the same way as sFlexibleWindowClazz. Each OplusSplitScreenManager_ wrapper tests it
     * for null before doing any reflection, and getSplitScreenManagerInternal invokes its static
     * getInstance through it.
     */
    private static final Class<?> sOSSMIClazz =
            findClass("com.oplus.splitscreen.OplusSplitScreenManagerInternal");
    /**
     * Default returned by FlexibleWindowManager_getFlexibleMinimizedTaskId both when the class is
     * missing and when the reflective call fails, so callers cannot tell the two cases apart.
     */
    private static final int INVALID_TASK_ID = -1;

    /**
     * Cached receiver for every split-screen wrapper. It is assigned only inside the lookup, so a
     * null result leaves it null and the next call tries again.
     */
    private static Object sOplusSplitScreenManagerInternal;
    private static Object sFlexibleWindowManager;
    /**
     * Holds the runtime class of the zoom window manager instance, captured on the first
     * hideZoomWindow call and reused afterwards.
     */
    private static Class<?> sOplusZoomWindowManager;

    /**
     * Class.forName also initializes the named class. Only ClassNotFoundException is caught,
     * printed and mapped to null; any other error raised by loading would escape into this class's
     * own static initialization.
     */
    private static Class<?> findClass(String cls) {
        try {
            return Class.forName(cls);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /*
     * FlexibleWindowManager
     */

    private static Object getFlexibleWindowManager() {
        // getInstance is a direct compiled call, but it sits inside a Throwable catch, so a
        // linkage error from a class absent at runtime is swallowed. The field then stays null and
        // the lookup is retried on the next call.
        if (sFlexibleWindowManager  == null) {
            try {
                sFlexibleWindowManager = FlexibleWindowManager.getInstance();
            } catch (Throwable e) {
                // ignore
            }
        }
        return sFlexibleWindowManager;
    }

    /**
     * Pattern shared by the wrappers below: getDeclaredMethod finds only a method declared on that
     * exact class with exactly these parameter types, and the lookup is repeated on every call
     * rather than cached. If the instance is null, invoking an instance method throws
     * NullPointerException, which is caught. Unboxing a null result also throws, so both cases
     * yield false.
     */
    public static boolean FlexibleWindowManager_isInFlexibleEmbedded(TaskInfo taskInfo) {
        if (sFlexibleWindowClazz == null) {
            return false;
        }
        try {
            Method targetMethod = sFlexibleWindowClazz.getDeclaredMethod(
                    "isInFlexibleEmbedded", TaskInfo.class);
            targetMethod.setAccessible(true);
            return (boolean) targetMethod.invoke(getFlexibleWindowManager(), taskInfo);
        } catch (Throwable e) {
            // ignore
        }
        return false;
    }

    /**
     * Void wrapper: a missing class, a failed lookup and an exception thrown by the target all end
     * silently, so the caller gets no sign that the event was not delivered.
     */
    public static void FlexibleWindowManager_notifyFlexibleTaskEvent(int taskId, int event,
            Bundle extras) {
        if (sFlexibleWindowClazz == null) {
            return;
        }
        try {
            Method targetMethod = sFlexibleWindowClazz.getDeclaredMethod(
                    "notifyFlexibleTaskEvent", int.class, int.class, Bundle.class);
            targetMethod.setAccessible(true);
            targetMethod.invoke(getFlexibleWindowManager(), taskId, event, extras);
        } catch (Throwable e) {
            // ignore
        }
    }

    public static boolean FlexibleWindowManager_isFlexibleTaskEnabled(int taskId) {
        if (sFlexibleWindowClazz == null) {
            return false;
        }
        try {
            Method targetMethod = sFlexibleWindowClazz.getDeclaredMethod(
                    "isFlexibleTaskEnabled", int.class);
            targetMethod.setAccessible(true);
            return (boolean) targetMethod.invoke(getFlexibleWindowManager(), taskId);
        } catch (Throwable e) {
            // ignore
        }
        return false;
    }

    /**
     * The cast only checks that the result is a List. The element type is erased, so a list
     * holding non-Integer values would fail only when an element is read as Integer by the caller.
     */
    public static List<Integer> FlexibleWindowManager_getEmbeddedChildren(int parentTaskid) {
        if (sFlexibleWindowClazz == null) {
            return null;
        }
        try {
            Method targetMethod = sFlexibleWindowClazz.getDeclaredMethod(
                    "getEmbeddedChildren", int.class);
            targetMethod.setAccessible(true);
            return (List<Integer>) targetMethod.invoke(getFlexibleWindowManager(), parentTaskid);
        } catch (Throwable e) {
            // ignore
        }
        return null;
    }

    public static void FlexibleWindowManager_exitFlexibleEmbeddedTask(int taskId) {
        if (sFlexibleWindowClazz == null) {
            return;
        }
        try {
            Method targetMethod = sFlexibleWindowClazz.getDeclaredMethod(
                    "exitFlexibleEmbeddedTask", int.class);
            targetMethod.setAccessible(true);
            targetMethod.invoke(getFlexibleWindowManager(), taskId);
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * The boxed Integer result is unboxed. Any failure, including a null result that makes the
     * unboxing throw, falls through to INVALID_TASK_ID (-1).
     */
    public static int FlexibleWindowManager_getFlexibleMinimizedTaskId() {
        if (sFlexibleWindowClazz == null) {
            return INVALID_TASK_ID;
        }
        try {
            Method targetMethod = sFlexibleWindowClazz.getDeclaredMethod(
                    "getFlexibleMinimizedTaskId");
            targetMethod.setAccessible(true);
            return (int) targetMethod.invoke(getFlexibleWindowManager());
        } catch (Throwable e) {
            // ignore
        }
        return INVALID_TASK_ID;
    }

    /**
     * null means one of three things: the class is absent, the call failed, or the target itself
     * returned null. Callers must treat all three the same way.
     */
    public static Rect FlexibleWindowManager_adjustEndAbsForFlexibleMinimize() {
        if (sFlexibleWindowClazz == null) {
            return null;
        }
        try {
            Method targetMethod = sFlexibleWindowClazz.getDeclaredMethod(
                    "adjustEndAbsForFlexibleMinimize");
            targetMethod.setAccessible(true);
            return (Rect) targetMethod.invoke(getFlexibleWindowManager());
        } catch (Throwable e) {
            // ignore
        }
        return null;
    }

    /**
     * Unlike its neighbours, this catches Exception rather than Throwable. Errors such as
     * NoClassDefFoundError therefore propagate to the caller, while ordinary failures print a
     * stack trace and return false.
     */
    public static boolean FlexibleWindowManager_isInAppInnerSplitScreen(int taskId) {
        if (sFlexibleWindowClazz == null) return false;
        try {
            Method targetMethod = sFlexibleWindowClazz.getDeclaredMethod(
                    "isInAppInnerSplitScreen", int.class);
            targetMethod.setAccessible(true);
            return (boolean) targetMethod.invoke(getFlexibleWindowManager(), taskId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The only flexible-window wrapper without a try block. NoSuchMethodException,
     * IllegalAccessException, and an InvocationTargetException wrapping whatever the target threw
     * all reach the caller. A null class still returns silently, so the caller sees nothing either
     * way in that case.
     */
    public static void FlexibleWindowManager_startDragFullscreenAnimation(Bundle afterBundle,
            FlexibleWindowManager.IFullscreenDragAnimationCallback callback) throws Exception {
        if (sFlexibleWindowClazz == null) return;
        Method targetMethod = sFlexibleWindowClazz.getDeclaredMethod(
                "startDragFullscreenAnimation", Bundle.class,
                FlexibleWindowManager.IFullscreenDragAnimationCallback.class);
        targetMethod.setAccessible(true);
        targetMethod.invoke(getFlexibleWindowManager(), afterBundle, callback);
    }

    public static boolean FlexibleWindowManager_isSupportPocketStudio(Context context) {
        if (sFlexibleWindowClazz == null) {
            return false;
        }
        try {
            Method targetMethod = sFlexibleWindowClazz.getDeclaredMethod(
                    "isSupportPocketStudio", Context.class);
            targetMethod.setAccessible(true);
            return (boolean) targetMethod.invoke(getFlexibleWindowManager(), context);
        } catch (Throwable e) {
            // ignore
        }
        return false;
    }

    /**
     * The int passed in is handed straight to the target; no task-id validation happens here.
     */
    public static boolean FlexibleWindowManager_isInPocketStudio(int rootTaskid) {
        if (sFlexibleWindowClazz == null) {
            return false;
        }
        try {
            Method targetMethod = sFlexibleWindowClazz.getDeclaredMethod(
                    "isInPocketStudio", int.class);
            targetMethod.setAccessible(true);
            return (boolean) targetMethod.invoke(getFlexibleWindowManager(), rootTaskid);
        } catch (Throwable e) {
            // ignore
        }
        return false;
    }

    /*
     * OplusSplitScreenManagerInternal
     */

    private static Object getSplitScreenManagerInternal() {
        // getInstance is invoked with a null receiver, which works only because it is resolved as
        // a static method. If sOSSMIClazz is null, the lookup throws NullPointerException, which
        // is swallowed and leaves the cache null.
        if (sOplusSplitScreenManagerInternal  == null) {
            try {
                Method targetMethod = sOSSMIClazz.getDeclaredMethod("getInstance");
                targetMethod.setAccessible(true);
                sOplusSplitScreenManagerInternal = targetMethod.invoke(null);
            } catch (Throwable e) {
                // ignore
            }
        }
        return sOplusSplitScreenManagerInternal;
    }

    /**
     * This failure path prints the stack trace, while many later wrappers swallow failures
     * silently. That matters when diagnosing a false result from logs.
     */
    public static boolean OplusSplitScreenManager_isTopActivityFinishDraw(int taskId) {
        if (sOSSMIClazz == null) {
            return false;
        }
        try {
            Method targetMethod = sOSSMIClazz.getDeclaredMethod(
                    "isTopActivityFinishDraw", int.class);
            targetMethod.setAccessible(true);
            return (boolean) targetMethod.invoke(getSplitScreenManagerInternal(), taskId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns -1 both when the class is missing and when the call fails. This is the same value as
     * INVALID_TASK_ID, written as a literal.
     */
    public static int OplusSplitScreenManager_getLastLayerForTask(int taskId) {
        if (sOSSMIClazz == null) {
            return -1;
        }
        try {
            Method targetMethod = sOSSMIClazz.getDeclaredMethod(
                    "getLastLayerForTask", int.class);
            targetMethod.setAccessible(true);
            return (int) targetMethod.invoke(getSplitScreenManagerInternal(), taskId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * The map keys and rectangles come entirely from the target method. The cast checks only that
     * the result is a Map, so key and value types are not verified here.
     */
    public static Map<String, Rect> OplusSplitScreenManager_calculateThreeLayoutRects(
            int rootId, Intent thirdIntent, int thirdPosition) {
        if (sOSSMIClazz == null) {
            return null;
        }
        try {
            Method targetMethod = sOSSMIClazz.getDeclaredMethod(
                    "calculateThreeLayoutRects", int.class, Intent.class, int.class);
            targetMethod.setAccessible(true);
            return (Map<String, Rect>) targetMethod.invoke(
                    getSplitScreenManagerInternal(), rootId, thirdIntent, thirdPosition);
        } catch (Throwable e) {
            //ignore
        }
        return null;
    }

    public static void OplusSplitScreenManager_updateEnterNormalType(int type) {
        if (sOSSMIClazz == null) return;
        try {
            Method targetMethod = sOSSMIClazz.getDeclaredMethod(
                    "updateEnterNormalType", int.class);
            targetMethod.setAccessible(true);
            targetMethod.invoke(getSplitScreenManagerInternal(), type);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * ZoomDCSManager.onPocketStudioTrigger runs only after invoke returns normally. If the split
     * call throws, the trigger is skipped. An exception from the trigger itself is swallowed by
     * the same catch.
     */
    public static void OplusSplitScreenManager_startReplaceSplitWhenNormal(
            int taskId, Intent intent, int position, int expectType) {
        if (sOSSMIClazz == null) return;
        try {
            Method targetMethod = sOSSMIClazz.getDeclaredMethod("startReplaceSplitWhenNormal",
                    int.class, Intent.class, int.class, int.class);
            targetMethod.setAccessible(true);
            targetMethod.invoke(getSplitScreenManagerInternal(), taskId, intent,
                    position, expectType);
            ZoomDCSManager.onPocketStudioTrigger("zoom_drag", "two");
        } catch (Throwable e) {
            //ignore
        }
    }

    /**
     * false covers a missing class, a failed call and a genuine refusal by the target alike.
     */
    public static boolean OplusSplitScreenManager_requestToAppInnerSplit(int taskId) {
        if (sOSSMIClazz == null) {
            return false;
        }
        try {
            Method targetMethod = sOSSMIClazz.getDeclaredMethod("requestToAppInnerSplit",
                    int.class);
            targetMethod.setAccessible(true);
            return (boolean) targetMethod.invoke(getSplitScreenManagerInternal(), taskId);
        } catch (Throwable e) {
            //ignore
        }
        return false;
    }

    public static void OplusSplitScreenManager_setOverrideRemoteAnimations(
            RemoteAnimationDefinition definition) {
        if (sOSSMIClazz == null) {
            return;
        }
        try {
            Method targetMethod = sOSSMIClazz.getDeclaredMethod("setOverrideRemoteAnimations",
                    RemoteAnimationDefinition.class);
            targetMethod.setAccessible(true);
            targetMethod.invoke(getSplitScreenManagerInternal(), definition);
        } catch (Throwable e) {
            //ignore
        }
    }

    /**
     * Same contract as calculateThreeLayoutRects: a map from the target, or null on any failure.
     */
    public static Map<String, Rect> OplusSplitScreenManager_getCurrentEmbeddedRects(int rootId) {
        if (sOSSMIClazz == null) {
            return null;
        }
        try {
            Method targetMethod = sOSSMIClazz.getDeclaredMethod(
                    "getCurrentEmbeddedRects", int.class);
            targetMethod.setAccessible(true);
            return (Map<String, Rect>) targetMethod.invoke(getSplitScreenManagerInternal(), rootId);
        } catch (Throwable e) {
            //ignore
        }
        return null;
    }

    public static void OplusSplitScreenManager_setSplitTasksState(
            int rootId, int state, boolean substate) {
        if (sOSSMIClazz == null) {
            return;
        }
        try {
            Method targetMethod = sOSSMIClazz.getDeclaredMethod("setSplitTasksState",
                    int.class, int.class, boolean.class);
            targetMethod.setAccessible(true);
            targetMethod.invoke(getSplitScreenManagerInternal(), rootId, state, substate);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * onlyCalculateLayout is forwarded unchanged. Whether the target merely computes rectangles or
     * also applies them is decided there, not here.
     */
    public static Map<String, Rect> OplusSplitScreenManager_calculateReplaceLayoutRects(
            int replaceType, Intent fourthIntent, int fourthPosition, boolean onlyCalculateLayout) {
        if (sOSSMIClazz == null) {
            return null;
        }
        try {
            Method targetMethod = sOSSMIClazz.getDeclaredMethod(
                    "calculateReplaceLayoutRects",
                    int.class, Intent.class, int.class, boolean.class);
            targetMethod.setAccessible(true);
            return (Map<String, Rect>) targetMethod.invoke(
                    getSplitScreenManagerInternal(), replaceType, fourthIntent,
                    fourthPosition, onlyCalculateLayout);
        } catch (Throwable e) {
            //ignore
        }
        return null;
    }

    /**
     * Both parameters are int, so swapping type and taskId at a call site still compiles and still
     * resolves the method. Argument order must match the target's signature by convention alone.
     */
    public static Rect OplusSplitScreenManager_getCurrentRectForTask(int type, int taskId) {
        if (sOSSMIClazz == null) {
            return null;
        }
        try {
            Method targetMethod = sOSSMIClazz.getDeclaredMethod("getCurrentRectForTask",
                    int.class, int.class);
            targetMethod.setAccessible(true);
            return (Rect) targetMethod.invoke(getSplitScreenManagerInternal(), type, taskId);
        } catch (Throwable e) {
            //ignore
        }
        return null;
    }

    /**
     * With no parameter types given, getDeclaredMethod matches only a zero-argument overload of
     * this name.
     */
    public static void OplusSplitScreenManager_transferTouchToStatusBar() {
        if (sOSSMIClazz == null) {
            return;
        }
        try {
            Method targetMethod = sOSSMIClazz.getDeclaredMethod("transferTouchToStatusBar");
            targetMethod.setAccessible(true);
            targetMethod.invoke(getSplitScreenManagerInternal());
        } catch (Throwable e) {
            //ignore
        }
    }

    /**
     * Unboxing the result means a null return from the target is reported as false.
     */
    public static boolean OplusSplitScreenManager_moveChildrenTaskToBack(int taskId) {
        if (sOSSMIClazz == null) {
            return false;
        }
        try {
            Method targetMethod = sOSSMIClazz.getDeclaredMethod("moveChildrenTaskToBack",
                    int.class);
            targetMethod.setAccessible(true);
            return (boolean) targetMethod.invoke(getSplitScreenManagerInternal(), taskId);
        } catch (Throwable e) {
            //ignore
        }
        return false;
    }

    public static void OplusSplitScreenManager_setTaskStateToGestureAnimation(int taskId,
            boolean state) {
        if (sOSSMIClazz == null) {
            return;
        }
        try {
            Method targetMethod = sOSSMIClazz.getDeclaredMethod("setTaskStateToGestureAnimation",
                    int.class, boolean.class);
            targetMethod.setAccessible(true);
            targetMethod.invoke(getSplitScreenManagerInternal(), taskId, state);
        } catch (Throwable e) {
            //ignore
        }
    }

    public static void OplusSplitScreenManager_setSplitRootTaskAlwaysOnTop(
            boolean isAlwaysOnTop) {
        if (sOSSMIClazz == null) {
            return;
        }
        try {
            Method targetMethod = sOSSMIClazz.getDeclaredMethod("setSplitRootTaskAlwaysOnTop",
                    boolean.class);
            targetMethod.setAccessible(true);
            targetMethod.invoke(getSplitScreenManagerInternal(), isAlwaysOnTop);
        } catch (Throwable e) {
            //ignore
        }
    }

    /**
     * Resolves the method on t's runtime class, and getDeclaredMethod does not search
     * superclasses, so the method must be declared on that exact class. A null t makes getClass
     * throw NullPointerException, which is caught here as an Exception and printed.
     */
    public static void setCornerRadiusExt(SurfaceControl.Transaction t,
            SurfaceControl leash, float radius, float prevRadius) {
        try {
            Method targetMethod = t.getClass().getDeclaredMethod("setCornerRadiusExt",
                    SurfaceControl.class, float.class, float.class);
            targetMethod.setAccessible(true);
            targetMethod.invoke(t, leash, radius, prevRadius);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The float radius is boxed for invoke and unboxed again to match the float.class parameter.
     * Failures are silent.
     */
    public static void OplusSplitScreenManager_startZoomWindowFromSplit(int taskId, Rect bounds,
            float radius) {
        if (sOSSMIClazz == null) {
            return;
        }
        try {
            Method targetMethod = sOSSMIClazz.getDeclaredMethod("startZoomWindowFromSplit",
                    int.class, Rect.class, float.class);
            targetMethod.setAccessible(true);
            targetMethod.invoke(getSplitScreenManagerInternal(), taskId, bounds, radius);
        } catch (Throwable e) {
            //ignore
        }
    }

    /**
     * Failures are printed rather than swallowed silently.
     */
    public static void OplusSplitScreenManager_hideTargetSplashScreen(int launchTaskId) {
        if (sOSSMIClazz == null) {
            return;
        }
        try {
            Method targetMethod = sOSSMIClazz.getDeclaredMethod("hideTargetSplashScreen",
                    int.class);
            targetMethod.setAccessible(true);
            targetMethod.invoke(getSplitScreenManagerInternal(), launchTaskId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void OplusSplitScreenManager_setSplitControlBarRegion(Rect dockRegion,
            boolean expand) {
        if (sOSSMIClazz == null) {
            return;
        }
        try {
            Method targetMethod = sOSSMIClazz.getDeclaredMethod("setSplitControlBarRegion",
                    Rect.class, boolean.class);
            targetMethod.setAccessible(true);
            targetMethod.invoke(getSplitScreenManagerInternal(), dockRegion, expand);
        } catch (Throwable e) {
            //ignore
        }
    }

    /**
     * The connection object is passed through as is. A failed registration is silent, so the
     * caller cannot learn that the divider was never registered.
     */
    public static void OplusSplitScreenManager_registerStackDivider(
            Context context, IOplusStackDividerConnection connection) {
        if (sOSSMIClazz == null) {
            return;
        }
        try {
            Method targetMethod = sOSSMIClazz.getDeclaredMethod(
                    "registerStackDivider", Context.class, IOplusStackDividerConnection.class);
            targetMethod.setAccessible(true);
            targetMethod.invoke(getSplitScreenManagerInternal(), context, connection);
        } catch (Throwable e) {
            //ignore
        }
    }

    public static void OplusSplitScreenManager_setWallpaperVisible(boolean show) {
        if (sOSSMIClazz == null) {
            return;
        }
        try {
            Method targetMethod = sOSSMIClazz.getDeclaredMethod("setWallpaperVisible",
                    boolean.class);
            targetMethod.setAccessible(true);
            targetMethod.invoke(getSplitScreenManagerInternal(), show);
        } catch (Throwable e) {
            //ignore
        }
    }

    /**
     * Mirrors startReplaceSplitWhenNormal. The trigger is sent with "three" instead of "two", and
     * again only when the split call returns without throwing.
     */
    public static void OplusSplitScreenManager_startThreeSplitFromNormal(
            int taskId, Intent intent, int position) {
        if (sOSSMIClazz == null) {
            return;
        }
        try {
            Method targetMethod = sOSSMIClazz.getDeclaredMethod(
                    "startThreeSplitFromNormal", int.class, Intent.class, int.class);
            targetMethod.setAccessible(true);
            targetMethod.invoke(getSplitScreenManagerInternal(), taskId, intent, position);
            ZoomDCSManager.onPocketStudioTrigger("zoom_drag", "three");
        } catch (Throwable e) {
            //ignore
        }
    }

    public static void OplusSplitScreenManager_setSplitRequestedOrientation(int orientation) {
        if (sOSSMIClazz == null) {
            return;
        }
        try {
            Method targetMethod = sOSSMIClazz.getDeclaredMethod("setSplitRequestedOrientation",
                    int.class);
            targetMethod.setAccessible(true);
            targetMethod.invoke(getSplitScreenManagerInternal(), orientation);
        } catch (Throwable e) {
            //ignore
        }
    }

    /**
     * Returns the target's SurfaceControl, or null on any failure or when the class is absent.
     */
    public static SurfaceControl OplusSplitScreenManager_getWallpaperDisplayAreaSurface() {
        if (sOSSMIClazz == null) {
            return null;
        }
        try {
            Method targetMethod = sOSSMIClazz.getDeclaredMethod("getWallpaperDisplayAreaSurface");
            targetMethod.setAccessible(true);
            return (SurfaceControl) targetMethod.invoke(getSplitScreenManagerInternal());
        } catch (Throwable e) {
            //ignore
        }
        return null;
    }

    public static void OplusSplitScreenManager_maintainSplitToZoomTaskState(int rootId,
            boolean restore) {
        if (sOSSMIClazz == null) {
            return;
        }
        try {
            Method targetMethod = sOSSMIClazz.getDeclaredMethod(
                    "maintainSplitToZoomTaskState", int.class, boolean.class);
            targetMethod.setAccessible(true);
            targetMethod.invoke(getSplitScreenManagerInternal(), rootId, restore);
        } catch (Throwable e) {
            //ignore
        }
    }

    /**
     * The three ids are passed positionally in the order old, new, current. All are int, so a
     * misordered call compiles.
     */
    public static void OplusSplitScreenManager_notifySplitRootTaskId(
            int oldRootId, int newRootId, int currRootId) {
        if (sOSSMIClazz == null) {
            return;
        }

        try {
            Method targetMethod = sOSSMIClazz.getDeclaredMethod(
                    "notifySplitRootTaskId", int.class, int.class, int.class);
            targetMethod.setAccessible(true);
            targetMethod.invoke(getSplitScreenManagerInternal(), oldRootId, newRootId, currRootId);
        } catch (Throwable e) {
            //ignore
        }
    }

    /**
     * flags is an int forwarded untouched; its meaning is defined by the target.
     */
    public static void OplusSplitScreenManager_removeSelfSplitTaskIfNeed(int taskId,
            int flags) {
        if (sOSSMIClazz == null) {
            return;
        }

        try {
            Method targetMethod = sOSSMIClazz.getDeclaredMethod(
                    "removeSelfSplitTaskIfNeed", int.class, int.class);
            targetMethod.setAccessible(true);
            targetMethod.invoke(getSplitScreenManagerInternal(), taskId, flags);
        } catch (Throwable e) {
            //ignore
        }
    }

    public static void OplusSplitScreenManager_notifyFoldUpdatingComplete() {
        if (sOSSMIClazz == null) {
            return;
        }

        try {
            Method targetMethod = sOSSMIClazz.getDeclaredMethod(
                    "notifyFoldUpdatingComplete");
            targetMethod.setAccessible(true);
            targetMethod.invoke(getSplitScreenManagerInternal());
        } catch (Throwable e) {
            //ignore
        }
    }

    /**
     * long.class matches a primitive long parameter; beginTime is boxed for invoke and unboxed to
     * fit it. excludePackages is forwarded even if null, and the returned list's element type is
     * not checked by the cast.
     */
    public static List<String> OplusSplitScreenManager_getRecentUsedApp(
            int requestCode, long beginTime, boolean isForAll, List<String> excludePackages) {
        if (sOSSMIClazz == null) return null;

        try {
            Method targetMethod = sOSSMIClazz.getDeclaredMethod(
                    "getRecentUsedApp", int.class, long.class, boolean.class, List.class);
            targetMethod.setAccessible(true);
            return (List<String>) targetMethod.invoke(getSplitScreenManagerInternal(),
                    requestCode, beginTime, isForAll, excludePackages);
        } catch (Throwable e) {
            //ignore
        }
        return null;
    }

    /*
     * ZoomWindowManager
     */

    public static void OplusZoomWindowManager_hideZoomWindow(int rootTaskId) {
        // getInstance is called on every invocation. Only the class is cached, taken from the
        // runtime class of the instance, so the method must be declared on that exact class. There
        // is no null-class early return here, unlike the other wrappers.
        OplusZoomWindowManager zoomWindowManager = OplusZoomWindowManager.getInstance();
        if (sOplusZoomWindowManager == null) {
            sOplusZoomWindowManager = zoomWindowManager.getClass();
        }
        try {
            Method targetMethod = sOplusZoomWindowManager.getDeclaredMethod(
                    "hideZoomWindow", int.class);
            targetMethod.setAccessible(true);
            targetMethod.invoke(zoomWindowManager, rootTaskId);
        } catch (Throwable e) {
            //ignore
        }
    }

    /*
     * OplusTransitionExtendedInfo
     */
    public static SurfaceControl.Transaction OplusTransitionExtendedInfo_getTmpFinishT(
            TransitionInfo info) {
        // Walks a three-step chain: the private field mExt declared on info's runtime class, then
        // its getExtendedInfo(), then getTmpFinishT() on the result. A null at either intermediate
        // link, or any Exception along the way, yields null.
        if (info == null) return null;
        try {
            Field mExtField = info.getClass().getDeclaredField("mExt");
            mExtField.setAccessible(true);
            Object mExt = mExtField.get(info);
            if (mExt != null) {
                Method getExtendedInfoMethod = mExt.getClass()
                        .getDeclaredMethod("getExtendedInfo");
                getExtendedInfoMethod.setAccessible(true);
                Object info2 = getExtendedInfoMethod.invoke(mExt);
                if (info2 != null) {
                    Method getExitingMiniTaskIdMethod = info2.getClass()
                            .getDeclaredMethod("getTmpFinishT");
                    return (SurfaceControl.Transaction)
                            getExitingMiniTaskIdMethod.invoke(info2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same mExt and getExtendedInfo chain as getTmpFinishT, ending in getExitingMiniTaskId. A null
     * result makes the (int) unboxing throw NullPointerException, which is caught, so that case
     * also returns -1.
     */
    public static int OplusTransitionExtendedInfo_getExitingMiniTaskId(TransitionInfo info) {
        if (info == null) {
            return -1;
        }
        try {
            Field mExtField = info.getClass().getDeclaredField("mExt");
            mExtField.setAccessible(true);
            Object mExt = mExtField.get(info);
            if (mExt != null) {
                Method getExtendedInfoMethod = mExt.getClass()
                        .getDeclaredMethod("getExtendedInfo");
                getExtendedInfoMethod.setAccessible(true);
                Object info2 = getExtendedInfoMethod.invoke(mExt);
                if (info2 != null) {
                    Method getExitingMiniTaskIdMethod = info2.getClass()
                            .getDeclaredMethod("getExitingMiniTaskId");
                    return (int) getExitingMiniTaskIdMethod.invoke(info2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

}

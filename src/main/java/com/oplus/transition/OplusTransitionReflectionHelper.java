/*
 * Wraps reflective access to platform internals used by shell transitions. It pauses and resumes
 * runtime garbage collection around animations, reaches the extension objects held in the mExt
 * field of TransitionInfo and WindowContainerTransaction, reads a Change's window info bundle, and
 * builds rotation animations from a class loaded by name. Each entry point catches reflection
 * exceptions, logs them and returns null or a caller-supplied default instead of throwing. The GC
 * pair shares static state: the sGcIsSupression flag makes each call act at most once per cycle,
 * both calls lazily fetch the runtime object, and a null reflective result turns the feature off
 * for the rest of the process.
 */
package com.oplus.transition;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemProperties;
import android.view.animation.Animation;
import android.window.TransitionInfo;
import android.window.WindowContainerTransaction;

import com.android.wm.shell.transition.TransitionLog;
import com.android.wm.shell.util.ReflectionUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class OplusTransitionReflectionHelper {

    /**
     * The suppress and release calls share this value so that a release matches the earlier
     * request.
     */
    private static final int SUPRESSION_ANIMATION = 2 ;
    private static final int ANIMATION_SUPRESSION_TIME = 1000 ;
    private static Object sOplusGcSupressionObj = null ;
    /**
     * Stays enabled when the property is unset or nonzero; a value of 0 turns both GC calls into
     * no-ops.
     */
    private static boolean sIsSupressionFeatureEnabled =
            SystemProperties.getInt("sys.gcsupression.optimize.enable" , 1) != 0 ;
    /**
     * True while a suppression is outstanding; it is set before the reflective call, so a call
     * that then fails still counts as suppressed until a release clears it.
     */
    private static boolean sGcIsSupression = false ;

    private static final String CLASS_WCT_EXTENDED = "android.window.OplusWCTExtendInfo";
    private static final String GET_WCT_EXTENDED_INFO = "getWCTExtendInfo";
    private static final String SET_WCT_EXTENDED_INFO = "setWCTExtendInfo";

    private static final String EXT = "mExt";
    private static final String GET_EXTENDED_INFO = "getExtendedInfo";
    private static final String FIELD_WINDOW_INFO_BUNDLE = "mWindowInfoBundle";

    /**
     * 恢复系统GC
     */
    public static void callGcDesupression() {
        // A release with no outstanding suppression does nothing, so extra release calls are
        // harmless.
        if (!sIsSupressionFeatureEnabled || !sGcIsSupression) {
            return;
        }
        sGcIsSupression = false;
        getsOplusGcSupressionObj();
        if (sOplusGcSupressionObj != null) {
            // Lifts the suppression of the same animation type, 2, that callGcSupression asked for.
            final Object result = ReflectionUtils.methodInvoke(sOplusGcSupressionObj, "DesupressionGC",
                    new Class[]{int.class}, SUPRESSION_ANIMATION);
            // A null result disables the feature, so every later suppress or release call returns
            // at once.
            if (result == null) {
                sIsSupressionFeatureEnabled = false;
            }
        }
    }

    /**
     * 禁止进行系统GC
     */
    public static void callGcSupression() {
        // Repeated suppress calls before a release are ignored rather than stacked.
        if (!sIsSupressionFeatureEnabled || sGcIsSupression) {
            return;
        }
        sGcIsSupression = true;
        getsOplusGcSupressionObj();
        // If the runtime object could not be obtained, the flag stays set and no call is made; the
        // next release just clears it.
        if (sOplusGcSupressionObj != null) {
            final Object result = ReflectionUtils.methodInvoke(sOplusGcSupressionObj, "SupressionGC",
                    new Class[]{int.class, int.class}, SUPRESSION_ANIMATION, ANIMATION_SUPRESSION_TIME);
            if (result == null) {
                sIsSupressionFeatureEnabled = false;
            }
        }
    }

    /**
     * Two-step lookup: read the private mExt field, then call its getExtendedInfo. Returns null if
     * info is null, the field holds null, or any reflective step throws.
     */
    private static Object getExtFromTransitionInfo(TransitionInfo info) {
        if (info == null) {
            return null;
        }

        Object oplusExtendedInfo = null;
        try {
            // getDeclaredField searches only the exact runtime class, not its superclasses, so a
            // subclass instance lands in the catch and yields null.
            Field extendedInfoOringin = info.getClass().getDeclaredField(OplusTransitionReflectionHelper.EXT);
            extendedInfoOringin.setAccessible(true);

            Object ext = extendedInfoOringin.get(info);
            if (ext != null) {
                Method getWctInfo = ext.getClass().getDeclaredMethod(OplusTransitionReflectionHelper.GET_EXTENDED_INFO);
                getWctInfo.setAccessible(true);
                oplusExtendedInfo = getWctInfo.invoke(ext);
            }
        } catch (Exception e) {
            TransitionLog.e(e, "getExtFromTransitionInfo error");
        }

        return oplusExtendedInfo;
    }

    /**
     * 获取屏幕旋转动画
     */
    public static Animation[] getSurfaceViewRotateAnimations(int startRotation, int endRotation, int width,
                                                             int height, int exceptLayer, Rect startWH,
                                                             Animation[] defaultAnimation) {
        try {
            // A new instance is built on every call through the no-arg constructor; a missing
            // class, constructor or method falls through to defaultAnimation.
            Class c = Class.forName("com.oplus.animation.OplusVideoRotateAnimation");
            Object object = c.getDeclaredConstructor().newInstance();
            Method getSurfaceViewRotateAnimations = c.getMethod(
                    "getSurfaceViewRotateAnimations",
                    int.class,
                    int.class,
                    int.class,
                    int.class,
                    int.class,
                    Rect.class);

            Object animation = getSurfaceViewRotateAnimations.invoke(
                    object,
                    startRotation,
                    endRotation,
                    width,
                    height,
                    exceptLayer,
                    startWH
            );

            // A null or differently typed result fails this check, and the caller's default is
            // returned.
            if (animation instanceof Animation[]) {
                return (Animation[]) animation;
            }
        } catch (Exception e) {
            TransitionLog.e(e, "getSurfaceViewRotateAnimations error");
        }

        return defaultAnimation;
    }

    /**
     *  获取TransitionInfo.Change中的WindowInfoBundle
     */
    public static Bundle getWindowInfoBundleFromChange(TransitionInfo.Change change) {
        if (change == null) {
            return null ;
        }
         Bundle bundle = null ;
         try {
             final Field field = change.getClass().getDeclaredField(FIELD_WINDOW_INFO_BUNDLE);
             field.setAccessible(true);
             // A field that holds something other than a Bundle throws ClassCastException, which
             // is caught, so the method returns null.
             bundle = (Bundle) field.get(change);
         } catch (Exception e) {
             TransitionLog.e( e, "getWindowInfoBundleFromChange e:" );
         }
        return bundle ;
    }

    /**
     * Caches the runtime singleton in a static field; after a failure the field stays null and the
     * next GC call retries the lookup.
     */
    private static void getsOplusGcSupressionObj() {
        if (sOplusGcSupressionObj == null) {
            try {
                Class clazz = Class.forName("dalvik.system.VMRuntime");
                Method getRt = clazz.getMethod("getRuntime");
                sOplusGcSupressionObj = getRt.invoke(null);
            } catch (Exception e) {
                TransitionLog.e(e, "getsOplusGcSupressionObj error");
            }
        }
    }

    /**
     * Resolves an extension target for instance, invokes methodName on it, and returns the result
     * with an unchecked cast to T, or null on any failure. For TransitionInfo and
     * WindowContainerTransaction the target is the nested extended-info object; for any other type
     * it is the raw mExt value.
     */
    public static <T> T methodInvokeOnExt(Object instance,
                                          String methodName,
                                          Class<?>[] parameterTypes,
                                          Object... args) {
        if (instance == null) return null;
        try {
            final Object ext = ReflectionUtils.getValue(instance.getClass(), instance, EXT);
            Object target = ext;

            if (instance instanceof TransitionInfo) {
                target = getExtFromTransitionInfo((TransitionInfo) instance);
            } else if (instance instanceof WindowContainerTransaction) {
                target = getExtInfoFromWCT((WindowContainerTransaction) instance);
            }

            if (target != null) {
                // Because of erasure the cast is not checked here; a wrong T surfaces as
                // ClassCastException where the caller assigns the result.
                return (T) ReflectionUtils.methodInvoke(target, target.getClass(), methodName, parameterTypes, args);
            }
        } catch (Exception e) {
            TransitionLog.e(e, "methodInvokeOnExt error");
        }
        return null;
    }

    /**
     * Unlike the TransitionInfo lookup, this creates an empty extended-info object when none
     * exists and installs it through setWCTExtendInfo, so callers get an object to write into
     * unless reflection fails.
     */
    private static Object getExtInfoFromWCT(WindowContainerTransaction transaction) {
        if (transaction == null)
            return null;

        Object oplusExtendedInfo = null;
        try {
            Field extendedInfoOringin = transaction.getClass().getDeclaredField(EXT);
            extendedInfoOringin.setAccessible(true);

            Object ext = extendedInfoOringin.get(transaction);
            if (ext != null) {
                Method getWctInfo = ext.getClass().getDeclaredMethod(GET_WCT_EXTENDED_INFO);
                getWctInfo.setAccessible(true);
                oplusExtendedInfo = getWctInfo.invoke(ext);
                // Only a missing object triggers creation; an existing one is returned untouched.
                if (oplusExtendedInfo == null) {
                    Class<?> classExtendedInfo = Class.forName(CLASS_WCT_EXTENDED);
                    Constructor<?> constructor = classExtendedInfo.getDeclaredConstructor();
                    oplusExtendedInfo = constructor.newInstance();
                    Method setWctInfo = ext.getClass().getDeclaredMethod(SET_WCT_EXTENDED_INFO, Object.class);
                    setWctInfo.setAccessible(true);
                    setWctInfo.invoke(ext, oplusExtendedInfo);
                }
            }
        } catch (Exception e) {
            TransitionLog.e(e, "getExtInfoFromWCT error");
        }

        return oplusExtendedInfo;
    }
}

/*
 * Reads and writes extra state kept in a private extension field of platform window-transition
 * objects, doing all of it through reflection. Most helpers follow the same chain. They read the
 * field named by EXT from a WindowContainerTransaction, TransitionInfo or RemoteAnimationTarget.
 * They then either call a setter on that extension object directly, or fetch a nested
 * extended-info object through a getter, change it and store it back through a setter. Readers
 * walk the same chain and return null, false or 0 when any link is missing. The try blocks catch
 * any Exception, log it and return that same default.
 */
package com.oplus.transition;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.RemoteAnimationTarget;
import android.view.SurfaceControl;
import android.window.BackAnimationAdapter;
import android.window.TransitionInfo;
import android.window.WindowContainerTransaction;

import com.android.common.debug.ExceptionLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Static-only utility; the private constructor below stops it from being instantiated.
 */
public class SharedReflectionHelper {
    private static final String TAG = "SharedReflectionHelper";

    /**
     * Fully qualified class names loaded with Class.forName when an extension has no extended-info
     * object yet; each must have a no-argument constructor, which getDeclaredConstructor looks up.
     */
    private static final String CLASS_WCT_EXTENDED = "android.window.OplusWCTExtendInfo";
    private static final String CLASS_TRANSITION_EXTENDED = "android.window.OplusTransitionExtendedInfo";

    static final String SET_RECENTS_CONTROLLER = "setRecentsController";
    public static final String GET_FLEXIBLE_TASK_BUNDLE = "getFlexibleTaskBundle";
    public static final String FIELD_FLEXIBLE_TASK_BUNDLE = "mFlexibleTaskBundle";
    private static final String SET_TRIGGER_PREBOOT_LIMITSIZE = "setTriggerPreBootTransitionLimitSize";
    /**
     * Bundle key read by setWCTExtOnRecents; a missing key yields -1, and then no limit size is
     * sent.
     */
    private static final String KEY_TRIGGER_PREBOOT_LIMIT_SIZE = "trigger_preBoot_limit_size";

    static final String SET_EXTENDED_INFO = "setExtendedInfo";
    private static final String SET_RECENT_INTERRUPT = "setInterruptTransition";
    private static final String SET_RECENT_TRANSITION = "setRecentTransition";
    private static final String SET_TASK_LEASH = "setTaskLeash";
    private static final String SET_RECENT_FINISH_TO_HOME = "setRecentFinishToHome";
    private static final String SET_RECENT_FINISH_SEQ = "setRecentFinishSeq";
    private static final String SET_RECENT_FINISH_INPUT_CONSUMER_ENABLED = "setRecentFinishInputConsumerEnabled";
    private static final String SET_BACK_ANIM_CONTINUOUS = "setBackAnimContinuous";
    private static final String SET_BACK_ANIM_CLOSING_LEASH = "setBackAnimClosingLeash";
    private static final String SET_IS_LEFT = "setIsLeft";
    private static final String SET_WCT_EXTENDED_INFO = "setWCTExtendInfo";

    private static final String SET_IS_PANORAMA_REMOTE = "setIsPanoramaRemote";
    private static final String SET_IS_PREDICATIVE_BACK_ANIMATION = "setIsPredictiveBackAnimation";

    /**
     * Name of the field holding the extension object that every EXT-based helper starts from; it
     * is looked up with getDeclaredField on the target's runtime class, so it must be declared on
     * that exact class.
     */
    static final String EXT = "mExt";
    static final String GET_EXTENDED_INFO = "getExtendedInfo";
    private static final String GET_TMP_FINISH_T = "getTmpFinishT";
    private static final String IS_RECENT_FINISH_TO_HOME = "isRecentFinishToHome";
    private static final String GET_RECENT_FINISH_SEQ = "getRecentFinishSeq";
    private static final String GET_RECENT_FINISH_INPUT_CONSUMER_ENABLED =
            "getRecentFinishInputConsumerEnabled";
    private static final String GET_REMOTE_INTERRUPT = "getRemoteInterrupt";
    private static final String GET_REMOTE_BACK_ANIM_CONTINUOUS = "getRemoteBackAnimContinuous";
    private static final String GET_BACK_ANIM_CONTINUOUS = "getBackAnimContinuous";
    private static final String GET_WCT_EXTENDED_INFO = "getWCTExtendInfo";
    private static final String IS_MERGED_WITH_PREDICTIVE = "isMergedWithPredictive";


    private SharedReflectionHelper() {
    }

    /**
     * Reads a declared field of clazz from obj, even a private one. It returns null both when the
     * field doesn't exist and when access fails, so a null result looks the same as a field that
     * really holds null.
     */
    public static Object getValue(Class clazz, Object obj, String fieldName) {
        Field field;
        try {
            // getDeclaredField searches only clazz itself, so an inherited field raises
            // NoSuchFieldException and leads to the null return.
            field = clazz.getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "getValue NoSuchField " + clazz + " field 1" + fieldName);
            return null;
        }
        // Suppresses Java access checks so the get below works on private or protected fields
        // instead of throwing IllegalAccessException.
        field.setAccessible(true);
        try {
            return field.get(obj);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "getValue IllegalAccess " + clazz + " field 2" + fieldName);
        }
        return null;
    }

    /**
     * Calls a method declared on cls by name and casts the result to T without a check, so a wrong
     * T surfaces as a ClassCastException where the caller assigns it. Returns null for a null
     * object, a null class or an empty name, for void methods, and after any logged failure.
     */
    public static <T> T methodInvoke(Object object, Class<?> cls, String methodStr, Class<?>[] classes, Object... param) {
        if (null == object || null == cls || TextUtils.isEmpty(methodStr)) {
            return null;
        }
        try {
            Method method;
            // A null or empty parameter-type array selects the no-argument method and ignores
            // param; e.g. classes {boolean.class} with param {true} calls name(boolean) with true.
            if (null != classes && classes.length > 0) {
                method = cls.getDeclaredMethod(methodStr, classes);
                // param is passed on as the argument array, so its length and element types must
                // match classes or invoke throws.
                return (T) method.invoke(object, param);
            } else {
                method = cls.getDeclaredMethod(methodStr);
                return (T) method.invoke(object);
            }
        } catch (Exception e) {
            Log.e(TAG, cls + " methodInvoke " + methodStr + " failed" + 2, e);
            return null;
        }
    }

    /**
     * Two-step call that reads the EXT field from object's runtime class with getValue, then
     * invokes methodStr on that extension object through methodInvoke. Null comes back for a null
     * object, a missing or null field, or a failed call.
     */
    public static <T> T methodInvokeOnExt(Object object, String methodStr, Class<?>[] classes, Object... param) {
        if (null == object) return null;
        try {
            // getValue is called inside the try, so an exception it doesn't handle itself still
            // reaches the catch below and ends in null.
            Object ext = getValue(object.getClass(), object, EXT);
            if (null == ext) {
                return null;
            }
            return methodInvoke(ext, ext.getClass(), methodStr, classes, param);
        } catch (Exception e) {
            ExceptionLogger.logError(e, new StringBuilder("methodInvokeOnExt error: "), TAG);
        }
        return null;
    }

    /**
     * Passes a surface leash to the extension object of a RemoteAnimationTarget through its
     * setTaskLeash(SurfaceControl). Nothing happens when the target or its extension is null, and
     * the leash itself is not checked.
     */
    public static void setRemoteTaskLeash(RemoteAnimationTarget target, SurfaceControl leash) {
        if (target == null) return;
        try {
            Field field = target.getClass().getDeclaredField(EXT);
            field.setAccessible(true);
            Object ext = field.get(target);
            if (ext != null) {
                Method m = ext.getClass().getDeclaredMethod(SET_TASK_LEASH, SurfaceControl.class);
                m.setAccessible(true);
                m.invoke(ext, leash);
            }
        } catch (Exception e) {
            ExceptionLogger.logError(e, new StringBuilder("setRemoteTaskLeash error : "), TAG);
        }
    }

    /**
     * Sets the interrupt flag on a transaction's WCT extended info. It starts from the object
     * returned by getWCTExtendInfo and creates a new one only when that returns null. In both
     * cases the object is then stored back through setWCTExtendInfo.
     */
    public static void setContinuousTransition(WindowContainerTransaction wct, boolean interrupt) {
        if (wct == null) return;
        try {
            Field field = wct.getClass().getDeclaredField(EXT);
            field.setAccessible(true);
            Object ext = field.get(wct);
            if (ext != null) {
                Method get = ext.getClass().getDeclaredMethod(GET_WCT_EXTENDED_INFO);
                get.setAccessible(true);
                Object wctExt = get.invoke(ext);

                if (wctExt == null) {
                    Constructor c = Class.forName(CLASS_WCT_EXTENDED).getDeclaredConstructor();
                    wctExt = c.newInstance();
                }

                // The lookup uses the runtime class of wctExt, which is the class named by
                // CLASS_WCT_EXTENDED when the object was just created.
                Method set = wctExt.getClass().getDeclaredMethod(SET_RECENT_INTERRUPT, boolean.class);
                set.setAccessible(true);
                set.invoke(wctExt, interrupt);

                // The store-back runs in both branches; the extension's setter declares its
                // parameter as Object, so Object.class must be used for the lookup to match.
                Method set2 = ext.getClass().getDeclaredMethod(SET_WCT_EXTENDED_INFO, Object.class);
                set2.setAccessible(true);
                set2.invoke(ext, wctExt);
            }
        } catch (Exception e) {
            ExceptionLogger.logError(e, new StringBuilder("setRecentInterrupt error : "), TAG);
        }
    }

    /**
     * Records how a recents session finished: whether it went to home, a sequence number, and
     * whether the input consumer stays enabled. Unlike setContinuousTransition it never reads the
     * current extended info. It builds a new object, sets exactly these three values and installs
     * it in place of whatever was attached. isRecentFinishToHome, getRecentFinishSeq and
     * getRecentFinishInputConsumerEnabled read these values back.
     */
    public static void recordRecentFinishState(WindowContainerTransaction wct, boolean isFinishToHome,
                                               long finishSeq, boolean finishInputConsumeEnabled) {
        if (wct == null) {
            return;
        }
        try {
            final Field field = wct.getClass().getDeclaredField(EXT);
            field.setAccessible(true);
            final Object ext = field.get(wct);
            // A transaction whose extension field is null is left untouched and no extended-info
            // object is created.
            if (null == ext) return;

            Constructor c = Class.forName(CLASS_WCT_EXTENDED).getDeclaredConstructor();
            Object wctExt = c.newInstance();

            Method setToHome = wctExt.getClass().getDeclaredMethod(SET_RECENT_FINISH_TO_HOME, boolean.class);
            setToHome.setAccessible(true);
            setToHome.invoke(wctExt, isFinishToHome);

            // The parameter type must be the primitive long.class; Long.class would not match a
            // setter declared with long.
            Method setSeq = wctExt.getClass().getDeclaredMethod(SET_RECENT_FINISH_SEQ, long.class);
            setSeq.setAccessible(true);
            setSeq.invoke(wctExt, finishSeq);

            Method setInputConsumerEnabled = wctExt.getClass().getDeclaredMethod(SET_RECENT_FINISH_INPUT_CONSUMER_ENABLED, boolean.class);
            setInputConsumerEnabled.setAccessible(true);
            setInputConsumerEnabled.invoke(wctExt, finishInputConsumeEnabled);

            Method set = ext.getClass().getDeclaredMethod(SET_WCT_EXTENDED_INFO, Object.class);
            set.setAccessible(true);
            set.invoke(ext, wctExt);
        } catch (Exception e) {
            ExceptionLogger.logError(e, new StringBuilder("recordRecentFinishState error : "), TAG);
        }
    }



    /**
     * Marks a transaction as a recents transition or not. If the extras carry a non-negative limit
     * size, it passes that size on as well. Like recordRecentFinishState, it installs a freshly
     * built extended-info object. For example, extras with the key set to 3 invoke the limit-size
     * setter with 3, while null extras, a missing key or a value of -2 skip it.
     */
    public static void setWCTExtOnRecents(WindowContainerTransaction wct, boolean isRecent, Bundle flexibleExtras) {
        int triggerPreBootTransitionLimitSize = -1;
        // The bundle is read before the wct null check; null extras simply leave the size at -1.
        if(flexibleExtras != null){
            triggerPreBootTransitionLimitSize = flexibleExtras.getInt(KEY_TRIGGER_PREBOOT_LIMIT_SIZE,-1);
        }
        if (wct == null) return;
        try {
            Field field = wct.getClass().getDeclaredField(EXT);
            field.setAccessible(true);
            Object ext = field.get(wct);
            if (ext != null) {
                Constructor c = Class.forName(CLASS_WCT_EXTENDED).getDeclaredConstructor();
                Object wctExt = c.newInstance();

                Method set = wctExt.getClass().getDeclaredMethod(SET_RECENT_TRANSITION, boolean.class);
                set.setAccessible(true);
                set.invoke(wctExt, isRecent);

                //set triggerPreBoot size
                if(triggerPreBootTransitionLimitSize >= 0){
                    // getMethod finds only public methods but includes inherited ones, unlike the
                    // getDeclaredMethod lookups elsewhere; a size of 0 passes the check above and
                    // is sent.
                    Method setTransitionLimitSize = wctExt.getClass().getMethod(SET_TRIGGER_PREBOOT_LIMITSIZE, int.class);
                    setTransitionLimitSize.setAccessible(true);
                    setTransitionLimitSize.invoke(wctExt, triggerPreBootTransitionLimitSize);
                }
                // Installs the new object on the extension; done whether or not the limit size was
                // set.
                Method set2 = ext.getClass().getDeclaredMethod(SET_WCT_EXTENDED_INFO, Object.class);
                set2.setAccessible(true);
                set2.invoke(ext, wctExt);
            }
        } catch (Exception e) {
            ExceptionLogger.logError(e, new StringBuilder("setRecentTransition error : "), TAG);
        }
    }

    /**
     * Sets the panorama-remote flag directly on a RemoteAnimationTarget's extension object, with
     * no nested extended-info object on this path; a null extension means no call.
     */
    public static void setIsPanoramaRemote(RemoteAnimationTarget target, boolean isRemote) {
        if (target == null) return;
        try {
            Field field = target.getClass().getDeclaredField(EXT);
            field.setAccessible(true);
            Object ext = field.get(target);
            if (ext != null) {
                final Method mSetIsPanoramaRemote = ext.getClass().getDeclaredMethod(SET_IS_PANORAMA_REMOTE, boolean.class);
                mSetIsPanoramaRemote.setAccessible(true);
                mSetIsPanoramaRemote.invoke(ext, isRemote);
            }
        } catch (Exception e) {
            ExceptionLogger.logError(e, new StringBuilder("setIsPanoramaRemote error : "), TAG);
        }
    }

    /**
     * Sets the predictive-back flag with the get-or-create-then-store-back sequence of
     * setContinuousTransition. Here it runs on a TransitionInfo, whose extension exposes
     * getExtendedInfo and setExtendedInfo. A new nested object is of the class named by
     * CLASS_TRANSITION_EXTENDED.
     */
    public static void setIsPredictiveBackAnimation(TransitionInfo info, boolean isPredictive) {
        if (info == null) return;
        try {
            Field field = info.getClass().getDeclaredField(EXT);
            field.setAccessible(true);
            Object ext = field.get(info);
            if (ext != null) {
                Method get = ext.getClass().getDeclaredMethod(GET_EXTENDED_INFO);
                get.setAccessible(true);
                Object infoExt = get.invoke(ext);

                if (infoExt == null) {
                    Constructor c = Class.forName(CLASS_TRANSITION_EXTENDED).getDeclaredConstructor();
                    infoExt = c.newInstance();
                }

                Method set = infoExt.getClass().getDeclaredMethod(SET_IS_PREDICATIVE_BACK_ANIMATION, boolean.class);
                set.setAccessible(true);
                set.invoke(infoExt, isPredictive);

                // Stores the object back even when it came from the getter, so a newly created one
                // gets attached.
                Method set2 = ext.getClass().getDeclaredMethod(SET_EXTENDED_INFO, Object.class);
                set2.setAccessible(true);
                set2.invoke(ext, infoExt);
            }
        } catch (Exception e) {
            ExceptionLogger.logError(e, new StringBuilder("setIsPredictiveBackAnimation error : "), TAG);
        }
    }

    /**
     * Overload for a RemoteAnimationTarget: the setter is called directly on the extension object,
     * with no nested extended info.
     */
    public static void setIsPredictiveBackAnimation(RemoteAnimationTarget target, boolean isPredictive) {
        if (target == null) return;
        try {
            Field field = target.getClass().getDeclaredField(EXT);
            field.setAccessible(true);
            Object ext = field.get(target);
            if (ext != null) {
                Method set2 = ext.getClass().getDeclaredMethod(SET_IS_PREDICATIVE_BACK_ANIMATION, boolean.class);
                set2.setAccessible(true);
                set2.invoke(ext, isPredictive);
            }
        } catch (Exception e) {
            ExceptionLogger.logError(e, new StringBuilder("setIsPredictiveBackAnimation error : "), TAG);
        }
    }

    /**
     * Calls setIsLeft directly on the BackAnimationAdapter itself, not on an EXT field; note the
     * argument order is flag first and adapter second.
     */
    public static void setIsEdgeLeftInAdapter(boolean isLeft, BackAnimationAdapter adapter) {
        if (adapter == null) {
            return;
        }
        try {
            Method setIsLeft = adapter.getClass().getDeclaredMethod(SET_IS_LEFT, boolean.class);
            setIsLeft.setAccessible(true);
            setIsLeft.invoke(adapter, isLeft);
        } catch (Exception e) {
            ExceptionLogger.logError(e, new StringBuilder("setIsEdgeLeftInAdapter error : "), TAG);
        }
    }

    /**
     * Stores the closing leash into the TransitionInfo's extended info with the same
     * get-or-create-then-store-back sequence as setIsPredictiveBackAnimation; a null leash is
     * passed through unchecked.
     */
    public static void setBackAnimClosingLeash(TransitionInfo info, SurfaceControl closingLeash) {
        if (info == null) return;
        try {
            Field field = info.getClass().getDeclaredField(EXT);
            field.setAccessible(true);
            Object ext = field.get(info);
            if (ext != null) {
                Method get = ext.getClass().getDeclaredMethod(GET_EXTENDED_INFO);
                get.setAccessible(true);
                Object infoExt = get.invoke(ext);

                if (infoExt == null) {
                    Constructor c = Class.forName(CLASS_TRANSITION_EXTENDED).getDeclaredConstructor();
                    infoExt = c.newInstance();
                }

                Method set = infoExt.getClass().getDeclaredMethod(SET_BACK_ANIM_CLOSING_LEASH, SurfaceControl.class);
                set.setAccessible(true);
                set.invoke(infoExt, closingLeash);

                Method set2 = ext.getClass().getDeclaredMethod(SET_EXTENDED_INFO, Object.class);
                set2.setAccessible(true);
                set2.invoke(ext, infoExt);
            }
        } catch (Exception e) {
            ExceptionLogger.logError(e, new StringBuilder("setBackAnimClosingLeash error : "), TAG);
        }
    }

    /**
     * Returns the temporary finish transaction held by the TransitionInfo's extended info. It
     * returns null when the info, its extension or the extended info is missing, or when a
     * reflective step fails. It only reads and never creates an extended-info object.
     */
    public static SurfaceControl.Transaction getTmpFinishT(TransitionInfo info) {
        if (info == null) return null;
        try {
            Field field = info.getClass().getDeclaredField(EXT);
            field.setAccessible(true);
            Object ext = field.get(info);
            if (ext != null) {
                Method m = ext.getClass().getDeclaredMethod(GET_EXTENDED_INFO);
                m.setAccessible(true);
                Object extTransitionExtendedInfo = m.invoke(ext);

                if (extTransitionExtendedInfo != null) {
                    Method m2 = extTransitionExtendedInfo.getClass().getDeclaredMethod(GET_TMP_FINISH_T);
                    // A null return passes through as null; a return of another type fails the
                    // cast with ClassCastException, which the catch logs before null is returned.
                    return (SurfaceControl.Transaction) m2.invoke(extTransitionExtendedInfo);
                }
            }
        } catch (Exception e) {
            ExceptionLogger.logError(e, new StringBuilder("getTmpFinishT error : "), TAG);
        }

        return null;
    }

    /**
     * Sets the back-animation continuous flag on the WCT extended info, reusing the object from
     * getWCTExtendInfo or creating one, then storing it back as setContinuousTransition does.
     */
    public static void setBackAnimContinuous(WindowContainerTransaction wct, boolean continuous) {
        if (wct == null) return;
        try {
            Field field = wct.getClass().getDeclaredField(EXT);
            field.setAccessible(true);
            Object ext = field.get(wct);
            if (ext != null) {
                Method get = ext.getClass().getDeclaredMethod(GET_WCT_EXTENDED_INFO);
                get.setAccessible(true);
                Object wctExt = get.invoke(ext);

                if (wctExt == null) {
                    Constructor c = Class.forName(CLASS_WCT_EXTENDED).getDeclaredConstructor();
                    wctExt = c.newInstance();
                }

                Method set = wctExt.getClass().getDeclaredMethod(SET_BACK_ANIM_CONTINUOUS, boolean.class);
                set.setAccessible(true);
                set.invoke(wctExt, continuous);

                Method set2 = ext.getClass().getDeclaredMethod(SET_WCT_EXTENDED_INFO, Object.class);
                set2.setAccessible(true);
                set2.invoke(ext, wctExt);
            }
        } catch (Exception e) {
            ExceptionLogger.logError(e, new StringBuilder("setBackAnimContinuous error : "), TAG);
        }
    }

    /**
     * Reads the merged-with-predictive flag from the TransitionInfo's extended info; it creates
     * nothing and answers false when any link is missing.
     */
    public static boolean getIsMergedWithPredictive(TransitionInfo info) {
        if (info == null) return false;
        try {
            Field field = info.getClass().getDeclaredField(EXT);
            field.setAccessible(true);
            Object ext = field.get(info);
            if (ext != null) {
                Method get = ext.getClass().getDeclaredMethod(GET_EXTENDED_INFO);
                get.setAccessible(true);
                Object infoExt = get.invoke(ext);

                if (infoExt != null) {
                    Method m = infoExt.getClass().getDeclaredMethod(IS_MERGED_WITH_PREDICTIVE);
                    // Unboxing a null result throws NullPointerException, which the catch turns
                    // into a logged false.
                    return (boolean) m.invoke(infoExt);
                }
            }
        } catch (Exception e) {
            ExceptionLogger.logError(e, new StringBuilder("getIsMergedWithPredictive error : "), TAG);
        }

        return false;
    }

    /**
     * Reads back the to-home flag from the WCT extended info. The result is false when any link
     * from wct to EXT to the extended info is null or a step fails, so false can mean "finished
     * elsewhere" or "never recorded".
     */
    public static boolean isRecentFinishToHome(WindowContainerTransaction wct) {
        if (wct == null) return false;
        try {
            Field field = wct.getClass().getDeclaredField(EXT);
            field.setAccessible(true);
            Object ext = field.get(wct);
            if (ext != null) {
                final Method get = ext.getClass().getDeclaredMethod(GET_WCT_EXTENDED_INFO);
                get.setAccessible(true);
                Object wctExt = get.invoke(ext);

                if (wctExt != null) {
                    final Method m = wctExt.getClass().getDeclaredMethod(IS_RECENT_FINISH_TO_HOME);
                    return (boolean) m.invoke(wctExt);
                }
            }
        } catch (Exception e) {
            ExceptionLogger.logError(e, new StringBuilder("isRecentFinishToHome error : "), TAG);
        }
        return false;
    }

    /**
     * Reads the finish sequence number from the WCT extended info. Its fallback is 0, so a
     * recorded value of 0 cannot be told apart from a missing link or a failure.
     */
    public static long getRecentFinishSeq(WindowContainerTransaction wct) {
        if (wct == null) return 0;
        try {
            Field field = wct.getClass().getDeclaredField(EXT);
            field.setAccessible(true);
            Object ext = field.get(wct);
            if (ext != null) {
                final Method get = ext.getClass().getDeclaredMethod(GET_WCT_EXTENDED_INFO);
                get.setAccessible(true);
                Object wctExt = get.invoke(ext);

                if (wctExt != null) {
                    final Method m = wctExt.getClass().getDeclaredMethod(GET_RECENT_FINISH_SEQ);
                    // The cast unboxes a Long; a null or a different boxed type such as Integer
                    // throws, and the catch answers with 0 after logging.
                    return (long) m.invoke(wctExt);
                }
            }
        } catch (Exception e) {
            ExceptionLogger.logError(e, new StringBuilder("getRecentFinishSeq error : "), TAG);
        }
        return 0;
    }

    /**
     * Reads the input-consumer-enabled value from the WCT extended info, with false as the
     * fallback for a null link or a failed step.
     */
    public static boolean getRecentFinishInputConsumerEnabled(WindowContainerTransaction wct) {
        if (wct == null) return false;
        try {
            Field field = wct.getClass().getDeclaredField(EXT);
            field.setAccessible(true);
            Object ext = field.get(wct);
            if (ext != null) {
                final Method get = ext.getClass().getDeclaredMethod(GET_WCT_EXTENDED_INFO);
                get.setAccessible(true);
                Object wctExt = get.invoke(ext);

                if (wctExt != null) {
                    final Method m = wctExt.getClass().getDeclaredMethod(GET_RECENT_FINISH_INPUT_CONSUMER_ENABLED);
                    return (boolean) m.invoke(wctExt);
                }
            }
        } catch (Exception e) {
            ExceptionLogger.logError(e, new StringBuilder("getRecentFinishInputConsumerEnabled error : "), TAG);
        }
        return false;
    }

    /**
     * Returns the result of getRemoteInterrupt on the WCT extended info. It uses the same wct to
     * EXT to extended-info chain and falls back to false like the other readers.
     */
    public static boolean getRemoteContinuous(WindowContainerTransaction wct) {
        if (wct == null) return false;
        try {
            Field field = wct.getClass().getDeclaredField(EXT);
            field.setAccessible(true);
            Object ext = field.get(wct);
            if (ext != null) {
                final Method get = ext.getClass().getDeclaredMethod(GET_WCT_EXTENDED_INFO);
                get.setAccessible(true);
                Object wctExt = get.invoke(ext);

                if (wctExt != null) {
                    final Method m = wctExt.getClass().getDeclaredMethod(GET_REMOTE_INTERRUPT);
                    return (boolean) m.invoke(wctExt);
                }
            }
        } catch (Exception e) {
            ExceptionLogger.logError(e, new StringBuilder("getRemoteContinuous error : "), TAG);
        }
        return false;
    }

    /**
     * Returns the result of getRemoteBackAnimContinuous on the WCT extended info. It is a separate
     * method from the getBackAnimContinuous call used in the next reader, though it walks the same
     * chain and falls back to false.
     */
    public static boolean getRemoteBackAnimContinuous(WindowContainerTransaction wct) {
        if (wct == null) return false;
        try {
            Field field = wct.getClass().getDeclaredField(EXT);
            field.setAccessible(true);
            Object ext = field.get(wct);
            if (ext != null) {
                final Method get = ext.getClass().getDeclaredMethod(GET_WCT_EXTENDED_INFO);
                get.setAccessible(true);
                Object wctExt = get.invoke(ext);

                if (wctExt != null) {
                    final Method m = wctExt.getClass().getDeclaredMethod(GET_REMOTE_BACK_ANIM_CONTINUOUS);
                    return (boolean) m.invoke(wctExt);
                }
            }
        } catch (Exception e) {
            ExceptionLogger.logError(e, new StringBuilder("getRemoteBackAnimContinuous error : "), TAG);
        }
        return false;
    }

    /**
     * Returns the result of getBackAnimContinuous on the WCT extended info, the object
     * setBackAnimContinuous writes to. It yields false when any link is null or a reflective step
     * fails.
     */
    public static boolean getBackAnimContinuous(WindowContainerTransaction wct) {
        if (wct == null) return false;
        try {
            Field field = wct.getClass().getDeclaredField(EXT);
            field.setAccessible(true);
            Object ext = field.get(wct);
            if (ext != null) {
                final Method get = ext.getClass().getDeclaredMethod(GET_WCT_EXTENDED_INFO);
                get.setAccessible(true);
                Object wctExt = get.invoke(ext);

                if (wctExt != null) {
                    final Method m = wctExt.getClass().getDeclaredMethod(GET_BACK_ANIM_CONTINUOUS);
                    return (boolean) m.invoke(wctExt);
                }
            }
        } catch (Exception e) {
            ExceptionLogger.logError(e, new StringBuilder("getBackAnimContinuous error : "), TAG);
        }

        return false;
    }
}

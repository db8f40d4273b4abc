/*
 * Reaches a painter object through reflection on a class that may be absent at runtime, and
 * forwards animators, animator sets, spring animations, list views and recycler views to it with a
 * scene name. Each public tryPaint method first fetches the instance again through the no-argument
 * getInstance into the shared static field. It then looks up the matching method by name and exact
 * parameter types and invokes it. Every reflection failure is logged and reported as false rather
 * than thrown, so callers keep working when the painter is missing.
 */
package com.oplus.painteranimation;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;
import android.widget.ListView;

import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.recyclerview.widget.RecyclerView;

import com.android.common.debug.StatusBarBitmapLogRunnable;

import java.lang.reflect.Method;

public class SimulationInteractor {
    private static final String TAG = "SimulationInteractor";
    private static final String ANIMATION_PAINTER_CLASS_NAME =
            "com.oplus.painteranimationpanel.api.AnimPainterInstance";
    private static final String METHOD_INSTANCE = "getInstance";
    private static final String METHOD_PAINTING_ANIM = "paintAnimation";
    private static final String METHOD_PAINTING_LIST_VIEW = "paintListView";
    private static final String METHOD_PAINTING_RECYCLE_VIEW = "paintRecyclerView";
    private static final String METHOD_PAINTING_ANIM_SET = "paintAnimatorSet";
    /**
     * Result of the latest getInstance lookup, shared by every paint method. It is set to null
     * when getInstance returns null, and it keeps its previous value when the lookup throws.
     */
    private static Object sAnimationPainterInstance = null;

    /**
     * Passing the Class object as the receiver works only because receivers of static methods are
     * ignored. A missing class raises ClassNotFoundException, which is logged while the field is
     * left as it was.
     */
    public static void tryGetAnimationPainterInstance() {
        try {
            Class<?> clz = Class.forName(ANIMATION_PAINTER_CLASS_NAME);
            final Method method = clz.getMethod(METHOD_INSTANCE);
            sAnimationPainterInstance = method.invoke(clz);
            if(sAnimationPainterInstance != null){
                Log.i(TAG,"GetAnimationPainterInstance successful!!! sAnimationPainterInstance = "
                        + sAnimationPainterInstance);
            }else {
                Log.i(TAG,"GetAnimationPainterInstance error!!!");
            }
        }catch (Exception e) {
            StatusBarBitmapLogRunnable.logException(e,
                    new StringBuilder("tryGetAnimationPainterInstance error:"), TAG);
        }
    }

    /**
     * Same lookup through getInstance(Context). Every tryPaint method calls the no-argument
     * variant first, so the instance stored here is replaced at the next paint call.
     */
    public static void tryGetAnimationPainterInstance(Context context) {
        try {
            Class<?> clz = Class.forName(ANIMATION_PAINTER_CLASS_NAME);
            final Method method = clz.getMethod(METHOD_INSTANCE, Context.class);
            sAnimationPainterInstance = method.invoke(clz, context);
            if(sAnimationPainterInstance != null){
                Log.i(TAG,"GetSimulationInstance successful!!! sAnimationPainterInstance = "
                        + sAnimationPainterInstance);
            }else {
                Log.i(TAG,"GetSimulationInstance error!!!");
            }
        }catch (Exception e) {
            StatusBarBitmapLogRunnable.logException(e,
                    new StringBuilder("tryGetAnimationPainterInstance error:"), TAG);
        }
    }

    /**
     * Fetches the instance, finds paintAnimation(String, String, ValueAnimator) declared on its
     * runtime class, and invokes it. getDeclaredMethod skips inherited methods. It returns true
     * only when the call returns without an exception. An OplusValueAnimator argument matches
     * because lookup uses the declared parameter types.
     */
    public static boolean tryPaintAnimation(String scenename, String propertyname,
                                            ValueAnimator anim) {
        tryGetAnimationPainterInstance();
        if (sAnimationPainterInstance != null) {
            try {
                Method method = sAnimationPainterInstance.getClass().getDeclaredMethod(
                        METHOD_PAINTING_ANIM, String.class, String.class, ValueAnimator.class);
                if (method != null) {
                    // An exception thrown inside the painter arrives as InvocationTargetException
                    // and is caught below, so the result is false.
                    method.invoke(sAnimationPainterInstance, scenename, propertyname, anim);
                    Log.i(TAG,"tryPaintAnimation successful!!!");
                    return true;
                } else {
                    Log.i(TAG,"tryPaintAnimation error!!!");
                }
            } catch (Exception e) {
                StatusBarBitmapLogRunnable.logException(e,
                        new StringBuilder("tryPaintAnimation error:"), TAG);
            }
        }
        return false;
    }

    /**
     * Same as the ValueAnimator version, but looks up the paintAnimation overload that takes a SpringAnimation.
     */
    public static boolean tryPaintAnimation(String scenename, String propertyname, SpringAnimation anim) {
        tryGetAnimationPainterInstance();
        if (sAnimationPainterInstance != null) {
            try {
                Method method = sAnimationPainterInstance.getClass().getDeclaredMethod(
                        METHOD_PAINTING_ANIM, String.class, String.class, SpringAnimation.class);
                if (method != null) {
                    method.invoke(sAnimationPainterInstance, scenename, propertyname, anim);
                    Log.i(TAG,"tryPaintAnimation successful!!!");
                    return true;
                }else {
                    Log.i(TAG,"tryPaintAnimation error!!!");
                }
            } catch (Exception e) {
                StatusBarBitmapLogRunnable.logException(e,
                        new StringBuilder("tryPaintAnimation error:"), TAG);
            }
        }
        return false;
    }

    /**
     * Animator sets go to a separately named method, paintAnimatorSet, rather than to another
     * paintAnimation overload.
     */
    public static boolean tryPaintAnimation(String scenename, String propertyname, AnimatorSet anim) {
        tryGetAnimationPainterInstance();
        if (sAnimationPainterInstance != null) {
            try {
                Method method = sAnimationPainterInstance.getClass().getDeclaredMethod(
                        METHOD_PAINTING_ANIM_SET, String.class, String.class, AnimatorSet.class);
                if (method != null) {
                    method.invoke(sAnimationPainterInstance, scenename, propertyname, anim);
                    Log.i(TAG,"tryPaintAnimation successful!!!");
                    return true;
                }else {
                    Log.i(TAG,"tryPaintAnimation error!!!");
                }
            } catch (Exception e) {
                StatusBarBitmapLogRunnable.logException(e,
                        new StringBuilder("tryPaintAnimation error:"), TAG);
            }
        }
        return false;
    }

    /**
     * List views take only a scene name; the looked-up paintListView has two parameters and no
     * property name.
     */
    public static boolean tryPaintListView(String scenename, ListView view) {
        tryGetAnimationPainterInstance();
        if (sAnimationPainterInstance != null) {
            try {
                Method method = sAnimationPainterInstance.getClass().getDeclaredMethod(
                        METHOD_PAINTING_LIST_VIEW, String.class, ListView.class);
                if (method != null) {
                    method.invoke(sAnimationPainterInstance, scenename, view);
                    Log.i(TAG,"tryPaintListView successful!!!");
                    return true;
                }else {
                    Log.i(TAG,"tryPaintListView error!!!");
                }
            } catch (Exception e) {
                StatusBarBitmapLogRunnable.logException(e,
                        new StringBuilder("tryPaintListView error:"), TAG);
            }
        }
        return false;
    }

    /**
     * Same flow for recycler views, looking up paintRecyclerView(String, RecyclerView) on the
     * painter's runtime class.
     */
    public static boolean tryPaintRecyclerView(String scenename, RecyclerView view) {
        tryGetAnimationPainterInstance();
        if (sAnimationPainterInstance != null) {
            try {
                Method method = sAnimationPainterInstance.getClass().getDeclaredMethod(
                        METHOD_PAINTING_RECYCLE_VIEW, String.class, RecyclerView.class);
                if (method != null) {
                    method.invoke(sAnimationPainterInstance, scenename, view);
                    Log.i(TAG,"tryPaintRecyclerView successful!!!");
                    return true;
                }else {
                    Log.i(TAG,"tryPaintRecyclerView error!!!");
                }
            } catch (Exception e) {
                StatusBarBitmapLogRunnable.logException(e,
                        new StringBuilder("tryPaintRecyclerView error:"), TAG);
            }
        }
        return false;
    }
}

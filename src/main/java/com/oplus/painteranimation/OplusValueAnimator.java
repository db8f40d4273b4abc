/*
 * Extends ValueAnimator so that an animator is handed once to
 * SimulationInteractor.tryPaintAnimation after it has both a scene/property name pair from
 * setUniquePaintingName and an interpolator from setInterpolator. The two flags record which half
 * has arrived. Whichever of the two calls completes the pair does the hand-off, so they may come
 * in either order. The static factories mirror ValueAnimator's but return this subclass.
 */
package com.oplus.painteranimation;

import android.animation.ArgbEvaluator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;

public class OplusValueAnimator extends ValueAnimator implements VeriableModeInterface,
        Cloneable {
    /**
     * Scene and property names passed to the painter; they stay empty strings until a setter runs.
     */
    private String mSceneName = "";
    private String mPropertyName = "";
    /**
     * Armed only by setUniquePaintingName and cleared at hand-off, so each naming call paints at
     * most once.
     */
    private boolean mNeedPaintAnim = false;
    /**
     * Becomes true on the first setInterpolator call and never resets; a pending hand-off waits
     * for it.
     */
    private boolean mInitialized = false;

    public static OplusValueAnimator ofArgb(int... values) {
        OplusValueAnimator anim = new OplusValueAnimator();
        anim.setIntValues(values);
        // Without this evaluator the int values would be interpolated as plain integers instead of
        // per color channel.
        anim.setEvaluator(new ArgbEvaluator());
        return anim;
    }

    public static OplusValueAnimator ofFloat(float... values) {
        OplusValueAnimator anim = new OplusValueAnimator();
        anim.setFloatValues(values);
        return anim;
    }

    public static OplusValueAnimator ofInt(int... values) {
        OplusValueAnimator anim = new OplusValueAnimator();
        anim.setIntValues(values);
        return anim;
    }

    public static OplusValueAnimator ofObject(TypeEvaluator evaluator, Object... values) {
        OplusValueAnimator anim = new OplusValueAnimator();
        anim.setObjectValues(values);
        anim.setEvaluator(evaluator);
        return anim;
    }

    public static OplusValueAnimator ofPropertyValuesHolder(PropertyValuesHolder... values) {
        OplusValueAnimator anim = new OplusValueAnimator();
        anim.setValues(values);
        return anim;
    }

    /**
     * Marks the animator ready, so a name set earlier is painted now. For example, calling
     * setUniquePaintingName then setInterpolator paints at this call.
     */
    @Override
    public void setInterpolator(TimeInterpolator value) {
        super.setInterpolator(value);
        mInitialized = true;
        tryPaintAnimator();
    }

    @Override
    public OplusValueAnimator clone() {
        final OplusValueAnimator anim = (OplusValueAnimator) super.clone();
        return anim;
    }

    /**
     * The copy keeps the source's interpolator flag, and reapplying the names arms it again, so
     * the copy is handed to the painter on its own when that flag is set.
     */
    public OplusValueAnimator cloneWithPaintingName() {
        OplusValueAnimator anim = (OplusValueAnimator) super.clone();
        anim.setUniquePaintingName(mSceneName, mPropertyName);
        return anim;
    }

    @Override
    public String getPaintingPropertyName() {
        return mPropertyName;
    }

    @Override
    public String getPaintingSceneName() {
        return mSceneName;
    }

    @Override
    public void setPaintingPropertyName(String propertyName) {
        mPropertyName = propertyName;
    }

    @Override
    public void setPaintingSceneName(String sceneName) {
        mSceneName = sceneName;
    }

    /**
     * Unlike the single-name setters, this arms painting; names set only through
     * setPaintingSceneName or setPaintingPropertyName never trigger a hand-off.
     */
    @Override
    public void setUniquePaintingName(String sccnename, String propertyname) {
        mSceneName = sccnename;
        mPropertyName = propertyname;
        mNeedPaintAnim = true;
        tryPaintAnimator();
    }

    // Hands the animator to the painter once both a name and an interpolator are set.
    private void tryPaintAnimator() {
        if (mNeedPaintAnim) {
            if (mInitialized) {
                // Cleared before the call so a later setInterpolator does not paint again. The
                // boolean result is ignored, so a failed hand-off is retried only after another
                // setUniquePaintingName.
                mNeedPaintAnim = false;
                SimulationInteractor.tryPaintAnimation(mSceneName, mPropertyName, this);
            }
        }
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public String toString() {
        return "OplusValueAnimator@" + Integer.toHexString(hashCode())
                + ", internal anim :" + super.toString()
                + "; scene = " + mSceneName + "; property = " + mPropertyName;
    }
}

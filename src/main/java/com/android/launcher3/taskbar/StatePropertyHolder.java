/*
 * Wraps one ValueAnimator per property and retargets it whenever the state flips. setState tests
 * the flags, and only a change in the condition's answer cancels the animator, sets its new end
 * value (or its keyframes) and starts it. The public constructors differ only in the animator and
 * in the enabled and disabled values they hand to the private one. Holders start as enabled, so
 * the property should already sit at its enabled value when the first flags arrive.
 */
package com.android.launcher3.taskbar;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.FloatProperty;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.util.MultiValueAlpha;

import java.util.function.IntPredicate;

/**
 * One animated property of a navigation button that follows the button state flags: while its
 * condition holds on the flags the property goes to its enabled value, else to its disabled value.
 */
public class StatePropertyHolder {

    /**
     * Animates a view's width through its layout params, rounding each frame. The params are set
     * only when the rounded width changed, so frames that round alike request no new layout, and a
     * view with no layout params is left alone.
     */
    private static final FloatProperty<View> VIEW_WIDTH = new FloatProperty<View>("width") {
        @Override
        public void setValue(View view, float value) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp != null && lp.width != Math.round(value)) {
                lp.width = Math.round(value);
                view.setLayoutParams(lp);
            }
        }

        @Override
        public Float get(View view) {
            return (float) view.getWidth();
        }
    };

    private final IntPredicate mEnableCondition;
    private float mEnabledValue;
    private float mDisabledValue;
    private final ValueAnimator mAnimator;
    /** Values passed through on every change (an alpha dip), or null to go straight there. */
    private final float[] mKeyframes;
    boolean mIsEnabled = true;

    /** The view's alpha: 1 while enabled, 0 otherwise. */
    public StatePropertyHolder(View view, IntPredicate enableCondition) {
        this(ObjectAnimator.ofFloat(view, View.ALPHA, 1f), enableCondition, 1f, 0f, null);
    }

    /** One alpha channel of a button: 1 while enabled, 0 otherwise. */
    public StatePropertyHolder(MultiValueAlpha.AlphaProperty alphaProperty,
            IntPredicate enableCondition) {
        this(ObjectAnimator.ofFloat(alphaProperty, MultiValueAlpha.VALUE, 1f), enableCondition,
                1f, 0f, null);
    }

    /** The view's width: the first width while enabled, the second otherwise. */
    public StatePropertyHolder(View view, IntPredicate enableCondition, int enabledWidth,
            int disabledWidth) {
        this(ObjectAnimator.ofFloat(view, VIEW_WIDTH, enabledWidth), enableCondition,
                enabledWidth, disabledWidth, null);
    }

    /** A float property of the view: the first value while enabled, the second otherwise. */
    public StatePropertyHolder(View view, IntPredicate enableCondition,
            Property<View, Float> property, float enabledValue, float disabledValue) {
        this(ObjectAnimator.ofFloat(view, property, enabledValue), enableCondition,
                enabledValue, disabledValue, null);
    }

    /** The view's alpha runs through the given values whenever the state flips. */
    public StatePropertyHolder(View view, IntPredicate enableCondition, float[] alphaValues) {
        // Both end values are the last keyframe, so any call that jumps to the current state
        // settles there. For example, {1, 0, 1} dips to 0 and back to 1 on every flip in either
        // direction. The array needs at least one value.
        this(ObjectAnimator.ofFloat(view, View.ALPHA, alphaValues), enableCondition,
                alphaValues[alphaValues.length - 1], alphaValues[alphaValues.length - 1],
                alphaValues);
    }

    private StatePropertyHolder(ValueAnimator animator, IntPredicate enableCondition,
            float enabledValue, float disabledValue, float[] keyframes) {
        mAnimator = animator;
        mEnableCondition = enableCondition;
        mEnabledValue = enabledValue;
        mDisabledValue = disabledValue;
        mKeyframes = keyframes;
    }

    /** Follows the flags: animates when the condition changes its answer. */
    public void setState(int flags) {
        boolean isEnabled = mEnableCondition.test(flags);
        if (mIsEnabled == isEnabled) {
            return;
        }
        mIsEnabled = isEnabled;
        // Cancelling leaves the property where it is. An animator given a single value takes its
        // start from the property's current value when started, so a reversed change runs back
        // from mid-way.
        mAnimator.cancel();
        if (mKeyframes != null) {
            mAnimator.setFloatValues(mKeyframes);
        } else {
            mAnimator.setFloatValues(isEnabled ? mEnabledValue : mDisabledValue);
        }
        mAnimator.start();
    }

    /** Takes the enabled state the accessibility button starts in, without animating. */
    public void setA11yButtonValue(boolean isEnabled) {
        mIsEnabled = isEnabled;
        mAnimator.cancel();
        mAnimator.setFloatValues(isEnabled ? mEnabledValue : mDisabledValue);
        // Setting the fraction to 1 applies the end value at once without starting the animator.
        mAnimator.setCurrentFraction(1f);
    }

    /**
     * New enabled and disabled values (widths) in place; a running animation keeps going, else
     * the property takes the value of the current state at once.
     */
    public void setChangeValue(int enabledValue, int disabledValue) {
        mEnabledValue = enabledValue;
        mDisabledValue = disabledValue;
        // Keyframe holders are left as they are, because their values never depend on the state. A
        // running animation keeps its old target.
        if (mKeyframes == null && !mAnimator.isRunning()) {
            mAnimator.setFloatValues(mIsEnabled ? mEnabledValue : mDisabledValue);
            mAnimator.setCurrentFraction(1f);
        }
    }

    public void endAnimation() {
        // Jumps a running animation to its end value, and does nothing when the animator is idle.
        if (mAnimator.isRunning()) {
            mAnimator.end();
        }
    }
}

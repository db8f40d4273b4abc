/*
 * Computes a spring's motion analytically instead of stepping it. build derives the natural
 * frequency, initial displacement and velocity term from the configured fields, estimates how long
 * the oscillation stays above the minimum visible change, and returns a linear ValueAnimator of
 * that length. Each frame converts the animator's fraction back into seconds and evaluates the
 * closed-form displacement around the end value, writing the result through the property. The
 * setters only store values, so they must all be called before build.
 */
package com.android.launcher3.anim;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.FloatProperty;
import android.view.animation.LinearInterpolator;

/**
 * Builds a {@link ValueAnimator} that moves a float property like a damped spring from a start
 * value to an end value, with the spring solved in closed form so the animator has a fixed
 * duration (until the motion falls below the minimum visible change).
 */
public class SpringAnimationBuilder {

    private float mStartValue;
    private float mEndValue;
    private float mVelocity;
    /**
     * The default damping ratio of 0.5 is below 1, so the default spring takes the underdamped,
     * oscillating branch in build.
     */
    private float mStiffness = 1500f;
    private float mDampingRatio = 0.5f;
    private float mMinVisibleChange = 1f;

    public SpringAnimationBuilder(Context context) {
    }

    public SpringAnimationBuilder setStartValue(float startValue) {
        mStartValue = startValue;
        return this;
    }

    public SpringAnimationBuilder setEndValue(float endValue) {
        mEndValue = endValue;
        return this;
    }

    /** One value is the end; two or more give the start and the end. */
    public SpringAnimationBuilder setValues(float... values) {
        if (values.length > 1) {
            mStartValue = values[0];
            mEndValue = values[values.length - 1];
        } else {
            // A single value keeps the previously set start value.
            mEndValue = values[0];
        }
        return this;
    }

    public SpringAnimationBuilder setStiffness(float stiffness) {
        mStiffness = stiffness;
        return this;
    }

    public SpringAnimationBuilder setDampingRatio(float dampingRatio) {
        mDampingRatio = dampingRatio;
        return this;
    }

    public SpringAnimationBuilder setMinimumVisibleChange(float minimumVisibleChange) {
        mMinVisibleChange = minimumVisibleChange;
        return this;
    }

    public SpringAnimationBuilder setStartVelocity(float startVelocity) {
        mVelocity = startVelocity;
        return this;
    }

    /** The animator that sets [property] of [target]; it starts from the start value if the target is read elsewhere. */
    public <T> ValueAnimator build(T target, FloatProperty<T> property) {
        // With unit mass the natural frequency is the square root of stiffness, so 1500 gives
        // about 38.73 rad/s.
        final double w0 = Math.sqrt(mStiffness);
        final double zeta = mDampingRatio;
        final double a = mStartValue - mEndValue;
        final double wd = zeta < 1 ? w0 * Math.sqrt(1 - zeta * zeta) : 0;
        // The coefficients make the displacement at t=0 equal a and its derivative equal the start
        // velocity. A damping ratio of 1 or more uses the critically damped form.
        final double b = zeta < 1 ? (mVelocity + zeta * w0 * a) / wd : mVelocity + w0 * a;
        double amplitude = Math.abs(a) + Math.abs(b);
        double decay = zeta < 1 ? zeta * w0 : w0;
        // |a|+|b| bounds the envelope, so the duration solves amplitude·e^(−decay·t) = minimum
        // change. For example, going from 0 to 100 with no velocity and the default spring gives
        // a=−100, b≈−57.7, amplitude≈157.7 and decay≈19.4, so the duration is ln(157.7)/19.4≈0.261
        // s, or 261 ms. A decay of zero or less, or an amplitude already within the minimum
        // change, gives a zero duration.
        double durationSec = amplitude <= mMinVisibleChange || decay <= 0 ? 0
                : Math.log(amplitude / mMinVisibleChange) / decay;
        long durationMs = (long) (durationSec * 1000);

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(durationMs);
        // Linear timing keeps the animated fraction proportional to elapsed time, which the update
        // listener relies on to recover t.
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(anim -> {
            double t = anim.getAnimatedFraction() * durationSec;
            double displacement;
            if (zeta < 1) {
                displacement = Math.exp(-zeta * w0 * t) * (a * Math.cos(wd * t) + b * Math.sin(wd * t));
            } else {
                displacement = (a + b * t) * Math.exp(-w0 * t);
            }
            // The last frame snaps exactly to the end value, hiding the small residual that the
            // duration estimate leaves.
            float value = anim.getAnimatedFraction() >= 1f ? mEndValue
                    : (float) (mEndValue + displacement);
            property.setValue(target, value);
        });
        return animator;
    }
}

/*
 * Holds a float whose every change runs one callback, whether the change comes from updateValue or
 * from an ObjectAnimator driving the VALUE property. animateToValue keeps at most one animator at
 * a time and records its start and end values, so callers can ask where the value is heading. An
 * end listener clears that record, but only for the animator that is still the current one.
 */
package com.android.quickstep;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.util.FloatProperty;

import androidx.annotation.Nullable;

/**
 * A float that can be set or animated, and that runs a callback on every change.
 */
public class AnimatedFloat {

    /**
     * Animator frames go through updateValue(v), so a frame that repeats the current value does
     * not run the callback.
     */
    public static final FloatProperty<AnimatedFloat> VALUE =
            new FloatProperty<AnimatedFloat>("value") {
                @Override
                public void setValue(AnimatedFloat obj, float v) {
                    obj.updateValue(v);
                }

                @Override
                public Float get(AnimatedFloat obj) {
                    return obj.value;
                }
            };

    /**
     * A shared no-op keeps mUpdateCallback from ever being null; setUpdateConsumer(null) falls
     * back to it.
     */
    private static final Runnable NO_OP = () -> { };

    protected Runnable mUpdateCallback;
    @Nullable
    private ObjectAnimator mValueAnimator;
    @Nullable
    protected Float mStartValue;
    @Nullable
    protected Float mEndValue;

    public float value;

    public AnimatedFloat() {
        this(NO_OP);
    }

    public AnimatedFloat(Runnable updateCallback) {
        mUpdateCallback = updateCallback;
    }

    public AnimatedFloat(Runnable updateCallback, float initialValue) {
        this(updateCallback);
        value = initialValue;
    }

    /** Animates from the current value; the caller starts the animator. */
    public ObjectAnimator animateToValue(float end) {
        return animateToValue(value, end);
    }

    /** Animates from start to end, cancelling any running animation; the caller starts it. */
    public ObjectAnimator animateToValue(float start, float end) {
        // If cancelling ends the old animator, its end listener still sees that animator as
        // current and clears the old start and end before the new ones below are set.
        cancelAnimation();
        mValueAnimator = ObjectAnimator.ofFloat(this, VALUE, start, end);
        mStartValue = start;
        mEndValue = end;
        mValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The identity check stops an animator that was already replaced from clearing the
                // record of the newer one when it ends later.
                if (mValueAnimator == animation) {
                    mValueAnimator = null;
                    mStartValue = null;
                    mEndValue = null;
                }
            }
        });
        return mValueAnimator;
    }

    /** Hands every new value to the consumer (in place of the update callback). */
    public void setUpdateConsumer(java.util.function.Consumer<Float> consumer) {
        // The lambda reads value when it runs, so the consumer gets the value that updateValue set
        // just before calling it.
        mUpdateCallback = consumer == null ? NO_OP : () -> consumer.accept(value);
    }

    /** Sets the value; the callback runs if it changed, or always when forced. */
    public void updateValue(float v, boolean force) {
        // Float.compare counts 0f and -0f as different, so setting -0f over 0f runs the callback,
        // while NaN over NaN does not.
        if (force || Float.compare(v, value) != 0) {
            value = v;
            mUpdateCallback.run();
        }
    }

    /** Sets the value and runs the callback if it changed. */
    public void updateValue(float v) {
        if (Float.compare(v, value) != 0) {
            value = v;
            mUpdateCallback.run();
        }
    }

    /**
     * The value stays at the last frame the animator set.
     */
    public void cancelAnimation() {
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        }
    }

    /**
     * end jumps to the final value, which runs the callback once more; an animator still waiting
     * out its start delay is not running and is left alone.
     */
    public void finishAnimation() {
        if (mValueAnimator != null && mValueAnimator.isRunning()) {
            mValueAnimator.end();
        }
    }

    /** The running animation of the value, or null. */
    @Nullable
    public ObjectAnimator getCurrentAnimation() {
        return mValueAnimator;
    }

    /**
     * True from animateToValue until that animator ends, even if it was never started.
     */
    public boolean isAnimating() {
        return mValueAnimator != null;
    }

    /** Whether an animation of the value was started (it may still wait for its start delay). */
    public boolean isStarted() {
        return mValueAnimator != null && mValueAnimator.isStarted();
    }

    /** Whether an animation of the value is past its start delay and running. */
    public boolean isRunning() {
        return mValueAnimator != null && mValueAnimator.isRunning();
    }

    /** Whether the value is animating towards the given value. */
    public boolean isAnimatingToValue(float endValue) {
        // mEndValue is unboxed for ==, so after animateToValue(0, 1) a call with 1f returns true.
        return isAnimating() && mEndValue != null && mEndValue == endValue;
    }

    /** Whether the value rests at the given value, not animating. */
    public boolean isSettledOnValue(float endValue) {
        return !isAnimating() && value == endValue;
    }

    /** The value the running animation ends at, or null when not animating. */
    @Nullable
    public Float getEndValue() {
        return mEndValue;
    }
}

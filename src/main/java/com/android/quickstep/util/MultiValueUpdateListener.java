/*
 * An animator update listener that owns a list of float properties, each of which adds itself to
 * the list when constructed. On every frame it turns the animator's fraction into play time in ms
 * and computes each property's value from its own delay, duration and interpolator. It then calls
 * onUpdate, so the subclass can read the fresh values.
 */
package com.android.quickstep.util;

import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

import java.util.ArrayList;

/**
 * Drives several values from one animator: each {@link FloatProp} runs over its own delay and
 * duration (in ms of the animator's play time) with its own interpolator.
 */
public abstract class MultiValueUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    private final ArrayList<FloatProp> mAllProperties = new ArrayList<>();

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        final float percent = animator.getAnimatedFraction();
        // Play time comes from fraction times duration, so delays and durations are in the same ms
        // as the animator's duration.
        final float currentPlayTime = percent * animator.getDuration();
        for (int i = mAllProperties.size() - 1; i >= 0; i--) {
            FloatProp prop = mAllProperties.get(i);
            // Example: a 400 ms animator at fraction 0.5 is at 200 ms, so a property with delay
            // 100 and duration 200 gets 100 ms, a linear fraction of 0.5. Before its delay the
            // fraction is 0, and after its duration it is 1.
            float time = Math.max(0, currentPlayTime - prop.mDelay);
            // A zero or negative duration jumps straight to fraction 1 rather than dividing by
            // zero.
            float linearFraction = prop.mDuration <= 0 ? 1 : Math.min(1, time / prop.mDuration);
            float interpolated = prop.mInterpolator.getInterpolation(linearFraction);
            // Linear blend of start and end by the interpolated fraction, so an interpolator that
            // overshoots can take the value past the end.
            prop.value = prop.mEnd * interpolated + prop.mStart * (1 - interpolated);
        }
        onUpdate(percent, false);
    }

    public abstract void onUpdate(float percent, boolean initOnly);

    /** One value going from start to end, within its delay and duration. */
    public class FloatProp {
        /**
         * Starts at the start value and is rewritten on each frame; the subclass reads it in
         * onUpdate.
         */
        public float value;
        private final float mStart;
        private final float mEnd;
        private final float mDelay;
        private final float mDuration;
        private final Interpolator mInterpolator;

        /** The same property with its duration given in whole milliseconds. */
        public FloatProp(float start, float end, float delay, long duration, Interpolator i) {
            this(start, end, delay, (float) duration, i);
        }

        public FloatProp(float start, float end, float delay, float duration, Interpolator i) {
            value = mStart = start;
            mEnd = end;
            mDelay = delay;
            mDuration = duration;
            mInterpolator = i;
            // Registering here means every property made on this listener is animated on each
            // frame; nothing in this class removes one.
            mAllProperties.add(this);
        }

        public float getStartValue() {
            return mStart;
        }
    }
}

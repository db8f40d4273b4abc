/*
 * Drives a float property of a target object over time: start posts a Choreographer frame
 * callback, and each frame turns the elapsed milliseconds into a new value and velocity through
 * the subclass's updateValueAndVelocity, clamps the value to the min and max, writes it through
 * the property and tells the update listeners. The callback reposts itself until a frame reports
 * equilibrium or the animation is cancelled; endAnimationInternal then removes it, resets the
 * frame clock and start value and tells the end listeners. Subclasses supply the physics, the
 * equilibrium test and how the value threshold is used.
 */
package com.android.quickstep.util.animation;

import android.util.FloatProperty;
import android.view.Choreographer;

import java.util.ArrayList;

/**
 * Base of the physics animations: steps a value frame by frame on the Choreographer, clamps it to
 * [min, max], writes it to the target's property and tells the listeners.
 */
public abstract class DynamicAnimation<T extends DynamicAnimation<T>> {

    /**
     * Default smallest changes a user can see for common properties; the stopping threshold is
     * 0.75 of the chosen one, e.g. 1 px gives 0.75 px.
     */
    public static final float MIN_VISIBLE_CHANGE_PIXELS = 1f;
    public static final float MIN_VISIBLE_CHANGE_ROTATION_DEGREES = 1f / 10f;
    public static final float MIN_VISIBLE_CHANGE_ALPHA = 1f / 256f;
    public static final float MIN_VISIBLE_CHANGE_SCALE = 1f / 500f;

    /**
     * Marks a value that was never set, for mValue before start and for pending positions in
     * subclasses.
     */
    static final float UNSET = Float.MAX_VALUE;
    private static final float THRESHOLD_MULTIPLIER = 0.75f;

    public static class MassState {
        public float mValue;
        public float mVelocity;
    }

    public interface OnAnimationEndListener {
        void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity);
    }

    public interface OnAnimationUpdateListener {
        void onAnimationUpdate(DynamicAnimation animation, float value, float velocity);
    }

    float mVelocity = 0;
    float mValue = UNSET;
    boolean mStartValueIsSet = false;
    final Object mTarget;
    final FloatProperty mProperty;
    boolean mRunning = false;
    float mMaxValue = Float.MAX_VALUE;
    /**
     * The default range is the whole float range, so clamping only matters once a bound is set.
     */
    float mMinValue = -mMaxValue;
    long mLastFrameTime = 0;
    /**
     * Long.MAX_VALUE leaves frame steps uncapped.
     */
    private long mAtMostOneFrameDeltaTime = Long.MAX_VALUE;
    private float mMinVisibleChange;
    private final ArrayList<OnAnimationEndListener> mEndListeners = new ArrayList<>();
    private final ArrayList<OnAnimationUpdateListener> mUpdateListeners = new ArrayList<>();
    private Choreographer mChoreographer;

    private final Choreographer.FrameCallback mFrameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            // The second mRunning check stops a repost when a listener called during the frame
            // cancelled the animation. Frame times arrive in nanoseconds and are passed on as
            // milliseconds.
            if (mRunning && !doAnimationFrame(frameTimeNanos / 1000000L) && mRunning) {
                mChoreographer.postFrameCallback(this);
            }
        }
    };

    /**
     * Wraps the holder in a FloatProperty so the frame loop writes every target through mProperty
     * in the same way.
     */
    DynamicAnimation(final FloatValueHolder floatValueHolder) {
        mTarget = floatValueHolder;
        mProperty = new FloatProperty<FloatValueHolder>("FloatValueHolder") {
            @Override
            public Float get(FloatValueHolder object) {
                return object.getValue();
            }

            @Override
            public void setValue(FloatValueHolder object, float value) {
                object.setValue(value);
            }
        };
        mMinVisibleChange = MIN_VISIBLE_CHANGE_PIXELS;
    }

    <K> DynamicAnimation(K object, FloatProperty<K> property) {
        mTarget = object;
        mProperty = property;
        mMinVisibleChange = MIN_VISIBLE_CHANGE_PIXELS;
    }

    public T setStartValue(float startValue) {
        mValue = startValue;
        mStartValueIsSet = true;
        return (T) this;
    }

    /** Caps the time one frame may advance the animation by, e.g. after a stalled frame. */
    public void setAtMostOneFrameDeltaTime(long deltaT) {
        mAtMostOneFrameDeltaTime = deltaT;
    }

    public long getAtMostOneFrameDeltaTime() {
        return mAtMostOneFrameDeltaTime;
    }

    public T setStartVelocity(float startVelocity) {
        mVelocity = startVelocity;
        return (T) this;
    }

    public T setMaxValue(float max) {
        mMaxValue = max;
        return (T) this;
    }

    public float getMaxValue() {
        return mMaxValue;
    }

    public T setMinValue(float min) {
        mMinValue = min;
        return (T) this;
    }

    public T addEndListener(OnAnimationEndListener listener) {
        if (!mEndListeners.contains(listener)) {
            mEndListeners.add(listener);
        }
        return (T) this;
    }

    public void removeEndListener(OnAnimationEndListener listener) {
        mEndListeners.remove(listener);
    }

    public T addUpdateListener(OnAnimationUpdateListener listener) {
        if (!mUpdateListeners.contains(listener)) {
            mUpdateListeners.add(listener);
        }
        return (T) this;
    }

    public void removeUpdateListener(OnAnimationUpdateListener listener) {
        mUpdateListeners.remove(listener);
    }

    public T setMinimumVisibleChange(float minimumVisibleChange) {
        if (minimumVisibleChange <= 0) {
            throw new IllegalArgumentException("Minimum visible change must be positive.");
        }
        mMinVisibleChange = minimumVisibleChange;
        // The subclass gets 0.75 of the value as its stopping threshold, e.g. 0.004 gives 0.003.
        setValueThreshold(minimumVisibleChange * THRESHOLD_MULTIPLIER);
        return (T) this;
    }

    public float getMinimumVisibleChange() {
        return mMinVisibleChange;
    }

    public void start() {
        if (!mRunning) {
            mRunning = true;
            // Without setStartValue the animation starts from the property's current value; the
            // flag is cleared when an animation ends, so each start reads the property again
            // unless a start value is set anew.
            if (!mStartValueIsSet) {
                mValue = getPropertyValue();
            }
            // Values outside the range throw here, before any frame callback is posted.
            if (mValue > mMaxValue || mValue < mMinValue) {
                throw new IllegalArgumentException("Starting value need to be in between min"
                        + " value and max value");
            }
            mChoreographer = Choreographer.getInstance();
            mChoreographer.postFrameCallback(mFrameCallback);
        }
    }

    public void cancel() {
        if (mRunning) {
            endAnimationInternal(true);
        }
    }

    public boolean isRunning() {
        return mRunning;
    }

    /**
     * Steps the animation to {@code frameTime} (ms). The first frame only records the time.
     * Returns whether the animation has finished.
     */
    public boolean doAnimationFrame(long frameTime) {
        // mLastFrameTime 0 marks a fresh run: with no elapsed time to step by, the first frame
        // only records the clock and writes the start value.
        if (mLastFrameTime == 0) {
            mLastFrameTime = frameTime;
            setPropertyValue(mValue);
            return false;
        }
        // Example: with a cap of 32 ms, frames at 100 and 300 ms advance the physics by only 32
        // ms, not 200.
        long deltaT = Math.min(frameTime - mLastFrameTime, mAtMostOneFrameDeltaTime);
        mLastFrameTime = frameTime;
        boolean finished = updateValueAndVelocity(deltaT);
        // Clamped after the subclass step, so the value written never leaves [min, max].
        mValue = Math.min(mValue, mMaxValue);
        mValue = Math.max(mValue, mMinValue);
        setPropertyValue(mValue);
        if (finished) {
            endAnimationInternal(false);
        }
        return finished;
    }

    abstract boolean updateValueAndVelocity(long deltaT);

    abstract boolean isAtEquilibrium(float value, float velocity);

    abstract void setValueThreshold(float threshold);

    void endAnimationInternal(boolean canceled) {
        mRunning = false;
        if (mChoreographer != null) {
            mChoreographer.removeFrameCallback(mFrameCallback);
        }
        // Reset so the next start treats its first frame as time-only again.
        mLastFrameTime = 0;
        mStartValueIsSet = false;
        // Iterates over a copy so a listener may add or remove listeners during the call.
        for (OnAnimationEndListener listener : new ArrayList<>(mEndListeners)) {
            listener.onAnimationEnd(this, canceled, mValue, mVelocity);
        }
    }

    void setPropertyValue(float value) {
        mProperty.setValue(mTarget, value);
        // Iterates over a copy for the same reason as the end listeners.
        for (OnAnimationUpdateListener listener : new ArrayList<>(mUpdateListeners)) {
            listener.onAnimationUpdate(this, mValue, mVelocity);
        }
    }

    /**
     * Derived from the minimum visible change, so it follows setMinimumVisibleChange.
     */
    float getValueThreshold() {
        return mMinVisibleChange * THRESHOLD_MULTIPLIER;
    }

    private float getPropertyValue() {
        return (Float) mProperty.get(mTarget);
    }
}

/*
 * Fed with each motion event of a drag, it asks a velocity tracker for the speed on one axis and
 * compares it with the speed from the previous event. The first event only seeds the previous
 * velocity. From the second on, checkMotionPaused decides the paused state with hysteresis, and
 * updatePaused reports only changes to the listener, plus a one-time first-pause event.
 * setDisallowPause forces the state to not paused, and clear resets the tracker, the listener and
 * the state for the next drag.
 */
package com.android.quickstep.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.android.launcher3.R;

/**
 * Watches the speed of a one-axis drag and reports when the finger pauses (slows below a
 * threshold or decelerates sharply) and when it moves on again.
 */
public class MotionPauseDetector {

    /**
     * A speed below 60% of the previous one counts as a sharp slow-down; from 2.0 px/ms, anything
     * under 1.2 px/ms.
     */
    private static final float RAPID_DECELERATION_FACTOR = 0.6f;

    /** Told each time the paused state changes. */
    public interface OnMotionPauseListener {
        void onMotionPauseChanged(boolean isPaused);

        /** The motion paused for the first time in this drag. */
        default void onMotionPauseDetected() { }
    }

    /** Measures the speed on one axis from the motion events of a drag. */
    public static class SystemVelocityProvider {
        protected final VelocityTracker mVelocityTracker = VelocityTracker.obtain();
        private final int mAxis;

        /** [axis] is 0 for x, 1 for y. */
        public SystemVelocityProvider(int axis) {
            mAxis = axis;
        }

        /** Adds [ev] and returns the current speed on the axis, in px per ms. */
        public float addMotionEvent(MotionEvent ev, int pointerIndex) {
            mVelocityTracker.addMovement(ev);
            // A units value of 1 makes the tracker report pixels per millisecond, the unit the
            // speed thresholds are compared against.
            mVelocityTracker.computeCurrentVelocity(1);
            int pointerId = ev.getPointerId(pointerIndex);
            // The pointer id, not the index, is passed because the tracker keys velocities by id.
            return mAxis == 0 ? mVelocityTracker.getXVelocity(pointerId)
                    : mVelocityTracker.getYVelocity(pointerId);
        }

        public void clear() {
            mVelocityTracker.clear();
        }
    }

    private final float mSpeedVerySlow;
    private final float mSpeedSomewhatFast;
    /**
     * When set, only sustained slowness counts as a pause, and the one-time sharp slow-down rule
     * is skipped.
     */
    private final boolean mMakePauseHarderToTrigger;

    protected SystemVelocityProvider mVelocityProvider;
    /**
     * Null until the first event of a drag, so the first event never changes the paused state.
     */
    protected Float mPreviousVelocity = null;
    protected boolean mIsPaused;
    private boolean mHasEverBeenPaused;
    private boolean mDisallowPause;
    private OnMotionPauseListener mOnMotionPauseListener;

    public MotionPauseDetector(Context context) {
        this(context, false);
    }

    public MotionPauseDetector(Context context, boolean makePauseHarderToTrigger) {
        this(context, makePauseHarderToTrigger, MotionEvent.AXIS_Y);
    }

    public MotionPauseDetector(Context context, boolean makePauseHarderToTrigger, int axis) {
        mSpeedVerySlow = context.getResources().getDimension(R.dimen.motion_pause_detector_speed_very_slow);
        mSpeedSomewhatFast = context.getResources().getDimension(R.dimen.motion_pause_detector_speed_somewhat_fast);
        mMakePauseHarderToTrigger = makePauseHarderToTrigger;
        // Any axis other than AXIS_X is treated as y.
        mVelocityProvider = new SystemVelocityProvider(axis == MotionEvent.AXIS_X ? 0 : 1);
    }

    public void setOnMotionPauseListener(OnMotionPauseListener listener) {
        mOnMotionPauseListener = listener;
        if (listener != null) {
            // A new listener learns the current state straight away; clear passes null here to
            // drop the listener without a report.
            listener.onMotionPauseChanged(mIsPaused);
        }
    }

    /** While set, the drag never counts as paused. */
    public void setDisallowPause(boolean disallowPause) {
        mDisallowPause = disallowPause;
        // Re-runs the update with the current state: allowing pause changes nothing until the next
        // event, while disallowing it reports unpaused at once if the drag was paused.
        updatePaused(mIsPaused);
    }

    public void addPosition(MotionEvent ev) {
        addPosition(ev, 0);
    }

    public void addPosition(MotionEvent ev, int pointerIndex) {
        float velocity = mVelocityProvider.addMotionEvent(ev, pointerIndex);
        if (mPreviousVelocity != null) {
            checkMotionPaused(velocity, mPreviousVelocity);
        }
        mPreviousVelocity = velocity;
    }

    private void checkMotionPaused(float velocity, float prevVelocity) {
        float speed = Math.abs(velocity);
        float previousSpeed = Math.abs(prevVelocity);
        boolean isPaused;
        if (mIsPaused) {
            // Stay paused until the finger is clearly moving again.
            isPaused = speed < mSpeedSomewhatFast || speed < previousSpeed;
        } else if (velocity < 0 != prevVelocity < 0) {
            // A change of direction is not a pause.
            isPaused = false;
        } else {
            // Both the current and the previous speed must be below the very-slow threshold, so a
            // single slow sample does not pause the drag.
            isPaused = speed < mSpeedVerySlow && previousSpeed < mSpeedVerySlow;
            // The sharp slow-down rule applies only before the first pause of the drag, and only
            // when pause is not made harder. For example, a previous speed of 2.0 px/ms and a
            // current one of 1.0 px/ms counts as a pause if 1.0 is below the somewhat-fast
            // threshold.
            if (!isPaused && !mHasEverBeenPaused && !mMakePauseHarderToTrigger) {
                // A sharp slow-down counts as a pause the first time.
                isPaused = speed < previousSpeed * RAPID_DECELERATION_FACTOR
                        && speed < mSpeedSomewhatFast;
            }
        }
        updatePaused(isPaused);
    }

    protected void updatePaused(boolean isPaused) {
        if (mDisallowPause) {
            isPaused = false;
        }
        // Only changes are reported, so the listener never hears the same state twice in a row.
        if (mIsPaused != isPaused) {
            mIsPaused = isPaused;
            // Computed before the ever-paused flag is set, so onMotionPauseDetected runs once per
            // drag until clear, and before the matching change call.
            boolean firstPause = isPaused && !mHasEverBeenPaused;
            if (isPaused) {
                mHasEverBeenPaused = true;
            }
            if (mOnMotionPauseListener != null) {
                if (firstPause) {
                    mOnMotionPauseListener.onMotionPauseDetected();
                }
                mOnMotionPauseListener.onMotionPauseChanged(isPaused);
            }
        }
    }

    public void clear() {
        mVelocityProvider.clear();
        mPreviousVelocity = null;
        setOnMotionPauseListener(null);
        // The listener is dropped first, so this reset to unpaused is not reported; mDisallowPause
        // is kept across clear.
        mIsPaused = mHasEverBeenPaused = false;
    }

    public boolean isPaused() {
        return mIsPaused;
    }

    /** The detector's state, for logs. */
    public String getDetectInfo() {
        return "paused=" + mIsPaused + ", everPaused=" + mHasEverBeenPaused
                + ", disallowPause=" + mDisallowPause + ", velocity=" + mPreviousVelocity;
    }
}

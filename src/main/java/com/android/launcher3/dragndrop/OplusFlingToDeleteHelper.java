/*
 * Collects a drag's motion events in a VelocityTracker obtained on first use and decides from its
 * velocity whether the drag ended in a quick upward fling. recordMotionEvent feeds the tracker,
 * isFlingUp reads it, and releaseVelocityTracker recycles it so the next drag starts empty.
 */
package com.android.launcher3.dragndrop;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.android.launcher3.Launcher;

/** Tracks the touches of a drag to tell whether it ended with a fling (toward the delete target). */
public class OplusFlingToDeleteHelper {

    /**
     * Widest angle from straight up that still counts as an upward fling.
     */
    private static final float MAX_FLING_DEGREES = 35f;

    private final Launcher mLauncher;
    private VelocityTracker mVelocityTracker;

    public OplusFlingToDeleteHelper(Launcher launcher) {
        mLauncher = launcher;
    }

    public void recordMotionEvent(MotionEvent ev) {
        // Null events are ignored and do not create a tracker.
        if (ev == null) return;
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    /** The tracker of the drag's touches, null before the first one. */
    public VelocityTracker getVelocityTracker() {
        return mVelocityTracker;
    }

    public void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /** Whether the last touches make an upward fling fast enough to delete. */
    public boolean isFlingUp() {
        if (mVelocityTracker == null) {
            return false;
        }
        ViewConfiguration config = ViewConfiguration.get(mLauncher);
        // Units of 1000 give pixels per second, capped at the system's maximum fling speed.
        mVelocityTracker.computeCurrentVelocity(1000, config.getScaledMaximumFlingVelocity());
        float vx = mVelocityTracker.getXVelocity();
        float vy = mVelocityTracker.getYVelocity();
        // Screen y grows downward, so upward speed is negative and must pass four times the
        // minimum fling speed. With a minimum of 50 px/s, vy must be below -200.
        if (vy >= -config.getScaledMinimumFlingVelocity() * 4) {
            return false;
        }
        // Angle from vertical. vx 300 and vy -600 give about 26.6°, within 35°, so this counts as
        // a fling.
        double angle = Math.toDegrees(Math.atan2(Math.abs(vx), -vy));
        return angle <= MAX_FLING_DEGREES;
    }
}

/*
 * Watches one touch stream and decides whether it becomes a swipe up. The owner feeds every event
 * to onMotionEvent; a move past the touch slop in the upward direction marks the touch intercepted
 * and tells the listener, and the up event then reports either a swipe up with its velocity or a
 * cancellation. Cancel events, and up events of a touch never intercepted, always report a
 * cancellation. The velocity tracker is obtained only in the constructor and released when the
 * touch ends, so an instance serves a single gesture.
 */
package com.android.quickstep.util;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

import com.android.quickstep.RotationTouchHelper;

/**
 * Follows a touch and reports a swipe up once it went far enough (or flung) upward; with
 * horizontal swipes disabled, only the upward direction counts.
 */
public class TriggerSwipeUpTouchTracker {

    private final PointF mDownPos = new PointF();
    private final float mSquaredTouchSlop;
    private final float mMinFlingVelocity;
    private final boolean mDisableHorizontalSwipe;
    @Nullable
    private final RotationTouchHelper mRotationTouchHelper;
    private final OnSwipeUpListener mOnSwipeUp;

    private boolean mInterceptedTouch;
    @Nullable
    private VelocityTracker mVelocityTracker;

    public TriggerSwipeUpTouchTracker(Context context, boolean disableHorizontalSwipe,
            @Nullable RotationTouchHelper rotationTouchHelper, OnSwipeUpListener onSwipeUp) {
        ViewConfiguration config = ViewConfiguration.get(context);
        float slop = config.getScaledTouchSlop();
        // Squared once so onMotionEvent can compare squared distances and skip a square root.
        mSquaredTouchSlop = slop * slop;
        mMinFlingVelocity = config.getScaledMinimumFlingVelocity();
        mDisableHorizontalSwipe = disableHorizontalSwipe;
        mRotationTouchHelper = rotationTouchHelper;
        mOnSwipeUp = onSwipeUp;
        init();
    }

    private void init() {
        mInterceptedTouch = false;
        mVelocityTracker = VelocityTracker.obtain();
    }

    /** Whether the touch went past the slop, so the swipe belongs to the tracker. */
    public boolean interceptedTouch() {
        return mInterceptedTouch;
    }

    public void onMotionEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            return;
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownPos.set(ev.getX(), ev.getY());
                break;
            case MotionEvent.ACTION_MOVE: {
                // Once intercepted, later moves change nothing; the outcome is settled on up or
                // cancel.
                if (mInterceptedTouch) break;
                float dx = ev.getX() - mDownPos.x;
                float dy = ev.getY() - mDownPos.y;
                // Example: with a slop of 8, a move of dx 5, dy -5 gives 50 < 64 and is ignored.
                if (dx * dx + dy * dy < mSquaredTouchSlop) break;
                // Screen y grows downward, so dy < 0 is upward. With horizontal swipes disabled
                // the move must also be at least as vertical as horizontal: dx 30, dy -20 fails,
                // while dx 10, dy -20 passes.
                boolean upward = dy < 0 && (!mDisableHorizontalSwipe
                        || Math.abs(dy) >= Math.abs(dx));
                // A move past the slop that is not upward leaves the touch unintercepted, so a
                // later move can still claim it.
                if (upward) {
                    mInterceptedTouch = true;
                    mOnSwipeUp.onInterceptTouch();
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                endTouchTracking(ev, false);
                break;
            case MotionEvent.ACTION_CANCEL:
                endTouchTracking(ev, true);
                break;
            default:
                break;
        }
    }

    private void endTouchTracking(MotionEvent ev, boolean cancelled) {
        if (mInterceptedTouch && !cancelled) {
            // Units of 1000 give velocities in pixels per second, comparable with the scaled
            // minimum fling velocity.
            mVelocityTracker.computeCurrentVelocity(1000);
            float velocityX = mVelocityTracker.getXVelocity();
            float velocityY = mVelocityTracker.getYVelocity();
            boolean wasFling = Math.abs(velocityY) > mMinFlingVelocity;
            float displacementY = ev.getY() - mDownPos.y;
            // A fling decides by its vertical velocity, a slow release by where the finger ended:
            // velocityY -2000 counts as a swipe up even if the finger ended slightly below the
            // down point.
            if (wasFling ? velocityY < 0 : displacementY < 0) {
                mOnSwipeUp.onSwipeUp(wasFling, new PointF(velocityX, velocityY));
            } else {
                mOnSwipeUp.onSwipeUpCancelled();
            }
        } else {
            mOnSwipeUp.onSwipeUpCancelled();
        }
        // Released here, so onMotionEvent ignores every later event.
        mVelocityTracker.recycle();
        mVelocityTracker = null;
        mInterceptedTouch = false;
    }

    /** Hears the outcome of the tracked swipe. */
    public interface OnSwipeUpListener {
        /** The touch went past the slop upward; the swipe is now the tracker's. */
        default void onInterceptTouch() { }

        void onSwipeUp(boolean wasFling, PointF finalVelocity);

        void onSwipeUpCancelled();
    }
}

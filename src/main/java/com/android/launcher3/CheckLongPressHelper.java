/*
 * Detects a long press from the touch events fed to onTouchEvent: a down posts one delayed
 * runnable on the view, and an up, a cancel or a move past the slop-widened bounds removes it.
 * When the runnable runs, triggerLongPress checks the view's state and then calls the listener, or
 * the view's own performLongClick when there is none. Success is kept in mHasPerformedLongPress.
 * The delay is the system long-press timeout scaled by mLongPressTimeoutFactor.
 */
package com.android.launcher3;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Utility class to handle tripper long press on a view with custom timeout and stylus event:
 * a long press is performed when the finger stays down (and near) for the timeout.
 */
public class CheckLongPressHelper {

    public static final float DEFAULT_LONG_PRESS_TIMEOUT_FACTOR = 0.75f;

    private final View mView;
    private View.OnLongClickListener mListener;
    /** Whether the long press fires even while the view shows as pressed. */
    private boolean mForceTrigger;
    /**
     * Touch slop in pixels for this view's display: a move may go this far outside the view before
     * the check is cancelled.
     */
    private final float mSlop;
    private float mLongPressTimeoutFactor = DEFAULT_LONG_PRESS_TIMEOUT_FACTOR;
    private boolean mHasPerformedLongPress;
    private Runnable mPendingCheckForLongPress;

    public CheckLongPressHelper(View v) {
        this(v, null);
    }

    public CheckLongPressHelper(View v, View.OnLongClickListener listener) {
        mView = v;
        mListener = listener;
        mSlop = ViewConfiguration.get(mView.getContext()).getScaledTouchSlop();
    }

    /** Handles the touch event on a view: starts or cancels the long press check. */
    public void onTouchEvent(MotionEvent ev) {
        // getAction keeps the pointer index bits, so secondary-pointer actions match no case and
        // leave a pending check alone.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Just in case the previous long press hasn't been cleared, we make sure to
                // start fresh on touch down.
                cancelLongPress();
                postCheckForLongPress();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                cancelLongPress();
                break;
            case MotionEvent.ACTION_MOVE:
                // Coordinates are relative to the view, so with width 100 and slop 8 any x from -8
                // to 108 keeps the check alive.
                if (ev.getX() < -mSlop || ev.getY() < -mSlop
                        || ev.getX() > mView.getWidth() + mSlop
                        || ev.getY() > mView.getHeight() + mSlop) {
                    cancelLongPress();
                }
                break;
        }
    }

    public void setLongPressTimeoutFactor(float longPressTimeoutFactor) {
        mLongPressTimeoutFactor = longPressTimeoutFactor;
    }

    public float getLongPressTimeoutFactor() {
        return mLongPressTimeoutFactor;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mListener = listener;
    }

    public void setForceTrigger(boolean forceTrigger) {
        mForceTrigger = forceTrigger;
    }

    private void postCheckForLongPress() {
        mHasPerformedLongPress = false;
        if (mPendingCheckForLongPress == null) {
            // Created once and reused, so removeCallbacks in clearCallbacks matches the runnable
            // that was posted.
            mPendingCheckForLongPress = this::triggerLongPress;
        }
        // For example, a system timeout of 400 ms times the default 0.75 gives a 300 ms delay; the
        // cast drops any fraction.
        mView.postDelayed(mPendingCheckForLongPress,
                (long) (ViewConfiguration.getLongPressTimeout() * mLongPressTimeoutFactor));
    }

    /** Cancels any pending long press. */
    public void cancelLongPress() {
        // Because ACTION_UP comes here, the flag reads false after the up event, so callers must
        // ask hasPerformedLongPress before passing that event in.
        mHasPerformedLongPress = false;
        clearCallbacks();
    }

    public boolean hasPerformedLongPress() {
        return mHasPerformedLongPress;
    }

    public void triggerLongPress() {
        // Fires only while the view is attached and its window has focus, and not twice per press;
        // a pressed view still fires if a listener is set or force trigger is on.
        if ((mView.getParent() != null) && mView.hasWindowFocus()
                && (!mView.isPressed() || mListener != null || mForceTrigger) && !mHasPerformedLongPress) {
            boolean handled = mListener != null ? mListener.onLongClick(mView)
                    : mView.performLongClick();
            if (handled) {
                mView.setPressed(false);
                mHasPerformedLongPress = true;
            }
            clearCallbacks();
        }
    }

    private void clearCallbacks() {
        if (mPendingCheckForLongPress != null) {
            mView.removeCallbacks(mPendingCheckForLongPress);
        }
    }
}

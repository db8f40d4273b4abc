/*
 * Passes every event to a TriggerSwipeUpTouchTracker and reacts to its callbacks. It pilfers the
 * pointers when the tracker intercepts the touch, and it starts the gesture's home intent when a
 * swipe up completes. The tracker's intercepted state also drives allowInterceptByParent, so a
 * parent stops intercepting once the tracker owns the touch. A null deviceState gives the tracker
 * a null rotation helper, and a null gestureState makes a completed swipe do nothing.
 */
package com.android.quickstep.inputconsumers;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.android.quickstep.GestureState;
import com.android.quickstep.InputConsumer;
import com.android.quickstep.RecentsAnimationDeviceState;
import com.android.quickstep.util.TriggerSwipeUpTouchTracker;
import com.android.systemui.shared.system.InputMonitorCompat;

/**
 * Used when overview is shown but does not have window focus: a swipe up goes home.
 */
public class OverviewWithoutFocusInputConsumer implements InputConsumer,
        TriggerSwipeUpTouchTracker.OnSwipeUpListener {

    protected final Context mContext;
    @Nullable
    protected final GestureState mGestureState;
    @Nullable
    protected final InputMonitorCompat mInputMonitor;
    private final TriggerSwipeUpTouchTracker mTriggerSwipeUpTracker;

    public OverviewWithoutFocusInputConsumer(Context context,
            @Nullable RecentsAnimationDeviceState deviceState,
            @Nullable GestureState gestureState, @Nullable InputMonitorCompat inputMonitor,
            boolean disableHorizontalSwipe) {
        mContext = context;
        mGestureState = gestureState;
        mInputMonitor = inputMonitor;
        mTriggerSwipeUpTracker = new TriggerSwipeUpTouchTracker(context, disableHorizontalSwipe,
                deviceState == null ? null : deviceState.getRotationTouchHelper(), this);
    }

    @Override
    public int getType() {
        return TYPE_OVERVIEW_WITHOUT_FOCUS;
    }

    @Override
    public boolean allowInterceptByParent() {
        return !mTriggerSwipeUpTracker.interceptedTouch();
    }

    @Override
    public void onMotionEvent(MotionEvent ev) {
        mTriggerSwipeUpTracker.onMotionEvent(ev);
    }

    /** The finger passed the slop: the gesture now belongs to this consumer. */
    @Override
    public void onInterceptTouch() {
        if (mInputMonitor != null) {
            mInputMonitor.pilferPointers();
        }
    }

    @Override
    public void onSwipeUp(boolean wasFling, PointF finalVelocity) {
        if (mGestureState != null) {
            // The home intent comes from the gesture state, so without one no activity is started.
            mContext.startActivity(mGestureState.getHomeIntent());
        }
    }

    @Override
    public void onSwipeUpCancelled() { }
}

/*
 * Passes every event to a TriggerSwipeUpTouchTracker that is created with horizontal swipes
 * disabled. A completed swipe up pilfers the pointers and broadcasts ACTION_CLOSE_SYSTEM_DIALOGS.
 * Pilfering happens only there, not at the moment the tracker intercepts, so the windows below
 * keep receiving the touch until the swipe completes. The tracker's intercepted state decides
 * whether a parent may still intercept.
 */
package com.android.quickstep.inputconsumers;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.android.quickstep.InputConsumer;
import com.android.quickstep.RecentsAnimationDeviceState;
import com.android.quickstep.util.TriggerSwipeUpTouchTracker;
import com.android.systemui.shared.system.InputMonitorCompat;

/**
 * Used while a system UI window (a dialog or the notification shade) is on top: a swipe up
 * closes the system windows instead of going home.
 */
public class SysUiOverlayInputConsumer implements InputConsumer,
        TriggerSwipeUpTouchTracker.OnSwipeUpListener {

    protected final Context mContext;
    @Nullable
    protected final InputMonitorCompat mInputMonitor;
    private final TriggerSwipeUpTouchTracker mTriggerSwipeUpTracker;

    public SysUiOverlayInputConsumer(Context context, RecentsAnimationDeviceState deviceState,
            @Nullable InputMonitorCompat inputMonitor) {
        mContext = context;
        mInputMonitor = inputMonitor;
        // deviceState must be non-null here, because its rotation helper is read directly.
        mTriggerSwipeUpTracker = new TriggerSwipeUpTouchTracker(context, true,
                deviceState.getRotationTouchHelper(), this);
    }

    @Override
    public int getType() {
        return TYPE_SYSUI_OVERLAY;
    }

    @Override
    public boolean allowInterceptByParent() {
        return !mTriggerSwipeUpTracker.interceptedTouch();
    }

    @Override
    public void onMotionEvent(MotionEvent ev) {
        mTriggerSwipeUpTracker.onMotionEvent(ev);
    }

    @Override
    public void onSwipeUp(boolean wasFling, PointF finalVelocity) {
        if (mInputMonitor != null) {
            mInputMonitor.pilferPointers();
        }
        // The pointers are pilfered before the broadcast, so the window below stops receiving this
        // touch.
        mContext.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    public void onSwipeUpCancelled() { }
}

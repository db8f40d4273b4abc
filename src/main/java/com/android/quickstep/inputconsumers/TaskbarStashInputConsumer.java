/*
 * Sits in front of a delegate consumer and runs each event through a GestureDetector that reports
 * long presses. A long press while the taskbar is stashed marks the touch as started, calls
 * setActive and animates the transient taskbar through its stash controller. From then until UP or
 * CANCEL, events no longer reach the delegate. mHasStarted is readable through getHasStarted and
 * is reset on every DOWN.
 */
package com.android.quickstep.inputconsumers;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.android.launcher3.taskbar.TaskbarActivityContext;
import com.android.quickstep.InputConsumer;
import com.android.systemui.shared.system.InputMonitorCompat;

/**
 * Listens for a long press on the stashed taskbar handle, which unstashes the taskbar; other
 * gestures go to the delegate.
 */
public class TaskbarStashInputConsumer extends DelegateInputConsumer {

    @Nullable
    protected final TaskbarActivityContext mTaskbarActivityContext;
    private final GestureDetector mLongPressDetector;
    /** Whether the long press of the current touch has unstashed the taskbar. */
    private boolean mHasStarted;

    public TaskbarStashInputConsumer(Context context, InputConsumer delegate,
            @Nullable InputMonitorCompat inputMonitor,
            @Nullable TaskbarActivityContext taskbarActivityContext) {
        super(delegate, inputMonitor);
        mTaskbarActivityContext = taskbarActivityContext;
        mLongPressDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        onLongPressToUnstashTaskbar(e);
                    }
                });
    }

    @Override
    public int getType() {
        return TYPE_TASKBAR_STASH | mDelegate.getType();
    }

    @Override
    public void onMotionEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mHasStarted = false;
        }
        // The detector sees every event, including those of a claimed gesture, so its long-press
        // tracking stays in step with the touch.
        mLongPressDetector.onTouchEvent(ev);
        // The delegate has already received DOWN and any earlier moves before a long press claims
        // the gesture.
        if (mState != STATE_ACTIVE) {
            mDelegate.onMotionEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP
                || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // The reset comes after the delegate call, so an unclaimed gesture's UP still reaches
            // the delegate and a claimed one's does not.
            mState = STATE_INACTIVE;
        }
    }

    public boolean getHasStarted() {
        return mHasStarted;
    }

    private void onLongPressToUnstashTaskbar(MotionEvent e) {
        // Without a taskbar context, or when the taskbar is not stashed, nothing happens and the
        // delegate keeps the gesture.
        if (mTaskbarActivityContext != null && mTaskbarActivityContext.isTaskbarStashed()) {
            mHasStarted = true;
            setActive(e);
            mTaskbarActivityContext.getTaskbarStashController().updateAndAnimateTransientTaskbar(
                    false);
        }
    }
}

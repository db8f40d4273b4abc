/*
 * Ends a recents animation that is still running when the next touch goes down, and ignores every
 * other event.
 */
package com.android.quickstep.inputconsumers;

import android.content.Context;
import android.view.MotionEvent;

import com.android.quickstep.InputConsumer;
import com.android.quickstep.RecentsAnimationDeviceState;
import com.android.quickstep.TaskAnimationManager;

/**
 * Used while a recents animation still runs from the last gesture: a new touch finishes it.
 */
public class ResetGestureInputConsumer implements InputConsumer {

    protected final TaskAnimationManager mTaskAnimationManager;
    protected final Context mCtx;
    protected RecentsAnimationDeviceState mDeviceState;
    protected boolean mIsPanoramicHotAreaAvoidZone;

    public ResetGestureInputConsumer(TaskAnimationManager taskAnimationManager) {
        mTaskAnimationManager = taskAnimationManager;
        // The context is taken from the manager's own field rather than being passed in.
        mCtx = taskAnimationManager.mCtx;
    }

    @Override
    public int getType() {
        return TYPE_RESET_GESTURE;
    }

    @Override
    public void onMotionEvent(MotionEvent ev) {
        // Only the first finger's DOWN matches, since additional fingers arrive as
        // ACTION_POINTER_DOWN. A DOWN with no running animation does nothing.
        if (ev.getAction() == MotionEvent.ACTION_DOWN
                && mTaskAnimationManager.isRecentsAnimationRunning()) {
            mTaskAnimationManager.finishRunningRecentsAnimation(false /* toHome */);
        }
    }
}

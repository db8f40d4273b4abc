/*
 * Sits in front of another input consumer and forwards every motion event to it, while watching
 * the raw y of each drag. On down it records the start y and clears the threshold flag. On a move
 * that has climbed more than four touch slops above the start while the taskbar is stashed, it
 * asks the stash controller to show the transient taskbar, at most once per drag. After that, the
 * parent may no longer intercept the gesture.
 */
package com.android.quickstep.inputconsumers;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

import com.android.launcher3.taskbar.TaskbarActivityContext;
import com.android.quickstep.GestureState;
import com.android.quickstep.InputConsumer;
import com.android.quickstep.OverviewCommandHelper;
import com.android.systemui.shared.system.InputMonitorCompat;

/**
 * Listens for a short swipe up from the bottom that unstashes the transient taskbar; longer
 * swipes go on to the delegate as a normal gesture.
 */
public class TaskbarUnstashInputConsumer extends DelegateInputConsumer {

    @Nullable
    protected final TaskbarActivityContext mTaskbarActivityContext;
    @Nullable
    protected final OverviewCommandHelper mOverviewCommandHelper;
    @Nullable
    protected final GestureState mGestureState;
    /**
     * Four times the scaled touch slop, in raw screen pixels; with a slop of 8 px, for example,
     * the finger must rise more than 32 px.
     */
    private final float mUnstashArea;
    private float mDownY;
    private boolean mHasPassedTaskbarNavThreshold;

    public TaskbarUnstashInputConsumer(Context context, InputConsumer delegate,
            @Nullable InputMonitorCompat inputMonitor,
            @Nullable TaskbarActivityContext taskbarActivityContext,
            @Nullable OverviewCommandHelper overviewCommandHelper,
            @Nullable GestureState gestureState) {
        super(delegate, inputMonitor);
        mTaskbarActivityContext = taskbarActivityContext;
        mOverviewCommandHelper = overviewCommandHelper;
        mGestureState = gestureState;
        mUnstashArea = ViewConfiguration.get(context).getScaledTouchSlop() * 4f;
    }

    @Override
    public int getType() {
        // Adds the stash bit to the delegate's type bits, so checks for either type still match.
        return TYPE_TASKBAR_STASH | mDelegate.getType();
    }

    @Override
    public boolean allowInterceptByParent() {
        // Once the taskbar has been unstashed in this drag, the parent may not take the gesture,
        // so the rest of it stays with this consumer and its delegate.
        return super.allowInterceptByParent() && !mHasPassedTaskbarNavThreshold;
    }

    @Override
    public void onMotionEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getRawY();
                mHasPassedTaskbarNavThreshold = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw y grows downward, so down minus current is positive for an upward swipe. The
                // flag makes the unstash fire at most once until the next down, and a null taskbar
                // context never unstashes.
                if (!mHasPassedTaskbarNavThreshold && mDownY - ev.getRawY() > mUnstashArea
                        && mTaskbarActivityContext != null
                        && mTaskbarActivityContext.isTaskbarStashed()) {
                    mHasPassedTaskbarNavThreshold = true;
                    mTaskbarActivityContext.getTaskbarStashController()
                            .updateAndAnimateTransientTaskbar(false);
                }
                break;
            default:
                break;
        }
        // Every event, including the one that unstashed, still reaches the delegate, so a long
        // swipe carries on as its normal gesture.
        mDelegate.onMotionEvent(ev);
    }
}

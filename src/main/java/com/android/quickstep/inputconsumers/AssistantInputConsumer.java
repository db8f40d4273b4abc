/*
 * Measures travel from the down point, with y counted upward. Once travel passes two touch slops
 * it decides once, by angle. Between 20 and 70 degrees from horizontal it takes the gesture;
 * otherwise it commits to the delegate. While active, travel past six slops starts the assistant
 * through SystemUiProxy, at most once. The delegate gets every event except those that arrive
 * while this consumer is active.
 */
package com.android.quickstep.inputconsumers;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

import com.android.quickstep.GestureState;
import com.android.quickstep.InputConsumer;
import com.android.quickstep.RecentsAnimationDeviceState;
import com.android.quickstep.SystemUiProxy;
import com.android.systemui.shared.system.InputMonitorCompat;

/**
 * Starts the assistant when the finger swipes diagonally out of a bottom corner far enough.
 */
public class AssistantInputConsumer extends DelegateInputConsumer {

    protected final Context mContext;
    @Nullable
    protected final GestureState mGestureState;
    @Nullable
    protected final RecentsAnimationDeviceState mDeviceState;
    private final PointF mDownPos = new PointF();
    private final float mDragDistThreshold;
    private boolean mPassedSlop;
    private boolean mLaunchedAssistant;
    /** Whether the assistant should be started when the gesture ends. */
    protected boolean mNeedLaunchAssistant;

    public AssistantInputConsumer(Context context, @Nullable GestureState gestureState,
            InputConsumer delegate, @Nullable InputMonitorCompat inputMonitor,
            @Nullable RecentsAnimationDeviceState deviceState, @Nullable MotionEvent startEvent) {
        super(delegate, inputMonitor);
        mContext = context;
        mGestureState = gestureState;
        mDeviceState = deviceState;
        // Six times the touch slop, with the decision at a third of it. With a slop of 8 px, the
        // angle is judged at 16 px and the assistant starts at 48 px.
        mDragDistThreshold = ViewConfiguration.get(context).getScaledTouchSlop() * 6f;
        if (startEvent != null) {
            mDownPos.set(startEvent.getX(), startEvent.getY());
        }
    }

    @Override
    public int getType() {
        return TYPE_ASSISTANT | mDelegate.getType();
    }

    /** Whether the swipe angle, from the x and y travel, counts as an assistant swipe. */
    protected boolean isValidAssistantGestureAngle(float deltaX, float deltaY) {
        // Absolute values fold all four directions into 0 to 90 degrees. dx 30, dy 30 gives 45,
        // which counts. dx 40, dy 10 gives about 14, which does not.
        double angle = Math.toDegrees(Math.atan2(Math.abs(deltaY), Math.abs(deltaX)));
        return angle > 20 && angle < 70;
    }

    @Override
    public void onMotionEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownPos.set(ev.getX(), ev.getY());
                break;
            case MotionEvent.ACTION_MOVE: {
                // Once the delegate owns the gesture, no further checks run.
                if (mState == STATE_DELEGATE_ACTIVE) break;
                float dx = ev.getX() - mDownPos.x;
                // Reversed because screen y grows downward, so an upward swipe gives a positive
                // dy.
                float dy = mDownPos.y - ev.getY();
                // mPassedSlop is never reset here, so the angle decision is made once in this
                // consumer's life.
                if (!mPassedSlop && Math.hypot(dx, dy) > mDragDistThreshold / 3) {
                    mPassedSlop = true;
                    if (isValidAssistantGestureAngle(dx, dy)) {
                        setActive(ev);
                    } else {
                        mState = STATE_DELEGATE_ACTIVE;
                    }
                }
                // mLaunchedAssistant keeps a long drag from starting the assistant again.
                if (mState == STATE_ACTIVE && !mLaunchedAssistant
                        && Math.hypot(dx, dy) > mDragDistThreshold) {
                    mLaunchedAssistant = true;
                    SystemUiProxy.INSTANCE.get(mContext).startAssistant(new Bundle());
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A delegate-active state stays as it is. Any other state resets to inactive.
                if (mState != STATE_DELEGATE_ACTIVE) {
                    mState = STATE_INACTIVE;
                }
                break;
            default:
                break;
        }
        // Checked after the switch, so the state this event just set decides whether the delegate
        // sees it.
        if (mState != STATE_ACTIVE) {
            mDelegate.onMotionEvent(ev);
        }
    }
}

/*
 * Wraps another consumer and forwards events to it until one of two things happens. If a second
 * finger lands while neither side owns the gesture and the accessibility menu is available, it
 * takes over through setActive. setActive pilfers the pointers and sends the delegate a cancel.
 * From then on it swallows events until up or cancel. If one finger moves vertically past the
 * threshold first, the gesture is committed to the delegate, and a later second finger no longer
 * takes over.
 */
package com.android.quickstep.inputconsumers;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

import com.android.quickstep.InputConsumer;
import com.android.quickstep.RecentsAnimationDeviceState;
import com.android.systemui.shared.system.InputMonitorCompat;

/**
 * Takes a two-finger swipe up from the navigation bar for the accessibility shortcut and leaves
 * other gestures to the delegate.
 */
public class AccessibilityInputConsumer extends DelegateInputConsumer {

    protected final Context mContext;
    protected final RecentsAnimationDeviceState mDeviceState;
    private final float mMinGestureDistance;
    private float mDownY;

    public AccessibilityInputConsumer(Context context, RecentsAnimationDeviceState deviceState,
            InputConsumer delegate, @Nullable InputMonitorCompat inputMonitor) {
        super(delegate, inputMonitor);
        mContext = context;
        mDeviceState = deviceState;
        // Twice the touch slop. With a slop of 8 px, a move of more than 16 px from the down point
        // commits to the delegate.
        mMinGestureDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 2f;
    }

    @Override
    public int getType() {
        // This consumer's type bit combined with the delegate's, so checks can find either.
        return TYPE_ACCESSIBILITY | mDelegate.getType();
    }

    @Override
    public void onMotionEvent(MotionEvent ev) {
        if (mState != STATE_DELEGATE_ACTIVE && mState != STATE_ACTIVE
                && ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN
                && ev.getPointerCount() == 2 && mDeviceState.isAccessibilityMenuAvailable()) {
            mDownY = ev.getY(1);
            setActive(ev);
            return;
        }
        // While active, every event is swallowed. Up or cancel sets the state back to inactive.
        if (mState == STATE_ACTIVE) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP
                    || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                mState = STATE_INACTIVE;
            }
            return;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Only the first finger's down sets the reference height for the move check.
            mDownY = ev.getY();
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getY() - mDownY) > mMinGestureDistance) {
            mState = STATE_DELEGATE_ACTIVE;
        }
        mDelegate.onMotionEvent(ev);
    }
}

/*
 * Sits in front of a delegate consumer and claims a gesture only by the direction of its first
 * move past the touch slop. A downward move starts one-handed mode when it is not active. An
 * upward move stops it when it is active, and mIsStopGesture records that case. Any other
 * direction, or a direction that does not fit the current mode, hands the rest of the gesture to
 * the delegate. A claimed gesture's events no longer reach the delegate, and UP or CANCEL returns
 * the state to inactive.
 */
package com.android.quickstep.inputconsumers;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

import com.android.quickstep.InputConsumer;
import com.android.quickstep.RecentsAnimationDeviceState;
import com.android.systemui.shared.system.InputMonitorCompat;

/**
 * Takes a swipe down on the navigation bar, which starts one-handed mode, and a swipe up while it
 * is active, which stops it; other gestures go to the delegate.
 */
public class OneHandedModeInputConsumer extends DelegateInputConsumer {

    /**
     * Bounds in degrees for the atan2 angle. Screen y grows downward, so positive angles point
     * down.
     */
    private static final int ANGLE_MAX = 150;
    private static final int ANGLE_MIN = 30;

    protected final Context mContext;
    protected final RecentsAnimationDeviceState mDeviceState;
    protected final float mDragDistThreshold;
    /**
     * Squared so it can be compared with a squared distance without a square root.
     */
    protected final float mSquaredSlop;
    protected final Point mDisplaySize;
    protected final int mNavBarSize;
    protected final PointF mDownPos = new PointF();
    protected final PointF mLastPos = new PointF();

    protected boolean mPassedSlop;
    protected boolean mIsStopGesture;

    public OneHandedModeInputConsumer(Context context, RecentsAnimationDeviceState deviceState,
            InputConsumer delegate, @Nullable InputMonitorCompat inputMonitor) {
        super(delegate, inputMonitor);
        mContext = context;
        mDeviceState = deviceState;
        float slop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDragDistThreshold = slop * 3;
        mSquaredSlop = slop * slop;
        mDisplaySize = new Point(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
        int navBarId = context.getResources().getIdentifier("navigation_bar_height", "dimen",
                "android");
        // getIdentifier returns 0 when the resource does not exist, so the size falls back to 0
        // instead of failing the lookup.
        mNavBarSize = navBarId == 0 ? 0 : context.getResources().getDimensionPixelSize(navBarId);
    }

    @Override
    public int getType() {
        return TYPE_ONE_HANDED | mDelegate.getType();
    }

    @Override
    public void onMotionEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownPos.set(ev.getX(), ev.getY());
                mLastPos.set(mDownPos);
                // Reset on every touch so that each gesture gets exactly one fresh direction
                // decision.
                mPassedSlop = false;
                mIsStopGesture = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                // Once the delegate owns the gesture, the direction is never reconsidered; the
                // event still reaches the delegate at the end of the method.
                if (mState == STATE_DELEGATE_ACTIVE) break;
                mLastPos.set(ev.getX(), ev.getY());
                float dx = mLastPos.x - mDownPos.x;
                float dy = mLastPos.y - mDownPos.y;
                // Runs only once per gesture, on the first move beyond the slop.
                if (!mPassedSlop && dx * dx + dy * dy > mSquaredSlop) {
                    mPassedSlop = true;
                    // Example: dx 0 and dy 20 give 90°, which is downward. dx 0 and dy -20 give
                    // -90°, which is upward. dx 20 and dy 5 give about 14°, which is neither, so
                    // the delegate takes the gesture.
                    double angle = Math.toDegrees(Math.atan2(dy, dx));
                    boolean downward = angle > ANGLE_MIN && angle < ANGLE_MAX;
                    boolean upward = angle < -ANGLE_MIN && angle > -ANGLE_MAX;
                    if (downward && !mDeviceState.isOneHandedModeActive()) {
                        setActive(ev);
                    } else if (upward && mDeviceState.isOneHandedModeActive()) {
                        mIsStopGesture = true;
                        setActive(ev);
                    } else {
                        mState = STATE_DELEGATE_ACTIVE;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A claimed gesture ends here and returns early, so the delegate never receives
                // its UP or CANCEL.
                if (mState == STATE_ACTIVE) {
                    mState = STATE_INACTIVE;
                    return;
                }
                break;
            default:
                break;
        }
        // Every event of an unclaimed gesture also reaches the delegate, including DOWN and the
        // moves before the slop decision.
        if (mState != STATE_ACTIVE) {
            mDelegate.onMotionEvent(ev);
        }
    }
}

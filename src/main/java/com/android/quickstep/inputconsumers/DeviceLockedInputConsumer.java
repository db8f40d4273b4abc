/*
 * Watches one touch stream while the device is locked and turns an upward swipe past the touch
 * slop into a single action when the finger lifts. onMotionEvent records the down point and checks
 * each move against the slop. On the first move that passes, it sets the threshold flag and
 * pilfers the pointers so the windows below stop receiving the touch. finishTouchTracking then
 * chooses between a back key and a home intent, using injectBackKey as the hook that subclasses
 * override to pick the back path.
 */
package com.android.quickstep.inputconsumers;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

import com.android.quickstep.GestureState;
import com.android.quickstep.InputConsumer;
import com.android.quickstep.RecentsAnimationDeviceState;
import com.android.quickstep.SystemUiProxy;
import com.android.quickstep.TaskAnimationManager;
import com.android.systemui.shared.system.InputMonitorCompat;

/**
 * Handles a swipe up over the lock screen: past the threshold it leaves to home, which brings the
 * bouncer, or sends back when the app on top wants a back key instead.
 */
public class DeviceLockedInputConsumer implements InputConsumer {

    protected final Context mContext;
    @Nullable
    protected final RecentsAnimationDeviceState mDeviceState;
    @Nullable
    protected final TaskAnimationManager mTaskAnimationManager;
    @Nullable
    protected final GestureState mGestureState;
    @Nullable
    protected final InputMonitorCompat mInputMonitorCompat;
    /**
     * Kept squared so the move check can compare squared distances without a square root; with a
     * slop of 8 px this is 64.
     */
    private final float mTouchSlopSquared;
    private final PointF mTouchDown = new PointF();

    /**
     * Set at most once per gesture and never cleared in this class, so once it is true later moves
     * skip the slop check entirely.
     */
    protected boolean mThresholdCrossed = false;

    public DeviceLockedInputConsumer(Context context,
            @Nullable RecentsAnimationDeviceState deviceState,
            @Nullable TaskAnimationManager taskAnimationManager,
            @Nullable GestureState gestureState, @Nullable InputMonitorCompat inputMonitorCompat) {
        mContext = context;
        mDeviceState = deviceState;
        mTaskAnimationManager = taskAnimationManager;
        mGestureState = gestureState;
        mInputMonitorCompat = inputMonitorCompat;
        float slop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTouchSlopSquared = slop * slop;
    }

    @Override
    public int getType() {
        return TYPE_DEVICE_LOCKED;
    }

    @Override
    public void onMotionEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDown.set(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mThresholdCrossed) {
                    float dx = x - mTouchDown.x;
                    float dy = y - mTouchDown.y;
                    // Only moves with a negative dy, which means upward on screen, can cross. With
                    // a slop of 8, dx 3 and dy -8 give 9 + 64 = 73 > 64 and cross, while dx 3 and
                    // dy +8 never cross because dy is not negative.
                    if (dy < 0 && dx * dx + dy * dy > mTouchSlopSquared) {
                        mThresholdCrossed = true;
                        if (mInputMonitorCompat != null) {
                            // Pilfered only at the moment of crossing, so everything before that
                            // point still reaches the lock screen.
                            mInputMonitorCompat.pilferPointers();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishTouchTracking(ev);
                break;
            default:
                break;
        }
    }

    /** Ends the gesture; a swipe past the threshold goes home or sends back. */
    protected void finishTouchTracking(MotionEvent ev) {
        // A cancelled touch, or one that never crossed the threshold, ends without any action.
        if (!mThresholdCrossed || ev.getActionMasked() != MotionEvent.ACTION_UP) {
            return;
        }
        if (injectBackKey()) {
            SystemUiProxy.INSTANCE.get(mContext).notifyKeyEvent(KeyEvent.KEYCODE_BACK);
        } else {
            // NEW_TASK is required because the stored context is not necessarily an activity, and
            // starting an activity from a non-activity context needs this flag.
            mContext.startActivity(new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_HOME)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** Whether the swipe sends back instead of going home. */
    protected boolean injectBackKey() {
        // The base class always goes home; only an override can choose the back key.
        return false;
    }
}

/*
 * Records where each touch starts. The first time the finger rises more than six touch slops above
 * that point, it asks system UI to stop screen pinning. mTriggered limits this to one request per
 * gesture and is reset on each DOWN.
 */
package com.android.quickstep.inputconsumers;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.android.quickstep.GestureState;
import com.android.quickstep.InputConsumer;
import com.android.quickstep.SystemUiProxy;

/**
 * Used while screen pinning is on: a long swipe up asks system UI to stop pinning.
 */
public class ScreenPinnedInputConsumer implements InputConsumer {

    private final Context mContext;
    private final float mMotionPauseMinDisplacement;
    private float mTouchDownY;
    private boolean mTriggered;

    public ScreenPinnedInputConsumer(Context context, GestureState gestureState) {
        mContext = context;
        // For example, a slop of 8 px gives 48 px.
        mMotionPauseMinDisplacement = ViewConfiguration.get(context).getScaledTouchSlop() * 6f;
    }

    @Override
    public int getType() {
        return TYPE_SCREEN_PINNED;
    }

    @Override
    public void onMotionEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownY = ev.getY();
                mTriggered = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The difference is positive only when the finger has moved up, so downward moves
                // never trigger. A down at 1000 and a move to 950 give 50 > 48, which fires.
                if (!mTriggered && mTouchDownY - ev.getY() > mMotionPauseMinDisplacement) {
                    mTriggered = true;
                    SystemUiProxy.INSTANCE.get(mContext).stopScreenPinning();
                }
                break;
            default:
                break;
        }
    }
}

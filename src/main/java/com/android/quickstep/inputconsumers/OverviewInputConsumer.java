/*
 * Forwards every event of a gesture to the overview activity's drag layer, converted from screen
 * coordinates into the layer's own. It takes the touch over the first time the layer reports that
 * it handled an event. The layer's screen position is read once in the constructor, so later
 * movement of the layer is not reflected. Once the touch is handled, allowInterceptByParent
 * returns false so an enclosing consumer stops intercepting.
 */
package com.android.quickstep.inputconsumers;

import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.android.launcher3.statemanager.BaseState;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.launcher3.views.BaseDragLayer;
import com.android.quickstep.GestureState;
import com.android.quickstep.InputConsumer;
import com.android.systemui.shared.system.InputMonitorCompat;

/**
 * Used when the overview activity has focus: the events go to its drag layer, offset into its
 * window.
 */
public class OverviewInputConsumer<S extends BaseState<S>, T extends StatefulActivity<S>>
        implements InputConsumer {

    protected final T mActivity;
    protected final BaseDragLayer mTarget;
    @Nullable
    protected final InputMonitorCompat mInputMonitor;
    protected final int[] mLocationOnScreen = new int[2];
    protected final boolean mStartingInActivityBounds;
    protected boolean mTargetHandledTouch;

    public OverviewInputConsumer(GestureState gestureState, T activity,
            @Nullable InputMonitorCompat inputMonitor, boolean startingInActivityBounds) {
        mActivity = activity;
        mInputMonitor = inputMonitor;
        mStartingInActivityBounds = startingInActivityBounds;
        mTarget = activity.getDragLayer();
        mTarget.getLocationOnScreen(mLocationOnScreen);
    }

    @Override
    public int getType() {
        return TYPE_OVERVIEW;
    }

    @Override
    public boolean allowInterceptByParent() {
        return !mTargetHandledTouch;
    }

    @Override
    public void onMotionEvent(MotionEvent ev) {
        int flags = ev.getEdgeFlags();
        if (!mStartingInActivityBounds) {
            // Touches that did not start inside the activity bounds carry an extra edge-flag bit
            // while they are proxied.
            ev.setEdgeFlags(flags | 0x100);
        }
        // The event is offset in, proxied, then offset back and its flags restored, so the same
        // object returns unchanged to its caller. For a layer at (0, 100), a screen y of 500
        // becomes 400.
        ev.offsetLocation(-mLocationOnScreen[0], -mLocationOnScreen[1]);
        boolean handled = mTarget.proxyTouchEvent(ev, mStartingInActivityBounds, false);
        ev.offsetLocation(mLocationOnScreen[0], mLocationOnScreen[1]);
        ev.setEdgeFlags(flags);
        // Pointers are pilfered only once, on the first handled event.
        if (!mTargetHandledTouch && handled) {
            mTargetHandledTouch = true;
            if (mInputMonitor != null) {
                mInputMonitor.pilferPointers();
            }
        }
    }
}

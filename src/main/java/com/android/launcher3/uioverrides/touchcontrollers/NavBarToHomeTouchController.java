/*
 * Claims a swipe that starts on the navigation bar edge while the launcher is not plainly at home,
 * that is, in a state other than NORMAL or with a floating view open. The decision is made on
 * ACTION_DOWN and kept in mTracking. The touch is taken once a move rises more than the touch
 * slop. On release past the slop, every floating view closes with animation and the launcher goes
 * to NORMAL.
 */
package com.android.launcher3.uioverrides.touchcontrollers;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.util.TouchController;

/**
 * A swipe up from the navigation bar while the launcher shows something over home (all apps,
 * a floating view...) goes back to home.
 */
public class NavBarToHomeTouchController implements TouchController {

    // The edge flag the input system sets on touches starting on the navigation bar.
    private static final int EDGE_NAV_BAR = 0x100;

    private final Launcher mLauncher;
    private final float mTouchSlop;
    /**
     * Y of the down event. Upward travel is mDownY minus the current Y, so going from 900 to 880
     * with a slop of 16 gives 20 and passes.
     */
    private float mDownY;
    private boolean mTracking;

    public NavBarToHomeTouchController(Launcher launcher) {
        mLauncher = launcher;
        mTouchSlop = ViewConfiguration.get(launcher).getScaledTouchSlop();
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mTracking = canInterceptTouch(ev);
            mDownY = ev.getY();
        }
        // Below the slop, events go on to other handlers, because tracking alone does not
        // intercept.
        return mTracking && ev.getAction() == MotionEvent.ACTION_MOVE
                && mDownY - ev.getY() > mTouchSlop;
    }

    private boolean canInterceptTouch(MotionEvent ev) {
        if ((ev.getEdgeFlags() & EDGE_NAV_BAR) == 0) {
            return false;
        }
        return !mLauncher.isInState(LauncherState.NORMAL)
                || AbstractFloatingView.getTopOpenView(mLauncher) != null;
    }

    @Override
    public boolean onControllerTouchEvent(MotionEvent ev) {
        if (!mTracking) {
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            // Tracking ends on up either way. A swipe that stays within the slop just ends without
            // a state change.
            mTracking = false;
            if (mDownY - ev.getY() > mTouchSlop) {
                AbstractFloatingView.closeAllOpenViews(mLauncher, true);
                mLauncher.getStateManager().goToState(LauncherState.NORMAL);
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            mTracking = false;
        }
        // While tracking, every event is consumed, including an up that changed nothing.
        return true;
    }
}

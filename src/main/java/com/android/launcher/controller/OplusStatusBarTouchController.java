/*
 * Decides whether a downward swipe on the launcher should be handed over as a status bar
 * pull-down, adding its own refusal checks on top of the parent's intercept logic.
 * onControllerInterceptTouchEvent calls canInterceptTouch once on ACTION_DOWN and stores the
 * answer in the inherited mCanIntercept flag, which later events read and may clear. The down
 * event is copied into mDownEventPoint and each pointer's start point goes into the inherited
 * mDownEvents map. A single-finger move that passes the touch slop mostly downward makes the
 * window slippery, replays the saved down and claims the gesture, while horizontal drift or a
 * sleep gesture gives it up until the next down.
 */
package com.android.launcher.controller;

import logging.DebugLogger;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.Workspace;
import com.android.launcher3.WorkspaceHelper;
import com.android.launcher3.allapps.OplusExitDrawerCanBeBlockedUtils;
import com.android.launcher3.uioverrides.touchcontrollers.StatusBarTouchController;
import com.oplus.basecommon.TouchLogger;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.quickstep.navigation.NavigationController;
import com.oplus.quickstep.utils.OplusOneHandModeHelper;

public class OplusStatusBarTouchController extends StatusBarTouchController {
    private static final String TAG = "OplusStatusBarTouchController";

    /**
     * Copy of the last accepted ACTION_DOWN, kept so it can be replayed once the drag is confirmed
     * as a pull-down.
     */
    private MotionEvent mDownEventPoint;

    public OplusStatusBarTouchController(Launcher l) {
        super(l);
    }

    /**
     * True only when one-handed mode is enabled and the helper says this event can trigger the
     * one-handed action; a null launcher gives false.
     */
    private boolean isOneHandedModeActivating(MotionEvent ev) {
        boolean oneHandedModeEnable = NavigationController.INSTANCE.get().isOneHandedModeEnable();
        if (oneHandedModeEnable) {
            Launcher launcher = mLauncher;
            if (launcher != null && OplusOneHandModeHelper.canTriggerOneHandedAction(launcher, ev)) {
                LogUtils.d(TAG, "OneHanded mode activated, skipping event is (" + ev.getX() + "," +
                        ev.getY() + ")");
                return true;
            }
        }

        return false;
    }

    /**
     * Refusals run in order, each logging its reason and returning false: wrong pull-down type, a
     * one-handed pull zone at this y, a showing guide page, a state other than NORMAL, an open
     * floating view of the masked types, a touch on a scrollable widget or card, and an active
     * one-handed trigger. Only when all pass does the parent's check decide.
     */
    @Override
    public boolean canInterceptTouch(MotionEvent ev, int expandedState) {
        // 6: 下拉类型为通知中心
        if (expandedState != 6) {
            LogUtils.i(TAG, "canInterceptTouch: SlideDown type not NotificationCenter");
            return false;
        }
        if (((com.android.launcher.Launcher) mLauncher).getPullDownDetectController().isOnehandedModeActivating((int) ev.getY())) {
            LogUtils.i(TAG, "canInterceptTouch: in one-handed mode");
            return false;
        }
        if (((com.android.launcher.Launcher) mLauncher).getGuidePageManager().isGuideShowing()) {
            LogUtils.i(TAG, "canInterceptTouch: Guide is Showing");
            return false;
        }
        if (!mLauncher.isInState(LauncherState.NORMAL)) {
            // A non-NORMAL state is still accepted while the drawer is exiting, so a pull-down can
            // start during that transition.
            if (!OplusExitDrawerCanBeBlockedUtils.isDrawerExiting(mLauncher)) {
                LogUtils.i(TAG, "canInterceptTouch: State is not in NORMAL. isDrawerIsExiting = false");
                return false;
            }
        }
        // 如果有弹窗，则不拦截
        if (AbstractFloatingView.getTopOpenViewWithType(mLauncher,
                109051647) != null) {
            LogUtils.i(TAG, "canInterceptTouch: has TopOpenView");
            return false;
        }
        mLauncher.getWorkspace();
        if (WorkspaceHelper.isTouchScrollAppWidgetOrGroupCard(mLauncher, ev.getX(), ev.getY())) {
            LogUtils.i(TAG, "canInterceptTouch: scroll AppWidget");
            return false;
        }
        if (isOneHandedModeActivating(ev)) {
            LogUtils.i(TAG, "canInterceptTouch: isOneHandedModeActivating");
            return false;
        }
        boolean canInterceptTouch = super.canInterceptTouch(ev, expandedState);
        // The trace is written only for accepted touches, and only when info logging is on.
        if (canInterceptTouch && LogUtils.isLoggableInfo()) {
            TouchLogger.Companion.getINSTANCE().debug(ev.getAction(),
                    "TouchIntercept::OplusStatusBarTouchController",
                    "canInterceptTouch: canInterceptTouch=" + canInterceptTouch);
        }
        return canInterceptTouch;
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev, int expandedState) {
        if (ev == null) {
            return false;
        }

        int action = ev.getActionMasked();
        int index = ev.getActionIndex();
        // getActionIndex is 0 for ACTION_DOWN and ACTION_MOVE, so moves are measured against the
        // first pointer's start.
        int pointerId = ev.getPointerId(index);

        if (action == MotionEvent.ACTION_DOWN) {
            // Decided once per gesture; later events rely on this flag until the next ACTION_DOWN.
            mCanIntercept = canInterceptTouch(ev, expandedState);
            if (LogUtils.isLoggableDebug()) {
                DebugLogger.logDebug(TAG,
                        new StringBuilder("onControllerInterceptTouchEvent: mCanIntercept:"), mCanIntercept);
            }
            if (!mCanIntercept) {
                return false;
            }
            mDownEventPoint = ev.copy();
            mDownEvents.put(pointerId, new PointF(ev.getX(), ev.getY()));
        } else if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            // Secondary pointers record a start point even when the gesture was rejected; the flag
            // check below still returns false.
            mDownEvents.put(pointerId, new PointF(ev.getX(index), ev.getY(index)));
        }

        if (!mCanIntercept) {
            return false;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            final Workspace mWorkspace = mLauncher.getWorkspace();
            // If the workspace touch listener reports goToSleep, the flag is cleared and the rest
            // of the gesture is dropped.
            if (mWorkspace != null && mWorkspace.getWorkspaceTouchListener().getGoToSleep()) {
                LogUtils.i(TAG, "onControllerInterceptTouchEvent move return: has goToSleep");
                mCanIntercept = false;
                return false;
            }

            // A move with no recorded start uses its own point as the origin, so both distances
            // begin at zero.
            if (mDownEvents.get(pointerId) == null) {
                mDownEvents.put(pointerId, new PointF(ev.getX(), ev.getY()));
            }
            // Example with slop 24 and start (100,200): a move to (110,240) gives dy 40 and dx 10,
            // so it is claimed; a move to (150,230) gives dy 30 but dx 50, so it is not claimed
            // and the flag is cleared.
            float distanceY = ev.getY(index) - mDownEvents.get(pointerId).y;
            float distanceX = ev.getX(index) - mDownEvents.get(pointerId).x;

            // 单指向下滑动且方向大致正确时，设置窗口可穿透并分发按下事件
            if (distanceY > mTouchSlop && distanceY > Math.abs(distanceX)
                    && ev.getPointerCount() == 1) {
                setWindowSlippery(true);
                // The saved down is replayed with its original coordinates before the gesture is
                // claimed.
                dispatchTouchEvent(mDownEventPoint);
                LogUtils.i(TAG, "onControllerInterceptTouchEvent: dy > mTouchSlop && " +
                        "dy > Math.abs && ev.getPointerCount() == 1");
                return true;
            }

            // Only horizontal drift past slop gives up interception; smaller moves keep waiting
            // and return false.
            if (Math.abs(distanceX) > mTouchSlop) {
                mCanIntercept = false;
                return false;
            }
        }

        // Non-move events and undecided moves never claim the gesture.
        return false;
    }
}

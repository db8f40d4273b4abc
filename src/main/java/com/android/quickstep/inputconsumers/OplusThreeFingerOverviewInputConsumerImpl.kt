/*
 * Routes the touches of a three-finger overview gesture into the recents target. Each event is
 * moved from screen to activity-local coordinates for the call and moved back afterwards.
 * onMotionEvent forwards a copy of the offset event while OplusScreenDragUtil reports an offset
 * state, and the original event otherwise. On the first event the target handles, it sets
 * mTargetHandledTouch and, for gestures that began outside the activity bounds, closes the overlay
 * and system windows. On an ACTION_UP the target did not handle, a Launcher left in BACKGROUND_APP
 * is moved back to NORMAL.
 */
package com.android.quickstep.inputconsumers

import android.view.MotionEvent
import com.android.quickstep.BaseActivityInterface
import android.view.OplusScreenDragUtil

import com.android.common.config.FeatureOption
import com.android.launcher.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.overlay.OverlayUtils
import com.android.quickstep.GestureState
import com.android.quickstep.RecentsAnimationDeviceState
import com.android.quickstep.RecentsModel
import com.android.quickstep.TaskUtils
import com.android.quickstep.util.ActiveGestureLog
import com.android.systemui.shared.system.InputMonitorCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.gesture.helper.OplusGestureHelper
import com.oplus.quickstep.utils.RecentsViewAnimUtil

/**
 * Override for the 3FO
 */
class OplusThreeFingerOverviewInputConsumerImpl<S : BaseState<S>, T : StatefulActivity<S>>(
    gestureState: GestureState,
    activity: T,
    inputMonitor: InputMonitorCompat?,
    startingInActivityBounds: Boolean,
    deviceState: RecentsAnimationDeviceState,
    isAnimationRunningWhenLauncherNotResumed: Boolean
) : OplusOverviewInputConsumerImpl<S, T>(
    gestureState,
    activity,
    inputMonitor,
    startingInActivityBounds,
    deviceState,
    isAnimationRunningWhenLauncherNotResumed
) {
    private fun proxyTouchEvent(ev: MotionEvent): Boolean {
        // needLoadTaskWhenOverview is cleared before the reload, so the forced task reload happens
        // once each time the flag is set, not on every event.
        if (RecentsViewAnimUtil.needLoadTaskWhenOverview) {
            RecentsViewAnimUtil.needLoadTaskWhenOverview = false
            RecentsModel.INSTANCE.get(activity).forceReloadedTasks()
        }

        // Subtracts the activity's on-screen origin so mTarget sees activity-local coordinates;
        // for example, an origin of (0, 100) turns a screen touch at (50, 300) into (50, 200).
        val location = mLocationOnScreen
        ev.offsetLocation(-location[0].toFloat(), -location[1].toFloat())
        val handled = mTarget.proxyTouchEvent(ev, mStartingInActivityBounds, false)
        // Adds the origin back, so the event passed in leaves this method at the same position it
        // arrived with.
        ev.offsetLocation(location[0].toFloat(), location[1].toFloat())
        return handled
    }

    override fun onMotionEvent(ev: MotionEvent) {
        val event = OplusGestureHelper.offsetEvent(ev)
        // In offset state the offset event is copied with obtain, so forwarding shifts only the
        // copy, which is recycled right after the call.
        val handled: Boolean = if (OplusScreenDragUtil.isOffsetState()) {
            val newEvent = MotionEvent.obtain(event)
            val handled = proxyTouchEvent(newEvent)
            newEvent.recycle()
            handled
        } else {
            // Outside offset state the original ev is forwarded, not the result of offsetEvent.
            proxyTouchEvent(ev)
        }
        // Because mTargetHandledTouch is set here, this block runs only on the first handled event
        // of the gesture.
        if (!mTargetHandledTouch && handled) {
            mTargetHandledTouch = true
            // Only gestures that began outside the activity bounds close the overlay and system
            // windows here.
            if (!mStartingInActivityBounds) {
                // closeOverlay gets false only when the realme assistant branch does not apply and
                // OverlayUtils supports assistant swipe up; every other case passes true.
                if (FeatureOption.isRLMDevice && FeatureOption.isSupportRealmeHiAssistant()) {
                    gestureState.getActivityInterface<BaseActivityInterface<*, *>>().closeOverlay(true)
                } else if (OverlayUtils.isSupportAssistantSwipeUp()) {
                    LogUtils.d(TAG, "onMotionEvent: OverlayUtils.isSupportAssistantSwipeUp()")
                    gestureState.getActivityInterface<BaseActivityInterface<*, *>>().closeOverlay(false)
                } else {
                    gestureState.getActivityInterface<BaseActivityInterface<*, *>>().closeOverlay(true)
                }
                val launcher = activity as? Launcher
                // System windows are closed only for a Launcher whose assist screen is not shown;
                // an activity that is not a Launcher skips this step.
                if (launcher != null && !launcher.isAssistScreenShown) {
                    TaskUtils.closeSystemWindowsAsync("recentapps")
                }
                ActiveGestureLog.INSTANCE.addLog("startQuickstep")
            }
        }

        // On a release the target did not handle, a Launcher still in BACKGROUND_APP is sent to
        // NORMAL so it does not stay in that state.
        if (ev.actionMasked == MotionEvent.ACTION_UP) {
            if (!handled) {
                val launcher = activity as? Launcher
                if (launcher != null && launcher.isInState(LauncherState.BACKGROUND_APP)) {
                    (activity as Launcher).stateManager.goToState(LauncherState.NORMAL)
                }
            }
        }
    }

    private companion object {
        private const val TAG = "OplusThreeFingerOverviewInputConsumerImpl"
    }
}

package com.oplus.quickstep.gesture

import androidx.collection.IndicatorClickListener
import com.android.common.config.ConfigLogUtils2
import com.android.launcher3.anim.light.Utils
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.GestureState
import com.android.quickstep.interrupt.manager.SlideUpInterruptManager
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.systemui.shared.system.AnimSeqTimeStamp
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstGestureContext
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstLaunchGate

abstract class OplusBaseSwipeUpHandler<T, Q, S> : AbsSwipeUpHandler<T, Q, S>(), OplusRecentsViewImpl.OnApplyLoadPlanListener where S : BaseState<S>?, T : StatefulActivity<S>?, Q : RecentsView<out StatefulActivity<*>?, out BaseState<*>?>? {
    val TAG: String? = IndicatorClickListener.tagFor(hashCode(), "OplusBaseSwipeUpHandler#")

    override fun onRecentsViewScroll() {
        if (moveWindowWithRecentsScroll()) {
            val gestureState: GestureState? = mGestureState
            var oplusGestureState: OplusGestureState? = null as OplusGestureState?
            if (gestureState is OplusGestureState) {
                oplusGestureState = gestureState
            }
            // Shift is not recomputed while a reverse gesture animation may be running; a plain
            // GestureState always updates.
            if (oplusGestureState == null || !oplusGestureState.maybeReverseGestureAnimation) {
                updateFinalShift()
            }
        }
    }

    override fun onRestartPreviouslyAppearedTask() {
        LogUtils.i("", TAG, "onRestartPreviouslyAppearedTask")
        super.onRestartPreviouslyAppearedTask()
    }

    override fun onSetupInputProxy() {
        // Marks the recents or remote animation as running under flag 2 once the input proxy is
        // set up.
        RecentsViewAnimUtil.updateRecentsOrRemoteAnimationRunningFlags(2, true)
    }

    override fun onStartNewTaskFailed() {
        LogUtils.i("", TAG, "onStartNewTaskFailed")
    }

    override fun onTasksAppeared(appearedTaskTargets: Array<RemoteAnimationTargetCompat>): Boolean {
        // Clears the last start, launch and recents-finish timestamps once tasks appear, before
        // the decision and finish logic below.
        AnimSeqTimeStamp.resetLastStartAppTime()
        AnimSeqTimeStamp.resetLastLaunchTaskTime()
        AnimSeqTimeStamp.resetLastRecentFinishTime()
        ConfigLogUtils2.log(
            StringBuilder("onTaskAppeared: appearedTaskTarget = ").append(Utils.getRemoteTargetsString(appearedTaskTargets))
                .append(", lastStartedTaskId = ").append(mGestureState?.lastStartedTaskId).append(" - ")
                .append(mGestureState?.lastStartedSecondTaskId).append(", endTarget=").append(mGestureState?.endTarget)
                .append(", tileCardFirst="),
            TileCardFirstLaunchGate.session(mRecentsView)?.debugStateString(), "", TAG
        )
        // The same context is passed to both the appeared-decision and the finish call so both see
        // one gesture's state.
        val altContext = TileCardFirstGestureContext.from(this)
        val decision = SlideUpInterruptManager.interruptHelper.onTasksAppeared(altContext, appearedTaskTargets)
        // A stale decision returns true without touching the controller, so the appeared targets
        // are treated as consumed and no finish step runs.
        if (decision.ignoreStale) {
            LogUtils.i("", TAG, "onTaskAppeared: ignore stale tile card-first (gesture re-enter recents or aborted)")
            return true
        }
        mRecentsView?.let { recentsView ->
            (recentsView as? OplusRecentsViewImpl)?.notifyTaskAppeared()
        }
        // With no animation controller, nothing is handled or finished, and the method still
        // returns true.
        if (mRecentsAnimationController != null) {
            val handleTaskAppeared = handleTaskAppeared(appearedTaskTargets)
            // Finishing runs when either the helper forces it or handleTaskAppeared accepted the
            // targets; if neither holds, returns false and skips executeFinishAfterLaunchAppeared.
            if (decision.forceFinishRecents || handleTaskAppeared) {
                if (decision.forceFinishRecents) {
                    // When finish is forced but handleTaskAppeared declined the targets, reset()
                    // runs so the handler is not left mid-gesture before the finish step.
                    if (!handleTaskAppeared) {
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.i("", TAG, "onTaskAppeared: force finish recents for tile card-first (recents launch appeared)")
                        }
                        reset()
                    }
                }
            } else {
                return false
            }
            SlideUpInterruptManager.interruptHelper.executeFinishAfterLaunchAppeared(altContext, appearedTaskTargets)
        }
        return true
    }
}

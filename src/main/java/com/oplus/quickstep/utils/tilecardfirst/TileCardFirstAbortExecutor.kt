/*
 * Aborts a card-first launch on a swipe-up handler and resets the gesture state it shares. It
 * clears the start-new-task and recents-scrolling-finished flags and, for a gesture-started abort
 * that was heading to a new task, sends the gesture back to recents. It then drops the cached
 * local transition info. Without preservation, it exits card-only mode and cancels the interrupt
 * animator set. With preservation, it keeps those animations and pins the page to the launch gate
 * session's target. A final info log records the reason and the session state.
 */
package com.oplus.quickstep.utils.tilecardfirst

import com.android.common.util.CallerLogUtils
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.GestureState
import com.android.quickstep.views.OplusRecentsViewImpl
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.tilecardfirst.policy.TileCardFirstTargetVisibilityPolicy
import kotlin.jvm.JvmStatic

private const val TAG = "TileCardFirstAbortExecutor"

object TileCardFirstAbortExecutor {

    @JvmStatic
    fun run(
        handler: OplusBaseSwipeUpHandler<*, *, *>,
        reason: TileCardFirstAbortReason,
        preserveCardFirstAnim: Boolean
    ) {
        // Both flags are cleared for every reason, whether or not the animation is preserved.
        handler.stateCallback.clearState(AbsSwipeUpHandler.STATE_START_NEW_TASK)
        handler.gestureState.clearStateIfNeed(GestureState.STATE_RECENTS_SCROLLING_FINISHED)
        // Only this reason with a NEW_TASK end target is redirected; every other case leaves the
        // end target as it is.
        if (reason is TileCardFirstAbortReason.GestureStarted
            && handler.gestureState.endTarget == GestureState.GestureEndTarget.NEW_TASK
        ) {
            handler.gestureState.setEndTarget(GestureState.GestureEndTarget.RECENTS, false)
            handler.resetCurrentAnimationStateForTileCardFirst()
            handler.gestureEndAnimRunning = false
        }
        OplusAnimManager.getAnimController().cacheLocalTransInfo(null)
        // The record passed on may still be null when neither the handler nor the transition
        // manager holds one.
        if (!preserveCardFirstAnim) {
            val recentsView = handler.recentsView
            var record = handler.toRecentsAnimRecord
            if (record == null) {
                // 未持有记录时回退到过渡管理器中最近一次的记录
                record = handler.activityInterface?.appTransitionManager?.lastToRecentsAnimRecord
            }
            TileCardFirstTargetVisibilityPolicy.exitCardOnlyMode(recentsView, record, true)
        }

        // A recents view of any other type skips the animator and page handling below.
        val tileCardFirstView = handler.recentsView as? OplusRecentsViewImpl<*, *>
        if (tileCardFirstView != null) {
            if (!preserveCardFirstAnim) {
                tileCardFirstView.interruptAnimatorSetController.cancelInterruptAnimatorSet()
            } else {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "run: preserve card-first scroller/scale anim")
                }
            }
            if (preserveCardFirstAnim) {
                val session = TileCardFirstLaunchGate.session(handler.recentsView)
                // A missing session or a negative page gives -1, so nothing is pinned; a target
                // page of 2 makes page 2 current and marks its task view, if one exists, as
                // launching.
                val cardFirstTargetPage = session?.cardFirstTargetPage ?: -1
                if (cardFirstTargetPage >= 0) {
                    tileCardFirstView.setCurrentPageNumber(cardFirstTargetPage)
                    val taskView = tileCardFirstView.getTaskViewAt(cardFirstTargetPage)
                    taskView?.let { target ->
                        tileCardFirstView.setLaunchingTaskViewId(target.taskViewId)
                    }
                }
            }
        }

        if (LogUtils.isLoggableInfo()) {
            // The session state string is null when there is no gate session.
            CallerLogUtils.log(
                TileCardFirstLaunchGate.session(handler.recentsView)?.debugStateString(),
                TAG,
                "run: reason=${reason.logName} preserveAnim=$preserveCardFirstAnim "
            )
        }
    }
}

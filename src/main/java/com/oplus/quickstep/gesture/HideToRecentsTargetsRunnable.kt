/*
 * Stops a to-recents transition and, if the launcher is in the background-app or overview state,
 * resumes a recents view scale animation that was cut off partway. Before the state check it
 * clears a flag on the record and may mark the gesture's end-target animation finished. It also
 * ends the app transition, finishes the current transition to recents and loads visible task data.
 */
package com.oplus.quickstep.gesture

import com.android.launcher3.LauncherState
import com.android.quickstep.GestureState
import com.android.quickstep.util.ToRecentsAnimationRecord
import com.android.quickstep.util.animation.SpringAnimConstants
import com.android.quickstep.views.OplusRecentsViewImpl
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.anim.recents.RecentInterruptAnimConfig

class HideToRecentsTargetsRunnable(
    private val toRecentsRecord: ToRecentsAnimationRecord,
    private val isJustNotifyEndCallback: Boolean,
    private val handler: OplusBaseSwipeUpHandler<*, *, *>
) : Runnable {

    override fun run() {
        toRecentsRecord.clearDetectedInteractionFlag(128)
        // The gesture state moves forward only when the caller asked just to signal the end
        // callback.
        if (isJustNotifyEndCallback) {
            handler.mGestureState.setState(GestureState.STATE_END_TARGET_ANIMATION_FINISHED)
        }
        handler.activityInterface?.appTransitionManager?.endAppTransition(
            SpringAnimConstants.ReasonEndTransition.TASK_VIEW_NOT_SUPPORT_INTERRUPT_ANIM,
            false,
            null
        )
        handler.finishCurrentTransitionToRecents()
        (handler.recentsView as? OplusRecentsViewImpl<*, *>)?.let {
            it.setLogLoadVisibleTaskData(true)
            it.loadVisibleTaskData(3)
        }
        val launcherState = handler.mActivity?.stateManager?.state
        // BACKGROUND_APP and OVERVIEW are the two states in which the scale animation may need
        // resuming.
        val status =
            launcherState == LauncherState.BACKGROUND_APP ||
                    (handler.mActivity?.stateManager?.state == LauncherState.OVERVIEW)
        // 动画需要恢复的时候
        if (status) {
            val interruptSpringCtrl = handler.mRecentsView?.interruptSpringCtrl
            if (interruptSpringCtrl != null) {
                val currentProgress = interruptSpringCtrl.recentsViewScaleAnimator.currentProgress
                // Progress strictly between 0 and 1 means the scale stopped partway. At 0.4, for
                // example, a spring runs from 0.4 to 1, while a progress of exactly 0 or 1 leaves
                // it untouched.
                if (currentProgress < 1 && currentProgress > 0) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(handler.TAG, "recentsView scale anim need resume.")
                    }
                    val interruptSceneSet =
                        RecentInterruptAnimConfig.InterruptSceneSet.get(true).appToRecent
                    interruptSpringCtrl
                        .getRecentsViewScaleSpringAnim(interruptSceneSet, currentProgress, 1f)
                        .start()
                }
            }
        }
    }
}

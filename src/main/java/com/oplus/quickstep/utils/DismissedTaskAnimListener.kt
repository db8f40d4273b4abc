package com.oplus.quickstep.utils

import android.animation.Animator
import android.view.View
import com.android.common.config.LogMessageBuilder
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils

private const val TAG = "RecentsViewAnimUtil"

class DismissedTaskAnimListener(
    private val endTaskView: View,
    private val cancelTaskView: View,
    private val startTaskView: View
) : Animator.AnimatorListener {

    /**
     * Android's Animator calls end after cancel, so when the cancel and end views are the same
     * view the flag is set to false twice.
     */
    override fun onAnimationEnd(animator: Animator) {
        if (LogUtils.isLoggableDebug()) {
            LogMessageBuilder.debugWithValue(
                (endTaskView as TaskView).secondaryDissmissTranslationProperty.get(endTaskView),
                "taskview dismiss anim end, ", TAG
            )
        }
        (endTaskView as TaskView).setIsAnimatingToDismiss(false)
    }

    /**
     * The flag is set before the first frame, so the start view reports it is dismissing for the
     * whole run.
     */
    override fun onAnimationStart(animator: Animator) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "taskview dismiss anim start")
        }
        (startTaskView as TaskView).setIsAnimatingToDismiss(true)
    }

    override fun onAnimationRepeat(animator: Animator) {
    }

    override fun onAnimationCancel(animator: Animator) {
        if (LogUtils.isLoggableDebug()) {
            LogMessageBuilder.debugWithValue(
                (cancelTaskView as TaskView).secondaryDissmissTranslationProperty.get(
                    cancelTaskView
                ),
                "taskview dismiss anim cancel, ", TAG
            )
        }
        (cancelTaskView as TaskView).setIsAnimatingToDismiss(false)
    }
}

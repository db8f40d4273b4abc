package com.oplus.quickstep.utils

import android.animation.Animator
import android.view.View
import com.android.common.config.LogMessageBuilder
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils

private const val TAG = "RecentsViewAnimUtil"

class GridDismissedTaskAnimListener(
    private val endTaskView: View,
    private val cancelTaskView: View,
    private val startTaskView: View
) : Animator.AnimatorListener {

    /**
     * Because Android follows a cancel with an end call, this also runs after a cancelled dismiss,
     * on the end view.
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
     * The flag is raised before any frame is drawn, so the start view is treated as dismissing for
     * the whole animation.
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

/*
 * Listener for a task dismiss animation that keeps the shared flags in RecentsViewAnimUtil and a
 * GPU boost in step with it. Start opens a boost, marks the dismiss as running and copies the
 * current task id into the removing id. Cancel and end close the boost if one was opened, clear
 * the running flag and zero the stack transformation flag. Only cancel resets the removing id to
 * -1; end leaves it set.
 */
package com.oplus.quickstep.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.android.common.config.AnimLogPrinter
import com.android.common.util.DisplayDensityLogger
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.LauncherBooster

private const val TAG = "RecentsViewAnimUtil"

class TaskDismissAnimatorListener : AnimatorListenerAdapter() {

    /**
     * Stays -1 until start opens a boost; cancel and end compare against -1 to decide whether to
     * close.
     */
    var gpuBoostFd = -1L // boost fd

    override fun onAnimationStart(animator: Animator) {
        RecentsViewAnimUtil.readyToStartApp = "" // reset readyToStartApp to empty
        if (LogUtils.isLoggableInfo()) {
            AnimLogPrinter.infoWithValue(
                "TaskDismissAnimation animate=", animator.hashCode(),
                ", reset readyToStartApp to empty", TAG
            )
        }
        // The returned handle is kept so cancel or end can close this exact action.
        gpuBoostFd =
            LauncherBooster.gpu.openWithType("OSENSE_ACTION_CLEAN_RECENT", 5000)
        RecentsViewAnimUtil.isTaskDismissAnimRunning = true
        // This is a snapshot taken at start, so a later change to mCurrentTaskId does not alter
        // which task is recorded as being removed.
        RecentsViewAnimUtil.mRemovingTaskId = RecentsViewAnimUtil.mCurrentTaskId
        super.onAnimationStart(animator)
    }

    override fun onAnimationCancel(animation: Animator) {
        RecentsViewAnimUtil.mRemovingTaskId = -1
        DisplayDensityLogger.logWithValue(
            animation.hashCode(), "TaskDismissAnimation onAnimationCancel animate=", TAG
        )
        super.onAnimationCancel(animation)
        // Closed only when start stored a handle other than -1.
        if (gpuBoostFd != -1L) {
            LauncherBooster.gpu.closeAction(gpuBoostFd)
        }
        RecentsViewAnimUtil.isTaskDismissAnimRunning = false
        StackRecentsViewAnimUtil.stackTransformationFlag = 0
    }

    override fun onAnimationEnd(animator: Animator) {
        DisplayDensityLogger.logWithValue(
            animator.hashCode(), "TaskDismissAnimation onAnimationEnd animate=", TAG
        )
        super.onAnimationEnd(animator)
        // The same guard as in cancel; the shared flags below are cleared whether or not a boost
        // was opened.
        if (gpuBoostFd != -1L) {
            LauncherBooster.gpu.closeAction(gpuBoostFd)
        }
        RecentsViewAnimUtil.isTaskDismissAnimRunning = false
        StackRecentsViewAnimUtil.stackTransformationFlag = 0
    }
}

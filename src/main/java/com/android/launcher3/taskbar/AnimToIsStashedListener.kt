/*
 * Keeps the stash controller in step with a stash or unstash animation. At start it records the
 * target stash state, dismisses guides, and either runs or reschedules the controller's stash
 * task. At end it releases the controller's animator, updates the stashed handle, may show a
 * guide, and reports the final state to the controller. The fields are fixed at construction and
 * read by both callbacks. The trace begun in onAnimationStart is ended in onAnimationEnd with the
 * same tag, falling back to NONE when it is null.
 */
package com.android.launcher3.taskbar

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import androidx.room.BooleanInfoLogAndAppender
import com.android.common.config.LogMessageBuilder
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DebugLogUtils
import com.android.launcher3.taskbar.guide.TaskbarGuideHelper
import com.android.statistics.TaskbarStatisticsManager
import com.oplus.quickstep.utils.TracePrintUtil

class AnimToIsStashedListener : AnimatorListenerAdapter {

    /**
     * Declared nullable but set by the only constructor from a non-null argument, so the callbacks
     * dereference it with !!.
     */
    private var controller: OplusTaskbarStashController? = null
    private var isStashed: Boolean = false
    private var isStashedForManualChanged: Boolean = false
    /**
     * Added to a fixed 50 or 380 ms when a manual change re-posts the stash task.
     */
    private var finalStartDelay: Long = 0
    private var stashTag: TracePrintUtil.Type? = null

    constructor(stashTag: TracePrintUtil.Type?, controller: OplusTaskbarStashController, isStashed: Boolean, isStashedForManualChanged: Boolean, finalStartDelay: Long) {
        this.stashTag = stashTag
        this.controller = controller
        this.isStashed = isStashed
        this.isStashedForManualChanged = isStashedForManualChanged
        this.finalStartDelay = finalStartDelay
    }

    override fun onAnimationStart(animator: Animator) {
        TracePrintUtil.asyncTraceBegin(stashTag ?: TracePrintUtil.Type.NONE)
        // The target state is written at start, not at end, so code that reads mIsStashed while
        // the animation runs already sees it; onAnimationEnd passes this same field to
        // onStashAnimatorEnd.
        controller!!.mIsStashed = isStashed
        DebugLogUtils.logDebug("createAnimToIsStashed onAnimationStart, isStashed=", "TaskbarStashController", controller!!.mIsStashed)
        TaskbarGuideHelper.dismissGuide(controller!!.mActivity, TaskbarGuideHelper.GuideType.ICON_PRESS_TIP, true, "TaskbarStashController: createAnimToIsStashed#onAnimationStart")
        if (AppFeatureUtils.isTablet()) {
            StashedHandleViewGuidHelper.dismissStashedHandleGuidTip()
        }
        if (isStashedForManualChanged) {
            controller!!.mHandler!!.removeCallbacks(controller!!.mStashTask)
            // Removing the task before posting leaves only one copy pending. The delay is
            // finalStartDelay plus 50 ms for an unstash or plus 380 ms for a stash; for example,
            // 100 while stashing posts it at 480 ms.
            controller!!.mHandler!!.postDelayed(controller!!.mStashTask, finalStartDelay + if (!isStashed) 50L else 380L)
        } else {
            // For a non-manual change, any pending copy is dropped and the task runs at once on
            // the calling thread.
            controller!!.mHandler!!.removeCallbacks(controller!!.mStashTask)
            controller!!.mStashTask!!.run()
        }
        controller!!.resetBubbleTextViewState()
        controller!!.cancelTimeoutIfExists()
        // For a manual unstash the drag layer state is applied here at start; a manual stash
        // applies the same update in onAnimationEnd instead.
        if (isStashedForManualChanged && !isStashed) {
            controller!!.mControllers.taskbarDragLayerController.updateAndApplyState(64L, TaskbarUtils.isGesNavBarHiddenAndStashed())
        }

    }

    override fun onAnimationEnd(animator: Animator) {
        controller!!.mAnimator = null
        val stateManager = controller!!.mControllers?.uiController
        // Any other uiController type counts as icon alignment not animating.
        val launcherUiController = if (stateManager is LauncherTaskbarUIController) stateManager else null
        val iconAlignmentAnimating = launcherUiController != null && launcherUiController.taskbarLauncherStateController != null && launcherUiController.taskbarLauncherStateController.isIconAlignmentAnimating()
        val inApp = controller!!.isInApp()
        BooleanInfoLogAndAppender.logInfo("TaskbarStashController", LogMessageBuilder.build("createAnimToIsStashed onAnimationEnd, isStashed=", isStashed, ", iconAlignmentAnimating=", iconAlignmentAnimating, ", isInApp="), inApp)
        controller!!.mControllers.stashedHandleViewController.onIsStashedChanged(isStashed)
        // The icon-press guide and the transient-unstash statistic fire only for an unstash that
        // ends in-app while icon alignment is not animating.
        if (!iconAlignmentAnimating && controller!!.isInApp() && !isStashed) {
            TaskbarGuideHelper.checkAndShowGuideIfNeeded(
                controller!!.mActivity, TaskbarGuideHelper.GuideType.ICON_PRESS_TIP,
                "TaskbarStashController: createAnimToIsStashed#onAnimationEnd"
            )
            if (controller!!.mActivity.isTransientTaskbar()) {
                TaskbarStatisticsManager.statTaskbarTransientUnstashManually()
            }
        }
        if (isStashedForManualChanged && isStashed) {
            controller!!.mControllers.taskbarDragLayerController.updateAndApplyState(64L, TaskbarUtils.isGesNavBarHiddenAndStashed())
        }
        // Passes mIsStashed, which onAnimationStart set to isStashed unless other code changed it
        // during the animation.
        controller!!.onStashAnimatorEnd(controller!!.mIsStashed)
        TracePrintUtil.asyncTraceEnd(stashTag ?: TracePrintUtil.Type.NONE)
    }

}

/*
 * Tracks the stack-layout exit animator. Start marks the go-home task animation as running, and
 * cancel or end clears that mark. End also removes the optional scroll listener. In stack layout
 * it walks the controller's recents task views, zeroing the first view's shadow alpha and
 * resetting scale and dim alpha unless the drag layer is dragging or animating to overview. Only
 * an uncancelled run, as AnimationSuccessListener reports it, sets the recents view's
 * adjacent-page horizontal offset to the given final value.
 */
package com.android.quickstep.uioverrides

import android.animation.Animator
import android.view.ViewTreeObserver

import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.anim.AnimationSuccessListener
import com.android.quickstep.views.LauncherRecentsView
import com.android.quickstep.views.OplusStackTaskView
import com.android.quickstep.views.RecentsView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.utils.RecentsViewAnimUtil

class StackLayoutExitAnimListener(
    private val recentView: LauncherRecentsView,
    private val animEndFinalOffset: Float,
    private val recentViewScrollChangeListener: ViewTreeObserver.OnScrollChangedListener?,
    private val impl: OplusRecentsViewStateControllerImpl
) : AnimationSuccessListener() {

    override fun onAnimationCancel(animation: Animator?) {
        // super records the cancel, so the end call that follows skips onAnimationSuccess.
        super.onAnimationCancel(animation)
        RecentsViewAnimUtil.setRecentGoHomeTaskAnimRunning(false)
    }

    override fun onAnimationEnd(animation: Animator?) {
        LogUtils.i("OplusRecentsViewStateController", "StackLayoutExitAnim onAnimationEnd")
        // super runs onAnimationSuccess here when no cancel was recorded, so the offset is set
        // before the per-task reset below.
        super.onAnimationEnd(animation)
        RecentsViewAnimUtil.setRecentGoHomeTaskAnimRunning(false)
        recentViewScrollChangeListener?.let { recentView.removeOnScrollChangedListener(it) }
        if (CommonSettingsValueProxy.isStackLayout()) {
            // The task view count is read once when the range is built, so views added during the
            // loop are not visited.
            for (i in 0 until (impl.mRecentsView as LauncherRecentsView).getTaskViewCount()) {
                val taskView = (impl.mRecentsView as LauncherRecentsView).getTaskViewAt(i)
                if (taskView != null) {
                    // Only index 0 is cast to OplusStackTaskView and has its shadow alpha set to
                    // zero.
                    if (i == 0) {
                        OplusStackTaskView.SHADOW_ALPHA.setValue(
                            taskView as OplusStackTaskView,
                            0.0f
                        )
                    }
                    val launcher =
                        (impl.mRecentsView as LauncherRecentsView).mActivity as? BaseQuickstepLauncher
                    val dragLayer = launcher?.dragLayer
                    // A missing launcher or drag layer counts as not dragging, so the scale and
                    // dim reset still runs.
                    if (!(dragLayer != null && dragLayer.isDraggingStateOrAnimatingToOverview)) {
                        (impl.mRecentsView as LauncherRecentsView).updateScaleDimAlpha(
                            taskView, 1.0f, 0.0f, taskView.getStackCachedAlpha(), 0.0f, 0.0f
                        )
                    }
                }
            }
        }
    }

    override fun onAnimationStart(animation: Animator?) {
        LogUtils.i("OplusRecentsViewStateController", "StackLayoutExitAnim onAnimationStart")
        RecentsViewAnimUtil.setRecentGoHomeTaskAnimRunning(true)
    }

    override fun onAnimationSuccess(animator: Animator?) {
        RecentsView.getAdjacentPageHorizontalOffsetProperty().set(recentView, animEndFinalOffset)
        LogUtils.i("OplusRecentsViewStateController", "StackLayoutExitAnim onAnimationSuccess")
    }

}

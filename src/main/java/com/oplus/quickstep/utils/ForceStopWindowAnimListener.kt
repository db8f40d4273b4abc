package com.oplus.quickstep.utils

import android.animation.Animator
import com.android.common.util.AppFeatureUtils
import com.android.common.util.IndexLogger
import com.android.quickstep.views.OplusRecentsViewImpl
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler

private const val TAG = "RecentsViewAnimUtil"

class ForceStopWindowAnimListener(
    private val rv: OplusRecentsViewImpl<*, *>,
    private val thisRun: OplusRecentsViewImpl<*, *>
) : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {}

    override fun onAnimationEnd(animator: Animator) {
        val ref = rv.swipeUpHandler
        // A missing reference or a cleared referent ends the callback without touching any
        // surface.
        if (ref == null) return
        val swipeUpHandler = ref.get() as OplusBaseSwipeUpHandler<*, *, *>? ?: return

        // currentPage == nextPage means no page change is pending. Example: runningTaskIndex 2,
        // childCount 5, currentPage 3 and nextPage 3 pass the index checks, while currentPage 2 or
        // childCount 3 fails.
        if (swipeUpHandler.mForceEndWindowAnimAfterInputDown &&
            !CommonSettingsValueProxy.isStackLayout()
            && thisRun.runningTaskIndex != thisRun.childCount - 1
            && thisRun.runningTaskIndex != thisRun.currentPage
            && thisRun.currentPage == thisRun.nextPage
            && AppFeatureUtils.isSupportAutoFocusToNextPageInOverviewState()
        ) {
            val handles = swipeUpHandler.getRemoteTargetHandles()
            if (handles.isNullOrEmpty()) return

            for (handle in handles) {
                if (handle == null) continue
                val taskViewSimulator = handle.taskViewSimulator ?: continue
                // Handles whose surface is marked to be hidden are skipped, so their window keeps
                // its last transform.
                if (!taskViewSimulator.needHideSurface) {
                    taskViewSimulator.runningTaskViewScale.value = 0.97f
                    taskViewSimulator.recentsViewScale.value = 1f

                    //synchronize scrollOffset to the taskViewSimulator
                    taskViewSimulator.setScroll(rv.getScrollOffset(rv.currentPage).toFloat())

                    // Progress 0 selects the non-full-screen end of the simulator's range,
                    // matching the 0.97 running-task scale set above.
                    taskViewSimulator.fullScreenProgress.value = 0f

                    IndexLogger.logTwoValues(thisRun.runningTaskIndex, thisRun.currentPage,
                        "apply window trans params because of forcing end window anim!, runningTaskIndex = ",
                        ", currentPage = ", TAG)
                    // The values set above reach the surface only when apply pushes them through
                    // the handle's transform params.
                    taskViewSimulator.apply(handle.transformParams)
                }
            }
        }
    }

    override fun onAnimationCancel(animator: Animator) {}

    override fun onAnimationRepeat(animator: Animator) {}
}

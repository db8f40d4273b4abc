/*
 * When the app-to-recents continuation animation ends, clears the shared continuation state held
 * on AppSwipeToRecentContinuationHelper and restores the running task view; the start, cancel and
 * repeat callbacks do nothing.
 */
package com.oplus.quickstep.utils

import android.animation.Animator
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.RecentsView

class AppSwipeContinuationEndListener(private val recentView: RecentsView<*, *>) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        // The trace is closed only while the running flag is still set, and the flag is cleared
        // just after, so a second end call does not close the async trace twice.
        if (AppSwipeToRecentContinuationHelper.isAppSwipeToRecentContinuationRunning) {
            TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.CONTINUE_APP_TO_RECENTS)
        }
        AppSwipeToRecentContinuationHelper.isAppSwipeToRecentContinuationRunning = false
        AppSwipeToRecentContinuationHelper.continuationScaleAnim = null
        (recentView.runningTaskView as? OplusTaskViewImpl)?.let {
            it.setLockStableAlpha(false)
        }

        // The running task is shown again only when it is an OplusTaskViewImpl that is not being
        // dragged; in every other case it stays hidden.
        val taskView = recentView.runningTaskView
        if (taskView is OplusTaskViewImpl && !taskView.isTaskViewDragging) {
            recentView.setRunningTaskHidden(false)
        }
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}

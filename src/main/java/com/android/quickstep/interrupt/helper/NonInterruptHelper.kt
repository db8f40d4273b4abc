/*
 * Handles the non-interrupt case, where both reverse-open and split-launch hooks answer false and
 * settling on the last task sets STATE_RESUME_LAST_TASK after the end-target view draws its next
 * frame. resumeLastTask is queued on the main handler as a fallback, and the pending runnable is
 * kept in a field so resetLastTask can disarm it.
 */
package com.android.quickstep.interrupt.helper

import android.view.View
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.BaseActivityInterface
import com.android.quickstep.GestureState
import com.android.quickstep.MultiStateCallback
import com.android.quickstep.ViewUtils
import com.android.quickstep.views.RecentsView
import com.oplus.basecommon.thread.Executors

class NonInterruptHelper : BaseInterruptHelper() {

    /**
     * Read when the frame-drawn callback fires, not when it is posted, so setting it to null in
     * resetLastTask turns a pending callback into a no-op.
     */
    private var mSetResumeStateRunnable: Runnable? = null

    override fun shouldBypassSplitTaskLaunchRunnable(recentsView: RecentsView<*, *>?): Boolean = false

    override fun shouldHandleReverseOpenPageScroll(recentsView: RecentsView<*, *>?): Boolean = false

    override fun onSettledOnLastTask(
        activityInterface: BaseActivityInterface<*, *>,
        gestureState: GestureState,
        stateCallback: MultiStateCallback,
        resumeLastTask: Runnable,
    ) {
        val view: View? = activityInterface.onSettledOnEndTarget(gestureState.endTarget)
        // Set the resume state once the next frame is drawn; resumeLastTask runs as a fallback after the timeout.
        if (view != null) {
            // If a frame is drawn within 50 ms, this cancels the queued fallback, and hasStates
            // keeps the state from being set twice.
            mSetResumeStateRunnable = Runnable {
                Executors.MAIN_EXECUTOR.handler.removeCallbacks(resumeLastTask)
                val flag = AbsSwipeUpHandler.STATE_RESUME_LAST_TASK
                if (!stateCallback.hasStates(flag)) {
                    stateCallback.setState(flag)
                }
            }
            val result = ViewUtils.postFrameDrawn(
                view,
                Runnable { mSetResumeStateRunnable?.run() },
            )
            // When postFrameDrawn returns false, the state is set at once rather than waiting for
            // a frame.
            if (result) {
                val instance = Executors.MAIN_EXECUTOR
                instance.handler.removeCallbacks(resumeLastTask)
                // Removing any earlier copy first keeps only one fallback queued if this hook runs
                // again.
                instance.handler.postDelayed(resumeLastTask, RESUME_LAST_TASK_TIMEOUT)
            } else {
                stateCallback.setState(AbsSwipeUpHandler.STATE_RESUME_LAST_TASK)
            }
        } else {
            stateCallback.setState(AbsSwipeUpHandler.STATE_RESUME_LAST_TASK)
        }
    }

    override fun resetLastTask(resumeLastTask: Runnable) {
        val instance = Executors.MAIN_EXECUTOR
        instance.handler.removeCallbacks(resumeLastTask)
        mSetResumeStateRunnable = null
    }

    companion object {
        /**
         * Fallback delay in milliseconds used with postDelayed.
         */
        private const val RESUME_LAST_TASK_TIMEOUT = 50L
    }
}

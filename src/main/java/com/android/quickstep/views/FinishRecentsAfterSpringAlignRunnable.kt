/*
 * When the swipe-up handler's rect spring animation is still running, this runnable tags the
 * handler's to-recents record, starts a spring that aligns the running task view and runs the
 * show-running-task action. In every case it then finishes the running recents animation.
 */
package com.android.quickstep.views

import com.android.quickstep.TaskAnimationManager
import com.android.quickstep.util.ToRecentsAnimationRecord
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.util.animation.SpringAnimation
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler

class FinishRecentsAfterSpringAlignRunnable constructor(private val handler: OplusBaseSwipeUpHandler<*, *, *>, private val taskAnimationManager: TaskAnimationManager, private val recentsView: OplusRecentsViewImpl<*, *>, private val showRunningTaskAction: Runnable) :
    Runnable {
    override fun run() {
        val record: ToRecentsAnimationRecord? = handler.toRecentsAnimRecord
        if (record != null) {
            val rectFSpringAnim: AnimationRecord? = handler.toRecentsAnimRecord
            // This proceeds only while the record's rect spring animation is running. Otherwise
            // targetSet is null and nothing is aligned.
            val targetSet = if (rectFSpringAnim != null && rectFSpringAnim.isRectFSpringAnimRunning) record else null
            targetSet?.let {
                it.addDetectedInteractionFlag(
                    64
                )
                val alignTaskViewWithAnimation: SpringAnimation? =
                    recentsView.interruptSpringCtrl.alignRunningTaskViewWithAnimation(
                        targetSet
                    )
                // The show action runs only if the controller returned an animation to start.
                alignTaskViewWithAnimation?.let {
                    it.start()
                    showRunningTaskAction.run()
                }
            }
        }
        taskAnimationManager.finishRunningRecentsAnimation(true)
    }
}

/*
 * Brackets a task launch animation. On start it posts a flush to the main executor and marks the
 * start task view's launch animation as running. On end it clears that mark on the end task view
 * and resets the static launch-without-drag flag.
 */
package com.oplus.quickstep.utils

import android.animation.Animator
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.thread.Executors

class CurrentTaskAnimListener(
    private val endTaskView: TaskView,
    private val startTaskView: TaskView?
) : Animator.AnimatorListener {
    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        val endView = endTaskView as? OplusTaskViewImpl
        endView?.setTaskLaunchAnimationRunning(false)
        OplusTaskViewImpl.sIsTaskViewLaunchWithoutDrag = false
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
        // The flush is posted, not called, so it runs on a later main-thread turn after this
        // callback returns.
        Executors.MAIN_EXECUTOR.post(FlushOnTaskLaunchRunnable)
        val startView = startTaskView as? OplusTaskViewImpl
        startView?.setTaskLaunchAnimationRunning(true)
    }
}

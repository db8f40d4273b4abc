/*
 * Animator listener that, at start, hides the start task view only while a click-launch window
 * animation runs in landscape, and at end makes the end task view visible again; cancel and repeat
 * do nothing.
 */
package com.oplus.quickstep.utils

import android.animation.Animator
import android.view.View
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.TaskView

class AdjacentPageTaskEndListener(
    private val endTaskView: TaskView,
    private val rv: OplusRecentsViewImpl<*, *>,
    private val startTaskView: TaskView
) : Animator.AnimatorListener {

    override fun onAnimationStart(anim: Animator) {
        if (rv.isClickTaskLaunchWindowAnimationRunning
            && rv.activity.deviceProfile.config().isLandscape
        ) {// hide the task view while a click launch runs in landscape
            startTaskView.visibility = View.INVISIBLE
        }
    }
    override fun onAnimationEnd(anim: Animator) {
        // Runs unconditionally, even when start hid nothing; it undoes the hiding only when the
        // end and start views are the same view.
        endTaskView.visibility = View.VISIBLE
    }

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}

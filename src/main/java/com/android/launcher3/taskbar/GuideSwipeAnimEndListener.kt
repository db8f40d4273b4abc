/*
 * Runs the given runnable when the animation ends; start, cancel and repeat do nothing. Android
 * also calls onAnimationEnd after a cancel, so a cancelled animation still runs it.
 */
package com.android.launcher3.taskbar

import android.animation.Animator

class GuideSwipeAnimEndListener(
     val animRunnable: Runnable
) : Animator.AnimatorListener {

    override fun onAnimationEnd(animation: Animator) {
        animRunnable.run()
    }

    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

}

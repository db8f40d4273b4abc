/*
 * Runs the given runnable when the animation ends; on Android the end callback also follows a
 * cancel, so the runnable runs in both cases.
 */
package com.oplus.quickstep.utils

import android.animation.Animator

class PendingRunnableEndListener(private val pendingRunnable: Runnable) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        pendingRunnable.run()
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}

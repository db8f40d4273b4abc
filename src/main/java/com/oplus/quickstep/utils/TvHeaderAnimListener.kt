/*
 * Sets RecentsViewAnimUtil.isTvHeaderAnimRunning true on start and false on end, which Animator
 * also calls after a cancel.
 */
package com.oplus.quickstep.utils

import android.animation.Animator

class TvHeaderAnimListener : Animator.AnimatorListener {
    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        RecentsViewAnimUtil.isTvHeaderAnimRunning = false
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
        RecentsViewAnimUtil.isTvHeaderAnimRunning = true
    }
}

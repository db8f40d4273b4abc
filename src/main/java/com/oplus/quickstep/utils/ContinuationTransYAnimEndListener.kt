/*
 * Drops the helper's reference to the continuation y translation animation when that animation
 * ends; on Android this end callback also follows a cancel.
 */
package com.oplus.quickstep.utils

import android.animation.Animator

class ContinuationTransYAnimEndListener : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}
    override fun onAnimationEnd(animation: Animator) {
        AppSwipeToRecentContinuationHelper.continuationTransYAnim = null
    }
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}

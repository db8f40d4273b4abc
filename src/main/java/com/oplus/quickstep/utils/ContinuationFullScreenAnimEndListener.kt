/*
 * Drops the helper's reference to the continuation full-screen animation when that animation ends;
 * on Android this end callback also follows a cancel.
 */
package com.oplus.quickstep.utils

import android.animation.Animator

class ContinuationFullScreenAnimEndListener : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}
    override fun onAnimationEnd(animation: Animator) {
        AppSwipeToRecentContinuationHelper.continuationFullScreenAnim = null
    }
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}

/*
 * Ends the hide animation by making the owner's container invisible, then runs the pending hide
 * callback once and clears it.
 */
package com.oplus.quickstep.relay.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

import com.oplus.basecommon.log.LogUtils

class HideAnimatorEndListener(private val owner: RecentRelayAnimator) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(RecentRelayAnimator.TAG, "hide, end")
        }
        // Animator also calls onAnimationEnd after a cancel, so a canceled hide still ends
        // invisible.
        owner.container.visibility = View.INVISIBLE
        owner.hideEndAction?.invoke()
        owner.hideEndAction = null
    }
}

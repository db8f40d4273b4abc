/*
 * Listener attached to each per-page dismiss translation animator; only its start callback does
 * anything, and end, cancel and repeat are no-ops.
 */
package com.oplus.quickstep.utils

import android.animation.Animator
import com.android.quickstep.views.OplusRecentsViewImpl

// stops any running scroll when the page animation starts
class SpecifyIndexAbortListener(private val rv: OplusRecentsViewImpl<*, *>) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        // Checked first, so an idle scroller is left untouched.
        if (rv.isScrolling) {
            rv.abortScrollerAnimation(false)
        }
    }

    override fun onAnimationEnd(animator: Animator) {}
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}

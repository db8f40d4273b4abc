package com.oplus.quickstep.utils

import android.animation.ValueAnimator
import com.android.quickstep.views.RecentsView
import java.util.function.Function

/**
 * Once the primary translation align-eliminate animation is running, ends it through a post
 * on the recents view; from then on every call reports true.
 */
class AlignEliminateApplyFunction(
    private val primaryTranslAlignEliminateAnim: ValueAnimator,
    private val recentView: RecentsView<*, *>
) : Function<Boolean, Boolean> {

    /**
     * Once true, it stays true, so the end is posted at most once.
     */
    private var isApplied = false

    override fun apply(t: Boolean): Boolean {
        if (isApplied) {
            return true
        }
        if (primaryTranslAlignEliminateAnim.isRunning) {
            isApplied = true
            // The end is posted, not called inline, so the animator is not ended from inside the
            // caller's current pass.
            recentView.post {
                endIfRunning(primaryTranslAlignEliminateAnim)
            }
            return true
        }
        return false
    }

    companion object {
        /**
         * Does nothing when the animator has already stopped.
         */
        fun endIfRunning(animator: ValueAnimator) {
            if (animator.isRunning) {
                animator.end()
            }
        }
    }
}

/*
 * Merges cancel and end into one onAnimationFinish call that reports whether the run was
 * cancelled.
 */
package com.android.common.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

abstract class AnimationCallback : AnimatorListenerAdapter() {
    private var mIsCancelled = false

    override fun onAnimationCancel(animation: Animator) {
        super.onAnimationCancel(animation)
        // Cancel arrives before end, so the flag is set when end reports.
        mIsCancelled = true
    }

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        onAnimationFinish(animation, mIsCancelled)
    }

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        // Reset so a reused animator does not carry over an earlier cancel.
        mIsCancelled = false
    }

    abstract fun onAnimationFinish(animation: Animator, isCancelled: Boolean)
}

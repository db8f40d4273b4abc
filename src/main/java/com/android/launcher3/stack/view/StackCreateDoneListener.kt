/*
 * Forwards an animator's outcome: an end calls createDone with false, a cancel calls
 * createDoneCancel with true, and a start does nothing.
 */
package com.android.launcher3.stack.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Reports the drag view create done
 */
internal class StackCreateDoneListener(
    private val createDone: ((isAnimCancel: Boolean) -> Unit)?,
    private val createDoneCancel: ((isAnimCancel: Boolean) -> Unit)?
) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        // no op
    }

    /**
     * An Android Animator still calls onAnimationEnd after a cancel, so createDone also runs after
     * createDoneCancel.
     */
    override fun onAnimationCancel(animation: Animator) {
        createDoneCancel?.invoke(true)
    }

    override fun onAnimationEnd(animation: Animator) {
        createDone?.invoke(false)
    }
}

/*
 * Forwards the translation animator's outcome: an end calls onTranslationDone(false, false) and a
 * cancel calls onTranslationDoneCancel(false, true). The first argument is always false here,
 * unlike StackCreateDropListener, which passes true.
 */
package com.android.launcher3.stack.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Reports the drag view to position or dest view translation done
 */
internal class StackCreateDropTranslationListener(
    private val onTranslationDone: ((isDragViewAnimDone: Boolean, isAnimCancel: Boolean) -> Unit)?,
    private val onTranslationDoneCancel: ((isDragViewAnimDone: Boolean, isAnimCancel: Boolean) -> Unit)?
) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        // no op
    }

    override fun onAnimationCancel(animation: Animator) {
        // Because an Animator also reports end after a cancel, onTranslationDone can follow this
        // call.
        onTranslationDoneCancel?.invoke(false, true)
    }

    override fun onAnimationEnd(animation: Animator) {
        onTranslationDone?.invoke(false, false)
    }
}

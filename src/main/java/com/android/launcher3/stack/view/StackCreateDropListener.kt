/*
 * Forwards the drop animator's outcome to the translation callbacks with isDragViewAnimDone true.
 * It also reports create done, but only when the matching scale reset animator is null. The two
 * scale reset animators are only null-checked here.
 */
package com.android.launcher3.stack.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Reports the drag view translation done, and the drag view create done when there is no scale reset animator
 */
internal class StackCreateDropListener(
    private val translationDone: ((isDragViewAnimDone: Boolean, isAnimCancel: Boolean) -> Unit)?,
    private val dragViewScaleResetAnimEnd: Animator?,
    private val createDone: ((isAnimCancel: Boolean) -> Unit)?,
    private val translationDoneCancel: ((isDragViewAnimDone: Boolean, isAnimCancel: Boolean) -> Unit)?,
    private val dragViewScaleResetAnimCancel: Animator?,
    private val createDoneCancel: ((isAnimCancel: Boolean) -> Unit)?
) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        // no op
    }

    override fun onAnimationCancel(animation: Animator) {
        translationDoneCancel?.invoke(true, true)
        // Example: with dragViewScaleResetAnimCancel null, translationDoneCancel(true, true) runs
        // and then createDoneCancel(true); with it non-null, only the translation callback runs.
        if (dragViewScaleResetAnimCancel == null) {
            createDoneCancel?.invoke(true)
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        // True as the first argument marks the drag view animation as done.
        // StackCreateDropTranslationListener passes false to the same callback shape.
        translationDone?.invoke(true, false)
        if (dragViewScaleResetAnimEnd == null) {
            createDone?.invoke(false)
        }
    }
}

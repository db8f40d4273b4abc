/*
 * When the animation ends, sets the transient taskbar background's shadow layer view back to
 * LAYER_TYPE_NONE. Each lookup is null-safe, so a missing controller collection, background or
 * view skips the reset.
 */
package com.android.launcher3.taskbar

import android.animation.Animator
import android.view.View

class ShadowLayerResetListener(
    val controller: OplusTaskbarStashController
) : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {
    }

    override fun onAnimationEnd(animator: Animator) {
        val listener = controller.mControllers?.transientTaskbarBackgroundController
        val view = listener?.backgroundView?.shadowLayer
        view?.setLayerType(View.LAYER_TYPE_NONE, null)
    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationRepeat(animator: Animator) {
    }

}

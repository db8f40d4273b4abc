package com.android.launcher.togglebar.animation

import android.animation.ValueAnimator
import android.view.View

/**
 * Applies each frame of a press feedback's resume animation to the view, as
 * [PressFeedbackHelper.updateResumeAnimation] does. [type] tells which press feedback it is for
 * (0: the toggle bar's).
 */
class PinPopupAlphaUpdateListener(
    val type: Int,
    private val view: View,
    private val alphaColorCallback: PressFeedbackHelper.AlphaColorCallback?
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        PressFeedbackHelper.updateResumeAnimation(view, alphaColorCallback, animation)
    }
}

/*
 * Drives the delete view through phase two of a swipe. The Lottie progress tracks the given
 * progress up to a cut-off, and the view is brought to full opacity and full scale if it is not
 * there yet. Its horizontal offset follows the container's phase-two position, and every spring
 * here uses the scroll type.
 */
package com.android.launcher3.stack.view.edit

import com.airbnb.lottie.LottieAnimationView
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper.StackSpringType
import com.android.launcher3.stack.view.edit.StackEditContainerView.ScrollXState

internal class OnScrollingDeleteViewInPhase2Action(
    private val progress: Float,
    private val container: StackEditContainerView
) : (StackEditAnimationHelper, StackEditContainerView, LottieAnimationView, ScrollXState) -> Unit {
    override fun invoke(
        animHelper: StackEditAnimationHelper,
        view: StackEditContainerView,
        deleteView: LottieAnimationView,
        scrollXState: ScrollXState
    ) {
        // Past 0.68 the delete animation jumps straight to its end frame
        if (progress <= 0.68f) {
            animHelper.animateSpringLottieProgressTo(deleteView, progress)
        } else {
            animHelper.animateSpringLottieProgressTo(deleteView, 1f)
        }

        // The spring is only called when the value differs, so repeated scroll events at full
        // opacity skip the call.
        if (deleteView.alpha != 1f) {
            animHelper.animateSpringAlphaTo(
                deleteView,
                1f,
                StackSpringType.SCROLL
            )
        }

        // The targets use progress 1, the phase-one end state, so the view keeps that full size
        // throughout phase two.
        val targetScaleX = container.getDeleteViewScaleX(1f)
        val targetScaleY = container.getDeleteViewScaleY(1f)
        if (deleteView.scaleX != targetScaleX || deleteView.scaleY != targetScaleY) {
            animHelper.animateSpringScaleTo(
                deleteView,
                targetScaleX,
                StackSpringType.SCROLL
            )
        }
        animHelper.animateSpringTranslationXTo(
            deleteView,
            container.getDeleteViewTranslationXAtPhase2(progress), StackSpringType.SCROLL
        )
    }
}

/*
 * Springs the delete view toward its state for a given phase-one swipe progress. Its alpha follows
 * the progress, its Lottie animation is pulled back to frame progress 0, and its scale and
 * horizontal offset come from the container for that progress. The action is built with its
 * arguments first and invoked later with the helper, view, delete view and scroll state.
 */
package com.android.launcher3.stack.view.edit

import com.airbnb.lottie.LottieAnimationView
import com.android.launcher3.stack.view.edit.StackEditContainerView.ScrollXState
import com.android.launcher3.util.ViewSpringAnimationHelper

internal class OnScrollingDeleteViewInPhase1Action(
    private val progress: Float,
    private val springType: ViewSpringAnimationHelper.SpringType,
    private val container: StackEditContainerView
) : (StackEditAnimationHelper, StackEditContainerView, LottieAnimationView, ScrollXState) ->
Unit {
    override fun invoke(
        animHelper: StackEditAnimationHelper,
        view: StackEditContainerView,
        deleteView: LottieAnimationView,
        scrollXState: ScrollXState
    ) {
        // Alpha equals the progress itself, so at 0.5 the delete view is half transparent.
        animHelper.animateSpringAlphaTo(deleteView, progress, springType)
        animHelper.animateSpringLottieProgressTo(deleteView, 0f, springType)
        animHelper.animateSpringScaleTo(
            deleteView,
            container.getDeleteViewScaleX(progress), springType
        )
        animHelper.animateSpringTranslationXTo(
            deleteView,
            container.getDeleteViewTranslationXAtPhase1(progress), springType
        )
    }
}

/*
 * Per-frame callback that moves a DotsIndicator sideways in proportion to how far the blur
 * background's scaleX has moved from startScaleX toward toScale.first. The target translation is
 * read from a shared ref on every frame, so a value written after construction is used.
 */
package com.android.launcher3.stack.view

import com.android.launcher3.stack.view.edit.StackEditAnimationWrapper
import kotlin.jvm.internal.Ref
import garsatia.appplugin.groupcard.widget.carousel.CarouselBlurBackgroundView
import garsatia.appplugin.groupcard.widget.carousel.DotsIndicator

class StackGroupTranslationUpdater(
    private val toScale: Pair<Float, Float>,
    private val startScaleX: Float,
    private val bgView: CarouselBlurBackgroundView,
    private val targetTranslationX: Ref.FloatRef,
    private val startTranslationX: Float,
    private val indicatorView: DotsIndicator
) : (StackEditAnimationWrapper, Float, Float) -> Unit {
    override fun invoke(p1: StackEditAnimationWrapper, p2: Float, p3: Float) {
        // Equal start and target scales would make the fraction divide by zero, so the indicator
        // is reset to 0 instead.
        if (toScale.first == startScaleX) indicatorView.translationX = 0f
        else {
            // Move the indicator in step with the background's scale progress.
            val fraction = (bgView.scaleX - startScaleX) / (toScale.first - startScaleX)
            // Linear interpolation: with start scale 1.0, target 0.8 and current 0.9 the fraction
            // is 0.5, and a start of 0 with a target of 40 gives translationX 20.
            indicatorView.translationX = (targetTranslationX.element - startTranslationX) * fraction + startTranslationX
        }
    }
}

/*
 * Moves the container to a swipe target and splits the movement into two delete phases by
 * comparing the target with the phase-one offset, with the direction flipped for right-to-left
 * layouts. Before phase one's end, the delete view gets a progress relative to that offset. Past
 * it, the target may be damped beyond the delete position, and progress is measured between the
 * phase-one and phase-two offsets. The container then springs to the possibly damped target.
 */
package com.android.launcher3.stack.view.edit

import com.airbnb.lottie.LottieAnimationView
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper.StackSpringType
import com.android.launcher3.stack.view.edit.StackEditContainerView.ScrollXState
import kotlin.math.abs

internal class OnScrollingXToDeleteAction(
    private val target: Float,
    private val container: StackEditContainerView
) : (StackEditAnimationHelper, StackEditContainerView, LottieAnimationView, ScrollXState) -> Unit {
    override fun invoke(
        animHelper: StackEditAnimationHelper,
        view: StackEditContainerView,
        deleteView: LottieAnimationView,
        scrollXState: ScrollXState
    ) {
        var toDeleteX = target
        animHelper.setViewSpringAnimTraceType(null)
        if (
            (!container.mIsRtl && toDeleteX >= container.mPhase1TranslationX) ||
            (container.mIsRtl && toDeleteX < container.mPhase1TranslationX)
        ) {
            // Share of the phase-one offset covered; e.g. a target of -50 with an offset of -200
            // gives 0.25.
            val progress =
                (abs(toDeleteX / container.mPhase1TranslationX)).coerceIn(0f, 1f)
            container.onScrollingDeleteViewInPhase1(progress)
        } else {
            if ((!container.mIsRtl && toDeleteX < container.mOnDeleteTranslationX) ||
                (container.mIsRtl && toDeleteX >= container.mOnDeleteTranslationX)
            ) {
                if (!container.isSupportTwoPhasesToDelete()) {
                    // Dampen the drag beyond the delete position
                    val dampingDistance = toDeleteX - container.mOnDeleteTranslationX
                    val dampingAbsResult =
                        StackEditView.calculateDampingCurveResult(
                            0.65f,
                            abs(container.mOnPhase1SqueezeDistance),
                            abs(dampingDistance)
                        )
                    // The curve works on magnitudes, so the sign of the overshoot is put back
                    // here.
                    val result = if (dampingDistance < 0) {
                        -dampingAbsResult
                    } else {
                        dampingAbsResult
                    }
                    toDeleteX = container.mOnDeleteTranslationX + result
                }
            }
            // E.g. offsets of -200 and -400 with a target of -300 give 0.5; coerceIn holds any
            // overshoot at 1.
            val progress = abs(
                (toDeleteX - container.mPhase1TranslationX) /
                        (container.mPhase2TranslationX - container.mPhase1TranslationX)
            ).coerceIn(0f, 1f)
            container.onScrollingDeleteViewInPhase2(progress)
        }
        animHelper.animateSpringTranslationXTo(
            container,
            toDeleteX,
            StackSpringType.SCROLL
        )
    }
}

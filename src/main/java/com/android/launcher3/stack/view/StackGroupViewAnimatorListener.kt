/*
 * Animator listener for the stack group view animation that logs each event and runs optional
 * start, end and cancel callbacks. When a drop is cancelled, it snaps the blur background to the
 * target scale and moves the indicator to its target translation and, if set, its alpha, so an
 * interrupted drop still ends in the final layout. The targets are read from shared refs at the
 * moment of cancel, so values written after construction are used.
 */
package com.android.launcher3.stack.view

import android.animation.Animator
import android.animation.Animator.AnimatorListener
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig
import garsatia.appplugin.groupcard.widget.carousel.CarouselBlurBackgroundView
import garsatia.appplugin.groupcard.widget.carousel.DotsIndicator
import kotlin.jvm.internal.Ref

class StackGroupViewAnimatorListener(
    private val endIsAccept: Boolean,
    private val endIsDrop: Boolean,
    private val onEnd: Runnable?,
    private val cancelIsAccept: Boolean,
    private val cancelIsDrop: Boolean,
    private val bgView: CarouselBlurBackgroundView,
    private val indicatorView: DotsIndicator,
    private val onCancel: Runnable?,
    private val toScale: Pair<Float, Float>,
    private val targetTranslationX: Ref.FloatRef,
    private val targetAlpha: Ref.ObjectRef<Any?>,
    private val alphaSpringType: Ref.ObjectRef<Any?>,
    private val startIsAccept: Boolean,
    private val startIsDrop: Boolean,
    private val onStart: Runnable?
) : AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) {}

    override fun onAnimationEnd(animator: Animator) {
        if (LogUtilsConfig.DEBUG_STACK) {
            LogUtils.d("STACK-StackGroupBackground", "stackGroupViewAnimator isAccept:$endIsAccept, isDrop:$endIsDrop done!")
        }
        // Animator calls onAnimationEnd after onAnimationCancel, so on a cancel onCancel runs
        // first and onEnd after it.
        onEnd?.run()
    }

    override fun onAnimationCancel(animator: Animator) {
        if (LogUtilsConfig.DEBUG_STACK) {
            LogUtils.d("STACK-StackGroupBackground", "stackGroupViewAnimator isAccept:$cancelIsAccept, isDrop:$cancelIsDrop cancel!")
        }
        // Only a drop snaps to the targets; a cancelled non-drop animation leaves the views where
        // they stopped.
        if (cancelIsDrop) {
            bgView.apply {
                scaleX = toScale.first
                scaleY = toScale.second
            }
            indicatorView.apply {
                translationX = targetTranslationX.element
                val alpha = targetAlpha.element
                val type = alphaSpringType.element
                // Alpha is applied only when both targetAlpha and alphaSpringType are set, and the
                // alpha element must be a Number for the cast.
                if (null != alpha && null != type) this.alpha = (alpha as Number).toFloat()
            }
        }
        // Runs after any snapping, whether or not this was a drop.
        onCancel?.run()
    }

    override fun onAnimationStart(animator: Animator) {
        if (LogUtilsConfig.DEBUG_STACK) {
            LogUtils.d("STACK-StackGroupBackground", "stackGroupViewAnimator isAccept:$startIsAccept, isDrop:$startIsDrop start!")
        }
        onStart?.run()
    }
}

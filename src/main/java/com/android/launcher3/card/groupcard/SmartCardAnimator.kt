/*
 * Cross-fades this GroupCardView from an old child view to a new one. animatorSetKey fades the new
 * view from 0 to 1 and carries the listeners, while animatorSetNormal fades the old view from 1 to
 * 0. Both sets take their duration from getSmartCardAnimDuration, and each picks its interpolator
 * by whether its own view is a DefaultCardView. Before it builds the animators, the function may
 * return early or suspend until a long-press refresh ends.
 */
package com.android.launcher3.card.groupcard

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.View
import com.android.common.config.AnimationConstant
import com.android.common.util.ExceptionLogger
import com.android.launcher3.card.DefaultCardView
import com.android.launcher3.dragndrop.DragSurfaceAnimHelper
import com.oplus.basecommon.log.LogUtils

/**
 * 旧卡片和新卡片两者间的切换动画
 *
 * @param oldView 旧卡片
 * @param newView 新卡片
 */
internal suspend fun GroupCardView.playSmartCardAnimator(
    oldView: View?, newView: View?
) {
    // 判断是否需要切换动画：两个view相同时，不进行切换动画
    if (oldView == newView) {
        LogUtils.d(
            "GroupCardView" + logCardInfo(), "playSmartCardAnimator: no need anim for newView = oldView"
        )
        return
    }
    // Local copy so that the null check holds inside the block.
    val launcher = launcher
    if (launcher != null) {
        val dragLayer = launcher.dragLayer
        // 先隐藏新卡片
        newView?.alpha = 0f
        // delay smart card anim when floating element showing
        if (visibility != View.VISIBLE && delayWhenFloatingElementShowing(
                dragLayer, oldView, newView
            )
        ) {
            // Returns with newView left at alpha 0. Because of the short-circuit, the delay check
            // is only called when this view is not VISIBLE.
            return
        }
    }

    LogUtils.d(
        "GroupCardView",
        "playSmartCardAnimator: newView：$newView, oldView: $oldView, this: $this"
    )
    // 旧卡片为DefaultCardView 时，等待长按刷新动画结束
    val isOldDefaultCard = oldView is DefaultCardView
    // Any Exception from the wait is logged, and the switch stops before any animator is built.
    if (isOldDefaultCard) {
        try {
            awaitRefreshAnimOnLongPressEnd()
        } catch (e: Exception) {
            ExceptionLogger.logException("playSmartCardAnimator, awaitRefreshAnimOnLongPressEnd ", "GroupCardView", e)
            return
        }
    }
    // Step.1 先处理key动画集合，然后处理normal动画集合
    val animatorSetKey = AnimatorSet()
    // Gets the key set before the fade-in is added, so anything it adds starts together with the
    // fade-in.
    playSwitchStateAnimIfNeeded(isOldDefaultCard, oldView, animatorSetKey)

    val alphaFrom0To1Animator = ValueAnimator.ofFloat(0f, 1f)
    // 设置值变化回调
    alphaFrom0To1Animator.addUpdateListener { setAlphaOnUpdateFirst(it, newView) }
    // 放进动画集合
    animatorSetKey.play(alphaFrom0To1Animator)
    // An AnimatorSet passes its duration and interpolator to every child, including anything
    // playSwitchStateAnimIfNeeded added. Example: a DefaultCardView newView gets
    // CURVE_OPACITY_INOUT, and any other view gets PATH_INTERPOLATOR_7.
    animatorSetKey.duration = getSmartCardAnimDuration(oldView, newView).toLong()
    if (newView is DefaultCardView) {
        animatorSetKey.interpolator = AnimationConstant.CURVE_OPACITY_INOUT
    } else {
        animatorSetKey.interpolator = AnimationConstant.PATH_INTERPOLATOR_7
    }
    // Step.2 处理normal 动画集合
    val animatorSetNormal = AnimatorSet()
    // 旧卡片存在的情况下
    if (oldView != null) {
        // 旧View 淡出动画
        val alpha1to0Animator = ValueAnimator.ofFloat(1f, 0f)
        // When oldView is null, animatorSetNormal stays empty and no listeners are added, so only
        // the fade-in runs.
        alpha1to0Animator.addUpdateListener { setAlphaOnUpdateSecond(it, oldView) }
        animatorSetNormal.play(alpha1to0Animator)
        animatorSetNormal.duration = getSmartCardAnimDuration(oldView, newView).toLong()
        if (oldView is DefaultCardView) {
            animatorSetNormal.interpolator = AnimationConstant.CURVE_OPACITY_INOUT
        } else {
            animatorSetNormal.interpolator = AnimationConstant.PATH_INTERPOLATOR_7
        }
        // 添加监听：取消或结束动画时的处理
        animatorSetKey.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // empty operation
            }

            override fun onAnimationEnd(animation: Animator) {
                // empty operation
            }

            // Android follows a cancel with onAnimationEnd, so after this handler the second
            // listener's end handling runs too.
            override fun onAnimationCancel(animation: Animator) {
                doOnSmartCardAnimatorCancel(
                    oldView, newView, animatorSetNormal
                )
                doOnSmartCardAnimatorEnd(oldView)
                val newViewAlpha = newView?.alpha
                val oldViewAlpha = oldView.alpha
                LogUtils.i(
                    "GroupCardView",
                    "playSmartCardAnimator doOnCancel" +
                            ": newView: $newView newViewAlpha: " +
                            "$newViewAlpha ,oldView: $oldView oldViewAlpha: $oldViewAlpha" +
                            ", this: ${this@playSmartCardAnimator}"
                )
            }

            override fun onAnimationRepeat(animation: Animator) {
                // empty operation
            }
        })
        animatorSetKey.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // empty operation
            }

            // Only the key set has listeners; the end of animatorSetNormal triggers no callback.
            override fun onAnimationEnd(animation: Animator) {
                doOnSmartCardAnimatorEnd(oldView)
                val newViewAlpha = newView?.alpha
                LogUtils.i(
                    "GroupCardView", "playSmartCardAnimator doOnEnd: " +
                            "newView: $newView newViewAlpha: $newViewAlpha, this: ${this@playSmartCardAnimator}"
                )
            }

            override fun onAnimationCancel(animation: Animator) {
                // empty operation
            }

            override fun onAnimationRepeat(animation: Animator) {
                // empty operation
            }
        })
    }
    // 保存属性动画集合
    if (newView is DefaultCardView) {
        // Replaces any earlier tag on the new DefaultCardView with the key set.
        newView.tag = animatorSetKey
    }
    animatorSetKey.start()
    animatorSetNormal.start()
    // surface动画播放过程中，直接结束动画
    if (DragSurfaceAnimHelper.isSurfaceAnimRunning()) {
        // end() jumps both sets to their final alphas and fires onAnimationEnd at once, so no fade
        // is seen while a surface animation runs.
        animatorSetKey.end()
        animatorSetNormal.end()
    }
}

/**
 * 根据在动画过程中取得的值来设置第一个view 的透明度
 *
 * @param updatedAnimation a ValueAnimator
 * @param view             a view
 */
private fun setAlphaOnUpdateFirst(updatedAnimation: ValueAnimator, view: View?) {
    if (view != null) {
        // animatedValue comes from ofFloat, so the Float cast holds; a null view is skipped.
        val alpha1 = updatedAnimation.animatedValue as Float
        view.alpha = alpha1
    }
}

/**
 * 根据在动画过程中取得的值来设置第二个view 的透明度
 *
 * @param updatedAnimation a ValueAnimator
 * @param view             a view
 */
private fun setAlphaOnUpdateSecond(updatedAnimation: ValueAnimator, view: View?) {
    if (view != null) {
        // Same logic as setAlphaOnUpdateFirst, applied to the old view as it fades out.
        val alpha1 = updatedAnimation.animatedValue as Float
        view.alpha = alpha1
    }
}

/*
 * Wraps one spring animation and its target view and runs it as a render-thread animator aimed at
 * storedfinalPosition. animateToFinalPosition chooses between three paths. It can build a new
 * animator, retarget the existing one, or retarget now and defer a rebuild until the running
 * animator ends. Each built animator is recorded with RenderNodeHelper when it starts and removed
 * from it when it ends.
 */
package com.android.launcher3.folder

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.android.common.util.RenderNodeHelper
import com.garberex.appcompat.animation.dynamicanimation.COUIRtAnimationImpl
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.oplus.view.OplusRenderNodeAnimator

/**
 * 内部包括对每个动画的单独设置
 */
class RtSpringAnimatorWrapper constructor(
    val springAnimation: COUISpringAnimation,
    val target: View,
    val uniqueTag: String
) {

    companion object {
        private const val TAG = "RtSpringAnimatorWrapper"
    }

    //用于存储final_position，往往用于同一个动画被多次调用start，直接设置final不会直接启动但会更新终点
    var storedfinalPosition: Float = 0f

    //内部animator
    var rtAnimator: Animator? = null

    //是否已注册结束时重建动画的监听器
    private var rebuildPending = false

    /**
     * Builds a fresh animator from the same springAnimation and target, overwrites rtAnimator with
     * it, then starts it toward storedfinalPosition.
     */
    private fun recreateAndAnimate() {
        rtAnimator = OplusRenderNodeAnimator.createRtAnimator(COUIRtAnimationImpl(springAnimation), target)
        rtAnimator?.apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animator: Animator) {
                    RenderNodeHelper.removeRenderNodeAnimator(this@apply)
                    super.onAnimationEnd(animator)
                }

                override fun onAnimationStart(animator: Animator) {
                    RenderNodeHelper.recordRenderNodeAnimator(this@apply)
                    super.onAnimationStart(animator)
                }
            })
        }
        OplusRenderNodeAnimator.animateToFinalPosition(rtAnimator, storedfinalPosition)
    }

    /**
     * 动画开启方法
     */
    fun animateToFinalPosition() {
        if (rtAnimator == null) {
            recreateAndAnimate()
        } else {
            // Locks on the current animator object; because recreateAndAnimate swaps rtAnimator, a
            // later call locks on the new instance instead.
            synchronized(rtAnimator as Any) {
                // When springAnimation.j is true the existing animator is reused: if it has
                // started, storedfinalPosition goes to springAnimation.p, otherwise the animator
                // is started again toward that position.
                if (springAnimation.j == true) {
                    if (rtAnimator?.isStarted == true) {
                        //动画已开始，直接更新终点
                        springAnimation.p(storedfinalPosition)
                    } else {
                        OplusRenderNodeAnimator.animateToFinalPosition(rtAnimator, storedfinalPosition)
                    }
                } else {
                    // A running animator gets storedfinalPosition now and is also scheduled for a
                    // rebuild when it ends; rebuildPending keeps repeated calls from adding more
                    // than one rebuild listener.
                    if (rtAnimator?.isRunning == true) {
                        //注册一个在结束时重建动画的监听器
                        if (!rebuildPending) {
                            rebuildPending = true
                            rtAnimator?.addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    rebuildPending = false
                                    recreateAndAnimate()
                                }
                            })
                        }
                        springAnimation.p(storedfinalPosition)
                    } else {
                        recreateAndAnimate()
                    }
                }
            }
        }
    }

    /**
     * Does nothing when springAnimation.A is null.
     */
    fun setBounceAndResponse(bounce: Float, response: Float) {
        springAnimation.A?.let {
            it.a(bounce)
            it.d(response)
        }
    }
}

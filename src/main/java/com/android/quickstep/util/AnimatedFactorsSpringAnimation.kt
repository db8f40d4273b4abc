/*
 * Wraps a SpringAnimation so that its damping ratio and stiffness can be tweened over time instead
 * of being switched at once. Two ValueAnimators run together in one AnimatorSet, and each frame
 * writes its value into the spring's SpringForce, so a spring that is already moving responds to
 * the changing factors from one frame to the next. Both the factor animators and the direct
 * setters write to that same SpringForce. The other methods pass straight through to the inner
 * spring.
 */
package com.android.quickstep.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.util.FloatProperty
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import com.android.quickstep.util.animation.DynamicAnimation
import com.android.quickstep.util.animation.SpringAnimation
import com.android.quickstep.util.animation.SpringForce
import java.util.ArrayList

/**
 * 两阶段SpringAnimation
 * 在原功能上增加对SpringForce因子的动画，包括阻尼和弹性因子，使第二阶段的动画能够按照因子的动画进行非线性的位移插值动画。
 */
class AnimatedFactorsSpringAnimation<K> constructor(target: K, property: FloatProperty<K>, finalPosition: Float) {

    companion object {
        const val TAG = "AnimatedFactorsSpringAnimation"

        /**
         * Used by both short overloads, so the factors change at a steady rate over the duration.
         */
        val DEFAULT_FACTORS_ANIMATION_INTERPOLATOR = LinearInterpolator()
        /**
         * Five seconds, the duration used by the two-argument overload.
         */
        const val FACTORS_ANIMATION_DURATION_DEFAULT = 5000L
        /**
         * A duration of zero, which makes the factor animators jump to their end values.
         */
        const val FACTORS_ANIMATION_DURATION_IMMEDIATELY = 0L
    }

    // 弹性阻尼动画
    private var dampingAnimator: ValueAnimator? = null

    // 弹性系数动画
    private var stiffnessAnimator: ValueAnimator? = null

    /** AnimatorSet执行的因子动画 */
    private var factorsAnimatorSet: AnimatorSet? = null

    private val endListeners = ArrayList<DynamicAnimation.OnAnimationEndListener>()

    private val updateListeners = ArrayList<DynamicAnimation.OnAnimationUpdateListener>()

    /**
     * Owns the SpringForce that every factor animator and setter in this class writes to.
     */
    private val springAnimation: SpringAnimation = SpringAnimation(target, property, finalPosition)

    /**
     * Uses the linear interpolator and the 5000 ms default, with no end callback.
     */
    fun animateSpringFactorsTo(damping: Float, stiffness: Float): Animator {
        return animateSpringFactorsTo(damping, stiffness,
            DEFAULT_FACTORS_ANIMATION_INTERPOLATOR,
            FACTORS_ANIMATION_DURATION_DEFAULT, null)
    }

    /**
     * Same as the full overload but with the linear interpolator and no end callback.
     */
    fun animateSpringFactorsTo(damping: Float,
                               stiffness: Float,
                               duration: Long): Animator {
        return animateSpringFactorsTo(damping, stiffness,
            DEFAULT_FACTORS_ANIMATION_INTERPOLATOR, duration, null)
    }

    /**
     * 执行因子动画.
     * @param damping 弹性阻尼终值
     * @param stiffness 弹性系数终值
     * @param interpolator 插值器
     * @param duration 动画时长
     * @param endCallback 因子动画结束时的回调
     */
    fun animateSpringFactorsTo(damping: Float,
                               stiffness: Float,
                               interpolator: Interpolator,
                               duration: Long,
                               endCallback: Runnable?): Animator {
        // Stops any earlier factor set so that two sets never write the same spring fields at
        // once; the earlier set's end listener, and so its endCallback, still runs because
        // AnimatorSet reports end on cancel.
        cancelSpringFactorsAnimation()
        // Start values come from the spring's current factors, so a new tween continues from
        // wherever a cancelled one stopped.
        val springDampingRatio = springAnimation.spring.dampingRatio
        val springStiffness = springAnimation.spring.stiffness
        dampingAnimator = ValueAnimator.ofFloat(springDampingRatio, damping).apply {
            setInterpolator(interpolator)
            setDuration(duration)
            addUpdateListener {
                // Example: damping going from 1.0 to 0.5 over 5000 ms with the linear interpolator
                // gives a damping ratio of 0.75 at 2500 ms.
                springAnimation.spring.dampingRatio = it.getAnimatedValue() as Float
            }
        }
        stiffnessAnimator = ValueAnimator.ofFloat(springStiffness, stiffness).apply {
            setInterpolator(interpolator)
            setDuration(duration)
            addUpdateListener {
                springAnimation.spring.stiffness = it.getAnimatedValue() as Float
            }
        }
        factorsAnimatorSet = AnimatorSet().apply {
            playTogether(dampingAnimator, stiffnessAnimator)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    com.oplus.basecommon.log.LogUtils.d("", TAG, "Spring factors AnimatorSet onEnd.")
                    // Runs on normal completion and also on cancel, including the cancel made by
                    // the next call to animateSpringFactorsTo.
                    endCallback?.run()
                }
            })
            start()
        }
        // The returned set has already started, so callers use it to listen to or cancel the
        // tween, not to start it.
        return factorsAnimatorSet!!
    }

    /**
     * 根据因子更新SpringForce
     */
    fun updateSpringFactors(damping: Float, stiffness: Float) {
        // Sets the factors at once without stopping a running factor set, whose next frame
        // overwrites these values.
        with (springAnimation.spring) {
            this.dampingRatio = damping
            this.stiffness = stiffness
        }
    }

    /**
     * 终止因子动画
     */
    fun cancelSpringFactorsAnimation() {
        // Does nothing before the first factor animation, while the set is still null.
        factorsAnimatorSet?.cancel()
    }

    fun setStartValue(startValue: Float): SpringAnimation {
        return springAnimation.setStartValue(startValue)
    }

    fun setStartVelocity(startVelocity: Float): SpringAnimation {
        return springAnimation.setStartVelocity(startVelocity)
    }

    fun springFactorsAnimationRunning(): Boolean {
        // True only while a factor set exists and has not yet ended or been cancelled.
        return factorsAnimatorSet != null && factorsAnimatorSet!!.isRunning
    }

    fun setMinimumVisibleChange(minimumVisibleChange: Float): SpringAnimation {
        return springAnimation.setMinimumVisibleChange(minimumVisibleChange)
    }

    fun getSpring(): SpringForce {
        return springAnimation.spring
    }

    fun cancel() {
        // Stops the factor tween first so it cannot keep changing the spring after the motion is
        // cancelled.
        cancelSpringFactorsAnimation()
        springAnimation.cancel()
    }

    fun animateToFinalPosition(finalPosition: Float) {
        springAnimation.animateToFinalPosition(finalPosition)
    }

    fun isSpringAnimationRunning(): Boolean {
        return springAnimation.isRunning
    }

}

/*
 * Animates one progress value within 0..1 using a spring. A FloatValueHolder subclass stores the
 * value and passes every write to a listener, and a SpringAnimation drives that holder. Call
 * initialize first: it resets the value, installs the listener and creates the spring. After that,
 * setValues and setSpringParameters adjust the spring, and setProgress writes the value directly.
 */
package com.oplus.quickstep.anim.recents

import com.android.quickstep.util.animation.FloatValueHolder
import com.android.quickstep.util.animation.SpringAnimation
import com.android.quickstep.util.animation.SpringForce
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.anim.recents.RecentInterruptAnimConfig.SpringConfig

/**
 * 0-1的进度弹簧动画器
 */
class ProgressSpringAnimator {

    private var progressUpdateListener: ((progress: Float) -> Unit)? = null

    /**
     * Every write passes through this setter, whether it comes from an animation frame,
     * setProgress or initialize, so the listener sees each new value.
     */
    private val progressHolder = object : FloatValueHolder() {
        override fun setValue(value: Float) {
            super.setValue(value)
            progressUpdateListener?.invoke(value)
        }
    }
    val springAnimation = SpringAnimation(progressHolder)

    init {
        springAnimation.atMostOneFrameDeltaTime = MAX_ONE_FRAME_DELTA_TIME
    }

    val currentProgress: Float
        get() = progressHolder.value

    /**
     * Reports -1 while no spring has been set, that is, before initialize runs.
     */
    val finalPosition: Float
        get() = springAnimation.spring?.finalPosition ?: -1f

    val isRunning: Boolean
        get() = springAnimation.isRunning

    fun cancel() {
        springAnimation.cancel()
    }

    fun initialize(
        config: SpringConfig = SpringConfig.DEFAULT,
        fromValue: Float = DEFAULT_START_VALUE,
        listener: (progress: Float) -> Unit
    ) {
        if (springAnimation.isRunning) {
            springAnimation.cancel()
            LogUtils.i(TAG, "SpringAnimation is running, cancel it first")
        }
        // The listener is cleared before the reset write, so neither the old nor the new listener
        // is called with the starting value.
        progressUpdateListener = null
        // A start value outside the range is clamped, so 1.3 becomes 1.
        progressHolder.value = fromValue.coerceIn(0f, 1f)
        progressUpdateListener = listener

        val spring = SpringForce().also {
            it.stiffness = config.stiffness
            it.dampingRatio = config.dampingRatio
        }
        springAnimation.spring = spring
        springAnimation.minimumVisibleChange = DEFAULT_MIN_VISIBLE_CHANGE
    }

    /**
     * 设置进度，避免弹簧抖动导致的越界情况
     */
    fun setProgress(progress: Float) {
        val clampedProgress = progress.coerceIn(0f, 1f)
        progressHolder.value = clampedProgress
    }

    /**
     * A null argument leaves that parameter unchanged. Before initialize there is no spring, so
     * the call does nothing. The method returns this for chaining.
     */
    fun setSpringParameters(stiffness: Float?, dampingRatio: Float?) = apply {
        springAnimation.spring?.also {
            if (stiffness != null) {
                it.stiffness = stiffness
            }
            if (dampingRatio != null) {
                it.dampingRatio = dampingRatio
            }
        }
    }

    /**
     * 设置动画的起始值和最终值
     * @param values 可变的浮点数组，表示动画的起始值和最终值
     */
    fun setValues(vararg values: Float) = apply {
        // With two or more values, the first sets the start and the last sets the target. For
        // example, setValues(0.2f, 0.5f, 1f) starts at 0.2, targets 1 and ignores 0.5. A single
        // value only moves the target.
        if (values.size > 1) {
            springAnimation.setStartValue(values[0])
            springAnimation.spring?.finalPosition = values[values.size - 1]
        } else {
            springAnimation.spring?.finalPosition = values[0]
        }
    }

    companion object {
        private const val TAG = "ProgressSpringAnimator"

        const val DEFAULT_START_VALUE = 0f
        const val DEFAULT_END_VALUE = 1f

        const val DEFAULT_STIFFNESS = 400f
        const val DEFAULT_DAMPING_RATIO = 0.99f

        const val DEFAULT_MIN_VISIBLE_CHANGE = 0.01f

        private const val MAX_ONE_FRAME_DELTA_TIME = 16L
    }
}

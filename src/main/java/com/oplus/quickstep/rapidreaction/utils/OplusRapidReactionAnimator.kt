/*
 * Animates a rectangle from a start bounds to a target bounds with a 0-to-1 ValueAnimator that
 * runs for 420 ms. On each frame it interpolates width, height, horizontal center and bottom edge,
 * rebuilds one shared rect and passes it with the progress value to the update listeners. Start
 * listeners run when the animator starts, and end listeners run only on a successful finish. When
 * useSpring is true no frame listener is attached, so this class never recomputes the rect or
 * calls update listeners itself.
 */
package com.oplus.quickstep.rapidreaction.utils

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.RectF
import com.android.launcher3.Utilities
import com.android.launcher3.anim.AnimationSuccessListener
import com.oplus.basecommon.log.LogUtils

open class OplusRapidReactionAnimator(start: RectF, end: RectF, useSpring: Boolean = false) {
    fun getStartRect(): RectF = startRect

    /**
     * The JvmName keeps the generated getter from clashing on the JVM with the explicit
     * getStartRect() function above; the other renamed accessors follow the same pattern.
     */
    @get:JvmName("startRectValue")
    var startRect: RectF
    fun getTargetRect(): RectF = targetRect

    @get:JvmName("targetRectValue")
    var targetRect: RectF
    fun getAnimator(): ValueAnimator = animator

    @get:JvmName("animatorValue")
    val animator: ValueAnimator
    fun getOnUpdateListeners(): ArrayList<OnUpdateListener> = onUpdateListeners

    @get:JvmName("onUpdateListenersValue")
    val onUpdateListeners: ArrayList<OnUpdateListener> = ArrayList()
    val onStartListeners: ArrayList<OnStartListener> = ArrayList()
    val onEndListeners: ArrayList<OnEndListener> = ArrayList()

    fun getCurrentRect(): RectF = currentRect

    @get:JvmName("currentRectValue")
    val currentRect: RectF = RectF()
    fun setCurrentWidth(value: Float) {
        currentWidth = value
    }

    @set:JvmName("setCurrentWidthValue")
    var currentWidth:Float = 0f
    fun setCurrentHeight(value: Float) {
        currentHeight = value
    }

    @set:JvmName("setCurrentHeightValue")
    var currentHeight:Float = 0f
    fun setCurrentCenterX(value: Float) {
        currentCenterX = value
    }

    /**
     * Has no initializer; the init block seeds it from the start rect's center.
     */
    @set:JvmName("setCurrentCenterXValue")
    var currentCenterX:Float
    fun setCurrentY(value: Float) {
        currentY = value
    }

    @set:JvmName("setCurrentYValue")
    var currentY:Float = 0f

    init {
        this.startRect = start
        this.targetRect = end
        currentCenterX = start.centerX()
        animator = ValueAnimator.ofFloat(0.0f, 1.0f)
        animator.setDuration(420L)
        animator.setInterpolator(AnimationUtils.Interpolator.GESTURE_TO_PREVIEW_WINDOW_INTERPOLATOR)
        if (!useSpring) {
            animator.addUpdateListener { animation -> onAnimatorUpdate(this@OplusRapidReactionAnimator, animation) }
        }
        // Via AnimationSuccessListener, end listeners run only when the animation finishes without
        // being cancelled.
        animator.addListener(object : AnimationSuccessListener() {
            override fun onAnimationStart(animation: Animator) {
                for (listener in onStartListeners) {
                    listener.onStart()
                }
            }

            override fun onAnimationSuccess(animator: Animator) {
                for (listener in onEndListeners) {
                    listener.onEnd()
                }
            }
        })
    }

    fun addUpdateListener(listener: OnUpdateListener) {
        // Duplicate update listeners are ignored, while the start and end lists are public and
        // have no such guard.
        if (!onUpdateListeners.contains(listener)) {
            onUpdateListeners.add(listener)
        }
    }

    open fun end() {
        // ValueAnimator.end jumps to the final value, which triggers a last update and the end
        // callbacks; nothing happens if the animator is not running.
        if (animator.isRunning) {
            animator.end()
        }
    }

    open fun start() {
        animator.start()
    }

    fun interface OnUpdateListener {
        fun onUpdate(currentRect: RectF, progress: Float)
    }

    fun interface OnStartListener {
        fun onStart()
    }

    fun interface OnEndListener {
        fun onEnd()
    }

    companion object {
        private const val TAG = "OplusRapidReactionAnimator"

        private fun onAnimatorUpdate(animator: OplusRapidReactionAnimator, animation: ValueAnimator) {
            // When there are no update listeners the frame is skipped and the current fields keep
            // their old values.
            if (!animator.onUpdateListeners.isEmpty()) {
                val value = animation.animatedValue as Float
                // mapRange interpolates linearly. At value 0.5, a width going from 100 to 300
                // gives 200, and a bottom going from 1000 to 600 gives a currentY of 800.
                animator.currentWidth = Utilities.mapRange(value, animator.startRect.width(), animator.targetRect.width())
                animator.currentHeight = Utilities.mapRange(value, animator.startRect.height(), animator.targetRect.height())
                animator.currentCenterX = Utilities.mapRange(value, animator.startRect.centerX(), animator.targetRect.centerX())
                animator.currentY = Utilities.mapRange(value, animator.startRect.bottom, animator.targetRect.bottom)
                if (LogUtils.isLoggableVerbose()) {
                    val currentCenterX: Float = animator.currentCenterX
                    val centerX: Float = animator.targetRect.centerX()
                    val centerX1: Float = animator.startRect.centerX()
                    LogUtils.v(
                        "",
                        TAG,
                        "UpdateListener: currentCenterX = $currentCenterX, targetRect.centerX = $centerX" +
                                ", startRect.centerX = $centerX1, value = $value"
                    )
                }

                // The rect is anchored at its bottom edge and centered horizontally. For example,
                // a center of 400, a width of 200, a height of 150 and a bottom of 800 give left
                // 300, top 650, right 500 and bottom 800.
                animator.currentRect.set(
                    animator.currentCenterX - (animator.currentWidth / 2),
                    animator.currentY - animator.currentHeight,
                    animator.currentCenterX + (animator.currentWidth / 2),
                    animator.currentY
                )
                for (listener in animator.onUpdateListeners) {
                    listener.onUpdate(animator.currentRect, value)
                }
            }
        }
    }
}

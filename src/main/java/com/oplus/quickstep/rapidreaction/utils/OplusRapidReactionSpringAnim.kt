/*
 * Drives a rectangle from a start rect to a target rect with a SpringAnimation, and can run a
 * flexible window animation alongside it. The spring writes its progress through a
 * FloatPropertyCompat into updateAnimFraction, which pauses the base animator, interpolates size,
 * center X and bottom edge, rebuilds the current rect and passes it to the update listeners.
 * start() launches both animations, and each one's end callback sets its own ended flag.
 * maybeOnEnd finishes only after start() has run and both flags are true. initFlexibleWindowAnim
 * has to be called before start() for the window animation to run with the spring.
 */
package com.oplus.quickstep.rapidreaction.utils

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.RectF
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import com.android.launcher3.Utilities
import com.android.launcher3.anim.AnimationSuccessListener
import com.android.quickstep.util.SurfaceTransactionApplier
import com.android.quickstep.util.animation.FlexibleWindowAnimatorSet
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.systemui.shared.panoramic.AnimationFlag

/**
 * description : spring driven rapidReaction animator, optionally combined with a flexible window animation.
 */
class OplusRapidReactionSpringAnim(
    start: RectF,
    end: RectF,
    param: RapidReactionSpringAnimParam
) : OplusRapidReactionAnimator(start, end, true) {

    /**
     * Bridges the spring to this object: the spring reads the current fraction through getValue
     * and pushes each new value into updateAnimFraction.
     */
    private val mRapidReactionProgress =
        object : FloatPropertyCompat<OplusRapidReactionSpringAnim>("rapid_reaction_progress") {
            override fun getValue(handle: OplusRapidReactionSpringAnim): Float {
                return handle.animFraction
            }

            override fun setValue(handle: OplusRapidReactionSpringAnim, v: Float) {
                handle.updateAnimFraction(progress = v)
            }
        }

    private var mSpringProgress = 0.0f
    private var mSpringAnim: SpringAnimation? = null
    /**
     * The ended flags start as true, so an animation that was never created cannot hold up
     * maybeOnEnd.
     */
    private var springAnimEnded = true
    private var flexibleWindowAnimation: FlexibleWindowAnimatorSet? = null
    private var flexibleWindowAnimListener: FlexibleWindowAnimatorSet.OnAnimationEndListener? = null
    private var flexibleWindowAnimEnded = true
    /**
     * Set by start() and cleared by maybeOnEnd, so the end work runs once per start and later
     * end() calls or late callbacks return early.
     */
    private var animStarted = false

    internal val animFraction: Float
        get() = mSpringProgress

    /**
     * Snaps progress to 1 so that listeners last see the target rect, ends the base animator, then
     * passes a non-cancelled end to the listener returned by prepareAnim.
     */
    private fun maybeOnEnd() {
        if (!animStarted) {
            return
        }
        if (springAnimEnded && flexibleWindowAnimEnded) {
            LogUtils.i(TAG, "Anim ended.")
            mRapidReactionProgress.setValue(this, 1.0f)
            super.end()
            animStarted = false
            flexibleWindowAnimListener?.onAnimationEnd(flexibleWindowAnimation!!, false)
        }
    }

    internal fun updateAnimFraction(progress: Float) {
        // Pausing the base animator leaves the spring as the only thing moving the rect while it
        // runs.
        if (!getAnimator().isPaused) {
            getAnimator().pause()
        }
        mSpringProgress = progress

        // when no listener, do nothing.
        if (getOnUpdateListeners().isEmpty()) {
            return
        }

        // For example, progress 0.5 with a start width of 100 and a target width of 300 maps to
        // 200. Progress above 1 (up to the spring's maxValue) carries the rect past the target.
        setCurrentWidth(
            Utilities.mapRange(
                progress,
                getStartRect().width(),
                getTargetRect().width()
            )
        )
        setCurrentHeight(
            Utilities.mapRange(
                progress,
                getStartRect().height(),
                getTargetRect().height()
            )
        )

        setCurrentCenterX(
            Utilities.mapRange(
                progress,
                getStartRect().centerX(),
                getTargetRect().centerX()
            )
        )

        // Tracks the bottom edge rather than the top, because the rect below is built upward from
        // currentY.
        setCurrentY(
            Utilities.mapRange(
                progress,
                getStartRect().bottom,
                getTargetRect().bottom
            )
        )

        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(
                "",
                TAG,
                "UpdateListener: currentCenterX = $currentCenterX, targetRect.centerX = ${targetRect.centerX()}, startRect.centerX = ${startRect.centerX()}," +
                        " value = $progress"
            )
        }

        // Centers the rect horizontally and hangs it upward from the bottom edge. For example,
        // center 200, width 200, y 800 and height 400 give (100, 400, 300, 800).
        getCurrentRect().set(
            currentCenterX - currentWidth / 2,
            currentY - currentHeight,
            currentCenterX + currentWidth / 2,
            currentY
        )

        for (onUpdate in getOnUpdateListeners()) {
            onUpdate.onUpdate(getCurrentRect(), progress)
        }
    }

    /**
     * prepareAnim's pair supplies the animator set (first) and the listener that maybeOnEnd
     * notifies (second). If it returns null, neither field is set and no end listener is attached.
     */
    fun initFlexibleWindowAnim(
        animScene: AnimationFlag,
        flexibleApp: Array<out RemoteAnimationTargetCompat>?,
        applier: SurfaceTransactionApplier? = null
    ) {
        @Suppress("UNCHECKED_CAST")
        PanoramaUtil.getPanoramaAnimRunner().prepareAnim(flexibleApp as Array<RemoteAnimationTargetCompat>?, animScene, applier)?.apply {
            flexibleWindowAnimation = first
            flexibleWindowAnimListener = second
        }
        flexibleWindowAnimation?.addAnimEndListener(object : FlexibleWindowAnimatorSet.OnAnimationEndListener {
            override fun onAnimationEnd(
                animation: FlexibleWindowAnimatorSet,
                cancel: Boolean
            ) {
                LogUtils.i(
                    TAG,
                    "flexible window anim ended."
                )

                flexibleWindowAnimEnded = true
                maybeOnEnd()
            }
        })
    }

    /**
     * The spring runs from its start value 0 toward 1. When animators are disabled system-wide,
     * end() finishes everything at once.
     */
    override fun start() {
        LogUtils.d("RapidReaction", TAG, "animation.start")
        animStarted = true
        super.start()
        mSpringAnim?.apply {
            springAnimEnded = false
            animateToFinalPosition(1.0f)
        }
        flexibleWindowAnimation?.apply {
            flexibleWindowAnimEnded = false
            start(false)
        }
        if (!ValueAnimator.areAnimatorsEnabled()) {
            end()
        }
    }

    /**
     * Cancelling the spring and ending the window animation can fire their end callbacks, which
     * reach maybeOnEnd first. Forcing both flags true then makes the final maybeOnEnd finish even
     * if those callbacks did not, and animStarted makes any repeat return early.
     */
    override fun end() {
        LogUtils.d("RapidReaction", TAG, "animation. call end")
        if (!animStarted) {
            return
        }
        mSpringAnim?.run {
            // 若该动画正在运行，则结束该动画
            if (isRunning) {
                cancel()
            }
        }
        flexibleWindowAnimation?.end()
        springAnimEnded = true
        flexibleWindowAnimEnded = true
        maybeOnEnd()
    }

    /**
     * The spring's rest position is 1 and its maxValue caps how far progress may go. The base
     * animator's start and successful (non-cancelled) end are forwarded to the start and end
     * listeners.
     */
    init {
        currentCenterX = startRect.centerX()

        val dampingRatio: Float = param.dampingRatio
        val stiffness: Float = param.stiffness
        val maxValue: Float = param.maxValue
        val minVisibleChange: Float = param.minVisibleChange

        // spring drives the progress from 0 towards 1
        mSpringAnim = SpringAnimation(this, mRapidReactionProgress)
            .setSpring(
                SpringForce(1f)
                    .setDampingRatio(dampingRatio)
                    .setStiffness(stiffness)
            )
            .setStartValue(0f)
            .setMaxValue(maxValue)
            .setMinimumVisibleChange(minVisibleChange)
            .addEndListener { _, _, _, _ ->
                springAnimEnded = true
                maybeOnEnd()
            }
        animator.addListener(
            object : AnimationSuccessListener() {

                override fun onAnimationStart(animator: Animator) {
                    for (listener in onStartListeners) {
                        listener.onStart()
                    }
                }

                override fun onAnimationSuccess(animator: Animator) {
                    for (listener in onEndListeners) {
                        listener.onEnd()
                    }
                }
            },
        )
    }

    companion object {
        private const val TAG = "OplusRapidReactionSpringAnim"
    }
}

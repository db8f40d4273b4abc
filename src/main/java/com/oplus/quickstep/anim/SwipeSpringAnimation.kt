/*
 * Moves a rectangle from a start rect toward a target rect with one spring on a progress value,
 * interpolating size and position each frame and passing the result to registered listeners. A
 * start call stores both rects, notifies onAnimationStart, attaches the end listener and launches
 * the spring. The PROGRESS property writes each spring value back into currentProgress, which
 * triggers the rect update. When the spring ends, listeners get onAnimationEnd and are then
 * removed, so they must be added again before the next start. The overload taking
 * RecentToHomeAnimWindowParam resumes a previous spring's value, velocity and end value instead of
 * starting from 0.
 */
package com.oplus.quickstep.anim

import android.graphics.Matrix
import android.graphics.RectF
import android.os.Trace
import android.util.Log
import androidx.annotation.IntDef
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.SpringAnimation
import com.android.launcher3.Utilities
import com.oplus.basecommon.log.LogUtils

/**
 * Targets passed to updateWindowTarget are transformed in place by windowToCurrentPositionMap
 * before they become the target rect.
 */
class SwipeSpringAnimation(val windowToCurrentPositionMap : Matrix) {

    /**
     * Callbacks for one run; the whole listener list is cleared right after onAnimationEnd is
     * delivered.
     */
    interface IAnimationListener {
        /**
         * Called when a animation is started.
         */
        fun onAnimationStart()

        /**
         * currentRect is one shared instance that is overwritten every frame, so a listener that
         * needs it later must copy it.
         */
        fun onAnimationUpdate(progress : Float, currentRect: RectF)

        /**
         * Called when a animation ends or cancelled.
         */
        fun onAnimationEnd()
    }

    @Tracking
    private var tracking = TRACKING_BOTTOM
    /**
     * Gates maybeOnEnd so end callbacks fire only while a run is marked started; it is cleared
     * once the end is delivered.
     */
    private var animStarted = true
    val isStarted: Boolean get() = animStarted
    /**
     * Spring value, read by the spring through PROGRESS as its current position and written back
     * on every frame.
     */
    private var currentProgress : Float = 1f
    private var endProgress = 1f
    private val currentRect = RectF()
    private val startRect = RectF()
    private val targetRect = RectF()
    private val animationListeners = arrayListOf<IAnimationListener>()

    @Retention(AnnotationRetention.SOURCE)
    @IntDef(TRACKING_TOP, TRACKING_CENTER, TRACKING_BOTTOM)
    annotation class Tracking

    /**
     * Set when resuming from a RecentToHomeAnimWindowParam; onUpdateIfNeed then rescales
     * currentProgress over the startProgress to endProgress span.
     */
    private var followLastReverseAnim = false
    private var startProgress: Float = 0.0f
    private var scaleAnimEnded = false

    private val scaleEndListener = DynamicAnimation.OnAnimationEndListener { _, _, _, _ ->
        Log.d(TAG, "scale animation end")
        scaleAnimEnded = true
        maybeOnEnd()
    }

    private fun clearAnimationListeners() {
        animationListeners.clear()
    }

    private fun isEnded(): Boolean {
        return scaleAnimEnded
    }

    /**
     * Delivers the end once: it clears animStarted and the listener list, so a later end without a
     * new start is ignored unless ignoreAnimStart is passed.
     */
    private fun maybeOnEnd(ignoreAnimStart: Boolean = false) {
        if ((animStarted || ignoreAnimStart) && isEnded()) {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "WindowAnimEnd")
            animStarted = false
            animationListeners.onEach {
                it.onAnimationEnd()
            }
            clearAnimationListeners()
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        }
    }

    /**
     * Drives PROGRESS with a damping ratio of 1, which is critical damping and gives no overshoot,
     * and stiffness 300. The 1e-5 minimum visible change suits a value that only spans about 0 to
     * 1.
     */
    private val progressSpring = SpringAnimation(this, PROGRESS, 1f).apply {
        spring.apply {
            setDampingRatio(DEFAULT_DAMPING_RATIO)
            setStiffness(DEFAULT_DRAG_STIFFNESS)
        }
        setMinimumVisibleChange(SPRING_MINI_CHANGE_SMALL)
    }

    /**
     * Each of width, height, left and top is interpolated linearly from startRect to targetRect.
     * For example, at progress 0.5 a width going from 100 to 300 gives 200. Right and bottom are
     * then rebuilt as left plus width and top plus height.
     */
    private fun onUpdate(progress: Float) {
        val currentWidth = Utilities.mapRange(progress, startRect.width(), targetRect.width())
        val currentHeight = Utilities.mapRange(progress, startRect.height(), targetRect.height())
        val currentLeft = Utilities.mapRange(progress, startRect.left, targetRect.left)
        val currentTop = Utilities.mapRange(progress, startRect.top, targetRect.top)
        currentRect.set(currentLeft, currentTop, currentLeft + currentWidth, currentTop + currentHeight)
        animationListeners.onEach { it.onAnimationUpdate(progress, currentRect) }
    }

    /**
     * In follow mode, getProgress gives the fraction of the distance covered from startProgress
     * toward endProgress. For example, start 0.4, end 1 and current 0.7 give 0.5. Mapping that
     * onto 0 to 1 leaves it unchanged, so listeners always see a 0 to 1 progress.
     */
    private fun onUpdateIfNeed(type: TYPE) {
        val progress = if (followLastReverseAnim) {
            val absProgress = Utilities.getProgress(currentProgress, startProgress, endProgress)
            Utilities.mapRange(absProgress, 0f, 1f)
        } else currentProgress
        onUpdate(progress)
    }

    enum class TYPE {
        TYPE_PROGRESS
    }

    fun addAnimationListener(listener: IAnimationListener) {
        animationListeners.add(listener)
    }

    /**
     * When the spring is running, cancelling ends it, which runs scaleEndListener and therefore
     * delivers onAnimationEnd.
     */
    fun cancel() {
        LogUtils.d("", TAG, "cancel()")
        progressSpring.cancel()
    }

    /**
     * Plain run from 0 to 1. It clears follow mode and resets the progress span so onUpdateIfNeed
     * passes progress through unchanged. Listeners hear onAnimationStart before the first spring
     * frame.
     */
    fun start(start: RectF, target: RectF) {
        animStarted = true
        followLastReverseAnim = false
        startProgress = 0f
        endProgress = 1f
        startRect.set(start)
        this.targetRect.set(target)
        animationListeners.onEach { it.onAnimationStart() }
        progressSpring.addEndListener(scaleEndListener)
        progressSpring.setStartValue(0f)
        progressSpring.animateToFinalPosition(1f);
    }

    /**
     * 更新动画过程中[startRect]
     */
    fun updateStartRect(newStart: RectF) {
        // No frame is pushed here; the new start is used from the next spring update, because
        // onUpdate reads startRect on every frame.
        this.startRect.set(newStart)
    }

    /**
     * 更新动画过程中的window矩形，先经[windowToCurrentPositionMap]映射
     */
    fun updateWindowTarget(target: RectF) {
        // mapRect works in place, so the caller's RectF is changed as well as copied into
        // targetRect.
        windowToCurrentPositionMap.mapRect(target)
        this.targetRect.set(target)
    }

    /**
     * Resumes from a previous spring when param is given. It starts from param.currentValue with
     * that spring's velocity and minimum visible change, and heads to param.endValue. Updates are
     * rescaled so listeners still see 0 to 1 across that span. Without param it runs from 0 to 1.
     */
    fun start(start: RectF, target: RectF, param: RecentToHomeAnimWindowParam?) {
        animStarted = true
        startRect.set(start)
        this.targetRect.set(target)
        animationListeners.onEach { it.onAnimationStart() }
        progressSpring.addEndListener(scaleEndListener)
        if (param != null) {
            followLastReverseAnim = true
            startProgress = param.currentValue
            endProgress =  param.endValue

            // Taking start value, velocity and final position from param lets the motion continue
            // without a jump in position or speed.
            progressSpring.setStartValue(param.currentValue)
            progressSpring.setMinimumVisibleChange(param.miniVisibilityChange)
            progressSpring.setStartVelocity(param.velocity)
            progressSpring.animateToFinalPosition(param.endValue)
        } else {
            startProgress = 0f
            endProgress = 1f
            progressSpring.setStartValue(0f)
            progressSpring.animateToFinalPosition(1f)
        }
    }

    companion object {
        private const val TAG = "SwipeSpringAnimation"
        const val TRACKING_TOP = 0
        const val TRACKING_CENTER = 1
        const val TRACKING_BOTTOM = 2
        private const val DEFAULT_DAMPING_RATIO = 1.0f
        private const val SPRING_MINI_CHANGE_SMALL: Float = 1f/1e5f
        private const val DEFAULT_DRAG_STIFFNESS = 300f
        /**
         * Binds the spring to currentProgress; every setValue recomputes the rect, so each spring
         * frame produces one onAnimationUpdate.
         */
        private val PROGRESS = object : FloatPropertyCompat<SwipeSpringAnimation>("rectScaleSpring"){
            override fun getValue(anim: SwipeSpringAnimation): Float {
                return anim.currentProgress
            }

            override fun setValue(anim: SwipeSpringAnimation, currentScale: Float) {
                anim.currentProgress = currentScale
                anim.onUpdateIfNeed(TYPE.TYPE_PROGRESS)
            }
        }
    }
}

/*
 * Drives a task view's alignment translation back to zero while an animator ticks, using one of
 * three mutually exclusive modes. Drag mode runs while the recents view handles touch, scroll mode
 * while its scroller runs, and a timed spring fall when neither does. The animator's update
 * callback picks and advances drag or auto mode each frame, while onRecentViewComputeScroll starts
 * and advances scroll mode, so both must be called for all three to work. The axis is X under a
 * portrait orientation handler and Y otherwise. Every early stop, and reaching zero in any mode,
 * calls endAnimMethod with true.
 */
package com.oplus.quickstep.utils

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import com.android.launcher3.Utilities
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.NullableAnimatorListener
import com.android.launcher3.touch.PortraitPagedViewHandler
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.garberex.appcompat.animation.COUISpringInterpolator
import com.oplus.basecommon.log.LogUtils
import java.util.function.Function
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * initAlignTransl must be nonzero, or init throws. It is the reference magnitude for scaling the
 * auto duration, and initAutoEliminateAnimDuration is the full duration for that magnitude.
 */
class DynamicEliminateAlignTranslHandler(
    private val initAlignTransl: Float,
    private val initAutoEliminateAnimDuration: Long,
    private val taskView: TaskView,
    private val recentView: RecentsView<*, *>,
    private val endAnimMethod: Function<Boolean, Boolean>,
) : NullableAnimatorListener, Animator.AnimatorPauseListener, ValueAnimator.AnimatorUpdateListener {

    companion object {
        private const val TAG = "DynamicEliminateAlignTranslHandler"

        private const val AUTO_ELIMINATE_ANIM_INTERPOLATOR_RESPONSE = 0.5
    }

    /**
     * Identity interpolator, so drag mode's mapToRange is linear.
     */
    private val defaultTimeInterpolator = Interpolator { it }
    private val autoEliminateAnimInterpolator: COUISpringInterpolator =
        COUISpringInterpolator(AUTO_ELIMINATE_ANIM_INTERPOLATOR_RESPONSE, 0.0)
    /**
     * Set by onAnimationCancel and cleared by onAnimationStart, so an end after a cancel leaves
     * the alignment where it stopped instead of zeroing it.
     */
    private var isCanceled = false
    /**
     * At most one of the three mode flags is true at a time; the set*Running methods keep this
     * rule.
     */
    private var isDragEliminateAnimRunning = false
    private var isScrollEliminateAnimRunning = false
    /**
     * Other translation seen on the previous drag tick; drag mode works from the change since
     * then.
     */
    private var lastDragOtherTransl = 0f
    private var scrollEliminateAnimStartTransl = 0f
    private var scrollEliminateAnimStartOtherTransl = 0f
    private var scrollEliminateAnimTargetOtherTransl = 0f
    private var isAutoEliminateAnimRunning = false
    /**
     * Auto mode baseline: start time, start alignment and scaled duration, all fixed by
     * startAutoEliminateAnim.
     */
    private var autoEliminateAnimStartTime = 0L
    private var autoEliminateAnimStartTransl = 0f
    private var autoEliminateAnimDuration = 0L

    init {
        autoEliminateAnimDuration = initAutoEliminateAnimDuration
        if (initAlignTransl == 0f) {
            throw Throwable("initAlignTransl=$initAlignTransl")
        }
    }

    private fun getAlignmentTranslation(): Float {
        return if (recentView.mOrientationHandler is PortraitPagedViewHandler) {
            taskView.alignmentTranslationX
        } else {
            taskView.alignmentTranslationY
        }
    }

    /**
     * Total translation minus its alignment part on the same axis, which is the movement drag mode
     * follows.
     */
    private fun getOtherTranslation(): Float {
        return if (recentView.mOrientationHandler is PortraitPagedViewHandler) {
            taskView.translationX - taskView.alignmentTranslationX
        } else {
            taskView.translationY - taskView.alignmentTranslationY
        }
    }

    private fun setAlignmentTranslation(alignmentTranslation: Float) {
        if (recentView.mOrientationHandler is PortraitPagedViewHandler) {
            taskView.alignmentTranslationX = alignmentTranslation
        } else {
            taskView.alignmentTranslationY = alignmentTranslation
        }
    }

    /**
     * Turning one mode on turns the other two off. The nested calls pass false, which does not
     * recurse further.
     */
    private fun setAutoEliminateAnimRunning(running: Boolean) {
        isAutoEliminateAnimRunning = running
        if (running) {
            setDragEliminateAnimRunning(false)
            setScrollEliminateAnimRunning(false)
        }
    }

    private fun setDragEliminateAnimRunning(running: Boolean) {
        isDragEliminateAnimRunning = running
        if (running) {
            setAutoEliminateAnimRunning(false)
            setScrollEliminateAnimRunning(false)
        }
    }

    private fun setScrollEliminateAnimRunning(running: Boolean) {
        isScrollEliminateAnimRunning = running
        if (running) {
            setDragEliminateAnimRunning(false)
            setAutoEliminateAnimRunning(false)
        }
    }

    /**
     * Scales the duration by how much alignment remains. With initAlignTransl 200,
     * initAutoEliminateAnimDuration 300 and a current alignment of -100, progress 0.5 gives 150
     * ms. A magnitude above the initial one keeps the full 300 ms.
     */
    private fun startAutoEliminateAnim() {

        // Returns while already running, so the start time and start alignment are taken once per
        // entry into auto mode.
        if (isAutoEliminateAnimRunning) {
            return
        }

        val currentAlignTransl = getAlignmentTranslation()
        if (currentAlignTransl == 0f) {
            LogUtils.i(TAG, "startAutoEliminateAnim fail, currentAlignTransl is zero")
            endAnimMethod.apply(true)
            return
        }

        val curTime = AnimationUtils.currentAnimationTimeMillis()
        if (curTime < 0L) {
            LogUtils.i(TAG, "startAutoEliminateAnim fail, currentAnimationTimeMillis is $curTime")
            endAnimMethod.apply(true)
            return
        }

        autoEliminateAnimDuration = if (abs(currentAlignTransl) > abs(initAlignTransl)) {
            initAutoEliminateAnimDuration
        } else {
            (Utilities.getProgress(
                abs(currentAlignTransl),
                0f,
                abs(initAlignTransl)
            ) * initAutoEliminateAnimDuration).toLong()
        }

        setAutoEliminateAnimRunning(true)

        autoEliminateAnimStartTime = curTime
        autoEliminateAnimStartTransl = currentAlignTransl

        LogUtils.i(
            TAG,
            "startDragEliminateAnim, autoEliminateAnimStartTime=${curTime}; " +
                    "autoEliminateAnimStartTransl=${currentAlignTransl}"
        )
    }

    /**
     * Records the current other translation as the drag baseline, so the first update measures
     * movement from this frame.
     */
    private fun startDragEliminateAnim() {

        if (isDragEliminateAnimRunning) {
            return
        }

        if (getAlignmentTranslation() == 0f) {
            LogUtils.i(TAG, "startDragEliminateAnim fail, currentAlignTransl is zero")
            endAnimMethod.apply(true)
            return
        }

        setDragEliminateAnimRunning(true)

        lastDragOtherTransl = getOtherTranslation()

        LogUtils.i(
            TAG, "startDragEliminateAnim, lastDragOtherTransl=$lastDragOtherTransl"
        )
    }

    /**
     * Snapshots the scroller's current and final X together with the current alignment. Later
     * updates map the scroller position between those two X values onto that alignment falling to
     * zero.
     */
    private fun startScrollEliminateAnim() {

        if (isScrollEliminateAnimRunning) {
            return
        }

        val currentAlignTransl = getAlignmentTranslation()
        if (currentAlignTransl == 0f) {
            LogUtils.i(TAG, "startScrollEliminateAnim fail, currentAlignTransl is zero")
            endAnimMethod.apply(true)
            return
        }

        val scroller = recentView.scroller
        if (scroller == null) {
            LogUtils.i(TAG, "startScrollEliminateAnim fail, scroller is null")
            endAnimMethod.apply(true)
            return
        }

        val currentOtherTransl = scroller.currX.toFloat()
        val targetOtherTranslation = scroller.finalX.toFloat()
        // A scroller already at its final X leaves no range to map over, so the mode is not
        // entered. Unlike the other failures, this path does not call endAnimMethod.
        if (currentOtherTransl == targetOtherTranslation) {
            LogUtils.i(
                TAG, "startScrollEliminateAnim fail, currentOtherTranslation == targetOtherTranslation"
            )
            return
        }

        setScrollEliminateAnimRunning(true)

        scrollEliminateAnimStartTransl = currentAlignTransl
        scrollEliminateAnimStartOtherTransl = currentOtherTransl
        scrollEliminateAnimTargetOtherTransl = targetOtherTranslation

        LogUtils.i(
            TAG,
            "startScrollEliminateAnim, scrollEliminateAnimStartTransl=$scrollEliminateAnimStartTransl; " +
                    "scrollEliminateAnimStartOtherTransl=$scrollEliminateAnimStartOtherTransl; " +
                    "scrollEliminateAnimTargetOtherTransl=$scrollEliminateAnimTargetOtherTransl"
        )
    }

    /**
     * The alignment follows start * (1 - spring(progress)) toward zero, with progress = elapsed /
     * duration; for example, 75 of 150 ms gives progress 0.5.
     */
    private fun updateAutoEliminateAnim() {

        if (!isAutoEliminateAnimRunning) {
            return
        }

        val curTime = AnimationUtils.currentAnimationTimeMillis()
        if (curTime < 0L) {
            LogUtils.i(TAG, "updateAutoEliminate fail, currentAnimationTimeMillis is $curTime")
            endAnimMethod.apply(true)
            return
        }

        val startTime = autoEliminateAnimStartTime
        if (curTime < startTime) {
            LogUtils.i(
                TAG,
                "updateAutoEliminate fail, currentAnimationTimeMillis($curTime) < autoEliminateAnimStartTime($startTime)"
            )
            endAnimMethod.apply(true)
            return
        }

        val elapsedTime = curTime - startTime
        val duration = autoEliminateAnimDuration
        // Ending once elapsed >= duration also handles a zero duration before the division below.
        // The last frame ends the animation instead of setting zero itself.
        if (elapsedTime >= duration) {
            LogUtils.i(
                TAG,
                "updateAutoEliminate end, elapsedTime:${elapsedTime}; " +
                        "autoEliminateAnimDuration:${duration}"
            )
            endAnimMethod.apply(true)
            return
        }

        val progress = elapsedTime.toFloat() / duration
        val timeInterpolation = autoEliminateAnimInterpolator.getInterpolation(progress)
        val currentAlignmentTransl = Utilities.mapRange(
            timeInterpolation, autoEliminateAnimStartTransl, 0f
        )
        setAlignmentTranslation(currentAlignmentTransl)
    }

    /**
     * Moves the alignment toward zero according to how far the task moved along the other
     * translation since the previous tick.
     */
    private fun updateDragEliminateAnim() {

        if (!isDragEliminateAnimRunning) {
            return
        }

        val lastOtherTransl = lastDragOtherTransl
        val currentOtherTransl = getOtherTranslation()
        val currentAlignTransl = getAlignmentTranslation()

        // Updated before any early return, so each tick's delta is measured only from the previous
        // tick.
        lastDragOtherTransl = currentOtherTransl

        val unUpdateAlignTransl = 0f - currentAlignTransl
        if (unUpdateAlignTransl == 0f) {
            LogUtils.i(
                TAG, "updateDragEliminateAnim end, unUpdateAlignmentTranslation is zero"
            )
            endAnimMethod.apply(true)
            return
        }

        val otherTranslationDelta = currentOtherTransl - lastOtherTransl
        if (otherTranslationDelta == 0f) {
            return
        }
        // True when the movement delta and the remaining distance to zero have opposite signs. The
        // alignment is then mapped linearly over a span from lastOther to lastOther + alignment +
        // delta.
        if ((otherTranslationDelta <= 0f || unUpdateAlignTransl <= 0f)
            && (otherTranslationDelta >= 0f || unUpdateAlignTransl >= 0f)
        ) {
            val updatedAlignmentTransl = Utilities.mapToRange(
                currentOtherTransl,
                lastOtherTransl,
                lastOtherTransl + currentAlignTransl - 0f + otherTranslationDelta,
                currentAlignTransl,
                0f,
                defaultTimeInterpolator
            )
            setAlignmentTranslation(updatedAlignmentTransl)
        } else {
            // Same sign: the alignment steps toward zero by the movement, capped at the remaining
            // distance so it never overshoots. For example, alignment 30 with delta -50 gives 30 -
            // min(50, 30) = 0.
            val sign = if (unUpdateAlignTransl > 0f) 1f else -1f
            setAlignmentTranslation(
                currentAlignTransl +
                        min(abs(otherTranslationDelta), abs(unUpdateAlignTransl)) * sign
            )
        }
        if (getAlignmentTranslation() == 0f) {
            LogUtils.i(
                TAG, "updateDragEliminateAnim end, updated alignment translation is zero"
            )
            endAnimMethod.apply(true)
        }
    }

    /**
     * Clamps the scroller position into the snapshot range in either direction, then maps it
     * linearly onto start alignment to zero. For example, start X 0, target 400, alignment 80 and
     * currXF 100 give 80 - 0.25 * 80 = 60.
     */
    private fun updateScrollEliminateAnim() {

        if (!isScrollEliminateAnimRunning) {
            return
        }

        val scroller = recentView.scroller
        // A missing scroller skips this frame without ending the animation.
        if (scroller == null) {
            return
        }

        val startTransl = scrollEliminateAnimStartOtherTransl
        val endTranslation = scrollEliminateAnimTargetOtherTransl
        val scrollerX = if (startTransl > endTranslation) {
            min(startTransl, scroller.currXF).coerceAtLeast(endTranslation)
        } else {
            max(startTransl, scroller.currXF).coerceAtMost(endTranslation)
        }

        val updatedAlignTransl = Utilities.mapToRange(
            scrollerX,
            scrollEliminateAnimStartOtherTransl,
            scrollEliminateAnimTargetOtherTransl,
            scrollEliminateAnimStartTransl,
            0f,
            Interpolators.LINEAR
        )
        setAlignmentTranslation(updatedAlignTransl)

        if (getAlignmentTranslation() == 0f) {
            LogUtils.i(
                TAG, "updateScrollEliminateAnim end, updated alignment translation is zero"
            )
            endAnimMethod.apply(true)
        }
    }

    override fun onAnimationCancel(animation: Animator?) {
        LogUtils.i(TAG, "onAnimationCancel")
        isCanceled = true
    }

    /**
     * All mode flags are cleared whether or not the animator was canceled, so the next run starts
     * with no mode active.
     */
    override fun onAnimationEnd(animation: Animator?) {
        LogUtils.i(TAG, "onAnimationEnd")
        if (!isCanceled) {
            setAlignmentTranslation(0f)
        }
        setAutoEliminateAnimRunning(false)
        setDragEliminateAnimRunning(false)
        setScrollEliminateAnimRunning(false)
    }

    /**
     * Clearing the modes here means the first update after resume starts a fresh drag or auto pass
     * from current values.
     */
    override fun onAnimationPause(animation: Animator) {
        LogUtils.i(TAG, "onAnimationPause")
        setAutoEliminateAnimRunning(false)
        setDragEliminateAnimRunning(false)
        setScrollEliminateAnimRunning(false)
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationResume(animation: Animator) {
        LogUtils.i(TAG, "onAnimationResume")
    }

    override fun onAnimationStart(animation: Animator?) {
        LogUtils.i(TAG, "onAnimationStart")
        isCanceled = false
    }

    /**
     * Order matters: stale modes are cleared first, then touch starts drag, or else a finished
     * scroller starts auto. With the scroller running and no touch, nothing starts here, leaving
     * scroll mode to onRecentViewComputeScroll. Only drag or auto mode is advanced in this
     * callback.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {

        if (!recentView.isHandlingTouch) {
            setDragEliminateAnimRunning(false)
        }
        if (recentView.scroller.isFinished) {
            setScrollEliminateAnimRunning(false)
        }
        if (recentView.isHandlingTouch || !recentView.scroller.isFinished) {
            setAutoEliminateAnimRunning(false)
        }

        if (recentView.isHandlingTouch) {
            startDragEliminateAnim()
        } else if (recentView.scroller.isFinished) {
            startAutoEliminateAnim()
        }

        if (isDragEliminateAnimRunning) {
            updateDragEliminateAnim()
        } else if (isAutoEliminateAnimRunning){
            updateAutoEliminateAnim()
        }
    }

    /**
     * Advances scroll mode if it is active, or starts it only while
     * AppSwipeToRecentContinuationHelper.alignEliminateAnim is running. When isScrolling is false,
     * the mode is cleared at the end of this same call, so the next animator tick can fall back to
     * auto.
     */
    fun onRecentViewComputeScroll(isScrolling: Boolean) {
        if (isScrollEliminateAnimRunning) {
            updateScrollEliminateAnim()
        } else if (AppSwipeToRecentContinuationHelper.alignEliminateAnim?.isRunning == true) {
            startScrollEliminateAnim()
        }
        if (!isScrolling) {
            setScrollEliminateAnimRunning(false)
        }
    }
}

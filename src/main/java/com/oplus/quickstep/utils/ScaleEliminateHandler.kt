/*
 * Keeps a target scale in step with the recents view and corrects it for changes in a second
 * scale, so that it moves from its start value toward its end value and never past it. updateScale
 * supplies new target values. onScrollChanged samples the other scale through getOtherScaleMethod
 * when the scroller is idle, and run samples it while the scroller is moving. Each application
 * reads the live value with getTargetScaleMethod, multiplies it by a ratio of current to last
 * sampled values, clamps it at the end value and writes it back. onDraw applies any target change
 * that is still pending and clears the per-frame flags; destroy must be called to unregister the
 * listeners.
 */
package com.oplus.quickstep.utils

import android.view.ViewTreeObserver
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.oplus.basecommon.log.LogUtils

class ScaleEliminateHandler(
    private val recentView: RecentsView<*, *>,
    private val targetScaleStartValue: Float,
    private val targetScaleEndValue: Float,
    private val otherScaleStartValue: Float,
    private val getOtherScaleMethod: () -> Float,
    private val getTargetScaleMethod: () -> Float,
    private val setTargetScaleMethod: (Float) -> Unit
) : ViewTreeObserver.OnScrollChangedListener, ViewTreeObserver.OnDrawListener, Runnable {

    /**
     * The direction is fixed at construction. True, for example with start 1.0 and end 0.8, means
     * the value shrinks toward targetScaleEndValue and results are clamped from below.
     */
    private val isDescendingOrder: Boolean = targetScaleStartValue > targetScaleEndValue

    /**
     * Holds the two most recent updateScale inputs; their ratio is the relative step applied to
     * the live target value.
     */
    private var lastTargetScaleValue: Float = targetScaleStartValue
    private var currentTargetScaleValue: Float = targetScaleStartValue

    /**
     * The same pair for the other scale, refreshed by onScrollChanged or run.
     */
    private var lastOtherScaleValue: Float = otherScaleStartValue
    private var currentOtherScaleValue: Float = otherScaleStartValue

    /**
     * Becomes true once a direct target step has been applied and is never cleared. From then on a
     * change in the other scale is offset by dividing by its ratio.
     */
    private var isApplyDecreaseOrIncrease = false
    /**
     * Set by updateScale and cleared in onDraw, so it marks a target change that arrived during
     * the current frame.
     */
    private var isTargetChangeInCurrentFrame = false
    private var isOtherChangeInCurrentFrame = false
    /**
     * Set when setTargetScale has already applied the current frame's change, so onDraw does not
     * apply it a second time.
     */
    private var isAlreadySetTargetScale = false

    init {
        // Equal start and end values give no direction, so construction fails.
        if (targetScaleStartValue == targetScaleEndValue) {
            throw Throwable("targetTranslationStartValue == targetTranslationEndValue")
        }
        // This registration must be paired with destroy. The draw listener is added only when the
        // view is an OplusRecentsViewImpl.
        recentView.addOnScrollChangedListener(this)

        (recentView as? OplusRecentsViewImpl<*, *>)?.onDrawListenerList?.add(this)
    }

    /**
     * Takes the live value and returns the next one, never below targetScaleEndValue. If the other
     * scale is unchanged, the target ratio is applied: with live 1.0 and targets 1.0 then 0.9, the
     * result is 0.9. If the target is unchanged, the other scale grows from 0.8 to 1.0 (ratio
     * 1.25) and a step was already applied, the result is 1.0 / 1.25 = 0.8, which is clamped to
     * 0.8.
     */
    private fun calculateApplyValueOfDecrease(appliedTranslation: Float): Float {
        val endLimit = targetScaleEndValue
        // A value already at or past the end stays pinned there.
        if (appliedTranslation <= endLimit) {
            return endLimit
        }
        val otherScale1AfterApply = currentOtherScaleValue / lastOtherScaleValue
        val targetScale1AfterApply = currentTargetScaleValue / lastTargetScaleValue
        return when {
            otherScale1AfterApply == 1F -> {
                isApplyDecreaseOrIncrease = true
                (appliedTranslation * targetScale1AfterApply)
                    .coerceAtLeast(endLimit)
            }
            targetScale1AfterApply == 1F -> {
                if (currentOtherScaleValue > lastOtherScaleValue) {
                    appliedTranslation * if (isApplyDecreaseOrIncrease) {
                        1 / otherScale1AfterApply
                    } else {
                        1F
                    }
                } else {
                    appliedTranslation
                }.coerceAtLeast(endLimit)
            }
            else -> {
                // Both scales moved. When the other scale grew and a step was already applied, the
                // smaller of 1/otherRatio and targetRatio is used (条件2). Otherwise targetRatio is
                // used, and the flag is set when 条件3 holds or when the other scale did not grow.
                val scale1AfterApply = if (currentOtherScaleValue > lastOtherScaleValue) { // 条件1
                    if (isApplyDecreaseOrIncrease) {
                        if (otherScale1AfterApply > 1 / targetScale1AfterApply) { // 条件2
                            1 / otherScale1AfterApply
                        } else {
                            targetScale1AfterApply
                        }
                    } else {
                        if (1 / targetScale1AfterApply > otherScale1AfterApply) { // 条件3
                            isApplyDecreaseOrIncrease = true
                        }
                        targetScale1AfterApply
                    }
                } else {
                    isApplyDecreaseOrIncrease = true
                    targetScale1AfterApply
                }
                (appliedTranslation * scale1AfterApply).coerceAtLeast(endLimit)
            }
        }
    }

    /**
     * Mirrors the decrease path with the comparisons reversed and results capped from above at
     * targetScaleEndValue. A shrinking other scale is offset, and when both moved after a step,
     * the larger of 1/otherRatio and targetRatio is chosen.
     */
    private fun calculateApplyValueOfIncrease(appliedTranslation: Float): Float {
        val endLimit = targetScaleEndValue
        if (appliedTranslation >= endLimit) {
            return endLimit
        }
        val otherScale1AfterApply = currentOtherScaleValue / lastOtherScaleValue
        val targetScale1AfterApply = currentTargetScaleValue / lastTargetScaleValue
        return when {
            otherScale1AfterApply == 1F -> {
                isApplyDecreaseOrIncrease = true
                (appliedTranslation * targetScale1AfterApply)
                    .coerceAtMost(endLimit)
            }
            targetScale1AfterApply == 1F -> {
                if (currentOtherScaleValue < lastOtherScaleValue) {
                    appliedTranslation * if (isApplyDecreaseOrIncrease) {
                        1 / otherScale1AfterApply
                    } else {
                        1F
                    }
                } else {
                    appliedTranslation
                }.coerceAtMost(endLimit)
            }
            else -> {
                val scale1AfterApply = if (currentOtherScaleValue < lastOtherScaleValue) { // 条件1
                    if (isApplyDecreaseOrIncrease) {
                        if (1 / otherScale1AfterApply > targetScale1AfterApply) { // 条件2
                            1 / otherScale1AfterApply
                        } else {
                            targetScale1AfterApply
                        }
                    } else {
                        if (targetScale1AfterApply > 1 / otherScale1AfterApply) { // 条件3
                            isApplyDecreaseOrIncrease = true
                        }
                        targetScale1AfterApply
                    }
                } else {
                    isApplyDecreaseOrIncrease = true
                    targetScale1AfterApply
                }
                (appliedTranslation * scale1AfterApply).coerceAtMost(endLimit)
            }
        }
    }

    /**
     * Applies the target step combined with the other scale's change, then marks the frame so that
     * onDraw skips its own application.
     */
    private fun setTargetScale() {
        if (isDescendingOrder) {
            setTargetScale(calculateApplyValueOfDecrease(getTargetScaleMethod()))
        } else {
            setTargetScale(calculateApplyValueOfIncrease(getTargetScaleMethod()))
        }
        isAlreadySetTargetScale = true
    }

    fun destroy() {
        recentView.removeOnScrollChangedListener(this)
        (recentView as? OplusRecentsViewImpl<*, *>)?.onDrawListenerList?.remove(this)
    }

    /**
     * Covers a frame in which updateScale ran but no combined application happened. Only the plain
     * target ratio is applied here, and the other scale is ignored.
     */
    override fun onDraw() {
        if (isTargetChangeInCurrentFrame && !isAlreadySetTargetScale) {
            val originTargetScale = getTargetScaleMethod()
            val targetScale1AfterApply = currentTargetScaleValue / lastTargetScaleValue
            if (isDescendingOrder) {
                setTargetScale(
                    (originTargetScale * targetScale1AfterApply).coerceAtLeast(targetScaleEndValue)
                )
            } else {
                setTargetScale(
                    (originTargetScale * targetScale1AfterApply).coerceAtMost(targetScaleEndValue)
                )
            }
            // Changes in the other scale will be offset from now on.
            isApplyDecreaseOrIncrease = true
        }
        // Resets the per-frame state and drops any pending computeScroll registration, so a
        // deferred update is not applied again in a later frame.
        isTargetChangeInCurrentFrame = false
        isOtherChangeInCurrentFrame = false
        isAlreadySetTargetScale = false
        (recentView as? OplusRecentsViewImpl<*, *>)?.computeScrollEndListenerList?.remove(this)
    }

    override fun onScrollChanged() {
        // Samples only while the scroller is idle; during scrolling the sample is taken in run
        // instead.
        if (recentView.mScroller.isFinished()) {
            isOtherChangeInCurrentFrame = true
            lastOtherScaleValue = currentOtherScaleValue
            currentOtherScaleValue = getOtherScaleMethod()
        }
    }

    /**
     * Runs from the computeScroll-end list when updateScale registered it. It samples the other
     * scale and applies the combined step while scrolling is still going on.
     */
    override fun run() {
        if (!recentView.mScroller.isFinished()) {
            isOtherChangeInCurrentFrame = true
            lastOtherScaleValue = currentOtherScaleValue
            currentOtherScaleValue = getOtherScaleMethod()
            setTargetScale()
        }
    }

    /**
     * Records a new target value. When the scroller is idle the value is applied at once;
     * otherwise it waits for run, or for onDraw if run does not apply it.
     */
    fun updateScale(scale: Float) {
        (recentView as? OplusRecentsViewImpl<*, *>)?.computeScrollEndListenerList?.remove(this)
        isTargetChangeInCurrentFrame = true
        lastTargetScaleValue = currentTargetScaleValue
        currentTargetScaleValue = scale
        if (recentView.mScroller.isFinished()) {
            setTargetScale()
        } else {
            // 滚动未结束时, 在 computeScroll 结束后再应用
            (recentView as? OplusRecentsViewImpl<*, *>)?.computeScrollEndListenerList?.add(this)
        }
    }

    private fun setTargetScale(scale: Float) {
        // A zero last value gives a 0/0 ratio, which yields NaN. Such results are not written, and
        // the full state is logged when debug logging is on.
        if (!scale.isNaN()) {
            setTargetScaleMethod(scale)
        } else if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "setTargetScale fail, " +
                        "isDescendingOrder:$isDescendingOrder; " +
                        "targetScaleStartValue:$targetScaleStartValue; " +
                        "targetScaleEndValue:$targetScaleEndValue; " +
                        "lastTargetScaleValue:$lastTargetScaleValue; " +
                        "currentTargetScaleValue:$currentTargetScaleValue; " +
                        "otherScaleStartValue:$otherScaleStartValue; " +
                        "lastOtherScaleValue:$lastOtherScaleValue; " +
                        "currentOtherScaleValue:$currentOtherScaleValue " +
                        "isApplyDecreaseOrIncrease:$isApplyDecreaseOrIncrease; " +
                        "isTargetChangeInCurrentFrame:$isTargetChangeInCurrentFrame; " +
                        "isOtherChangeInCurrentFrame:$isOtherChangeInCurrentFrame; " +
                        "isAlreadySetTargetScale:$isAlreadySetTargetScale; "
            )
        }
    }

    companion object {
        private const val TAG = "ScaleEliminateHandler"
    }
}

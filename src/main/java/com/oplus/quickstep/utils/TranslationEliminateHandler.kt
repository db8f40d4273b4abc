/*
 * Keeps a target translation offset against a second translation while RecentsView scrolls, and
 * never writes a value below targetTranslationEndValue. updateTranslation supplies the target's
 * value. onScrollChanged samples the other value on each scroll change. Each of these stores its
 * new value beside the previous one, and calculateApplyValue builds the written value from the two
 * differences. While the scroller is running, new values are written from onScrollChanged. Once it
 * has finished, updateTranslation writes them itself. onDraw then adds any target change still
 * unwritten in that frame and clears the per-frame flags. The constructor registers both
 * listeners, and destroy removes them.
 */
package com.oplus.quickstep.utils

import android.view.ViewTreeObserver
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import kotlin.math.abs

/**
 * The view's translation is read and written only through the supplied lambdas. Both start values
 * seed the last and current fields, so the first differences are zero.
 */
class TranslationEliminateHandler(
    private val recentView: RecentsView<*, *>,
    private val targetTranslationStartValue: Float,
    private val targetTranslationEndValue: Float,
    private val otherTranslationStartValue: Float,
    private val getTargetTranslationMethod: () -> Float,
    private val setTargetTranslationMethod: (Float) -> Unit,
    private val getOtherTranslationMethod: () -> Float
) : ViewTreeObserver.OnScrollChangedListener, ViewTreeObserver.OnDrawListener {

    /**
     * Each last/current pair holds the previous and latest sample. Their difference is the
     * per-event change that calculateApplyValue applies.
     */
    private var lastTargetTranslationValue = targetTranslationStartValue

    private var currentTargetTranslationValue = targetTranslationStartValue

    private var lastOtherTranslationValue = otherTranslationStartValue

    private var currentOtherTranslationValue = otherTranslationStartValue

    /**
     * updateTranslation sets this flag and onDraw clears it. Together with
     * isAlreadySetTargetTranslation, it tells onDraw whether a target change went unwritten this
     * frame.
     */
    private var isTargetChangeInCurrentFrame = false

    private var isOtherChangeInCurrentFrame = false

    // 是否已经应用过translation减小了
    private var isApplyReduce = false

    // 是否已经为currentFrame设置了translation
    private var isAlreadySetTargetTranslation = false

    init {
        // The start value must be strictly greater than the end value, because the end value is
        // the lower limit of every written translation. For example, start 0 with end -100 is
        // accepted.
        if (targetTranslationStartValue <= targetTranslationEndValue) {
            throw Throwable("targetTranslationStartValue <= targetTranslationEndValue")
        }
        // The draw listener is added only when recentView is an OplusRecentsViewImpl. For other
        // views, onDraw never runs.
        recentView.addOnScrollChangedListener(this)
        (recentView as? OplusRecentsViewImpl<*, *>)?.onDrawListenerList?.add(this)
    }

    /**
     * Takes the live translation and returns it moved by the latest target change, the latest
     * other change, or neither, depending on their signs. Every path clamps the result to at least
     * targetTranslationEndValue.
     */
    private fun calculateApplyValue(appliedTranslationInput: Float): Float {
        var appliedTranslation = appliedTranslationInput

        // 初始值目标最小值，不做额外处理
        if (appliedTranslation <= targetTranslationEndValue) {
            return targetTranslationEndValue
        }

        // Worked example: other unchanged, target from 0 to -20, live value -30, end -100. The
        // result is -30 + (-20) = -50, which stays above the end value and is returned.
        val otherTranslationChange =
            currentOtherTranslationValue - lastOtherTranslationValue
        val targetTranslationChange =
            currentTargetTranslationValue - lastTargetTranslationValue

        // 边界区域优先保证不越界
        // otherView的translation没有改变，只要在目标范围内即可
        if (otherTranslationChange == 0f) {
            appliedTranslation += targetTranslationChange
            isApplyReduce = true
            if (appliedTranslation <= targetTranslationEndValue) {
                return targetTranslationEndValue
            }
            return appliedTranslation
        }

        // otherView的translation发生变化，targetView未变化（意味着otherView触发RecentsView滑动）
        if (targetTranslationChange == 0f) {
            if (otherTranslationChange > 0) {
                if (isApplyReduce) {
                    appliedTranslation -= otherTranslationChange
                }
                if (appliedTranslation <= targetTranslationEndValue) {
                    return targetTranslationEndValue
                }
                return appliedTranslation
            } else {
                if (appliedTranslation <= targetTranslationEndValue) {
                    return targetTranslationEndValue
                }
                return appliedTranslation
            }
        }

        // The two changes have opposite signs. Once a reduction has been applied, the larger
        // magnitude decides: target -5 and other +15 subtract 15. Before that, the target change
        // is always added, and the reduction is marked only when the target change is larger.
        if (targetTranslationChange > 0 && otherTranslationChange < 0 ||
            targetTranslationChange < 0 && otherTranslationChange > 0
        ) {
            //                   ↑
            //                   |
            //  otherView:   ↑   |   ↑
            //  targetView:  |   |   ↓ or other:  ↓   |   ↓
            //              ---------------    target: |   |   ↑
            //                   |                       ↓   |
            //                   ↓                           ↓
            //
            var finalTranslation: Float
            if (isApplyReduce) {
                finalTranslation = if (abs(otherTranslationChange) >
                    abs(targetTranslationChange)
                ) {
                    appliedTranslation - otherTranslationChange
                } else {
                    appliedTranslation + targetTranslationChange
                }
            } else {
                if (abs(targetTranslationChange) > abs(otherTranslationChange)) {
                    isApplyReduce = true
                }
                finalTranslation = appliedTranslation + targetTranslationChange
            }
            if (finalTranslation <= targetTranslationEndValue) {
                return targetTranslationEndValue
            }
            return finalTranslation
        } else {
            //                   ↑
            //                   |
            //  otherView:   ↑   |   ↓
            //  targetView:  ↑   |                   ↑
            //              ---------------------    |
            //                   |                   ↑
            //                   ↓
            //
            //  otherView:   ↓   |   ↑
            //  targetView:  ↓   |                   ↓
            //              ---------------------    |
            //                   |                   ↓
            //                   ↑
            //

            appliedTranslation += targetTranslationChange
            // Same direction on both: the target change is added and the reduction is marked as
            // applied.
            isApplyReduce = true
            if (appliedTranslation <= targetTranslationEndValue) {
                return targetTranslationEndValue
            }
            return appliedTranslation
        }
    }

    /**
     * Setting last equal to current afterwards keeps onDraw or a later event from adding the same
     * target change a second time.
     */
    private fun setTargetTranslation() {
        setTargetTranslationMethod(calculateApplyValue(getTargetTranslationMethod.invoke()))
        lastTargetTranslationValue = currentTargetTranslationValue
        isAlreadySetTargetTranslation = true
    }

    /**
     * Records the new target value. It is written right away only when the scroller has finished;
     * otherwise onScrollChanged or onDraw writes it.
     */
    fun updateTranslation(translation: Float) {
        isTargetChangeInCurrentFrame = true
        lastTargetTranslationValue = currentTargetTranslationValue
        currentTargetTranslationValue = translation
        if (recentView.mScroller.isFinished) {
            setTargetTranslation()
        }
    }

    /**
     * Must be called when the handler is discarded, because recentView holds it in both listener
     * lists.
     */
    fun destroy() {
        recentView.removeOnScrollChangedListener(this)
        (recentView as? OplusRecentsViewImpl<*, *>)?.onDrawListenerList?.remove(this)
    }

    /**
     * This fallback adds the raw target change with only the lower clamp and skips
     * calculateApplyValue. The flags are cleared every frame so that the next frame starts fresh.
     */
    override fun onDraw() {
        if (isTargetChangeInCurrentFrame && !isAlreadySetTargetTranslation) {
            // For example, a live value of -30 with current -20 and last 0 gives -50.
            val translation = getTargetTranslationMethod.invoke() + currentTargetTranslationValue - lastTargetTranslationValue
            setTargetTranslationMethod(if (translation <= targetTranslationEndValue)
                targetTranslationEndValue else translation)
            lastTargetTranslationValue = currentTargetTranslationValue
            isApplyReduce = true
        }
        isTargetChangeInCurrentFrame = false
        isOtherChangeInCurrentFrame = false
        isAlreadySetTargetTranslation = false
    }

    override fun onScrollChanged() {
        isOtherChangeInCurrentFrame = true
        // The other value is sampled even when the scroller has finished, so its last/current pair
        // stays up to date for later differences.
        val value = getOtherTranslationMethod.invoke()
        lastOtherTranslationValue = currentOtherTranslationValue
        currentOtherTranslationValue = value
        // Only adjust the target here while the scroller is still running.
        if (recentView.mScroller.isFinished) return
        setTargetTranslation()
    }
}

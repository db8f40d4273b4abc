/*
 * Gives a recents task card a stacked layout mode, which is on whenever mIsStack reads true from
 * OplusStackRecentsConfig.mEnable; when it is false, nearly every override defers to
 * OplusTaskViewImpl. In stack mode the four *InDynamic overrides take a benchmark translation
 * lambda and return alpha, dim, scale or title alpha. They use the X helpers in portrait and the Y
 * helpers otherwise, and each helper is a piecewise curve over fractions of measuredWidth or over
 * TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets. getValidTranslationForAttrs builds a
 * lambda that returns the card's translation along the scroll axis, using page offsets and scroll
 * from the owning OplusRecentsViewImpl. The snapshot transform overrides keep mStackMenuBtn lined
 * up with mSnapshotView, and the touch, launch, page-scroll and alpha overrides reset the press
 * and animation flags that other code reads through public fields.
 */
package com.android.quickstep.views

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.util.FloatProperty
import android.view.MotionEvent
import android.view.View
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.Utilities
import com.android.launcher3.anim.AnimatorPlaybackController
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.quickstep.touch.OplusBasePagedOrientationHandler
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.RunnableList
import com.oplus.quickstep.layout.stack.OplusStackRecentsConfig
import com.oplus.quickstep.utils.AppSwipeToRecentContinuationHelper
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.utils.TaskStackLayoutAlgorithm
import com.oplus.quickstep.views.StackChildLayoutParams
import kotlin.math.abs
import kotlin.math.min

/**
 * Stack-specific behaviour is gated on mIsStack at the top of each override, so a config change
 * takes effect on the next call without re-inflating the view.
 */
class OplusStackTaskView : OplusTaskViewImpl {

    /**
     * Raw screen coordinates of an ACTION_DOWN that arrived during a continuation or interruptible
     * spring animation; they are compared against later ACTION_MOVE events to detect movement
     * beyond mTouchSlop.
     */
    private var mContinuationAnimDownX = 0f
    private var mContinuationAnimDownY = 0f
    /**
     * True while a touch that began during such an animation still counts as a tap; it is set in
     * handleActionDown and cleared by movement beyond the slop, by cancel or pointer events, or by
     * the performClick path in handleActionUp.
     */
    private var mIsClickedInContinuationAnim = false
    
    /**
     * 标记手指是否按住了 TaskView。
     */
    var mIsPressedOrDragged = false

    var mWaitingForRemoving = false

    @JvmField
    var mWaitingForRemovingOfContinuation = false

    /**
     * 保存 TaskView 按下和拖动动效的动画。
     */
    var mPressOrDragAnimations: List<COUISpringAnimation> = emptyList()

    /**
     * 启动任务时相邻任务动画正在运行
     */
    var isAdjacentTaskAnimRunningOnLaunch = false

    /**
     * 任务启动动画正在运行
     */
    var isTaskViewLaunchAnimRunning = false
        get() = field && mIsStack

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Alpha along X in portrait. With the flag false, bands run left of zero. At or below
     * -0.35·width the result is the stable alpha for indices 0–2 and 0 for the rest. Up to
     * -0.30843·width the card fades in linearly. Anything to the right is 1. For example, with
     * width 1000, transX -330 and scrollFactor 1, the result is (-330+350)/41.52 ≈ 0.48. With the
     * flag true and scrollFactor -1, the comparisons and sign flip so the same curve mirrors to
     * the right.
     */
    private fun getTaskViewAlphaValueX(
        isRtl: Boolean,
        scrollFactor: Int,
        getBenchmarkTransXMethod: () -> Float
    ): Float {
        if (!mIsStack) {
            return 1f
        }

        val benchmarkTransX = getBenchmarkTransXMethod.invoke()
        return if ((!isRtl && (benchmarkTransX <= ((-1) * measuredWidth) * 0.35f)
                    || (isRtl && (benchmarkTransX >= measuredWidth * 0.35f)))
        ) {
            if (this.getTaskViewIndex() <= 2) {
                this.getStableAlpha()
            } else {
                0.0f
            }
        } else if ((!isRtl && (benchmarkTransX <= ((-1) * measuredWidth) * 0.30843f)
                    || (isRtl && (benchmarkTransX >= measuredWidth * 0.30843f)))
        ) {
            val alpha =
                ((benchmarkTransX * scrollFactor) + (measuredWidth * 0.35f)) / (measuredWidth * 0.04152f)
            // Fractions of 0.03 or less are snapped to 0, so a card just entering the fade band
            // stays fully hidden instead of flickering at a tiny alpha.
            if (alpha > 0.03f) {
                alpha
            } else {
                0.0f
            }
        } else if ((!isRtl && (benchmarkTransX <= measuredWidth * (-0.24436f)))
            || (isRtl && (benchmarkTransX >= measuredWidth * 0.24436f))
        ) {
            1.0f
        } else if ((!isRtl && (benchmarkTransX <= (measuredWidth * 0))
                    || (isRtl && (benchmarkTransX >= measuredWidth * 0)))
        ) {
            1.0f
        } else if ((!isRtl && (benchmarkTransX <= measuredWidth * 0))
            || (isRtl && (benchmarkTransX >= (measuredWidth * 0)))
        ) {
            1.0f
        } else {
            1.0f
        }
    }

    /**
     * Alpha along Y for non-portrait orientations. The bands are tested against
     * mLandscapeChildLayoutOffsets from index 0 to 4, and the first match wins; with the flag
     * true, >= becomes <=. At or past offsets[2] the alpha is 1. Between offsets[3] and offsets[2]
     * it is 0.2 + 0.8·t, where t runs from 0 at offsets[3] to 1 at offsets[2]. Between offsets[4]
     * and offsets[3] it is 0.2·t, and beyond that it is 0. scrollFactor is not used here.
     */
    private fun getTaskViewAlphaValueY(
        isRtl: Boolean,
        scrollFactor: Int,
        getBenchmarkTransYMethod: () -> Float
    ): Float {
        if (!mIsStack) {
            return 1f
        }

        // The alpha last cached by setStableAlpha; the card at index 0 returns this in every
        // fading band, so the front card keeps its externally set alpha instead of following the
        // curve.
        val mStackCachedAlpha = this.mStackCachedAlpha
        val benchmarkTransY = getBenchmarkTransYMethod.invoke()
        return if ((!isRtl && benchmarkTransY >= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[0])
            || (isRtl && (benchmarkTransY <= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[0]))) {
            1.0f
        } else if (!isRtl && (benchmarkTransY >= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[1])
            || (isRtl && (benchmarkTransY <= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[1]))) {
            1.0f
        } else if (!isRtl && (benchmarkTransY >= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[2])
            || (isRtl && (benchmarkTransY <= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[2]))
        ) {
            1.0f
        } else if (!isRtl && (benchmarkTransY >= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[3])
            || (isRtl && (benchmarkTransY <= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[3]))) {
            val alpha =
                (benchmarkTransY - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[3]) / (TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[2] - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[3]) * 0.8f + 0.2f
            if (this.getTaskViewIndex() > 0) {
                alpha
            } else {
                mStackCachedAlpha
            }
        } else if ((!isRtl && (benchmarkTransY >= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[4])
                    || (isRtl && (benchmarkTransY <= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[4])))
        ) {
            val sAlphaFactor =
                (0.2f * (benchmarkTransY - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[4])) / (TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[3] - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[4])
            if (this.getTaskViewIndex() > 0) {
                // Values of 0.06 or less become 0, so the last faded stretch drops straight to
                // invisible.
                if (sAlphaFactor > 0.06f) {
                    sAlphaFactor
                } else {
                    0.0f
                }
            } else {
                mStackCachedAlpha
            }
        } else {
            if (this.getTaskViewIndex() > 0) {
                0.0f
            } else {
                mStackCachedAlpha
            }
        }
    }

    /**
     * Dim amount along X in portrait, mirrored like the alpha curve. It is 0.2 up to
     * -0.30843·width. It falls linearly to 0.1 at -0.24436·width and then to 0 at zero
     * translation, and stays 0 to the right. For example, with width 1000 and transX -276.4,
     * (−276.4+308.43)/64.07 ≈ 0.5 gives a dim of 0.15.
     */
    private fun getTaskViewDimAlphaValueX(
        isRtl: Boolean,
        scrollFactor: Int,
        getBenchmarkTransXMethod: () -> Float
    ): Float {
        if (!mIsStack) {
            return 1f
        }

        val benchmarkTransX = getBenchmarkTransXMethod.invoke()
        return if ((!isRtl && (benchmarkTransX <= ((-1) * measuredWidth) * 0.35f)
                    || (isRtl && (benchmarkTransX >= measuredWidth * 0.35f)))
        ) {
            0.2f
        } else if ((!isRtl && (benchmarkTransX <= ((-1) * measuredWidth) * 0.30843f)
                    || (isRtl && (benchmarkTransX >= measuredWidth * 0.30843f)))
        ) {
            0.2f
        } else if ((!isRtl && (benchmarkTransX <= ((-1) * measuredWidth) * 0.24436f)
                    || (isRtl && (benchmarkTransX >= measuredWidth * 0.24436f)))
        ) {
            0.2f - (scrollFactor * benchmarkTransX + measuredWidth * 0.30843f)/(measuredWidth * 0.06407f) * 0.1f
        } else if ((!isRtl && (benchmarkTransX <= (measuredWidth * 0)) || (isRtl && (benchmarkTransX >= measuredWidth * 0)))) {
            0.1f - (scrollFactor * benchmarkTransX + measuredWidth * 0.24436f)/(measuredWidth * 0.24436f) * 0.1f
        } else if ((!isRtl && (benchmarkTransX <= (measuredWidth * 0)) || (isRtl && (benchmarkTransX >= measuredWidth * 0)))) {
            0.0f
        } else {
            0.0f
        }
    }

    /**
     * Dim amount along Y, with the same band order as getTaskViewAlphaValueY. It is 0 at or past
     * offsets[0]. It rises to 0.1 at offsets[1], with values of 0.03 or less snapped to 0, then
     * rises to 0.2 at offsets[2] and stays 0.2 beyond that. Returns 0 rather than 1 when not
     * stacked, matching the non-dimmed state.
     */
    private fun getTaskViewDimAlphaValueY(
        isRtl: Boolean,
        scrollFactor: Int,
        getBenchmarkTransYMethod: () -> Float
    ): Float {
        if (!mIsStack) {
            return 0.0f
        }

        val benchmarkTransY = getBenchmarkTransYMethod.invoke()
        return if ((!isRtl && benchmarkTransY >= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[0])
            || (isRtl && (benchmarkTransY <= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[0]))) {
            0.0f
        } else if ((!isRtl && benchmarkTransY >= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[1])
            || (isRtl && (benchmarkTransY <= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[1]))) {
            val dimAlpha =
                0.1f - (0.1f * (benchmarkTransY - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[1])) / (TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[0] - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[1])

            if (dimAlpha > 0.03f) {
                dimAlpha
            } else {
                0.0f
            }
        } else if ((!isRtl && benchmarkTransY >= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[2])
            || (isRtl && (benchmarkTransY <= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[2]))
        ) {
            0.2f - (0.1f * (benchmarkTransY - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[2])) / (TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[1] - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[2])
        } else if ((!isRtl && benchmarkTransY >= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[3])
            || (isRtl && (benchmarkTransY <= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[3]))) {
            0.2f
        } else if ((!isRtl && (benchmarkTransY >= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[4])
                    || (isRtl && (benchmarkTransY <= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[4])))
        ) {
            0.2f
        } else {
            0.2f
        }
    }

    /**
     * Scale along X in portrait. It is 0.884736 at or beyond -0.35·width. It climbs linearly to
     * about 0.93 at -0.30843·width, then to 0.96 at -0.24436·width, and then to 1.0 at zero, so
     * neighbouring bands meet almost exactly. Right of zero it grows toward 1.02.
     */
    private fun getTaskViewScaleValueX(
        isRtl: Boolean,
        scrollFactor: Int,
        getBenchmarkTransXMethod: () -> Float
    ): Float {
        if (!mIsStack) {
            return 1f
        }

        val benchmarkTransX = getBenchmarkTransXMethod.invoke()
        return if ((!isRtl && (benchmarkTransX <= ((-1) * measuredWidth) * 0.35f)
                    || (isRtl && (benchmarkTransX >= measuredWidth * 0.35f)))
        ) {
            0.884736f
        } else if ((!isRtl && (benchmarkTransX <= ((-1) * measuredWidth) * (0.30843f))
                    || (isRtl && (benchmarkTransX >= measuredWidth * 0.30843f)))
        ) {
            ((benchmarkTransX * scrollFactor) + (measuredWidth * 0.35f)) / (measuredWidth * 0.04152f) * 0.045264f + 0.884736f
        } else if ((!isRtl && (benchmarkTransX <= ((-1) * measuredWidth) * 0.24436f)
                    || (isRtl && (benchmarkTransX >= measuredWidth * 0.24436f)))
        ) {
            ((benchmarkTransX * scrollFactor) + (measuredWidth * 0.30843f)) / (measuredWidth * 0.06407f) * 0.029999971f + 0.93f
        } else if ((!isRtl && (benchmarkTransX <= (measuredWidth * 0)) || (isRtl && (benchmarkTransX >= measuredWidth * 0)))) {
            (((benchmarkTransX * scrollFactor) + (measuredWidth * 0.24436f)) / (measuredWidth * 0.24436f) * 0.04f + 0.96).toFloat()
        } else if ((!isRtl && (benchmarkTransX > measuredWidth * 0) || (isRtl && (benchmarkTransX < (measuredWidth * 0)))))
        {
            // Past zero the growth is measured against paddingLeft·185/75 and capped at a ratio of
            // 1. For example, with paddingLeft 75 and transX 92.5, the ratio is 0.5 and the scale
            // is 1.01. A zero padding gives an infinite ratio, which fails the takeIf and caps at
            // 1.02.
            val recentsView = this.getRecentsView() ?: return 1.0f
            val ratioFactor = (benchmarkTransX * scrollFactor) / ((recentsView.paddingLeft * 185.0) / 75.0)
            val finalRatio =
                1.0 + (ratioFactor.takeIf { it <= 1.0 } ?: 1.0) * 0.02000000029802322

            finalRatio.toFloat()
        } else {
            1f
        }
    }

    /**
     * Scale along Y. At or past offsets[0] it is 1 plus up to 0.02, with the extra capped once
     * transY·scrollFactor reaches 0.8677·measuredHeight. Each following band interpolates between
     * consecutive offsets: 0.96→1.0, 0.9216→0.96, 0.88473594→0.9216, and 0.84934646→0.88473594.
     * Beyond offsets[4] the scale holds at 0.84934646. Unlike the other Y helpers, this one
     * computes the curve even when mIsStack is false.
     */
    private fun getTaskViewScaleValueY(
        isRtl: Boolean,
        scrollFactor: Int,
        getBenchmarkTransYMethod: () -> Float
    ): Float {
        mIsStack

        val benchmarkTransY = getBenchmarkTransYMethod.invoke()
        return if ((!isRtl && (benchmarkTransY >= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[0])
                    || (isRtl && (benchmarkTransY <= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[0])))
        ) {
            min(
                1.0f,
                ((benchmarkTransY * scrollFactor) / (measuredHeight * 0.8677f))
            ) * 0.02f + 1f
        } else if ((!isRtl && (benchmarkTransY >= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[1])
                    || (isRtl && (benchmarkTransY <= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[1])))
        ) {
            val scaleValue =
                (benchmarkTransY - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[1]) / (TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[0] - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[1]) * 0.04f + 0.96f
            scaleValue
        } else if ((!isRtl && (benchmarkTransY >= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[2])
                    || (isRtl && (benchmarkTransY <= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[2])))
        ) {
            (benchmarkTransY - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[2]) / (TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[1] - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[2]) * 0.038399994f + 0.9216f
        } else if ((!isRtl && (benchmarkTransY >= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[3])
                    || (isRtl && (benchmarkTransY <= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[3])))
        ) {
            (benchmarkTransY - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[3]) / (TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[2] - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[3]) * 0.036864042f + 0.88473594f
        } else if ((!isRtl && (benchmarkTransY >= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[4]))
            || (isRtl && (benchmarkTransY <= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[4]))) {
            (benchmarkTransY - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[4]) / (TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[3] - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[4]) * 0.035389483f + 0.84934646f
        } else {
            0.84934646f
        }
    }

    /**
     * Title alpha along X in portrait. It is 0 up to -0.24436·width, then rises linearly to 1 at
     * zero translation. For example, with width 1000 and transX -122.18 it is 0.5. Right of zero
     * it fades back out as 1 minus the same capped padding ratio used by the scale curve, reaching
     * 0 at paddingLeft·185/75.
     */
    private fun getTaskViewTitleAlphaValueX(
        isRtl: Boolean,
        scrollFactor: Int,
        getBenchmarkTransXMethod: () -> Float
    ): Float {
        if (!mIsStack) {
            return 1f
        }

        val benchmarkTransX = getBenchmarkTransXMethod.invoke()
        return if ((!isRtl && (benchmarkTransX <= ((-1) * measuredWidth) * 0.35f)
                    || (isRtl && (benchmarkTransX >= measuredWidth * 0.35f)))
        ) {
            0.0f
        } else if ((!isRtl && (benchmarkTransX <= ((-1) * measuredWidth) * (0.30843f))
                    || (isRtl && (benchmarkTransX >= measuredWidth * 0.30843f)))
        ) {
            0.0f
        } else if ((!isRtl && (benchmarkTransX <= ((-1) * measuredWidth) * 0.24436f)
                    || (isRtl && (benchmarkTransX >= measuredWidth * 0.24436f)))
        ) {
            0.0f
        } else if ((!isRtl && (benchmarkTransX <= (measuredWidth * 0)) || (isRtl && (benchmarkTransX >= measuredWidth * 0)))) {
            (scrollFactor * benchmarkTransX + measuredWidth * 0.24436f)/(measuredWidth * 0.24436f)
        } else if ((!isRtl && (benchmarkTransX > measuredWidth * 0) || (isRtl && (benchmarkTransX < (measuredWidth * 0)))))
        {
            val recentsView = this.getRecentsView() ?: return 1.0f
            val ratioFactor = (benchmarkTransX * scrollFactor) / ((recentsView.paddingLeft * 185.0) / 75.0)
            val finalRatio =
                1.0 - (ratioFactor.takeIf { it <= 1.0 } ?: 1.0)

            finalRatio.toFloat()
        } else {
            1f
        }
    }

    /**
     * Title alpha along Y. It is 1 at or past offsets[0] and falls linearly to 0 at offsets[1],
     * where a fraction of 0.03 or less is snapped to 0. Every band beyond offsets[1] is 0, so
     * titles show only on cards near the first offset.
     */
    private fun getTaskViewTitleAlphaValueY(
        isRtl: Boolean,
        scrollFactor: Int,
        getBenchmarkTransYMethod: () -> Float
    ): Float {
        if (!mIsStack) {
            return 1f
        }

        val benchmarkTransY = getBenchmarkTransYMethod.invoke()
        return if ((!isRtl && benchmarkTransY >= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[0])
            || (isRtl && (benchmarkTransY <= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[0]))) {
            1.0f
        } else if ((!isRtl && benchmarkTransY >= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[1])
            || (isRtl && (benchmarkTransY <= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[1]))) {
            val titleAlpha =
                (benchmarkTransY - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[1]) / (TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[0] - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[1])
            if (titleAlpha > 0.03f) {
                titleAlpha
            } else {
                0.0f
            }
        }else {
            0.0f
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    /**
     * Returns a lambda rather than a value, so the translation is read when the caller invokes it.
     * Falls back to a constant 0 lambda without an OplusRecentsViewImpl. If page scrolls are not
     * initialized or this card's index has no entry in mPageLayoutOffsets, it uses the live
     * primary translation minus the primary exorbitance and alignment translations.
     */
    override fun getValidTranslationForAttrs(): () -> Float {
        if (!mIsStack) {
            return super.getValidTranslationForAttrs()
        }

        val recentsView = getRecentsView()
        val rv: OplusRecentsViewImpl<*, *>? = recentsView as? OplusRecentsViewImpl<*, *>
        if (rv == null) {
            return {0f}
        }

        val pageIndex = this.getTaskViewIndex()
        val orientationHandler = rv.mOrientationHandler
        val pageLayoutOffsets: Array<StackChildLayoutParams>? = rv.mPageLayoutOffsets

        if (!rv.pageScrollsInitialized() || pageLayoutOffsets == null || pageIndex >= pageLayoutOffsets.size || pageIndex < 0) {
            LogUtils.i("OplusStackTaskView", "getValidTranslationForAttrs: invalid page offsets")
            return {orientationHandler.getPrimaryValue(translationX, translationY) - orientationHandler.getPrimaryValue(getExorbitanceTranslationX(), getExorbitanceTranslationY()) - orientationHandler.getPrimaryValue(getAlignmentTranslationX(), getAlignmentTranslationY())}
        }

        // Passed as delta to getRealTransX/Y; it is 1 in RTL and -1 otherwise.
        val direction = if (rv.mIsRtl) 1 else -1

        // During a window animation or while dragging or animating to overview, the
        // scroll-dependent path is used. The primary scroll is read once here and frozen into the
        // lambda, while the dismiss, pull-down and alignment terms are still read on each
        // invocation.
        return if (rv.isWindowAnimationRunning || rv.isDraggingStateOrAnimatingToOverview()) {
            getValidTranslationInAnim(
                rv,
                orientationHandler,
                direction,
                pageIndex,
                pageLayoutOffsets,
                orientationHandler.getPrimaryScroll(rv).toFloat()
            )
        } else if (orientationHandler == PagedOrientationHandler.PORTRAIT) {
            {
                // At rest the stack layout offset stands in for the scroll term, and only the
                // primary axis is summed: X in portrait, Y otherwise.
                this.layoutOffsetX +
                        this.mDismissTranslationX +
                            this.mPullDownTranslationX +
                            this.getAlignmentTranslationX()
            }
        } else {
            {
                this.layoutOffsetY +
                        this.mDismissTranslationY +
                            this.mPullDownTranslationY +
                            this.getAlignmentTranslationY()
            }
        }
    }

    /**
     * Builds the in-animation translation lambda from the captured scroll. An index outside
     * pageOffsets contributes a layout offset of 0 instead of throwing, but the full array is
     * still handed to getRealTransX/Y. The sum is layout offset + real translation + dismiss +
     * pull-down + alignment, along X in portrait and along Y otherwise.
     */
    override fun getValidTranslationInAnim(
        rv: OplusRecentsViewImpl<*, *>,
        orientationHandler: PagedOrientationHandler,
        delta: Int,
        taskViewIndex: Int,
        pageOffsets: Array<StackChildLayoutParams>,
        scroll: Float
    ): () -> Float {
        val pageOffset = if (taskViewIndex in pageOffsets.indices) {
            pageOffsets[taskViewIndex]
        } else {
            null
        }
        return if (orientationHandler == PagedOrientationHandler.PORTRAIT) {
            {
                (pageOffset?.mLayoutOffsetX ?: 0f) +
                rv.getRealTransX(
                    scroll,
                    delta,
                    this,
                    taskViewIndex,
                    pageOffsets
                ) + mDismissTranslationX + mPullDownTranslationX +
                        getAlignmentTranslationX()
            }
        } else {
            {
                val layoutOffsetY = pageOffset?.mLayoutOffsetY ?: 0f
                val scrollOffset = rv.getRealTransY(
                    scroll,
                    delta,
                    this,
                    taskViewIndex,
                    pageOffsets
                ).toFloat()
                layoutOffsetY + scrollOffset + mDismissTranslationY + mPullDownTranslationY +
                        getAlignmentTranslationY()
            }
        }
    }

    /**
     * After the base reset, places mStackMenuBtn at the absolute position from
     * getStackMenuBtnPosition. Setting x and y rewrites the button's translation to the position
     * minus its left and top, dropping any offset that followed the snapshot. Nothing moves if
     * there is no recents view or orientation handler.
     */
    override fun resetSnapshotTransforms() {
        super.resetSnapshotTransforms()
        if (!mIsStack) {
            return
        }
        val pagedOrientationHandler = getPagedOrientationHandler()
        if (!(getRecentsView() == null || pagedOrientationHandler == null)) {
            val stackMenuBtnPosition = getStackMenuBtnPosition()
            if (mStackMenuBtn != null) {
                mStackMenuBtn.x = stackMenuBtnPosition.x.toFloat()
            }
            if (mStackMenuBtn != null) {
                mStackMenuBtn.y = stackMenuBtnPosition.y.toFloat()
            }
        }
    }

    /**
     * Debug string that wraps the base output and adds the menu button and snapshot X values; the
     * Y variant below mirrors it.
     */
    override fun printSnapshotTransX(): String {
        if (!mIsStack) {
            return super.printSnapshotTransX()
        }
        val stackMenuBtnPosition = getStackMenuBtnPosition()
        return "{" + super.printSnapshotTransX() + "}" +
                "+{mStackMenuBtn.transX=" + mStackMenuBtn?.translationX +
                ", mSnapshotView.transX=" + mSnapshotView?.translationX +
                ", menuBtnPos.x=" + stackMenuBtnPosition.x +
                ", mStackMenuBtn.left=" + mStackMenuBtn?.left + "}"
    }

    override fun printSnapshotTransY(): String {
        if (!mIsStack) {
            return super.printSnapshotTransY()
        }
        val stackMenuBtnPosition = getStackMenuBtnPosition()
        return "{" + super.printSnapshotTransY() + "}" +
                "+{mStackMenuBtn.transY=" + mStackMenuBtn?.translationY +
                ", mSnapshotView.transY=" + mSnapshotView?.translationY +
                ", menuBtnPos.y=" + stackMenuBtnPosition.y +
                ", mStackMenuBtn.top=" + mStackMenuBtn?.top + "}"
    }

    /**
     * Sets the menu button's translationX so it lands at its computed position shifted by the
     * snapshot's own translationX. For example, with snapshot translation 10, position 400 and
     * left 380, the translation is 30, which puts the button at x = 410.
     */
    override fun applySnapshotTransX() {
        super.applySnapshotTransX()
        if (!mIsStack) {
            return
        }

        val stackMenuBtnPosition = this.getStackMenuBtnPosition()
        val menuBtn = this.mStackMenuBtn

        if (menuBtn != null) {
            val transX = mSnapshotView.translationX + stackMenuBtnPosition.x - menuBtn.left
            menuBtn.translationX = transX
        }
    }

    override fun applySnapshotTransY() {
        super.applySnapshotTransY()
        if (!mIsStack) {
            return
        }

        val stackMenuBtnPosition = this.getStackMenuBtnPosition()
        val menuBtn = this.mStackMenuBtn

        if (menuBtn != null) {
            val transY = mSnapshotView.translationY + stackMenuBtnPosition.y - menuBtn.top
            menuBtn.translationY = transY
        }
    }

    /**
     * In stack mode the stack layout translation is zeroed only on the axis that is not scrolling:
     * X is kept in portrait and Y is kept otherwise. A null recents view compares unequal to
     * PORTRAIT, so X is zeroed and Y is left alone. Outside stack mode both axes are cleared. The
     * base method runs afterwards, so it sees the updated value.
     */
    override fun applyTranslationX() {
        if (mIsStack) {
            val recentsView = getRecentsView()
            val orientationHandler = recentsView?.mOrientationHandler
            if (orientationHandler != PagedOrientationHandler.PORTRAIT) {
                this.setStackLayoutTranslationX(0.0f)
            }
        } else {
            this.setStackLayoutTranslationX(0.0f)
        }
        super.applyTranslationX()
    }

    override fun applyTranslationY() {
        if (mIsStack) {
            val recentsView = getRecentsView()
            val orientationHandler = recentsView?.mOrientationHandler
            if (orientationHandler == PagedOrientationHandler.PORTRAIT) {
                this.setStackLayoutTranslationY(0.0f)
            }
        } else {
            this.setStackLayoutTranslationY(0.0f)
        }
        super.applyTranslationY()
    }

    /**
     * Works out the direction flag passed to the helpers as isRtl. It is true for RTL with
     * rotation other than 3, or for LTR with rotation 3, and scrollFactor is then -1. For example,
     * LTR at rotation 0 gives false and 1. Portrait uses the X curve with the X benchmark and
     * every other handler uses the Y curve. Without a recents view the alpha is 1. The three
     * overrides below follow the same pattern, with defaults of 0 for dim, 1 for scale and 1 for
     * title alpha.
     */
    override fun getTaskViewAlphaInDynamic(
        getBenchmarkTransXMethod: () -> Float,
        getBenchmarkTransYMethod: () -> Float
    ): Float {
        if (!mIsStack) {
            return super.getTaskViewAlphaInDynamic(
                getBenchmarkTransXMethod,
                getBenchmarkTransYMethod
            )
        }
        val recentsView = getRecentsView() ?: return 1.0f
        val isRtl = Utilities.isRtl(resources)
        val rotation = recentsView.mOrientationHandler.rotation
        val isLandscapeReverse = rotation == 3
        val scrollFactor = if (isRtl && !isLandscapeReverse || (isLandscapeReverse && !isRtl)) -1 else 1
        val isXDirection = (isRtl && !isLandscapeReverse) || (isLandscapeReverse && !isRtl)
        return if (recentsView.mOrientationHandler == PagedOrientationHandler.PORTRAIT) {
            getTaskViewAlphaValueX(
                isXDirection,
                scrollFactor,
                getBenchmarkTransXMethod
            )
        } else {
            getTaskViewAlphaValueY(
                isXDirection,
                scrollFactor,
                getBenchmarkTransYMethod
            )
        }
    }

    override fun getTaskViewDimAlphaInDynamic(
        getBenchmarkTransXMethod: () -> Float,
        getBenchmarkTransYMethod: () -> Float
    ): Float {
        if (!mIsStack) {
            return super.getTaskViewDimAlphaInDynamic(
                getBenchmarkTransXMethod,
                getBenchmarkTransYMethod
            )
        }
        val recentsView = getRecentsView() ?: return 0f
        val isRtl = Utilities.isRtl(resources)
        val rotation = recentsView.mOrientationHandler.rotation
        val isLandscapeReverse = rotation == 3
        val scrollFactor = if (isRtl && !isLandscapeReverse || (isLandscapeReverse && !isRtl)) -1 else 1
        val isXDirection = (isRtl && !isLandscapeReverse) || (isLandscapeReverse && !isRtl)
        return if (recentsView.mOrientationHandler == PagedOrientationHandler.PORTRAIT) {
            getTaskViewDimAlphaValueX(
                isXDirection,
                scrollFactor,
                getBenchmarkTransXMethod
            )
        } else {
            getTaskViewDimAlphaValueY(
                isXDirection,
                scrollFactor,
                getBenchmarkTransYMethod
            )
        }
    }

    override fun getTaskViewScaleInDynamic(
        getBenchmarkTransXMethod: () -> Float,
        getBenchmarkTransYMethod: () -> Float
    ): Float {
        if (!mIsStack) {
            return super.getTaskViewScaleInDynamic(
                getBenchmarkTransXMethod,
                getBenchmarkTransYMethod
            )
        }
        val recentsView = getRecentsView() ?: return 1f
        val isRtl = Utilities.isRtl(resources)
        val rotation = recentsView.mOrientationHandler.rotation
        val isLandscapeReverse = rotation == 3
        val scrollFactor = if (isRtl && !isLandscapeReverse || (isLandscapeReverse && !isRtl)) -1 else 1
        val isXDirection = (isRtl && !isLandscapeReverse) || (isLandscapeReverse && !isRtl)
        return if (recentsView.mOrientationHandler == PagedOrientationHandler.PORTRAIT) {
            getTaskViewScaleValueX(
                isXDirection,
                scrollFactor,
                getBenchmarkTransXMethod
            )
        } else {
            getTaskViewScaleValueY(
                isXDirection,
                scrollFactor,
                getBenchmarkTransYMethod
            )
        }
    }

    override fun getTaskViewTitleAlphaInDynamic(
        getBenchmarkTransXMethod: () -> Float,
        getBenchmarkTransYMethod: () -> Float
    ): Float {
        if (!mIsStack) {
            return super.getTaskViewTitleAlphaInDynamic(
                getBenchmarkTransXMethod,
                getBenchmarkTransYMethod
            )
        }
        val recentsView = getRecentsView() ?: return 1.0f
        val isRtl = Utilities.isRtl(resources)
        val rotation = recentsView.mOrientationHandler.rotation
        val isLandscapeReverse = rotation == 3
        val scrollFactor = if (isRtl && !isLandscapeReverse || (isLandscapeReverse && !isRtl)) -1 else 1
        val isXDirection = (isRtl && !isLandscapeReverse) || (isLandscapeReverse && !isRtl)
        return if (recentsView.mOrientationHandler == PagedOrientationHandler.PORTRAIT) {
            getTaskViewTitleAlphaValueX(
                isXDirection,
                scrollFactor,
                getBenchmarkTransXMethod
            )
        } else {
            getTaskViewTitleAlphaValueY(
                isXDirection,
                scrollFactor,
                getBenchmarkTransYMethod
            )
        }
    }

    /**
     * In stack mode the base resets are replaced by re-applying both translations, which keeps the
     * scrolling axis's stack offset. The current stable alpha is then re-set through the
     * two-argument overload.
     */
    override fun applyTransformResets() {
        if (!mIsStack) {
            super.applyTransformResets()
            return
        }
        applyTranslationX()
        applyTranslationY()
        this.setStableAlpha(this.getStableAlpha(), true)
    }

    /**
     * The stack handlers only track a tap made during an animation. They return false except when
     * handleActionUp performs a click. A true result skips super.onTouch because of the
     * short-circuit, so the base never sees that ACTION_UP. A second pointer going down or up is
     * treated like a cancel.
     */
    override fun onTouch(v: View, ev: MotionEvent): Boolean {
        var handled: Boolean
        if (!mIsStack) {
            return super.onTouch(v, ev)
        }

        handled = when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> handleActionDown(ev)
            MotionEvent.ACTION_MOVE -> handleActionMove(ev)
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_POINTER_DOWN,
            MotionEvent.ACTION_POINTER_UP -> handleActionCancel(ev)

            MotionEvent.ACTION_UP -> handleActionUp(ev)

            else -> false
        }

        return handled || super.onTouch(v, ev)
    }

    /**
     * 作为数据赋能 OplusStackTaskMenu
     *
     * @param view  点击的图标，用于选择对应的 TaskIdAttributeContainer
     * @return      是否成功打开
     */
    override fun showTaskMenuWithContainer(view: IconView?): Boolean {
        if (!mIsStack) {
            return super.showTaskMenuWithContainer(view)
        }
        // The icon view selects container 0 and any other view selects container 1. The non-null
        // assertion throws if that slot is empty.
        return OplusStackTaskMenuViewImpl.showForTask(
            this.mTaskIdAttributeContainer[if (view == this.mIconView) 0 else 1]!!
        )
    }

    /**
     * Asks the orientation handler for the menu button's X, based on the header and the last
     * computed task width, and its Y, based on the snapshot and the task height. Returns (0, 0)
     * without a recents view or handler. A missing task size is treated as an empty rect, so both
     * width and height are 0.
     */
    fun getStackMenuBtnPosition(): Point {
        val pagedHandler = getPagedOrientationHandler()
        if (getRecentsView() == null || pagedHandler == null) {
            return Point()
        }
        var rect = getRecentsView()?.getLastComputedTaskSize()
        if (rect == null) {
            rect = Rect()
        }
        val width = rect.right - rect.left
        val height = rect.bottom - rect.top
        val x = pagedHandler.getOplusTaskMenuBtnX(
            mStackMenuBtn,
            mHeader,
            width
        )
        val y: Int = pagedHandler.getOplusTaskMenuBtnY(mStackMenuBtn, mSnapshotView, height)
        return Point(x, y)
    }

    private fun handleActionDown(ev: MotionEvent): Boolean {
        // A down event only becomes a tap candidate while the app-to-recents continuation runs, or
        // while a recents animation runs with interruptible TaskView springs enabled. Returning
        // false leaves normal handling to super.onTouch.
        val isTaskViewInterruptibleSpringAnimRunning =
            RecentsViewAnimUtil.isRecentsAnimationRunning()
                    && AppFeatureUtils.enableTaskViewInterruptSpringAnim()
        val isContinuationRunning =
            AppSwipeToRecentContinuationHelper.isAppSwipeToRecentContinuationRunning()
        if (isContinuationRunning || isTaskViewInterruptibleSpringAnimRunning) {
            mContinuationAnimDownX = ev.rawX
            mContinuationAnimDownY = ev.rawY
            mIsClickedInContinuationAnim = true
        }
        return false
    }

    private fun handleActionMove(ev: MotionEvent): Boolean {
        if (!mIsClickedInContinuationAnim) return false

        val xDiff = abs(ev.rawX - mContinuationAnimDownX)
        val yDiff = abs(ev.rawY - mContinuationAnimDownY)
        // Movement beyond mTouchSlop on either axis cancels the candidate. For example, with a
        // slop of 8, moving 10 px horizontally clears it.
        if (xDiff > mTouchSlop || yDiff > mTouchSlop) {
            val slop = mTouchSlop
            LogUtils.d(
                TAG,
                "handleActionMove: Exceeding the click threshold. " +
                        "xDiff = $xDiff, yDiff = $yDiff, touchSlop = $slop"
            )
            mIsClickedInContinuationAnim = false
        }
        return false
    }

    private fun handleActionUp(ev: MotionEvent): Boolean {
        // Only a surviving candidate whose up point lies left of the view's left edge (local x
        // below 0) triggers performClick here. The true result then skips super.onTouch. In every
        // other case the flag is left as it is.
        if (mIsClickedInContinuationAnim && ev.x < 0f) {
            LogUtils.w(TAG, "handleActionUp: Touch point exceeds TaskView, performClick.")
            this.performClick()
            mIsClickedInContinuationAnim = false
            return true
        }
        return false
    }

    private fun handleActionCancel(ev: MotionEvent): Boolean {
        mIsClickedInContinuationAnim = false
        return false
    }

    /**
     * In stack mode, when this card's task id equals RecentsViewAnimUtil.mCurrentTaskId, any
     * pending recents animation is wound back to fraction 0 and cancelled, and the snapshot
     * transforms are reset before the base launch starts.
     */
    override fun launchTaskAnimated(): RunnableList? {
        if (mIsStack) {
            val key = getTask()?.key
            if (key != null && RecentsViewAnimUtil.mCurrentTaskId == key.id) {
                val recentsView = getRecentsView()
                var controller: AnimatorPlaybackController? =
                    if (recentsView is OplusRecentsViewImpl<*, *>) {
                        recentsView.runningPendingAnimation()?.createPlaybackController()
                    } else {
                        null
                    }
                controller?.setPlayFraction(0.0f)
                controller?.dispatchOnCancel()
                this.resetSnapshotTransforms()
            }
        }
        return super.launchTaskAnimated()
    }

    /**
     * In stack mode the whole callback, including the base call, is skipped while this card's
     * launch animation or the adjacent-task launch animation runs. Otherwise a card still marked
     * pressed gets its drag-scale animations rebuilt with false and run through v(). The pressed
     * flag is cleared before the base scroll handling.
     */
    override fun onPageScroll(scrollState: OplusBasePagedOrientationHandler.ScrollState, gridEnabled: Boolean) {
        if (mIsStack) {
            if (isTaskViewLaunchAnimRunning) {
                return
            }

            if (isAdjacentTaskAnimRunningOnLaunch) {
                return
            }
        }

        this.removeLongPressedCallback()
        if (mIsPressedOrDragged) {
            val recentsView = this.getRecentsView()
            val anims = recentsView?.createDragScaleAnimAsStack(this, false)
            anims?.forEach {
                it.v()
            }
            this.mIsPressedOrDragged = false
        }

        super.onPageScroll(scrollState, gridEnabled)
    }

    fun removeLongPressedCallback() {
    }

    /**
     * Re-read from the config on every access, so callers can see it change between calls within
     * one frame.
     */
    val mIsStack: Boolean
        get() = OplusStackRecentsConfig.mEnable.getValue(this, OplusStackRecentsConfig::mEnable) as Boolean

    companion object {

        private const val TAG = "OplusStackTaskView"

        /**
         * Animatable property for the snapshot shadow. get reads mShadowAlpha, returning 0 for a
         * null view, and set routes the value through addSnapshotShadow, ignoring a null view.
         */
        val SHADOW_ALPHA =
            object : FloatProperty<OplusStackTaskView?>("shadowAlpha") {
                override fun get(view: OplusStackTaskView?): Float {
                    return if (view != null) {
                        view.mShadowAlpha
                    } else {
                        0.0f
                    }
                }
                override fun setValue(view: OplusStackTaskView?, alpha: Float) {
                    if (view != null) {
                        view.addSnapshotShadow(alpha)
                    }
                }
            }
    }

    /**
     * Does nothing while the stable alpha is locked. Otherwise it caches parentAlpha for the
     * index-0 branches of getTaskViewAlphaValueY. A zero alpha in stack mode also hides
     * mStackMenuBtn, which the base call does not touch here.
     */
    override fun setStableAlpha(parentAlpha: Float) {
        if (getLockStableAlpha()) {
            return
        }

        super.setStableAlpha(parentAlpha)
        mStackCachedAlpha = parentAlpha
        if (parentAlpha == 0.0f && mIsStack) {
            mStackMenuBtn.setAlpha(0.0f)
        }
    }

}

/*
 * Draws and animates the rounded background behind a cell layout in two-panel mode. drawBackground
 * paints a smooth round rect over the whole layout, using the render alpha scaled by
 * alphaScaleFactor. animateBackground animates the cell layout's PAINT_ALPHA property with an
 * ObjectAnimator, and only in the spring-loaded or page-preview states. The running animator is
 * kept in mDropTargetAnim, so a new request first cancels the previous one and cancelAnimation can
 * stop it.
 */
package com.android.launcher

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.view.View
import com.android.common.config.AnimationConstant
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.anim.Interpolators
import com.oplus.basecommon.log.LogUtils
import com.oplus.graphics.OplusCanvas
import kotlin.math.roundToInt

class TwoPanelCellLayoutBgRender(
    launcher: Launcher,
    cellLayout: OplusCellLayout
) : AbsCellLayoutBgRender(launcher, cellLayout) {

    private var mDropTargetAnim: ValueAnimator? = null

    companion object {
        private const val TAG = "TwoPanelCellLayoutBgRender"
        private const val DURATION_HIGHLIGHT_BG_ANIM = 300L
        private const val DROP_TARGET_ALPHA = 77
        const val NORMAL_ALPHA = 38
    }

    override fun cancelAnimation() {
        if (AnimationConstant.isAnimatorRunning(mDropTargetAnim)) {
            mDropTargetAnim?.cancel()
            mDropTargetAnim = null
        }
    }

    /**
     * This always reports false, even while mDropTargetAnim is running.
     */
    override fun isAnimating(): Boolean = false

    override fun drawBackground(canvas: Canvas, screenId: Int): Int {
        // A zero alpha skips drawing and reports 0.
        if (mRenderParam.alpha == 0) {
            return 0
        }
        // For example, alpha 77 with a scale factor of 0.5 gives 38.5, which roundToInt turns into
        // 39.
        mPaint.alpha = (mRenderParam.alpha * mRenderParam.alphaScaleFactor).roundToInt()
        OplusCanvas(canvas).drawSmoothRoundRect(0f, 0f, (mCellLayout as View).width.toFloat(),
            (mCellLayout as View).height.toFloat(), mRadius, mRadius, mPaint, 1.1f)
        LogUtils.d(TAG, "animateBackgroundAlpha ${mCellLayout.hashCode()} mPaint alpha: " +
                "${mPaint.alpha}, mPaint color: ${mPaint.color}")
        // The unscaled alpha is returned, not the scaled value given to the paint.
        return mRenderParam.alpha
    }

    override fun animateBackground(highlight: Boolean, forceAnim: Boolean, isForTwoPanel: Boolean) {
        if (!isForTwoPanel) {
            return
        }
        if (mLauncher.workspace.isSwitchingState) {
            LogUtils.i(TAG, "Do not animate while switching state")
            return
        }
        if (!mLauncher.isInState(LauncherState.SPRING_LOADED) && !mLauncher.isInState(LauncherState.PAGE_PREVIEW)) {
            LogUtils.i(TAG, "Not support for current state")
            return
        }
        if (AnimationConstant.isAnimatorRunning(mDropTargetAnim)) {
            mDropTargetAnim?.cancel()
        }
        // A highlight aims for the fixed drop-target alpha of 77. Otherwise the target is the
        // current launcher state's cell layout alpha.
        val alpha = if (highlight) {
            DROP_TARGET_ALPHA
        } else {
            (mLauncher.stateManager.state as LauncherState).getCellLayoutBgAlpha(mLauncher)
        }
        LogUtils.d(TAG, "animateBackground, targetAlpha = $alpha")
        // With only a target value, the animator starts from the property's current value, so a
        // cancelled animation carries on from where it stopped.
        mDropTargetAnim = ObjectAnimator.ofInt(mCellLayout, PAINT_ALPHA, *intArrayOf(alpha)).apply {
            duration = DURATION_HIGHLIGHT_BG_ANIM
            interpolator = Interpolators.MOVE_EASE_INTERPOLATOR
            start()
        }
    }
}

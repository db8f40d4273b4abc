/*
 * Draws the translucent rounded rectangle behind a single-panel cell layout while items are
 * dragged or its background animator runs. drawBackground derives the alpha from the inverse of
 * the layout content's alpha, returns 0 in several launcher states, shifts the canvas to follow
 * the page's offset, and returns the alpha it computed. animateBackground runs an ObjectAnimator
 * on the cell layout's PAINT_ALPHA property between 0 and MAX_ALPHA. While that animator runs,
 * drawBackground leaves mRenderParam.alpha unchanged and paints with whatever value it holds.
 */
package com.android.launcher

import android.animation.ObjectAnimator
import android.graphics.Canvas
import android.view.View
import com.android.common.config.AnimationConstant
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.CellLayout
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.allapps.OplusAllAppsTransitionController
import com.oplus.basecommon.log.LogUtils
import kotlin.math.roundToInt

/**
 * Description: it responsible to draw background with alpha.
 *
 */
class SinglePanelCellLayoutBgRender(
    launcher: Launcher,
    cellLayout: OplusCellLayout,
) : AbsCellLayoutBgRender(launcher, cellLayout) {
    private var mBackgroundAnim: ObjectAnimator? = null
    override fun drawBackground(
        canvas: Canvas,
        screenId: Int,
    ): Int {
        val animatorRunning = AnimationConstant.isAnimatorRunning(mBackgroundAnim)
        var dragging = mLauncher.dragController.isDragging
        // When leaving the spring-loaded state, a drop still animating counts as dragging; tablets
        // check the drag layer's dragAnim, other devices its animatedView.
        if (mLauncher.isFromState(LauncherState.SPRING_LOADED)) {
            dragging = dragging or if (AppFeatureUtils.isTablet()) {
                mLauncher.dragLayer.dragAnim != null
            } else {
                mLauncher.dragLayer.animatedView != null
            }
        }
        dragging = dragging or mLauncher.dragController.isGlobalDragging
        if (dragging || animatorRunning) {
            if ((mCellLayout as CellLayout).getShortcutsAndWidgets() == null) {
                return 0
            }
            // Fully visible content gives no background: content alpha 1 gives 0, 0.5 gives 25.5,
            // truncated to 25, and 0 gives 51.
            val d =
                MAX_ALPHA * (
                    1f - (
                        (mCellLayout as CellLayout).getShortcutsAndWidgets()
                            .getAlpha()
                    )
                    )
            val alpha = d.toInt()
            val workspace = mLauncher.workspace
            val dropPageIndex = workspace.getPageIndexForScreenId(screenId)
            // An open folder or stack during a drag hides the background on every page.
            if (workspace.isFolderOrStackOpenInDragging()) {
                return 0
            }
            if (mLauncher.isInState(LauncherState.ALL_APPS) &&
                mLauncher.allAppsController is OplusAllAppsTransitionController &&
                (mLauncher.allAppsController as OplusAllAppsTransitionController).isAllAppsExpanded
            ) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "drawBackground : the background should not be drawn when the drawer is open.")
                }
                return 0
            }
            if (mLauncher.isInState(LauncherState.NORMAL) && workspace.isPageInTransition) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "drawBackground : isPageInTransition " + 0)
                }
                return 0
            }
            // During a state switch, the page that is the current drop target gets no background
            // when coming from all-apps, or when going from spring-loaded back to normal.
            if (workspace.isSwitchingState) {
                if (mLauncher.isFromState(LauncherState.ALL_APPS) &&
                    workspace.getCurrentDropLayoutIndex() == dropPageIndex
                ) {
                    return 0
                }
                if (mLauncher.isFromState(LauncherState.SPRING_LOADED) &&
                    mLauncher.isInState(LauncherState.NORMAL)
                ) {
                    if (workspace.getCurrentDropLayoutIndex() == dropPageIndex) {
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG, "drawBackground : fast switch " + 0)
                        }
                        return 0
                    }
                }
            }
            val scrollX: Int = workspace.getScrollX()
            // A page whose left edge differs from scrollX plus page spacing minus 1 is shifted by
            // that difference times the drag tip scale, rounded; for example, a difference of 39
            // with a scale of 0.9 moves the canvas 35 px.
            val currentItemOffset: Int = scrollX + workspace.getPageSpacing() - 1
            if ((mCellLayout as View).getLeft() != currentItemOffset) {
                val offset: Float = ((mCellLayout as View).getLeft() - currentItemOffset).toFloat()
                val moveOffset: Float = CellLayout.getDragTipScale(mLauncher) * offset
                canvas.translate(moveOffset.roundToInt().toFloat(), 0f)
            }
            // Alpha values 0 to 3 draw nothing and return 0, which skips nearly invisible
            // rectangles.
            if (alpha > DRAG_BG_SHOW_THRESHOLD) {
                if (!AnimationConstant.isAnimatorRunning(mBackgroundAnim)) {
                    mRenderParam.alpha = alpha
                }
                mPaint.alpha = mRenderParam.alpha
                canvas.drawRoundRect(
                    0f,
                    0f,
                    (mCellLayout as View).getWidth().toFloat(),
                    (mCellLayout as View).getHeight().toFloat(),
                    mRadius,
                    mRadius,
                    mPaint,
                )
                // Returns the computed alpha even when the paint used the animated value kept in
                // mRenderParam.
                return alpha
            }
        }
        return 0
    }

    override fun isAnimating(): Boolean {
        return AnimationConstant.isAnimatorRunning(mBackgroundAnim)
    }

    override fun animateBackground(
        showBg: Boolean,
        forceAnim: Boolean,
        isForTwoPanel: Boolean,
    ) {
        // By operator precedence this returns early when the background is already fully shown and
        // showing is requested without force, or at any time for two-panel use; both cases only
        // redraw.
        if (!forceAnim && mPaint.alpha == MAX_ALPHA && showBg || isForTwoPanel) {
            mCellLayout?.invalidate()
            return
        }
        val values =
            intArrayOf(
                if (showBg) 0 else MAX_ALPHA,
                if (showBg) MAX_ALPHA else 0,
            )
        // The paint jumps to the start value at once, so the first frame does not show the old
        // alpha.
        mPaint.alpha = values[0]
        // A running animator is cancelled first so two animators never drive the same property.
        if (AnimationConstant.isAnimatorRunning(mBackgroundAnim)) {
            mBackgroundAnim?.cancel()
            mBackgroundAnim = null
        }
        mBackgroundAnim =
            ObjectAnimator.ofInt(
                mCellLayout,
                PAINT_ALPHA,
                values[0],
                values[1],
            )
        mBackgroundAnim!!.setDuration(DURATION)
        mBackgroundAnim!!.interpolator = AnimationConstant.PATH_INTERPOLATOR_7
        mBackgroundAnim!!.start()
    }

    /**
     * Does nothing here, so a running background animator carries on to its end value.
     */
    override fun cancelAnimation() {
        // none
    }

    companion object {
        private const val TAG = "SinglePanelCellLayoutBgRender"
        private const val DRAG_BG_SHOW_THRESHOLD = 3
        /**
         * Paint alpha uses the 0 to 255 range, so 51 is 20 percent opacity.
         */
        private const val MAX_ALPHA = 51
        private const val DURATION = 450L
    }
}

/*
 * Adjusts the swipe-up close animations (shrinking into a mini window or into a split slot) for a
 * foldable screen while it is unfolded. Most overrides first call
 * ScreenUtils.isFoldScreenExpanded(): when folded they hand the call to the large-screen parent,
 * and when unfolded they compute their own geometry. For the mini window, crop size and offsets
 * come from dimension resources, then feed the target-bounds, crop-rect and zoom-rect updates,
 * which all branch on isTaskLandscape(). Those methods dereference mHost with !!, so it must be
 * set before any of them runs.
 */
package com.android.quickstep

import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.graphics.RectF
import android.util.Pair
import com.android.common.config.AnimationConstant
import com.android.common.util.DisplayDensityUtils
import com.android.common.util.ScreenUtils
import com.android.launcher3.R
import com.android.launcher3.ResourceUtils
import com.android.launcher3.touch.PagedOrientationHandler
import com.oplus.quickstep.multiwindow.FlexibleWindowReflectManager

class SwipeUpHandlerExtFoldScreenImpl : SwipeUpHandlerExtLargeScreenImpl() {

    override fun applyIconRectOffset(
        orientationHandler: PagedOrientationHandler,
        iconRect: RectF,
        offset: Float,
        rotation: Int,
    ) {
        // When folded, the parent's offset logic applies; when unfolded, the orientation handler
        // is called directly and the parent is skipped.
        if (!ScreenUtils.isFoldScreenExpanded()) {
            return super.applyIconRectOffset(
                orientationHandler, iconRect, offset, rotation
            )
        }
        orientationHandler.applyIconRectOffset(iconRect, offset, rotation)
    }

    override fun getAnimOrientationHandler(
        windRect: RectF,
        startRect: RectF,
        iconRect: RectF,
    ): Pair<PagedOrientationHandler, Float> {
        // Ignores startRect and does not check the fold state, so the choice rests only on the
        // window and icon rects.
        return AnimationConstant.getAnimOrientationHandler(windRect, iconRect)
    }

    override fun getAngleInCreateAnimateMiniWindow(): Float {
        return if (!ScreenUtils.isFoldScreenExpanded()) {
            super.getAngleInCreateAnimateMiniWindow()
        } else 0f
    }

    override fun getCropHeightInCreateAnimateMiniWindow(): Float {
        if (!ScreenUtils.isFoldScreenExpanded()) {
            return super.getCropHeightInCreateAnimateMiniWindow()
        }
        // A landscape task swaps the two fold dimensions, so the crop height comes from the width
        // resource; getCropWidthInCreateAnimateMiniWindow mirrors this.
        return mHost!!.mContext.resources.getDimension(
            if (isTaskLandscape()) R.dimen.mini_window_fold_width
            else R.dimen.mini_window_fold_height
        )
    }

    override fun getCropWidthInCreateAnimateMiniWindow(): Float {
        if (!ScreenUtils.isFoldScreenExpanded()) {
            return super.getCropWidthInCreateAnimateMiniWindow()
        }
        return mHost!!.mContext.resources.getDimension(
            if (isTaskLandscape()) R.dimen.mini_window_fold_height
            else R.dimen.mini_window_fold_width
        )
    }

    override fun getPagedOrientationHandler(startRect: RectF): PagedOrientationHandler {
        return if (!ScreenUtils.isFoldScreenExpanded()) {
            super.getPagedOrientationHandler(startRect)
        } else if (startRect.width() > startRect.height()) {
            PagedOrientationHandler.LANDSCAPE
        } else PagedOrientationHandler.PORTRAIT
    }

    override fun getRightOffsetInCreateAnimateMiniWindow(): Float {
        if (!ScreenUtils.isFoldScreenExpanded()) {
            return super.getRightOffsetInCreateAnimateMiniWindow()
        }
        val leftRightLimitInMini =
            FlexibleWindowReflectManager.getLeftRightLimitInMini(mHost!!.mActivity)
        // A nonzero limit from FlexibleWindowReflectManager wins; zero falls back to the dimension
        // resolved at the system DPI.
        return if (leftRightLimitInMini != 0) {
            leftRightLimitInMini.toFloat()
        } else {
            ResourceUtils.getDimensionPx(
                mHost!!.mActivity, R.dimen.mini_window_fold_rect_right_offset,
                DisplayDensityUtils.getDpiFromSystemResource()
            ).toFloat()
        }
    }

    override fun getTopOffsetInCreateAnimateMiniWindow(): Float {
        // Unlike its siblings, this has no fold check and applies in both states.
        return ResourceUtils.getDimensionPx(
            mHost!!.mActivity, R.dimen.mini_window_fold_rect_top_offset,
            DisplayDensityUtils.getDpiFromSystemResource()
        ).toFloat()
    }

    override fun isLandscape(): Boolean {
        // While unfolded the screen never counts as landscape, whatever the parent would report.
        return if (ScreenUtils.isFoldScreenExpanded()) {
            false
        } else super.isLandscape()
    }

    override fun isTaskLandscape(): Boolean {
        if (!ScreenUtils.isFoldScreenExpanded()) {
            return super.isTaskLandscape()
        }
        // Any null along the task chain falls back to UNSPECIFIED, which is not a fixed landscape
        // orientation, so the task is then treated as portrait.
        val orientation = mHost!!.mGestureState?.runningTask?.topTask?.topActivityInfo?.screenOrientation ?: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        return ActivityInfo.isFixedOrientationLandscape(orientation)
    }

    override fun offsetZoomWindowRectBottom(tmpSrc: RectF) {
        if (!ScreenUtils.isFoldScreenExpanded()) {
            return
        }
        // Sets the bottom to an absolute value rather than shifting it. When folded, tmpSrc is
        // left untouched.
        tmpSrc.bottom = mHost!!.mContext.resources.getDimension(R.dimen.mini_window_fold_height)
    }

    override fun setTaskViewSimulatorScroll() {

    }

    override fun updateIconRectCrop(
        orientationHandler: PagedOrientationHandler, rectF: RectF?,
        windowCropRect: Rect, scale: Float, rotation: Int, isOpening: Boolean,
    ) {
        // In both branches the isOpening argument is dropped and false is passed on.
        if (!ScreenUtils.isFoldScreenExpanded()) {
            return super.updateIconRectCrop(
                orientationHandler, rectF, windowCropRect, scale, rotation, false
            )
        }
        orientationHandler.updateIconRectCrop(rectF, windowCropRect, scale, rotation, false)
    }

    override fun updateTargetBoundsInCreateAnimateMiniWindow(
        targetBounds: RectF, closeWindowRect: RectF, cropWidth: Float,
        cropHeight: Float, angle: FloatArray, topOffset: Float, rightOffset: Float,
    ) {
        if (!ScreenUtils.isFoldScreenExpanded()) {
            return super.updateTargetBoundsInCreateAnimateMiniWindow(
                targetBounds, closeWindowRect, cropWidth, cropHeight, angle, topOffset, rightOffset
            )
        }
        // Landscape example: a closing window 1000 wide with cropWidth 400 scales by 0.4, so a
        // 1000-wide target becomes 400 wide with left = 600 − rightOffset. Only this branch resets
        // angle[0].
        if (isTaskLandscape()) {
            targetBounds.scale(cropWidth / closeWindowRect.width())
            targetBounds.offsetTo(
                closeWindowRect.width() - targetBounds.width() - rightOffset,
                topOffset
            )
            angle[0] = 0f
        } else {
            // Portrait task: only half of the window width is shown in the mini window
            targetBounds.scale(cropWidth / (closeWindowRect.width() / 2))
            targetBounds.offsetTo(
                closeWindowRect.width() - targetBounds.width() / 2 - rightOffset,
                topOffset
            )
        }
    }

    override fun updateTargetBoundsInCreateAnimateSplit(
        targetBounds: RectF, closeWindowRect: RectF, minimizedRect: Rect?,
        displayRotation: Int,
    ) {
        if (!ScreenUtils.isFoldScreenExpanded()) {
            return super.updateTargetBoundsInCreateAnimateSplit(
                targetBounds, closeWindowRect, minimizedRect, displayRotation
            )
        }
        // The scale is minimized height over window height, or 1 when there is no minimized rect.
        val targetWidthDivideScale =
            minimizedRect?.let { it.height() / closeWindowRect.height() } ?: 1f
        targetBounds.set(closeWindowRect)
        targetBounds.scale(targetWidthDivideScale)
        minimizedRect?.let {
            targetBounds.set(
                targetBounds.left, targetBounds.top, targetBounds.right, targetBounds.bottom
            )
            // If the scaled rect starts at the origin, this puts its right edge on it.right and
            // its top on it.top. Example: a 1000×2000 window with minimized height 400 scales by
            // 0.2 to 200×400; with right 900 and top 100 it ends at 700..900, 100..500.
            targetBounds.offset(
                -targetBounds.width() + it.right, it.top.toFloat()
            )
        }
    }

    override fun updateTargetCropRectInCreateAnimateMiniWindow(
        targetCropRect: Rect,
        closeWindowRect: RectF,
        cropWidth: Float,
        cropHeight: Float,
    ) {
        if (!ScreenUtils.isFoldScreenExpanded()) {
            return super.updateTargetCropRectInCreateAnimateMiniWindow(
                targetCropRect, closeWindowRect, cropWidth, cropHeight
            )
        }
        if (isTaskLandscape()) {
            // The crop keeps only the window height that matches the crop's aspect. Example: a
            // 1000×1600 window with a 400×300 crop keeps 1000/400×300 = 750 px, so the bottom
            // drops by 850.
            targetCropRect.bottom -=
                (closeWindowRect.height() - closeWindowRect.width() / cropWidth * cropHeight).toInt()
        } else {
            // The portrait case uses half the window width. With the same numbers it keeps 375 px
            // of height (the bottom drops by 1225), and the right edge drops by 500, leaving only
            // the left half.
            targetCropRect.bottom -= (closeWindowRect.height() - closeWindowRect.width() / 2 / cropWidth * cropHeight).toInt()
            targetCropRect.right -= (closeWindowRect.width() / 2).toInt()
        }
    }

    override fun updateTmpSrc(tmpSrc: RectF) {
        if (!ScreenUtils.isFoldScreenExpanded()) {
            return
        }
        // When unfolded this uses the landscape mini-window height, whatever the task orientation;
        // when folded it does nothing.
        tmpSrc.bottom = mHost!!.mContext.resources.getDimension(R.dimen.mini_window_landscape_height)
    }

    override fun updateZoomWindowRectInCreateAnimateMiniWindow(
        targetCropRect: Rect, targetBounds: RectF, zoomWindowRect: Rect,
        closeWindowRect: RectF, cropWidth: Float, cropHeight: Float,
        topOffset: Float, rightOffset: Float,
    ) {
        super.updateZoomWindowRectInCreateAnimateMiniWindow(
            targetCropRect, targetBounds, zoomWindowRect, closeWindowRect,
            cropWidth, cropHeight, topOffset, rightOffset
        )
        // The parent's result always applies first. Only an unfolded portrait task then narrows
        // the zoom rect to exactly cropWidth from its left edge.
        if (isTaskLandscape() || !ScreenUtils.isFoldScreenExpanded()) {
            return
        }
        zoomWindowRect.right = (zoomWindowRect.left + cropWidth).toInt()
    }
}

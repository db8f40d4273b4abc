/*
 * Computes the geometry a swiped-up or closing window animates with on a tablet: the paged
 * orientation handler that drives the icon rect, the go-home region, and the target bounds, crop
 * and zoom rects for the mini-window and split close animations. Several overrides branch on
 * ScreenUtils.isTabletInWideSize(). In wide size they call the orientation handler directly,
 * picking landscape or portrait from the start rect's shape; otherwise they defer to the
 * large-screen superclass. The mini-window steps share one rule: they use the height ratio when
 * cropWidth < cropHeight and the width ratio otherwise, which keeps target bounds, crop and zoom
 * rect in step. The resource getters need mHost to be set, because !! throws otherwise.
 */
package com.android.quickstep

import android.graphics.Rect
import android.graphics.RectF
import android.util.Pair
import com.android.common.util.DisplayDensityUtils
import com.android.common.util.ScreenUtils
import com.android.launcher3.R
import com.android.launcher3.ResourceUtils
import com.android.launcher3.touch.PagedOrientationHandler
import kotlin.math.abs

class SwipeUpHandlerExtTabletImpl : SwipeUpHandlerExtLargeScreenImpl() {

    companion object {

        private const val GO_HOME_REGION_LEFT_INSET_FRACTION = 0.15f
        private const val GO_HOME_REGION_RIGHT_INSET_FRACTION = 0.15f
        private const val GO_HOME_REGION_TOP_INSET_FRACTION = 0.0f
        private const val GO_HOME_REGION_BOTTOM_INSET_FRACTION = 0.15f
    }

    override fun applyIconRectOffset(
        orientationHandler: PagedOrientationHandler,
        iconRect: RectF,
        offset: Float,
        rotation: Int,
    ) {
        if (ScreenUtils.isTabletInWideSize()) {
            orientationHandler.applyIconRectOffset(iconRect, offset, rotation)
        } else {
            super.applyIconRectOffset(orientationHandler, iconRect, offset, rotation)
        }
    }

    /**
     * Returns the handler chosen by getPagedOrientationHandler, together with the gap between the
     * window height and the height the window width would have at the icon's aspect. For a
     * 1000x800 window and a 100x100 icon this is |800 - 1000| = 200.
     */
    override fun getAnimOrientationHandler(windRect: RectF, startRect: RectF, iconRect: RectF): Pair<PagedOrientationHandler, Float> {
        val orientationHandler = getPagedOrientationHandler(startRect)
        val height = windRect.height()
        val width = windRect.width()
        val wh = abs(height - width * iconRect.height() / iconRect.width())
        return Pair(orientationHandler, wh)
    }

    /**
     * In wide size the height and width getters read each other's dimens, so the mini-window crop
     * turns with the screen.
     */
    override fun getCropHeightInCreateAnimateMiniWindow(): Float =
        mHost!!.mContext.resources.getDimension(if (ScreenUtils.isTabletInWideSize()) R.dimen.mini_window_pad_rect_width else R.dimen.mini_window_pad_rect_height)

    override fun getCropWidthInCreateAnimateMiniWindow(): Float =
        mHost!!.mContext.resources.getDimension(if (ScreenUtils.isTabletInWideSize()) R.dimen.mini_window_pad_rect_height else R.dimen.mini_window_pad_rect_width)

    /**
     * Insets 15% from left, right and bottom and nothing from the top. In portrait with realWidth
     * 1000 and realHeight 2000 this gives (150, 0, 850, 1700). In landscape the horizontal edges
     * come from realHeight and the vertical ones from realWidth.
     */
    override fun getGoHomeRegion(realHeight: Int, realWidth: Int): RectF {
        return if (isLandscape()) {
            RectF(
                realHeight * GO_HOME_REGION_LEFT_INSET_FRACTION,
                realWidth * GO_HOME_REGION_TOP_INSET_FRACTION,
                realHeight * (1 - GO_HOME_REGION_RIGHT_INSET_FRACTION),
                realWidth * (1 - GO_HOME_REGION_BOTTOM_INSET_FRACTION)
            )
        } else {
            RectF(
                realWidth * GO_HOME_REGION_LEFT_INSET_FRACTION,
                realHeight * GO_HOME_REGION_TOP_INSET_FRACTION,
                realWidth * (1 - GO_HOME_REGION_RIGHT_INSET_FRACTION),
                realHeight * (1 - GO_HOME_REGION_BOTTOM_INSET_FRACTION)
            )
        }
    }


    override fun getPagedOrientationHandler(startRect: RectF): PagedOrientationHandler {
        return if (ScreenUtils.isTabletInWideSize()) {
            if (startRect.width() > startRect.height()) {
                PagedOrientationHandler.LANDSCAPE
            } else {
                PagedOrientationHandler.PORTRAIT
            }
        } else {
            super.getPagedOrientationHandler(startRect)
        }
    }

    override fun getRightOffsetInCreateAnimateMiniWindow(): Float =
        ResourceUtils.getDimensionPx(mHost!!.mActivity, R.dimen.mini_window_pad_rect_offset_right, DisplayDensityUtils.getDpiFromSystemResource()).toFloat()

    override fun getTopOffsetInCreateAnimateMiniWindow(): Float =
        ResourceUtils.getDimensionPx(mHost!!.mActivity, R.dimen.mini_window_pad_rect_offset, DisplayDensityUtils.getDpiFromSystemResource()).toFloat()

    /**
     * Display rotations 1 and 3 count as landscape. A missing host, device state or rotation
     * helper gives false.
     */
    override fun isLandscape(): Boolean {
        val integer = mHost?.mDeviceState?.getRotationTouchHelper()?.getDisplayRotation()
        return (integer == 1 || integer == 3)
    }

    override fun updateIconRectCrop(
        orientationHandler: PagedOrientationHandler,
        rectF: RectF?,
        windowCropRect: Rect,
        scale: Float,
        rotation: Int,
        isOpening: Boolean,
    ) {
        if (ScreenUtils.isTabletInWideSize()) {
            orientationHandler.updateIconRectCrop(rectF, windowCropRect, scale, rotation, false)
        } else {
            super.updateIconRectCrop(orientationHandler, rectF, windowCropRect, scale, rotation, false)
        }
    }

    override fun updateTargetBoundsInCreateAnimateMiniWindow(
        targetBounds: RectF,
        closeWindowRect: RectF,
        cropWidth: Float,
        cropHeight: Float,
        angle: FloatArray,
        topOffset: Float,
        rightOffset: Float,
    ) {
        // Scales along the crop's longer side. A 1000x2000 closeWindowRect with a 300x500 crop
        // gives 500 / 2000 = 0.25. The offset then puts the left edge at 1000 - 300 - rightOffset,
        // so a crop-wide box ends rightOffset from the right edge, topOffset down.
        val scale =
            if (cropWidth < cropHeight) {
                cropHeight / closeWindowRect.height()
            } else {
                cropWidth / closeWindowRect.width()
            }
        targetBounds.scale(scale)
        targetBounds.offsetTo(closeWindowRect.width() - cropWidth - rightOffset, topOffset)
    }

    override fun updateTargetBoundsInCreateAnimateSplit(
        targetBounds: RectF,
        closeWindowRect: RectF,
        minimizedRect: Rect?,
        displayRotation: Int,
    ) {
        // Rotations other than 0 to 3 leave targetBounds unchanged. A null minimizedRect gives
        // scale 1, so the bounds end as a copy of closeWindowRect.
        when (displayRotation) {

            1,3 -> {
                val scale = if (minimizedRect != null) minimizedRect.height() / closeWindowRect.height() else 1f
                targetBounds.set(closeWindowRect)
                targetBounds.scale(scale)
                if (minimizedRect != null) {
                    targetBounds.set(targetBounds.left, targetBounds.top, targetBounds.right, targetBounds.bottom)
                    // For a closeWindowRect at the origin, this shift lands the right edge on
                    // minimizedRect.right and moves the top down by minimizedRect.top.
                    targetBounds.offset(
                        -targetBounds.width() + minimizedRect.right,
                        minimizedRect.top.toFloat()
                    )
                }
            }

            0,2 -> {
                val scale = if (minimizedRect != null) minimizedRect.width() / closeWindowRect.width() else 1f
                targetBounds.set(closeWindowRect)
                targetBounds.scale(scale)
                if (minimizedRect != null) {
                    // Takes the minimized rect's horizontal span and bottom, and sets top to
                    // bottom minus the scaled height, so the height stays as scaled.
                    targetBounds.set(
                        minimizedRect.left.toFloat(),
                        -(targetBounds.height() - minimizedRect.bottom),
                        minimizedRect.right.toFloat(),
                        minimizedRect.bottom.toFloat()
                    )
                }
            }
        }
    }

    override fun updateTargetCropRectInCreateAnimateMiniWindow(
        targetCropRect: Rect,
        closeWindowRect: RectF,
        cropWidth: Float,
        cropHeight: Float,
    ) {
        // Trims the crop so its aspect matches the crop size. A 1200x1000 closeWindowRect with a
        // 300x500 crop cuts 1200 - 1000 * 0.6 = 600 off the right; the other branch trims the
        // bottom the same way.
        if (cropWidth < cropHeight) {
            targetCropRect.right -= (closeWindowRect.width() - closeWindowRect.height() * (cropWidth / cropHeight)).toInt()
        } else {
            targetCropRect.bottom -= (closeWindowRect.height() - closeWindowRect.width() * (cropHeight / cropWidth)).toInt()
        }
    }

    override fun updateZoomWindowRectInCreateAnimateMiniWindow(
        targetCropRect: Rect,
        targetBounds: RectF,
        zoomWindowRect: Rect,
        closeWindowRect: RectF,
        cropWidth: Float,
        cropHeight: Float,
        topOffset: Float,
        rightOffset: Float,
    ) {
        // Moves the trimmed crop to the origin and scales it by the ratio of targetBounds to the
        // close window, using the same axis rule as the bounds step. It then pins the rect
        // rightOffset from the right and topOffset from the top, and roundOut writes the enclosing
        // integer rect into zoomWindowRect.
        val rectF = RectF(targetCropRect)
        rectF.offsetTo(0f, 0f)
        val scale = if (cropWidth < cropHeight) {
            targetBounds.height() / closeWindowRect.height()
        } else {
            targetBounds.width() / closeWindowRect.width()
        }
        rectF.scale(scale)
        rectF.offsetTo(closeWindowRect.width() - rectF.width() - rightOffset, topOffset)
        rectF.roundOut(zoomWindowRect)
    }
}

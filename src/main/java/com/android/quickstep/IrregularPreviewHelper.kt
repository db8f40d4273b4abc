/*
 * Fits a task thumbnail that does not fill its preview canvas, using three values kept across
 * calls: a scale and a vertical and a horizontal offset. calculateThumbnailScale or
 * setThumbnailScale must run first, since positioning and clipping read the stored scale.
 * calculateThumbnailPositon then posts centring offsets onto the matrix, and clipIrregularCanvas
 * clips with them. A stored scale of zero marks the regular path, where positioning adds no
 * offset.
 */
package com.android.quickstep

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.systemui.shared.recents.model.ThumbnailData
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.OplusTaskUtils
import com.oplus.wrapper.app.WindowConfiguration

class IrregularPreviewHelper {
    /**
     * Stays zero unless the irregular branch of calculateThumbnailScale or setThumbnailScale sets
     * it.
     */
    private var mThumbnailScale = 0f
    /**
     * Vertical centring gap, reused as the top and bottom clip inset.
     */
    var mTopTranslate = 0f
    /**
     * Horizontal centring gap, reused as the left and right clip inset.
     */
    private var mRightTranslate = 0f

    /**
     * Flip devices only: true for a fullscreen thumbnail whose longer side, once scaled, is below
     * the canvas's longer side, with a scale that is neither 0 nor 1; e.g. a 2400-tall bitmap at
     * 0.5 gives 1200, which is under a 1600 canvas, so the result is true.
     */
    private fun needClipForFlipDevice(
        width: Float,
        height: Float,
        thumbnailData: ThumbnailData?
    ): Boolean {
        return if (!AppFeatureUtils.isFlipDevice()) {
            false
        } else thumbnailData?.thumbnail != null && thumbnailData.thumbnail!!
            .let { bitmap ->
                val bitmapHeight = bitmap.height
                val bitmapWidth = thumbnailData.thumbnail?.width ?: return@let false
                val isIrregular =
                    (if (bitmapHeight < bitmapWidth) bitmapWidth else bitmapHeight) * mThumbnailScale < height.coerceAtLeast(width) &&
                        thumbnailData.windowingMode == WindowConfiguration.WINDOWING_MODE_FULLSCREEN && (0f != mThumbnailScale) && (1f != mThumbnailScale)
                isIrregular
            }
    }

    fun calculateThumbnailPositon(
        thumbnailBounds: Rect, thumbnailData: ThumbnailData,
        canvasWidth: Int, canvasHeight: Int, matrix: Matrix, isOrientationDifferent: Boolean
    ) {
        val displayingMode = thumbnailData.windowingMode
        val flexibleDisplayingMode = thumbnailData.flexibleWindowMode
        // The first branch runs when the scale is zero or when none of these holds: mode 100 or
        // flexible mode 1; mode 6 or flexible mode 2 outside a group; an in-canvas thumbnail on a
        // fold screen.
        if (displayingMode != 100 && flexibleDisplayingMode != 1 && (displayingMode != 6 && flexibleDisplayingMode != 2 || thumbnailData.isInGrounp) && (!AppFeatureUtils.isFoldScreen() || !thumbnailData.isInCanvas) || 0.0f == mThumbnailScale) {
            mRightTranslate = 0.0f
            if (needClipForFlipDevice(
                    canvasWidth.toFloat(),
                    canvasHeight.toFloat(),
                    thumbnailData
                )
            ) {
                // E.g. canvas height 1000, bounds height 1600 and scale 0.5 give (1000 - 800) / 2
                // = 100.
                mTopTranslate = (canvasHeight.toFloat() - thumbnailBounds.height() * mThumbnailScale) / 2
                matrix.postTranslate(0.0f, mTopTranslate)
            } else {
                mTopTranslate = 0.0f
            }
        } else {
            // A differing orientation on an unexpanded device swaps the bounds width and height
            // for centring.
            if (isOrientationDifferent && !ScreenUtils.isFoldScreenExpanded()) {
                mTopTranslate = (canvasHeight.toFloat() - thumbnailBounds.width() * mThumbnailScale) / 2
                mRightTranslate = (canvasWidth.toFloat() - thumbnailBounds.height() * mThumbnailScale) / 2f
            } else {
                mTopTranslate = (canvasHeight.toFloat() - thumbnailBounds.height() * mThumbnailScale) / 2
                mRightTranslate = (canvasWidth.toFloat() - thumbnailBounds.width() * mThumbnailScale) / 2f
            }
            matrix.postTranslate(mRightTranslate, mTopTranslate)
        }
        if (thumbnailData.isInCanvas) {
            LogUtils.i(
                TAG, "calculateThumbnailPositon: mTopTranslate=" + mTopTranslate +
                    ", mRightTranslate=" + mRightTranslate + " canvasWidth=" + canvasWidth +
                    ", thumbnailBounds=" + thumbnailBounds + ", mThumbnailScale=" + mThumbnailScale +
                    ", matrix=" + matrix
            )
        }
    }

    fun calculateThumbnailScale(
        thumbnailData: ThumbnailData, targetW: Float, availableWidth: Float,
        croppedWidth: Float, canvasWidth: Float, scale: Float
    ): Float {
        val targetWidthTemp =
            if (ScreenUtils.isFoldScreenExpanded()) canvasWidth else targetW
        // Reset so that a full-screen thumbnail leaves the scale at zero and later calls take the
        // regular path.
        mThumbnailScale = 0f
        // The irregular branch divides by the available width and stores the result; e.g. target
        // 500, available 1000 and scale 1 give 0.5.
        return if (!OplusTaskUtils.isThumbnailNotFullScreen(thumbnailData) && !(availableWidth > croppedWidth && AppFeatureUtils.isFlipDevice())) {
            targetWidthTemp / (croppedWidth * scale)
        } else {
            (targetWidthTemp / (availableWidth * scale)).also {
                mThumbnailScale = it
            }
        }
    }

    fun clipIrregularCanvas(
        canvas: Canvas, x: Float, y: Float, width: Float, height: Float,
        thumbnailData: ThumbnailData?
    ) {
        if (thumbnailData?.thumbnail != null) {
            val h = thumbnailData.thumbnail!!.height * mThumbnailScale
            // These cases inset all four sides by the centring offsets; width and height act as
            // the right and bottom edges.
            if (thumbnailData.windowingMode == 100 || thumbnailData.flexibleWindowMode == 1 || (AppFeatureUtils.isFoldScreen() && thumbnailData.isInCanvas && mThumbnailScale != 0.0f)) {
                canvas.clipRect(
                    x + mRightTranslate, y + mTopTranslate, width - mRightTranslate,
                    height - mTopTranslate
                )
            } else {
                if (thumbnailData.windowingMode == WindowConfiguration.WINDOWING_MODE_SPLIT_SCREEN_SECONDARY && 0.0f != mThumbnailScale) {
                    canvas.clipRect(x, y, width, thumbnailData.thumbnail!!.height * mThumbnailScale)
                }
                if ((thumbnailData.windowingMode == WindowConfiguration.WINDOWING_MODE_MULTI_WINDOW || thumbnailData.flexibleWindowMode == 2) && 0.0f != mThumbnailScale) {
                    val w =
                        (if (thumbnailData.thumbnail != null) thumbnailData.thumbnail!!.width else 0) * mThumbnailScale
                    // A side is clipped only when the scaled bitmap is smaller than the canvas
                    // along it and its offset is positive; e.g. scaled height 600 with offset 200
                    // clips from 200 to 800.
                    val needclipTop = h < height && mTopTranslate > 0.0f
                    val needclipRight = 0.0f != w && w < width && mRightTranslate > 0.0f
                    val clipTop = if (needclipTop) mTopTranslate else y
                    val clipBottom = if (needclipTop) mTopTranslate + h else height
                    val clipLeft = if (needclipRight) x + mRightTranslate else x
                    val clipRight = if (needclipRight) width - mRightTranslate else width
                    if (needclipTop || needclipRight) {
                        canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom)
                    }
                }
                // Flip thumbnails keep only the band holding the vertically centred bitmap.
                if (needClipForFlipDevice(width, height, thumbnailData)) {
                    canvas.clipRect(x, mTopTranslate, width, mTopTranslate + h)
                }
            }
        }
    }

    fun setThumbnailScale(thumbnailScale: Float): Float {
        mThumbnailScale = thumbnailScale
        return mThumbnailScale
    }

    companion object {
        const val TAG = "IrregularPreviewHelper"
    }
}

/*
 * Decides whether a view's rounded corners may be clipped by drawing four thin strips near its
 * corners into reused one-pixel-thick ALPHA_8 bitmaps and checking their alpha. updateBitmap sizes
 * those bitmaps from radius and scale and must run with the same values before canClipCorner, or
 * the size check fails and clipping is allowed by default. Each strip is drawn by translating a
 * shared canvas so the wanted view pixels land at its origin.
 */
package com.android.launcher3.widget.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.View

import com.oplus.basecommon.log.LogUtils

import kotlin.math.ceil

class ClipCornerHelper {
    companion object {
        private const val TAG = "ClipCornerHelper"
        private const val TRANSPARENT_ALPHA = 70
    }

    /**
     * The horizontal stripe is regionSize wide and 1 tall, the vertical one 1 wide and regionSize
     * tall; both stay 1x1 until updateBitmap resizes them.
     */
    private var horizontalStripeBitmap: Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
    private var horizontalStripeCanvas: Canvas = Canvas(horizontalStripeBitmap)
    private var verticalStripeBitmap: Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
    private var verticalStripeCanvas: Canvas = Canvas(verticalStripeBitmap)
    val paint: Paint = Paint()

    init {
        // CLEAR mode makes drawPaint set every pixel to zero alpha, which resetCanvasToTransparent
        // relies on.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    /**
     * 将 view 最右边区域底部部分画在[horizontalStripeBitmap] 上
     *
     * @param view 数据源
     * @param regionSize 水平条纹区域大小
     * @return bitmap
     */
    private fun drawBottomEdgeRight(view: View, regionSize: Int): Bitmap {
        // The bitmap is reused across calls, so earlier pixels are wiped first or they could hide
        // a transparent strip.
        resetCanvasToTransparent(horizontalStripeCanvas)
        val saveCount = horizontalStripeCanvas.save()
        // Row 0 of the bitmap becomes view row height-2 over the last regionSize columns; width
        // 100 with regionSize 7 samples columns 93 to 99.
        horizontalStripeCanvas.translate((-view.width + regionSize).toFloat(), (-view.height + 2).toFloat())
        view.draw(horizontalStripeCanvas)
        // Restoring keeps the translation from building up on the shared canvas in later calls.
        horizontalStripeCanvas.restoreToCount(saveCount)
        return horizontalStripeBitmap
    }

    /**
     * 将 view 最左边区域顶部部分画在[verticalStripeBitmap]
     *
     * @param view 数据源
     * @param regionSize 垂直条纹区域大小
     * @return bitmap
     */
    private fun drawLeftEdgeTop(view: View, regionSize: Int): Bitmap {
        resetCanvasToTransparent(verticalStripeCanvas)
        val saveCount = verticalStripeCanvas.save()
        // Samples view column 1, rows 0 to regionSize-1, one pixel inside the left edge.
        verticalStripeCanvas.translate(-1f, 0f)
        view.draw(verticalStripeCanvas)
        verticalStripeCanvas.restoreToCount(saveCount)
        return verticalStripeBitmap
    }

    private fun drawRightEdgeBottom(view: View, regionSize: Int): Bitmap {
        resetCanvasToTransparent(verticalStripeCanvas)
        val saveCount = verticalStripeCanvas.save()
        // Samples view column width-2 over the bottom regionSize rows.
        verticalStripeCanvas.translate((-view.width + 2).toFloat(), (-view.height + regionSize).toFloat())
        view.draw(verticalStripeCanvas)
        verticalStripeCanvas.restoreToCount(saveCount)
        return verticalStripeBitmap
    }

    private fun drawTopEdgeLeft(view: View, regionSize: Int): Bitmap {
        resetCanvasToTransparent(horizontalStripeCanvas)
        val saveCount = horizontalStripeCanvas.save()
        // Samples view row 1 over columns 0 to regionSize-1.
        horizontalStripeCanvas.translate(0f, -1f)
        view.draw(horizontalStripeCanvas)
        horizontalStripeCanvas.restoreToCount(saveCount)
        return horizontalStripeBitmap
    }

    /**
     * 获取绘制区域大小
     *
     * @param radius 圆角半径
     * @param scale 缩放比例
     * @return RegionSize
     */
    private fun getRangeSize(radius: Float, scale: Float): Int {
        // -1 never matches a bitmap size, so canClipCorner then allows clipping and updateBitmap
        // skips resizing.
        if (scale == 0f || scale.isInfinite() || scale.isNaN()) {
            return -1
        }
        // Radius 20 at scale 3 gives ceil(6.67) = 7 pixels.
        return ceil(radius / scale).toInt()
    }

    /**
     * A null bitmap counts as all transparent; the scan stops at the first pixel above the
     * threshold.
     */
    private fun isAllTransparent(bitmap: Bitmap?): Boolean {
        if (bitmap != null) {
            var y = 0
            val maxY = bitmap.height
            while (y < maxY) {
                var x = 0
                val maxX = bitmap.width
                while (x < maxX) {
                    if (!isTransParent(bitmap, x, y)) {
                        return false
                    }
                    x++
                }
                y++
            }
        }
        return true
    }

    private fun isTransParent(bitmap: Bitmap, x: Int, y: Int): Boolean {
        // Alpha 70 counts as transparent, 71 does not.
        return Color.alpha(bitmap.getPixel(x, y)) <= TRANSPARENT_ALPHA
    }

    private fun resetCanvasToTransparent(canvas: Canvas) {
        canvas.drawPaint(paint)
    }

    /**
     * 检查是否可以裁剪小部件的圆角：
     * 1. 根据圆角半径和缩放比例取四条边靠近角的条带区域
     * 2. 将该区域绘制为bitmap
     * 3. 遍历bitmap所有像素，若某个条带区域全部透明，则不能裁切
     *
     * @param view 数据源
     * @param radius 圆角半径
     * @param scale 缩放比例
     * @return 可以裁剪
     */
    fun canClipCorner(view: View?, radius: Float, scale: Float): Boolean {
        if (view == null || radius == 0f) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "canClipCorner get null params")
            }
            // 默认直接裁剪
            return true
        }
        val clipRegionSize = getRangeSize(radius, scale)
        // Sizes differ when updateBitmap was not run for this radius and scale, or scale was
        // invalid; clipping is then allowed.
        if (clipRegionSize != verticalStripeBitmap.height
            || clipRegionSize != horizontalStripeBitmap.width
        ) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "canClipCorner RegionSize not match bitmap size")
            }
            return true
        }

        // The first fully transparent strip returns false; all four need visible content for true.
        if (isAllTransparent(drawLeftEdgeTop(view, clipRegionSize))) {
            return false
        }
        if (isAllTransparent(drawRightEdgeBottom(view, clipRegionSize))) {
            return false
        }
        if (isAllTransparent(drawTopEdgeLeft(view, clipRegionSize))) {
            return false
        }
        return !isAllTransparent(drawBottomEdgeRight(view, clipRegionSize))
    }

    /**
     * Resizes both stripes to ceil(radius/scale) so the matching canClipCorner passes its size
     * check; sizes below 1 leave them as they are.
     */
    fun updateBitmap(radius: Float, scale: Float) {
        val rangeSize = getRangeSize(radius, scale)
        if (rangeSize < 1) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "updateBitmap bitmap width and height must be > 0")
            }
            return
        }
        if (rangeSize != verticalStripeBitmap.height) {
            // The old bitmap is recycled and a new Canvas built, since a Canvas stays bound to the
            // bitmap it was created on.
            verticalStripeBitmap.recycle()
            verticalStripeBitmap = Bitmap.createBitmap(1, rangeSize, Bitmap.Config.ALPHA_8)
            verticalStripeCanvas = Canvas(verticalStripeBitmap)
        }
        if (rangeSize != horizontalStripeBitmap.width) {
            horizontalStripeBitmap.recycle()
            horizontalStripeBitmap = Bitmap.createBitmap(rangeSize, 1, Bitmap.Config.ALPHA_8)
            horizontalStripeCanvas = Canvas(horizontalStripeBitmap)
        }
    }
}

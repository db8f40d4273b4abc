/*
 * Builds a floating icon view that fills a design area larger than the icon. The icon sits in the
 * square chosen by calculateIconBounds, which by default is at the origin, and the rest of the
 * area is filled by stretching edge rows or columns sampled from the icon. setDrawable first makes
 * the bitmap readable, then asks getRowExtendedDrawable (height cropped) or
 * getColumnExtendedDrawable (width cropped) for left, middle and right pieces of the bottom/end
 * edge and the top/start edge. When both side pieces exist, the two bounds helpers split each band
 * at the scaled middle markers; otherwise getMiddleBgDrawableOnly stretches the middle piece
 * across the whole band. onDraw paints the top pieces, then the bottom pieces, then the icon over
 * both bands.
 */
package com.android.launcher3.anim.floatingdrawable

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import com.android.common.config.ConfigLogUtils
import com.android.common.util.DisplayDensityLogger
import com.android.launcher3.DeviceProfile
import com.android.launcher3.icons.FastBitmapDrawable
import com.oplus.basecommon.log.LogUtils
import m1.LogBooleanHelper
import z9.FloatMath

open class IconDrawableView : AbsDrawableView {
    companion object {
        private const val TAG = "IconDrawableView"

        /**
         * 最后一列中间像素的alpha值小于此值时，认为最后一列可能是空白列
         */
        private const val NEED_CROP_SIDE_LIMIT = 179
    }

    /**
     * 取底部行时距离底边的偏移
     */
    private val rowOffset = 2

    /**
     * 取右侧列时距离右边的偏移
     */
    private val columnOffset = 2

    /**
     * 最后一列可能为空白时，右侧延伸块向左收缩的像素数
     */
    private var cropOffset: Int = 0

    /**
     * 原始的icon
     */
    var originalIconDrawable: Drawable? = null

    /**
     * 左下角延申块
     */
    private var btmLeftExtentedDrawable: Drawable? = null

    /**
     * 右下角延申块
     */
    private var btmRightExtentedDrawable: Drawable? = null

    /**
     * 左上角延申块
     */
    private var topLeftExtentedDrawable: Drawable? = null

    /**
     * 右上角延申块
     */
    private var topRightExtentedDrawable: Drawable? = null

    /**
     *  @isBtmOrRight:  为true时计算下半部分的区域，否则计算上半部分的区域
     */
    private fun getDrawableBoundsOnCroppedHeight(
        scaleWidth: Float,
        scaleHeight: Float,
        minScale: Float,
        pos: ExtentedDrawablePosition,
        extentedDrawableSet: ExtentedDrawableSet,
        isBtmOrRight: Boolean,
        iconBounds: Rect
    ): Rect {
        // Although named left, this value is the band's top y. The bottom band starts at the
        // vertical centre of non-square icon bounds, or at half the scaled width when the bounds
        // are square; with the default bounds of side min(width, height), that is the icon's
        // centre when width is the shorter side. The top band starts at 0.
        val left =
            if (isBtmOrRight) {
                if (iconBounds.width() != iconBounds.height()) {
                    iconBounds.top + iconBounds.height() / 2
                } else {
                    scaleWidth.toInt() / 2
                }
            } else {
                0
            }

        // The bottom band reaches the bottom of the design area, and the top band stops at half
        // the scaled width, so with square bounds the two bands meet at the icon's centre.
        val bottom =
            if (isBtmOrRight) {
                scaleHeight.toInt()
            } else {
                scaleWidth.toInt() / 2
            }

        // Splits the band horizontally at the middle markers, which are in source-icon pixels,
        // widened by one pixel each way and then scaled by minScale. E.g. markers 10 and 85 with
        // minScale 2 give LEFT 0..18, MIDDLE 18..172 and RIGHT 172..(width - cropOffset); with
        // width 200 and cropOffset 3, RIGHT ends at 197.
        return when (pos) {
            ExtentedDrawablePosition.LEFT ->
                Rect(0, left, ((extentedDrawableSet.middleStartLeft - 1) * minScale).toInt(), bottom)
            ExtentedDrawablePosition.MIDDLE ->
                Rect(((extentedDrawableSet.middleStartLeft - 1) * minScale).toInt(), left, ((extentedDrawableSet.middleEndRight + 1) * minScale).toInt(), bottom)
            else -> Rect(((extentedDrawableSet.middleEndRight + 1) * minScale).toInt(), left, scaleWidth.toInt() - cropOffset, bottom)
        }
    }

    /**
     * Same split as the height-cropped layout with the axes swapped: the band covers a range of x
     * and is divided along y at the scaled middle markers, and no cropOffset is taken off the last
     * piece.
     */
    private fun getDrawableBoundsOnCroppedWidth(scaleWidth: Float, scaleHeight: Float, minScale: Float, pos: ExtentedDrawablePosition, extentedDrawableSet: ExtentedDrawableSet, isBtmOrRight: Boolean, iconBounds: Rect): Rect {
        // 设置 左边界 和 右边界
        val isNotEqualSquare = iconBounds.width() != iconBounds.height()
        // Although named top, this value is the band's left x. The end-side band starts at the
        // horizontal centre of non-square bounds, or at half the scaled height when the bounds are
        // square; the start-side band starts at 0.
        val top =
            if (isBtmOrRight) {
                if (isNotEqualSquare) {
                    iconBounds.left + iconBounds.width() / 2
                } else {
                    scaleHeight.toInt() / 2
                }
            } else {
                0
            }
        var left = top
        // For the start-side band, left becomes its right edge (see right below) and is set to the
        // same centre position the end-side band starts from, so the two bands meet there.
        if (!isBtmOrRight) {
            if (isNotEqualSquare) {
                left = iconBounds.left + (iconBounds.width()) / 2
            } else {
                left = scaleHeight.toInt() / 2
            }
        }
        val right = if (isBtmOrRight) scaleWidth.toInt() else left
        val bottom = scaleHeight.toInt()
        // E.g. design 300 x 200 with square bounds of side 200: the end-side band covers x
        // 100..300 and the start-side band x 0..100, each cut along y at (middleStartLeft - 1) *
        // minScale and (middleEndRight + 1) * minScale.
        return when (pos) {
            ExtentedDrawablePosition.LEFT -> Rect(top, 0, right, ((extentedDrawableSet.middleStartLeft - 1) * minScale).toInt())
            ExtentedDrawablePosition.MIDDLE -> Rect(top, ((extentedDrawableSet.middleStartLeft - 1) * minScale).toInt(), right, ((extentedDrawableSet.middleEndRight + 1) * minScale).toInt())
            else -> Rect(top, ((extentedDrawableSet.middleEndRight + 1) * minScale).toInt(), right, bottom)
        }
    }

    /**
     * Sets the bounds of each non-null piece in place, using the height- or width-cropped layout,
     * and returns a new set holding the same drawable objects with -1 in place of both middle
     * markers.
     */
    private fun getLeftMiddleRightBgDrawable(cropHeight: Boolean, scaleWidth: Float, scaleHeight: Float, extentedDrawableSet: ExtentedDrawableSet, minScale: Float, isBtmOrRight: Boolean, iconBounds: Rect): ExtentedDrawableSet {
        val leftDrawable = extentedDrawableSet.leftDrawable
        if (leftDrawable != null) {
            leftDrawable.bounds = if (cropHeight) {
                getDrawableBoundsOnCroppedHeight(scaleWidth, scaleHeight, minScale, ExtentedDrawablePosition.LEFT, extentedDrawableSet, isBtmOrRight, iconBounds)
            } else {
                getDrawableBoundsOnCroppedWidth(scaleWidth, scaleHeight, minScale, ExtentedDrawablePosition.LEFT, extentedDrawableSet, isBtmOrRight, iconBounds)
            }
        }
        val middleDrawable = extentedDrawableSet.middleDrawable
        if (middleDrawable != null) {
            middleDrawable.bounds = if (cropHeight) {
                getDrawableBoundsOnCroppedHeight(scaleWidth, scaleHeight, minScale, ExtentedDrawablePosition.MIDDLE, extentedDrawableSet, isBtmOrRight, iconBounds)
            } else {
                getDrawableBoundsOnCroppedWidth(scaleWidth, scaleHeight, minScale, ExtentedDrawablePosition.MIDDLE, extentedDrawableSet, isBtmOrRight, iconBounds)
            }
        }
        val rightDrawable = extentedDrawableSet.rightDrawable
        if (rightDrawable != null) {
            rightDrawable.bounds = if (cropHeight) {
                getDrawableBoundsOnCroppedHeight(scaleWidth, scaleHeight, minScale, ExtentedDrawablePosition.RIGHT, extentedDrawableSet, isBtmOrRight, iconBounds)
            } else {
                getDrawableBoundsOnCroppedWidth(scaleWidth, scaleHeight, minScale, ExtentedDrawablePosition.RIGHT, extentedDrawableSet, isBtmOrRight, iconBounds)
            }
        }

        return ExtentedDrawableSet(leftDrawable, middleDrawable, rightDrawable, -1, -1)
    }

    // 如果只有中间块，那么背景块只绘制中间块
    private fun getMiddleBgDrawableOnly(
        cropHeight: Boolean,
        scaleWidth: Float,
        scaleHeight: Float,
        extentedDrawableSet: ExtentedDrawableSet?,
        isBtmOrRight: Boolean,
        iconBounds: Rect
    ): Drawable? {
        // Returns null when the set or its middle piece is null; otherwise the middle piece alone
        // is stretched across the whole band, since no side pieces share it.
        val middleDrawable = extentedDrawableSet?.middleDrawable
        val middleDrawableBounds: Rect
        if (cropHeight) {
            // 高度裁剪
            middleDrawableBounds = if (isBtmOrRight) {
                // Height crop, bottom band: starts at half the icon bounds' height when
                // non-square, otherwise at half the scaled width, and runs to the design bottom.
                // E.g. width 200 and height 300 give 0,100 to 200,300, while the top band is 0,0
                // to 200,100.
                val top = if (iconBounds.width() != iconBounds.height()) {
                    iconBounds.height() / 2
                } else {
                    scaleWidth.toInt() / 2
                }
                Rect(0, top, scaleWidth.toInt(), scaleHeight.toInt())
            } else {
                Rect(0, 0, scaleWidth.toInt(), scaleWidth.toInt() / 2)
            }
        } else {
            // 宽度裁剪
            middleDrawableBounds = if (isBtmOrRight) {
                // Width crop: the end band runs from this centre position to the right edge over
                // the full height, and the start band runs from 0 to half the scaled height; e.g.
                // design 300 x 200 gives x 100..300 and 0..100.
                val left = if (iconBounds.width() != iconBounds.height()) {
                    iconBounds.width() / 2
                } else {
                    // In a square area, the end-side block starts at half the scaled height.
                    scaleHeight.toInt() / 2
                }
                Rect(left, 0, scaleWidth.toInt(), scaleHeight.toInt())
            } else {
                Rect(0, 0, scaleHeight.toInt() / 2, scaleHeight.toInt())
            }
        }

        // Bounds are set only when a middle piece exists; a null result leaves that band empty in
        // onDraw.
        middleDrawable?.bounds = middleDrawableBounds
        return middleDrawable
    }


    // 默认取设计宽高中较小的边作为正方形icon区域，子类可重写
    open fun calculateIconBounds(icon: Drawable?, designWidth: Int, designHeight: Int, cropHeight: Boolean, iconBounds: Rect) {
        // E.g. design 200 x 300 gives bounds 0,0,200,200. The icon is placed at the origin, and
        // cropHeight is not used here.
        val cropSize = if (designWidth > designHeight) designHeight else designWidth
        iconBounds.set(0, 0, cropSize, cropSize)
    }

    /**
     * Exposes the right-edge inset used for the height-cropped right piece; it is 0 until
     * setDrawable finds a likely blank last column.
     */
    override fun cropOffset(): Int {
        return cropOffset
    }

    override fun isIconClamped(): Boolean {
        return true
    }

    override fun needAdjustCornerRadius(): Boolean {
        return false
    }

    override fun onDraw(canvas: Canvas) {
        // Restoring to the recorded count also pops any saves left unbalanced by super.onDraw or
        // the drawables.
        val saveCount = canvas.save()
        super.onDraw(canvas)
        // 先绘制上下背景延伸块，最后绘制原始icon
        getRealTopBgDrawable()?.draw(canvas)
        topLeftExtentedDrawable?.draw(canvas)
        topRightExtentedDrawable?.draw(canvas)

        getRealBtmBgDrawable()?.draw(canvas)
        btmLeftExtentedDrawable?.draw(canvas)
        btmRightExtentedDrawable?.draw(canvas)

        originalIconDrawable?.draw(canvas)
        canvas.restoreToCount(saveCount)
    }

    override fun setDrawable(
        originalDrawable: Drawable,
        background: Drawable,
        foreground: Drawable,
        dp: DeviceProfile,
        cropHeight: Boolean,
        pkg: String?,
    ) {
        // Hardware bitmaps don't allow CPU pixel reads, so a software ARGB_8888 copy replaces them
        // before the edge pixels are sampled below. A drawable with no bitmap marks the icon
        // surface as not needed and returns before any field is changed.
        if (originalDrawable is FastBitmapDrawable) {
            val bitmap = originalDrawable.mBitmap
            if (null == bitmap) {
                setNoNeedDrawIconSurface(true)
                LogUtils.i(TAG, "draw fail, originalDrawable mBitmap is null")
                return
            } else {
                if (bitmap.config == Bitmap.Config.HARDWARE) {
                    originalDrawable.mBitmap = originalDrawable.mBitmap.copy(Bitmap.Config.ARGB_8888, false)
                }
            }
        }
        if (originalDrawable is BitmapDrawable) {
            val bitmap = originalDrawable.bitmap
            if (null == bitmap) {
                setNoNeedDrawIconSurface(true)
                LogUtils.i(TAG, "draw fail, originalDrawable bitmap is null")
                return
            } else {
                if (bitmap.config == Bitmap.Config.HARDWARE) {
                    originalDrawable.bitmap = originalDrawable.bitmap.copy(Bitmap.Config.ARGB_8888, false)
                }
            }
        }
        // From here the icon will be drawn, and it becomes the view's icon before any bounds are
        // worked out.
        setNoNeedDrawIconSurface(false)
        originalIconDrawable = originalDrawable

        val iconHeight = getDesignHeight().toFloat()
        val iconWidth = getDesignWidth().toFloat()

        val iconBounds = Rect()
        calculateIconBounds(originalIconDrawable, getDesignWidth(), getDesignHeight(), cropHeight, iconBounds)

        //原来的icon宽 * scaleX = iconWidth
        val scaleX: Float = iconWidth / originalDrawable.intrinsicWidth
        val scaleY: Float = iconHeight / originalDrawable.intrinsicHeight
        val minScale: Float = FloatMath.min(scaleX, scaleY)
        originalIconDrawable?.let { IconsDrawable ->
            if (cropHeight) {
                // Reads the alpha of the last column at mid-height. Below NEED_CROP_SIDE_LIMIT the
                // column is treated as possibly blank, and the same pixel is read a second time
                // for the log.
                val isTransparentRow = Color.alpha(LogBooleanHelper.toBitmap(IconsDrawable, 0, 0, 7).getPixel(IconsDrawable.intrinsicWidth - 1, IconsDrawable.intrinsicHeight / 2)) < NEED_CROP_SIDE_LIMIT
                ConfigLogUtils.logValue(Color.alpha(LogBooleanHelper.toBitmap(IconsDrawable, 0, 0, 7).getPixel(IconsDrawable.intrinsicWidth - 1, IconsDrawable.intrinsicHeight / 2)), "pixel alpha is: ", TAG)
                if (isTransparentRow) {
                    // One source pixel expressed in view pixels, rounded up: design width 200 over
                    // intrinsic width 96 gives ceil(2.08) = 3.
                    cropOffset = kotlin.math.ceil(getDesignWidth().toDouble() / originalDrawable.intrinsicWidth).toInt()
                    DisplayDensityLogger.logValue(this.cropOffset, "last column may be empty, need cropOffset: ", TAG)
                }
                // Height crop samples a row rowOffset pixels above the icon's bottom for the
                // bottom band, and row 0 for the top band.
                val extentedDrawableSet = getRowExtendedDrawable(IconsDrawable, 0, IconsDrawable.intrinsicHeight - rowOffset, IconsDrawable.intrinsicWidth, 0, true)
                // Side pieces are laid out only when both exist. The top row is sampled only on
                // this path, so when the bottom row lacks a side piece, only the bottom band gets
                // a background.
                if (extentedDrawableSet?.leftDrawable != null && extentedDrawableSet.rightDrawable != null) {
                    val extentedDrawable = getLeftMiddleRightBgDrawable(true, iconWidth, iconHeight, extentedDrawableSet, minScale, true, iconBounds)
                    btmLeftExtentedDrawable = extentedDrawable.leftDrawable
                    setRealBtmBgDrawable(extentedDrawable.middleDrawable)
                    btmRightExtentedDrawable = extentedDrawable.rightDrawable
                    val topExtentedDrawableSet = getRowExtendedDrawable(IconsDrawable, 0, 0, IconsDrawable.intrinsicWidth, 0, false)
                    if (topExtentedDrawableSet?.leftDrawable != null && topExtentedDrawableSet.rightDrawable != null) {
                        val topExtentedDrawable = getLeftMiddleRightBgDrawable(true, iconWidth, iconHeight, topExtentedDrawableSet, minScale, false, iconBounds)
                        topLeftExtentedDrawable = topExtentedDrawable.leftDrawable
                        setRealTopBgDrawable(topExtentedDrawable.middleDrawable)
                        topRightExtentedDrawable = topExtentedDrawable.rightDrawable
                    } else {
                        // The top row lacks a side piece, so its middle piece alone fills the top
                        // band.
                        setRealTopBgDrawable(getMiddleBgDrawableOnly(true, iconWidth, iconHeight, topExtentedDrawableSet, false, iconBounds))
                    }
                } else {
                    setRealBtmBgDrawable(getMiddleBgDrawableOnly(true, iconWidth, iconHeight, extentedDrawableSet, true, iconBounds))
                }
            } else {
                // Width crop mirrors the row path with columns: columnOffset pixels in from the
                // right edge for the end band, and column 0 for the start band.
                val extentedDrawableSet = getColumnExtendedDrawable(
                    originalDrawable, IconsDrawable.intrinsicWidth - columnOffset,
                    0,
                    IconsDrawable.intrinsicHeight,
                    0,
                    true
                )
                if (extentedDrawableSet?.leftDrawable != null && extentedDrawableSet.rightDrawable != null) {
                    val extentedDrawable = getLeftMiddleRightBgDrawable(false, iconWidth, iconHeight, extentedDrawableSet, minScale, true, iconBounds)
                    btmLeftExtentedDrawable = extentedDrawable.leftDrawable
                    setRealBtmBgDrawable(extentedDrawable.middleDrawable)
                    btmRightExtentedDrawable = extentedDrawable.rightDrawable
                    val topExtentedDrawableSet = getColumnExtendedDrawable(originalDrawable, 0, 0, IconsDrawable.intrinsicHeight, 0, false)
                    if (topExtentedDrawableSet?.leftDrawable != null && topExtentedDrawableSet.rightDrawable != null) {
                        val topExtentedDrawable = getLeftMiddleRightBgDrawable(false, iconWidth, iconHeight, topExtentedDrawableSet, minScale, false, iconBounds)
                        topLeftExtentedDrawable = topExtentedDrawable.leftDrawable
                        setRealTopBgDrawable(topExtentedDrawable.middleDrawable)
                        topRightExtentedDrawable = topExtentedDrawable.rightDrawable
                    } else {
                        setRealTopBgDrawable(getMiddleBgDrawableOnly(false, iconWidth, iconHeight, topExtentedDrawableSet, false, iconBounds))
                    }
                } else {
                    setRealBtmBgDrawable(getMiddleBgDrawableOnly(false, iconWidth, iconHeight, extentedDrawableSet, true, iconBounds))
                }
            }
        }
        // Icon bounds are applied last, after the bands have been laid out from the same
        // iconBounds.
        originalIconDrawable?.let {
            it.bounds = iconBounds
        }
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
}

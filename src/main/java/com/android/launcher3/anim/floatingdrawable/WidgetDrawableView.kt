/*
 * Draws a widget card inside a floating animation view and fills the rest of the design area with
 * strips stretched from the card's own edges. setDrawable must run before draw. It stores the card
 * and works out the card's draw scale. Unless too many sampled pixels near the card's bottom are
 * not fully opaque, it takes a row strip (cropHeight) or a column strip from each side of the card
 * and splits it into left, middle and right pieces whose bounds it lays out. When cropping on
 * width, the top fields hold the left-column pieces and the btm fields hold the right-column
 * pieces. draw paints these six pieces first and the card over them.
 */
package com.android.launcher3.anim.floatingdrawable

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.core.graphics.drawable.toBitmap
import com.android.launcher3.DeviceProfile
import com.android.launcher3.dragndrop.LauncherWidgetDrawable
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.AnimationFeatureHelper

@SuppressLint("ViewConstructor")
class WidgetDrawableView : AbsDrawableView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    override fun needAdjustCornerRadius(): Boolean {
        return true
    }

    /**
     * The bottom strip is sampled this many rows above the card's last row, so a card 200 px tall
     * is sampled at y = 198.
     */
    private val rowOffset = 2
    private val columnOffset = 2

    override var extendMaxOffset = 8

    private var topLeftExtentedDrawable: Drawable? = null
    private var topRightExtentedDrawable: Drawable? = null
    private var btmLeftExtentedDrawable: Drawable? = null
    private var btmRightExtentedDrawable: Drawable? = null

    private var originalCardDrawable: Drawable? = null

    /**
     * Subtracted from designWidth for the right edge of a height-cropped RIGHT piece; it stays 0
     * in this class, so that piece reaches the full design width.
     */
    private var cropOffset = 0
    /**
     * Factor passed to drawCardView; setDrawable derives it from the drawable's intrinsic size,
     * not from the screenshot or card bounds used to lay out the strips.
     */
    private var scale = 1f
    /**
     * Read from the feature helper in setDrawable and reported by isIconClamped.
     */
    private var isIconClamped = true

    /**
     * Keeps the six edge pieces all-or-nothing: if any one is null, all six are cleared, so draw
     * paints either a full frame or none.
     */
    private fun check1pxDrawable() {
        if (topLeftExtentedDrawable == null || getRealTopBgDrawable() == null ||
                topRightExtentedDrawable == null || btmLeftExtentedDrawable == null ||
                getRealBtmBgDrawable() == null || btmRightExtentedDrawable == null) {
            setRealTopBgDrawable(null)
            topLeftExtentedDrawable = null
            topRightExtentedDrawable = null
            setRealBtmBgDrawable(null)
            btmLeftExtentedDrawable = null
            btmRightExtentedDrawable = null
        }
    }

    /**
     * The edge pieces are painted before the card so the card sits on top of them; both saves are
     * restored at the end so the translation and clip stay inside this call.
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val contentSaveCount = canvas.save()
        // 绘制四周扩展的原图
        getRealTopBgDrawable().let {
            it?.draw(canvas)
        }
        topLeftExtentedDrawable?.draw(canvas)
        topRightExtentedDrawable?.draw(canvas)

        getRealBtmBgDrawable().let {
            it?.draw(canvas)
        }
        btmLeftExtentedDrawable?.draw(canvas)
        btmRightExtentedDrawable?.draw(canvas)

        val cardViewSaveCount = canvas.save()
        // The is-check also passes for null; the safe cast and let then skip the card when nothing
        // is set.
        if (originalCardDrawable is LauncherWidgetDrawable?) {
            (originalCardDrawable as? LauncherWidgetDrawable)?.let {
                // Widget卡片存在水平偏移时，平移画布并裁剪绘制区域
                if  (it.bounds.left > 0) {
                    canvas.translate(it.bounds.left.toFloat(), 0f)
                    // The clip is in translated coordinates, so with left 12 and designWidth 600
                    // it keeps 612 px measured from the card's left edge.
                    canvas.clipRect(Rect(0, 0, designWidth + it.bounds.left, designHeight))
                }

                it.drawCardView(
                    canvas,
                    scale
                )
            }
        }
        canvas.restoreToCount(cardViewSaveCount)
        canvas.restoreToCount(contentSaveCount)
    }

    override fun isIconClamped(): Boolean {
        return isIconClamped
    }

    override fun setDrawable(
        originalDrawable: Drawable,
        background: Drawable,
        foreground: Drawable,
        dp: DeviceProfile,
        cropHeight: Boolean,
        pkg: String?
    ) {
        originalCardDrawable = originalDrawable

        isForceDarkAllowed = true

        // Layout size falls back in order: screenshot bitmap, then the card's bounds, then the
        // intrinsic size.
        val originalWidth = iconScreenshotBitmap?.width
            ?: (originalCardDrawable as? LauncherWidgetDrawable)?.cardBounds?.width()
            ?: originalDrawable.intrinsicWidth
        val originalHeight = iconScreenshotBitmap?.height
            ?: (originalCardDrawable as? LauncherWidgetDrawable)?.cardBounds?.height()
            ?: originalDrawable.intrinsicHeight
        // E.g. a 300 × 200 card in a 600 × 300 design area gives scaleW 2 and scaleH 1.5, so
        // minScale is 1.5. With cropHeight the card scales to 600 × 400; without it, to 450 × 300.
        val scaleW = designWidth.toFloat() / originalWidth
        val scaleH = designHeight.toFloat() / originalHeight

        val minScale = scaleW.coerceAtMost(scaleH)
        val newWidth = if (cropHeight) {
            originalWidth * scaleW
        } else {
            originalWidth * scaleH
        }
        val newHeight = if (cropHeight) {
            originalHeight * scaleW
        } else {
            originalHeight * scaleH
        }

        // The card's draw scale uses the intrinsic size on the axis cropHeight picks; e.g.
        // designWidth 600 over intrinsicWidth 300 gives 2.
        scale = if (cropHeight) designWidth.toFloat() / originalDrawable.intrinsicWidth else
            designHeight.toFloat() / originalDrawable.intrinsicHeight

        isIconClamped = AnimationFeatureHelper.getInstance().radiusAnimationEnable

        val cardDrawableTmp = originalCardDrawable as? LauncherWidgetDrawable

        if (cardDrawableTmp != null) {
            // A true result returns before check1pxDrawable, so any pieces held from an earlier
            // call are left unchanged.
            if (checkOriginalDrawable(originalDrawable)) { // 采样点中透明像素过多时不做扩展
                LogUtils.d(TAG, " checkOriginalDrawable failed, not do extend")
                return
            }
            // Height-cropped: the bottom row feeds the pieces in the lower half and row 0 feeds
            // those in the upper half.
            if (cropHeight) {
                getRowExtendedDrawable(cardDrawableTmp, 0, originalHeight - rowOffset,
                    originalWidth, 0, true).let {
                    it?.run {
                        val drawables = getLeftMiddleRightBgDrawable(true,
                            newWidth, newHeight, it, minScale, true)
                        btmLeftExtentedDrawable = drawables.getLeftDrawable()
                        setRealBtmBgDrawable(drawables.getMiddleDrawable())
                        btmRightExtentedDrawable = drawables.getRightDrawable()
                    }

                }
                getRowExtendedDrawable(cardDrawableTmp, 0, 0,
                    originalWidth, 0, false).let {
                    it?.run {
                        val drawables = getLeftMiddleRightBgDrawable(true,
                            newWidth, newHeight, it, minScale, false)
                        topLeftExtentedDrawable = drawables.getLeftDrawable()
                        setRealTopBgDrawable(drawables.getMiddleDrawable())
                        topRightExtentedDrawable = drawables.getRightDrawable()
                    }
                }

            } else {
                // Width-cropped: the last column feeds the right-hand pieces, stored in the btm
                // fields, and column 0 feeds the left-hand pieces, stored in the top fields.
                getColumnExtendedDrawable(cardDrawableTmp, originalWidth - 1, 0, originalHeight).let {
                    it?.run {
                        val drawables = getLeftMiddleRightBgDrawable(false,
                            newWidth, newHeight, it, minScale, true)
                        btmLeftExtentedDrawable = drawables.getLeftDrawable()
                        setRealBtmBgDrawable(drawables.getMiddleDrawable())
                        btmRightExtentedDrawable = drawables.getRightDrawable()
                    }

                }
                getColumnExtendedDrawable(originalDrawable, 0, 0, originalHeight, 0, false).let {
                    it?.run {
                        val drawables = getLeftMiddleRightBgDrawable(false,
                            newWidth, newHeight, it, minScale, false)
                        topLeftExtentedDrawable = drawables.getLeftDrawable()
                        setRealTopBgDrawable(drawables.getMiddleDrawable())
                        topRightExtentedDrawable = drawables.getRightDrawable()
                    }
                }
            }
        }

        check1pxDrawable()
    }

    /**
     * True means the extension is skipped: more than 20 of the 40 samples (8 × 5 × 0.5) are not
     * fully opaque. A zero-sized bitmap returns false, so the extension goes ahead.
     */
    private fun checkOriginalDrawable(drawable: Drawable): Boolean {
        val bitmap = iconScreenshotBitmap ?: drawable.toBitmap()
        // The height count is passed as countWidth and the width count as countHeight, so the grid
        // is 8 rows of 5 pixels.
        return if (bitmap.width == 0 || bitmap.height == 0) {
            false
        } else countTransparentPixels(bitmap.getSamplingPixels(SAMPLING_HEIGHT_COUNT,
            SAMPLING_WIDTH_COUNT)) > SAMPLING_WIDTH_COUNT * SAMPLING_HEIGHT_COUNT * SAMPLING_QUALIFIED_PERCENT
    }

    // 统计完全透明或半透明的像素数量
    private fun countTransparentPixels(pixelsList: List<IntArray>): Int {
        return pixelsList.fold(0) { acc, bean ->
            acc + bean.fold(0) { accCount, pixel ->
                val alpha = (pixel shr ALPHA_MOVE_LEAST_BIT) and 0xff
                // Counts every pixel whose alpha is below 255: the mask test catches alpha 0 and
                // the range catches alphas 1 to 254.
                accCount + if ((pixel and 0xffffff.inv()) == 0 || alpha in mAlphaAccessRange) {
                    1
                } else {
                    0
                }
            }
        }
    }

    /**
     * Rows run from 80% of the height down to END_HEIGHT_OFFSET px above the bottom; columns run
     * from x = 0 to near the right edge. For a 400 × 200 bitmap with 5 columns and 8 rows:
     * startHeight is 160 and heightOffset is (200 − 160 − 3) / 7 = 5, so rows fall at y 160..195;
     * widthOffset is 399 / 4 = 99, so columns fall at x 0, 99, 198, 297, 396. Both counts must be
     * at least 2, because each count minus one is used as a divisor.
     */
    private fun Bitmap.getSamplingPixels(countWidth: Int,
                                         countHeight: Int): List<IntArray> {
        val width = width
        val height = height
        val startHeight = (height * START_HEIGHT_POSITION).toInt()
        val heightOffset = (height - startHeight - END_HEIGHT_OFFSET) / (countHeight - 1)
        val widthOffset = (width - 1) / (countWidth - 1)
        return (0 until countHeight).map { yIndex ->
            val offset1 = yIndex * heightOffset
            IntArray(countWidth) { xIndex -> getPixel(widthOffset * xIndex, startHeight + offset1) }
        }
    }

    /**
     * Places one piece of a row strip. Top pieces span y from 0 to half the scaled height, and
     * bottom pieces span from there to designHeight. Horizontally, the middle piece covers the
     * set's middle range widened by one pixel on each side and scaled by minScale, and the left
     * and right pieces fill the rest. E.g. a middle range of 20..300 at minScale 0.5 gives left
     * 0..9, middle 9..150 and right 150..designWidth.
     */
    private fun getDrawableBoundsOnCroppedHeight(
        originalWidth: Float,
        originalHeight: Float,
        minScale: Float,
        extendedDrawablePosition: ExtentedDrawablePosition,
        extentedDrawableSet: ExtentedDrawableSet,
        isBtmOrRight: Boolean
    ): Rect {
        val top = if (isBtmOrRight) originalHeight.toInt() / 2 else 0
        val bottom = if (isBtmOrRight) designHeight else originalHeight.toInt() / 2

        return when (extendedDrawablePosition) {
            ExtentedDrawablePosition.LEFT -> {
                Rect(0, top, ((extentedDrawableSet.getMiddleStartLeft() - 1) * minScale).toInt(),
                    bottom)
            }
            ExtentedDrawablePosition.MIDDLE -> {
                Rect(((extentedDrawableSet.getMiddleStartLeft() - 1) * minScale).toInt(), top,
                    ((extentedDrawableSet.getMiddleEndRight() + 1) * minScale).toInt(),
                    bottom)
            }
            else -> {
                Rect(((extentedDrawableSet.getMiddleEndRight() + 1) * minScale).toInt(), top,
                    designWidth - cropOffset, bottom)
            }
        }
    }

    /**
     * The same layout turned sideways: left pieces span x from 0 to half the scaled width, right
     * pieces from there to designWidth, and the LEFT, MIDDLE and RIGHT positions split along y,
     * ending at designHeight.
     */
    private fun getDrawableBoundsOnCroppedWidth(
        originalWidth: Float,
        originalHeight: Float,
        minScale: Float,
        extendedDrawablePosition: ExtentedDrawablePosition,
        extentedDrawableSet: ExtentedDrawableSet,
        isBtmOrRight: Boolean
    ): Rect {
        val left = if (isBtmOrRight) originalWidth.toInt() / 2 else 0
        val right = if (isBtmOrRight) designWidth else originalWidth.toInt() / 2

        return when (extendedDrawablePosition) {
            ExtentedDrawablePosition.LEFT -> {
                Rect(left, 0, right,
                    ((extentedDrawableSet.getMiddleStartLeft() - 1) * minScale).toInt())
            }
            ExtentedDrawablePosition.MIDDLE -> {
                Rect(left, ((extentedDrawableSet.getMiddleStartLeft() - 1) * minScale).toInt(),
                    right, ((extentedDrawableSet.getMiddleEndRight() + 1) * minScale).toInt())
            }
            else -> {
                Rect(left, ((extentedDrawableSet.getMiddleEndRight() + 1) * minScale).toInt(),
                    right, designHeight)
            }
        }
    }

    /**
     * Sets the bounds of each non-null piece in place. It returns a new set holding the same
     * drawables with its middle range set to -1, -1; callers read only its drawables.
     */
    private fun getLeftMiddleRightBgDrawable(
        extendOnHeight: Boolean,
        originalWidth: Float,
        originalHeight: Float,
        extentedDrawableSet: ExtentedDrawableSet,
        minScale: Float,
        isBtmOrRight: Boolean): ExtentedDrawableSet {
        val leftDrawable = extentedDrawableSet.getLeftDrawable()
        leftDrawable?.let {
            it.bounds = if (extendOnHeight) {
                getDrawableBoundsOnCroppedHeight(originalWidth, originalHeight, minScale,
                    ExtentedDrawablePosition.LEFT, extentedDrawableSet, isBtmOrRight)
            } else {
                getDrawableBoundsOnCroppedWidth(originalWidth, originalHeight, minScale,
                    ExtentedDrawablePosition.LEFT, extentedDrawableSet, isBtmOrRight)
            }
        }
        val middleDrawable = extentedDrawableSet.getMiddleDrawable()
        middleDrawable?.let {
            it.bounds = if (extendOnHeight) {
                getDrawableBoundsOnCroppedHeight(originalWidth, originalHeight, minScale,
                    ExtentedDrawablePosition.MIDDLE, extentedDrawableSet, isBtmOrRight)
            } else {
                getDrawableBoundsOnCroppedWidth(originalWidth, originalHeight, minScale,
                    ExtentedDrawablePosition.MIDDLE, extentedDrawableSet, isBtmOrRight)
            }
        }
        val rightDrawable = extentedDrawableSet.getRightDrawable()
        rightDrawable?.let {
            it.bounds = if (extendOnHeight) {
                getDrawableBoundsOnCroppedHeight(originalWidth, originalHeight, minScale,
                    ExtentedDrawablePosition.RIGHT, extentedDrawableSet, isBtmOrRight)
            } else {
                getDrawableBoundsOnCroppedWidth(originalWidth, originalHeight, minScale,
                    ExtentedDrawablePosition.RIGHT, extentedDrawableSet, isBtmOrRight)
            }
        }
        return ExtentedDrawableSet(leftDrawable, middleDrawable, rightDrawable, -1, -1)
    }

    // 获取居中的drawable
    private fun getMiddleBgDrawableOnly(
        extendOnHeight: Boolean,
        originalWidth: Float,
        originalHeight: Float,
        extentedDrawableSet: ExtentedDrawableSet?,
        isBtmOrRight: Boolean): Drawable? {
        // Gives the middle piece a whole half: the top or bottom half across designWidth when
        // extending on height, otherwise the left or right half across designHeight. A null set
        // yields null.
        val middleDrawable = extentedDrawableSet?.getMiddleDrawable()
        val bounds = if (extendOnHeight) {
            if (isBtmOrRight) {
                Rect(0, originalHeight.toInt() / 2, designWidth, designHeight)
            } else {
                Rect(0, 0, designWidth, originalHeight.toInt() / 2)
            }
        } else {
            if (isBtmOrRight) {
                Rect(originalWidth.toInt() / 2, 0, designWidth, designHeight)
            } else {
                Rect(0, 0, originalWidth.toInt() / 2, designHeight)
            }
        }
        middleDrawable?.let {
            it.bounds = bounds
        }
        return middleDrawable
    }

    /**
     * Sampling grid and threshold for checkOriginalDrawable: 40 samples, and more than half of
     * them not fully opaque skips the extension.
     */
    private val SAMPLING_WIDTH_COUNT = 8

    private val START_HEIGHT_POSITION = 0.8f
    private val END_HEIGHT_OFFSET = 3
    private val SAMPLING_HEIGHT_COUNT = 5
    private val SAMPLING_QUALIFIED_PERCENT = 0.5f

    /**
     * Alphas in this range count as semi-transparent.
     */
    private val mAlphaAccessRange = IntRange(1, 254)

    /**
     * Shifting an ARGB int right by this amount brings its alpha byte to the low bits.
     */
    private val ALPHA_MOVE_LEAST_BIT = 24

    companion object {
        private const val TAG = "WidgetDrawableView"
    }
}

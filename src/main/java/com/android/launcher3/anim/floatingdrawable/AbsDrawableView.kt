/*
 * Provides the base view for the floating icon animation and a factory that picks and configures
 * its concrete form. AbsDrawableView holds the pixel source (a screenshot when one is set,
 * otherwise the drawable rendered to a bitmap), the background drawables and the sizes a subclass
 * renders at. Its row and column extraction methods read one edge line of that bitmap and split it
 * into a centre strip plus optional single end pixels, returned as an ExtentedDrawableSet.
 * getDrawableView classifies the drawable as widget, card, folder, Breeno indicator or plain icon,
 * decides whether 1px edge extension is allowed, and calls initIconSize before setDrawable on the
 * chosen subclass. The remaining top-level functions track scroll direction and detect wide cards
 * on large displays.
 */
package com.android.launcher3.anim.floatingdrawable

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.Surface
import android.view.View
import androidx.core.graphics.drawable.toBitmap
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.ScreenUtils
import com.android.common.util.WidgetUtils
import com.android.launcher3.DeviceProfile
import com.android.launcher3.anim.floatingdrawable.ScrollDirection.SCROLL_DEFAULT
import com.android.launcher3.anim.floatingdrawable.ScrollDirection.SCROLL_LEFT
import com.android.launcher3.anim.floatingdrawable.ScrollDirection.SCROLL_RIGHT
import com.android.launcher3.dragndrop.FolderAdaptiveIcon
import com.android.launcher3.dragndrop.LauncherBaseCardDrawable
import com.android.launcher3.dragndrop.LauncherCardDrawable
import com.android.launcher3.dragndrop.LauncherUSCardDrawable
import com.android.launcher3.dragndrop.LauncherWidgetDrawable
import com.android.launcher3.widget.LauncherAppWidgetProviderInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.AnimationFeatureHelper
import kotlin.math.abs
import kotlin.math.min

/**
 * Base view that keeps the sizes computed by initIconSize and turns edge pixels of the icon bitmap
 * into drawable pieces. Subclasses supply setDrawable and the clamp and corner-radius queries.
 */
abstract class AbsDrawableView : View {
    /**
     * The property accessors are renamed on the JVM because the explicit getRealTopBgDrawable and
     * setRealTopBgDrawable functions below would otherwise clash with the generated getter and
     * setter signatures. The same applies to the bottom drawable.
     */
    @get:JvmName("realTopBgDrawableValue") @set:JvmName("realTopBgDrawableValue")
    var realTopBgDrawable: Drawable? = null
    @get:JvmName("realBtmBgDrawableValue") @set:JvmName("realBtmBgDrawableValue")
    var realBtmBgDrawable: Drawable? = null

    // The getter and setter forms that subclasses call.
    fun getRealTopBgDrawable(): Drawable? = realTopBgDrawable
    fun setRealTopBgDrawable(drawable: Drawable?) { realTopBgDrawable = drawable }
    fun getRealBtmBgDrawable(): Drawable? = realBtmBgDrawable
    fun setRealBtmBgDrawable(drawable: Drawable?) { realBtmBgDrawable = drawable }
    /**
     * When non-null, both edge extraction methods read pixels from this bitmap instead of
     * rendering the drawable with toBitmap.
     */
    var iconScreenshotBitmap: Bitmap? = null
    /**
     * Written at the start of initIconSize with the raw icon height and width, before any
     * screen-based sizing.
     */
    var originalHeight: Int = 0
    var originalWidth: Int = 0

    /**
     * 图标容器的size
     */
    var containerSize: Int = 0
    /**
     * Render size chosen by initIconSize; drawableSize and getDrawableSize report this pair. The
     * accessors are renamed on the JVM so they do not clash with getDesignWidth and
     * getDesignHeight.
     */
    @get:JvmName("designWidthValue") @set:JvmName("designWidthValue")
    var designWidth: Int = 0
    @get:JvmName("designHeightValue") @set:JvmName("designHeightValue")
    var designHeight: Int = 0
    /**
     * Only the setter is renamed, since the explicit setNoNeedDrawIconSurface would clash with it;
     * isNoNeedDrawIconSurface reads the value.
     */
    @set:JvmName("noNeedDrawIconSurfaceValue")
    var noNeedDrawIconSurface: Boolean = false

    // The getter and setter forms that subclasses call.
    fun getDesignWidth(): Int = designWidth
    fun getDesignHeight(): Int = designHeight
    fun setNoNeedDrawIconSurface(noNeed: Boolean) { noNeedDrawIconSurface = noNeed }
    companion object{

        const val TAG : String= "AbsDrawableView"

        /**
         * Alpha value of a fully opaque pixel; the pixel scans compare Color.alpha against it to
         * tell solid pixels from partly transparent ones.
         */
        const val RGB_OPAQUE_VALUE: Int = 255

        /**
         * The screen surface size does not exceed three times that of the icon
         */
        const val MAX_ASPECT_RATIO: Float = 3f

    }
    /**
     * Upper bound on the step size while probing for an opaque end pixel in
     * getExtentedDrawableSet; subclasses may override it.
     */
    open var extendMaxOffset = 4
    /**
     * Set to true by initIconSize in both full-screen branches; no code in this class sets it to
     * false.
     */
    var matchDevice = true


    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    /**
     * getDrawableView passes the same drawable three times, except in the folder and Breeno
     * branches, which pass the adaptive background as topBgDrawable and the foreground as
     * btmBgDrawable. It forwards cropHeight as isClampedIcon, and passes the package as
     * tempIconName only to the morph and plain icon views.
     */
    abstract fun setDrawable(actualDrawable: Drawable, topBgDrawable: Drawable, btmBgDrawable: Drawable, mDp: DeviceProfile, isClampedIcon: Boolean, tempIconName: String?)

    abstract fun isIconClamped(): Boolean
    abstract fun needAdjustCornerRadius(): Boolean

    /**
     * Default crop offset of zero; subclasses may return their own value.
     */
    open fun cropOffset(): Int{
        return 0
    }

    /**
     * colorLeftIndex---color---colorRightIndex
     *
     * colorLeftSubIndex---colorRightSubIndex
     */
    private fun findLeftAndRightPixelIndex(isRow: Boolean, width: Int, height: Int, resultArray: IntArray, offset: Int): ColorIndex {
        // Scans a one-pixel line for the first and last fully opaque pixels and the first and last
        // non-transparent pixels. For example, alphas [0,128,255,255,128,0] with offset 10 give
        // opaque 12..13 and non-transparent 11..14.
        val center = if (isRow) {
            width / 2
        } else {
            height / 2
        }


        /**
         * 第一个或者最后一个有色点位
         */
        var colorLeftIndex = -1
        var colorRightIndex = -1
        /**
         * 第一个或者最后一个非透明点位
         */
        var colorLeftSubIndex = -1
        var colorRightSubIndex = -1
        // Forward scan for the first fully opaque pixel; the reverse loops below find the last
        // ones.
        for (i in 0..resultArray.lastIndex) {
            val pixel = resultArray[i]
            if (Color.alpha(pixel) == RGB_OPAQUE_VALUE) {
                colorLeftIndex = i
                break
            }
        }

        // Forward scan for the first pixel with any alpha, which may lie before the first opaque
        // one on an anti-aliased edge.
        for (i in 0..resultArray.lastIndex) {
            val pixel = resultArray[i]
            if (Color.alpha(pixel) != 0) {
                colorLeftSubIndex = i
                break
            }
        }


        for (i in resultArray.lastIndex downTo 0) {
            val pixel = resultArray[i]
            if (Color.alpha(pixel) == RGB_OPAQUE_VALUE) {
                colorRightIndex = i
                break
            }
        }

         for (i in resultArray.lastIndex downTo 0) {
            val pixel = resultArray[i]
            if (Color.alpha(pixel) != 0) {
                colorRightSubIndex = i
                break
            }
        }

        // A line with no matching pixel falls back to the midpoint, so an all-transparent line of
        // length 6 yields index 3 for all four values (plus offset).
        if (colorLeftIndex == -1) {
            colorLeftIndex = center
        }

        if (colorRightIndex == -1) {
            colorRightIndex = center
        }

        if (colorLeftSubIndex == -1) {
             colorLeftSubIndex = center
        }

         if (colorRightSubIndex == -1) {
            colorRightSubIndex = center
        }

        // getExtentedDrawableSet uses these values directly as bitmap coordinates, so offset must
        // equal the sampled line's starting coordinate along its length.
        colorLeftIndex += offset
        colorRightIndex += offset
        colorLeftSubIndex += offset
        colorRightSubIndex += offset

        return ColorIndex(colorLeftIndex,colorRightIndex,colorLeftSubIndex,colorRightSubIndex)
    }

    /**
     * 获取右侧或者左侧一列颜色像素
     */
    fun getColumnExtendedDrawable(drawable: Drawable, startX: Int, startY: Int, height: Int, offset: Int = 0, isRight: Boolean = true): ExtentedDrawableSet? {
        // Samples one column of height pixels starting at (startX, startY). If the column has no
        // fully opaque pixel, it moves one column and tries again, up to three columns, then
        // builds the pieces from the column it settles on. Any failure, such as a capture outside
        // the bitmap, is logged and yields null.
        return try {
            var captureOffsets: IntArray
            var resultArray: IntArray
            val ogBmp = iconScreenshotBitmap ?: drawable.toBitmap()
            var needLeftOrRight = false
            captureOffsets = IntArray(height)
            resultArray = IntArray(height)
            // For the right edge the search moves left (-1); for the left edge it moves right
            // (+1).
            val moveStep = if (isRight) -1 else 1
            var captureX = startX
            for (i in 3 downTo 1) {
                // Stride 1 with width 1 packs the column's pixels top to bottom into
                // captureOffsets.
                ogBmp.getPixels(captureOffsets, 0, 1, captureX, startY, 1, height)
                val subColor = captureOffsets.find {
                    Color.alpha(it) == 0
                }

                // A fully transparent pixel anywhere in the column means the edge has gaps, so
                // separate end pixels are needed instead of the whole column.
                needLeftOrRight = subColor != null

                // The first column containing an opaque pixel ends the search and is used
                // immediately, together with its own needLeftOrRight flag.
                captureOffsets.find {
                    Color.alpha(it) == RGB_OPAQUE_VALUE
                }?.apply {
                    resultArray = captureOffsets
                    return@getColumnExtendedDrawable getExtentedDrawableSet(needLeftOrRight, false, 1, height, captureX, ogBmp, resultArray, offset, isRight)
                }
                resultArray = captureOffsets
                captureX += moveStep
            }
            // Reached only when none of the three columns had an opaque pixel. The flag and array
            // come from the last sampled column.
            getExtentedDrawableSet(needLeftOrRight, false, 1, height, captureX, ogBmp, resultArray, offset, isRight)
        } catch (e: Throwable) {
            LogUtils.e(TAG,"getColumnExtendedDrawable error, msg: ${e.message}, drawable: $drawable")
            null
        }
    }

    /**
     * check the pixel color:
     *
     * @param drawable target
     * @param startX start capturing offset
     * @param isBtm use for choose capture
     */
    fun getRowExtendedDrawable(drawable: Drawable, startX: Int, startY: Int, width: Int, offset: Int = 0, isBtm: Boolean = true): ExtentedDrawableSet? {
        // Row counterpart of getColumnExtendedDrawable. It reads width pixels from (startX,
        // startY) and moves up for the bottom edge or down for the top edge, for at most three
        // rows.
        return try {
            var captureOffsets: IntArray
            var resultArray: IntArray
            val ogBmp = iconScreenshotBitmap ?: drawable.toBitmap()
            var needLeftOrRight = false
            captureOffsets = IntArray(width)
            resultArray = IntArray(width)
            val moveStep = if (isBtm) -1 else 1
            var captureY = startY
            for (i in 3 downTo 1) {
                // Stride equals width here because a single row of width pixels is copied.
                ogBmp.getPixels(captureOffsets, 0, width, startX, captureY, width, 1)
                val subColor = captureOffsets.find {
                    Color.alpha(it) == Color.TRANSPARENT
                }

                needLeftOrRight = subColor != null

                captureOffsets.find {
                    Color.alpha(it) == RGB_OPAQUE_VALUE
                }?.apply {
                    resultArray = captureOffsets
                    return@getRowExtendedDrawable getExtentedDrawableSet(needLeftOrRight, true, width, 1, captureY, ogBmp, resultArray, offset, isBtm)
                }
                resultArray = captureOffsets
                captureY += moveStep
            }
            getExtentedDrawableSet(needLeftOrRight, true, width, 1, captureY, ogBmp, resultArray, offset, isBtm)
        } catch (e: Throwable) {
            LogUtils.e(TAG,"getRowExtendedDrawable error, msg: ${e.message}, drawable: $drawable")
            null
        }

    }

    /**
     *  findLeftAndRightPixelIndex找到数组中颜色的首尾index
     */
    private fun getExtentedDrawableSet(needLeftOrRight: Boolean, isRow: Boolean, width: Int, height: Int, startPos: Int, ogBmp: Bitmap, resultArray: IntArray, offset: Int, isBtmOrRight: Boolean): ExtentedDrawableSet {

        // Builds the pieces for the line at startPos. With transparent gaps it returns a start
        // pixel, the opaque middle span and an end pixel; otherwise it returns the whole line as
        // the centre and no end pixels.
        return if (needLeftOrRight) {
            val tempMaxOffset = extendMaxOffset
            //获取capture卷积的点位
            val colorIndex = findLeftAndRightPixelIndex(isRow, width, height, resultArray, offset)
            val colorLeftIndex = colorIndex.colorLeftIndex
            val colorRightIndex = colorIndex.colorRightIndex
            val colorInnerLeftIndex = colorIndex.colorLeftSubIndex
            val colorInnerRightIndex = colorIndex.colorRightSubIndex
            var startXPixelBmp: Int
            var startYPixelBmp: Int
            // The first opaque pixel is also the first visible one, so this edge is hard and that
            // pixel becomes the start colour directly.
            if (colorLeftIndex == colorInnerLeftIndex) {
                startXPixelBmp = if (isRow) colorLeftIndex else startPos
                startYPixelBmp = if (isRow) startPos else colorLeftIndex
            } else {
                // The visible start is only partly opaque, so the code probes at the inner index,
                // stepping away from startPos in the same direction as the caller's search, for a
                // fully opaque pixel. With the example above on row 50 at a bottom edge, it first
                // samples x=11, y=49.
                var moveStep = if (isBtmOrRight) 1 else -1
                var subPixelColor: Int
                // The probe stops at extendMaxOffset (default 4). For the right or bottom edge,
                // moveStep runs 1, 2, 3, and with no opaque hit it ends at 4, sampling startPos -
                // 4. For the left or top edge, moveStep counts down from -1 and the bound applies
                // to its size, so with no opaque hit it ends at -4, sampling startPos + 4.
                loop@ while (abs(moveStep) < tempMaxOffset) {
                    subPixelColor = if (isRow) {
                        ogBmp.getPixel(colorInnerLeftIndex, startPos - moveStep)
                    } else {
                        ogBmp.getPixel(startPos - moveStep, colorInnerLeftIndex)
                    }

                    if (Color.alpha(subPixelColor) == 255) {
                        break@loop
                    }

                    moveStep += if (isBtmOrRight) {
                        1
                    } else {
                        -1
                    }
                }
                startXPixelBmp = if (isRow) colorInnerLeftIndex else startPos - moveStep
                startYPixelBmp = if (isRow) startPos - moveStep  else colorInnerLeftIndex
            }

            // A 1x1 crop at the chosen spot supplies the start colour as a drawable.
            val pixelLeftDrawable = BitmapDrawable(
                resources,
                Bitmap.createBitmap(ogBmp, startXPixelBmp, startYPixelBmp, 1, 1)
            )


            // Same selection for the end side, using the last opaque and last non-transparent
            // indices.
            if (colorRightIndex == colorInnerRightIndex) {
                startXPixelBmp = if (isRow) colorRightIndex else startPos
                startYPixelBmp = if (isRow) startPos else colorRightIndex

            } else {
                var moveStep = if (isBtmOrRight) 1 else -1
                var subPixelColor: Int
                loop@ while (abs(moveStep) < tempMaxOffset) {
                    subPixelColor = if (isRow) {
                        ogBmp.getPixel(colorInnerRightIndex, startPos - moveStep)
                    } else {
                        ogBmp.getPixel(startPos - moveStep, colorInnerRightIndex)
                    }

                    if (Color.alpha(subPixelColor) == 255) {
                        break@loop
                    }

                    moveStep += if (isBtmOrRight) {
                        1
                    } else {
                        -1
                    }
                }
                startXPixelBmp = if (isRow) colorInnerRightIndex else startPos - moveStep
                startYPixelBmp = if (isRow) startPos - moveStep  else colorInnerRightIndex
            }
            val pixelRightDrawable = BitmapDrawable(
                resources,
                Bitmap.createBitmap(ogBmp, startXPixelBmp, startYPixelBmp, 1, 1)
            )

            // The centre spans the opaque range inclusively. Opaque indices 12 and 13 give a strip
            // 2 pixels long starting at 12.
            val centreBmp = if (isRow) {
                //这里取的是startPixel到x轴上，即从左到右。
                Bitmap.createBitmap(ogBmp, colorLeftIndex, startPos, colorRightIndex - colorLeftIndex + 1, 1)
            } else {
                //这里取的是startPixel到y轴上，即从上到下。
                Bitmap.createBitmap(ogBmp, startPos, colorLeftIndex, 1, colorRightIndex - colorLeftIndex + 1)
            }

            // The indices stored here are the opaque bounds after offset, which is where the
            // centre strip begins and ends.
            ExtentedDrawableSet(
                pixelLeftDrawable,
                BitmapDrawable(resources, centreBmp),
                pixelRightDrawable,
                colorLeftIndex,
                colorRightIndex
            )
        } else {
            // Without transparent pixels the full line is taken: a row crop starts at x 0 for
            // width pixels, a column crop at y 0 for height pixels, and the reported bounds are 0
            // and that length.
            val centreBmp = if (isRow) {
                //这里取的是startPixel到x轴上，即从左到右。
                Bitmap.createBitmap(ogBmp, 0, startPos, width, 1)
            } else {
                //这里取的是startPixel到y轴上，即从上到下。
                Bitmap.createBitmap(ogBmp, startPos, 0, 1, height)
            }
            ExtentedDrawableSet(
                null,
                BitmapDrawable(resources, centreBmp),
                null,
                0,
                if (isRow) {
                    width
                } else {
                    height
                }
            )
        }
    }

    /**
     * Renamed on the JVM so the property getter does not clash with the explicit getDrawableSize
     * function.
     */
    @get:JvmName("drawableSizeValue")
    val drawableSize: DrawableSize
        get() = getDrawableSize()

    fun getDrawableSize(): DrawableSize {
        return DrawableSize(designWidth, designHeight)
    }

    fun isNoNeedDrawIconSurface(): Boolean {
        return noNeedDrawIconSurface
    }

    fun setIconContainerSize(containerSize: Int) {
        this.containerSize = containerSize
    }


    fun setScreenshotBitmap(screenshotBitmap: Bitmap?) {
        this.iconScreenshotBitmap = screenshotBitmap
    }

    /**
     * Square-icon overload; it passes iconSize as both width and height to the main initIconSize.
     */
    open fun initIconSize(iconSize: Int, loadParams: LoadSurfaceSizeParams, needFullScreen: Boolean, needHalfScreen: Boolean, support1PxSmallIcon: Boolean) {
        initIconSize(iconSize, iconSize, loadParams, needFullScreen, needHalfScreen, support1PxSmallIcon)
    }


    /**
     * 获取绘制的surface最小尺寸，宽高值参考当设备是竖屏时的值。
     */
    private fun getSmallestLosslessIconSize(iconOriginalWidth: Int, iconOriginalHeight: Int, lessWidth: Int, lessHeight: Int, isSquareIcon: Boolean, dp: DeviceProfile, support1PxSmallIcon: Boolean): Pair<Int, Int> {
        // Returns the half-screen size when it already covers the icon. Otherwise it grows the
        // icon to the screen's aspect ratio, except that a square icon without 1px support stays
        // square at its own width.
        if (lessWidth >= iconOriginalWidth && lessHeight >= iconOriginalHeight) {
            return Pair(lessWidth, lessHeight)
        } else {

            // Example: with a 1080x2400 screen the half size is 540x1200, so a 600x600 icon
            // without 1px support returns 600x600.
            if (!support1PxSmallIcon && isSquareIcon && lessWidth < iconOriginalWidth) {
                return Pair(iconOriginalWidth, iconOriginalWidth)
            }

            val configParam = dp.config()
            val iconRatio = iconOriginalHeight.toFloat() / iconOriginalWidth.toFloat()
            //按竖屏为基准
            val screenRatio =
                configParam.heightPx.toFloat() / configParam.widthPx.toFloat()

            // With 1px support the same 600x600 icon has ratio 1 against a screen ratio of about
            // 2.22, so the width is kept and the height becomes 1333.
            return if (iconRatio < screenRatio) {
                Pair(iconOriginalWidth, (iconOriginalWidth * screenRatio).toInt())
            } else {
                Pair((iconOriginalHeight / screenRatio).toInt(), iconOriginalHeight)
            }
        }
    }

    /**
     * Records the original size, then sets designWidth and designHeight by priority: the explicit
     * load size when notFullScreenAnim, a minSize square for half screen, the screen-matched size
     * for full screen, and otherwise the original icon size.
     */
    open fun initIconSize(iconOriginalWidth: Int, iconOriginalHeight: Int, loadParams: LoadSurfaceSizeParams, needFullScreen: Boolean, needHalfScreen: Boolean, support1PxSmallIcon: Boolean) {
        originalWidth = iconOriginalWidth
        originalHeight = iconOriginalHeight

        val isSquareIcon = (iconOriginalWidth == iconOriginalHeight)
        val dp = loadParams.deviceProfile
        val configParam = dp.config()
        val (realWidth, realHeight) = getSmallestLosslessIconSize(
            originalWidth,
            originalHeight,
            configParam.widthPx / 2,
            configParam.heightPx / 2,
            isSquareIcon,
            dp,
            support1PxSmallIcon
        )
        // The shorter screen side, used as both dimensions in half-screen mode; a 1080x2400 screen
        // gives 1080x1080.
        val minSize = min(configParam.heightPx, configParam.widthPx)


        // Large displays are never treated as landscape here; on other devices, a screen wider
        // than tall is.
        val isLandscape = !ScreenUtils.isLargeDisplayDeviceInLargeForIconSize() && configParam.heightPx < configParam.widthPx
        // The explicit load rectangle takes precedence over both screen flags.
        if (loadParams.notFullScreenAnim) {
            designWidth = loadParams.loadSize.width().toInt()
            designHeight = loadParams.loadSize.height().toInt()
        } else if (needFullScreen || needHalfScreen) {
            if (needHalfScreen) {
                designWidth = minSize
                designHeight = minSize
            } else {
                // the real icon size, for render bitmap
                if (isLandscape) {
                    // In landscape the computed pair is swapped, so a 600x1333 result becomes
                    // 1333x600.
                    matchDevice = true

                    designWidth = realHeight
                    designHeight = realWidth
                } else {
                    matchDevice = true

                    designWidth = realWidth
                    designHeight = realHeight
                }
            }
        } else {
            // the real icon size, for render bitmap
            designWidth = originalWidth
            designHeight = originalHeight
        }
        LogUtils.d(TAG, "initIconSize realWidth:$realWidth, realHeight:$realHeight, loadParams:$loadParams" +
                "originalWidth:$originalWidth, originalHeight:$originalHeight, isSquareIcon:$isSquareIcon" +
                "needFullScreen:$needFullScreen, needHalfScreen:$needHalfScreen")
    }
}

/**
 * Chooses and configures the view subclass for the animated drawable. The branches are tested in
 * order: widgets, cards, folders, the Breeno indicator, then icons with or without 1px support.
 * Each branch calls initIconSize before setDrawable.
 */
fun getDrawableView(
    context: Context,
    drawable: Drawable,
    screenshot: Bitmap?,
    loadSizeParams: LoadSurfaceSizeParams,
    cropHeight: Boolean,
    supportIconExtended: Boolean,
    hasStyleBounds: Boolean,
    pkg: String?,
    originRect: RectF,
    radiusEnable: Boolean,
    isMorphIcon: Boolean,
    isSplitScreen: Boolean,
    isBreenoIndicator: Boolean
): AbsDrawableView {
    val deviceProfile = loadSizeParams.deviceProfile
    val isFolderIcon = drawable is FolderAdaptiveIcon
    val isCard = drawable is LauncherBaseCardDrawable
    val isWidget = drawable is LauncherWidgetDrawable
    val needCorrectCornerRadius = AnimationFeatureHelper.getInstance().radiusAnimationEnable
    val support1pxEnable = LauncherAnimConfig.isLauncher1PxEnable()
    // Morph icons are never disabled here. Other icons lose 1px support in split screen or when
    // their package is on the built-in or the feature-helper blacklist.
    val icon1pxDisable =
        !isMorphIcon && (ExtentedDrawableBlackList.PKG_ICON_DISABLE.contains(pkg) || isSplitScreen
                || AnimationFeatureHelper.getInstance().get1pxDisablePkgList().contains(pkg))
    // Regular cards are disabled when 1px is off, when their type is on either blacklist, or when
    // isLargeCard holds. US cards check only the 1px switch and isLargeCard, and other drawables
    // are never disabled here.
    val isCardDisable1px =
        if (drawable is LauncherCardDrawable) {
            if (!support1pxEnable) {
                true
            } else {
                ExtentedDrawableBlackList.CARD_ID_CARD_DISABLE.contains(
                    drawable.getCardType()
                ) || AnimationFeatureHelper.getInstance().get1pxDisableCardList()
                    .contains(drawable.getCardType()) || isLargeCard(
                    drawable, screenshot, deviceProfile
                )
            }
        } else if (drawable is LauncherUSCardDrawable) {
            !support1pxEnable || isLargeCard(drawable, screenshot, deviceProfile)
        } else {
            false
        }
    // A widget falls back to the scale view whenever corner-radius animation or radiusEnable is
    // off, or the per-widget check reports it. That check is skipped, counting as false, when the
    // widget has no view.
    val isWidgetDisable1px =
        if (isWidget) {
            val appWidgetView = (drawable as LauncherWidgetDrawable).appWidgetView
            val info =
                if (appWidgetView != null) {
                    WidgetUtils.isWidgetDisable1px(
                        (appWidgetView.appWidgetInfo as? LauncherAppWidgetProviderInfo)?.component
                    )
                } else {
                    false
                }
            !needCorrectCornerRadius || !radiusEnable || info
        } else {
            false
        }
    // All three conditions are required: the global 1px switch, the caller's extension support,
    // and no icon-level blacklist hit.
    val iconSupport1px = support1pxEnable && supportIconExtended && !icon1pxDisable
    Log.d(
        "AbsDrawableView",
        "getDrawableView dp size is: ${deviceProfile.icon().iconSizePx}, support1pxEnable: $support1pxEnable, iconSupport1px: $iconSupport1px, " +
                "isCardDisable1px: $isCardDisable1px, " +
                "isMorphIcon:$isMorphIcon " +
                "isWidgetDisable1px:$isWidgetDisable1px"
    )
    return if (isWidget && isWidgetDisable1px) {
        WidgetScaleDrawableView(context).apply {
            initIconSize(
                originRect.width().toInt(),
                originRect.height().toInt(),
                loadSizeParams,
                needCorrectCornerRadius,
                false,
                false
            )
            setScreenshotBitmap(screenshot)
            setDrawable(drawable, drawable, drawable, deviceProfile, cropHeight, null)
        }
    } else if (isWidget && !isWidgetDisable1px) {
        WidgetDrawableView(context).apply {
            initIconSize(
                originRect.width().toInt(),
                originRect.height().toInt(),
                loadSizeParams,
                needCorrectCornerRadius,
                false,
                true
            )
            setScreenshotBitmap(screenshot)
            setDrawable(drawable, drawable, drawable, deviceProfile, cropHeight, null)
        }
    } else if (isCard && !isCardDisable1px) {
        CardDrawableView(context).apply {
            initIconSize(
                originRect.width().toInt(),
                originRect.height().toInt(),
                loadSizeParams,
                true,
                false,
                true
            )
            setScreenshotBitmap(screenshot)
            setDrawable(drawable, drawable, drawable, deviceProfile, cropHeight, null)
        }
    } else if (isCard && isCardDisable1px) {
        // Unlike the other card branch, this view is not given the screenshot.
        CardScaleDrawableView(context).apply {
            initIconSize(
                originRect.width().toInt(),
                originRect.height().toInt(),
                loadSizeParams,
                false,
                false,
                false
            )
            setDrawable(drawable, drawable, drawable, deviceProfile, cropHeight, null)
        }
    } else if (isCard) {
        CardDrawableView(context).apply {
            initIconSize(
                originRect.width().toInt(),
                originRect.height().toInt(),
                loadSizeParams,
                true,
                false,
                true
            )
            setScreenshotBitmap(screenshot)
            setDrawable(drawable, drawable, drawable, deviceProfile, cropHeight, null)
        }
    } else if (isFolderIcon && iconSupport1px) {
        // FolderAdaptiveIcon is cast to AdaptiveIconDrawable; a null foreground or background
        // falls back to the whole drawable.
        FolderIconDrawableView(context).apply {
            val forground =
                (drawable as AdaptiveIconDrawable).foreground ?: drawable
            val background =
                (drawable as AdaptiveIconDrawable).background ?: drawable
            initIconSize(
                deviceProfile.icon().iconSizePx,
                loadSizeParams,
                false,
                false,
                true
            )
            setDrawableSize(
                deviceProfile.icon().iconSizePx,
                forground
            )
            setDrawable(drawable, background, forground, deviceProfile, cropHeight, null)
        }
    } else if (isFolderIcon) {
        FolderScaleIconDrawableView(context).apply {
            val forground =
                (drawable as AdaptiveIconDrawable).foreground ?: drawable
            val background =
                (drawable as AdaptiveIconDrawable).background ?: drawable
            initIconSize(
                deviceProfile.icon().iconSizePx,
                loadSizeParams,
                false,
                false,
                false
            )
            setDrawableSize(
                deviceProfile.icon().iconSizePx,
                forground
            )
            setIconContainerSize(deviceProfile.icon().iconSizePx)
            setDrawable(drawable, background, forground, deviceProfile, cropHeight, null)
        }
    } else if (isBreenoIndicator) {
        // The cast requires an AdaptiveIconDrawable here and throws ClassCastException otherwise.
        // The icon size comes from the background bounds, not the device icon size.
        BreenoDrawableView(context).apply {
            val forground =
                (drawable as AdaptiveIconDrawable).foreground ?: drawable
            val background =
                (drawable as AdaptiveIconDrawable).background ?: drawable
            initIconSize(
                background.getBounds().width(),
                background.getBounds().height(),
                loadSizeParams,
                true,
                false,
                true
            )
            setDrawable(drawable, background, forground, deviceProfile, cropHeight, null)
        }
    } else if (!iconSupport1px && hasStyleBounds && !isMorphIcon) {
        // The radius flag is passed in the needHalfScreen position, so with it enabled the design
        // size becomes the shorter screen side squared.
        DefaultIconDrawable(context).apply {
            initIconSize(
                deviceProfile.icon().iconSizePx,
                loadSizeParams,
                false,
                needCorrectCornerRadius,
                false
            )
            setIconContainerSize(deviceProfile.icon().iconSizePx)
            setDrawable(drawable, drawable, drawable, deviceProfile, cropHeight, null)
        }
    } else if (!iconSupport1px && (!hasStyleBounds || isMorphIcon)) {
        // Morph icons use their intrinsic size. Other icons use the device icon size, again with
        // the radius flag as needHalfScreen.
        IconScaleDrawable(context).apply {
            // Morph icon are not processed here, directly use its default size.
            if (isMorphIcon) {
                initIconSize(
                    drawable.intrinsicWidth,
                    drawable.intrinsicHeight,
                    loadSizeParams,
                    needCorrectCornerRadius,
                    false,
                    false
                )
            } else {
                initIconSize(
                    deviceProfile.icon().iconSizePx,
                    loadSizeParams,
                    false,
                    needCorrectCornerRadius,
                    false
                )
            }
            setIconContainerSize(deviceProfile.icon().iconSizePx)
            setDrawable(drawable, drawable, drawable, deviceProfile, cropHeight, null)
        }
    } else {
        // The two previous branches together cover every case without iconSupport1px, so this
        // branch runs only when 1px support is on. Its size is the longer side of originRect.
        if (isMorphIcon) {
            MorphIconDrawableView(context).apply {
                initIconSize(
                    Math.max(originRect.width().toInt(), originRect.height().toInt()),
                    loadSizeParams,
                    true,
                    false,
                    true
                )
                setDrawable(
                    drawable,
                    drawable,
                    drawable,
                    deviceProfile,
                    cropHeight,
                    pkg
                )
            }
        } else {
            IconDrawableView(context).apply {
                initIconSize(
                    Math.max(originRect.width().toInt(), originRect.height().toInt()),
                    loadSizeParams,
                    true,
                    false,
                    true
                )
                setDrawable(
                    drawable,
                    drawable,
                    drawable,
                    deviceProfile,
                    cropHeight,
                    pkg
                )
            }
        }
    }
}

/**
 * A negative scroll gives SCROLL_LEFT and a positive one gives SCROLL_RIGHT. Zero keeps
 * currentDirection, so (0, SCROLL_LEFT) stays SCROLL_LEFT while (-5, SCROLL_RIGHT) becomes
 * SCROLL_LEFT.
 */
fun getScrollDirection(scrollX: Int, currentDirection: ScrollDirection): ScrollDirection {
    var scrollDirection1 = currentDirection
    if (scrollX < 0) {
        scrollDirection1 = SCROLL_LEFT
    } else if (scrollX > 0) {
        scrollDirection1 = SCROLL_RIGHT
    } else {
        if (scrollDirection1 == SCROLL_DEFAULT) {
            scrollDirection1 = SCROLL_DEFAULT
        }
    }
    return scrollDirection1
}

/**
 * True only for the opposite pair LEFT and RIGHT; SCROLL_DEFAULT on either side gives false.
 */
infix fun ScrollDirection.isDifferentDirection(newDir: ScrollDirection): Boolean {
    return when (this) {
        SCROLL_LEFT -> newDir == SCROLL_RIGHT
        SCROLL_RIGHT -> newDir == SCROLL_LEFT
        else -> false
    }
}

/**
 * Requires a wide large display, or a large display rotated 90 or 270 degrees, and a card flatter
 * than the screen. Size comes from the screenshot, else the card bounds, else intrinsic size: an
 * 800x300 card gives 0.375, below 1080/2400 = 0.45, so it counts as large.
 */
fun isLargeCard(
    drawable: Drawable,
    screenshot: Bitmap?,
    deviceProfile: DeviceProfile
) = (ScreenUtils.isLargeDisplayInWideSize() ||
        ScreenUtils.hasLargeDisplayFeatures() &&
        (ScreenUtils.getCurrentLauncherRotation() == Surface.ROTATION_90 ||
                ScreenUtils.getCurrentLauncherRotation() == Surface.ROTATION_270)) &&
        (screenshot?.height ?: (drawable as? LauncherBaseCardDrawable)?.getCardBounds()?.height()
        ?: drawable.intrinsicHeight) / (screenshot?.width
            ?: (drawable as? LauncherBaseCardDrawable)?.getCardBounds()?.width()
            ?: drawable.intrinsicWidth).toFloat() < deviceProfile.config().heightPx.toFloat() / deviceProfile.config().widthPx

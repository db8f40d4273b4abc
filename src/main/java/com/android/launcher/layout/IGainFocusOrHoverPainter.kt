package com.android.launcher.layout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View

import com.android.common.util.IconUtils
import com.android.common.util.PlatformLevelUtils
import com.android.launcher.theme.LauncherIconConfig
import com.android.launcher.wallpaper.WallpaperResolver
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.util.SmoothRoundedManager
import com.garberex.appcompat.roundRect.COUIRoundRectUtil
import com.garberex.appcompat.roundRect.COUIShapePath
import com.oplus.graphics.OplusPath
import com.oplus.graphics.OplusPathAdapter

/**
 * Interface for painting hover/focus effects on a given view.
 *
 *
 * It is used to draw the frame and background effects when focus or hover.
 */
interface IGainFocusOrHoverPainter {
    /**
     * Gets the FocusFramAnimManager effect manager.
     */
    fun getFocusFrameAnimManager(): FocusHoverAnimManager?

    /**
     * flag for gaining focus or not
     *
     * @return true: gaining focus
     */
    fun hasFocusFlag(): Boolean

    /**
     * Sets whether to draw the focus frame
     */
    fun setDrawFocusFlag(drawFocusFlag: Boolean)

    /**
     * flag for whether to show hover effect
     *
     * @return true: show hover effect
     */
    fun hasHoverFlag(): Boolean {
        return false
    }

    /**
     * Sets whether to draw the hover effect
     */
    fun setDrawHoverFlag(drawHoverFlag: Boolean) {
    }

    /**
     * Whether to show a shadow
     *
     * @return true: show shadow
     */
    fun hasShadowFlag(): Boolean {
        return hasFocusFlag()
    }

    /**
     * flag for if the focus frame is out of the item or not
     *
     * @return true: out of item
     */
    fun isFocusFrameOutOnItem(): Boolean {
        return true
    }

    /**
     * whether to use Standard Round Rect or not
     *
     * @return true: to use
     */
    fun shouldUseStandardRoundRect(): Boolean {
        return false
    }

    /**
     * whether to use the V2 smooth round rect or not
     *
     * @return true: to use
     */
    fun shouldUseSmoothCornerV2(): Boolean {
        return false
    }

    /**
     * Gets the actual rect of the item
     *
     * @return the actually rect
     */
    fun getItemFocusOrHoverRect(): RectF

    /**
     * Gets the actual radius of the item
     *
     * @return the actual radius
     */
    fun getItemFocusOrHoverRadius(): Float

    /**
     * Gets the rect of the actual display bg
     *
     * @return the rect
     */
    fun getItemBackgroundRect(): RectF {
        return getItemFocusOrHoverRect()
    }

    /**
     * Gets the rect of the actual display shadow for item
     *
     * @return the rect
     */
    fun getItemShadowRect(): RectF {
        return getItemFocusOrHoverRect()
    }

    /**
     * Gets the view to scale for hover effect
     *
     * @return the view
     */
    fun getHoverScaleView(): View? {
        return null
    }

    /**
     * Draws the shadow around the item when hovered or when a shadow is requested.
     */
    fun drawShadow(canvas: Canvas, launcher: Context?) {
        // The shadow is drawn for either hover or the shadow flag, and by default the shadow flag
        // follows the focus flag, so focused items get a shadow too.
        val focusFrameAnimManager: FocusHoverAnimManager? = getFocusFrameAnimManager()
        if ((hasHoverFlag() || hasShadowFlag()) && launcher != null && focusFrameAnimManager != null) {
            val itemFocusOrHoverFramePaintStrokeWidth: Float = focusFrameAnimManager.mFrameStrokeWidth
            val itemFocusOrHoverShadownPaintStrokeWidth: Float =
                focusFrameAnimManager.mShadownPaintStrokeWidth
            // A zero or negative shadow width means no shadow is wanted; returning here also
            // avoids a zero-radius shadow layer.
            if (itemFocusOrHoverShadownPaintStrokeWidth <= 0f) {
                return
            }
            // The shadow rect is copied into a per-thread RectF so the insets below never change
            // the rect returned by getItemShadowRect().
            val shadowRectF: RectF = getReusableRectF(getItemShadowRect())
            // When the frame sits outside the item, the shadow is pushed out by the full frame
            // width so it surrounds the frame, not the item.
            if (isFocusFrameOutOnItem()) {
                shadowRectF.inset(-itemFocusOrHoverFramePaintStrokeWidth, -itemFocusOrHoverFramePaintStrokeWidth)
            }
            // A stroke is centred on its path, so growing by half the shadow width keeps the
            // stroke's inner edge on the frame's outer edge. Example: item 100 wide, frame 4,
            // shadow 6 gives 100 + 8 + 6 = 114.
            shadowRectF.inset(
                -itemFocusOrHoverShadownPaintStrokeWidth / 2f,
                -itemFocusOrHoverShadownPaintStrokeWidth / 2f
            )
            val shadowPaint: Paint = getShadowPaint()
            shadowPaint.setStrokeWidth(itemFocusOrHoverShadownPaintStrokeWidth)
            shadowPaint.setShadowLayer(itemFocusOrHoverShadownPaintStrokeWidth, 0f, 0f, SHADOW_COLOR_VALUE)
            // The radius grows by the frame width to follow the outset frame corner.
            val r = getItemFocusOrHoverRadius() + itemFocusOrHoverFramePaintStrokeWidth
            canvas.drawRoundRect(shadowRectF, r, r, shadowPaint)
        }
    }

    /**
     * @param canvas Draw the frame effect
     */
    fun drawFocusFrame(canvas: Canvas, launcher: Context?, info: ItemInfo?, useSmoothRoundRect: Boolean = true) {
        // The shadow is drawn before the early exit so hover alone still gets a shadow when focus
        // is off.
        drawShadow(canvas, launcher)
        val focusFrameAnimManager: FocusHoverAnimManager? = getFocusFrameAnimManager()
        if (!hasFocusFlag() || launcher == null || focusFrameAnimManager == null) {
            return
        }
        val itemFocusOrHoverFramePaintStrokeWidth: Float = focusFrameAnimManager.mFrameStrokeWidth
        if (itemFocusOrHoverFramePaintStrokeWidth > 0f && focusFrameAnimManager.mFocusProgress > 0f) {
            val itemFocusOrHoverRect: RectF = getItemFocusOrHoverRect()
            val itemFocusOrHoverRadius: Float = getItemFocusOrHoverRadius()
            val itemFocusOrHoverFramePaintStrokeHalfWidth = itemFocusOrHoverFramePaintStrokeWidth / 2f
            // The stroke is centred on the path. Outside: radius + half width puts the inner edge
            // on the item corner. Inside: radius - width + half width keeps the outer edge there.
            // Example: radius 20, width 4 gives 22 outside and 18 inside.
            val actualRadius = if (isFocusFrameOutOnItem())
                itemFocusOrHoverRadius + itemFocusOrHoverFramePaintStrokeHalfWidth
            else
                itemFocusOrHoverRadius - focusFrameAnimManager.mFrameStrokeWidth + itemFocusOrHoverFramePaintStrokeHalfWidth
            val framePaint: Paint = getFramePaint()
            framePaint.setStrokeWidth(itemFocusOrHoverFramePaintStrokeWidth)
            val itemFrameColor = getItemFrameColor(launcher)
            // The frame fades with focus progress. Example: colour alpha 255 at progress 0.5 gives
            // 127. Zero alpha skips all path work.
            val alpha = (Color.alpha(itemFrameColor) * focusFrameAnimManager.mFocusProgress).toInt()
            if (alpha == 0) {
                return
            }
            framePaint.setColor(itemFrameColor)
            framePaint.setAlpha(alpha)
            // Fitted items on round or OOS radius settings use a dedicated path and skip the
            // generic shapes below.
            if (needFittingFocusFrame(info) && (IconUtils.isIconRadiusRound() || IconUtils.isOOSDefaultRoundRadius())) {
                drawOOSPath(
                    canvas,
                    info,
                    framePaint,
                    actualRadius,
                    itemFocusOrHoverRect,
                    itemFocusOrHoverFramePaintStrokeWidth
                )
                return
            }
            if (IconUtils.isIconRadiusOval() && PlatformLevelUtils.isAnimationLevel(4)) {
                // This inset changes the rect returned by getItemFocusOrHoverRect() in place, so
                // that getter should hand back a fresh or per-draw rect.
                itemFocusOrHoverRect.inset(
                    -itemFocusOrHoverFramePaintStrokeWidth * 0.4f,
                    -itemFocusOrHoverFramePaintStrokeWidth * 0.4f
                )
            } else {
                itemFocusOrHoverRect.inset(-itemFocusOrHoverFramePaintStrokeHalfWidth, -itemFocusOrHoverFramePaintStrokeHalfWidth)
            }
            if (shouldUseStandardRoundRect()) {
                val shapePath: Path = COUIRoundRectUtil.getInstance().path
                COUIShapePath.buildRoundRect(itemFocusOrHoverRect, actualRadius, shapePath)
                canvas.drawPath(shapePath, framePaint)
            } else if (useSmoothRoundRect) {
                val path: Path = getReusablePath()
                if (shouldUseSmoothCornerV2() && SmoothRoundedManager.useSmoothCornerV2()) {
                    // Here the V2 smooth path gets a radius a further half stroke larger than the
                    // other branches use.
                    OplusPathAdapter(path, 1).addSmoothRoundRect(
                        itemFocusOrHoverRect, actualRadius + itemFocusOrHoverFramePaintStrokeHalfWidth, actualRadius + itemFocusOrHoverFramePaintStrokeHalfWidth,
                        getItemFocusRadiusWeight(info), Path.Direction.CCW
                    )
                } else {
                    OplusPath(path).addSmoothRoundRect(itemFocusOrHoverRect, actualRadius, actualRadius, getItemFocusRadiusWeight(info), Path.Direction.CCW)
                }
                canvas.drawPath(path, framePaint)
            } else {
                canvas.drawRoundRect(itemFocusOrHoverRect, actualRadius, actualRadius, framePaint)
            }
        }
    }

    /**
     * Paint the background of a rounded rectangle if the view is hovered.
     */
    fun drawHoverBackground(canvas: Canvas, launcher: Context?, info: ItemInfo?, useSmoothRoundRect: Boolean = true) {
        val focusFrameAnimManager: FocusHoverAnimManager? = getFocusFrameAnimManager()
        if (!hasHoverFlag() || launcher == null || focusFrameAnimManager == null) {
            return
        }
        val backgroundPaint: Paint = getBackgroundPaint()
        // Background alpha scales the constant's own alpha (0x4C) by hover progress, so full hover
        // reaches 0x4C and never full opacity.
        val alpha = (Color.alpha(BACKGROUND_COLOR_VALUE) * focusFrameAnimManager.mHoverProgress).toInt()
        if (alpha == 0) {
            return
        }
        backgroundPaint.setAlpha(alpha)
        val itemBackgroundRect: RectF = getItemBackgroundRect()
        val actualRadius: Float = getItemFocusOrHoverRadius()
        if (needFittingFocusFrame(info) && (IconUtils.isIconRadiusRound() || IconUtils.isOOSDefaultRoundRadius())) {
            // Zero stroke width is passed so drawOOSPath leaves the background rect unexpanded.
            drawOOSPath(canvas, info, backgroundPaint, actualRadius, itemBackgroundRect, 0f)
            return
        }
        if (useSmoothRoundRect) {
            val path: Path = getReusablePath()
            OplusPath(path).addSmoothRoundRect(itemBackgroundRect, actualRadius, actualRadius, getItemFocusRadiusWeight(info), Path.Direction.CCW)
            canvas.drawPath(path, backgroundPaint)
        } else {
            canvas.drawRoundRect(itemBackgroundRect, actualRadius, actualRadius, backgroundPaint)
        }
    }

    /**
     * Items with extended grids always use weight 1.1. Others follow the icon config's setting
     * weight.
     */
    fun getItemFocusRadiusWeight(info: ItemInfo?): Float {
        return if (info != null && info.hasExtendedGrids()) 1.1f else LauncherIconConfig.getInstance().settingWeight
    }

    /**
     * Gets the frame color
     *
     * @param context the context to obtain the color from
     * @return The frame color value
     */
    fun getItemFrameColor(context: Context): Int {
        return context.getColor(if (WallpaperResolver.sIsWorkspaceBA) R.color.focus_frame_color_bright_wallpaper else R.color.focus_frame_color_dark_wallpaper)
    }

    /**
     * Gets the original scale of the view for the hover effect
     *
     * @return the original scale
     */
    fun getHoverOriginScale(): Float {
        return 1.0f
    }

    /**
     * Gets the scale of the view when the hover event is triggered
     *
     * @return scale
     */
    fun getHoverScale(): Float {
        return 1.05f
    }

    /**
     * check if the item can use modified focused frame or not
     *
     * @param info  item info
     * @return true: to use modified frame
     */
    private fun needFittingFocusFrame(info: ItemInfo?): Boolean {
        if (info == null) {
            return false
        }
        val isDefaultTheme: Boolean = LauncherIconConfig.getInstance().isDefaultTheme()
        val isMiddle = IconUtils.isMiddle(info.spanX, info.spanY)
        val itemType = info.itemType
        // By && precedence this reads as: (middle size and one of the listed types and default
        // theme), or (type 100 with OOS default radius, at any size or theme), or (subscribe type
        // and default theme).
        return isMiddle && (itemType == 3 || itemType == 0
                || itemType == 100
                || itemType == 105
                || itemType == 225) && isDefaultTheme || itemType == 100
                && IconUtils.isOOSDefaultRoundRadius() || isBubbleTextViewSubscribe(itemType) && isDefaultTheme
    }

    private fun drawOOSPath(
        canvas: Canvas,
        info: ItemInfo?,
        itemFramePaint: Paint,
        radius: Float,
        itemFocusOrHoverStrokeRect: RectF,
        frameStrokeWidth: Float
    ) {
        // The rect is grown in place by 40% of the stroke width, so callers' rects are changed
        // too.
        itemFocusOrHoverStrokeRect.inset(-frameStrokeWidth * 0.4f, -frameStrokeWidth * 0.4f)
        // Middle-sized items add 2dp to the corner radius, all others 3dp.
        val smoothRoundRectRadius = Utilities.dpToPx(if (info != null && IconUtils.isMiddle(info.spanX, info.spanY)) 2.0f else 3.0f)
        val path: Path = getReusablePath()
        val modifyRadius = radius + smoothRoundRectRadius
        OplusPathAdapter(path, 1).addSmoothRoundRect(
            itemFocusOrHoverStrokeRect, modifyRadius, modifyRadius,
            1.1f, Path.Direction.CCW
        )
        canvas.drawPath(path, itemFramePaint)
    }

    private fun isBubbleTextViewSubscribe(itemType: Int): Boolean {
        return itemType == 204 || itemType == 205 || itemType == 206
    }

    companion object {
        private const val BACKGROUND_COLOR_VALUE = 0x4CE0E0E0
        private const val SHADOW_COLOR_VALUE = 0x0A000000
        /**
         * Paints, Path and RectF are kept per thread and reused on every draw to avoid allocation.
         * Each caller resets or overwrites the fields it needs before drawing.
         */
        private val sShadowPaint: ThreadLocal<Paint?> = ThreadLocal()
        private val sFramePaint: ThreadLocal<Paint?> = ThreadLocal()
        private val sBackgroundPaint: ThreadLocal<Paint?> = ThreadLocal()

        // Reusable RectF for shadow
        private val sShadowRectF: ThreadLocal<RectF?> = ThreadLocal()

        // Reusable Path for better performance, avoid creating new Path objects every frame
        private val sPath: ThreadLocal<Path?> = ThreadLocal()
        private fun getBackgroundPaint(): Paint {
            var backgroundPaint: Paint? = sBackgroundPaint.get()
            if (backgroundPaint == null) {
                backgroundPaint = Paint()
                backgroundPaint.setStyle(Paint.Style.FILL)
                backgroundPaint.setColor(BACKGROUND_COLOR_VALUE)
                sBackgroundPaint.set(backgroundPaint)
            }
            return backgroundPaint
        }

        private fun getFramePaint(): Paint {
            var framePaint: Paint? = sFramePaint.get()
            if (framePaint == null) {
                framePaint = Paint()
                framePaint.setStyle(Paint.Style.STROKE)
                sFramePaint.set(framePaint)
            }
            return framePaint
        }

        /**
         * The cached path is reset before it is returned, so leftover contours from the last draw
         * are never redrawn.
         */
        private fun getReusablePath(): Path {
            val reusablePath: Path? = sPath.get()
            if (reusablePath == null) {
                val newPath = Path()
                sPath.set(newPath)
                return newPath
            } else {
                reusablePath.reset()
                return reusablePath
            }
        }

        /**
         * There is one shared RectF per thread, so a second call overwrites the rect handed out by
         * the first.
         */
        private fun getReusableRectF(original: RectF): RectF {
            val reusableRect: RectF? = sShadowRectF.get()
            if (reusableRect == null) {
                val newRect = RectF()
                sShadowRectF.set(newRect)
                newRect.set(original)
                return newRect
            } else {
                reusableRect.set(original)
                return reusableRect
            }
        }

        private fun getShadowPaint(): Paint {
            var shadowPaint: Paint? = sShadowPaint.get()
            if (shadowPaint == null) {
                shadowPaint = Paint()
                shadowPaint.setColor(Color.TRANSPARENT)
                shadowPaint.setStyle(Paint.Style.STROKE)
                sShadowPaint.set(shadowPaint)
            }
            return shadowPaint
        }
    }
}

/*
 * Draws the color-filter controls: a main icon button and a row of circular sub buttons, each a
 * solid circle or a stretched bitmap with an optional drop shadow and inner shadow. drawSubButtons
 * draws the removing list first and then the current list, so current buttons paint over departing
 * ones. Each button goes through drawSingleSubButton, which turns the animation fields of its
 * SubButtonInfo into a center and radius, then draws the drop shadow, body and inner shadow in
 * that order. The paints and the RectF are fields reused on every draw, and each call overwrites
 * their color, alpha and shader.
 */
package com.android.launcher3.allapps.colorfilter

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ComposeShader
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.SweepGradient
import android.graphics.drawable.Drawable

import androidx.core.graphics.toColorInt

import com.android.common.util.LauncherAnimConfig
import com.oplus.basecommon.log.LogUtils

class ColorFilterHelper {
    /**
     * Fill paint for non-colorful sub buttons; drawSubButton resets its color and alpha on every
     * call.
     */
    private val normalSubBtnPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    /**
     * The 20px blur softens the drop shadow circle; its color and shader are set per call.
     */
    private val subButtonDropShadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        maskFilter = BlurMaskFilter(
            20.0f,
            BlurMaskFilter.Blur.NORMAL
        )
    }
    private val subButtonInnerShadowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * The order matters: drawSubButtonDropShadow reads these by index as 1, 2, 0, 1.
     */
    private val colorfulSubBtnDropShadowColors =
        listOf(
            "#67DAB0".toColorInt(), "#C567DA".toColorInt(),
            "#FB8918".toColorInt()
        )
    /**
     * Bitmap filtering smooths the colorful bitmap when it is scaled into the sub button bounds.
     */
    private val colorfulButtonBitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isFilterBitmap = true
    }
    private val colorfulSubBtnRectF = RectF()

    companion object {
        const val TAG = "ColorFilterHelper"
        // The radial mask reaches full white at 1.1 × radius. For r = 10 it is transparent out to
        // 7.7 and fully white at 11, so at the visible edge (10) it is only about 70% white.
        const val SUB_BUTTON_INNER_SHADOW_BLUR_RADIUS_SCALE = 1.1f
        const val SUB_BUTTON_INNER_SHADOW_RADIAL_GRADIENT_START = 0.7f
    }

    /**
     * On A-level devices the X comes from the animated distance to the main button: it is
     * subtracted in LTR and added in RTL. For example, a main button at 500 with distance 120 in
     * LTR gives 380. Otherwise targetCenterX is used. translateX is added in both cases. All sub
     * buttons share the main button's Y.
     */
    private fun drawSingleSubButton(
        canvas: Canvas,
        containerView: OplusColorFilterContainerView,
        subButtonInfo: SubButtonInfo,
        mainButtonCenterX: Float,
        mainButtonCenterY: Float
    ) {
        var subBtnCurCenterX = when (LauncherAnimConfig.isLevelAOrAPlus) {
            true -> if (!containerView.isLTR) {
                mainButtonCenterX + subButtonInfo.curXDistToMainBtn + subButtonInfo.translateX
            } else {
                mainButtonCenterX - subButtonInfo.curXDistToMainBtn + subButtonInfo.translateX
            }

            false -> subButtonInfo.targetCenterX + subButtonInfo.translateX
        }

        subButtonInfo.currentCenterX = subBtnCurCenterX

        // For example, a radius of 30 with currentScale 1.5 and updateAnimScale 0.5 gives 22.5. A
        // zero or negative radius skips the body and both shadows.
        val subBtnCurRadius =
            containerView.subButtonRadius * subButtonInfo.currentScale * subButtonInfo.updateAnimScale
        if (subBtnCurRadius <= 0) return

        // The drop shadow uses the unscaled subButtonRadius, so it does not shrink with the scale
        // animations. It is drawn before the body so that it lies underneath.
        if (subButtonInfo.currentBlowAlpha > 0) {
            drawSubButtonDropShadow(
                canvas,
                subButtonInfo,
                subBtnCurCenterX,
                mainButtonCenterY,
                containerView.subButtonRadius
            )
        }
        drawSubButton(
            canvas,
            subButtonInfo,
            subBtnCurCenterX,
            mainButtonCenterY,
            containerView.colorfulButtonCircleBitmap,
            subBtnCurRadius
        )

        // The inner shadow is drawn after the body so it tints the body's surface.
        if (subButtonInfo.currentBlowAlpha > 0) {
            drawSubButtonInnerShadow(
                canvas,
                subButtonInfo,
                subBtnCurCenterX,
                mainButtonCenterY,
                subBtnCurRadius
            )
        }
    }

    private fun drawSubButton(
        canvas: Canvas,
        subButtonInfo: SubButtonInfo,
        subBtnCurCenterX: Float,
        subBtnCurCenterY: Float,
        colorfulButtonBitmap: Bitmap?,
        subBtnCurRadius: Float
    ) {
        // The result is in the 0..255 range. For example, currentAlpha 200 with updateAnimAlpha
        // 0.5 gives 100. toInt truncates and the value is not clamped here.
        val subBtnAlpha = if (LauncherAnimConfig.isLevelAOrAPlus) {
            subButtonInfo.currentAlpha * subButtonInfo.updateAnimAlpha
        } else {
            255f * subButtonInfo.updateAnimAlpha
        }
        if (subButtonInfo.color.isColorful()) {
            // If the bitmap is null or recycled, the colorful body is skipped without drawing
            // anything.
            if (colorfulButtonBitmap == null || colorfulButtonBitmap.isRecycled) {
                return
            }
            colorfulButtonBitmapPaint.alpha = subBtnAlpha.toInt()
            // The bitmap is stretched into the square that bounds the circle.
            colorfulSubBtnRectF.set(
                subBtnCurCenterX - subBtnCurRadius,
                subBtnCurCenterY - subBtnCurRadius, subBtnCurCenterX + subBtnCurRadius,
                subBtnCurCenterY + subBtnCurRadius
            )
            canvas.drawBitmap(
                colorfulButtonBitmap, null, colorfulSubBtnRectF, colorfulButtonBitmapPaint
            )
        } else {
            normalSubBtnPaint.color = subButtonInfo.color.getColor()
            // Alpha is set after color because setting the color also replaces the paint's alpha.
            normalSubBtnPaint.alpha = subBtnAlpha.toInt()
            canvas.drawCircle(subBtnCurCenterX, subBtnCurCenterY, subBtnCurRadius, normalSubBtnPaint)
        }

    }

    private fun drawSubButtonDropShadow(
        canvas: Canvas,
        subButtonInfo: SubButtonInfo,
        subBtnCurCenterX: Float,
        subBtnCurCenterY: Float,
        subButtonRadius: Float
    ) {
        if (subButtonInfo.color.isColorful()) {
            // Rotate the sweep colors so the gradient starts and ends on the same color.
            val sweepColors = intArrayOf(
                colorfulSubBtnDropShadowColors[1],
                colorfulSubBtnDropShadowColors[2],
                colorfulSubBtnDropShadowColors[0],
                colorfulSubBtnDropShadowColors[1]
            )
            // With three colors the stops are 0, 0.333, 0.667 and 1.
            val sweepPositions = floatArrayOf(
                0f, 1.0f / colorfulSubBtnDropShadowColors.size,
                2.0f / colorfulSubBtnDropShadowColors.size, 1f
            )
            val sweepGradient = SweepGradient(
                subBtnCurCenterX, subBtnCurCenterY, sweepColors, sweepPositions
            )
            // The shader supplies the RGB values; the paint alpha set below still scales it.
            subButtonDropShadowPaint.color = Color.TRANSPARENT
            subButtonDropShadowPaint.shader = sweepGradient
        } else {
            subButtonDropShadowPaint.color = subButtonInfo.color.dropShadowColor()
            // The shader is cleared so a sweep gradient left from a colorful button does not
            // override this color.
            subButtonDropShadowPaint.shader = null
        }

        // Unlike in drawSubButton, this value is a 0..1 fraction that scales currentBlowAlpha.
        val subBtnAlpha = if (LauncherAnimConfig.isLevelAOrAPlus) {
            subButtonInfo.currentAlpha / 255f * subButtonInfo.updateAnimAlpha
        } else {
            subButtonInfo.updateAnimAlpha
        }

        // For example, blow alpha 255 with currentAlpha 255 and updateAnimAlpha 0.4 gives 102. The
        // result is clamped to 0..255.
        subButtonDropShadowPaint.alpha =
            (subButtonInfo.currentBlowAlpha * subBtnAlpha)
                .toInt()
                .coerceIn(0, 255)

        canvas.drawCircle(
            subBtnCurCenterX, subBtnCurCenterY, subButtonRadius * 1.5f,
            subButtonDropShadowPaint
        )
    }

    /**
     * A vertical gradient runs from the upper color at the top edge to the lower color at the
     * bottom edge. A radial mask, transparent near the center and white toward the rim, is
     * combined with it using DST_IN. This keeps the gradient color only where the mask has alpha,
     * so the tint shows near the edge and fades toward the center. Both shaders depend on the
     * center and radius, so they are rebuilt on every call.
     */
    private fun drawSubButtonInnerShadow(
        canvas: Canvas,
        subButtonInfo: SubButtonInfo,
        subBtnCurCenterX: Float,
        subBtnCurCenterY: Float,
        subBtnCurRadius: Float
    ) {
        val linearGradient = LinearGradient(
            subBtnCurCenterX, subBtnCurCenterY - subBtnCurRadius, subBtnCurCenterX,
            subBtnCurCenterY + subBtnCurRadius,
            intArrayOf(
                subButtonInfo.color.innerShadowColorUpper(),
                subButtonInfo.color.innerShadowColorLower()
            ),
            null, Shader.TileMode.CLAMP
        )
        val radialGradient = RadialGradient(
            subBtnCurCenterX, subBtnCurCenterY,
            subBtnCurRadius * SUB_BUTTON_INNER_SHADOW_BLUR_RADIUS_SCALE,
            intArrayOf(Color.TRANSPARENT, Color.WHITE),
            floatArrayOf(SUB_BUTTON_INNER_SHADOW_RADIAL_GRADIENT_START, 1f), Shader.TileMode.CLAMP
        )
        val composeShader = ComposeShader(linearGradient, radialGradient, PorterDuff.Mode.DST_IN)
        subButtonInnerShadowPaint.shader = composeShader

        // Same 0..1 fraction as the drop shadow, so both shadows fade together.
        val subBtnAlpha = if (LauncherAnimConfig.isLevelAOrAPlus) {
            subButtonInfo.currentAlpha / 255f * subButtonInfo.updateAnimAlpha
        } else {
            subButtonInfo.updateAnimAlpha
        }

        subButtonInnerShadowPaint.alpha =
            (subButtonInfo.currentBlowAlpha * subBtnAlpha)
                .toInt()
                .coerceIn(0, 255)
        canvas.drawCircle(
            subBtnCurCenterX, subBtnCurCenterY, subBtnCurRadius, subButtonInnerShadowPaint
        )
    }

    /**
     * Centers the icon's intrinsic size, scaled, at (centerX, centerY). For example, a 48px icon
     * at scale 1.5 centered at 100 gets bounds 64..136. The bounds and alpha are truncated by
     * toInt, and alpha is applied as a Drawable alpha in 0..255.
     */
    fun drawMainButton(
        canvas: Canvas,
        icon: Drawable,
        centerX: Float,
        centerY: Float,
        scale: Float,
        alpha: Float
    ) {
        val scaledWidth = icon.intrinsicWidth * scale
        val scaledHeight = icon.intrinsicHeight * scale
        val left = centerX - scaledWidth / 2
        val top = centerY - scaledHeight / 2
        val right = centerX + scaledWidth / 2
        val bottom = centerY + scaledHeight / 2
        icon.setBounds(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
        icon.alpha = alpha.toInt()
        icon.draw(canvas)
    }

    fun drawSubButtons(
        canvas: Canvas, containerView: OplusColorFilterContainerView,
        mainButtonCenterX: Float, mainButtonCenterY: Float
    ) {
        for (index in 0 until containerView.removingSubButtonInfoList.size) {
            val subBtnInfo = containerView.removingSubButtonInfoList[index]
            drawSingleSubButton(
                canvas, containerView, subBtnInfo, mainButtonCenterX, mainButtonCenterY
            )
        }
        for (index in 0 until containerView.subButtonInfoList.size) {
            val subBtnInfo = containerView.subButtonInfoList[index]
            drawSingleSubButton(
                canvas, containerView, subBtnInfo, mainButtonCenterX, mainButtonCenterY
            )
        }
    }

    /**
     * Keeps the palette's sorted order and maps type codes 0–5 to colors. If the palette returns
     * null, the result is an empty list. Unknown codes are logged and skipped; for example, [3, 9,
     * 0] gives [GREEN, BLUE] and one error log.
     */
    fun getEnumViewColors(): List<SubBtnColor> {
        val subBtnColorList = mutableListOf<SubBtnColor>()
        for (value in DrawerIconPalette.getCurrentSortedColorType() ?: return subBtnColorList) {
            subBtnColorList.add(
                when (value) {
                    0 -> SubBtnColor.BLUE
                    1 -> SubBtnColor.RED
                    2 -> SubBtnColor.YELLOW
                    3 -> SubBtnColor.GREEN
                    4 -> SubBtnColor.WHITE
                    5 -> SubBtnColor.GRAY
                    else -> {
                        LogUtils.e(TAG, "error color type: $value")
                        continue
                    }
                }
            )
        }
        return subBtnColorList
    }
}

/*
 * Draws a highlight around a path by stroking it three times, each time with a different
 * shadow-layer paint, and picks the shadow presets from wallpaper brightness and theme. Four
 * preset sets are built in init and stored under a key made by OR-ing one wallpaper flag with one
 * theme flag. setShadowPaint turns the two booleans into that key, remembers it and loads the
 * width and shadow of each of the three paints. onBrightnessChange does nothing until
 * injectContext has supplied a Context. updateHightLightAlpha rescales the alpha of the three
 * shadows against the remembered preset.
 */
package com.android.launcher.pageindicators.decorate

import android.content.Context
import android.graphics.BlendMode
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path

import com.android.launcher3.Utilities
import com.oplus.basecommon.log.LogUtils

class IndicatorBorderHighlightDelegate : DebugApi {
    /**
     * Stroke width plus the four arguments later passed to Paint.setShadowLayer: blur radius, x
     * and y offset, and shadow color.
     */
    data class ShadowPaintParam(
        val width: Float,
        val radius: Float,
        val dx: Float,
        val dy: Float,
        val shadowColor: Int
    ) {
        /**
         * Builds a new instance with the same five values, the same result as the data class
         * copy().
         */
        val copy: ShadowPaintParam
            get() = ShadowPaintParam(width, radius, dx, dy, shadowColor)
    }

    /**
     * The three layers in the order onDraw strokes them: first is the diffusion layer, second the
     * bottom border and third the top border.
     */
    data class ShadowPaintParams(
        val first: ShadowPaintParam,
        val second: ShadowPaintParam,
        val third: ShadowPaintParam
    ) {
        override fun toString(): String {
            return "diffusion param: $first, bottom border param: $second, " +
                    "top border param: $third"
        }
    }

    /**
     * Stays null until injectContext is called, and onBrightnessChange returns early while it is
     * null.
     */
    private var mContext: Context? = null

    /**
     * Both flags start false, so init selects the dark-wallpaper, light-theme preset under key 1
     * or 4 = 5.
     */
    private var mIsDarkTheme = false
    private var mIsBright = false

    /**
     * Key chosen by the last setShadowPaint call; updateHightLightAlpha reads it to find the
     * presets to scale.
     */
    private var mCurrentParamKey = 0

    /**
     * Holds four entries, under keys 5, 6, 9 and 10.
     */
    private val mShadowPaintParamsMap = HashMap<Int, ShadowPaintParams>()
    private val mDiffusionPaint = createPaint()
    private val mBottomSidePaint = createPaint()
    private val mTopSidePaint = createPaint()

    /**
     * The map must be filled before setShadowPaint runs, or the lookup returns null and the paints
     * keep no shadow layer.
     */
    init {
        addAllPaintParams()
        setShadowPaint(mIsBright, mIsDarkTheme)
    }

    private fun addAllPaintParams() {
        addNormalWallpaperWithLightThemePaintParams()
        addNormalWallpaperWithDarkThemePaintParams()
        addBrightWallpaperWithLightThemePaintParams()
        addBrightWallpaperWithDarkThemePaintParams()
    }

    /**
     * Uses the same values as the bright-wallpaper, light-theme set.
     */
    private fun addBrightWallpaperWithDarkThemePaintParams() {
        val shadowPaintParams = ShadowPaintParams(
            ShadowPaintParam(30f, 25f, 0f, -15f, Color.parseColor("#0AFFFFFF")),
            ShadowPaintParam(4f, 6f, 0f, 0f, Color.argb((127 * 1).toInt(), 255, 255, 255)),
            ShadowPaintParam(2f, 2f, 0f, 1.5f, Color.argb((165 * 1).toInt(), 255, 255, 255))
        )
        mShadowPaintParamsMap[FLAG_WALLPAPER_BRIGHT or FLAG_THEME_DARK] = shadowPaintParams
    }

    private fun addBrightWallpaperWithLightThemePaintParams() {
        val shadowPaintParams = ShadowPaintParams(
            ShadowPaintParam(30f, 25f, 0f, -15f, Color.parseColor("#0AFFFFFF")),
            ShadowPaintParam(4f, 6f, 0f, 0f, Color.argb((127 * 1).toInt(), 255, 255, 255)),
            ShadowPaintParam(2f, 2f, 0f, 1.5f, Color.argb((165 * 1).toInt(), 255, 255, 255))
        )
        mShadowPaintParamsMap[FLAG_WALLPAPER_BRIGHT or FLAG_THEME_LIGHT] = shadowPaintParams
    }

    /**
     * The only set whose first layer uses a black shadow color with alpha 10 and whose bottom
     * border has a negative y offset.
     */
    private fun addNormalWallpaperWithDarkThemePaintParams() {
        val shadowPaintParams = ShadowPaintParams(
            ShadowPaintParam(6f, 12f, 0f, 6f, Color.argb((10 * 1).toInt(), 0, 0, 0)),
            ShadowPaintParam(4f, 6f, 0f, -1f, Color.argb((102 * 1).toInt(), 255, 255, 255)),
            ShadowPaintParam(2f, 2f, 0f, 1f, Color.argb((140 * 1).toInt(), 255, 255, 255))
        )
        mShadowPaintParamsMap[FLAG_WALLPAPER_DARK or FLAG_THEME_DARK] = shadowPaintParams
    }

    private fun addNormalWallpaperWithLightThemePaintParams() {
        val shadowPaintParams = ShadowPaintParams(
            ShadowPaintParam(30f, 25f, 0f, -15f, Color.parseColor("#0AFFFFFF")),
            ShadowPaintParam(4f, 6f, 0f, 0f, Color.argb((102 * 1).toInt(), 255, 255, 255)),
            ShadowPaintParam(2f, 2f, 0f, 1.5f, Color.argb((140 * 1).toInt(), 255, 255, 255))
        )
        mShadowPaintParamsMap[FLAG_WALLPAPER_DARK or FLAG_THEME_LIGHT] = shadowPaintParams
    }

    /**
     * The stroke itself is transparent, so what shows comes from the shadow layer; PLUS blending
     * adds each paint's output onto what is already drawn.
     */
    private fun createPaint(): Paint {
        return Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.TRANSPARENT
            style = Paint.Style.STROKE
            blendMode = BlendMode.PLUS
        }
    }

    /**
     * Rebuilds the shadow color with its alpha scaled and its RGB kept, then resets the shadow
     * with the preset radius and offsets; stroke width is left as it is. For example, alpha 127
     * with a factor of 0.5 gives 63.5, which toInt truncates to 63.
     */
    private fun updatePaintShadowColor(
        paint: Paint,
        param: ShadowPaintParam,
        adjustFactor: Float
    ) {
        val adjustedAlpha = (Color.alpha(param.shadowColor) * adjustFactor).toInt()
        val adjustedShadowColor = Color.argb(
            adjustedAlpha,
            Color.red(param.shadowColor),
            Color.green(param.shadowColor),
            Color.blue(param.shadowColor),
        )
        paint.setShadowLayer(
            param.radius,
            param.dx,
            param.dy,
            adjustedShadowColor
        )
    }

    override fun getTag(): String {
        return "IndicatorBorderHighlightDelegate"
    }

    fun injectContext(context: Context) {
        mContext = context
    }

    /**
     * Reads the theme again on every call, so a theme change is applied even when brightness is
     * unchanged. When it applies, the full preset alpha returns and any earlier
     * updateHightLightAlpha scaling is dropped.
     */
    fun onBrightnessChange(isBright: Boolean) {
        val context = mContext ?: return
        val isDarkTheme: Boolean = Utilities.isDarkTheme(context)
        if (mIsBright == isBright && mIsDarkTheme == isDarkTheme) {
            return
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                getModule(), getTag(),
                "onBrightnessChange: bright->$mIsBright to $isBright, theme->$mIsDarkTheme to $isDarkTheme"
            )
        }
        mIsBright = isBright
        mIsDarkTheme = isDarkTheme
        setShadowPaint(mIsBright, mIsDarkTheme)
    }

    /**
     * Strokes the same path three times: diffusion first, then bottom border, then top border.
     */
    fun onDraw(canvas: Canvas, mShadowLayerPath: Path) {
        canvas.drawPath(mShadowLayerPath, mDiffusionPaint)
        canvas.drawPath(mShadowLayerPath, mBottomSidePaint)
        canvas.drawPath(mShadowLayerPath, mTopSidePaint)
    }

    /**
     * 按 adjustFactor 调整当前三层 shadow 的 alpha。
     * @param adjustFactor alpha 的调节系数
     */
    fun updateHightLightAlpha(adjustFactor: Float) {
        // Scales from the stored preset, not from the paint's current alpha, so factors do not
        // compound: calling with 0.5 twice still gives half the preset alpha. If no preset is
        // stored for the key, nothing changes.
        val shadowPaintParams = mShadowPaintParamsMap[mCurrentParamKey]
        if (shadowPaintParams != null) {
            updatePaintShadowColor(
                mDiffusionPaint,
                shadowPaintParams.first.copy,
                adjustFactor
            )
            updatePaintShadowColor(
                mBottomSidePaint,
                shadowPaintParams.second.copy,
                adjustFactor
            )
            updatePaintShadowColor(
                mTopSidePaint,
                shadowPaintParams.third.copy,
                adjustFactor
            )
        }
    }

    /**
     * For example, a bright wallpaper with a dark theme gives 2 or 8 = 10. The key is stored even
     * when the map has no entry for it.
     */
    private fun setShadowPaint(isBrightMode: Boolean, isDarkTheme: Boolean) {
        val isWallpaperBright: Boolean = isBrightMode
        val wallpaperBrightness = if (isWallpaperBright) FLAG_WALLPAPER_BRIGHT else FLAG_WALLPAPER_DARK
        val themeBrightness = if (isDarkTheme) FLAG_THEME_DARK else FLAG_THEME_LIGHT
        val paintParamsKey = wallpaperBrightness or themeBrightness

        mCurrentParamKey = paintParamsKey
        val params: ShadowPaintParams? = mShadowPaintParamsMap[paintParamsKey]
        if (params != null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    getModule(), getTag(),
                    "setShadowPaint: params key->$paintParamsKey, params value->$params"
                )
            }
            val diffusionPaint = mDiffusionPaint
            val bottomSidePaint = mBottomSidePaint
            val topSidePaint = mTopSidePaint

            // Stroke widths are set only here; alpha updates never change them.
            diffusionPaint.strokeWidth = params.first.width
            diffusionPaint.setShadowLayer(
                params.first.radius, params.first.dx,
                params.first.dy, params.first.shadowColor
            )

            bottomSidePaint.strokeWidth = params.second.width
            bottomSidePaint.setShadowLayer(
                params.second.radius, params.second.dx,
                params.second.dy, params.second.shadowColor
            )

            topSidePaint.strokeWidth = params.third.width
            topSidePaint.setShadowLayer(
                params.third.radius, params.third.dx,
                params.third.dy, params.third.shadowColor
            )
        }
    }

    /**
     * Each flag is a separate bit, so every wallpaper and theme pair ORs to a distinct key.
     */
    companion object {
        private const val FLAG_WALLPAPER_DARK = 0x00000001
        private const val FLAG_WALLPAPER_BRIGHT = 0x00000002

        private const val FLAG_THEME_LIGHT = 0x00000004
        private const val FLAG_THEME_DARK = 0x00000008
    }
}

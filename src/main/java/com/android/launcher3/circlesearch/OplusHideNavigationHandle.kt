/*
 * Draws a navigation-handle bar as three stacked rounded rectangles, each filled with a blurred
 * solid paint. The middle and bottom layers are the top layer's size grown by a border on every
 * side, so they show as halos around it. Colors come from resources, with alpha lowered in night
 * mode, and sizes are resource dimensions rescaled from the construction-time density to the
 * current one. Sizes must be computed before paints, because paints read the blur radii. Paths
 * need the view's real size, so they are rebuilt in onSizeChanged and in updateScaleX, and onDraw
 * only paints the stored paths.
 */
package com.android.launcher3.circlesearch

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.android.common.util.DebugLogUtils
import com.android.launcher.AnimationLogger
import com.android.launcher3.R
import com.oplus.basecommon.log.LogUtils

class OplusHideNavigationHandle constructor (context: Context, attr: AttributeSet?) :
    View(context, attr) {

    /**
     * One paint per layer; onDraw paints bottom first and top last, so the top layer ends up over
     * the other two.
     */
    private val paintTop = Paint(Paint.ANTI_ALIAS_FLAG)
    private val paintMiddle = Paint(Paint.ANTI_ALIAS_FLAG)
    private val paintBottom = Paint(Paint.ANTI_ALIAS_FLAG)

    private val rectTop = RectF()
    private val rectMiddle = RectF()
    private val rectBottom = RectF()

    private val pathTop = Path()
    private val pathMiddle = Path()
    private val pathBottom = Path()

    /**
     * Drawn layer sizes, derived by updateWidthAndHeight from the top height, the orientation's
     * top width and the borders.
     */
    private var heightTop = DEFAULT_SIZE
    private var widthTop = DEFAULT_SIZE
    private var widthMiddle = DEFAULT_SIZE
    private var heightMiddle = DEFAULT_SIZE
    private var widthBottom = DEFAULT_SIZE
    private var heightBottom = DEFAULT_SIZE

    /**
     * Dimensions read from resources by updateSizes, already rescaled to the current density.
     */
    private var widthTopPortrait = DEFAULT_SIZE
    private var widthTopLandscape = DEFAULT_SIZE
    private var borderMiddle = DEFAULT_SIZE
    private var borderBottom = DEFAULT_SIZE

    private var cornerRadiusTop = DEFAULT_CORNER_RADIUS
    private var cornerRadiusMiddle = DEFAULT_CORNER_RADIUS
    private var cornerRadiusBottom = DEFAULT_CORNER_RADIUS

    private var blurRadiusTop = DEFAULT_BLUR_RADIUS
    private var blurRadiusMiddle = DEFAULT_BLUR_RADIUS
    private var blurRadiusBottom = DEFAULT_BLUR_RADIUS

    private var rectTopColor = DEFAULT_COLOR
    private var rectMiddleColor = DEFAULT_COLOR
    private var rectBottomColor = DEFAULT_COLOR

    /**
     * Horizontal scale per layer, starting at 1 (unscaled); only updateScaleX changes them, and
     * every path rebuild reads them.
     */
    private var handleTopScaleX = 1.0f
    private var handleMiddleScaleX = 1.0f
    private var handleBottomScaleX = 1.0f

    /**
     * defDensity is the reference density for getDimension; lastDensity records the density the
     * sizes were last computed for, so onConfigurationChanged can skip unchanged densities.
     */
    private var defDensity = 0f
    private var lastDensity = 0f

    private var isNightMode = false
    private var orientation = 0

    init {
        defDensity = context.resources.displayMetrics.density
        lastDensity = -1.0f
        isNightMode = context.resources.configuration.isNightModeActive
        orientation = context.resources.configuration.orientation
        LogUtils.d(TAG, "init")
        // Software layer so the blur mask filters are rendered
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        // Colors and sizes must be set before updatePaints, which copies the colors and blur radii
        // into the paints.
        updateColors(isNightMode)
        updateSizes(defDensity)
        updatePaints()
        lastDensity = defDensity
        setFocusable(false)
    }

    constructor(context: Context) : this(context, null) {
    }

    // A negative alpha ratio keeps the resource color unchanged
    private fun getColor(resId: Int, alpha: Float): Int {
        // The result alpha is the resource alpha times the ratio, e.g. an opaque color with ratio
        // 0.7 gets alpha 0.7; a ratio of 0 gives a fully transparent color.
        val color = context.getColor(resId)

        if (!(alpha < 0.0f)) {
            val colorCom = Color.valueOf(color)
            return Color.argb(colorCom.alpha() * alpha, colorCom.red(), colorCom.green(), colorCom.blue())
        }

        return color
    }

    private fun getCurrentScale(scale: Float, defScale: Float): Float {
        // Zero is accepted as a scale and collapses that layer's width to nothing.
        return if (scale < 0.0f) defScale else scale
    }

    private fun getDimension(resId: Int, curDensity: Float): Float {
        // Rescales a value resolved at defDensity to curDensity, e.g. 30 px at defDensity 3.0
        // becomes 20 px for curDensity 2.0.
        return context.resources.getDimension(resId) * curDensity / defDensity
    }

    private fun updateColors(isNightMode: Boolean) {
        DebugLogUtils.logBooleanValue("updateColors isNightMode=", TAG, isNightMode)
        // Night mode dims the top and bottom to 80% and the middle to 70% of the resource alpha;
        // day mode keeps the resource colors as they are.
        if (isNightMode) {
            rectTopColor = getColor(R.color.oplus_hide_nav_handle_top_color, ALPHA_RATIO_08)
            rectMiddleColor = getColor(R.color.oplus_hide_nav_handle_middle_color, ALPHA_RATIO_07)
            rectBottomColor = getColor(R.color.oplus_hide_nav_handle_bottom_color, ALPHA_RATIO_08)
        } else {
            rectTopColor = getColor(R.color.oplus_hide_nav_handle_top_color, -1.0f)
            rectMiddleColor = getColor(R.color.oplus_hide_nav_handle_middle_color, -1.0f)
            rectBottomColor = getColor(R.color.oplus_hide_nav_handle_bottom_color, -1.0f)
        }
    }

    private fun updatePaints() {
        LogUtils.i(TAG, "updatePaints")

        paintTop.color = rectTopColor
        paintTop.style = Paint.Style.FILL
        // A blur filter is set only for a positive radius.
        if (blurRadiusTop > 0.0f) {
            paintTop.maskFilter = BlurMaskFilter(blurRadiusTop, BlurMaskFilter.Blur.NORMAL)
        }

        paintMiddle.color = rectMiddleColor
        paintMiddle.style = Paint.Style.FILL
        if (blurRadiusMiddle > 0.0f) {
            paintMiddle.maskFilter = BlurMaskFilter(blurRadiusMiddle, BlurMaskFilter.Blur.NORMAL)
        }

        paintBottom.color = rectBottomColor
        paintBottom.style = Paint.Style.FILL
        if (blurRadiusBottom > 0.0f) {
            paintBottom.maskFilter = BlurMaskFilter(blurRadiusBottom, BlurMaskFilter.Blur.NORMAL)
        }
    }

    /**
     * Vertical scale stays 1, so only the widths animate; the rects are centered using the view's
     * current size, so results before layout are based on a zero size.
     */
    private fun updatePathPositions(scaleX1: Float, scaleX2: Float, scaleX3: Float) {
        updateRect(widthTop, heightTop, scaleX1, 1.0f, rectTop)
        pathTop.reset()
        pathTop.addRoundRect(rectTop, cornerRadiusTop, cornerRadiusTop, Path.Direction.CW)

        updateRect(widthMiddle, heightMiddle, scaleX2, 1.0f, rectMiddle)
        pathMiddle.reset()
        pathMiddle.addRoundRect(rectMiddle, cornerRadiusMiddle, cornerRadiusMiddle, Path.Direction.CW)

        updateRect(widthBottom, heightBottom, scaleX3, 1.0f, rectBottom)
        pathBottom.reset()
        pathBottom.addRoundRect(rectBottom, cornerRadiusBottom, cornerRadiusBottom, Path.Direction.CW)

    }

    // Centers a scaled rect of the given size inside the padded view bounds
    private fun updateRect(width: Float,
                           height: Float,
                           scaleX: Float,
                           scaleY: Float,
                           rect: RectF) {
        // Integer math on the padded content area truncates odd sizes: width 100 with paddings 10
        // and 10 gives x = 10 + 80 / 2 = 50, and a layer 40 wide at scale 0.5 then spans 40 to 60.
        val x = paddingStart + (this.width - paddingStart - paddingEnd) / 2
        val y = paddingTop + (this.height - paddingTop - paddingBottom) / 2
        val width2 = width * scaleX
        val height2 = height * scaleY
        val left = x - width2 / 2
        val top = y - height2 / 2
        val right = left + width2
        val bottom = top + height2

        rect.left = left
        rect.top = top
        rect.right = right
        rect.bottom = bottom
    }

    private fun updateSizes(curDensity : Float) {
        AnimationLogger.logFloatValue("updateSizes curDensity=", curDensity, TAG)

        heightTop = getDimension(R.dimen.oplus_hide_nav_handle_height_top, curDensity)

        widthTopPortrait = getDimension(R.dimen.oplus_hide_nav_handle_portrait_width_top, curDensity)
        widthTopLandscape = getDimension(R.dimen.oplus_hide_nav_handle_landscape_width_top, curDensity)
        borderMiddle = getDimension(R.dimen.oplus_hide_nav_handle_border_middle, curDensity)
        borderBottom = getDimension(R.dimen.oplus_hide_nav_handle_border_bottom, curDensity)

        cornerRadiusTop = getDimension(R.dimen.oplus_hide_nav_handle_corner_radius_top, curDensity)
        cornerRadiusMiddle = getDimension(R.dimen.oplus_hide_nav_handle_corner_radius_middle, curDensity)
        cornerRadiusBottom = getDimension(R.dimen.oplus_hide_nav_handle_corner_radius_bottom, curDensity)

        blurRadiusTop = getDimension(R.dimen.oplus_hide_nav_handle_blur_radius_top, curDensity)
        blurRadiusMiddle = getDimension(R.dimen.oplus_hide_nav_handle_blur_radius_middle, curDensity)
        blurRadiusBottom = getDimension(R.dimen.oplus_hide_nav_handle_blur_radius_bottom, curDensity)

        // Derived layer sizes depend on the values just read, so they are refreshed last.
        updateWidthAndHeight()
    }

    private fun updateWidthAndHeight() {
        widthTop = if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            widthTopLandscape
        } else {
            widthTopPortrait
        }

        // With widthTop 100, heightTop 10 and borderMiddle 2, the middle is 104 x 14; with
        // borderBottom 4, the bottom is 108 x 18.
        widthMiddle = widthTop + borderMiddle * 2
        heightMiddle = heightTop + borderMiddle * 2
        widthBottom = widthTop + borderBottom * 2
        heightBottom = heightTop + borderBottom * 2


    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (newConfig == null) {
            return
        }

        // Density is taken from the system resources, not from this view's context.
        val density = Resources.getSystem().displayMetrics.density
        var isUpdatePaint = false

        // Each change is handled on its own; paints are refreshed at most once, and only after a
        // color or density change, since orientation affects sizes only.
        if (isNightMode != newConfig.isNightModeActive) {
            isNightMode = newConfig.isNightModeActive
            updateColors(isNightMode)
            isUpdatePaint = true
        }

        if (lastDensity != density) {
            updateSizes(density)
            lastDensity = density
            isUpdatePaint = true
        }


        if (orientation != newConfig.orientation) {
            // Only the widths are recomputed here; the paths are rebuilt on the next onSizeChanged
            // or updateScaleX.
            orientation = newConfig.orientation
            updateWidthAndHeight()
        }

        if (isUpdatePaint) {
            updatePaints()
        }
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Bottom, then middle, then top, so each smaller layer is painted over the larger one
        // below it.
        canvas.drawPath(pathBottom, paintBottom)
        canvas.drawPath(pathMiddle, paintMiddle)
        canvas.drawPath(pathTop, paintTop)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The measure specs are ignored: the view always asks for the bottom layer's size plus
        // padding, truncated to whole pixels.
        val width = paddingStart + widthBottom + paddingEnd
        val height = paddingTop + heightBottom + paddingBottom
        setMeasuredDimension(width.toInt(), height.toInt())
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Paths are centered on the view size, so they are rebuilt with the stored scales whenever
        // that size changes.
        updatePathPositions(handleTopScaleX, handleMiddleScaleX, handleBottomScaleX)
    }

    // A negative scale keeps the current scale of that handle layer
    fun updateScaleX(topScaleX: Float, middleScaleX: Float, bottomScaleX: Float) {
        // Passing -1 for a layer leaves its scale as set by an earlier call, e.g. (0.5, -1, -1)
        // changes only the top width.
        handleTopScaleX = getCurrentScale(topScaleX, handleTopScaleX)
        handleMiddleScaleX = getCurrentScale(middleScaleX, handleMiddleScaleX)
        handleBottomScaleX = getCurrentScale(bottomScaleX, handleBottomScaleX)
        // Paths are rebuilt at once and the view is redrawn.
        updatePathPositions(handleTopScaleX, handleMiddleScaleX, handleBottomScaleX)
        invalidate()
    }

    companion object {
        private const val TAG = "OplusHideNavigationHandle"

        /**
         * Placeholders for the fields until init loads the real values from resources.
         */
        private const val DEFAULT_CORNER_RADIUS = 0.0f
        private const val DEFAULT_BLUR_RADIUS = 0.0f
        private const val DEFAULT_SIZE = 0.0f
        private const val DEFAULT_COLOR = 0
        private const val ALPHA_RATIO_07 = 0.7f
        private const val ALPHA_RATIO_08 = 0.8f
    }
}

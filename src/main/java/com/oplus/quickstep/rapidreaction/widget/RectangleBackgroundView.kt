/*
 * Draws one or two rounded-rectangle backgrounds, each a fill with an outline around it, placed
 * according to screen rotation and sized by a selection progress. Callers choose single or double
 * mode with updatePanelType, report rotation through onRotationChange, and drive selection through
 * the two update…SelectedProgress methods. Those methods change shared widths and a position
 * offset, and onDraw rebuilds every path from that state on each pass. In double mode the selected
 * piece widens while the offset shifts both pieces, so the selected piece's outer edge stays where
 * it was. Colour and alpha setters keep the unscaled colour and write an alpha-scaled copy into
 * the paints.
 */
package com.oplus.quickstep.rapidreaction.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Surface
import android.view.View
import com.android.common.config.ConfigLogger
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.oplus.quickstep.rapidreaction.utils.OnePuttUtils
import com.oplus.quickstep.utils.SmoothRoundRectUtil

class RectangleBackgroundView : View {

    /**
     * Fill paints for the two pieces plus outline paints drawn over them; each paint's alpha is
     * its stored colour's alpha times that piece's alpha fraction.
     */
    private var basicAndLeftPaint: Paint = Paint()
    private var rightPaint: Paint = Paint()
    private var basicAndLeftStrokePaint: Paint = Paint()
    private var rightStrokePaint: Paint = Paint()

    /**
     * Rebuilt on every onDraw; the stroke paths trace rectangles grown by STROKE_INSERT_SIZE on
     * each side of the fill rectangles.
     */
    private var basicAndLeftPath: Path = Path()
    private var rightPath: Path = Path()
    private var basicAndLeftStrokePath: Path = Path()
    private var rightStrokePath: Path = Path()

    /**
     * Reused by every onDraw pass, so drawing allocates no rectangles.
     */
    private var basicAndLeftRect = RectF()
    private var rightRect = RectF()
    private var basicAndLeftStrokeRect = RectF()
    private var rightStrokeRect = RectF()

    private val singleBgWidth =
        context.resources.getDimension(R.dimen.rapid_reaction_background_single_width)

    private val doubleBgWidth =
        context.resources.getDimension(R.dimen.rapid_reaction_background_double_width)

    private val bgHeight =
        context.resources.getDimension(R.dimen.rapid_reaction_background_height)

    private val doubleBgIntervalSize =
        context.resources.getDimension(R.dimen.rapid_reaction_background_double_horizontal_interval_size)

    private val bgPortraitTopOffset =
        context.resources.getDimension(R.dimen.rapid_reaction_background_portrait_top_offset)

    private val bgLandscapeTopOffset =
        context.resources.getDimension(R.dimen.rapid_reaction_background_landscape_top_offset)

    private val bgRectangleCornerRadius =
        context.resources.getDimension(R.dimen.rapid_reaction_background_rectangle_corner_radius)

    private val singleBgSelectedWidth =
        context.resources.getDimension(R.dimen.rapid_reaction_background_single_selected_width)

    private val doubleBgSelectedWidth =
        context.resources.getDimension(R.dimen.rapid_reaction_background_double_selected_width)

    private val doubleBgUnselectedWidth =
        context.resources.getDimension(R.dimen.rapid_reaction_background_double_unselected_width)

    /**
     * Until a setter or reset runs, the paints hold the resource colour from the constructor,
     * while the getters report this constant.
     */
    private var currentBasicAndLeftColor = RAPID_REACTION_ICON_CLICKABLE_BG_COLOR

    private var currentRightColor = RAPID_REACTION_ICON_CLICKABLE_BG_COLOR

    private var currentBasicAndLeftStrokeColor = RAPID_REACTION_ICON_CLICKABLE_BG_COLOR

    private var currentRightStrokeColor = RAPID_REACTION_ICON_CLICKABLE_BG_COLOR

    /**
     * Fractions in 0..1 that multiply the alpha of the basic and right colours; fill and stroke of
     * a piece share one fraction.
     */
    private var currentBasicAndLeftAlpha: Float = 1f

    private var currentRightAlpha: Float = 1f

    /**
     * Set through both setScaleX and setScaleY and applied to each rectangle about its own centre
     * in onDraw.
     */
    private var scaleFraction = 1f

    /**
     * Holds a Surface.ROTATION_* value and picks the layout branch in onDraw.
     */
    private var currentRotation = 0

    private var panelType = PANEL_TYPE_SINGLE

    /**
     * Read from the layout direction at construction and again in updateConfiguration only.
     */
    private var isRtl = isLayoutRtl

    /**
     * Shift along the row or column added to both pieces in double mode, so they move together and
     * keep their gap.
     */
    private var positionOffset: Float = 0f

    /**
     * Last progress passed to either update…SelectedProgress method; reset clears it only for a
     * single panel.
     */
    private var selectedProgress: Float = 0f

    @OnePuttUtils.SelectedType
    private var selectedType: Int = SELECTED_TYPE_MIDDLE

    /**
     * Width of the only piece in single mode, or of the piece drawn first (left, or top at
     * ROTATION_90) in double mode.
     */
    var basicBgWidth = singleBgWidth
        private set

    /**
     * Drawn only in double mode.
     */
    var rightBgWidth = singleBgWidth
        private set

    var rightStrokeColor: Int
        get() = currentRightStrokeColor
        set(strokeColor) {
            currentRightStrokeColor = strokeColor
            // Assigning color also replaces the paint's alpha with the colour's own alpha, so the
            // scaled alpha must be written after it.
            rightStrokePaint.color = strokeColor
            rightStrokePaint.alpha = (Color.alpha(strokeColor) * currentRightAlpha).toInt()
            invalidate()
        }

    var rightBackgroundColor: Int
        get() = currentRightColor
        set(rightColor) {
            currentRightColor = rightColor
            rightPaint.color = rightColor
            rightPaint.alpha = (Color.alpha(rightColor) * currentRightAlpha).toInt()
            invalidate()
        }

    var basicAndLeftBackgroundColor: Int
        get() = currentBasicAndLeftColor
        set(basicAndLeftColor) {
            currentBasicAndLeftColor = basicAndLeftColor
            basicAndLeftPaint.color = basicAndLeftColor
            basicAndLeftPaint.alpha = (Color.alpha(basicAndLeftColor) * currentBasicAndLeftAlpha).toInt()
            invalidate()
        }

    var basicAndLeftStrokeColor: Int
        get() = currentBasicAndLeftStrokeColor
        set(strokeColor) {
            currentBasicAndLeftStrokeColor = strokeColor
            basicAndLeftStrokePaint.color = strokeColor
            basicAndLeftStrokePaint.alpha = (Color.alpha(strokeColor) * currentBasicAndLeftAlpha).toInt()
            invalidate()
        }

    /**
     * Scales the alpha of the current colors by the 0..1 fraction, truncating toward zero, so 0.5
     * on #33FFFFFF gives 25. The fill and the stroke of the basic piece share the value, and the
     * color setters keep it.
     */
    var basicAndLeftBackgroundAlpha: Float
        get() = currentBasicAndLeftAlpha
        set(basicAndLeftAlpha) {
            currentBasicAndLeftAlpha = basicAndLeftAlpha
            // The color setters scale each color's own alpha by the stored fraction.
            basicAndLeftBackgroundColor = currentBasicAndLeftColor
            basicAndLeftStrokeColor = currentBasicAndLeftStrokeColor
        }

    val backgroundSelectedProgress: Float
        get() = selectedProgress

    /**
     * The JvmName keeps the property getter from clashing on the JVM with this explicit function
     * of the same name.
     */
    fun getDoubleBackgroundBaseWidth(): Float = doubleBackgroundBaseWidth

    @get:JvmName("doubleBackgroundBaseWidthValue")
    val doubleBackgroundBaseWidth: Float
        get() = doubleBgWidth

    fun getSelectDisplacementDistance(): Float = selectDisplacementDistance

    /**
     * Extra width a double-mode piece gains when fully selected, compared with its resting width.
     */
    @get:JvmName("selectDisplacementDistanceValue")
    val selectDisplacementDistance: Float
        get() = doubleBgSelectedWidth - doubleBgWidth

    fun getBackgroundSelectedWidth(): Float = backgroundSelectedWidth

    @get:JvmName("backgroundSelectedWidthValue")
    val backgroundSelectedWidth: Float
        get() = doubleBgSelectedWidth

    fun getBackgroundUnselectedWidth(): Float = backgroundUnselectedWidth

    @get:JvmName("backgroundUnselectedWidthValue")
    val backgroundUnselectedWidth: Float
        get() = doubleBgUnselectedWidth

    /**
     * Both constructors run the same paint setup; updateConfiguration runs last so the widths
     * match the initial single panel type.
     */
    constructor(context: Context) : super(context) {

        // Stops the platform's force-dark pass from recolouring these translucent backgrounds.
        setForceDarkAllowed(false)

        basicAndLeftPaint.isAntiAlias = true
        basicAndLeftPaint.style = Paint.Style.FILL
        basicAndLeftPaint.color = resources.getColor(R.color.rapid_reaction_icon_clickable_bg)

        rightPaint.isAntiAlias = true
        rightPaint.style = Paint.Style.FILL
        rightPaint.color = resources.getColor(R.color.rapid_reaction_icon_clickable_bg)

        basicAndLeftStrokePaint.isAntiAlias = true
        basicAndLeftStrokePaint.style = Paint.Style.STROKE
        // A 4 px stroke centred on a path 2 px outside the fill covers the band from the fill edge
        // to 4 px beyond it, so outline and fill meet without overlapping.
        basicAndLeftStrokePaint.strokeWidth = STROKE_WIDTH
        basicAndLeftStrokePaint.color = resources.getColor(R.color.rapid_reaction_icon_clickable_bg)

        rightStrokePaint.isAntiAlias = true
        rightStrokePaint.style = Paint.Style.STROKE
        rightStrokePaint.strokeWidth = STROKE_WIDTH
        rightStrokePaint.color = resources.getColor(R.color.rapid_reaction_icon_clickable_bg)

        updateConfiguration()
    }


    /**
     * Layout-inflation constructor.
     */
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {

        setForceDarkAllowed(false)

        basicAndLeftPaint.isAntiAlias = true
        basicAndLeftPaint.style = Paint.Style.FILL
        basicAndLeftPaint.color = resources.getColor(R.color.rapid_reaction_icon_clickable_bg)

        rightPaint.isAntiAlias = true
        rightPaint.style = Paint.Style.FILL
        rightPaint.color = resources.getColor(R.color.rapid_reaction_icon_clickable_bg)

        basicAndLeftStrokePaint.isAntiAlias = true
        basicAndLeftStrokePaint.style = Paint.Style.STROKE
        basicAndLeftStrokePaint.strokeWidth = STROKE_WIDTH
        basicAndLeftStrokePaint.color = resources.getColor(R.color.rapid_reaction_icon_clickable_bg)

        rightStrokePaint.isAntiAlias = true
        rightStrokePaint.style = Paint.Style.STROKE
        rightStrokePaint.strokeWidth = STROKE_WIDTH
        rightStrokePaint.color = resources.getColor(R.color.rapid_reaction_icon_clickable_bg)

        updateConfiguration()
    }

    /**
     * Grows the rectangle outward on every side, so its centre stays put; with 2 and 2, a 100×40
     * rect becomes 104×44.
     */
    private fun insertWithCenter(rect: RectF, width: Float, height: Float) {
        rect.left -= width
        rect.top -= height
        rect.right += width
        rect.bottom += height
    }

    /**
     * Resizes by scaleFraction about the centre: at 0.5, a rect from (0,0) to (100,40) becomes
     * (25,10) to (75,30).
     */
    private fun scaleWithCenter(rect: RectF) {
        val width = rect.width() * scaleFraction
        val height = rect.height() * scaleFraction
        val centerWidth = rect.centerX()
        val centerHeight = rect.centerY()
        rect.left = centerWidth - width / 2
        rect.top = centerHeight - height / 2
        rect.right = rect.left + width
        rect.bottom = rect.top + height
    }

    /**
     * Sets resting widths for panelType and clears the offset; in single mode rightBgWidth keeps
     * its last value because it is not drawn.
     */
    private fun updateConfiguration() {
        when (panelType) {
            PANEL_TYPE_SINGLE -> {
                basicBgWidth = singleBgWidth
            }

            PANEL_TYPE_DOUBLE -> {
                basicBgWidth = doubleBgWidth
                rightBgWidth = doubleBgWidth
            }
        }
        positionOffset = 0f
        // Layout-direction changes after construction are picked up only here, which runs again
        // only when the panel type actually changes.
        isRtl = isLayoutRtl
        invalidate()
    }

    /**
     * Computes the offset that keeps the selected piece's outer edge fixed while its width
     * changes. Drawing ignores isRtl, and the caller swaps LEFT and RIGHT under RTL, so a selected
     * physically left piece always gets basicBgWidth - doubleBgWidth and a right piece gets
     * doubleBgWidth - rightBgWidth.
     */
    private fun updatePositionOffset() {
        when (selectedType) {
            SELECTED_TYPE_LEFT -> {
                val targetWidth: Float
                val currentWidth: Float
                if (!isRtl) {
                    targetWidth = basicBgWidth
                    currentWidth = doubleBgWidth
                } else {
                    targetWidth = doubleBgWidth
                    currentWidth = rightBgWidth
                }
                // Example, LTR: viewWidth 300, gap 10, resting width 100, basic width 120 gives
                // offset 20. The basic piece spans 45..165 with its left edge still at 45, and the
                // right piece starts at 175, so the gap stays 10.
                positionOffset = targetWidth - currentWidth
            }

            SELECTED_TYPE_RIGHT -> {
                val targetWidth: Float
                val currentWidth: Float
                if (isRtl) {
                    targetWidth = basicBgWidth
                    currentWidth = doubleBgWidth
                } else {
                    targetWidth = doubleBgWidth
                    currentWidth = rightBgWidth
                }
                // Example, LTR: right width 120 gives offset -20. The right piece spans 135..255,
                // its right edge still at 255, and the basic piece moves 20 toward the left.
                positionOffset = targetWidth - currentWidth
            }

            SELECTED_TYPE_MIDDLE -> {
                positionOffset = 0f
            }
        }
    }

    /**
     * Builds every path from the current widths, offset, scale and rotation, then draws fills with
     * their strokes on top. A rotation value matching no branch leaves all paths empty, so nothing
     * is visible.
     */
    override fun onDraw(canvas: Canvas) {

        basicAndLeftPath.reset()
        rightPath.reset()
        basicAndLeftStrokePath.reset()
        rightStrokePath.reset()

        // Positions come from the measured size, so they follow the last measure pass.
        val viewWidth = measuredWidth.toFloat()
        val viewHeight = measuredHeight.toFloat()

        when (currentRotation) {
            Surface.ROTATION_90 -> {

                // In landscape the piece's width runs along y and bgHeight along x.
                basicAndLeftRect.set(0f, 0f, bgHeight, basicBgWidth)

                when (panelType) {
                    PANEL_TYPE_SINGLE -> {
                        // Places the piece bgLandscapeTopOffset in from the right edge and centres
                        // it vertically.
                        basicAndLeftRect.offset(
                            viewWidth - bgLandscapeTopOffset - bgHeight,
                            (viewHeight - basicBgWidth) / 2
                        )
                        scaleWithCenter(basicAndLeftRect)
                        basicAndLeftStrokeRect.set(basicAndLeftRect)
                        insertWithCenter(basicAndLeftStrokeRect, STROKE_INSERT_SIZE, STROKE_INSERT_SIZE)
                        SmoothRoundRectUtil.getPath(
                            basicAndLeftRect,
                            bgRectangleCornerRadius,
                            basicAndLeftPath
                        )
                        SmoothRoundRectUtil.getPath(
                            basicAndLeftStrokeRect,
                            bgRectangleCornerRadius + STROKE_INSERT_SIZE,
                            basicAndLeftStrokePath
                        )
                    }

                    PANEL_TYPE_DOUBLE -> {
                        // The basic piece ends half a gap above the vertical centre, and the right
                        // piece starts half a gap below it; both follow positionOffset.
                        basicAndLeftRect.offset(
                            viewWidth - bgLandscapeTopOffset - bgHeight,
                            (viewHeight - doubleBgIntervalSize) / 2 - basicBgWidth + positionOffset
                        )
                        scaleWithCenter(basicAndLeftRect)
                        basicAndLeftStrokeRect.set(basicAndLeftRect)
                        insertWithCenter(basicAndLeftStrokeRect, STROKE_INSERT_SIZE, STROKE_INSERT_SIZE)
                        SmoothRoundRectUtil.getPath(
                            basicAndLeftRect,
                            bgRectangleCornerRadius,
                            basicAndLeftPath
                        )
                        SmoothRoundRectUtil.getPath(
                            basicAndLeftStrokeRect,
                            bgRectangleCornerRadius + STROKE_INSERT_SIZE,
                            basicAndLeftStrokePath
                        )

                        rightRect.set(0f, 0f, bgHeight, rightBgWidth)
                        rightRect.offset(
                            viewWidth - bgLandscapeTopOffset - bgHeight,
                            (viewHeight + doubleBgIntervalSize) / 2 + positionOffset
                        )
                        scaleWithCenter(rightRect)
                        rightStrokeRect.set(rightRect)
                        insertWithCenter(rightStrokeRect, STROKE_INSERT_SIZE, STROKE_INSERT_SIZE)
                        SmoothRoundRectUtil.getPath(
                            rightRect,
                            bgRectangleCornerRadius,
                            rightPath
                        )
                        SmoothRoundRectUtil.getPath(
                            rightStrokeRect,
                            bgRectangleCornerRadius + STROKE_INSERT_SIZE,
                            rightStrokePath
                        )
                    }
                }
            }

            Surface.ROTATION_270 -> {

                // Same shape as ROTATION_90, but placed bgLandscapeTopOffset in from the left
                // edge.
                basicAndLeftRect.set(0f, 0f, bgHeight, basicBgWidth)

                when (panelType) {
                    PANEL_TYPE_SINGLE -> {
                        basicAndLeftRect.offset(
                            bgLandscapeTopOffset,
                            (viewHeight - basicBgWidth) / 2
                        )
                        scaleWithCenter(basicAndLeftRect)
                        basicAndLeftStrokeRect.set(basicAndLeftRect)
                        insertWithCenter(basicAndLeftStrokeRect, STROKE_INSERT_SIZE, STROKE_INSERT_SIZE)
                        SmoothRoundRectUtil.getPath(
                            basicAndLeftRect,
                            bgRectangleCornerRadius,
                            basicAndLeftPath
                        )
                        SmoothRoundRectUtil.getPath(
                            basicAndLeftStrokeRect,
                            bgRectangleCornerRadius + STROKE_INSERT_SIZE,
                            basicAndLeftStrokePath
                        )
                    }

                    PANEL_TYPE_DOUBLE -> {
                        // Mirrors ROTATION_90: the basic piece sits below the centre gap, the
                        // right piece sits above it, and the offset is subtracted.
                        basicAndLeftRect.offset(
                            bgLandscapeTopOffset,
                            (doubleBgIntervalSize + viewHeight) / 2 - positionOffset
                        )
                        scaleWithCenter(basicAndLeftRect)
                        basicAndLeftStrokeRect.set(basicAndLeftRect)
                        insertWithCenter(basicAndLeftStrokeRect, STROKE_INSERT_SIZE, STROKE_INSERT_SIZE)
                        SmoothRoundRectUtil.getPath(
                            basicAndLeftRect,
                            bgRectangleCornerRadius,
                            basicAndLeftPath
                        )
                        SmoothRoundRectUtil.getPath(
                            basicAndLeftStrokeRect,
                            bgRectangleCornerRadius + STROKE_INSERT_SIZE,
                            basicAndLeftStrokePath
                        )

                        rightRect.set(0f, 0f, bgHeight, rightBgWidth)
                        rightRect.offset(
                            bgLandscapeTopOffset,
                            (viewHeight - doubleBgIntervalSize) / 2 - rightBgWidth - positionOffset
                        )
                        scaleWithCenter(rightRect)
                        rightStrokeRect.set(rightRect)
                        insertWithCenter(rightStrokeRect, STROKE_INSERT_SIZE, STROKE_INSERT_SIZE)
                        SmoothRoundRectUtil.getPath(
                            rightRect,
                            bgRectangleCornerRadius,
                            rightPath
                        )
                        SmoothRoundRectUtil.getPath(
                            rightStrokeRect,
                            bgRectangleCornerRadius + STROKE_INSERT_SIZE,
                            rightStrokePath
                        )
                    }
                }
            }

            Surface.ROTATION_0, Surface.ROTATION_180 -> {
                // Portrait and upside-down share one horizontal layout measured from the top.
                basicAndLeftRect.set(0f, 0f, basicBgWidth, bgHeight)

                when (panelType) {
                    PANEL_TYPE_SINGLE -> {
                        // Centred horizontally, so a growing single piece widens equally on both
                        // sides.
                        basicAndLeftRect.offset((viewWidth - basicBgWidth) / 2, bgPortraitTopOffset)
                        scaleWithCenter(basicAndLeftRect)
                        basicAndLeftStrokeRect.set(basicAndLeftRect)
                        insertWithCenter(basicAndLeftStrokeRect, STROKE_INSERT_SIZE, STROKE_INSERT_SIZE)
                        SmoothRoundRectUtil.getPath(
                            basicAndLeftRect,
                            bgRectangleCornerRadius,
                            basicAndLeftPath
                        )
                        SmoothRoundRectUtil.getPath(
                            basicAndLeftStrokeRect,
                            bgRectangleCornerRadius + STROKE_INSERT_SIZE,
                            basicAndLeftStrokePath
                        )
                    }

                    PANEL_TYPE_DOUBLE -> {
                        // The basic piece's right edge is half a gap left of centre, and the right
                        // piece's left edge half a gap right of it, before the shared offset.
                        basicAndLeftRect.offset(
                            (viewWidth - doubleBgIntervalSize) / 2 - basicBgWidth + positionOffset,
                            bgPortraitTopOffset
                        )
                        scaleWithCenter(basicAndLeftRect)
                        basicAndLeftStrokeRect.set(basicAndLeftRect)
                        insertWithCenter(basicAndLeftStrokeRect, STROKE_INSERT_SIZE, STROKE_INSERT_SIZE)
                        SmoothRoundRectUtil.getPath(
                            basicAndLeftRect,
                            bgRectangleCornerRadius,
                            basicAndLeftPath
                        )
                        SmoothRoundRectUtil.getPath(
                            basicAndLeftStrokeRect,
                            bgRectangleCornerRadius + STROKE_INSERT_SIZE,
                            basicAndLeftStrokePath,
                        )

                        rightRect.set(0f, 0f, rightBgWidth, bgHeight)
                        rightRect.offset(
                            (viewWidth + doubleBgIntervalSize) / 2 + positionOffset,
                            bgPortraitTopOffset
                        )
                        scaleWithCenter(rightRect)
                        rightStrokeRect.set(rightRect)
                        insertWithCenter(rightStrokeRect, STROKE_INSERT_SIZE, STROKE_INSERT_SIZE)
                        SmoothRoundRectUtil.getPath(
                            rightRect,
                            bgRectangleCornerRadius,
                            rightPath
                        )
                        SmoothRoundRectUtil.getPath(
                            rightStrokeRect,
                            bgRectangleCornerRadius + STROKE_INSERT_SIZE,
                            rightStrokePath
                        )
                    }
                }
            }
        }


        // The fill is drawn first so the outline sits above it.
        canvas.drawPath(basicAndLeftPath, basicAndLeftPaint)
        canvas.drawPath(basicAndLeftStrokePath , basicAndLeftStrokePaint)

        // The right paths are drawn only in double mode.
        if (panelType == PANEL_TYPE_DOUBLE) {
            canvas.drawPath(rightPath, rightPaint)
            canvas.drawPath(rightStrokePath, rightStrokePaint)
        }
    }

    /**
     * Redraws only when the rotation actually differs.
     */
    fun onRotationChange(rotation: Int) {
        if (currentRotation != rotation) {
            currentRotation = rotation
            invalidate()
        }
    }

    /**
     * reset to its raw size.
     */
    fun reset(type: Int = panelType) {
        // Restores scale, offset, widths, alpha and colour for the given type; the colour setters
        // invalidate, so a redraw always follows. selectedType is left unchanged.
        ConfigLogger.log("reset: type=", type, "RapidReaction", TAG)
        scaleFraction = 1f
        positionOffset = 0f
        when (type) {
            PANEL_TYPE_SINGLE -> {
                // Progress 0 puts basicBgWidth back at singleBgWidth.
                updateSingleBackgroundSelectedProgress(0f)
            }

            else -> {
                basicBgWidth = doubleBgWidth
                rightBgWidth = doubleBgWidth
            }
        }
        // Alpha goes first so the colour reset below writes paint alphas at full strength.
        resetBackgroundAlpha()
        resetBackgroundColor()
    }

    fun resetBackgroundAlpha() {
        basicAndLeftBackgroundAlpha = 1f
        setRightBackgroundAlpha(1f)
    }

    /**
     * Each setter invalidates, so this causes up to four invalidate calls.
     */
    fun resetBackgroundColor() {
        basicAndLeftBackgroundColor = RAPID_REACTION_ICON_CLICKABLE_BG_COLOR
        rightBackgroundColor = RAPID_REACTION_ICON_CLICKABLE_BG_COLOR
        basicAndLeftStrokeColor = RAPID_REACTION_ICON_CLICKABLE_BG_COLOR
        rightStrokeColor = RAPID_REACTION_ICON_CLICKABLE_BG_COLOR
    }

    fun getRightBackgroundAlpha(): Float = currentRightAlpha

    /**
     * Works like basicAndLeftBackgroundAlpha but for the right piece.
     */
    fun setRightBackgroundAlpha(alpha: Float) {
        // Applies the new fraction by passing the stored colours back through their setters.
        currentRightAlpha = alpha
        rightBackgroundColor = currentRightColor
        rightStrokeColor = currentRightStrokeColor
    }

    /**
     * Does not call super, so the View's own transform keeps its scale; the value only resizes the
     * drawn rectangles. NaN and infinite values are ignored.
     */
    override fun setScaleX(scale: Float) {
        if (scale.isNaN() || scale.isInfinite()) return
        scaleFraction = scale
        invalidate()
    }

    /**
     * Same as setScaleX; both axes share scaleFraction.
     */
    override fun setScaleY(scale: Float) {
        if (scale.isNaN() || scale.isInfinite()) return
        scaleFraction = scale
        invalidate()
    }

    fun updateSingleBackgroundSelectedProgress(progress: Float) {
        selectedProgress = progress
        // Progress 0 gives singleBgWidth and 1 gives singleBgSelectedWidth; positionOffset is left
        // unchanged, so the single piece grows about its centre.
        basicBgWidth = Utilities.mapRange(progress, singleBgWidth, singleBgSelectedWidth)
        invalidate()
    }

    /**
     * The caller supplies start and end widths for both pieces. isLeftAreaSelect names the
     * physically left piece (top at ROTATION_90), which is always the basic one.
     */
    fun updateDoubleBackgroundSelectedProgress(
        progress: Float,
        basicStartWidth: Float,
        rightStartWidth: Float,
        basicEndWidth: Float,
        rightEndWidth: Float,
        isLeftAreaSelect: Boolean
    ) {
        // Both widths are set before updateSelectedType, because the offset it computes reads
        // them.
        selectedProgress = progress

        if (isLeftAreaSelect) {

            basicBgWidth = Utilities.mapRange(
                progress,
                basicStartWidth,
                basicEndWidth
            )

            rightBgWidth = Utilities.mapRange(
                progress,
                rightStartWidth,
                rightEndWidth
            )

        } else {
            basicBgWidth = Utilities.mapRange(
                progress,
                basicStartWidth,
                basicEndWidth
            )

            rightBgWidth = Utilities.mapRange(
                progress,
                rightStartWidth,
                rightEndWidth
            )
        }

        // Under RTL the flag is swapped, so that updatePositionOffset's RTL branch still resolves
        // to the piece that was touched.
        updateSelectedType(
            if (isRtl) {
                if (isLeftAreaSelect) {
                    SELECTED_TYPE_RIGHT
                } else {
                    SELECTED_TYPE_LEFT
                }
            } else {
                if (isLeftAreaSelect) {
                    SELECTED_TYPE_LEFT
                } else {
                    SELECTED_TYPE_RIGHT
                }
            }
        )
    }

    fun updatePanelType(type: Int) {
        // Runs with the new type before the early return, so widths, alpha and colours are reset
        // even when the type is unchanged.
        reset(type)
        if (panelType == type) return
        panelType = type
        // A real type change also resets the offset and rereads the layout direction.
        updateConfiguration()
    }

    /**
     * Recomputes the offset from the widths set at this moment, then redraws.
     */
    fun updateSelectedType(type: Int) {
        selectedType = type
        updatePositionOffset()
        invalidate()
    }

    companion object {
        private const val TAG = "RapidRectangleBackgroundView"
        /**
         * Distance the outline path sits outside the fill, added to both the rectangle sides and
         * the corner radius so the corners stay concentric.
         */
        private const val STROKE_INSERT_SIZE = 2f
        private const val STROKE_WIDTH = 4f

        /**
         * Alpha 0x33, or 51 of 255, with white RGB.
         */
        private const val RAPID_REACTION_ICON_CLICKABLE_BG_COLOR = 0x33FFFFFF

        /**
         * Private to this class, so values from outside must match these numbers.
         */
        private const val PANEL_TYPE_SINGLE = 1
        private const val PANEL_TYPE_DOUBLE = 2

        private const val SELECTED_TYPE_MIDDLE = 0
        private const val SELECTED_TYPE_RIGHT = 1
        private const val SELECTED_TYPE_LEFT = 2
    }

}

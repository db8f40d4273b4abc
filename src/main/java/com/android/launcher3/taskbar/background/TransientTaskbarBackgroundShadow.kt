/*
 * Draws a soft shadow and a thin outline around the rectangle of the transient taskbar background
 * held in transientBackground. onDraw first asks that background whether drawing is allowed. It
 * then draws the shadow, and for blurred backgrounds the outline on top of it. Both passes rebuild
 * bgDrawingRect from backgroundBounds, shifted down by the background view's top, so the shapes
 * follow that view's vertical position.
 */
package com.android.launcher3.taskbar.background

import android.content.Context
import android.graphics.BlendMode
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Debug
import android.util.AttributeSet
import android.widget.FrameLayout

import com.android.launcher.views.HighlightStrokeDelegate
import com.android.launcher.views.TextureStrokeController
import com.android.launcher3.OplusHotseat
import com.oplus.basecommon.log.LogUtils

/**
 * Draws the shadow and the stroke around a transient taskbar background.
 */
class TransientTaskbarBackgroundShadow : FrameLayout {

    private var shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.TRANSPARENT
        style = Paint.Style.FILL_AND_STROKE
        strokeWidth = 33f
    }

    private var strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = BaseTransientTaskbarBackground.BG_STROKE_COLOR
        style = Paint.Style.STROKE
        strokeWidth = 1f
    }

    // clears the shadow beneath the background
    private var shadowClearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // CLEAR erases destination pixels inside the shape, so drawing with this paint over the
        // shadow keeps only the part of the shadow outside the rectangle.
        blendMode = BlendMode.CLEAR
        color = Color.TRANSPARENT
        style = Paint.Style.FILL_AND_STROKE
    }

    /**
     * Scratch rect shared by drawShadow and drawRoundStroke; each resets it with set() first, so
     * neither depends on what the other left in it.
     */
    private val bgDrawingRect = RectF()

    /**
     * While this is null, or refuses via canDrawStrokeAndShadow, onDraw adds nothing to the
     * FrameLayout's own drawing.
     */
    var transientBackground: ITransientTaskbarBackground? = null

    private val mHighlightStrokeDelegate = HighlightStrokeDelegate(this)

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context,
        attrs,
        defStyleAttr,
        0
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        // Lets onDraw() be called for this layout
        setWillNotDraw(false)
        mHighlightStrokeDelegate.initialize()
    }

    /**
     * The stroke colour is reread from base.strokeColor on every call. The corner radius is the
     * background radius plus BLUR_ROUND_STROKE_CORNER_RADIUS_ADDED, matching the rectangle grown
     * by one pixel per side. Example: bounds (10,0,110,40) with a view top of 50 become
     * (10,50,110,90), then (9,49,111,91); if getBackgroundRadius gives 20, the corners use 22.
     */
    private fun drawRoundStroke(canvas: Canvas, transientBackground: ITransientTaskbarBackground) {

        strokePaint.apply {
            color = transientBackground.base.strokeColor
            style = Paint.Style.STROKE
            strokeWidth = 1f
        }

        val taskbarBgView = transientBackground.backgroundView
        val taskBarRect = transientBackground.backgroundBounds

        val radius = OplusHotseat.getBackgroundRadius(taskBarRect.height().toFloat()) +
                BLUR_ROUND_STROKE_CORNER_RADIUS_ADDED

        bgDrawingRect.set(taskBarRect)
        bgDrawingRect.offset(0f, taskbarBgView.top.toFloat())
        // expand the drawing box by one pixel on each side
        bgDrawingRect.inset(-1f, -1f)

        canvas.drawRoundRect(bgDrawingRect, radius, radius, strokePaint)

        // The highlight delegate is sized from 0,0, so the canvas is moved to the outline's
        // top-left corner and restored afterwards so later drawing is unaffected.
        if (TextureStrokeController.isTextureStrokeOpen()) {
            canvas.save()
            canvas.translate(bgDrawingRect.left, bgDrawingRect.top)
            mHighlightStrokeDelegate.setRadius(radius)
            mHighlightStrokeDelegate.updateLeftTopRightBottom(
                0, 0,
                bgDrawingRect.width().toInt(), bgDrawingRect.height().toInt()
            )
            mHighlightStrokeDelegate.onDraw(canvas)
            canvas.restore()
        }
    }

    /**
     * Uses the unexpanded bounds and the plain background radius, so the outline drawn afterwards
     * sits just outside this shape.
     */
    private fun drawShadow(canvas: Canvas, transientBackground: ITransientTaskbarBackground) {
        val strokeColor: Int = BG_SHADOW_COLOR
        shadowPaint.setShadowLayer(BG_SHADOW_RADIUS.toFloat(), 0f, 0f, strokeColor)

        val taskbarBgView = transientBackground.backgroundView
        val taskBarRect = transientBackground.backgroundBounds

        bgDrawingRect.set(taskBarRect)
        bgDrawingRect.offset(0f, taskbarBgView.top.toFloat())

        canvas.drawRoundRect(
            bgDrawingRect,
            OplusHotseat.getBackgroundRadius(taskBarRect.height().toFloat()),
            OplusHotseat.getBackgroundRadius(taskBarRect.height().toFloat()),
            shadowPaint
        )

        val transientBackgroundForTaskbarBackgroundShadow = transientBackground

        // For blurred backgrounds the same round rect is then erased, leaving the area under the
        // background clear and only the shadow around it.
        if (transientBackgroundForTaskbarBackgroundShadow.isBlurBackground()) {
            canvas.drawRoundRect(
                bgDrawingRect,
                OplusHotseat.getBackgroundRadius(taskBarRect.height().toFloat()),
                OplusHotseat.getBackgroundRadius(taskBarRect.height().toFloat()), shadowClearPaint
            )
        }
    }

    /**
     * The shadow is drawn first so the outline lands on top of it.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (transientBackground?.canDrawStrokeAndShadow() == true) {
            transientBackground?.run {

                drawShadow(canvas, this)
                if (isBlurBackground()) {
                    drawRoundStroke(canvas, this)
                }
            }
        }
    }

    companion object {
        const val TAG = "TransientTaskbarBackgroundShadow"
        const val BG_SHADOW_RADIUS = 33
        val BG_SHADOW_COLOR: Int = Color.parseColor("#10000000")

        /**
         * Extra corner radius added to the stroke drawn around a blurred background.
         */
        private const val BLUR_ROUND_STROKE_CORNER_RADIUS_ADDED = 2f
    }

    /**
     * Logs only when alpha changes to exactly 0 or 1 from a different value, with up to 15 caller
     * frames, so only show and hide transitions are traced.
     */
    override fun setAlpha(alpha: Float) {
        val previous = getAlpha()
        super.setAlpha(alpha)

        if ((alpha == 0f || alpha == 1f) && previous != alpha && LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG, "setAlpha: $alpha, previous: $previous , caller:" +
                        Debug.getCallers(15)
            )
        }
    }
}

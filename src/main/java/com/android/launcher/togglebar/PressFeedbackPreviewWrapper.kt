/*
 * Adds to the inherited press handling the drawing of the press color, a selection stroke and a
 * highlight for a preview item view. Selection is kept as a flag plus a stroke alpha from 0 to
 * 255. setSelected animates that alpha, the force methods set it at once, and every change
 * invalidates the view. onLayout must run before onDraw, because it sizes the stroke rectangle
 * from the inherited background rectangle, inset by half the stroke width. The stroke color is
 * picked once at construction from the workspace brightness.
 */
package com.android.launcher.togglebar

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.view.View

import com.android.common.config.AnimationConstant
import com.android.launcher.togglebar.animation.PressFeedbackHandler
import com.android.launcher.togglebar.animation.ToggleBarAnimHelper
import com.android.launcher.views.GradientStrokeShader
import com.android.launcher.views.WallpaperBrightnessAdapt
import com.android.launcher.wallpaper.WallpaperResolver
import com.android.launcher3.R
import com.oplus.graphics.OplusPath

open class PressFeedbackPreviewWrapper(context: Context, view: View, radius: Float) :
    PressFeedbackHandler(view, WallpaperBrightnessAdapt.adaptBgColor(context), radius) {

    private var mStrokeColor: Int
    private var mStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mStrokeWidth: Int
    private val mTempStrokeRect = Rect()
    private var mSelectedAnimation: ValueAnimator? = null
    /**
     * Stroke alpha used by onDraw; both the animated and the forced path target 255 only when
     * mIsNeedStroke is true and the item is selected, and 0 otherwise.
     */
    private var mCurrentStrokeAlpha = 0

    private var mIsSelectedState = false
    private var mIsNeedStroke = true
    private var mIsNeedDrawPressColor = true

    private val mView : View = view

    init {
        mStrokeColor = if (WallpaperResolver.isWorkspaceEditModeBright()) context.getColor(R.color.launcher_toggle_bar_preview_item_stroke_color_bright)
            else context.getColor(R.color.launcher_toggle_bar_preview_item_stroke_color)

        mStrokeWidth = context.resources.getDimensionPixelSize(R.dimen.launcher_toggle_bar_preview_selected_stroke_width)
        mStrokePaint.style = Paint.Style.STROKE
        mStrokePaint.strokeWidth = mStrokeWidth.toFloat()
    }

    fun setIsNeedDrawPressColor(needDrawPressColor: Boolean) {
        mIsNeedDrawPressColor = needDrawPressColor
    }

    fun setIsNeedStroke(needStroke: Boolean) {
        mIsNeedStroke = needStroke
    }

    /**
     * Only a real change of state starts an animation; passing the current value again does
     * nothing.
     */
    fun setSelected(selected: Boolean) {
        if (mIsSelectedState != selected) {
            mIsSelectedState = selected
            selectedStrokeAnimation(selected)
        }
    }

    private fun selectedStrokeAnimation(isSelected: Boolean) {
        if (AnimationConstant.isAnimatorRunning(mSelectedAnimation)) {
            mSelectedAnimation?.cancel()
        }
        // These early returns skip an animation whose start and end alpha already match; they
        // apply only while mIsNeedStroke is true.
        if (mIsNeedStroke && isSelected && mCurrentStrokeAlpha == 255) {
            return
        }
        if (mIsNeedStroke && !isSelected && mCurrentStrokeAlpha == 0) {
            return
        }
        // The animation starts from the current alpha, so a reversal partway through continues
        // from where the cancelled animation stopped; selecting takes 280 ms and deselecting takes
        // 150 ms.
        mSelectedAnimation = ValueAnimator.ofInt(mCurrentStrokeAlpha, if (mIsNeedStroke && isSelected) 255 else 0)
        mSelectedAnimation!!.duration = if (isSelected) 280L else 150L
        mSelectedAnimation!!.interpolator = ToggleBarAnimHelper.INTERPOLATOR_SELECTED_STROKE
        mSelectedAnimation!!.addUpdateListener {
            animation: ValueAnimator ->
            mCurrentStrokeAlpha = animation.animatedValue as Int
            mView.invalidate()
        }
        mSelectedAnimation!!.start()
    }


    fun forceSetSelectedWithNoAnim(selected: Boolean) {
        if (AnimationConstant.isAnimatorRunning(mSelectedAnimation)) {
            mSelectedAnimation?.cancel()
        }
        mIsSelectedState = selected
        mCurrentStrokeAlpha = if (mIsNeedStroke && selected) 255 else 0
        mView.invalidate()
    }

    /**
     * Resets only when the flag or the alpha disagree with the requested state, such as selected
     * with alpha 128 left by an interrupted animation; a matching state leaves the view as it is,
     * with no invalidate.
     */
    fun forceSetSelectedWithNoAnimWhenVHRecycled(selected: Boolean) {
        val forceReset = ((selected != mIsSelectedState
                || (selected && mCurrentStrokeAlpha != 255)
                || (!selected && mCurrentStrokeAlpha != 0)))
        if (forceReset) {
            forceSetSelectedWithNoAnim(selected)
        }
    }

    fun onDraw(canvas: Canvas) {
        if (mIsNeedDrawPressColor) {
            drawPressedColor(canvas)
        }
        mStrokePaint.color = Color.argb(
            mCurrentStrokeAlpha, Color.red(mStrokeColor),
            Color.green(mStrokeColor), Color.blue(mStrokeColor)
        )
        mStrokePaint.isAntiAlias = true
        // The rectangle and paths are rebuilt on every draw; the corner radius is reduced by the
        // stroke width, so a radius of 24 with a stroke of 3 gives 21.
        val rectF = RectF(mTempStrokeRect)
        val path = Path()
        val oplusPath = OplusPath(path)
        oplusPath.addSmoothRoundRect(rectF, mRadius - mStrokeWidth, mRadius - mStrokeWidth, 1.1f, Path.Direction.CCW)
        canvas.drawPath(path, mStrokePaint)
        drawHighlight(canvas)
    }

    override fun onLayout(width: Int, height: Int) {
        // The highlight radius is set before super.onLayout, using the same inset radius and 1.1f
        // smoothing as the stroke path in onDraw.
        updateHighlightRadius(mRadius - mStrokeWidth, GradientStrokeShader.CornerType.BEZIER, 1.1f)
        super.onLayout(width, height)
        // The rectangle is inset by half the stroke width on each side so that the centered stroke
        // stays inside the background; integer division makes a width of 3 inset by 1.
        mTempStrokeRect.set(mTempBgRect)
        mTempStrokeRect.top = mTempStrokeRect.top + mStrokeWidth / 2
        mTempStrokeRect.left = mTempStrokeRect.left + mStrokeWidth / 2
        mTempStrokeRect.right = mTempStrokeRect.right - mStrokeWidth / 2
        mTempStrokeRect.bottom = mTempStrokeRect.bottom - mStrokeWidth / 2
    }

    fun getRadius(): Float {
        return mRadius
    }

    /**
     * The paint width changes at once, but the stroke rectangle and the highlight radius pick up
     * the new width only at the next onLayout.
     */
    fun setStrokeWidth(width: Int) {
        mStrokeWidth = width
        mStrokePaint.setStrokeWidth(width.toFloat())
    }

    /**
     * Only the RGB part is used, since onDraw replaces the alpha with mCurrentStrokeAlpha.
     */
    fun setStrokeColor(mStrokeColor: Int) {
        this.mStrokeColor = mStrokeColor
    }

    companion object {
        private const val TAG = "PressFeedbackPreviewWrapper"

    }
}

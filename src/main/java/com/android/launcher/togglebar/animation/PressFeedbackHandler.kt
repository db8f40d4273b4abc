package com.android.launcher.togglebar.animation

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.view.animation.PathInterpolator
import com.android.launcher.views.GradientStrokeShader

/**
 * Press feedback of a toggle-bar button: the button's rounded (or, with a negative radius, fully
 * round) fill, and a highlight over it that fades in while the button is pressed (or held for a
 * long press) and out when it is released.
 */
open class PressFeedbackHandler(
    private val view: View,
    drawableColor: Int,
    radius: Float
) {
    @set:JvmName("updateDrawableColor")
    var drawableColor: Int = drawableColor
        set(value) {
            field = value
            view.invalidate()
        }

    /** Corner radius of the button's fill. */
    protected var mRadius: Float = radius

    /** The button's bounds, set on layout. */
    protected val mTempBgRect = Rect()

    private val mFillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mHighlightPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = HIGHLIGHT_COLOR }
    private val mBounds = RectF()
    private var mHighlightRadius = radius
    private var mHighlightEnabled = true
    private var mPressProgress = 0f
    private var mAnimator: ValueAnimator? = null

    val isAnimating: Boolean
        get() = mAnimator?.isRunning == true

    fun setDrawableColor(color: Int) {
        drawableColor = color
    }

    open fun onLayout(width: Int, height: Int) {
        mBounds.set(0f, 0f, width.toFloat(), height.toFloat())
        mTempBgRect.set(0, 0, width, height)
    }

    open fun onTouchEvent(event: MotionEvent?) {
        when (event?.actionMasked) {
            MotionEvent.ACTION_DOWN -> animatePress()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> animateNormal()
        }
    }

    fun animatePress() = animateTo(1f, PRESS_DURATION)

    fun animateNormal() = animateTo(0f, RELEASE_DURATION)

    /** A held press keeps the highlight fully shown. */
    fun animateOfLongPress() = animateTo(1f, PRESS_DURATION)

    /** Stops a running press animation where it is. */
    fun cancelAnimateLongPress() {
        mAnimator?.cancel()
    }

    /** The long click ended in a drag that is now over: the highlight goes away. */
    fun endDragLongClickSpringAnimate() = animateNormal()

    fun setHighlightEnable(enable: Boolean) {
        mHighlightEnabled = enable
        view.invalidate()
    }

    fun updateHighlightRadius(radius: Float) {
        mHighlightRadius = radius
        view.invalidate()
    }

    /** The highlight is drawn with round corners of the given radius, whatever the corner style. */
    fun updateHighlightRadius(radius: Float, cornerType: GradientStrokeShader.CornerType, smoothness: Float) {
        updateHighlightRadius(radius)
    }

    /** Draws the button's fill in [drawableColor]. */
    fun drawPressedColor(canvas: Canvas) {
        mFillPaint.color = drawableColor
        drawShape(canvas, mFillPaint, mRadius)
    }

    /** Draws the button's fill as a circle in [drawableColor]. */
    fun drawCircleColor(canvas: Canvas) {
        mFillPaint.color = drawableColor
        drawShape(canvas, mFillPaint, -1f)
    }

    /** Draws the press highlight at its current strength. */
    fun drawHighlight(canvas: Canvas) {
        if (!mHighlightEnabled || mPressProgress <= 0f) {
            return
        }
        mHighlightPaint.alpha = (Color.alpha(HIGHLIGHT_COLOR) * mPressProgress).toInt()
        drawShape(canvas, mHighlightPaint, mHighlightRadius)
    }

    private fun drawShape(canvas: Canvas, paint: Paint, cornerRadius: Float) {
        if (mBounds.isEmpty) {
            return
        }
        // A negative radius means a fully rounded shape.
        val r = if (cornerRadius < 0) minOf(mBounds.width(), mBounds.height()) / 2f else cornerRadius
        canvas.drawRoundRect(mBounds, r, r, paint)
    }

    private fun animateTo(target: Float, duration: Long) {
        mAnimator?.cancel()
        mAnimator = ValueAnimator.ofFloat(mPressProgress, target).apply {
            this.duration = duration
            interpolator = INTERPOLATOR
            addUpdateListener {
                mPressProgress = it.animatedValue as Float
                view.invalidate()
            }
            start()
        }
    }

    private companion object {
        const val PRESS_DURATION = 200L
        const val RELEASE_DURATION = 340L
        val HIGHLIGHT_COLOR = Color.argb(0x1F, 0, 0, 0)
        val INTERPOLATOR = PathInterpolator(0.3f, 0f, 0.1f, 1f)
    }
}

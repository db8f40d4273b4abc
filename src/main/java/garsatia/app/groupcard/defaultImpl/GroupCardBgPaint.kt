/*
 * Draws a card background that grows from an inset rectangle to the full view bounds while fading
 * in, or shrinks and fades out, all driven by one progress value, mFraction. The size, margin and
 * radius setters rebuild the start and end rectangles and the clip path. Animators then update
 * mFraction, recompute the current shape and invalidate the view, which must call drawBackground
 * to paint it. Animator listeners set mNeedDraw, which gates all painting.
 */
package garsatia.app.groupcard.defaultImpl

import android.animation.Animator
import android.animation.RectEvaluator
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import android.view.animation.Interpolator

import com.oplus.graphics.OplusPath

import logging.PantanalLogger

import garsatia.app.groupcard.plugininterface.AnimAction

internal class GroupCardBgPaint constructor(
    config: Config,
    private val view: View
) : GroupCardAnimatorProvider {

    companion object {
        private const val TAG = "GroupCardBgPaint"

        //单位：毫秒
        private const val ANIM_IN_DURATION = 250L
        private const val ANIM_OUT_DURATION = 550L
    }

    private var mBgMargin: Rect = Rect()
    private var mColor = 0
    private var mRadius = 0f
    private var mNeedDraw = false
    /**
     * The color's own alpha, scaled by mFraction when drawing.
     */
    private var mAlpha = 0
    private var mWidth = 0
    private var mHeight = 0
    /**
     * Progress from 0, meaning mMinRect and transparent, to 1, meaning mMaxRect at full alpha.
     */
    private var mFraction = 0f
    private var mAnimInDuration = ANIM_IN_DURATION
    private var mAnimOutDuration = ANIM_OUT_DURATION

    /**
     * 动画改变的起始边界值
     */
    private var mMinRect = Rect()

    /**
     * 动画改变的终点边界值
     */
    private var mMaxRect = Rect()
    private var mCurrentRect = Rect()

    private val boundPath = Path()
    /**
     * Shapes added through this wrapper land in boundPath, which drawBackground clips to.
     */
    private val oPlusPath = OplusPath(boundPath)
    private var mAnimator: ValueAnimator? = null
    /**
     * The direction of mAnimator, used by animIn to decide whether a running animation may be
     * reversed.
     */
    private var mAnimatorIn = false
    private val mEvaluator = RectEvaluator()

    private val mPaint = Paint().also {
        it.style = Paint.Style.FILL
        it.isAntiAlias = true
    }

    /**
     * setRadius and setBgMargin each call updateRect, but width and height are still 0, so the
     * rectangles stay degenerate until setSize. For example, margin 10 gives a start rect of
     * (10,10,-10,-10).
     */
    init {
        PantanalLogger.d(TAG, "Config is $config")
        setColor(config.color)
        setRadius(config.radius)
        setBgMargin(config.padding)
    }

    private fun animInner(animIn: Boolean, duration: Long, interpolator: Interpolator) {
        PantanalLogger.d(TAG, "animInner,animIn:$animIn")
        // Cancelling fires the old listener's onAnimationCancel, and the new animator's
        // onAnimationStart then sets mNeedDraw to true again.
        mAnimator?.cancel()
        mAnimatorIn = animIn
        mAnimator = createAnimator(animIn, duration, interpolator)
        mAnimator?.start()
    }

    private fun createAnimator(
        animIn: Boolean,
        duration: Long,
        interpolator: Interpolator = createDefaultInterpolator(),
    ): ValueAnimator {
        // Starting from the current mFraction lets a reversal continue smoothly. An exit stopped
        // at 0.6 restarts as 0.6 to 1, but still over the full duration.
        val valueAnimator =
            if (animIn) ValueAnimator.ofFloat(
                mFraction,
                1f
            ) else ValueAnimator.ofFloat(
                mFraction,
                0f
            )
        valueAnimator.duration = duration
        valueAnimator.interpolator = interpolator
        valueAnimator.addUpdateListener {
            mFraction = it.animatedValue as Float
            updateCurrentRect()
            view.invalidate()
        }
        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                PantanalLogger.d(TAG, "createAnimator,anim onStart")
                setMNeedDraw(true)
            }

            override fun onAnimationEnd(animation: Animator) {
                PantanalLogger.d(TAG, "createAnimator,anim onEnd")
                // 只有退出动画结束后才停止绘制
                if (!animIn) {
                    setMNeedDraw(false)
                }
            }

            override fun onAnimationCancel(animation: Animator) {
                PantanalLogger.d(TAG, "createAnimator,anim onCancel")
                // 取消时绘制状态与动画方向相反：取消进入动画则停止绘制，取消退出动画则保持绘制
                setMNeedDraw(!animIn)
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        return valueAnimator
    }

    private fun createDefaultInterpolator() = MoveEaseInterpolator()

    private fun isShow(): Boolean {
        return mNeedDraw
    }

    private fun setColor(color: Int) {
        PantanalLogger.d(TAG, "set color to $color")
        mColor = color
        mAlpha = Color.alpha(mColor)
        mPaint.color = this.mColor
    }

    private fun setMNeedDraw(need: Boolean) {
        PantanalLogger.d(TAG, "set need draw to ${need}")
        mNeedDraw = need
    }

    private fun updateCurrentRect() {
        // RectEvaluator interpolates each edge linearly. With a 100x100 size, margin 10 and
        // fraction 0.5, it moves from (10,10,90,90) toward (0,0,100,100) and gives (5,5,95,95).
        mCurrentRect = mEvaluator.evaluate(mFraction, mMinRect, mMaxRect)
        boundPath.reset()
        // The path is rebuilt on every update, using mRadius for both corner axes.
        oPlusPath.addSmoothRoundRect(
            RectF(mCurrentRect),
            mRadius,
            mRadius,
            0.99f,
            Path.Direction.CCW
        )
        PantanalLogger.d(TAG, "updateCurrentRect,Set Bg to $mCurrentRect with radius $mRadius")
    }

    private fun updateRect() {
        PantanalLogger.d(TAG, "updateRect")
        //最大值直接为视图布局
        mMaxRect.set(0, 0, mWidth, mHeight)
        // 起始值比最大值向内收缩了mBgMargin
        mMinRect.set(
            mMaxRect.left + mBgMargin.left,
            mMaxRect.top + mBgMargin.top,
            mMaxRect.right - mBgMargin.right,
            mMaxRect.bottom - mBgMargin.bottom
        )
        updateCurrentRect()
    }

    fun animIn() {
        PantanalLogger.d(TAG, "BgPaint anim in")
        // Returns early when the background is already drawn, unless an exit animation is running.
        // So animIn during an exit reverses it, while animIn during or after an entry is ignored.
        if (isShow() && !(mAnimator?.isRunning == true && !mAnimatorIn)) {
            PantanalLogger.d(TAG, "animIn,isShow==true,return")
            return
        }
        animInner(true, mAnimInDuration, createDefaultInterpolator())
    }

    fun animOut() {
        PantanalLogger.d(TAG, "BgPaint anim out")
        // mNeedDraw stays true after an entry finishes, so animOut works then as well as during an
        // entry.
        if (!isShow()) {
            PantanalLogger.d(TAG, "animOut,isShow==false,return")
            return
        }
        animInner(false, mAnimOutDuration, createDefaultInterpolator())
    }

    override fun applyAction(action: AnimAction): Boolean {
        PantanalLogger.d(TAG, "check apply action $action")
        return action.target == AnimAction.Target.BACKGROUND
    }

    /**
     * Returns the animator unstarted and does not record it in mAnimator or mAnimatorIn. As a
     * result, animIn and animOut cannot cancel it or see its direction. A negative duration or a
     * null interpolator falls back to the defaults.
     */
    override fun createAnimators(action: AnimAction): List<Animator> {
        val valueAnimator = when (action.action) {
            AnimAction.Action.IN -> {
                PantanalLogger.d(TAG, "createAnimators,AnimAction.Action.IN")
                createAnimator(
                    true,
                    if (action.duration < 0) mAnimInDuration else action.duration,
                    action.interpolator ?: createDefaultInterpolator()
                )
            }
            AnimAction.Action.OUT -> {
                PantanalLogger.d(TAG, "createAnimators,AnimAction.Action.OUT")
                createAnimator(
                    false,
                    if (action.duration < 0) mAnimOutDuration else action.duration,
                    action.interpolator ?: createDefaultInterpolator()
                )
            }
        }
        return listOf(valueAnimator)
    }

    fun drawBackground(canvas: Canvas?) {
        PantanalLogger.d(TAG, "drawBackground")
        canvas ?: return
        if (!mNeedDraw) return
        // Example: a color alpha of 200 at fraction 0.5 paints with alpha 100, and fraction 0
        // skips drawing.
        val alpha = (mAlpha * mFraction).toInt()
        if (alpha <= 0) return
        mPaint.alpha = alpha
        // save and restore keep the clip from affecting later drawing on the canvas.
        canvas.save()
        canvas.clipPath(boundPath)
        canvas.drawPaint(mPaint)
        canvas.restore()
    }

    fun setBgMargin(bgMargin: Int) {
        PantanalLogger.d(TAG, "set bg margin to $bgMargin")
        // Applies the same inset on all four sides.
        mBgMargin = Rect(bgMargin, bgMargin, bgMargin, bgMargin)
        updateRect()
    }

    fun setRadius(radius: Float) {
        PantanalLogger.d(TAG, "set radius to $radius")
        mRadius = radius
        updateRect()
    }

    /**
     * Until this is called, the end rectangle is 0x0.
     */
    fun setSize(width: Int, height: Int) {
        PantanalLogger.d(TAG, "set size to $width, $height")
        mWidth = width
        mHeight = height
        updateRect()
    }

    /**
     * Read only once in init, so later changes to these var fields do not reach the paint.
     */
    data class Config(var color: Int, var radius: Float, var padding: Int)
}

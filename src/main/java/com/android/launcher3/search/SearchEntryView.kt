/*
 * A TextView that draws its own rounded background behind text that can be scaled, and shares
 * press feedback with a page indicator. On touch down it scales itself and the indicator toward
 * 0.9 and runs a separate recorded press animator. On release it plays a resume animation toward
 * the recorded value. If the release comes before 40% of the recorded animator has played, the
 * resume is deferred until that point is passed. The background alpha moves between a normal and a
 * pressed value through alphaColor, and the indicator's background is kept in step. setIndicator
 * must be called before any touch event, release or wallpaper change, because those paths
 * dereference mIndicator with !!.
 */
package com.android.launcher3.search

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.FloatProperty
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.widget.TextView

import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher.togglebar.animation.PressFeedbackHelper
import com.android.launcher.wallpaper.WallpaperResolver
import com.android.launcher3.R
import com.garberex.appcompat.animation.COUIAnimationListenerAdapter

import kotlin.jvm.JvmField
import kotlin.math.roundToInt

class SearchEntryView : TextView, PressFeedbackHelper.AlphaColorCallback {

    var isAppStartByClick = false
        private set

    /**
     * Set true in animatePress and cleared when the resume animation ends. While it is true, pivot
     * setters are ignored so the scale pivot cannot move mid-press.
     */
    var isPressingAnim = false
        private set

    private var mPressAnimation: ValueAnimator? = null
    /**
     * Set by cancelAnimation when the finger lifts before 40% of the recorded press animator has
     * played. While set, animateNormal returns at once; onPressAnimationUpdate clears it and
     * replays the resume.
     */
    private var mIsNeedToDelayCancelScaleAnim = false
    private var mIndicator: OplusPageIndicator? = null
    private var mBackgroundColor = -1
    private var mBackgroundRect = RectF()
    private var mFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    /**
     * The horizontal inset on each side of the background, used only when no temp background size
     * is set.
     */
    private var mBgOffset = 0f
    private var mBackgroundRadius = 0
    /**
     * Applied only to the text drawn by super.onDraw, not to the background.
     */
    private var mContentScale = 1f

    /**
     * The last value of the recorded press animator, used as the target scale of the resume
     * animation.
     */
    private var mPressAnimationValue = 1f
    private var mAnimColorNormalAlpha = MAX_ALPHA
    /**
     * The pressed alpha is double the normal alpha, capped at 255: a normal alpha of 100 gives
     * 200, and 150 gives 255.
     */
    private var mAnimColorPressedAlpha = MAX_ALPHA
    private var mCurrentColorAlpha = MAX_ALPHA

    /**
     * When both are nonzero they override mBgOffset and draw a background of fixed size, centred
     * in the view.
     */
    private var mTempBgWidth = 0
    private var mTempBgHeight = 0

    constructor(context: Context): this(context, null)

    constructor(context: Context, set: AttributeSet?): this(context, set, 0)

    constructor(context: Context, set: AttributeSet?, defStyleAttr: Int): super(context, set, defStyleAttr) {
        mBackgroundRadius = resources.getDimensionPixelSize(R.dimen.page_indicator_bg_radius)
        initBackground()
        setOnClickListener { view -> onEntryClick(this, view) }
    }

    /**
     * Skipped while a delayed cancel is pending; onPressAnimationUpdate calls it again later. One
     * animator built from views[0] drives all views, so views must not be empty.
     */
    private fun animateNormal(scale: Float, vararg views: View) {
        if (mIsNeedToDelayCancelScaleAnim) {
            return
        }
        for (v in views) {
            v.clearAnimation()
        }
        // Resumes over 355 ms toward the given scale.
        val animation = PressFeedbackHelper.generateResumeAnimation(
            views[0], scale, 355L, this
        )
        animation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animator: Animator) {

            }

            override fun onAnimationEnd(animator: Animator) {
                // Clearing the flag lets pivot changes through again.
                isPressingAnim = false
                for (v in views) {
                    v.clearAnimation()
                }
            }
        })
        // The animator scales views[0]; the other views follow its scale.
        animation.addUpdateListener { for (v in views) { v.scaleX = views[0].scaleX; v.scaleY = views[0].scaleY } }
        animation.start()
    }

    /**
     * The animator passed in is started from the press animation's onAnimationStart, so the
     * recorded value and the visible scale begin together.
     */
    private fun animatePress(animator: ValueAnimator?, vararg views: View) {
        for (v in views) {
            v.clearAnimation()
        }
        isPressingAnim = true
        val animation = PressFeedbackHelper.generatePressAnimation(views[0], 0.9f, this)
        animation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                animator?.start()
            }
        })
        // The animator scales views[0]; the other views follow its scale.
        animation.addUpdateListener { for (v in views) { v.scaleX = views[0].scaleX; v.scaleY = views[0].scaleY } }
        animation.start()
    }

    /**
     * cancel=true, used on a new touch down, always cancels a running animator. cancel=false, used
     * on release, defers the cancel if less than 40% has played: with a 200 ms duration, a release
     * at 50 ms (below 80) is deferred, while one at 120 ms cancels at once.
     */
    private fun cancelAnimation(animator: ValueAnimator?, cancel: Boolean) {
        animator?.let {
            if (it.isRunning) {
                val duration = it.duration
                val playTime = it.currentPlayTime.toFloat()
                mIsNeedToDelayCancelScaleAnim =
                    !cancel && playTime < (duration * 0.4f)
                if (!mIsNeedToDelayCancelScaleAnim) {
                    it.cancel()
                }
            }
        }
    }

    /**
     * The RGB comes from the background colour; the alpha comes from the current animated value.
     */
    private fun getAnimColor(): Int {
        return Color.argb(
            mCurrentColorAlpha, Color.red(mBackgroundColor), Color.green(mBackgroundColor),
            Color.blue(mBackgroundColor)
        )
    }

    private fun getBgWidthOffset(): Float {
        return mBgOffset
    }

    private fun initBackground() {
        mBackgroundColor =
            if (WallpaperResolver.isWorkspaceWpBright()) {
                resources.getColor(R.color.page_indicator_bg_dark, null)
            } else {
                resources.getColor(R.color.page_indicator_bg, null)
            }
        // The alpha is taken from the colour resource, so a theme or wallpaper change also changes
        // both press alphas.
        mAnimColorNormalAlpha = Color.alpha(mBackgroundColor)
        mAnimColorPressedAlpha = if ((mAnimColorNormalAlpha * 2) > MAX_ALPHA) {
            MAX_ALPHA
        } else {
            mAnimColorNormalAlpha * 2
        }
        mCurrentColorAlpha = mAnimColorNormalAlpha
    }

    private fun initPressAnimation() {
        // A fresh 200 ms animator toward 0.9 is built on each touch down. Its update listener
        // records the value and runs any deferred resume.
        mPressAnimation = PressFeedbackHelper.generatePressAnimationRecord(
            200L,
            0.9f
        )
        mPressAnimation?.addUpdateListener { animator -> onPressAnimationUpdate(this, animator) }
    }

    private fun updateTextColor() {
        val color =
            if (WallpaperResolver.isWorkspaceWpBright()) {
                resources.getColor(R.color.launcher_page_indicator_bright_active_color, null)
            } else {
                // On a wallpaper that is not bright, the text colour comes from the indicator, so
                // the indicator must be set. The same colour tints the first relative compound
                // drawable, if there is one.
                mIndicator!!.getTextColor()
            }
        setTextColor(color)
        val drawable = compoundDrawablesRelative[0]
        drawable?.let {
            drawable.setTint(color)
        }
    }

    override fun alphaColor(fraction: Float, pressProgress: Boolean) {
        // Linear interpolation: pressing goes from normal toward pressed, releasing goes back.
        // With normal 100, pressed 200 and fraction 0.25, pressing gives 125 and releasing gives
        // 175.
        mCurrentColorAlpha = if (pressProgress) {
            ((mAnimColorPressedAlpha - mAnimColorNormalAlpha) * fraction + mAnimColorNormalAlpha).roundToInt()
        } else {
            ((mAnimColorNormalAlpha - mAnimColorPressedAlpha) * fraction + mAnimColorPressedAlpha).roundToInt()
        }
        // The indicator gets the same colour so both backgrounds stay matched during the press.
        mIndicator?.setBackgroundColor(getAnimColor())
        invalidate()
    }

    fun getTempBgHeight(): Int {
        return mTempBgHeight
    }

    fun getTempBgWidth(): Int {
        return mTempBgWidth
    }

    override fun onDraw(canvas: Canvas) {
        if (mTempBgWidth != 0 && mTempBgHeight != 0) {
            // Centres the fixed-size rect: a 300x100 view with a 200x60 temp size gives (50, 20,
            // 250, 80).
            val tmpLeftRight: Float = (measuredWidth - mTempBgWidth) / 2f
            val tmpTopBottom: Float = (measuredHeight - mTempBgHeight) / 2f
            mBackgroundRect.set(
                tmpLeftRight,
                tmpTopBottom,
                measuredWidth - tmpLeftRight,
                measuredHeight - tmpTopBottom
            )
        } else {
            // Otherwise the rect spans the full height, inset by mBgOffset on each side.
            mBackgroundRect.set(
                mBgOffset,
                0f,
                measuredWidth - mBgOffset,
                measuredHeight.toFloat()
            )
        }
        mFillPaint.color = getAnimColor()
        canvas.drawRoundRect(
            mBackgroundRect,
            mBackgroundRadius.toFloat(),
            mBackgroundRadius.toFloat(),
            mFillPaint
        )
        // save and restore limit the content scale to the text, so the background stays unscaled.
        canvas.save()
        canvas.scale(
            mContentScale, mContentScale,
            measuredWidth / 2f, measuredHeight / 2f
        )
        super.onDraw(canvas)
        canvas.restore()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isAppStartByClick = false
                // The previous recorded animator is cancelled before it is replaced; otherwise its
                // update listener would keep writing mPressAnimationValue.
                cancelAnimation(mPressAnimation, true)
                initPressAnimation()
                animatePress(mPressAnimation, this, mIndicator!!)
            }

            MotionEvent.ACTION_UP -> {
                startAnimateNormalAnim()
            }

            MotionEvent.ACTION_CANCEL -> {
                // The resume is skipped while the indicator reports a press-drag.
                if (!mIndicator!!.isPressDragging) {
                    startAnimateNormalAnim()
                }
            }
        }
        // Returning the super result keeps click handling, so onEntryClick still fires.
        return super.onTouchEvent(event)
    }

    fun onWallpaperBrightChange() {
        initBackground()
        updateTextColor()
    }

    /**
     * With updateIndicator set, the indicator gets the visible width: a 300 px view with an offset
     * of 20 gives 260. postInvalidate lets this be called from any thread.
     */
    fun setBgWidthOffset(offset: Float, updateIndicator: Boolean) {
        mBgOffset = offset
        if (updateIndicator) {
            mIndicator?.setSearchEntryBgWidth(measuredWidth - 2 * mBgOffset)
        }
        postInvalidate()
    }

    fun setContentScale(scale: Float) {
        mContentScale = scale
        postInvalidate()
    }

    fun setIndicator(indicator: OplusPageIndicator) {
        mIndicator = indicator
        updateTextColor()
    }

    override fun setPivotX(pivotX: Float) {
        // The pivot is kept fixed while the press animation runs.
        if (isPressingAnim) {
            return
        }
        return super.setPivotX(pivotX)
    }

    override fun setPivotY(pivotY: Float) {
        if (isPressingAnim) {
            return
        }
        return super.setPivotY(pivotY)
    }

    fun setTempBgHeight(height: Float) {
        // Only the width setter posts an invalidate, so setting the height before the width
        // redraws with both values.
        mTempBgHeight = height.toInt()
    }

    fun setTempBgWidth(width: Float) {
        mTempBgWidth = width.toInt()
        postInvalidate()
    }

    fun startAnimateNormalAnim() {
        // cancelAnimation must run first: it decides whether to defer, and animateNormal then
        // returns early if a deferral is pending.
        cancelAnimation(mPressAnimation, false)
        animateNormal(mPressAnimationValue, this, mIndicator!!)
    }

    fun updateBackground(mode: Int) {

    }

    companion object {

        private const val MAX_ALPHA = 255

        /**
         * [FloatProperty] instance for view's background offset.
         */
        @JvmField
        val BACKGROUND_OFFSET =
        object : FloatProperty<SearchEntryView>("backgroundOffset") {
            override fun setValue(searchEntry: SearchEntryView, value: Float) {
                searchEntry.setBgWidthOffset(value, true)
            }

            override fun get(searchEntry: SearchEntryView): Float {
                return searchEntry.getBgWidthOffset()
            }
        }

        private fun onEntryClick(searchEntryView: SearchEntryView, view: View) {
            searchEntryView.mIndicator?.searchEntry?.startIndicatorApp(null)
        }

        private fun onPressAnimationUpdate(searchEntryView: SearchEntryView, animator: ValueAnimator) {
            searchEntryView.mPressAnimationValue = (animator.animatedValue as Float)
            // Once the play time passes 40% with a deferral pending, the flag is cleared before
            // animateNormal, which would otherwise return early. The recorder is then cancelled
            // and the resume plays toward the latest recorded value.
            if (searchEntryView.mIsNeedToDelayCancelScaleAnim && (animator.currentPlayTime.toFloat()
                        > (animator.duration * 0.4f))
            ) {
                searchEntryView.mIsNeedToDelayCancelScaleAnim = false
                animator.cancel()
                searchEntryView.animateNormal(
                    searchEntryView.mPressAnimationValue,
                    searchEntryView,
                    searchEntryView.mIndicator!!
                )
            }
        }

    }

}

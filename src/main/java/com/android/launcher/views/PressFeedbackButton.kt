/*
 * A button that paints its own background: a press-feedback layer while enabled, or a rounded fill
 * in a disable color while disabled, plus an optional centered source drawable, the text, a
 * highlight and a focus/hover frame. setEnabled records the new target at once but passes it to
 * the superclass only when a 150 ms animator ends or is canceled; meanwhile the animator blends
 * the background alpha and the text alpha. crossFadeTextChange springs the text alpha down to a
 * low value, an end listener swaps in the pending text, and a second spring brings the alpha back
 * to 255. Text size is clamped once at construction and re-applied in sp when the system font
 * scale changes. onLayout passes the size to the press-feedback handler, which also receives touch
 * input, while the focus-hover manager receives hover and focus changes.
 */
package com.android.launcher.views

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Trace
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatButton
import androidx.dynamicanimation.animation.FloatPropertyCompat

import com.android.common.config.AnimationConstant
import com.android.launcher.Launcher
import com.android.launcher.batchdrag.SpringForceFactory
import com.android.launcher.layout.FocusHoverAnimManager
import com.android.launcher.layout.IGainFocusOrHoverPainter
import com.android.launcher.togglebar.animation.PressFeedbackHandler
import com.android.launcher.togglebar.animation.ToggleBarAnimHelper
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.stack.utils.CommonUtils
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.garberex.appcompat.roundRect.COUIRoundRectUtil
import com.oplus.basecommon.log.LogUtils

import util.MathUtils2

/**
 * 带按压反馈、禁用态过渡动画及文本淡出淡入的Button
 */
open class PressFeedbackButton : AppCompatButton, ISpringAnimHolder,
    IGainFocusOrHoverPainter {
    /**
     * Holds 0,0,width,height once onLayout has run; it is the outline of the rounded disabled
     * fill.
     */
    private lateinit var mTempRect: Rect
    /**
     * Read from drawable_radius and -1 when that attribute is absent; the press handler, the
     * disabled fill and the focus/hover radius all use it.
     */
    var mDrawableRadius = 0f
    private var mDrawableColor = 0
    private var mDisableColor = 0
    private var mSrcDrawable: Drawable? = null
    private var mEnabledColorAlpha = 0
    private var mDisEnabledColorAlpha = 0
    /**
     * Alpha of the disabled fill on each frame; it starts at the disabled color's alpha and the
     * enable-state animator moves it between the two alphas above.
     */
    private var mAnimColorAlpha = 0
    /**
     * Only the RGB of this color is used during the enable transition, so every animated text
     * color differs from it only in alpha.
     */
    private var mEnableTextColor = 0
    private var mEnableTextColorAlpha = 0
    private var mDisableTextColorAlpha = 0
    private var mEnableStateAnim: ValueAnimator? = null
    private lateinit var mPressFeedbackHandler: PressFeedbackHandler
    private lateinit var mDisablePaint: Paint
    /**
     * Once markKeepVisibility sets this, nothing here clears it, so setVisibility is ignored from
     * then on and only setVisibilityByForce can change visibility.
     */
    private var mKeepVisibility = false

    @ColorInt
    private var mSrcDrawableColor = 0
    /**
     * The requested enabled state, updated immediately by setEnabled, while the superclass state
     * changes only when the animator finishes.
     */
    private var mCustomEnabled: Boolean = isEnabled

    /**
     * 字体大小属性未设置时的默认值
     */
    private var TEXT_SIZE_DEFAULT = 0f

    /**
     * 缓存当前字体大小
     */
    private var mTextSizeSp = 1f

    /**
     * 缓存上一次的系统字体缩放比例
     */
    private var mLastFontScale = 1f

    /**
     * 是否支持字体适配，默认支持
     */
    private var isSupportFontSizeChange = true

    /**
     * Only stored and returned through the spring-holder accessors; nothing here starts it.
     */
    private var springAnimation: COUISpringAnimation? = null

    /**
     * When true, onDraw skips the disabled fill, the source drawable and the focus frame, but the
     * press color, the text and the highlight are still drawn.
     */
    var forceBlockDraw = false

    /**
     * 文本的alpha值,用于crossFadeTextChange
     */
    var textAlphaValue = ALPHA_MAX_VALUE
    /**
     * The latest text requested by crossFadeTextChange; the end listener applies it, so a newer
     * request made during a fade replaces the text that will be shown.
     */
    private var currentNewText: CharSequence = text

    /**
     * 文本alpha的动画属性
     */
    private val mTextAlphaProperty: FloatPropertyCompat<PressFeedbackButton> =
        object : FloatPropertyCompat<PressFeedbackButton>("textAlpha") {
            override fun getValue(button: PressFeedbackButton): Float {
                return button.textAlphaValue
            }

            // Writes the alpha into the current text color and keeps its RGB; the float is
            // truncated, so 127.8 gives alpha 127.
            override fun setValue(button: PressFeedbackButton, value: Float) {
                button.textAlphaValue = value
                val currentColor = currentTextColor
                val targetColor = MathUtils2.setAlphaComponent(currentColor, value.toInt())
                setTextColor(targetColor)
            }
        }

    /**
     * 文本淡出淡入使用的弹簧动画
     */
    val textAlphaSpringAnimation: COUISpringAnimation =
        COUISpringAnimation(this, mTextAlphaProperty).apply {
            // Built with SHOW_ALPHA_RESPONSE and a bounce of 0; the response is passed again
            // before each fade, by crossFadeTextChange and by the end listener.
            A = SpringForceFactory.create(
                SHOW_ALPHA_RESPONSE,
                ALPHA_BOUNCE
            )
        }

    /**
     * This listener is registered in the constructor and again in onAttachedToWindow, and removed
     * in onDetachedFromWindow. An end
     * value equal to ALPHA_TEXT_CHANGE_VALUE means the fade-out finished, so the text is swapped
     * and a fade back to 255 is started. Ending at 255 means the fade-in is done and needs no
     * action.
     */
    private val animEndListener = COUIDynamicAnimation.OnAnimationEndListener { _, _, value, _ ->
        if (value == ALPHA_TEXT_CHANGE_VALUE) {
            // Alpha到达最低点，执行文本替换和回显动画
            text = currentNewText
            // The rise back to ALPHA_MAX_VALUE uses the show response of 0.2, while the fade-out
            // used 0.15.
            textAlphaSpringAnimation.A.d(SHOW_ALPHA_RESPONSE)
            textAlphaSpringAnimation.p(ALPHA_MAX_VALUE)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "crossFadeTextChange end, text change to ${text}")
            }
        } else if (value != ALPHA_MAX_VALUE) {
            // 容错：动画未在目标值结束时，直接替换文本并恢复alpha
            setText(currentNewText)
            // textAlphaValue has to be reset as well, because the property reads it as the
            // starting value of the next fade.
            textAlphaValue = ALPHA_MAX_VALUE
            val currentColor = currentTextColor
            val targetColor = MathUtils2.setAlphaComponent(currentColor, textAlphaValue.toInt())
            setTextColor(targetColor)
        }
    }
    private var mFocusHoverAnimManager: FocusHoverAnimManager? = null

    private var mDrawFocusFlag = false
    private var mDrawHoverFlag = false

    override fun isFocusFrameOutOnItem(): Boolean = false

    override fun hasFocusFlag(): Boolean = mDrawFocusFlag

    /**
     * Returns null when the tracker has no created activity.
     */
    fun getLauncher(): Launcher? =
        com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?


    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context, attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        // The listener is attached before any crossFadeTextChange call can start a fade.
        textAlphaSpringAnimation.a(animEndListener)
        mFocusHoverAnimManager = FocusHoverAnimManager(this)
        // Defaults when attributes are absent: disable color 0, radius -1, a background color from
        // WallpaperBrightnessAdapt, and font-scale support on.
        val a = context.obtainStyledAttributes(attrs, R.styleable.PressFeedbackButton, defStyle, 0)
        mDisableColor = a.getColor(R.styleable.PressFeedbackButton_disable_color, 0)
        mDrawableRadius = a.getDimension(R.styleable.PressFeedbackButton_drawable_radius, -1f)
        mDrawableColor = a.getColor(
            R.styleable.PressFeedbackButton_drawable_color,
            WallpaperBrightnessAdapt.adaptBgColor(context)
        )
        mSrcDrawable = a.getDrawable(R.styleable.PressFeedbackButton_src_drawable)
        isSupportFontSizeChange = a.getBoolean(
            R.styleable.PressFeedbackButton_is_support_font_size_change,
            true
        )
        a.recycle()
        // These alphas are captured here and refreshed only by setDrawableColor and
        // setDisableColor; the enable animator interpolates between them.
        mEnabledColorAlpha = Color.alpha(mDrawableColor)
        mDisEnabledColorAlpha = Color.alpha(mDisableColor)
        mAnimColorAlpha = mDisEnabledColorAlpha
        // This must run before the next lines, because it fills mEnableTextColor, whose alpha is
        // read just below.
        setStateColor()
        val disTextColor = textColors.getColorForState(DISABLE_STATE, 0)
        mEnableTextColorAlpha = Color.alpha(mEnableTextColor)
        mDisableTextColorAlpha = Color.alpha(disTextColor)
        // The handler receives the color and radius once; later color changes go through
        // setDrawableColor and radius changes through updateHighlightRadius.
        mPressFeedbackHandler = PressFeedbackHandler(this, mDrawableColor, mDrawableRadius)
        mTempRect = Rect()
        mDisablePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mDisablePaint.style = Paint.Style.FILL
        mDisablePaint.color = mDisableColor
        // This is the baseline that onConfigurationChanged compares against to detect a font-scale
        // change.
        mLastFontScale = resources.configuration.fontScale
        val floatScaledDensity = resources.displayMetrics.scaledDensity
        // Falls back to 1 so that the px-to-sp conversion never uses a zero density.
        val scaledDensity = if (floatScaledDensity == 0f) 1f else floatScaledDensity
        //字体大小Sp
        val defaultTextSizeSp: Float = Utilities.pxToSpRound(textSize, scaledDensity).toFloat()
        val b = context.obtainStyledAttributes(attrs, R.styleable.SelectedAppTextView)
        val mxTxS = b.getFloat(R.styleable.SelectedAppTextView_max_textsize, TEXT_SIZE_DEFAULT)
        val mnTxS = b.getFloat(R.styleable.SelectedAppTextView_min_textsize, TEXT_SIZE_DEFAULT)
        //限制最大和最小字体大小
        mTextSizeSp = if (mxTxS > TEXT_SIZE_DEFAULT && defaultTextSizeSp > mxTxS) {
            mxTxS
        } else if (mnTxS > TEXT_SIZE_DEFAULT && defaultTextSizeSp < mnTxS) {
            mnTxS
        } else {
            defaultTextSizeSp
        }
        // Setting the size in sp makes TextView scale it with the current font scale.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSizeSp)
        b.recycle()
    }

    /**
     * Only the alpha is cached here; mAnimColorAlpha is not touched, so the new alpha shows at the
     * next enable transition, while the RGB is read by onDraw on every frame.
     */
    fun setDisableColor(disableColor: Int) {
        mDisableColor = disableColor
        mDisEnabledColorAlpha = Color.alpha(mDisableColor)
        invalidate()
    }

    /**
     * The enable animator draws with this RGB, so call this again after the text colors change.
     */
    fun setStateColor() {
        mEnableTextColor = super.getTextColors().getColorForState(ENABLE_STATE, 0)
    }

    /**
     * The handler is updated as well, so the pressed layer uses the new color.
     */
    fun setDrawableColor(drawableColor: Int) {
        mDrawableColor = drawableColor
        mEnabledColorAlpha = Color.alpha(mDrawableColor)
        mPressFeedbackHandler.drawableColor = mDrawableColor
        invalidate()
    }

    fun setSrcDrawable(srcDrawable: Drawable?) {
        mSrcDrawable = srcDrawable
        invalidate()
    }

    /**
     * The tint is applied only to the drawable held now; a drawable set later through
     * setSrcDrawable does not get it here.
     */
    fun setSrcDrawableColor(@ColorInt colorInt: Int) {
        mSrcDrawableColor = colorInt
        mSrcDrawable?.apply {
            setTint(colorInt)
        }
    }

    /**
     * Example: a stored color of 0xFF336699 with colorAlpha 128 becomes 0x80336699.
     */
    fun updateSrcDrawableColor(colorAlpha: Int) {
        mSrcDrawableColor = Color.argb(
            colorAlpha,
            Color.red(mSrcDrawableColor),
            Color.green(mSrcDrawableColor),
            Color.blue(mSrcDrawableColor)
        )
        mSrcDrawable?.setTint(mSrcDrawableColor)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (visibility != VISIBLE) {
            return
        }
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "onDraw")
        // Both flags must be true. Right after setEnabled(false), the superclass is still enabled
        // but mCustomEnabled is false, so the fading disabled fill is drawn. After
        // setEnabled(true), the disabled branch keeps drawing until the animator enables the
        // superclass.
        if (isEnabled && mCustomEnabled) {
            mPressFeedbackHandler.drawPressedColor(canvas)
        } else {
            if (!forceBlockDraw) {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "drawDisableColor")
                // The color is rebuilt on each frame from the disable RGB and the animated alpha.
                mDisablePaint.color = Color.argb(
                    mAnimColorAlpha,
                    Color.red(mDisableColor),
                    Color.green(mDisableColor),
                    Color.blue(mDisableColor)
                )
                canvas.drawPath(
                    COUIRoundRectUtil.a().getRectPath(
                        mTempRect,
                        mDrawableRadius
                    ),
                    mDisablePaint
                )
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            }
        }
        // The drawable's bounds are centered in onLayout, so it is drawn under the text.
        if (mSrcDrawable != null && !forceBlockDraw) {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "drawSrcDrawable")
            mSrcDrawable!!.draw(canvas)
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        }
        // The text is drawn over the background and the drawable, and the highlight is drawn over
        // the text.
        super.onDraw(canvas)
        mPressFeedbackHandler.drawHighlight(canvas)

        if (!forceBlockDraw) {
            drawFocusFrame(canvas, getLauncher(), null, false)
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        newConfig?.let { config ->
            val newScale = config.fontScale.takeIf { it != mLastFontScale }
            newScale?.let {
                if (isSupportFontSizeChange) {
                    // Re-applying the same sp size makes TextView recompute pixels with the new
                    // scale. When font-size change is unsupported, the scale is still recorded.
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSizeSp)
                }
                mLastFontScale = it
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Removing before adding keeps a single registration, since the constructor already added
        // this listener.
        textAlphaSpringAnimation.i(animEndListener)
        textAlphaSpringAnimation.a(animEndListener)
    }

    override fun onDetachedFromWindow() {
        textAlphaSpringAnimation.i(animEndListener)
        super.onDetachedFromWindow()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        mPressFeedbackHandler.onLayout(width, height)
        // Sets left 0, top 0, right width and bottom height.
        mTempRect[0, 0, width] = height
        mSrcDrawable?.apply {
            // Centers the drawable: width 100 and intrinsic width 40 give left 30 and right 70; an
            // odd difference is truncated.
            val drawableLeft = (width - intrinsicWidth) / 2
            val drawableTop = (height - intrinsicHeight) / 2
            val drawableRight = (width - intrinsicWidth) / 2 + intrinsicWidth
            val drawableBottom = (height - intrinsicHeight) / 2 + intrinsicHeight
            setBounds(drawableLeft, drawableTop, drawableRight, drawableBottom)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // A touch during an enable transition ends the animator at once; its end listener then
        // commits the state to the superclass before this event is handled.
        if (AnimationConstant.isAnimatorRunning(mEnableStateAnim)) {
            mEnableStateAnim!!.end()
        }
        // isEnabled here is the superclass state, which is already updated after the end() above.
        if (isEnabled && isClickable) {
            mPressFeedbackHandler.onTouchEvent(event)
        }
        return super.onTouchEvent(event)
    }

    override fun setEnabled(enabled: Boolean) {
        // Duplicate calls are compared with mCustomEnabled rather than the superclass state, so
        // repeating setEnabled(false) during a transition does not restart it.
        if (mCustomEnabled == enabled) {
            return
        }
        mCustomEnabled = enabled
        doEnableStateAnim(enabled)
    }

    private fun doEnableStateAnim(enabled: Boolean) {
        if (AnimationConstant.isAnimatorRunning(mEnableStateAnim)) {
            // Canceling runs the old animator's cancel listener and then its end listener, so its
            // own target reaches the superclass before the new transition starts.
            mEnableStateAnim?.cancel()
        }
        // The start alpha is the stored alpha of the opposite state, not the current
        // mAnimColorAlpha.
        val start: Int = if (enabled) mDisEnabledColorAlpha else mEnabledColorAlpha
        val end: Int = if (enabled) mEnabledColorAlpha else mDisEnabledColorAlpha
        mAnimColorAlpha = start
        mEnableStateAnim = ValueAnimator.ofInt(start, end).apply {
            duration = 150L
            interpolator = ToggleBarAnimHelper.INTERPOLATOR_NORMAL
            addUpdateListener {
                mAnimColorAlpha = it.animatedValue as Int
                val progress = it.animatedFraction
                val textStart: Int
                val textEnd: Int
                if (enabled) {
                    textStart = mDisableTextColorAlpha
                    textEnd = mEnableTextColorAlpha
                } else {
                    textStart = mEnableTextColorAlpha
                    textEnd = mDisableTextColorAlpha
                }
                // Example: enabling with a disabled text alpha of 97, an enabled alpha of 255 and
                // progress 0.5 gives 97 + 158 × 0.5 = 176.
                val textAlpha = (textStart + (textEnd - textStart) * progress).toInt()
                setTextColor(
                    Color.argb(
                        textAlpha,
                        Color.red(mEnableTextColor),
                        Color.green(mEnableTextColor),
                        Color.blue(mEnableTextColor)
                    )
                )
                invalidate()
            }
        }
        mEnableStateAnim?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {}

            override fun onAnimationCancel(animation: Animator) {
                // A canceled transition still commits its target to the superclass.
                super@PressFeedbackButton.setEnabled(enabled)
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        mEnableStateAnim!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                super@PressFeedbackButton.setEnabled(enabled)
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        mEnableStateAnim!!.start()
    }

    /**
     * Only this overload is overridden. It keeps the disabled text alpha in step with the new
     * list, but mEnableTextColor changes only through setStateColor.
     */
    override fun setTextColor(colors: ColorStateList) {
        super.setTextColor(colors)
        val disTextColor = textColors.getColorForState(DISABLE_STATE, 0)
        mDisableTextColorAlpha = Color.alpha(disTextColor)
    }

    override fun setVisibility(visibility: Int) {
        if (mKeepVisibility) {
            return
        }
        super.setVisibility(visibility)
    }

    fun setVisibilityByForce(visibility: Int) {
        super.setVisibility(visibility)
    }

    fun markKeepVisibility() {
        mKeepVisibility = true
    }

    override fun setDrawFocusFlag(flag: Boolean) {
        mDrawFocusFlag = flag
    }

    override fun setDrawHoverFlag(flag: Boolean) {
        mDrawHoverFlag = flag
    }

    override fun hasHoverFlag(): Boolean = mDrawHoverFlag

    override fun dispatchHoverEvent(event: MotionEvent?): Boolean {
        // Hover events reach the focus-hover manager before normal dispatch, whatever the result
        // of that dispatch.
        mFocusHoverAnimManager?.handleHoverEvent(event)
        return super.dispatchHoverEvent(event)
    }

    override fun onFocusChanged(
        gainFocus: Boolean,
        direction: Int,
        previouslyFocusedRect: Rect?
    ) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        // The argument is true when focus is lost.
        mFocusHoverAnimManager?.startFocusFrameAnim(!gainFocus)
    }

    override fun drawFocusFrame(canvas: Canvas, context: Context?,
                                cellInfo: ItemInfo?, useSmoothRoundRect: Boolean) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "drawFocusFrame")
        super.drawFocusFrame(canvas, context, cellInfo, useSmoothRoundRect)
        // 处于抽屉状态时额外绘制悬浮背景
        if (CommonUtils.getLauncher()?.isInState(LauncherState.ALL_APPS) == true) {
            super.drawHoverBackground(canvas, context, cellInfo, useSmoothRoundRect)
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
    }

    override fun getFocusFrameAnimManager(): FocusHoverAnimManager? = mFocusHoverAnimManager

    /**
     * 悬浮时组件的缩放比例
     */
    override fun getHoverScale(): Float = 1.2f

    override fun getItemShadowRect(): RectF {
        return RectF(0f, 0f, width.toFloat(), height.toFloat())
    }

    override fun getItemBackgroundRect(): RectF {
        return RectF(0f, 0f, width.toFloat(), height.toFloat())
    }

    override fun getItemFocusOrHoverRadius(): Float = mDrawableRadius

    override fun getItemFocusOrHoverRect(): RectF {
        // Insets by the widest frame stroke, or 0 without a manager: width 100 with stroke 4 gives
        // 4 to 96.
        val focusFrameStrokeWidth = mFocusHoverAnimManager?.getMaxFocusFrameStrokeWidth() ?: 0f
        return RectF(
            focusFrameStrokeWidth,
            focusFrameStrokeWidth,
            width.toFloat() - focusFrameStrokeWidth,
            height.toFloat() - focusFrameStrokeWidth
        )
    }

    override fun getHodler(): View = this

    override fun getSpringAnim(): COUISpringAnimation? = springAnimation

    override fun setSpringAnim(springAnim: COUISpringAnimation?) {
        springAnimation = springAnim
    }

    fun updateHighlightRadius(radius: Float) {
        mPressFeedbackHandler.updateHighlightRadius(radius)
    }

    fun isAnimating(): Boolean {
        return mPressFeedbackHandler.isAnimating
    }

    fun animatePress() {
        mPressFeedbackHandler.animatePress()
    }

    fun animateNormal() {
        mPressFeedbackHandler.animateNormal()
    }

    /**
     * 淡出淡入替换文本
     */
    fun crossFadeTextChange(newText: String) {
        // The text is stored before the equality check, so asking for the current text during a
        // fade-out leaves no other text pending; the swap at the low point then restores it.
        currentNewText = newText
        if (TextUtils.equals(newText, text)) {
            return
        }
        // The fade aims at ALPHA_TEXT_CHANGE_VALUE, not 0, and the end listener checks for exactly
        // that value to swap the text.
        textAlphaSpringAnimation.A.d(HIDE_ALPHA_RESPONSE)
        textAlphaSpringAnimation.p(ALPHA_TEXT_CHANGE_VALUE)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "crossFadeTextChange: oldText: $text  newText: $newText")
        }
    }

    companion object {
        private const val TAG = "PressFeedbackButton"

        // 隐藏与显示时alpha动画的响应周期
        private const val HIDE_ALPHA_RESPONSE = 0.15f
        private const val SHOW_ALPHA_RESPONSE = 0.2f

        private const val ALPHA_BOUNCE = 0f
        /**
         * The end listener compares against this value with ==, so a fade-out that ends anywhere
         * else takes the fallback path.
         */
        private const val ALPHA_TEXT_CHANGE_VALUE = 20F
        private const val ALPHA_CHANGE_THRESHOLD = ALPHA_TEXT_CHANGE_VALUE * 100
        private const val ALPHA_MIN_VALUE = ALPHA_BOUNCE * ALPHA_CHANGE_THRESHOLD
        private const val ALPHA_MAX_VALUE = 255f

        /**
         * A negated attribute means "state_enabled is false" when matching a ColorStateList.
         */
        private val DISABLE_STATE = intArrayOf(-android.R.attr.state_enabled)
        private val ENABLE_STATE = intArrayOf(android.R.attr.state_enabled)
    }

}

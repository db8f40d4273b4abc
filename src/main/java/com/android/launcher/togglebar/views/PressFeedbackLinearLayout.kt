/*
 * Builds a toggle-bar item around a circular icon child (R.id.item_icon) that shows press feedback
 * and a focus/hover frame. Focus changes and hover events go to a FocusHoverAnimManager. The frame
 * is painted in dispatchDraw after the children, using the rects and radius this class reports
 * from the icon's bounds. Touch events go to a PressFeedbackHandler created in onFinishInflate.
 * The same handler is given to the inner image view, which paints the circle background and
 * highlight with it. The focus and hover flags turn clipping on a ConstraintLayout parent on or
 * off, so drawing outside this view's bounds is not cut off.
 */
package com.android.launcher.togglebar.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.android.launcher.Launcher
import com.android.launcher.layout.FocusHoverAnimManager
import com.android.launcher.layout.IGainFocusOrHoverPainter
import com.android.launcher.togglebar.animation.PressFeedbackHandler
import com.android.launcher.views.WallpaperBrightnessAdapt
import com.android.launcher3.R

class PressFeedbackLinearLayout : LinearLayout, IGainFocusOrHoverPainter {

    /**
     * Stays null until onFinishInflate finds R.id.item_icon; while it is null, every rect and the
     * radius fall back to 0f coordinates through the elvis defaults.
     */
    private var iconImageView: PressFeedbackCircleImageView? = null

    private var mPressFeedbackHandler: PressFeedbackHandler? = null

    private var mDrawFocusFlag = false

    private var mDrawHoverFlag = false

    /**
     * Declared nullable, but it is assigned in the three-argument constructor, and the other two
     * constructors delegate to that one.
     */
    private var mFocusHoverAnimManager: FocusHoverAnimManager?

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        mFocusHoverAnimManager = FocusHoverAnimManager(this)
    }

    public override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // Called after super so the frame is painted over the children; getLauncher() may pass
        // null when no activity has been created.
        drawFocusFrame(canvas, getLauncher(), null, false)
    }

    override fun dispatchHoverEvent(ev: MotionEvent?): Boolean {
        // The manager sees each hover event first; whether the event is consumed depends only on
        // super.
        mFocusHoverAnimManager?.handleHoverEvent(ev)
        return super.dispatchHoverEvent(ev)
    }

    companion object {
        /**
         * Reads the color from WallpaperBrightnessAdapt each time it is called; the inner icon
         * calls it on every onDraw, so a changed result is picked up without rebuilding the
         * handler.
         */
        fun getNormalBgColor(context: Context): Int {
            val color = WallpaperBrightnessAdapt.adaptBgColor(context)
            return color
        }
    }

    override fun getFocusFrameAnimManager(): FocusHoverAnimManager? {
        return mFocusHoverAnimManager
    }

    override fun getHoverScale(): Float {
        return 1.2f
    }

    override fun getHoverScaleView(): View? {
        return iconImageView
    }

    override fun getItemFocusOrHoverRadius(): Float {
        // Half the icon height, so a 96px icon gives a 48f radius; with no icon the radius is 0f.
        return (iconImageView?.height?.toFloat() ?: 0f) / 2f
    }

    override fun getItemFocusOrHoverRect(): RectF {
        // Each edge is moved inward by the widest frame stroke so the stroke stays inside the
        // icon; icon bounds 0..96 with a 4f stroke give 4..92.
        val borderWidth = mFocusHoverAnimManager?.getMaxFocusFrameStrokeWidth() ?: 0f
        var rectF = RectF((iconImageView?.left?.toFloat() ?: 0f) + borderWidth, (iconImageView?.top?.toFloat() ?: 0f) + borderWidth,
                (iconImageView?.right?.toFloat() ?: 0f) - borderWidth, (iconImageView?.bottom?.toFloat() ?: 0f) - borderWidth)
        val focusHoverAnimManager = mFocusHoverAnimManager
        // While hovering, the manager maps the inset rect to its hover area; otherwise the else
        // branch rebuilds the same inset rect that was computed above.
        if (focusHoverAnimManager != null && hasHoverFlag()) {
            rectF = focusHoverAnimManager.getHoverAreaRectF(rectF)
        } else {
            rectF = RectF((iconImageView?.left?.toFloat() ?: 0f) + borderWidth, (iconImageView?.top?.toFloat() ?: 0f) + borderWidth,
                    (iconImageView?.right?.toFloat() ?: 0f) - borderWidth, (iconImageView?.bottom?.toFloat() ?: 0f) - borderWidth)
        }

        return rectF
    }

    override fun getItemShadowRect(): RectF {
        // Unlike the focus rect, the shadow uses the icon bounds with no stroke inset.
        var rectF = RectF(iconImageView?.left?.toFloat() ?: 0f, iconImageView?.top?.toFloat() ?: 0f,
                iconImageView?.right?.toFloat() ?: 0f, iconImageView?.bottom?.toFloat() ?: 0f)
        val focusHoverAnimManager = mFocusHoverAnimManager
        if (focusHoverAnimManager != null && hasHoverFlag()) {
            rectF = focusHoverAnimManager.getHoverAreaRectF(rectF)
        }

        return rectF
    }

    fun getLauncher(): Launcher? {
        // Returns null when the tracker has no created activity.
        return com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity() as Launcher?
    }

    override fun hasFocusFlag(): Boolean {
        return mDrawFocusFlag
    }

    override fun hasHoverFlag(): Boolean {
        return mDrawHoverFlag
    }

    override fun isFocusFrameOutOnItem(): Boolean {
        return false
    }

    public override fun onFinishInflate() {
        super.onFinishInflate()
        // The child exists only once inflation has finished, so the handler cannot be created any
        // earlier.
        iconImageView = findViewById(R.id.item_icon)
        // If the icon is missing, the handler is bound to this layout instead; it is created once
        // per inflation.
        mPressFeedbackHandler = PressFeedbackHandler(iconImageView ?: this, getNormalBgColor(mContext), -1f)
        // The same handler instance takes touches in onTouchEvent and draws in the icon's onDraw.
        iconImageView?.setPressFeedbackHandler(mPressFeedbackHandler)
    }

    public override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        // Receives the inverse of gainFocus, so true means focus was lost.
        mFocusHoverAnimManager?.startFocusFrameAnim(!gainFocus)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // The handler sees the event before the default handling; consumption is decided by super.
        mPressFeedbackHandler?.onTouchEvent(event)
        return super.onTouchEvent(event)
    }

    /**
     * Clipping changes only when the direct parent is a ConstraintLayout. Turning focus on
     * disables clipChildren and clipToPadding. Turning it off restores both only if hover is not
     * also set, so a hover frame is not cut off.
     */
    override fun setDrawFocusFlag(flag: Boolean) {
        this.mDrawFocusFlag = flag
        if (flag) {
            val parent: ViewGroup? = if (getParent() is ConstraintLayout) getParent() as ViewGroup else null
            if (parent != null) {
                parent.clipChildren = false
                parent.clipToPadding = false
            }
        } else if (!hasHoverFlag()) {
            val parent: ViewGroup? = if (getParent() is ConstraintLayout) getParent() as ViewGroup else null
            if (parent != null) {
                parent.clipChildren = true
                parent.clipToPadding = true
            }
        }
    }

    /**
     * Hover on disables only clipChildren. Hover off changes nothing, so clipping stays off until
     * setDrawFocusFlag(false) runs with hover cleared.
     */
    override fun setDrawHoverFlag(flag: Boolean) {
        this.mDrawHoverFlag = flag
        if (flag) {
            val parent: ViewGroup? = if (getParent() is ConstraintLayout) getParent() as ViewGroup else null
            if (parent != null) {
                parent.clipChildren = false
            }
        }
    }

    /**
     * Paints in three layers: the background circle, then the image, then the highlight, all using
     * the handler set by the enclosing layout.
     */
    class PressFeedbackCircleImageView : ImageView {

        private var mPressFeedbackHandler: PressFeedbackHandler? = null

        constructor(context: Context) : this(context, null)

        constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

        constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

        public override fun onDraw(canvas: Canvas) {
            // The color is refreshed before every draw; with no handler set, only the image is
            // drawn.
            mPressFeedbackHandler?.setDrawableColor(getNormalBgColor(mContext))
            mPressFeedbackHandler?.drawCircleColor(canvas)
            super.onDraw(canvas)
            mPressFeedbackHandler?.drawHighlight(canvas)
        }

        public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            super.onLayout(changed, left, top, right, bottom)
            // Integer division comes first, so a height of 97 gives a radius of 48f.
            val radius = (height / 2).toFloat()
            val pressFeedback = mPressFeedbackHandler
            pressFeedback?.updateHighlightRadius(radius)
            mPressFeedbackHandler?.onLayout(width, height)
        }

        public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            super.onSizeChanged(w, h, oldw, oldh)
            // An unchanged size returns early; onLayout updates the radius and size on every
            // layout anyway.
            if (w == oldw && h == oldh) {
                return
            }
            val radius = (height / 2).toFloat()
            val pressFeedback = mPressFeedbackHandler
            pressFeedback?.updateHighlightRadius(radius)
            mPressFeedbackHandler?.onLayout(width, height)
        }

        fun setPressFeedbackHandler(pressFeedbackHandler: PressFeedbackHandler?) {
            this.mPressFeedbackHandler = pressFeedbackHandler
        }
    }
}

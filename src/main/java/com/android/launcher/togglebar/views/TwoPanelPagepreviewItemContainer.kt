/*
 * A row container for a page preview in two-panel mode that hands press feedback, the selection
 * stroke and the long-press spring animation to a LongPressFeedbackPreviewWrapper. It takes every
 * touch for itself rather than passing it to its children, and it records whether a press is in
 * progress. Layout passes the view size to the wrapper, and drawing paints the wrapper first.
 */
package com.android.launcher.togglebar.views

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

import com.android.launcher.togglebar.LongPressFeedbackPreviewWrapper
import com.android.launcher3.R

class TwoPanelPagepreviewItemContainer : LinearLayout {

    private lateinit var mPressFeedbackPreviewWrapper: LongPressFeedbackPreviewWrapper
    private var isTouching = false

    constructor(context: Context) : this(context, null)

    constructor(cxt: Context, attrs: AttributeSet?) : this(cxt, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        mPressFeedbackPreviewWrapper = LongPressFeedbackPreviewWrapper(
            context,
            this,
            context.resources.getDimensionPixelSize(R.dimen.coui_round_corner_s_radius).toFloat()
        )
        // Press colour and highlight are turned off, so the wrapper draws only the selection
        // stroke and the animation.
        mPressFeedbackPreviewWrapper.setIsNeedDrawPressColor(false)
        mPressFeedbackPreviewWrapper.setStrokeWidth(
            context.resources.getDimensionPixelSize(
                R.dimen.launcher_toggle_bar_preview_selected_stroke_width_two_panel
            )
        )
        mPressFeedbackPreviewWrapper.setHighlightEnable(false)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // The wrapper sizes its outline from the final width and height, so it needs this call
        // after each layout.
        mPressFeedbackPreviewWrapper.onLayout(width, height)
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The feedback is painted before the children, so the children cover it.
        mPressFeedbackPreviewWrapper.onDraw(canvas)
        super.dispatchDraw(canvas)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Always intercepting sends every gesture to this container's onTouchEvent, and children
        // never receive touches.
        return true
    }

    fun endDragLongClickSpringAnimate() {
        mPressFeedbackPreviewWrapper.endDragLongClickSpringAnimate()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // The wrapper sees each event before the touching flag changes or the base class handles
        // it.
        mPressFeedbackPreviewWrapper.onTouchEvent(event)
        if (event?.action == MotionEvent.ACTION_DOWN) {
            isTouching = true
        }
        // A cancel also clears the flag, so an interrupted gesture does not leave the container
        // marked as touching.
        if (event?.action == MotionEvent.ACTION_UP || event?.action == MotionEvent.ACTION_CANCEL) {
            isTouching = false
        }
        return super.onTouchEvent(event)
    }

    /**
     * Sets the selection state in the wrapper without animating it, as the method name says for
     * recycled view holders.
     */
    fun forceSetSelectedWithNoAnimWhenVHRecycled(selected: Boolean) {
        mPressFeedbackPreviewWrapper.forceSetSelectedWithNoAnimWhenVHRecycled(selected)
    }

    fun isTouching(): Boolean {
        return isTouching
    }

    override fun setSelected(isSelected: Boolean) {
        // Selection goes only to the wrapper; super is not called, so the view's own selected flag
        // is not updated here.
        mPressFeedbackPreviewWrapper.setSelected(isSelected)
    }

    /**
     * Lets callers override the flag that onTouchEvent sets, for example to clear it outside a
     * touch sequence.
     */
    fun setTouching(isTouching: Boolean) {
        this.isTouching = isTouching
    }
}

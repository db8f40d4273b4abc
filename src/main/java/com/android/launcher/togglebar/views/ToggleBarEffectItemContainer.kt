/*
 * Hands press and selection feedback for an effect item to a PressFeedbackPreviewWrapper whose
 * corner radius comes from coui_round_corner_m. The wrapper receives this view's size after each
 * layout and sees each touch event. It draws before the children, so its feedback sits beneath
 * them.
 */
package com.android.launcher.togglebar.views

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

import com.android.launcher.togglebar.PressFeedbackPreviewWrapper
import com.android.launcher3.R

class ToggleBarEffectItemContainer : LinearLayout {
    private var mPressFeedbackPreviewWrapper: PressFeedbackPreviewWrapper

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        mPressFeedbackPreviewWrapper =
            PressFeedbackPreviewWrapper(
                context,
                this,
                context.resources.getDimensionPixelSize(R.dimen.coui_round_corner_m).toFloat()
            )
    }

    override fun setSelected(selected: Boolean) {
        // super.setSelected is not called, so the view's own selected state is left unchanged and
        // only the wrapper's state changes.
        mPressFeedbackPreviewWrapper.setSelected(selected)
    }

    public override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        mPressFeedbackPreviewWrapper.onLayout(width, height)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        mPressFeedbackPreviewWrapper.onTouchEvent(event)
        return super.onTouchEvent(event)
    }

    public override fun dispatchDraw(canvas: Canvas) {
        // The wrapper is drawn first so the child views paint over the feedback.
        mPressFeedbackPreviewWrapper.onDraw(canvas)
        super.dispatchDraw(canvas)
    }
}

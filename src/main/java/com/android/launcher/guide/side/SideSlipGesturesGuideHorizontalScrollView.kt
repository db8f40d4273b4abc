/*
 * A horizontal scroll view that hands each touch event to its enclosing bottom action page and
 * consumes the event itself, so its own scrolling gesture handling never runs.
 */
package com.android.launcher.guide.side

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.HorizontalScrollView

class SideSlipGesturesGuideHorizontalScrollView : HorizontalScrollView {

    private var parentView: View? = null

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr : Int) : super(context, attrs, defStyleAttr)

    // Forwards touches to the enclosing action page instead of scrolling itself.
    override fun onTouchEvent(motionEvent: MotionEvent): Boolean {
        // The parent is looked up on the first touch and cached. If the direct parent is another
        // type, no parent is stored and touches are swallowed without being forwarded.
        if (this.parentView == null && getParent() != null && getParent() is SideSlipGesturesGuideBottomActionPage) {
            this.parentView = getParent() as SideSlipGesturesGuideBottomActionPage
        }
        val view = this.parentView
        view?.onTouchEvent(motionEvent)
        return true
    }
}

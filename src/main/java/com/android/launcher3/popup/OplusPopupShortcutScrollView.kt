/*
 * A scroll view for popup shortcut lists. It makes scrollbar awakening public, snaps an
 * overscrolled position back into range, insets the drawn vertical scrollbar, and declines touches
 * when the content cannot scroll in either direction. cancelScroll reads the first child's height,
 * so it relies on that child having been laid out.
 */
package com.android.launcher3.popup

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent

import com.android.launcher3.R
import com.garberex.appcompat.scrollview.COUIScrollView
import com.oplus.basecommon.log.LogUtils

class OplusPopupShortcutScrollView : COUIScrollView{
    constructor(context: Context?)  : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context,attrs,defStyleAttr)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes:Int)
            : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Widens the protected awakenScrollBars to public so that code outside the view can flash the
     * scrollbar.
     */
    public override fun awakenScrollBars(): Boolean {
        return super.awakenScrollBars()
    }

    fun showScrollbar() {
        awakenScrollBars()
    }

    fun cancelScroll(){
        val child = getChildAt(0)
        if(childCount < 1 || child == null) {
            LogUtils.e(TAG,"cancelScroll getChildAt(0) == null")
            return
        }

        val childHeight = child.height

        // Example: an 800 px child inside a 500 px view gives 300, so a scrollY of 340 is pulled
        // back to 300. A child shorter than the view skips the lower clamp.
        val maxScrollY = childHeight - height
        if (scrollY < 0){
            fling(0)
            scrollTo(0,0)
        }else if(maxScrollY > 0 && maxScrollY < scrollY){
            fling(0)
            scrollTo(0, maxScrollY)
        }
    }

    private val mScrollbarsTopAndBottomPadding =
        resources.getDimensionPixelSize(R.dimen.system_shortcut_scrollbars_top_bottom_padding)

    public override fun onDrawVerticalScrollBar(canvas: Canvas, scrollBar: Drawable?, l: Int, t: Int,
        r: Int, b: Int) {
        // Shrinks the scrollbar track by the padding dimension at both ends; for example, a
        // padding of 8 turns t=0, b=400 into 8 and 392.
        val mT = t + mScrollbarsTopAndBottomPadding
        val mB = b - mScrollbarsTopAndBottomPadding
        super.onDrawVerticalScrollBar(canvas, scrollBar, l, mT, r, mB)
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // Returning false when neither direction can scroll leaves the touch unconsumed, so parent
        // views can handle it instead.
        if(!canScrollVertically(1) && !canScrollVertically(-1)){
            return false
        }

        return super.onTouchEvent(ev)
    }

    companion object {
        private const val TAG: String = "OplusPopupShortcutScrollView"
    }
}

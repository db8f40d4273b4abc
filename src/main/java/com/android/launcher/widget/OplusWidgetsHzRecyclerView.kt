/*
 * A horizontally laid-out COUIRecyclerView that decides for itself when to take a touch gesture
 * away from its children. On down and pointer-down it records the pointer and its start position.
 * On move it intercepts only once that pointer has gone past the touch slop along an axis the
 * layout manager can scroll, and further along that axis than along the other one.
 * setScrollingTouchSlop updates the slop used in this check as well as the superclass's slop.
 */
package com.android.launcher.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.common.util.AppFeatureUtils
import kotlin.math.abs
import kotlin.math.roundToInt

class OplusWidgetsHzRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = -1
) : COUIRecyclerView(context, attrs, defStyle) {
    /**
     * Id of the pointer whose movement is measured on ACTION_MOVE; each newly added pointer
     * replaces it.
     */
    private var mScrollPointerId = 0
    private var mTouchSlop = 0
    private var mInitialTouchX = 0
    private var mInitialTouchY = 0
    init {
        mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
        // The horizontal LinearLayoutManager makes canScrollHorizontally true and
        // canScrollVertically false, so only horizontal drags pass the intercept check while this
        // manager is set.
        layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        if (AppFeatureUtils.isEnableMinFlingRatio()) {
            setFlingRatio(0.35f)
        }
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        val canScrollHorizontal = layoutManager!!.canScrollHorizontally()
        val canScrollVertical = layoutManager!!.canScrollVertically()
        val actionMasked = e.actionMasked
        val actionIndex = e.actionIndex
        return when (actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mScrollPointerId = e.getPointerId(0)
                mInitialTouchX = e.x.roundToInt()
                mInitialTouchY = e.y.roundToInt()
                // A down on a list that is still settling from a fling is not intercepted and
                // never reaches the superclass's intercept, so the child receives it.
                if (scrollState == SCROLL_STATE_SETTLING) {
                    false
                } else super.onInterceptTouchEvent(e)
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                mScrollPointerId = e.getPointerId(actionIndex)
                mInitialTouchX = e.getX(actionIndex).roundToInt()
                mInitialTouchY = e.getY(actionIndex).roundToInt()
                super.onInterceptTouchEvent(e)
            }
            MotionEvent.ACTION_MOVE -> {
                val index = e.findPointerIndex(mScrollPointerId)
                // The tracked pointer is no longer in the event, so nothing is measured and the
                // move is not intercepted.
                if (index < 0) {
                    false
                } else {
                    val currentX = e.getX(index).roundToInt()
                    val currentY = e.getY(index).roundToInt()
                    // Once a drag is already under way, the superclass decides alone and the slop
                    // test is skipped.
                    if (scrollState == SCROLL_STATE_DRAGGING) {
                        super.onInterceptTouchEvent(e)
                    } else {
                        // With a slop of 8, dx 12 and dy 5 give 12 > 8 and 12 > 5, so res is true;
                        // dx 12 and dy 15 give false, because the larger vertical part cannot
                        // scroll this layout.
                        val dx = currentX - mInitialTouchX
                        val dy = currentY - mInitialTouchY
                        val res =
                            canScrollHorizontal && abs(dx) > mTouchSlop && abs(dx) > abs(dy) || canScrollVertical && abs(
                                dy
                            ) > mTouchSlop && abs(dy) > abs(dx)
                        // Both this check and the superclass must agree before the gesture is
                        // intercepted.
                        if (res && super.onInterceptTouchEvent(e)) {
                            true
                        } else false
                    }
                }
            }
            else -> super.onInterceptTouchEvent(e)
        }
    }

    /**
     * Any other constant leaves mTouchSlop unchanged but is still passed on to the superclass.
     */
    override fun setScrollingTouchSlop(slopConstant: Int) {
        val vc = ViewConfiguration.get(context)
        when (slopConstant) {
            RecyclerView.TOUCH_SLOP_DEFAULT -> mTouchSlop = vc.scaledTouchSlop
            RecyclerView.TOUCH_SLOP_PAGING -> mTouchSlop = vc.scaledPagingTouchSlop
            else -> {}
        }
        super.setScrollingTouchSlop(slopConstant)
    }
}

/*
 * Adds a touch-interception filter on top of WidgetsRecyclerViewR, using the same logic as the
 * horizontal widget list. On down and pointer-down it stores the active pointer and its start
 * position. A later move is intercepted only after that pointer passes the slop along a scrollable
 * axis and is dominant on that axis. The slop follows setScrollingTouchSlop, so the paging and
 * default settings both feed this comparison.
 */
package com.android.launcher.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import com.android.common.util.AppFeatureUtils
import kotlin.math.abs
import kotlin.math.roundToInt

class OplusWidgetsRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = -1
) : WidgetsRecyclerViewR(context, attrs, defStyle) {
    private var mScrollPointerId = 0
    private var mTouchSlop = 0
    private var mInitialTouchX = 0
    private var mInitialTouchY = 0

    /**
     * No layout manager is set here, yet onInterceptTouchEvent unwraps it with !!, so one must be
     * attached before the first touch arrives.
     */
    init {
        val vc = ViewConfiguration.get(context)
        mTouchSlop = vc.scaledTouchSlop
        if (AppFeatureUtils.isEnableMinFlingRatio()) {
            setFlingRatio(0.35f)
        }
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        val canScrollHorizontal = layoutManager!!.canScrollHorizontally()
        val canScrollVertical = layoutManager!!.canScrollVertically()
        val actionMasked = e.actionMasked
        val actionIndex = e.actionIndex
        when (actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mScrollPointerId = e.getPointerId(0)
                mInitialTouchX = e.x.roundToInt()
                mInitialTouchY = e.y.roundToInt()
                // Touching a list that is still settling does not start interception, and the
                // superclass does not see this down.
                return if (scrollState == SCROLL_STATE_SETTLING) {
                    false
                } else super.onInterceptTouchEvent(e)
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                // A new finger takes over tracking, so the distances are measured from where that
                // finger landed.
                mScrollPointerId = e.getPointerId(actionIndex)
                mInitialTouchX = e.getX(actionIndex).roundToInt()
                mInitialTouchY = e.getY(actionIndex).roundToInt()
                return super.onInterceptTouchEvent(e)
            }
            MotionEvent.ACTION_MOVE -> {
                val index = e.findPointerIndex(mScrollPointerId)
                if (index < 0) {
                    return false
                }
                val currentX = e.getX(index).roundToInt()
                val currentY = e.getY(index).roundToInt()
                // After dragging has started, the superclass handles further moves without the
                // slop test.
                if (scrollState == SCROLL_STATE_DRAGGING) {
                    return super.onInterceptTouchEvent(e)
                }
                val dx = currentX - mInitialTouchX
                val dy = currentY - mInitialTouchY
                // With a slop of 8 in a vertical layout, dy 20 and dx 4 pass the test; dy 6 fails
                // because it has not reached the slop.
                val res =
                    canScrollHorizontal && abs(dx) > mTouchSlop && abs(dx) > abs(dy) || canScrollVertical && abs(
                        dy
                    ) > mTouchSlop && abs(dy) > abs(dx)
                return if (res && super.onInterceptTouchEvent(e)) {
                    true
                } else false
            }
        }
        // Up, cancel and pointer-up events go straight to the superclass.
        return super.onInterceptTouchEvent(e)
    }

    override fun setScrollingTouchSlop(slopConstant: Int) {
        val vc = ViewConfiguration.get(context)
        // Only the default and paging constants change mTouchSlop; the superclass still receives
        // every value.
        when (slopConstant) {
            RecyclerView.TOUCH_SLOP_DEFAULT -> mTouchSlop = vc.scaledTouchSlop
            RecyclerView.TOUCH_SLOP_PAGING -> mTouchSlop = vc.scaledPagingTouchSlop
            else -> {}
        }
        super.setScrollingTouchSlop(slopConstant)
    }
}

/*
 * Linear layout manager that can refuse scrolling, slows scrolling while the user drags, and
 * reports each consumed scroll distance to registered callbacks. Scrolling is off when the enable
 * flag is false, or while the attached recycler view's press animation runs. init must be given
 * the recycler view for the press-animation check, the drag slowdown and the over-slide forwarding
 * to work; without it only the flag applies.
 */
package com.android.launcher3.popup.pendingcard

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class PendingCardLayoutManager : LinearLayoutManager {
    /**
     * Registration ignores duplicates, and callbacks run in registration order.
     */
    private var mExternalScrollCallbacks = ArrayList<OnCardScrollScrollCallback>()
    private var mLastScrolled = 0
    private var mIsOverSlide = false
    private var mRecyclerView: PendingCardRecyclerView? = null
    private var mIsScrollEnabled = true

    companion object {
        //拖动时滑动减速系数
        private const val SPEED_FACTOR_ON_DRAG_SCROLL = 0.2f
    }

    private var mSpeedFactorOnDragScroll = 1f

    constructor(context: Context) : super(context)

    constructor(context: Context, orientation: Int, reverseLayout: Boolean) : super(context, orientation, reverseLayout)

    fun init(recyclerView: PendingCardRecyclerView) {
        mRecyclerView = recyclerView
    }

    fun registerOnCardScrollChangeCallback(callback: OnCardScrollScrollCallback) {
        if (!mExternalScrollCallbacks.contains(callback)) {
            mExternalScrollCallbacks.add(callback)
        }
    }

    fun unregisterOnCardScrollChangeCallback(callback: OnCardScrollScrollCallback) {
        if (mExternalScrollCallbacks.contains(callback)) {
            mExternalScrollCallbacks.remove(callback)
        }
    }

    /**
     * Each query also pushes the current over-slide flag to the touch handler, including the query
     * made inside scrollVerticallyBy.
     */
    override fun canScrollVertically(): Boolean {
        //设置拖动时，不允许滚动
        mRecyclerView?.let {
            it.getPendingCardTouchHandler()?.setIsOverSlide(mIsOverSlide)
        }

        // While the press animation runs, scrolling is refused whatever the enable flag says.
        return if (mRecyclerView == null || !mRecyclerView!!.isPressAnimStarted()) {
             mIsScrollEnabled && super.canScrollVertically()
        } else {
            false
        }
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        var scrolled = 0
        if (canScrollVertically()) {
            //拖动 slice过程中，非Over slide状态下，减少滚动速度
            if (mRecyclerView != null) {
                if (mRecyclerView!!.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                    mSpeedFactorOnDragScroll = SPEED_FACTOR_ON_DRAG_SCROLL
                } else {
                    mSpeedFactorOnDragScroll = 1f
                }
            }
            // At 0.2 while dragging, dy 50 becomes 10 and dy 3 becomes 0 after truncation, so
            // small drag steps scroll nothing.
            scrolled = super.scrollVerticallyBy((mSpeedFactorOnDragScroll * dy).toInt(), recycler, state)
            // Callbacks get the distance actually consumed, even when it is 0.
            for (callback in mExternalScrollCallbacks) {
                callback.onCardScrolled(scrolled)
            }
            mLastScrolled = scrolled
        }
        return scrolled
    }

    fun setScrollEnabled(flag: Boolean) {
        mIsScrollEnabled = flag
    }

    fun getScrollEnabled(): Boolean {
        return mIsScrollEnabled
    }

    abstract class OnCardScrollScrollCallback {
        open fun onCardScrolled(scrolled: Int) {

        }
    }

    /**
     * Over-slide and scrolling are exclusive: entering over-slide disables scrolling, and leaving
     * it enables scrolling.
     */
    fun setOverSlideAndScrollEnabled(flag: Boolean) {
        mIsOverSlide = flag
        mIsScrollEnabled = !flag
    }

    //RecyclerView滑动过程中的数值
    class ScrollEventValues {
        @JvmField var mPosition = 0 //视图position
        @JvmField var mOffset = 0f //滑动百分比
        var mOffsetPx = 0 //滑动距离，单位px

        fun getMPosition(): Int = mPosition

        fun setMPosition(position: Int) {
            mPosition = position
        }

        fun getMOffset(): Float = mOffset

        fun setMOffset(offset: Float) {
            mOffset = offset
        }

        /**
         * Position resets to -1 rather than to the initial 0.
         */
        fun reset() {
            mPosition = -1
            mOffset = 0f
            mOffsetPx = 0
        }

        override fun toString(): String {
            return "ScrollEventValues: " + " " +
                    mPosition + ", " +
                    mOffset + ", " +
                    mOffsetPx
        }
    }
}

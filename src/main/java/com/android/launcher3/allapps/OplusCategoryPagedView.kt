/*
 * Pages through the category tab contents horizontally. A scroll starts only for shallow enough
 * swipes, and the touch slop grows as the swipe angle gets steeper. Each scroll change is passed
 * to the page indicator, the category transition manager and the fast-scroller callback. Two flag
 * pairs keep the async traces balanced: computeScrollHelper drives the scroll trace through
 * onScrollStateChanged. The drag trace begins in the touch-down and scrolling-start hooks once
 * mIsBeingDragged is set, and ends on UP or CANCEL in the intercept and touch handlers.
 */
package com.android.launcher3.allapps

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.android.launcher.OplusPagedViewImpl
import com.android.launcher3.Launcher
import com.android.launcher3.allapps.categoryfolder.CategoryTransition
import com.android.launcher3.allapps.categoryfolder.CategoryTransitionManager
import com.android.launcher3.allapps.search.SearchListUtils
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.OplusOverScroll
import com.oplus.quickstep.utils.TracePrintUtil
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.sqrt

class OplusCategoryPagedView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0
) : OplusPagedViewImpl<OplusCategoryTabView>(context, attrs, defStyle) {

    // 标记内容区域是否在滚动状态
    private var mIsTabContentInScroll = false
    // 标记内容区域的滚动TRACE是否已经启动
    private var mIsTabContentScrollTraceStarted = false
    /**
     * True between the begin and the end of the drag trace, so a begin is not repeated before its
     * end.
     */
    private var mIsTabContentDragStarted = false

    private var mTransitionManager: CategoryTransitionManager? = null
    /** Told the scroll and the width on every scroll change (the fast scroller follows the pages). */
    var onFastScrollerAnimateCallback: ((Int, Int) -> Unit)? = null

    init{
        initTransitionManager()
    }

    /**
     * Calling it again replaces the manager with a new instance.
     */
    fun initTransitionManager() {
        mTransitionManager = CategoryTransitionManager()
    }

    override fun hasOverlappingRendering(): Boolean {
        return false
    }

    override fun getOverScrollAmount(amount: Float, max: Int): Int {
        return OplusOverScroll.getOverScrollAmount(amount, max, 8f)
    }

    /**
     * 重写此方法使Tab区域的边缘效果禁用
     */
    override fun applyOverScroll(): Boolean {
        return false
    }

    override fun determineScrollingStart(ev: MotionEvent) {
        val deltaX = abs(ev.x - downMotionX)
        val deltaY = abs(ev.y - downMotionY)
        // With no horizontal movement, a scroll never starts here; this also avoids dividing by
        // zero below.
        if (deltaX == 0f) {
            return
        }
        // Angle from the horizontal in radians, between 0 and π/2 because both deltas are
        // absolute.
        val touchSlopAngle = atan((deltaY / deltaX).toDouble()).toFloat()
        // The long press is cancelled once either axis passes the slop, even if the angle then
        // rejects the scroll.
        if (deltaX > mTouchSlop || deltaY > mTouchSlop) {
            cancelCurrentPageLongPress()
        }
        // 当滑动角度大于 max_angle 不进行滚动处理
        if (touchSlopAngle > MAX_SWIPE_ANGLE) {
            return
        }
        if (touchSlopAngle > START_DAMPING_TOUCH_SLOP_ANGLE) {
            // Between 30 and 60 degrees the slop grows with the square root of the excess. At 45
            // degrees the ratio is 0.5 and the scale is 4 × 0.707 + 1 ≈ 3.83; at 60 degrees the
            // scale is 5.
            val extraRatio = (touchSlopAngle - START_DAMPING_TOUCH_SLOP_ANGLE) /
                    START_DAMPING_TOUCH_SLOP_ANGLE
            val touchSlopScale =
                TOUCH_SLOP_DAMPING_FACTOR * sqrt(extraRatio.toDouble()).toFloat() + 1
            super.determineScrollingStart(ev, touchSlopScale)
        } else {
            super.determineScrollingStart(ev)
        }
    }

    override fun canScroll(absVScroll: Float, absHScroll: Float): Boolean {
        // The horizontal scroll must exceed the vertical one before the base check is asked.
        return absHScroll > absVScroll && super.canScroll(absVScroll, absHScroll)
    }

    //记录滚动状态，保证记录滚动开始和结束的调用成对
    override fun computeScrollHelper(): Boolean {
        val result = super.computeScrollHelper()
        onScrollStateChanged(result)
        return result
    }

    private fun onScrollStateChanged(result: Boolean){
        // Acts only when the in-progress result changes, so a run of true results begins the trace
        // once and the first false ends it.
        if (mIsTabContentInScroll != result) {
            mIsTabContentInScroll = result
            if (result && !mIsTabContentScrollTraceStarted) {
                // 只需要开始一次 Trace
                mIsTabContentScrollTraceStarted = true
                TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.ALL_APPS_TABLE_SCROLL)
            }
            if (!mIsTabContentInScroll && mIsTabContentScrollTraceStarted) {
                // 只需要停止一次 Trace
                mIsTabContentScrollTraceStarted = false
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.ALL_APPS_TABLE_SCROLL)
            }
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        val pageIndicator = mPageIndicator
        if (pageIndicator != null) {
            val maxScroll = computeMaxScroll()
            // The indicator is skipped only when canUseByTemperature is false and l is a multiple
            // of SCROLL_DOWN_SAMPLING other than 0 and the maximum. With a maximum of 1080, l 12
            // is skipped while 13 and 1080 update.
            if (SearchListUtils.canUseByTemperature() || l == 0 || l == maxScroll || l % SCROLL_DOWN_SAMPLING != 0) {
                pageIndicator.setScroll(l, maxScroll)
            }
        }
        // The transition manager and the fast scroller get every scroll change, not the sampled
        // subset.
        mTransitionManager?.doTranslationIfNeeded(l)
        onFastScrollerAnimateCallback?.invoke(l, measuredWidth)
    }

    override fun onPageEndTransition() {
        super.onPageEndTransition()
        // Once a page settles, refreshes the fast scroller's visibility if the created launcher's
        // apps view is the Oplus container.
        val launcher = Launcher.ACTIVITY_TRACKER.createdActivity as com.android.launcher.Launcher?
        val view = if (launcher != null) launcher.appsView else null
        (view as? OplusLauncherAllAppsContainerView)?.let {
            it.mScrollHelper?.updateFastScrollerVisibility()
        }
    }

    override fun updateIsBeingDraggedOnTouchDown(ev: MotionEvent) {
        super.updateIsBeingDraggedOnTouchDown(ev)
        traceStartDragTabContent()
    }

    override fun determineScrollingStart(ev: MotionEvent, touchSlopScale: Float) {
        super.determineScrollingStart(ev, touchSlopScale)
        traceStartDragTabContent()
    }

    override fun determineScrollingStart(
        ev: MotionEvent,
        touchSlopScale: Float,
        disallowIntercept: Boolean
    ) {
        super.determineScrollingStart(ev, touchSlopScale, disallowIntercept)
        traceStartDragTabContent()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Checked before the base class handles the event, so the drag state seen is the one from
        // before this event.
        traceEndDragTabContent(ev)
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        traceEndDragTabContent(ev)
        return super.onTouchEvent(ev)
    }

    private fun traceEndDragTabContent(ev: MotionEvent?){
        // 停止 Trace 条件
        if (mIsBeingDragged && mIsTabContentDragStarted && ev != null) {
            if (ev.actionMasked == MotionEvent.ACTION_CANCEL || ev.actionMasked == MotionEvent.ACTION_UP) {
                // 停止 Trace
                mIsTabContentDragStarted = false
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.DRAG_ALL_APPS_TABLE)
            }
        }
    }

    private fun traceStartDragTabContent(){
        // 确定开始拖动
        if (mIsBeingDragged && !mIsTabContentDragStarted) {
            // 开始 Trace
            TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.DRAG_ALL_APPS_TABLE)
            mIsTabContentDragStarted = true
        }
    }

    fun setCategoryTransition(categoryTransition: CategoryTransition) {
        mTransitionManager?.setCategoryTransition(categoryTransition)
    }

    fun clearCategoryTransition(){
        mTransitionManager?.clearCategoryTransition()
    }

    fun abortScrollerWhenProfileChanged(){
        if(LogUtils.isLoggableInfo())
            LogUtils.i(TAG, "abortScrollerWhenProfileChanged")
        // Finishes the edge glows and the running scroll animation, ends the page transition, then
        // clears the pending target page.
        mEdgeGlowLeft.finish()
        mEdgeGlowRight.finish()
        mScroller.abortAnimation()
        pageEndTransition()
        mNextPage = INVALID_PAGE
    }

    companion object {
        const val TAG = "OplusCategoryPagedView"
        // 开始启用阻尼的Touch角度(30°)
        const val START_DAMPING_TOUCH_SLOP_ANGLE = (PI / 6).toFloat()
        const val TOUCH_SLOP_DAMPING_FACTOR = 4f
        /**
         * 60 degrees; steeper swipes never start a scroll.
         */
        const val MAX_SWIPE_ANGLE = (PI / 3.0f).toFloat()

        // 滚动响应降采样
        const val SCROLL_DOWN_SAMPLING = 6
    }
}

package com.oplus.quickstep.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewDebug
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.recyclerview.widget.e_2
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.LauncherState
import com.android.launcher3.PagedView
import com.android.launcher3.R
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.launcher3.util.IntSet
import com.android.launcher3.util.OverScroller
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.statistics.RecentStatisticsRecorder
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.delegates.interfaces.IRecentsViewDelegate
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import java.util.concurrent.atomic.AtomicInteger
import java.util.function.Consumer
import java.util.function.Supplier

abstract class StackPagedViewEx(context: Context?, attrs: AttributeSet? = null, defStyle: Int = 0) :
    ViewGroup(context, attrs, defStyle), IRecentsViewDelegate {

    @JvmField
    val mInsets = Rect()

    @JvmField
    var mPageSpacing: Int = 45

    @ViewDebug.ExportedProperty(category = "launcher")
    @JvmField
    var mMinScroll = 0

    @ViewDebug.ExportedProperty(category = "launcher")
    @JvmField
    var mMaxScroll = 0

    /** Is the user is dragging? */
    @JvmField
    var mIsBeingDragged = false

    @ViewDebug.ExportedProperty(category = "launcher")
    @JvmField
    var mIsRtl = false

    @ViewDebug.ExportedProperty(category = "launcher")
    var mTransX: Float = 0f
    val mPageSize = Point()

    /** Distance a touch must travel before a scroll starts. */
    var mTouchSlop = 0

    /** Scroller handles Page scrolling. */
    lateinit var mScroller: OverScroller

    lateinit var mOrientationHandler: PagedOrientationHandler

    var mPageSlop: Int = 0

    private val mMaximumVelocity: Int

    /** Primary-axis position of the latest motion event. */
    private var mLastMotion = 0f

    /** Raw primary-axis position of the latest motion event. */
    private var mLastMotionRaw = 0f

    private var mDownMotionSecondary = 0f

    /** Id of the pointer that drives the current scroll. */
    var mActivePointerId: Int = 0

    @ViewDebug.ExportedProperty(category = "launcher")
    var mNextPage = -1
    var mInterruptAnimNextPage = -1
    var mStackLayoutNextPage = -1
    var mCurrentScrollOverPage = 0

    var switchToTaskView: Boolean = false

    var switchToRecents: Boolean = false
    var switchToHome: Boolean = false
    var forceUpdateCurrentPage: Boolean = false
    var overScrollAmount: Float = 0.0f
    var deltaInSpecialCondition: Float = 0.0f
    var transAtSwitchToTaskView: Float = 0.0f
    var justScrollAfterFirstQuickSwitch: Boolean = false

    var velocityInSpecialCondition: Int = 0
    var lastTransBeforeQuickSwitch: Float = 0.0f
    var beingDraggingByInject: Boolean = false

    @ViewDebug.ExportedProperty(category = "launcher")
    @JvmField
    protected var mCurrentPage = 0
    var mWasInOverScroll = false
    private var mTotalMotion = 0f
    var isDragScrollWhenRecentsAnim = false
    private var mVelocityTracker: VelocityTracker? = null

    fun interface ComputePageScrollsLogic {
        /**
         * Returns whether the view should be included in the scroll position calculations.
         */
        fun shouldIncludeView(view: View?): Boolean
    }

    var mPageLayoutOffsets: Array<StackChildLayoutParams> = arrayOf()

    var mIsGridLayout: Boolean = false

    var mIsQuickSearchBoxPkg: Boolean = false

    open val oplusSwipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?
        get() = null
    var mIsLayoutValid: Boolean = false

    @ViewDebug.ExportedProperty(category = "launcher")
    var mTransY: Float = 0f

    @ViewDebug.ExportedProperty(category = "launcher")
    var mTransZ: Float = 0f
    private val mTmpIntPair: IntArray = intArrayOf(0, 0)
    val mOnPageScrollsInitializedCallbacks: ArrayList<Runnable> = arrayListOf()
    val mPreviousPageScrollsResult: PagedView.PageScrollsResult
    val snapPageGeneration = AtomicInteger()
    var mPageSnapAnimationDuration: Int = 0

    open fun getChildVisibleSize(index: Int): Int {
        val pageAt = getPageAt(index)
        return mOrientationHandler.getMeasuredSize(pageAt)
    }

    override fun dispatchUnhandledMove(focused: View, direction: Int): Boolean {
        if (super.dispatchUnhandledMove(focused, direction)) {
            return true
        }

        // In RTL, left and right focus moves are swapped so the visual direction maps onto page
        // order.
        var direction = direction
        if (this.mIsRtl) {
            if (direction == View.FOCUS_LEFT) {
                direction = View.FOCUS_RIGHT
            } else if (direction == View.FOCUS_RIGHT) {
                direction = View.FOCUS_LEFT
            }
        }

        val pageIndex: Int = nextPage
        var bestDistance = Int.MAX_VALUE
        var bestIndex = -1
        // Among the neighbours in the requested direction, the closest to the next page wins. The
        // strict comparison keeps the first one on ties.
        for (index in getNeighbourPageIndices(direction)) {
            val pageDistance = Math.abs(index - pageIndex)
            if (bestDistance > pageDistance) {
                bestIndex = index
                bestDistance = pageDistance
            }
        }

        // The snap happens even if the page view is null. Focus is requested only when the page
        // exists.
        if (bestIndex != -1) {
            val page: View? = getPageAt(bestIndex)
            snapToPage(bestIndex)
            if (page != null) {
                page.requestFocus(direction)
            }
            return true
        }
        return false
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // Runs after every draw, after the children are painted.
        pageEndTransition()
    }

    override fun focusableViewAvailable(focused: View) {
        // Walks up from the focused view. The walk stops when it reaches the current page, and
        // bails out at this view or at a non-View parent.
        val page = getPageAt(mCurrentPage)
        var view: View = focused
        // Only accept focus from views inside the current page.
        while (view !== page) {
            if (view === this) {
                return
            }
            val parent = view.parent
            if (parent !is View) {
                return
            }
            view = parent
        }
        super.focusableViewAvailable(focused)
    }

    /**
     * Measured width of this view.
     */
    val expectedWidth: Int
        get() = measuredWidth

    /**
     * Measured height of this view.
     */
    val expectedHeight: Int
        get() = measuredHeight

    override fun forceLayout() {
        // Marks the cached layout stale before the framework schedules a new layout pass.
        mIsLayoutValid = false
        super.forceLayout()
    }

    override fun getAccessibilityClassName(): CharSequence {
        return ScrollView::class.java.getName()
    }

    open val currentPageDescription: String
        get() = context.getString(R.string.default_scroll_format, nextPage + 1, childCount)

    val currentPage: Int
        get() = mCurrentPage

    val nextPage: Int
        get() {
            val next = mNextPage
            // -1 means no snap is pending, so the current page is reported.
            return if (next == -1) mCurrentPage else next
        }

    val maxScroll: Int
        get() = mMaxScroll

    val minScroll: Int
        get() = mMinScroll

    val pageSpacing: Int
        get() = mPageSpacing

    val pageSnapAnimationDuration: Int
        get() = mPageSnapAnimationDuration

    val panelCount: Int
        get() = 1

    val transX: Float
        get() = mTransX

    val transY: Float
        get() = mTransY

    val isBeingDragged: Boolean
        get() = mIsBeingDragged

    val pageCount: Int
        get() = childCount

    val pageNearestToCenterOfScreen: Int
        get() = getPageNearestToCenterOfScreen(mOrientationHandler.getPrimaryTrans(this).toInt())

    val pageNearestToAnchorOfScreen: Int
        get() = getPageNearestToAnchorOfScreen(mOrientationHandler.getPrimaryTrans(this).toInt())

    open val swipeUpScrollX: Int
        get() = 0

    open val primaryVelocity: Int
        get() {
            // Velocity is in pixels per second, since the tracker computes over 1000 ms. It is
            // capped at mMaximumVelocity and read along the primary axis for the active pointer.
            if (this.mVelocityTracker == null) {
                return 0
            }
            this.mVelocityTracker!!.computeCurrentVelocity(1000, this.mMaximumVelocity)
            return mOrientationHandler.getPrimaryVelocity(
                this.mVelocityTracker!!,
                mActivePointerId
            )
                .toInt()
        }

    val visibleChildrenRange: IntArray
        get() {
            val minDisplacement = 0.0f
            var boundedLeft = 0.0f
            var boundedWidth = measuredWidth.toFloat() + minDisplacement
            val scale = scaleX

            // Stretch the visible bounds back to page coordinate space
            if (scale < 1f && scale > 0f) {
                val pivotX = (measuredWidth / 2).toFloat()
                boundedLeft = pivotX - (pivotX - minDisplacement) / scale
                boundedWidth = e_2.a(boundedWidth, pivotX, scale, pivotX)
            }

            var leftChildIndex = -1
            var rightChildIndex = -1
            val childCount: Int = this.childCount
            // A child counts as visible if any part overlaps the bounds. The first and last such
            // indices are kept, and null children are skipped.
            for (i in 0 until childCount) {
                val cl: View? = getPageAt(i)
                if (cl == null) {
                    LogUtils.w("StackPagedViewEx", "child null at $i")
                    continue
                }
                val left = cl.left.toFloat()
                val clLeft = cl.translationX + left - scrollX

                if (clLeft <= boundedWidth &&
                    clLeft + cl.measuredWidth >= boundedLeft
                ) {
                    if (leftChildIndex == -1) {
                        leftChildIndex = i
                    }
                    rightChildIndex = i
                }
            }
            mTmpIntPair[0] = leftChildIndex
            mTmpIntPair[1] = rightChildIndex
            // The same array is returned on every call, so a caller must copy it before the next
            // call.
            return mTmpIntPair
        }

    val visiblePageIndices: IntSet
        get() = getPageIndices(mCurrentPage)

    fun forEachVisiblePage(callback: Consumer<View>) {
        visiblePageIndices.forEach { index: Int ->
            val v: View? = getPageAt(index)
            assert(v != null)
            callback.accept(v)
        }
    }

    open fun getPageAt(index: Int): View? {
        return getChildAt(index)
    }

    open fun getChildGap(fromIndex: Int, toIndex: Int): Int {
        return 0
    }

    fun getChildOffset(index: Int): Int {
        // An out-of-range index yields offset 0 rather than failing.
        if (index >= 0 && index <= childCount - 1) {
            val pageAt = getPageAt(index)
            return mOrientationHandler.getChildStart(pageAt)
        }
        return 0
    }

    fun getDisplacementFromScreenCenter(childIndex: Int, screenCenter: Int): Int {
        val halfSize = getChildVisibleSize(childIndex) / 2
        return getChildOffset(childIndex) + halfSize - screenCenter
    }

    fun getLeftmostVisiblePageForIndex(pageIndex: Int): Int {
        // Rounds down to the first page of its panel group. With panelCount fixed at 1, this
        // always returns pageIndex.
        return pageIndex - pageIndex % panelCount
    }

    /**
     * Gets the previous/next page that the user will move to relative to the scroll position
     * of the screen.
     */
    open fun getNextPageOfScreen(primaryScroll: Int, isDeltaLeft: Boolean): Int {
        return this.getPageNearestToCenterOfScreen(primaryScroll)
    }

    fun getNormalChildWidth(): Int {
        val width: Int = expectedWidth - getPaddingLeft() - getPaddingRight()
        return width - mInsets.left - mInsets.right
    }

    fun getNormalChildHeight(): Int {
        val height: Int = expectedHeight - getPaddingTop() - getPaddingBottom()
        return height - mInsets.top - mInsets.bottom
    }

    open fun getOverDistance(): Int {
        // The overscroll distance is 3.5% of the width. For example, a width of 1080 gives
        // round(37.8) = 38.
        return Math.round(width * 0.5f * 0.07f)
    }

    open fun fixUpSnapToPageWithVelocityScrollDelta(
        deltaSupplier: Supplier<Int>,
        newWhichPage: Int
    ): Int {
        return deltaSupplier.get()
    }

    fun getPrimaryOffset(params: StackChildLayoutParams): Float {
        return mOrientationHandler.getPrimaryValue(
            params.mLayoutOffsetX,
            params.mLayoutOffsetY
        )
    }

    fun getDestinationPage(): Int {
        return getDestinationPage(mOrientationHandler.getPrimaryTrans(this).toInt())
    }

    fun getPageScrolls(
        outPageScrolls: IntArray,
        layoutChildren: Boolean,
        scrollLogic: ComputePageScrollsLogic
    ): Boolean {
        // The output array must have exactly one slot per child. Otherwise nothing is written and
        // false is returned.
        if (outPageScrolls.size != childCount) {
            LogUtils.e("StackPagedViewEx", "getPageScrolls size not matched with child count!")
            return false
        }
        val offsets = Array(childCount) { StackChildLayoutParams() }
        val pageOffsets = getPageOffsets(offsets, layoutChildren, scrollLogic)
        for (i in outPageScrolls.indices) {
            // Each scroll value is the primary-axis layout offset truncated to an int.
            outPageScrolls[i] = getPrimaryOffset(offsets[i]).toInt()
        }
        return pageOffsets
    }

    /**
     * Maps the stack translation [transY] to the vertical offset of the child at [index],
     * depending on how many pages away from that child the translation lies.
     */
    fun getRealTransY(
        transY: Float,
        yDelta: Int,
        child: View,
        index: Int,
        pageLayoutOffsets: Array<StackChildLayoutParams>
    ): Double {
        // When interrupt spring animation is enabled, a translation past the start edge is handled
        // as overscroll instead of a page offset. The start edge is positive in LTR and negative
        // in RTL.
        if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            val isRtl = this.mIsRtl
            if (isRtl && transY < 0.0f || !isRtl && transY > 0.0f) {
                return getOverScrollTransY(transY, yDelta, child, index, pageLayoutOffsets)
            }
        }
        // Converts the translation into whole child heights and subtracts the index, so the result
        // counts how many pages past this child the stack has moved. Division toward zero means,
        // for example, transY -250 with height 100 at index 1 gives 2 - 1 = 1. The sign flips in
        // RTL so both directions count forward.
        val pageOffset = (transY / (if (!this.mIsRtl) -child.measuredHeight else child.measuredHeight)).toInt() - index
        val result: Double
        // The stack has moved at least one full page past this child, so the child is offset by
        // its index plus one heights, less 0.8677 of a height, scaled by yDelta.
        if (pageOffset >= 1) {
            result = transY - ((index + 1) * child.measuredHeight - child.measuredHeight * 0.8677) * yDelta -
                    pageLayoutOffsets[index].mLayoutOffsetY
        } else if (pageOffset == 0) {
            val offsetDelta = yDelta * transY - child.measuredHeight.toDouble() * index
            result = if (offsetDelta < child.measuredHeight * 0.1333 + paddingTop) {
                yDelta * offsetDelta * paddingTop / (child.measuredHeight * 0.1333 + paddingTop) -
                        pageLayoutOffsets[index].mLayoutOffsetY
            } else {
                (offsetDelta + paddingTop + Math.abs(pageLayoutOffsets[index].mLayoutOffsetY) -
                        (child.measuredHeight * 0.1333 + paddingTop)) * yDelta
            }
        } else {
            val offsetDelta: Double
            val layoutOffsetY: Float
            val safeOffsetY: Float
            // The child lies one to four pages ahead of the translation. Each case interpolates
            // between consecutive safe offsets so the gap shrinks page by page. Anything five or
            // more pages ahead is left at 0.0.
            when (pageOffset) {
                -1 -> {
                    offsetDelta = yDelta * (yDelta * transY - child.measuredHeight.toDouble() * (index - 1)) *
                            Math.abs(getSafeOffsetY(1, pageLayoutOffsets)) / child.measuredHeight
                    layoutOffsetY = pageLayoutOffsets[index].mLayoutOffsetY
                    safeOffsetY = getSafeOffsetY(1, pageLayoutOffsets)
                }
                -2 -> {
                    offsetDelta = yDelta * (yDelta * transY - child.measuredHeight.toDouble() * (index - 2)) *
                            Math.abs(getSafeOffsetY(2, pageLayoutOffsets) - getSafeOffsetY(1, pageLayoutOffsets)) /
                            child.measuredHeight
                    layoutOffsetY = pageLayoutOffsets[index].mLayoutOffsetY
                    safeOffsetY = getSafeOffsetY(2, pageLayoutOffsets)
                }
                -3 -> {
                    offsetDelta = yDelta * (yDelta * transY - child.measuredHeight.toDouble() * (index - 3)) *
                            Math.abs(getSafeOffsetY(3, pageLayoutOffsets) - getSafeOffsetY(2, pageLayoutOffsets)) /
                            child.measuredHeight
                    layoutOffsetY = pageLayoutOffsets[index].mLayoutOffsetY
                    safeOffsetY = getSafeOffsetY(3, pageLayoutOffsets)
                }
                -4 -> return yDelta * (yDelta * transY - child.measuredHeight.toDouble() * (index - 4)) *
                        Math.abs(getSafeOffsetY(4, pageLayoutOffsets) - getSafeOffsetY(3, pageLayoutOffsets)) /
                        child.measuredHeight
                else -> return 0.0
            }
            result = offsetDelta - (layoutOffsetY - safeOffsetY)
        }
        return result
    }

    open fun extendDurationOnFling() {
    }

    open fun forceFinishScroller() {
        // Stops the scroller immediately and clears any pending target page, so nextPage falls
        // back to mCurrentPage.
        mScroller.forceFinished(true)
        mNextPage = -1
        pageEndTransition()
    }

    open fun determineScrollingStart(ev: MotionEvent, touchSlopScale: Float) {
        val pointerIndex = ev.findPointerIndex(mActivePointerId)
        if (pointerIndex == -1) return

        val pointerDir = mOrientationHandler.getPrimaryDirectionRaw(ev, pointerIndex)
        val diff: Int = Math.abs(pointerDir - mLastMotionRaw).toInt()
        val touchSlop = Math.round(touchSlopScale * mTouchSlop)
        val exceedsSlop = diff > touchSlop
        // Action code 254 always counts as a scroll start.
        var moved = exceedsSlop || ev.action == 254

        // This runs only on ACTION_MOVE that stayed under the primary slop. In that case the
        // secondary-axis distance from the down point decides alone, using the same scaled slop.
        if (ev.action == MotionEvent.ACTION_MOVE && !exceedsSlop && OplusGridRecentsConfig.isEnable()) {
            val impl = this as? OplusRecentsViewImpl
            // Outside overview, movement along the secondary axis can also start the scroll.
            if (impl != null && !impl.isInState(LauncherState.OVERVIEW)) {
                val secondaryDiff: Int = Math.abs(
                    mOrientationHandler.getSecondaryDirection(ev, pointerIndex)
                            - mDownMotionSecondary
                ).toInt()
                moved = secondaryDiff > touchSlop
            }
        }
        // Subclasses get the last word on the result. When it is true, dragging begins and the
        // accumulated motion is updated before the last positions are reset. This order keeps
        // mTotalMotion measured from the previous position.
        if (overrideDetermineScrollingStartResult(ev, moved)) {
            if (!RecentsViewAnimUtil.isInGoRecentsAnim()) {
                RecentStatisticsRecorder.updateSlideTaskRecord("1")
            }

            setIsBeingDragged(true)
            resetMoveSpringAnim()
            val pointerDirection = mOrientationHandler.getPrimaryDirection(ev, pointerIndex)
            mTotalMotion += Math.abs(mLastMotion - pointerDirection)

            mLastMotion = pointerDirection
            mLastMotionRaw = pointerDir

            onScrollInteractionBegin()
            pageBeginTransition()
            // Once the drag has started, the parent must not steal the remaining gesture.
            requestDisallowInterceptTouchEvent(true)
        }
    }

}

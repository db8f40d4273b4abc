package com.oplus.quickstep.views

import android.animation.LayoutTransition
import android.content.Context
import android.content.res.Configuration
import android.graphics.Matrix
import android.graphics.Rect
import android.os.Bundle
import android.os.Debug
import android.util.AttributeSet
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewDebug
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import com.android.launcher3.PagedView
import com.android.launcher3.compat.AccessibilityManagerCompat
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.launcher3.util.OverScroller
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.delegates.interfaces.IRecentsViewDelegate
import com.oplus.quickstep.utils.AppSwipeToRecentContinuationHelper
import com.oplus.quickstep.utils.VirtualBtnToRecentContinuationHelper
import logging.DebugLogHelper
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs

abstract class StackPagedViewEx @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : ViewGroup(context, attrs), IRecentsViewDelegate {
    @JvmField
    protected var mDownMotionX = 0f
    @JvmField
    protected var mDownMotionY = 0f
    private var mDownMotionPrimary = 0f
    private var mDownMotionSecondary = 0f
    private var mLastMotion = 0f
    private var mLastMotionRaw = 0f
    private var mTotalMotion = 0f
    private var mAllowEasyFling = false
    @JvmField
    var mCurrentPageScrollDiff = 0

    @ViewDebug.ExportedProperty(category = "launcher")
    @JvmField
    var mMaxScroll = 0

    @ViewDebug.ExportedProperty(category = "launcher")
    @JvmField
    var mMinScroll = 0
    @JvmField
    protected var mFirstLayout = true

    @ViewDebug.ExportedProperty(category = "launcher")
    private var mNextPage = -1

    @ViewDebug.ExportedProperty(category = "launcher")
    @JvmField
    protected var mCurrentPage = 0

    /**
     * The current PagedOrientationHandler
     */
    lateinit var mOrientationHandler: PagedOrientationHandler
    @JvmField
    protected var mAllowOverScroll = false
    private var mPageLayoutOffsets: Array<StackChildLayoutParams>? = null
    private var mCurrentScrollOverPage = 0
    private var velocityInSpecialCondition = 0
    private var deltaInSpecialCondition = 0f
    private var forceUpdateCurrentPage = false
    private var isDragScrollWhenRecentsAnim = false
    var isWindowAnimationRunning = false
        private set
    var isTransByDuringTileToStackAnim = false
        private set
    var isHandleMoveEvent = false
        private set
    var isInitialized = false
        private set
    var isLastFocusedOnTaskView = false
        private set
    var isLastSnapWithVelocity = false
        private set

    /**
     * Returns False
     */
    open fun isRecentsAnimRunning(): Boolean {
        return false
    }

    private lateinit var mPreviousPageScrollsResult: PagedView.PageScrollsResult

    lateinit var mScroller: OverScroller
    @JvmField
    var mIsBeingDragged = false

    private var mActivePointerId = -1

    @JvmField
    val mInsets = Rect()
    private var requestLayoutRunnableList = CopyOnWriteArrayList<Runnable>()

    open fun onPageBeginTransition() {}

    open fun onPageEndTransition() {
        mCurrentPageScrollDiff = 0
        isDragScrollWhenRecentsAnim = false
        AccessibilityManagerCompat.sendScrollFinishedEventToTest(context)
        AccessibilityManagerCompat.sendCustomAccessibilityEvent(
            getPageAt(mCurrentPage),
            AccessibilityEvent.TYPE_VIEW_FOCUSED,
            null
        )
        // The callback is read into a local, run, then cleared, so each callback runs at most once
        // per transition end.
        val callback = mOnPageTransitionEndCallback
        if (callback != null) {
            callback.run()
            mOnPageTransitionEndCallback = null
        }
    }

    /**
     * Used to inform listeners of changes to the current page.
     */
    open fun notifyCurrentScrollChange(scroll: Int, isDiff: Boolean) {}

    open fun notifySfAnimatingIfNeed() {}

    @JvmField
    var mIsPageInTransition: Boolean = false

    val isPageInTransition: Boolean
        get() = mIsPageInTransition

    private val mOnPageScrollsInitializedCallbacks = ArrayList<Runnable>()
    private var mOnPageTransitionEndCallback: Runnable? = null

    /**
     * Called during the scroll interaction.
     */
    open fun onScrollInteractionBegin() {}

    open fun onScrollInteractionEnd() {}

    open fun onScrollOverPageChanged() {}

    open fun onScrollEndUpdatePage(prevPage: Int) {}

    open fun onSwipeUpScrollXChanged(scrollOffsetX: Int) {}

    open fun onRecentsScrollTo(x: Float, y: Float) {}

    /**
     * Called when PagedView.onLayout() is called
     */
    fun onPageOffsetsInitialized() {
        // Callbacks run in the order they were queued, and the list is then emptied so none runs
        // twice.
        for (runnable in mOnPageScrollsInitializedCallbacks) {
            runnable.run()
        }
        mOnPageScrollsInitializedCallbacks.clear()
    }

    fun pageScrollsInitialized(): Boolean {
        val pageLayoutOffsets = mPageLayoutOffsets
        // Offsets are ready only when one exists for every child; a child added after the last
        // layout makes this false until the next layout.
        return pageLayoutOffsets != null && pageLayoutOffsets.size == childCount
    }

    /*
     * Returns whether a drag is in progress.
     */
    val isHandlingTouch: Boolean
        get() = mIsBeingDragged

    open fun isUseAbsoluteScrollX(): Boolean {
        return false
    }

    fun isScrollOverBoundary(): Boolean {
        val primaryTrans = mOrientationHandler.getPrimaryTrans(this)
        val isRtl = mIsRtl
        // In RTL the scroll range runs the other way, so the end and start bounds swap between
        // mMinScroll and mMaxScroll.
        val beyondEnd = if (isRtl) primaryTrans < mMinScroll else primaryTrans > mMaxScroll
        val beyondStart = if (isRtl) primaryTrans > mMaxScroll else primaryTrans < mMinScroll
        return beyondEnd || beyondStart
    }

    /** Returns true if move should be considered significant  */
    open fun isSignificantMove(absoluteDelta: Float, pageOrientedSize: Int): Boolean {
        // A move counts as significant past 40% of the page size; for a 1000 px page that is more
        // than 400 px.
        return absoluteDelta > pageOrientedSize * 0.4f
    }

    open fun onPagedViewDragStateChanged(isBeingDragged: Boolean) {}

    /**
     * Starts a page transition if none is running.
     */
    open fun pageBeginTransition() {
        if (!mIsPageInTransition) {
            mIsPageInTransition = true
            // Records whether the recents animation was running when this transition began; it is
            // cleared in onPageEndTransition.
            isDragScrollWhenRecentsAnim = isRecentsAnimRunning()
            onPageBeginTransition()
        }
    }

    /**
     * Ends the page transition once dragging and scrolling have stopped.
     */
    open fun pageEndTransition() {
        if (mIsPageInTransition) {
            // The transition ends only when both the drag and the scroller have stopped; otherwise
            // a later call from a scroll end or drag release has to finish it.
            if (!mIsBeingDragged && mScroller.isFinished) {
                mIsPageInTransition = false
                onPageEndTransition()
            }
        }
    }

    fun onScrollerAnimationAborted() {}

    val isOrientationChanged: Boolean
        get() = mPreviousPageScrollsResult.pagedOrientationHandler !== mOrientationHandler

    open fun onTransToInner(x: Float, y: Float, oldX: Float, oldY: Float) {
        if (canUpdateCurrentScroll()) {
            val value = mOrientationHandler.getPrimaryValue(x, y)
            notifyCurrentScrollChange(value.toInt(), false)
        }
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        dispatchPageCountChanged()
    }

    override fun onViewRemoved(child: View) {
        super.onViewRemoved(child)
        // Page correction after a removal waits until offsets match the new child count, because
        // the old offsets still index the removed child.
        runOnPageScrollsInitialized {
            setCurrentPageIfNeed(
                false,
                mPreviousPageScrollsResult
            )
        }
        dispatchPageCountChanged()
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        // A visibility change may stop the scroll, so a pending transition is ended first while
        // the drag and scroller state are unchanged.
        pageEndTransition()
        super.onVisibilityAggregated(isVisible)
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateVelocityValues()
    }

    public override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        // Only scroller-driven scrolling reports page crossings; drags and direct scrollTo calls
        // do not call onScrollOverPageChanged.
        if (mScroller.isFinished) {
            return
        }
        val destPage = destinationPage
        if (destPage >= 0 && destPage != mCurrentScrollOverPage) {
            mCurrentScrollOverPage = destPage
            onScrollOverPageChanged()
        }
    }

    override fun onGenericMotionEvent(event: MotionEvent): Boolean {
        if (event.source and InputDevice.SOURCE_CLASS_POINTER != 0 && event.action == MotionEvent.ACTION_SCROLL) {
            val hScroll: Float
            val vScroll: Float
            // Shift turns the vertical wheel into horizontal scrolling
            if (event.metaState and KeyEvent.META_SHIFT_ON != 0) {
                hScroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL)
                vScroll = 0f
            } else {
                // Vertical wheel values are negated so rolling the wheel down moves forward, the
                // same as a positive horizontal scroll.
                vScroll = -event.getAxisValue(MotionEvent.AXIS_VSCROLL)
                hScroll = event.getAxisValue(MotionEvent.AXIS_HSCROLL)
            }
            if (!canScroll(abs(vScroll), abs(hScroll))) {
                return false
            }
            if (hScroll != 0f || vScroll != 0f) {
                // In RTL forward means negative deltas, so the sign test flips.
                val isForwardScroll = if (mIsRtl) {
                    hScroll < 0f || vScroll < 0f
                } else {
                    hScroll > 0f || vScroll > 0f
                }
                if (isForwardScroll) {
                    scrollRight()
                } else {
                    scrollLeft()
                }
                return true
            }
        }
        return super.onGenericMotionEvent(event)
    }

    override fun onInitializeAccessibilityEvent(event: AccessibilityEvent) {
        super.onInitializeAccessibilityEvent(event)
        // Events are scrollable with more than one page, or with a single page when overscroll is
        // allowed.
        event.isScrollable = mAllowOverScroll || pageCount > 1
    }

    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(info)
        val pageOrderFlipped = isPageOrderFlipped()
        info.isScrollable = pageCount > 0
        val primaryScroll = mOrientationHandler.getPrimaryTrans(this).toInt()
        val lastPage = pageCount - panelCount
        // Forward actions appear while the current page is before the last panel group, or on it
        // while not yet scrolled exactly to its scroll position.
        if (mCurrentPage < lastPage
            || mCurrentPage == lastPage && primaryScroll != getScrollForPage(lastPage)
        ) {
            info.addAction(
                if (pageOrderFlipped) AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD
                else AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD
            )
            info.addAction(
                if (mIsRtl) AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_LEFT
                else AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_RIGHT
            )
        }
        // Backward actions appear past page 0, or on page 0 while not yet at its exact scroll
        // position.
        if (mCurrentPage > 0 || mCurrentPage == 0 && primaryScroll != getScrollForPage(0)) {
            info.addAction(
                if (pageOrderFlipped) AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD
                else AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD
            )
            info.addAction(
                if (mIsRtl) AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_RIGHT
                else AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_LEFT
            )
        }
        info.isLongClickable = false
        info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_LONG_CLICK)
    }

    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v("StackPagedViewEx", "PagedView.onLayout()")
        }
        setMIsLayoutValid(true)
        val count = childCount
        var pageLayoutOffsets = mPageLayoutOffsets
        var offsetsCreated = false
        // The offsets array is rebuilt whenever its size no longer matches childCount, so adding
        // or removing a child always yields a fresh array of one entry per child.
        if (!pageScrollsInitialized()) {
            pageLayoutOffsets = Array(count) { StackChildLayoutParams() }
            offsetsCreated = true
        }
        // Offsets count as changed when getPageOffsets reports a difference, when the array was
        // just rebuilt, or when a forced update was requested; any one of these lets
        // setCurrentPageIfNeed re-snap the current page.
        val pageScrollChanged =
            (pageLayoutOffsets != null && getPageOffsets(pageLayoutOffsets, true, SIMPLE_SCROLL_LOGIC)) ||
                offsetsCreated || forceUpdateCurrentPage
        mPageLayoutOffsets = pageLayoutOffsets
        // With no children and no panorama layout there is nothing to measure, but queued
        // scroll-initialized callbacks still run so callers waiting on them are not left pending.
        if (count == 0 && !isPanoramaLayoutVisible()) {
            onPageOffsetsInitialized()
            return
        }
        val transition = layoutTransition
        if (transition != null && transition.isRunning) {
            // Wait for the running layout transition before updating the scroll range
            transition.addTransitionListener(object : LayoutTransition.TransitionListener {
                override fun startTransition(
                    transition: LayoutTransition,
                    container: ViewGroup,
                    view: View,
                    transitionType: Int
                ) {
                }

                override fun endTransition(
                    transition: LayoutTransition,
                    container: ViewGroup,
                    view: View,
                    transitionType: Int
                ) {
                    // endTransition fires once per animated child; the range is recomputed only
                    // when the whole transition has finished, and the listener removes itself so
                    // it fires once per layout.
                    if (!transition.isRunning) {
                        transition.removeTransitionListener(this)
                        updateMinAndMaxScrollX()
                    }
                }
            })
        } else {
            updateMinAndMaxScrollX()
        }
        // The first layout with a valid current page scrolls to that page once; later layouts
        // leave scroll alone unless setCurrentPageIfNeed decides otherwise.
        if (mFirstLayout && mCurrentPage >= 0 && mCurrentPage < count) {
            updateCurrentPageScroll()
            mFirstLayout = false
        }
        setCurrentPageIfNeed(pageScrollChanged, mPreviousPageScrollsResult)
        onPageOffsetsInitialized()
        callRequestLayoutRunnable()
        // Cleared only at the end so a forced update survives until a layout that reaches this
        // point; the early return for zero children keeps it set.
        forceUpdateCurrentPage = false
    }

    companion object {
        @JvmField
        val SIMPLE_SCROLL_LOGIC: ComputePageScrollsLogic = object : ComputePageScrollsLogic {
            override fun shouldIncludeView(view: View): Boolean {
                return view.visibility != GONE
            }
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (childCount <= 0) {
            return false
        }

        // A copy is used so the matrix transform below does not alter the event that is still
        // dispatched to children.
        val copyEv: MotionEvent = MotionEvent.obtain(ev)
        // While a continuation animation transforms this view, map the event back into its coordinates
        if ((AppSwipeToRecentContinuationHelper.isAppSwipeToRecentContinuationRunning ||
                VirtualBtnToRecentContinuationHelper.isContinuationScaleAnimRunning) &&
            !hasIdentityMatrix()
        ) {
            val matrix = Matrix()
            // The inverse matrix of this view maps screen coordinates to local ones; inverting it
            // again gives the forward matrix applied to the copy.
            inverseMatrix.invert(matrix)
            copyEv.transform(matrix)
        }
        acquireVelocityTrackerAndAddMovement(copyEv)
        val action = copyEv.action
        // Once a drag is running every move is intercepted at once, skipping the slower start
        // detection below.
        if ((action == MotionEvent.ACTION_MOVE) && mIsBeingDragged) {
            return true
        }

        when (action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_MOVE -> {
                // An invalid pointer id means the down event was missed; ignore the move
                if (mActivePointerId != -1) {
                    determineScrollingStart(copyEv)
                }
            }

            MotionEvent.ACTION_DOWN -> {
                val x = copyEv.x
                val y = copyEv.y
                // Remember location of down touch
                mDownMotionX = x
                mDownMotionY = y
                mDownMotionPrimary = mOrientationHandler.getPrimaryDirection(copyEv, 0)
                mLastMotion = mDownMotionPrimary
                mLastMotionRaw = mOrientationHandler.getPrimaryDirectionRaw(copyEv, 0)
                mDownMotionSecondary = mOrientationHandler.getSecondaryDirection(copyEv, 0)
                mTotalMotion = 0f
                mAllowEasyFling = false
                deltaInSpecialCondition = 0f
                velocityInSpecialCondition = 0
                mActivePointerId = copyEv.getPointerId(0)

                updateIsBeingDraggedOnTouchDown(copyEv)
            }

            // Up and cancel end the gesture, so the touch state is cleared and this view stops
            // intercepting.
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> resetTouchState()
            MotionEvent.ACTION_POINTER_UP -> {
                // When a secondary pointer lifts, the active pointer may be handed to another
                // finger; the velocity tracker is released so old samples are not mixed with the
                // new pointer.
                onSecondaryPointerUp(copyEv)
                releaseVelocityTracker()
            }
        }

        return mIsBeingDragged
    }

    override fun requestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        // A child taking over the touch stream cancels any pending long press on the current page.
        if (disallowIntercept) {
            cancelCurrentPageLongPress()
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept)
    }

    override fun requestLayout() {
        if (LogUtils.isLoggableDebug()) {
            DebugLogHelper.log(
                "requestLayout ",
                Debug.getCallers(7), "StackPagedViewEx"
            )
        }
        // Marking layout invalid before the request lets onLayout set it valid again, so code can
        // tell whether a layout pass is still pending.
        setMIsLayoutValid(false)
        super.requestLayout()
    }

    fun requestLayoutWithRunnable(runnable: Runnable) {
        // The runnable is added only once, so repeated requests before the next layout do not run
        // it twice.
        if (!requestLayoutRunnableList.contains(runnable)) {
            requestLayoutRunnableList.add(runnable)
        }
        requestLayout()
    }

    @ViewDebug.ExportedProperty(category = "launcher")
    @JvmField
    var mIsRtl: Boolean = false

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (childCount == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // Unbounded or non-positive specs fall back to default measuring, because page sizes
        // cannot be derived from them.
        if ((widthMode == MeasureSpec.UNSPECIFIED) || (heightMode == MeasureSpec.UNSPECIFIED)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        if ((widthSize <= 0) || (heightSize <= 0)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val pageWidthSize = getPageWidthSize(widthSize)
        val childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
            pageWidthSize,
            MeasureSpec.EXACTLY
        )
        // Children fill the height minus top and bottom insets; for example a height of 2400 with
        // insets 100 and 50 gives children 2250 exactly.
        val childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
            heightSize - this.mInsets.top - this.mInsets.bottom,
            MeasureSpec.EXACTLY
        )

        // measure childen
        measureChildren(childWidthMeasureSpec, childHeightMeasureSpec)

        // measure self
        setMeasuredDimension(widthSize, heightSize)
    }


    override fun performAccessibilityAction(action: Int, arguments: Bundle?): Boolean {
        // Actions handled by the base class win; only scroll and page actions are handled here,
        // and they map to scrollLeft or scrollRight by page order and RTL.
        if (super.performAccessibilityAction(action, arguments)) {
            return true
        }
        val pageOrderFlipped = isPageOrderFlipped()
        when (action) {
            AccessibilityNodeInfo.ACTION_SCROLL_FORWARD -> {
                if ((if (pageOrderFlipped) scrollLeft() else scrollRight())) {
                    return true
                }
            }
            AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD -> {
                if ((if (pageOrderFlipped) scrollRight() else scrollLeft())) {
                    return true
                }
            }
            android.R.id.accessibilityActionPageLeft -> {
                return if (!mIsRtl) scrollLeft() else scrollRight()
            }
            android.R.id.accessibilityActionPageRight -> {
                return if (!mIsRtl) scrollRight() else scrollLeft()
            }
        }
        return false
    }


    override fun requestChildFocus(child: View, focused: View) {
        super.requestChildFocus(child, focused)

        //When there's focus change, make sure we scrollTo proper currentPage.
        setLastFocusedOnTaskView(true)
        val page = getNextPage()
        // The page is switched only when no scroll is running, so an animation toward another page
        // is not cut short.
        if (page != mCurrentPage && mScroller.isFinished) {
            setCurrentPage(page)
        }

        val focusedPage = indexOfChild(child)
        // Keyboard focus on a page that is off screen snaps to it; in touch mode focus changes do
        // not scroll.
        if (focusedPage >= 0 && !isVisible(focusedPage) && !isInTouchMode) {
            snapToFocusedPage(focusedPage)
        }
    }

    public override fun onRequestFocusInDescendants(
        direction: Int,
        previouslyFocusedRect: Rect?
    ): Boolean {
        val focusablePage: Int
        // Focus goes to the page being scrolled to if there is one, otherwise to the current page.
        if (mNextPage != -1) {
            focusablePage = mNextPage
        } else {
            focusablePage = mCurrentPage
        }
        val v = getPageAt(focusablePage)
        if (v != null) {
            if (previouslyFocusedRect != null) {
                return v.requestFocus(direction, previouslyFocusedRect)
            }
        }
        return false
    }

    override fun requestChildRectangleOnScreen(
        child: View,
        rectangle: Rect,
        immediate: Boolean
    ): Boolean {
        val page = indexOfChild(child)
        // A visible page needs no scroll unless a scroll is running, in which case it is moved to
        // so the scroll does not end elsewhere.
        if (isVisible(page) && mScroller.isFinished) {
            return false
        }
        if (immediate) {
            setCurrentPage(page)
        } else {
            snapToPage(page)
        }
        return true
    }

    open fun isPageOrderFlipped(): Boolean {
        return false
    }

    open fun overrideDetermineScrollingStartResult(
        motionEvent: MotionEvent,
        moved: Boolean
    ): Boolean {
        return moved
    }
}

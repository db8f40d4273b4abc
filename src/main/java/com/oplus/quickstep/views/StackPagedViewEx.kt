/*
 * Hosts recents task cards as pages and moves them by translating the children rather than by
 * scrolling the view. onLayout lays every child at one anchor rectangle and fills
 * mPageLayoutOffsets, and transToInner adds the container translation (mTransX/mTransY) to those
 * offsets; in stack layout it goes through computeRealTransX/computeRealTransY, which also set
 * each card's stacked translation, scale, dim and alpha. Touch input flows through
 * onInterceptTouchEvent and onTouchEvent: a drag feeds a spring that translates the container by
 * increments, and release picks a page snap, a fling or a springback on mScroller.
 * computeScrollHelper pushes each scroller position into the container and, once the scroller
 * stops, moves mNextPage into mCurrentPage and notifies listeners. The page indices, scroll
 * bounds, page offsets and the static first-frame values in TaskStackLayoutAlgorithm are shared by
 * all these paths, and page snaps expect the offsets of a finished layout.
 */
package com.oplus.quickstep.views

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewDebug
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.dynamicanimation.animation.LauncherSpringAnimation
import com.android.launcher3.PagedView
import com.android.launcher3.Utilities
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.launcher3.util.IntSet
import com.android.launcher3.util.OverScroller
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.TaskView
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.delegates.interfaces.IRecentsViewDelegate
import com.oplus.quickstep.utils.TaskStackLayoutAlgorithm
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import java.util.function.Consumer
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.sin
import android.animation.ValueAnimator
import android.view.InputDevice
import android.view.accessibility.AccessibilityEvent
import com.android.common.LauncherApplication
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.compat.AccessibilityManagerCompat
import com.android.launcher3.util.DisplayController
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.multiwindow.MultiWindowManager
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import kotlin.jvm.internal.Ref
import android.os.Debug
import com.android.common.config.ErrorLogger2
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.views.ActivityContext
import com.android.quickstep.GestureState
import com.oplus.quickstep.anim.recents.RecentInterruptAnimConfig
import com.oplus.quickstep.utils.TaskViewInterruptSpringAnimController
import java.util.ArrayList
import android.graphics.Canvas
import android.widget.ScrollView
import androidx.recyclerview.widget.PivotScaleAndAppend
import com.android.statistics.RecentStatisticsRecorder
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import java.util.function.Supplier
import android.animation.LayoutTransition
import android.content.res.Configuration
import android.graphics.Matrix
import android.os.Bundle
import android.view.KeyEvent
import android.view.accessibility.AccessibilityNodeInfo
import com.oplus.quickstep.utils.AppSwipeToRecentContinuationHelper
import com.oplus.quickstep.utils.VirtualBtnToRecentContinuationHelper
import logging.DebugLogHelper
import android.content.ContextWrapper
import android.view.animation.AnimationUtils
import androidx.core.view.children
import com.android.common.config.ConfigLogger
import com.android.common.config.LogMessageBuilder
import com.android.common.util.CallerLogger
import com.android.common.util.IndexLogger
import com.android.launcher.controller.DualBoolLogHelper
import com.android.launcher.effect.EffectSetting
import com.android.launcher3.BaseActivity
import com.android.launcher3.Launcher
import com.android.launcher3.taskbar.TaskbarActivityContext
import com.android.launcher3.taskbar.allapps.TaskbarAllAppsContext
import com.android.quickstep.RecentsActivity
import androidx.room.BooleanInfoLogAndAppender
import com.android.common.config.InterpolateUtils
import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.QuickstepTransitionManager
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.util.animation.MultiAnimatorSet
import com.android.systemui.shared.recents.model.Task
import com.oplus.quickstep.delegates.touch.GridTouchDelegate
import com.oplus.quickstep.utils.shouldInterruptRecentsAnim
import geometry.GeometryUtils
import com.android.quickstep.AbsSwipeUpHandler
import com.oplus.quickstep.anim.recents.RecentTaskListSpringAnim
import com.oplus.quickstep.utils.shouldPreserveCardFirstScrollerOnSwipeUpHandFollow
import kotlin.math.roundToInt
import android.view.ViewConfiguration
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import com.android.common.util.DisplayDensityLogger
import com.oplus.quickstep.layout.stack.OplusStackRecentsConfig
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.utils.OplusOverScroll
import android.view.animation.Interpolator
import com.android.quickstep.views.OplusStackTaskView
import com.oplus.quickstep.anim.TaskHeaderViewAnimation
import kotlin.math.pow

/**
 * Subclasses supply the pages through getPageAt, which returns null here, and implement the
 * abstract members at the end. While getPageAt yields null, the focus, visible-page and size
 * helpers below find no page.
 */
abstract class StackPagedViewEx @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ViewGroup(
        context,
        attrs,
        defStyleAttr
    ), IRecentsViewDelegate {
    /**
     * Filter that decides which children get a layout offset; getPageOffsets skips children for
     * which it returns false, so their entries in the output array keep their old values.
     */
    interface ComputePageScrollsLogic {
        fun shouldIncludeView(view: View): Boolean
    }

    /**
     * Stays true until onLayout has computed the scroll of a valid current page. While it is true,
     * setCurrentPage stores the page without validation, both snap routines only set the page and
     * return false, and snapContinuationToPage refuses to start.
     */
    @JvmField
    protected var mFirstLayout: Boolean = true

    /**
     * When true, ACTION_UP ends a drag with a springback or a spring fling instead of a page snap,
     * and updateIsBeingDraggedOnTouchDown does not settle a nearly finished scroll onto nextPage.
     */
    @JvmField
    var mFreeScroll: Boolean = false
    val isFreeScroll: Boolean
        get() = mFreeScroll
    /**
     * Set only by setLimitedFreeScroll, and only while the unbounded offset is already past a
     * bound; computeUnboundedNewPrimaryOffset then clamps to mLimitedMinScroll..mLimitedMaxScroll
     * instead of damping.
     */
    private var mIsLimitedFreeScroll: Boolean = false
    /**
     * Lower and upper edge of the limited free-scroll range; both are zero when limited mode is
     * off, and setMinScroll/setMaxScroll shift them by the same amount the matching bound moves.
     */
    private var mLimitedMinScroll: Float = 0f
    private var mLimitedMaxScroll: Float = 0f

    /**
     * Lower scroll bound on the primary axis, written through setMinScroll by
     * updateMinAndMaxScrollX. When it and mMaxScroll are both zero, ensureWithinScrollBounds
     * leaves every page as it is.
     */
    @JvmField
    @ViewDebug.ExportedProperty(category = "launcher")
    var mMinScroll: Int = 0

    /**
     * Upper scroll bound on the primary axis, written through setMaxScroll; transTo,
     * isScrollOverBoundary and the springback on release all compare the container translation
     * against it.
     */
    @JvmField
    @ViewDebug.ExportedProperty(category = "launcher")
    var mMaxScroll: Int = 0

    /**
     * Container translation on the x axis, written only by transToInner; in portrait it is the
     * scroll position that page snaps, flings and the stack computations read.
     */
    @ViewDebug.ExportedProperty(category = "launcher")
    var mTransX: Float = 0f

    /**
     * Container translation on the y axis, written only by transToInner; in landscape it plays the
     * role mTransX plays in portrait.
     */
    @ViewDebug.ExportedProperty(category = "launcher")
    var mTransY: Float = 0f

    /**
     * Last z offset given to a child in stack layout, (childCount - index) * 100; with three
     * children the values are 300, 200 and 100, so lower indices sit above higher ones.
     */
    @ViewDebug.ExportedProperty(category = "launcher")
    private var mTransZ: Float = 0f

    /**
     * Primary offset requested by the latest transTo before clamping or damping; springback
     * measures from it, setLimitedFreeScroll compares it with the bounds, and transBy hands it to
     * the orientation handler.
     */
    @ViewDebug.ExportedProperty(category = "launcher")
    private var mUnboundedOffset: Float = 0f

    /**
     * Flips every direction sign: the xDelta and direction locals below are 1 in right-to-left
     * layouts and -1 otherwise, and the bound checks swap mMinScroll and mMaxScroll.
     */
    @JvmField
    @ViewDebug.ExportedProperty(category = "launcher")
    var mIsRtl: Boolean = false

    /**
     * Page the view has settled on; updated through validateNewPage by snaps that finish in
     * computeScrollHelper, by the setCurrentPage variants, and directly by setCurrentPageNumber.
     */
    @JvmField
    @ViewDebug.ExportedProperty(category = "launcher")
    var mCurrentPage: Int = 0

    /**
     * Target page of a running snap or fling, INVALID_PAGE when none; the nextPage getter falls
     * back to mCurrentPage, and computeScrollHelper resets it to INVALID_PAGE when the scroller
     * stops.
     */
    @JvmField
    @ViewDebug.ExportedProperty(category = "launcher")
    var mNextPage: Int = INVALID_PAGE

    /**
     * Copy of the snap target taken by snapToPage while isRecentsAnimRunning returns true.
     */
    @JvmField
    var mInterruptAnimNextPage: Int = INVALID_PAGE
    /**
     * Page the stacked cards animate towards while the window animation runs; computeRealTransX/Y
     * set it from mNextPage (or from the running task index plus one) and measure every card's
     * distance from it.
     */
    @JvmField
    var mStackLayoutNextPage: Int = INVALID_PAGE

    /**
     * Gap added to each child's size in the stack offsets and in getChildLayoutOffsets;
     * setPageSpacing changes it and requests a new layout.
     */
    @JvmField
    var mPageSpacing: Int = 45

    /**
     * Maps x/y onto the primary (scrolling) and secondary axes; starts as PORTRAIT, and the
     * portrait/landscape branches below compare against it by identity.
     */
    lateinit var mOrientationHandler: PagedOrientationHandler
    /**
     * Runnables queued until the page offsets exist; onPageOffsetsInitialized runs them in order
     * and then empties the list.
     */
    lateinit var mOnPageScrollsInitializedCallbacks: ArrayList<Runnable>

    /**
     * Running total of scroll differences added by setCurrentPageScrollDiff; onPageEndTransition
     * sets it back to zero.
     */
    @JvmField
    var mCurrentPageScrollDiff: Int = 0

    /**
     * When false, computeUnboundedNewPrimaryOffset returns the bound itself with no overscroll,
     * transTo never sets mWasInOverScroll, and scrollLeft/scrollRight report false at the first
     * and last page.
     */
    @JvmField
    protected var mAllowOverScroll: Boolean = false

    /**
     * Pointer whose motion drives the drag; resetTouchState sets it to -1, and
     * onInterceptTouchEvent ignores moves while it is -1.
     */
    private var mActivePointerId: Int = 0

    /**
     * One entry per child with its layout offset from getPageOffsets; pageScrollsInitialized
     * treats the offsets as valid only while the array size equals childCount.
     */
    lateinit var mPageLayoutOffsets: Array<StackChildLayoutParams>

    /**
     * Measured size of the child most recently used to compute the layout anchor in
     * getPageOffsets.
     */
    lateinit var mPageSize: Point

    /**
     * True between pageBeginTransition and the pageEndTransition that finds no drag and a finished
     * scroller.
     */
    @JvmField
    var mIsPageInTransition: Boolean = false

    /**
     * Insets subtracted from the page size in onMeasure and from the normal child width and
     * height.
     */
    lateinit var mInsets: Rect
    /**
     * Snap duration read from resources by updateVelocityValues, so it is read again on every
     * configuration change.
     */
    @JvmField
    var mPageSnapAnimationDuration: Int = 0

    /**
     * Two-element array that visibleChildrenRange fills and returns; each call overwrites it, so a
     * caller must copy the values before calling again.
     */
    private lateinit var mTmpIntPair: IntArray

    /**
     * Result of the last getPageOffsets run; it also keeps the orientation handler used then,
     * which isOrientationChanged compares with the current one.
     */
    private lateinit var mPreviousPageScrollsResult: PagedView.PageScrollsResult

    /**
     * Cleared by requestLayout and forceLayout and set again at the start of onLayout.
     */
    @JvmField
    var mIsLayoutValid: Boolean = false

    /**
     * Whether a drag owns the touch stream; change it only through setIsBeingDragged so
     * onPagedViewDragStateChanged hears about each change.
     */
    @JvmField
    var mIsBeingDragged: Boolean = false

    /**
     * Property animated by mMoveSpringAnim. Its value is the drag distance applied so far, and
     * setValue translates the container only by the difference from the previous value, so the
     * spring moves the cards in increments. mCurrentSpringScroll must return to zero together with
     * the spring's start value, as resetMoveSpringAnim does, or the next frame would apply a
     * leftover jump.
     */
    private val touchScrollProperty = object : FloatPropertyCompat<StackPagedViewEx>("TouchScroll") {
        override fun getValue(view: StackPagedViewEx): Float = mCurrentSpringScroll
        override fun setValue(view: StackPagedViewEx, value: Float) {
            val delta = value - mCurrentSpringScroll
            mCurrentSpringScroll = value
            view.mOrientationHandler.setPrimary(view, PagedOrientationHandler.STACK_CONTAINER_TRANS_BY, delta)
        }
    }


    /**
     * Count of snapToPage calls; it is reset to zero just before it would pass Int.MAX_VALUE, so
     * the increment never overflows.
     */
    private lateinit var snapPageGeneration: AtomicInteger

    /**
     * Last primary coordinate of the active pointer, in view coordinates; ACTION_MOVE measures
     * each drag step from it.
     */
    private var mLastMotion = 0f
    /**
     * Last raw (screen) primary coordinate of the active pointer; determineScrollingStart measures
     * the touch slop from it.
     */
    private var mLastMotionRaw = 0f

    /**
     * Runnables queued by requestLayoutWithRunnable, run at the end of the next onLayout and then
     * removed; the copy-on-write list lets its iterator run while the list changes.
     */
    private lateinit var requestLayoutRunnableList: CopyOnWriteArrayList<Runnable>

    /**
     * Location of the ACTION_DOWN that started the gesture, in the coordinates left after any
     * inverse-matrix transform.
     */
    @JvmField
    protected var mDownMotionX: Float = 0f

    @JvmField
    protected var mDownMotionY: Float = 0f

    /**
     * Primary coordinate of the gesture start; ACTION_UP takes the drag delta from it, and
     * onSecondaryPointerUp moves it to the new pointer so the handover adds no jump.
     */
    private var mDownMotionPrimary: Float = 0f
    /**
     * Secondary coordinate of the gesture start; used for the off-axis delta on release and, in
     * grid mode, to start a scroll from off-axis movement.
     */
    private var mDownMotionSecondary: Float = 0f

    @JvmField
    protected var mScrollUpX: Float = 0f
    /**
     * Sum of absolute primary moves since ACTION_DOWN; a release counts as a fling only if this
     * exceeds mPageSlop (or easy fling is on) and the velocity is high enough.
     */
    private var mTotalMotion: Float = 0f

    /**
     * Passed to getChildLayoutOffsets to select the grid variant of the offsets.
     */
    @JvmField
    var mIsGridLayout: Boolean = false

    /**
     * Drives snaps, spring snaps, flings and springbacks; computeScrollHelper reads its position
     * each frame and hands it to the orientation handler.
     */
    lateinit var mScroller: OverScroller
    /**
     * One-shot callback that onPageEndTransition runs and then clears.
     */
    private var mOnPageTransitionEndCallback: Runnable? = null

    /**
     * Set by transTo when a request lands past a bound with overscroll allowed; on the next
     * out-of-bounds call it lets transTo skip a delegateTransTo that would change nothing.
     */
    @JvmField
    var mWasInOverScroll: Boolean = false

    /**
     * Value last applied by touchScrollProperty; only the difference between successive values
     * moves the container.
     */
    private var mCurrentSpringScroll: Float = 0f
    /**
     * Latest damped overscroll computed by computeUnboundedNewPrimaryOffset; it is written only
     * when an offset past a bound is damped.
     */
    var overScrollAmount: Float = 0f
        private set
    /**
     * Touch slop for starting a drag, the paging slop for fling and scroll-finish checks, and the
     * velocity floors read from resources.
     */
    private var mTouchSlop: Int = 0
    private var mPageSlop: Int = 0
    private var mMinFlingVelocity: Int = 0
    private var mMinSnapVelocity: Int = 0

    /**
     * Page the scroll currently passes over; onScrollChanged updates it while the scroller runs
     * and calls onScrollOverPageChanged whenever it changes.
     */
    private var mCurrentScrollOverPage: Int = 0
    /**
     * Set when action code 254 starts a scroll and cleared on ACTION_DOWN; while set,
     * shouldFlingForVelocity compares against mEasyFlingThresholdVelocity and the mPageSlop
     * requirement for a fling is waived.
     */
    private var mAllowEasyFling: Boolean = false
    private var mMaximumVelocity: Int = 0
    private var mFlingThresholdVelocity: Int = 0
    private var mEasyFlingThresholdVelocity: Int = 0

    /**
     * Whether the first task view held the special-list package when the stack animation captured
     * its first frame; if that later stops being true, computeRealTransX/Y keep the card's current
     * offset.
     */
    private var mIsQuickSearchBoxPkg: Boolean = false
    private var mVelocityTracker: VelocityTracker? = null
    /**
     * Container translation when the quick switch state was last saved; computeQuickSwitchTrans
     * maps from it.
     */
    private var lastTransBeforeQuickSwitch: Float = 0f
    /**
     * When set, the next computeQuickSwitchTrans records the scroller's final X as the end of its
     * mapping range and clears the flag.
     */
    private var justScrollAfterFirstQuickSwitch: Boolean = false

    fun setJustScrollAfterFirstQuickSwitch(value: Boolean) {
        justScrollAfterFirstQuickSwitch = value
    }
    /**
     * True once ACTION_UP queued a velocity snap to a neighbouring page; ACTION_DOWN and the next
     * ACTION_UP clear it again.
     */
    var isLastSnapWithVelocity: Boolean = false
    /**
     * Velocity and delta kept when a tablet mouse drag switches pointers; ACTION_UP on a mouse
     * event adds the delta and uses the velocity if its own delta is under half a pixel.
     */
    private var velocityInSpecialCondition: Int = 0
    private var deltaInSpecialCondition: Float = 0f
    /**
     * Makes the next onLayout report a page scroll change so setCurrentPageIfNeed runs; onLayout
     * clears it at the end.
     */
    private var forceUpdateCurrentPage: Boolean = false
    fun setForceUpdateCurrentPage(force: Boolean) { forceUpdateCurrentPage = force }
    /**
     * Set on each ACTION_DOWN from bit 0x200 of the original event's edge flags.
     */
    var beingDraggingByInject: Boolean = false
    /**
     * Captured from isRecentsAnimRunning at pageBeginTransition and cleared at
     * onPageEndTransition.
     */
    private var isDragScrollWhenRecentsAnim: Boolean = false
    var isLastFocusedOnTaskView: Boolean = false
    var isTransByDuringTileToStackAnim: Boolean = false
    fun isWindowAnimationRunning(): Boolean = isWindowAnimationRunning

    /**
     * While true, computeRealTransX/Y take the path that animates the cards from their stacked
     * positions towards mStackLayoutNextPage.
     */
    @JvmField
    @get:JvmName("isWindowAnimationRunningProp")
    var isWindowAnimationRunning: Boolean = false
    /**
     * Flags set by the swipe handling; switchToTaskView makes transToInner and computeRealTransX/Y
     * move the running task card from its window snapshot position.
     */
    @JvmField
    var switchToHome: Boolean = false
    @JvmField
    var switchToRecents: Boolean = false
    @JvmField
    var switchToTaskView: Boolean = false
    /**
     * Container translation at which the switch to a task view began; start of the ranges that map
     * the window-matched scale to the card's resting scale.
     */
    private var transAtSwitchToTaskView: Float = 0f
    /**
     * Guards initialize so it runs once even if called again.
     */
    private var isInitialized: Boolean = false

    /**
     * The nine values of the running app window's matrix during a swipe to recents (identity
     * otherwise); the swipe handler copies them from its task view simulator.
     */
    val windowMatrix: FloatArray = floatArrayOf(1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f)

    // Setter forms that Kotlin callers use for the flags above.
    open fun setWindowAnimationRunning(running: Boolean) { isWindowAnimationRunning = running }
    fun setSwitchToHome(value: Boolean) { switchToHome = value }
    fun setSwitchToRecents(value: Boolean) { switchToRecents = value }
    fun setSwitchToTaskView(value: Boolean) { switchToTaskView = value }
    fun setTransAtSwitchToTaskView(trans: Float) { transAtSwitchToTaskView = trans }

    /**
     * Runs after the property initializers above, so the lateinit fields it fills are set before
     * any method can read them.
     */
    init {
        initialize()
        setFocusable(false)
    }

    /** Reads the recents stack setting, sets up the scroller, touch thresholds, page bookkeeping and the portrait orientation. */
    private fun initialize() {
        // Any repeated call is a no-op.
        if (isInitialized) {
            return
        }
        // Must run before any stack-layout setting is read below.
        OplusStackRecentsConfig.initialize(context)
        mOrientationHandler = PagedOrientationHandler.PORTRAIT
        mOnPageScrollsInitializedCallbacks = ArrayList()
        mPageLayoutOffsets = emptyArray()
        mPageSize = Point()
        mInsets = Rect()
        mTmpIntPair = IntArray(2)
        // Built with the portrait handler, so isOrientationChanged stays false until another
        // handler is set and a getPageOffsets pass stores it.
        mPreviousPageScrollsResult = PagedView.PageScrollsResult(false, false, mOrientationHandler)
        snapPageGeneration = AtomicInteger()
        requestLayoutRunnableList = CopyOnWriteArrayList()
        mScroller = OverScroller(context)
        val configuration = ViewConfiguration.get(context)
        mTouchSlop = configuration.scaledTouchSlop
        mPageSlop = configuration.scaledPagingTouchSlop
        mMaximumVelocity = configuration.scaledMaximumFlingVelocity
        // Needs the resources, which are available here since the context is already set.
        updateVelocityValues()
        isInitialized = true
    }

    /**
     * Runs the queued runnables in list order, then empties the list so each runs only once per
     * request.
     */
    private fun callRequestLayoutRunnable() {
        val itr = requestLayoutRunnableList.iterator()
        while (itr.hasNext()) {
            val requestLayoutRunnable = itr.next()
            requestLayoutRunnable.run()
        }
        requestLayoutRunnableList.clear()
    }

    /**
     * Obtains the tracker on first use; releaseVelocityTracker recycles it and nulls the field so
     * the next event obtains a fresh one.
     */
    private fun acquireVelocityTrackerAndAddMovement(ev: MotionEvent) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain()
        }
        val velocityTracker = mVelocityTracker!!
        velocityTracker.addMovement(ev)
    }

    /**
     * Base version has no pages; subclasses map an index to its page view.
     */
    open fun getPageAt(index: Int): View? {
        return null
    }

    /**
     * Returns the pages one panel away in the focus direction. With panelCount 1 and nextPage 3,
     * FOCUS_RIGHT asks for page 4; if validation clamps that back to 3 there is no neighbour and
     * the set is empty. Directions other than left and right also give an empty set.
     */
    private fun getNeighbourPageIndices(direction: Int): IntSet {
        val panelCount = this.panelCount
        val nextPage = this.nextPage
        val pageIndex = when (direction) {
            FOCUS_LEFT -> {
                nextPage - panelCount
            }

            FOCUS_RIGHT -> {
                nextPage + panelCount
            }

            else -> {
                return IntSet()
            }
        }

        val validatedPageIndex = validateNewPage(pageIndex)

        // If there are no more pages to focus towards this (focus), this function clamps the pageIndex
        // value to the current page, which would have been initially calculated before focus changed.
        // So, if (pageIndex == nextPage), then we've reached an edge and should do nothing.
        return if (validatedPageIndex == nextPage) IntSet() else getPageIndices(validatedPageIndex)
    }

    /**
     * Collects the pages of the panel that holds pageIndex, stopping at pageCount; with one panel
     * this is just {pageIndex}, or an empty set when pageIndex is past the last page.
     */
    private fun getPageIndices(pageIndex: Int): IntSet {
        val leftmostPage = getLeftmostVisiblePageForIndex(pageIndex)
        val indices = IntSet()
        val panelCount = this.panelCount
        val pageCount = this.pageCount
        for (i in leftmostPage..<leftmostPage + panelCount) {
            if (i >= pageCount) break
            indices.add(i)
        }
        return indices
    }

    /**
     * Integer division rounds down to the start of the panel; with panelCount 1 it returns
     * pageIndex unchanged.
     */
    fun getLeftmostVisiblePageForIndex(pageIndex: Int): Int {
        return pageIndex / panelCount * panelCount
    }


    /**
     * Handles the case where the stack animation starts at or past its target page while a
     * navigation bar is present. It returns the ordinary real translation for the current
     * orientation, refreshes the card's size and alpha, zeroes the stacked translation if a page
     * change is pending, and saves the translation pair that computeQuickSwitchTrans interpolates
     * from later.
     */
    private fun getTransValOfSpecialMenuTap(
        currentPageView: View,
        primaryDirection: Int,
        index: Int,
        pageOffsets: Array<StackChildLayoutParams>
    ): Float {
        val isPortrait = mOrientationHandler == PagedOrientationHandler.PORTRAIT

        //get trans
        val trans = mOrientationHandler.getPrimaryTrans(this)
        val adjustedTrans = if (isPortrait) {
            getRealTransX(trans, primaryDirection, currentPageView, index, pageOffsets)
        } else {
            getRealTransY(trans, primaryDirection, currentPageView, index, pageOffsets).toFloat()
        }

        // A child that is not the task view implementation class gets the translation with no
        // quick switch state saved.
        val taskViewImpl =
            currentPageView as? OplusTaskViewImpl ?: return adjustedTrans

        //updated scale.
        taskViewImpl.updateTaskViewSizeAndAlphaInDynamic()

        //set layout trans to zero
        if (mCurrentPage != mNextPage) {
            taskViewImpl.stackLayoutTranslationX = 0f
            taskViewImpl.stackLayoutTranslationY = 0f
        }

        //save trans before quick switch
        lastTransBeforeQuickSwitch = trans

        taskViewImpl.stackTranslationBeforeQuickSwitch = taskViewImpl.stackLayoutTranslationX
        // Part of the container translation the card does not follow yet; computeQuickSwitchTrans
        // shrinks it towards zero.
        taskViewImpl.realTranslationBeforeQuickSwitch = trans - adjustedTrans
        return adjustedTrans
    }

    /**
     * With one panel, true only for the current page.
     */
    private fun isVisible(pageIndex: Int): Boolean {
        return getLeftmostVisiblePageForIndex(pageIndex) == mCurrentPage
    }

    private fun setCurrentPageScrollDiff(diff: Int) {
        mCurrentPageScrollDiff += diff
    }

    /**
     * Splits the space left after insets and padding among the panels and adds the padding back.
     * With width 1080, no insets and 24 px padding on each side: (1080 - 48) / 1 = 1032, and the
     * page width is 24 + 1032 + 24 = 1080.
     */
    private fun getPageWidthSize(widthSize: Int): Int {
        val visiblePages = (widthSize - mInsets.left - mInsets.right - paddingLeft - paddingRight) / panelCount
        return paddingLeft + visiblePages + paddingRight
    }

    fun setAllowOverScroll(allowOverScroll: Boolean) {
        mAllowOverScroll = allowOverScroll
    }

    /**
     * Makes [whichPage] the current page at once, without a scroll animation; the page switch
     * listener is told only when [notifyPageSwitch] is true.
     */
    private fun scrollToNewPageWithoutMovingPage(whichPage: Int, notifyPageSwitch: Boolean) {
        // Stopping the scroller first keeps computeScrollHelper from overwriting the page chosen
        // here.
        if (!mScroller.isFinished) {
            abortScrollerAnimation(true)
        }
        val previousPage = mCurrentPage
        // Keeps the scroll-over page in step so onScrollChanged does not report a stale change.
        mCurrentPage = validateNewPage(whichPage)
        mCurrentScrollOverPage = mCurrentPage
        updateCurrentPageScroll()
        if (notifyPageSwitch) {
            notifyPageSwitchListener(previousPage)
        }
        invalidate()
    }

    /**
     * Notifies the page switch listener only when the page really changes.
     */
    protected fun snapToPageWithoutScroll(whichPage: Int) {
        scrollToNewPageWithoutMovingPage(whichPage, whichPage != mCurrentPage)
    }

    // We want the duration of the page snap animation to be influenced by the distance that
    // the screen has to travel, however, we don't want this duration to be effected in a
    // purely linear fashion. Instead, we use this method to moderate the effect that the distance
    // of travel has on the overall snap duration.
    private fun distanceInfluenceForSnapDuration(travelFraction: Float): Float {
        // Maps travelFraction (0..1) onto a sine curve centred on zero. travelFraction = 0.5 gives 0,
        // and travelFraction = 1 gives sin(0.2356), about 0.233. The influence therefore grows almost linearly
        // near the middle and flattens out at both ends.
        val centredFraction: Float = travelFraction - 0.5f
        return sin((0.47123888f * centredFraction).toDouble()).toFloat()
    }

    /**
     * Only redraws; the page offsets are refreshed on the next layout.
     */
    private fun dispatchPageCountChanged() {
        invalidate()
    }

    // Moves the page towards the scroll bounds until its scroll lies within them.
    private fun ensureWithinScrollBounds(page: Int): Int {
        // Walks one page at a time towards the bounds; each loop also stops once a step fails to
        // move the page scroll the expected way, so a page list that never reaches the bound
        // cannot loop forever. In a left-to-right layout with mMinScroll 0 and page 0 at -200, the
        // first loop tries page 1 and stops if its scroll is at least 0.
        var newPage = page
        val direction = if (!mIsRtl) 1 else -1
        var currentScroll = getScrollForPage(newPage)
        // Bounds that are both zero are treated as not yet computed.
        if (mMinScroll == 0 && mMaxScroll == 0) {
            return newPage
        }
        while (currentScroll < mMinScroll) {
            newPage += direction
            val newScroll = getScrollForPage(newPage)
            if (newScroll <= currentScroll) {
                Log.e(TAG, "validateNewPage: failed to find a page > mMinScrollX")
                currentScroll = newScroll
                break
            }
            currentScroll = newScroll
        }
        while (currentScroll > mMaxScroll) {
            newPage -= direction
            val newScroll = getScrollForPage(newPage)
            if (newScroll >= currentScroll) {
                Log.e(TAG, "validateNewPage: failed to find a page < mMaxScrollX")
                break
            }
            currentScroll = newScroll
        }
        return newPage
    }

    // Clamps the offset to the scroll bounds, allowing a damped over scroll beyond them.
    private fun computeUnboundedNewPrimaryOffset(primaryOffset: Float): Float {
        // Left-to-right, "past the end" means above mMaxScroll; right-to-left the roles of the two
        // bounds swap.
        val pastEnd = if (mIsRtl) primaryOffset < mMinScroll else primaryOffset > mMaxScroll
        val pastStart = if (mIsRtl) primaryOffset > mMaxScroll else primaryOffset < mMinScroll
        if (!pastEnd && !pastStart) {
            return primaryOffset
        }
        // Limited free scroll clamps hard to its own range with no damping.
        if (mIsLimitedFreeScroll) {
            return Utilities.boundToRange(primaryOffset, mLimitedMinScroll, mLimitedMaxScroll)
        }
        // Example: left to right, mMaxScroll 2000 and offset 2100 is past the end, so the bound is
        // 2000, the overscroll is 100, and the result is 2000 plus its damped size, or exactly
        // 2000 when overscroll is not allowed.
        val bound = (if (pastEnd) {
            if (mIsRtl) mMinScroll else mMaxScroll
        } else {
            if (mIsRtl) mMaxScroll else mMinScroll
        }).toFloat()
        val overScroll = primaryOffset - bound
        val smoothOverScrollAmount = if (mAllowOverScroll) getSmoothOverScrollAmount(overScroll) else 0f
        overScrollAmount = smoothOverScrollAmount
        return bound + smoothOverScrollAmount
    }

    /**
     * Returns 0 for an index outside the array instead of throwing.
     */
    private fun getSafeOffsetY(index: Int, array: Array<StackChildLayoutParams>): Float {
        return if (index >= 0 && index < array.size) array[index].mLayoutOffsetY else 0f
    }

    /**
     * During a tile/stack transition the overscroll shrinks with its size: amount / (|amount| /
     * half + 1). With half 540 and amount 540 the result is 270, and it never reaches half.
     * Outside the transition the one-argument getOverScrollAmount is used, which returns 0.
     */
    private fun getSmoothOverScrollAmount(amount: Float): Float {
        if (getInterruptSpringCtrl().isTileOrStackTransitionAnimRunning()) {
            if (amount == 0f) {
                return 0f
            }
            val halfSize = mOrientationHandler.getPrimaryValue(measuredWidth, measuredHeight) * 0.5f
            return amount / (abs(amount) / halfSize + 1.0f)
        }
        return getOverScrollAmount(amount).toFloat()
    }


    /**
     * Checks in order: a running interrupt spring answers first; without a move to the stack
     * layout, or with one child, the card gets its stack start translation and follows mTransX
     * (not the transX argument); a child that is not the task view implementation class follows
     * transX; otherwise the quick switch state is cleared and a translation past the first page
     * turns into the overscroll effect.
     */
    fun getRealTransX(
        transX: Float,
        xDelta: Int,
        child: View,
        index: Int,
        pageLayoutOffsets: Array<StackChildLayoutParams>
    ): Float {
        tryUpdateInterruptSpringTargetsAndGetTrans(child, index, pageLayoutOffsets,
            xDelta, true)?.let {
            return it
        }

        val stackStartTranslation: Float = computeStackStartTranslation(
            index, xDelta,
            mOrientationHandler.getPrimarySize(child),
            pageSpacing, true
        )
        val curTrans = transX
        //set real trans if stack layout trans = 0. or new card need animation
        if (!TaskStackLayoutAlgorithm.mIsTransToStackLayout || getChildCount() == 1) {
            (child as? TaskView)?.setStackLayoutTranslationX(stackStartTranslation)
            return mTransX
        }

        if (child !is OplusTaskViewImpl) {
            return curTrans
        }
        // The reset clears finished quick switch state. Past the first page the overscroll
        // helper gives the translation, otherwise the current translation is used.
        resetStackLayoutTranslationXIfNeeded()
        // Positive translation left to right, or negative right to left, means the content was
        // pulled past the first page.
        if ((mIsRtl && curTrans < 0f) || (!mIsRtl && curTrans > 0f)) {
            return getOverScrollTransX(curTrans, xDelta, child, index, pageLayoutOffsets)
        }
        return curTrans
    }


    /**
     * Y-axis counterpart of getRealTransX, returning Double; it clears only the real-translation
     * part of the quick switch state, and the stacked part only in landscape.
     */
    fun getRealTransY(
        transY: Float, yDelta: Int, child: View, indexOfChild: Int,
        pageLayoutOffsets: Array<StackChildLayoutParams>
    ): Double {

        tryUpdateInterruptSpringTargetsAndGetTrans(child, indexOfChild, pageLayoutOffsets,
            yDelta, false)?.let {
            return it.toDouble()
        }

        val stackStartTranslation: Float = computeStackStartTranslation(
            indexOfChild, yDelta,
            mOrientationHandler.getPrimarySize(child),
            pageSpacing, false
        )
        val curTrans = transY
        if (!TaskStackLayoutAlgorithm.mIsTransToStackLayout || getChildCount() == 1) {
            (child as? TaskView)?.setStackLayoutTranslationY(stackStartTranslation)
            return mTransY.toDouble()
        }
        if (child !is OplusTaskViewImpl) {
            return curTrans.toDouble()
        }
        resetStackLayoutTranslationY()
        if ((mIsRtl && curTrans < 0f) || (!mIsRtl && curTrans > 0f)) {
            return getOverScrollTransY(curTrans, yDelta, child, indexOfChild, pageLayoutOffsets)
        }
        return curTrans.toDouble()
    }

    /**
     * Gives the card position while a quick switch interrupts in button navigation mode. The
     * first-frame flags are reset so the next stack animation captures its start values again, and
     * the card's leftover offset and stacked translation are eased towards 0 and the stack start
     * value as the scroll approaches the final X recorded after the first quick switch.
     */
    private fun computeQuickSwitchTrans(
        currentView: View,
        startStackLayoutTranslation: Float
    ): Float {

        // clear flag
        TaskStackLayoutAlgorithm.mIsFirst[0] = true
        TaskStackLayoutAlgorithm.mIsFirst[1] = true
        TaskStackLayoutAlgorithm.mIsFirst[2] = true
        TaskStackLayoutAlgorithm.mIsFirst[3] = true

        val isPortrait = mOrientationHandler === PagedOrientationHandler.PORTRAIT
        val realTrans = mOrientationHandler.getPrimaryTrans(this)

        // Records the scroller's final X once, right after the first quick switch, as the end of
        // the mapping range.
        if (justScrollAfterFirstQuickSwitch) {
            TaskStackLayoutAlgorithm.firstFinalScrollAfterQuickSwitch = mScroller.getFinalX().toFloat()
            justScrollAfterFirstQuickSwitch = false
        }

        // A child that is not the task view implementation class simply follows the container.
        val taskViewImpl = currentView as? OplusTaskViewImpl ?: return realTrans

        // Maps the saved translation towards the target while the quick switch scroll proceeds.
        fun computeTranslation(
            translationBeforeQuickSwitch: Float,
            target: Float,
            isSwitchComplete: (Float) -> Boolean
        ): Float {
            // Returns the target at once when the scroll ends before the recorded final X, or when
            // the saved value is Float.MIN_VALUE, which marks the state as cleared or finished.
            if (mScroller.getFinalX() < TaskStackLayoutAlgorithm.firstFinalScrollAfterQuickSwitch
                || translationBeforeQuickSwitch == Float.MIN_VALUE
            ) {
                return target
            }
            // The current translation, capped at the recorded final X, is mapped from
            // [lastTransBeforeQuickSwitch, recorded final X] onto [saved value, target] with a
            // decelerating curve.
            val trans = Utilities.mapToRange(
                min(
                    realTrans, TaskStackLayoutAlgorithm.firstFinalScrollAfterQuickSwitch
                ),
                lastTransBeforeQuickSwitch,
                TaskStackLayoutAlgorithm.firstFinalScrollAfterQuickSwitch,
                translationBeforeQuickSwitch,
                target, Interpolators.DEACCEL_0_7
            )
            // Within 1 px of the target, the saved value is replaced by Float.MIN_VALUE so later
            // frames return the target directly.
            if (isSwitchComplete(trans)) {
                if (target == 0f) {
                    taskViewImpl.realTranslationBeforeQuickSwitch = Float.MIN_VALUE
                } else {
                    taskViewImpl.stackTranslationBeforeQuickSwitch = Float.MIN_VALUE
                }
            }
            return trans
        }

        val eliminateTrans = { trans: Float -> abs(trans) < 1.0f }
        val stackLayoutTransX = { trans: Float -> abs(trans - startStackLayoutTranslation) < 1.0f }

        //get eliminate value
        val eliminate = computeTranslation(
            taskViewImpl.realTranslationBeforeQuickSwitch, 0f, eliminateTrans
        )
        val stackLayoutTrans = computeTranslation(
            taskViewImpl.stackTranslationBeforeQuickSwitch,
            startStackLayoutTranslation, stackLayoutTransX
        )
        if (isPortrait) {
            taskViewImpl.stackLayoutTranslationX = stackLayoutTrans
        } else {
            taskViewImpl.stackLayoutTranslationY = stackLayoutTrans
        }

        // Example: container at 500 with a leftover offset that has eased to 40 puts the card at
        // 460; once the offset reaches 0 the card moves with the container.
        return realTrans - eliminate
    }

    /**
     * Shared path for both axes when the interrupt spring feature is on. It returns a Float for
     * the x axis and a Double for the y axis, which is the type computeRealTransX and
     * computeRealTransY cast the result to, so every return below has to keep that type per axis.
     */
    private fun computeRealTransInternal(
        child: View,
        indexOfChild: Int,
        pageLayoutOffsets: Array<StackChildLayoutParams>,
        isXAxis: Boolean,
    ): Number {
        // Direction sign: 1 right to left, -1 left to right.
        val xDelta = if (mIsRtl) 1 else -1
        tryUpdateInterruptSpringTargetsAndGetTrans(child, indexOfChild, pageLayoutOffsets,
            xDelta, isXAxis)?.let {
            if (isXAxis) return it else return it.toDouble()
        }

        val primarySize: Int = mOrientationHandler.getPrimarySize(child)
        val stackStartTranslation: Float = computeStackStartTranslation(
            indexOfChild, xDelta, primarySize,
            pageSpacing, isXAxis
        )
        // Keeps the per-axis number type described above.
        val curTrans: Number = if (isXAxis) mTransX else mTransY.toDouble()
        if (!TaskStackLayoutAlgorithm.mIsTransToStackLayout || getChildCount()
            == 1
        ) {
            if (isXAxis) {
                (child as? TaskView)?.setStackLayoutTranslationX(stackStartTranslation)
                return mTransX
            } else {
                (child as? TaskView)?.setStackLayoutTranslationY(stackStartTranslation)
                return mTransY.toDouble()
            }
        }
        if (child !is OplusTaskViewImpl) {
            return curTrans
        }

        // The quick switch state is cleared before the per-axis helper decides between plain and
        // overscroll translation.
        if (isXAxis) {
            resetStackLayoutTranslationXIfNeeded()
            return getRealTransX(mTransX, xDelta, child, indexOfChild, pageLayoutOffsets)
        } else {
            resetStackLayoutTranslationY()
            return getRealTransY(mTransY, xDelta, child, indexOfChild, pageLayoutOffsets)
        }
    }


    /**
     * Applies the layout offset of a task view on one axis; in stack layout it is held back while
     * a tile/stack transition animation runs, so the animation is not overwritten.
     */
    private fun handleOffsetUpdate(
        view: View?,
        newOffset: Float,
        currentOffset: Float,
        isXAxis: Boolean
    ) {
        if (view !is TaskView) return
        val handler = { offset: Float ->
            if (isXAxis) view.setLayoutOffsetX(offset) else view.setLayoutOffsetY(offset)
        }

        // Without stack layout, always update offset
        if (!CommonSettingsValueProxy.isStackLayout()) {
            handler(newOffset)
        }
        // With stack layout, only update offset while no tile/stack transition animation is running
        else if (!getInterruptSpringCtrl().isTileOrStackTransitionAnimRunning()) {
            handler(newOffset)
        }

    }

    /** The overscroll page follows a page set directly on the task views. */
    private fun handleSetCurrentPageForTaskView(newPage: Int) {
        mCurrentScrollOverPage = newPage
    }

    /**
     * Stops the scroller with abortAnimation directly, so mNextPage stays as it is and
     * onScrollerAnimationAborted is not called. Unlike the two-argument overload it notifies no
     * listener; in stack layout it zeroes both layout offsets of every task view so transToInner
     * can place them again.
     */
    fun setCurrentPage(newPage: Int) {
        handleSetCurrentPageForTaskView(newPage)
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation()
        }
        // Before the first layout the page is stored unvalidated, since the scroll bounds are not
        // known yet.
        if (mFirstLayout) {
            mCurrentPage = newPage
            return
        }
        mCurrentPage = validateNewPage(newPage)
        val stackLayoutReset = CommonSettingsValueProxy.isStackLayout()
        for (i in 0..<getChildCount()) {
            val child = getChildAt(i)
            if (stackLayoutReset) {
                handleOffsetUpdate(child, 0f, 0f, true)
                handleOffsetUpdate(child, 0f, 0f, false)
            }
        }
        invalidate()
    }

    /**
     * abs(x - MIN_VALUE) < MIN_VALUE holds only when x equals Float.MIN_VALUE, the sentinel used
     * for cleared quick switch state; 0 itself gives false.
     */
    private fun isTransEliminated(eliminate: Float): Boolean {
        return abs(
            eliminate - Float.MIN_VALUE
        ) < Float.MIN_VALUE
    }

    /**
     * Runs the callback on each page of the current panel that getPageAt resolves.
     */
    private fun forEachVisiblePage(callback: Consumer<View>) {
        getPageIndices(mCurrentPage).forEach { pageIndex: Int ->
            getPageAt(pageIndex)?.let { callback.accept(it) }
        }
    }

    /**
     * Only pages one panel away in the focus direction add their focusables; directions other than
     * left and right add none.
     */
    override fun addFocusables(views: ArrayList<View>, direction: Int, focusableMode: Int) {
        getNeighbourPageIndices(direction).forEach { v ->
            getPageAt(v)?.addFocusables(views, direction, focusableMode)
        }
    }

    private fun cancelCurrentPageLongPress() {
        // Cancel long presses on all visible pages.
        forEachVisiblePage { obj -> obj.cancelLongPress() }
    }

    /**
     * Stops the scroller where it is and resets the scroll-over page to 0; mNextPage is left
     * unchanged.
     */
    fun forceFinishScroller() {
        mScroller.forceFinished(true)
        mCurrentScrollOverPage = 0
    }

    /**
     * Always 0; getSmoothOverScrollAmount uses it outside tile/stack transitions, so no overscroll
     * is added there.
     */
    fun getOverScrollAmount(amount: Float): Int {
        return 0
    }

    /**
     * Clears the current page's real-translation state, and its stacked-translation state only in
     * landscape.
     */
    open fun resetStackLayoutTranslationY() {
        val child = getPageAt(mCurrentPage)
        if (child !is OplusTaskViewImpl) {
            return
        }
        var eliminateTask: OplusTaskViewImpl? = null

        eliminateTask = child as OplusTaskViewImpl

        //set switch state
        if (isTransEliminated(eliminateTask.realTranslationBeforeQuickSwitch)) {
            eliminateTask.realTranslationBeforeQuickSwitch = Float.MIN_VALUE
        }

        val isPortrait = mOrientationHandler == PagedOrientationHandler.PORTRAIT
        if (!isPortrait) {
            //set switch state
            if (isTransEliminated(eliminateTask.stackTranslationBeforeQuickSwitch)) {
                eliminateTask.stackTranslationBeforeQuickSwitch = Float.MIN_VALUE
            }
        }
    }

    /**
     * Clears both quick switch values of the current page when they already hold the sentinel.
     */
    private fun resetStackLayoutTranslationXIfNeeded() {
        val child = getPageAt(mCurrentPage)
        if (child !is OplusTaskViewImpl) {
            return
        }
        var eliminateTask: OplusTaskViewImpl? = null

        eliminateTask = child as OplusTaskViewImpl

        //set switch state
        if (isTransEliminated(eliminateTask.realTranslationBeforeQuickSwitch)) {
            eliminateTask.realTranslationBeforeQuickSwitch = Float.MIN_VALUE
        }
        if (isTransEliminated(eliminateTask.stackTranslationBeforeQuickSwitch)) {
            eliminateTask.stackTranslationBeforeQuickSwitch = Float.MIN_VALUE
        }
    }

    /**
     * Drag distance the move spring is heading for; each ACTION_MOVE adds its displacement and
     * resetMoveSpringAnim sets it back to zero.
     */
    private var mTargetScrollDelta: Float = 0f
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL in onTouchEvent.
     */
    var isHandleMoveEvent = false

    companion object {

        /**
         * Page value that means "no page"; the code below often writes the literal -1 for it.
         */
        const val INVALID_PAGE: Int = -1
        const val TASK_VIEW_REDUCTION_FACTOR: Float = 0.96f
        const val TASK_VIEW_MAGNIFICATION_FACTOR: Float = 1.02f
        const val RETURN_TO_ORIGINAL_PAGE_THRESHOLD: Float = 0.25f
        const val DEBUG_FAILED_QUICKSWITCH: Boolean = false

        const val SNAP_MIN_DURATION: Int = 500
        const val SNAP_MAX_DURATION: Int = 1000

        /**
         * Default filter: every child that is not GONE gets an offset.
         */
        @JvmField
        val SIMPLE_SCROLL_LOGIC: ComputePageScrollsLogic =
            object : ComputePageScrollsLogic {
                override fun shouldIncludeView(view: View): Boolean {
                    return view.getVisibility() != GONE
                }
            }

        private const val TAG = "StackPagedViewEx"
        private const val DEBUG = false
        /**
         * Pointer id meaning no active pointer; resetTouchState writes the literal -1.
         */
        protected const val INVALID_POINTER: Int = -1
        /**
         * Same 0.4 factor that isSignificantMove uses as a literal.
         */
        private const val SIGNIFICANT_MOVE_THRESHOLD = 0.4f
        /**
         * 0xFE is 254, the action code that onTouchEvent and determineScrollingStart match as a
         * literal.
         */
        const val ACTION_MOVE_ALLOW_EASY_FLING = 0xFE
        const val LANDSCAPE_STACK_ADJACENT_VIEW_CENTERS_DISTANCE_COEFFICIENT: Double = 0.8677

        // Landscape card offset factors.
        const val LANDSCAPE_LEFT_CARD_OFFSET_FIRST: Float = 0.5f
        const val LANDSCAPE_LEFT_CARD_OFFSET_SECOND: Float = 0.8333f
        const val LANDSCAPE_RIGHT_CARD_OFFSET_FACTOR: Float = 0.8667f
        /**
         * Same 300 limit that ACTION_MOVE uses as a literal to drop one oversized step.
         */
        private const val MOVE_EVENT_DELTA_THRESHOLD = 300.0f

        /**
         * Same cap of 8000 that oplusSnapToPageSpring applies as a literal.
         */
        private const val MAX_SPRING_SCROLL_TO_PAGE_VELOCITY = 8000.0f
        /**
         * Decelerating curve with factor 0.7 used by the stack position and scale mappings.
         */
        val DE_CELERATE_INTERPOLATOR: DecelerateInterpolator = DecelerateInterpolator(0.7f)
}


    /**
     * Hands the gesture to the other of the first two pointers when the active one lifts,
     * re-basing the down and last positions so the next move causes no jump, and clears the
     * velocity history of the old pointer.
     */
    private fun onSecondaryPointerUp(ev: MotionEvent) {
        val actionIndex = ev.actionIndex
        if (ev.getPointerId(actionIndex) == mActivePointerId) {
            // Keep the pending movement of a mouse drag before the active pointer changes
            if (AppFeatureUtils.isTablet() && ev.isFromSource(InputDevice.SOURCE_MOUSE)) {
                // A tablet mouse drag keeps its velocity and delta so ACTION_UP can add them after
                // the handover.
                val velocity = primaryVelocity
                val delta = mOrientationHandler.getPrimaryDirection(ev, actionIndex) - mDownMotionPrimary
                if (delta != 0f) {
                    velocityInSpecialCondition = velocity
                    deltaInSpecialCondition = delta
                    LogUtils.i(
                        "StackPagedViewEx",
                        "onSecondaryPointerUp(), velocityInSpecialCondition=$velocity, " +
                            "mActivePointerId=$mActivePointerId, deltaInSpecialCondition = $delta, " +
                            "mDownMotionPrimary = $mDownMotionPrimary"
                    )
                }
            }
            // Only pointers 0 and 1 are considered: if index 0 lifted, index 1 takes over,
            // otherwise index 0.
            val newPointerIndex = if (actionIndex == 0) 1 else 0
            mDownMotionPrimary = mOrientationHandler.getPrimaryDirection(ev, newPointerIndex)
            mLastMotion = mDownMotionPrimary
            mLastMotionRaw = mOrientationHandler.getPrimaryDirectionRaw(ev, newPointerIndex)
            mDownMotionSecondary = mOrientationHandler.getSecondaryDirection(ev, newPointerIndex)
            mActivePointerId = ev.getPointerId(newPointerIndex)
            mVelocityTracker?.clear()
        }
    }

    /**
     * Picks the next panel as the target unless the caller wants to stay or the next floating
     * window is in tiling state. It keeps the current page if the target's panorama gesture alpha
     * is 0, and tells the snap not to raise the velocity when a fling moved at least as far across
     * the axis as along it.
     */
    private fun touchUpSnap(
        finalPage: Ref.IntRef,
        mShouldReturnToOriginalPage: Boolean,
        handleFlingAnimation: Boolean,
        delta: Ref.FloatRef,
        secondaryDelta: Ref.FloatRef,
        velocity: Ref.IntRef,
    ) {
        val nextPage = oplusSwipeUpHandler?.isNextFloatWindowInTilingState(mCurrentPage + panelCount)
        finalPage.element = if (mShouldReturnToOriginalPage || nextPage == true) {
            mCurrentPage
        } else {
            mCurrentPage + panelCount
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "StackPagedViewEx",
                "onTouchEvent UP, finalPage=${finalPage.element} returnToOriginalPage=${mShouldReturnToOriginalPage}, " +
                    "mCurrentPage=${mCurrentPage}, panelCount=${panelCount}," +
                    " isNextFloatWindowInTilingState=${nextPage}"
            )
        }
        val isPanoramaGestureFinalPage = (this is RecentsView<*, *> && getChildAt(finalPage.element) is TaskView && (getChildAt(
            finalPage.element
        ) as TaskView).panomaraGestureAlpha == 0.0f)
        if (isPanoramaGestureFinalPage) {
            finalPage.element = mCurrentPage
        }
        val velocityIsEnough =
            if (handleFlingAnimation && abs(delta.element) <= abs(secondaryDelta.element)) {
                LogUtils.d("StackPagedViewEx", "onTouchEvent UP fling, but secondaryDelta is larger")
                false
            } else {
                true
            }
        snapToPageWithVelocity(finalPage.element, velocity.element, velocityIsEnough)
    }

    /**
     * Defers the snap through runOnPageScrollsInitialized.
     */
    private fun touchUpDeferredSnap() {
        runOnPageScrollsInitialized {
            touchUpSnapWithoutFreeScroll()
        }
    }

    private fun touchUpSnapWithoutFreeScroll() {
        snapToDestinationWithoutFreeScroll()
    }

    private fun touchUpSnapToDestination() {
        snapToDestination()
    }

    /**
     * Backward counterpart of touchUpSnap; it also keeps the current page when the target task
     * holds the special-list package.
     */
    private fun touchUpWithQuickSearchCheck(
        finalPage: Ref.IntRef,
        mShouldReturnToOriginalPage: Boolean,
        handleFlingAnimation: Boolean,
        delta: Ref.FloatRef,
        secondaryDelta: Ref.FloatRef,
        velocity: Ref.IntRef,
    ) {
        val nextPage =
            oplusSwipeUpHandler?.isNextFloatWindowInTilingState(mCurrentPage - panelCount)
        finalPage.element = if (mShouldReturnToOriginalPage || nextPage == true) {
            mCurrentPage
        } else {
            mCurrentPage - panelCount
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "StackPagedViewEx",
                "onTouchEvent UP, finalPage=${finalPage.element} returnToOriginalPage=${mShouldReturnToOriginalPage}, " +
                    "mCurrentPage=${mCurrentPage}, panelCount=${panelCount}," +
                    " isNextFloatWindowInTilingState=${nextPage}"
            )
        }
        val isSearchOrPanoramaGestureFinalPage = if (this is RecentsView<*, *>) {
            val view = getChildAt(finalPage.element) as? TaskView
            OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(view?.task)
                || view?.panomaraGestureAlpha == 0.0f
        } else {
            false
        }
        if (isSearchOrPanoramaGestureFinalPage) {
            finalPage.element = mCurrentPage
        }
        val velocityIsEnough =
            if (handleFlingAnimation && abs(delta.element) <= abs(secondaryDelta.element)) {
                LogUtils.d("StackPagedViewEx", "onTouchEvent UP fling, but secondaryDelta is larger")
                false
            } else {
                true
            }
        snapToPageWithVelocity(finalPage.element, velocity.element, velocityIsEnough)
    }

    /**
     * Clamps the current page into the range left after a removal and moves the scroll-over page
     * along with it.
     */
    private fun validateCurrentPageAfterRemoval() {
        mCurrentPage = validateNewPage(mCurrentPage)
        mCurrentScrollOverPage = mCurrentPage
    }

    /**
     * Spring-driven snap used for the launcher's default effect. Before the first layout it only
     * sets the page and returns false. It returns true when the target lies a non-zero distance
     * away.
     */
    private fun oplusSnapToPageSpring(
        whichPage: Int,
        delta: Int,
        duration: Int,
        primaryVelocity: Int,
    ): Boolean {
        if (mFirstLayout) {
            setCurrentPage(whichPage)
            LogUtils.d("StackPagedViewEx", "oplusSnapToPageSpring first layout, currentPage=$mCurrentPage")
            return false
        }
        mNextPage = validateNewPage(whichPage)
        val finalPage = mNextPage
        awakenScrollBars(duration)
        var newDuration = duration
        // A zero duration falls back to the distance in pixels as milliseconds, and the page
        // transition starts only when that is non-zero.
        if (newDuration == 0) {
            newDuration = abs(delta)
        }
        if (newDuration != 0) {
            pageBeginTransition()
        }
        if (!mScroller.isFinished) {
            LogUtils.d("StackPagedViewEx", "oplusSnapToPageSpring:!mScroller.isFinished")
            // Aborts without clearing mNextPage, which was just set to the new target.
            abortScrollerAnimation(false)
        }
        // Cap the velocity and point it toward the target page
        var velocity = primaryVelocity.toFloat()
        // Caps the speed at 8000 and points it towards the target: velocity -3000 with delta 500
        // becomes 3000, and 9000 becomes 8000.
        if (abs(velocity) >= 8000f) {
            velocity = Math.copySign(8000f, velocity)
        }
        if (velocity * delta < 0.0f) {
            velocity = -velocity
        }
        if (LogUtils.isLoggableDebug()) {
            val sb = StringBuilder()
            sb.append("oplusSnapToPageSpring:whichPage:")
            sb.append(finalPage)
            sb.append(" ,mNextPage:")
            sb.append(mNextPage)
            sb.append(" ,curPage:")
            sb.append(mCurrentPage)
            sb.append(",childCount:")
            sb.append(childCount)
            sb.append(" ,velocity:")
            sb.append(velocity)
            sb.append(" ,delta:")
            sb.append(delta)
            sb.append(",duration:")
            sb.append(newDuration)
            sb.append(" ,getPrimaryScroll:")
            sb.append(mOrientationHandler.getPrimaryScroll(this))
            sb.append(" ,mMaxScroll:")
            sb.append(mMaxScroll)
            sb.append(" ,mMinScroll:")
            sb.append(mMinScroll)
            LogUtils.d("StackPagedViewEx", sb.toString())
        }
        mScroller.startScrollSpring(
            mOrientationHandler.getPrimaryScroll(this),
            delta,
            newDuration,
            velocity,
            Integer.MAX_VALUE
        )
        invalidate()
        return abs(delta) > 0
    }

    /**
     * Clears and recycles the tracker; the null field makes the next acquire obtain a new one.
     */
    private fun releaseVelocityTracker() {
        mVelocityTracker?.run {
            clear()
            recycle()
            mVelocityTracker = null
        }
    }

    /**
     * Sends a scroll event only while a page change is pending and a service listens for it. It
     * uses the unchecked send, which bypasses the sendAccessibilityEvent override below that drops
     * TYPE_VIEW_SCROLLED.
     */
    private fun sendScrollAccessibilityEvent() {
        if (AccessibilityManagerCompat.isObservedEventType(
                context,
                AccessibilityEvent.TYPE_VIEW_SCROLLED
            ) && mCurrentPage != nextPage
        ) {
            val ev = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_SCROLLED)
            ev.isScrollable = true
            ev.scrollX = scrollX
            ev.scrollY = scrollY
            mOrientationHandler.setMaxScroll(ev, mMaxScroll)
            sendAccessibilityEventUnchecked(ev)
        }
    }

    /**
     * Outside grid-with-fling, any offset past either bound springs back. In grid mode a fling
     * springs back only when it pushes further out: left to right, above mMaxScroll while not
     * moving to the higher page, or below mMinScroll while moving to it; right to left the two
     * directions swap.
     */
    private fun shouldSpringBackForOverscroll(
        isFling: Boolean,
        initialScroll: Int,
        isDeltaToUpperPage: Boolean,
    ): Boolean {
        if (OplusGridRecentsConfig.isEnable() && isFling) {
            return if (mIsRtl) {
                (initialScroll > mMaxScroll && isDeltaToUpperPage) || (initialScroll < mMinScroll && !isDeltaToUpperPage)
            } else {
                (initialScroll > mMaxScroll && !isDeltaToUpperPage) || (initialScroll < mMinScroll && isDeltaToUpperPage)
            }
        }
        return (initialScroll > mMaxScroll || initialScroll < mMinScroll)
    }

    /**
     * True when either the new or the current offset exceeds the stacked translation in size by
     * less than the threshold. With a threshold of 2280, new offset 500 and stacked translation 0,
     * the difference 500 allows the update.
     */
    private fun shouldUpdateOffset(
        currentOffset: Float,
        newOffset: Float,
        stackTranslation: Float,
        threshold: Float,
    ): Boolean {
        return (abs(newOffset) - abs(stackTranslation) < threshold || abs(currentOffset) - abs(
            stackTranslation
        ) < threshold)
    }

    /**
     * Both branches give fraction * toTranslationX: for a negative target the negation is undone.
     * With target -200 at fraction 0.25 every task view gets a task offset of -50.
     */
    private fun updateTaskOffsets(
        toTranslationX: Int,
        valueAnimator: ValueAnimator,
    ) {
        val taskValue = if (toTranslationX < 0) {
            -Utilities.mapBoundToRange(
                valueAnimator.animatedFraction,
                0f,
                1f,
                0f,
                -toTranslationX.toFloat(),
                Interpolators.LINEAR
            )
        } else {
            Utilities.mapBoundToRange(
                valueAnimator.animatedFraction,
                0f,
                1f,
                0f,
                toTranslationX.toFloat(),
                Interpolators.LINEAR
            )
        }
        val stackValue = Utilities.mapBoundToRange(
            valueAnimator.animatedFraction,
            0f,
            1f,
            0f,
            toTranslationX.toFloat(),
            Interpolators.LINEAR
        )
        val count: Int = childCount
        for (i in 0..count) {
            val view = getChildAt(i)
            if (view is TaskView) {
                view.setTaskOffsetTranslationX(taskValue)
            }
        }
    }

    /**
     * Only when the interrupt spring feature is off: the scroller reports exact float positions
     * only during an active gesture in stack layout after scrolling to the running task of the
     * triggering panel, and computeScrollHelper then reads getCurrXF.
     */
    private fun switchEnableScrollerUpdateExactPosition() {
        if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            return
        }
        mScroller.setEnableExactCurrentPosition(
            this is OplusRecentsViewImpl<*, *> &&
                    isGustureActive() &&
                    CommonSettingsValueProxy.isStackLayout() &&
                    (this as OplusRecentsViewImpl<*, *>).scrolledToRunningTaskOfTriggerPanelView
        )
    }

    /**
     * Returns null, letting the caller compute the translation itself, unless the interrupt spring
     * feature is on, a tile/stack transition runs, and the swipe is not the first menu-key quick
     * switch. For tile-to-stack it tunes the spring from the scroller's speed and fling state,
     * retargets every card at its final translation for the current scroll, and returns the
     * overscroll translation or plain trans; for stack-to-tile it uses the default spring and
     * returns trans. Despite its name, isPortrait selects the x axis.
     */
    private fun tryUpdateInterruptSpringTargetsAndGetTrans(
        child: View,
        index: Int,
        pageLayoutOffsets: Array<StackChildLayoutParams>,
        delta: Int,
        isPortrait: Boolean
    ): Float? {
        if (!AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            return null
        }

        val interruptSpringCtrl: TaskViewInterruptSpringAnimController = getInterruptSpringCtrl()
        if (!interruptSpringCtrl.isTileOrStackTransitionAnimRunning()) {
            return null
        }

        val oplusSwipeUpHandler = this.oplusSwipeUpHandler
        if (oplusSwipeUpHandler != null && oplusSwipeUpHandler.isFirstMenuKeyQuickSwitch) {
            return null
        }

        val tileToStackAnim = getInterruptSpringCtrl().tileToStackSpringAnim
        // Drops any config provider first so the fixed config set next is not replaced.
        if (tileToStackAnim != null && tileToStackAnim.isRunning()) {
            getInterruptSpringCtrl().tileToStackSpringAnim?.setSpringConfigProvider(null)

            val springConfig = RecentInterruptAnimConfig.getTileToStackSpringConfig(
                Math.abs(mScroller.getCurrVelocity()),
                mScroller.isInFling()
            )

            getInterruptSpringCtrl().tileToStackSpringAnim?.setSpringConfig(
                springConfig.stiffness,
                springConfig.dampingRatio,
                springConfig.minimumVisibleChange ?: 1f
            )

            // Targets are recomputed on every layout or translation pass, so the cards chase the
            // moving scroll.
            getInterruptSpringCtrl().tileToStackSpringAnim?.updateTargets { taskView, taskIndex ->
                getInterruptSpringCtrl().getTileToStackLayoutFinalTranslation(
                    taskView,
                    taskIndex,
                    if (isPortrait) mTransX else mTransY
                )
            }

            return if (isPortrait) {
                if ((mIsRtl && mTransX < 0f) || (!mIsRtl && mTransX > 0f)) {
                    getOverScrollTransX(mTransX, delta, child, index, pageLayoutOffsets)
                } else {
                    mTransX
                }
            } else {
                if ((mIsRtl && mTransY < 0f) || (!mIsRtl && mTransY > 0f)) {
                    getOverScrollTransY(mTransY, delta, child, index, pageLayoutOffsets).toFloat()
                } else {
                    mTransY
                }
            }
        }

        val stackToTileAnim = interruptSpringCtrl.stackToTileSpringAnim
        if (stackToTileAnim != null && stackToTileAnim.isRunning()) {
            getInterruptSpringCtrl().stackToTileSpringAnim?.setSpringConfigProvider(null)

            getInterruptSpringCtrl().stackToTileSpringAnim?.setSpringConfig(
                RecentInterruptAnimConfig.AnimationScene.Default.springConfig.stiffness,
                RecentInterruptAnimConfig.AnimationScene.Default.springConfig.dampingRatio
            )

            interruptSpringCtrl.stackToTileSpringAnim?.updateTargets { taskView, taskIndex ->
                val interruptAnimNextPage = mInterruptAnimNextPage
                interruptSpringCtrl.getStackToTileLayoutFinalTranslation(
                    taskView,
                    taskIndex,
                    if (isPortrait) mTransX else mTransY
                )
            }

            return if (isPortrait) mTransX else mTransY
        }

        return null;
    }

    /**
     * Applies the new offsets axis by axis; the old stacked translations were read before
     * computeRealTrans could change them.
     */
    private fun updateChildLayoutOffset(
        child: View,
        newOffsetX: Float,
        newOffsetY: Float,
        oldStackLayoutX: Float,
        oldStackLayoutY: Float
    ) {
        updateSingleAxisOffset(child, newOffsetX, oldStackLayoutX, true)
        updateSingleAxisOffset(child, newOffsetY, oldStackLayoutY, false)
    }

    /**
     * Skips the update when neither the offset nor the stacked translation changed, or when
     * shouldUpdateOffset rejects it; the threshold is 2.28 widths on x and 2.37 heights on y, 4740
     * for a 2000 px tall card.
     */
    private fun updateSingleAxisOffset(
        child: View,
        newOffset: Float,
        oldstackTranslation: Float,
        isXAxis: Boolean
    ) {
        val taskView = child as? TaskView ?: return

        val currentOffset =
            if (isXAxis) (child as TaskView).layoutOffsetX else (child as TaskView).layoutOffsetY
        val stackTranslation =
            if (isXAxis) taskView.stackLayoutTranslationX else taskView.stackLayoutTranslationY
        val dimension =
            if (isXAxis) (child as TaskView).measuredWidth.toFloat() else (child as TaskView).measuredHeight.toFloat()
        val threshold = dimension * if (isXAxis) 2.28f else 2.37f

        val hasOffsetChanged = currentOffset != newOffset
        val hasTranslationChanged = stackTranslation != oldstackTranslation

        if (!hasOffsetChanged && !hasTranslationChanged) {
            return
        }

        if (!shouldUpdateOffset(currentOffset, newOffset, stackTranslation, threshold)) {
            return
        }

        handleOffsetUpdate(child, newOffset, currentOffset, isXAxis)
    }

    /**
     * Reads the fling and snap thresholds and the snap duration from resources; called at start-up
     * and on each configuration change, so density changes reach them.
     */
    private fun updateVelocityValues() {
        val res = resources
        mFlingThresholdVelocity = res.getDimensionPixelSize(R.dimen.fling_threshold_velocity)
        mEasyFlingThresholdVelocity =
            res.getDimensionPixelSize(R.dimen.easy_fling_threshold_velocity)
        mMinFlingVelocity = res.getDimensionPixelSize(R.dimen.min_fling_velocity)
        mMinSnapVelocity = res.getDimensionPixelSize(R.dimen.min_page_snap_velocity)
        mPageSnapAnimationDuration =
            res.getInteger(R.integer.config_pageSnapAnimationDuration)
    }

    /**
     * Hook called on each drag step before the spring target moves.
     */
    open fun abortScrollIfNeed() {
    }

    fun abortScrollerAnimation() {
        abortScrollerAnimation(true)
    }

    /**
     * Hooks for subclasses: whether a free-scroll release may fling, and whether a cancelled drag
     * should still snap to the nearest page.
     */
    open fun allowFlingWhenFreeScroll(): Boolean {
        return true
    }

    open fun allowSnapWhenCancelEvent(): Boolean {
        return true
    }

    /**
     * Reads the page description only when accessibility is on.
     */
    fun announcePageForAccessibility() {
        if (AccessibilityManagerCompat.isAccessibilityEnabled(getContext())) {
            announceForAccessibility(currentPageDescription)
        }
    }

    fun canAnnouncePageDescription(): Boolean {
        return true
    }

    /**
     * The wheel magnitudes are not used; scrolling is refused while any floating view is open on
     * top.
     */
    fun canScroll(absVScroll: Float, absHScroll: Float): Boolean {
        val activityContext = ActivityContext.lookupContext<com.android.launcher3.BaseActivity>(getContext())
        val topOpenView =
            AbstractFloatingView.getTopOpenView(activityContext)
        if (topOpenView != null) {
            return false
        }
        return true
    }

    /**
     * Hooks: whether a drag translates the pages, and whether translation changes reach
     * notifyCurrentScrollChange.
     */
    open fun canScrollByTouch(): Boolean {
        return true
    }

    open fun canUpdateCurrentScroll(): Boolean {
        return true
    }

    override fun computeScroll() {
        computeScrollHelper()
    }

    /**
     * Returns true while the scroller still runs and redraws to get another frame, false once it
     * has stopped. After the stop, the pending page becomes the current page, listeners and
     * accessibility are told, and the transition ends if no drag is running.
     */
    open fun computeScrollHelper(): Boolean {
        switchEnableScrollerUpdateExactPosition()
        val wasFinished = mScroller.isFinished()
        if (mScroller.computeScrollOffset()) {
            val progress: Float = mScroller.getInterpolator()
                .getInterpolation(mScroller.timePassed().toFloat() / mScroller.getDuration())
            // Only while a to-recents animation settles without interrupt springs does the
            // scroller also pull the stacked children back into place.
            if (!AppFeatureUtils.enableTaskViewInterruptSpringAnim()
                && this is RecentsView<*, *>
                && isToRecentsAnimationRunning()
                && this.mCurrentPage == mNextPage
            ) {
                if (LogUtils.isLoggableVerbose()) {
                    LogUtils.v(TAG, "computeScrollHelper progress = " + progress)
                }
                // While the to-recents animation runs, the stacked children are laid out
                // from their stacked offsets towards their final positions.
                val newPos = ErrorLogger2.interpolate(
                    progress,
                    0f,
                    1f,
                    mScroller.getStartPos().toFloat(),
                    mScroller.getFinalX().toFloat()
                )
                // childProgress follows the clamped or damped position, so cards stop with the
                // container at a bound. With start 0 and final 1000, a clamped position of 1000
                // gives childProgress 1.
                val unboundedPos = computeUnboundedNewPrimaryOffset(newPos)
                var childProgress = progress
                if ((mScroller.getFinalX() - mScroller.getStartPos()) != 0) {
                    childProgress = (unboundedPos - mScroller.getStartPos()) /
                            (mScroller.getFinalX() - mScroller.getStartPos())
                }
                val direction = if (mIsRtl) 1 else -1
                for (index in 0 until (this as RecentsView<*, *>).childCount) {
                    val child = getChildAt(index)
                    if (mOrientationHandler === PagedOrientationHandler.PORTRAIT) {
                        val y: Float = when (index) {
                            0 -> 0f
                            // Start offset of each card in the stack, eased to 0. Left to right
                            // (direction -1), width 1000 and spacing 40, card 1 starts at -1 *
                            // (244.36 - 1040) = 795.64.
                            1 -> direction * (child.measuredWidth * 0.24436f - (child.measuredWidth + pageSpacing) * index)
                            2 -> direction * (child.measuredWidth * 0.30843f - (child.measuredWidth + pageSpacing) * index)
                            else -> direction * (child.measuredWidth * 0.35f - (child.measuredWidth + pageSpacing) * index)
                        }
                        val newStackLayoutTranslationX = Utilities.mapToRange(
                            childProgress,
                            0f,
                            1f,
                            y,
                            0f,
                            DE_CELERATE_INTERPOLATOR
                        )
                        (if ((child is TaskView)) child else null)?.stackLayoutTranslationX =
                            newStackLayoutTranslationX
                        (if ((child is TaskView)) child else null)?.applyTranslationX()
                    } else {
                        val y: Float = when (index) {
                            0 -> 0f
                            // Landscape uses heights and four tiers of start offsets instead of
                            // three.
                            1 -> direction * (child.measuredHeight * 0.198572f - (child.measuredHeight + pageSpacing) * index)
                            2 -> direction * (child.measuredHeight * 0.336819f - (child.measuredHeight + pageSpacing) * index)
                            3 -> direction * (child.measuredHeight * 0.414775f - (child.measuredHeight + pageSpacing) * index)
                            else -> direction * (child.measuredHeight * 0.43247f - (child.measuredHeight + pageSpacing) * index)
                        }
                        val newStackLayoutTranslationY = Utilities.mapToRange(
                            childProgress,
                            0f,
                            1f,
                            y,
                            0f,
                            DE_CELERATE_INTERPOLATOR
                        )
                        (if ((child is TaskView)) child else null)?.stackLayoutTranslationY =
                            newStackLayoutTranslationY
                        (if ((child is TaskView)) child else null)?.applyTranslationY()
                    }
                }
                mOrientationHandler.setPrimary(
                    this,
                    PagedOrientationHandler.STACK_CONTAINER_TRANS_TO,
                    newPos
                )
            } else {
                val oldPos = mOrientationHandler.getPrimaryTrans(this)
                // Exact float positions only when switchEnableScrollerUpdateExactPosition enabled
                // them.
                val newPos = if (mScroller.isEnableExactCurrentPosition()) {
                    mScroller.getCurrXF()
                } else {
                    mScroller.getCurrX().toFloat()
                }
                if (oldPos == newPos) {
                    // An unchanged position in the frame where the scroller just finished still
                    // tells the scroll-change listener.
                    if (!wasFinished && mScroller.isFinished()) {
                        RecentsViewAnimUtil.getRecentViewScrollChangeListener()?.let {
                            it.onScrollChanged()
                        }
                    }
                } else {
                    mOrientationHandler.setPrimary(
                        this,
                        PagedOrientationHandler.STACK_CONTAINER_TRANS_TO,
                        newPos
                    )
                }
                if (LogUtils.isLoggableVerbose()) {
                    val startPos = mScroller.getStartPos()
                    val finalX = mScroller.getFinalX()
                    val callers = Debug.getCallers(20)
                    LogUtils.v(
                        TAG,
                        "computeScrollHelper: oldPos = " + oldPos + ", newPos = " + newPos +
                                ", progress = " + progress + ", start = " + startPos +
                                ", finalX: " + finalX + ", callers = " + callers
                    )
                }
            }

            // Keep on drawing until the animation has finished.
            invalidate()
            return true
        }

        // With no pending page only a recents view in OVERVIEW state with exactly one child is
        // finalised; every other case returns here.
        if (mNextPage == -1) {
            if (this !is RecentsView<*, *>) {
                return false
            }
            if (this.mActivity.getStateManager().getState() != LauncherState.OVERVIEW || this.childCount != 1) {
                return false
            }
        }

        sendScrollAccessibilityEvent()
        // The page might be the same
        val oldPage: Int = mCurrentPage
        mCurrentPage = validateNewPage(mNextPage)
        mCurrentScrollOverPage = mCurrentPage
        // Cleared before the listeners run so nextPage reports the settled page to them.
        mNextPage = -1
        notifyPageSwitchListener(oldPage)
        onScrollEndUpdatePage(oldPage)

        if (!mIsBeingDragged) {
            pageEndTransition()
        }
        // Notify the user when the page changes
        if (canAnnouncePageDescription()) {
            announcePageForAccessibility()
        }

        // After settling, a special-list package task at index 0 is removed when the gesture ended
        // in recents or button navigation is used, outside grid mode; the current page moves down
        // by one to stay on the same card.
        if (this is OplusRecentsViewImpl<*, *> && !mIsBeingDragged) {
            val oplusRecentsView = this as OplusRecentsViewImpl<*, *>
            if (((oplusRecentsView.getCurrentGestureState()
                    ?.getEndTarget() == GestureState.GestureEndTarget.RECENTS)
                        || (DisplayController.getNavigationMode(oplusRecentsView.mActivity) != DisplayController.NavigationMode.NO_BUTTON)
                        ) && !OplusGridRecentsConfig.isEnable()
            ) {
                val taskViewAt = oplusRecentsView.getTaskViewAt(0)
                if (OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(taskViewAt?.task)) {
                    mCurrentPage = if (mCurrentPage > 0) mCurrentPage - 1 else 0
                    oplusRecentsView.removeView(taskViewAt)
                    oplusRecentsView.setNeedChangeFirstIndex(false)
                }
            }
        }

        return false
    }

    /**
     * The base class has no swipe-up handler; the null-safe calls below then use their defaults.
     */
    open val oplusSwipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?
        get() = null

    /**
     * Measured size of the page along the primary axis, as the orientation handler reports it.
     */
    open fun getChildVisibleSize(index: Int): Int {
        val pageAt = getPageAt(index)
        return mOrientationHandler.getMeasuredSize(pageAt)
    }

    /**
     * Swaps left and right in right-to-left layouts, snaps to the nearest neighbour page and moves
     * focus to it; returns false when there is no neighbour.
     */
    override fun dispatchUnhandledMove(focused: View, direction: Int): Boolean {
        if (super.dispatchUnhandledMove(focused, direction)) {
            return true
        }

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
        for (index in getNeighbourPageIndices(direction)) {
            val pageDistance = Math.abs(index - pageIndex)
            if (bestDistance > pageDistance) {
                bestIndex = index
                bestDistance = pageDistance
            }
        }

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

    /**
     * Ends the page transition after each frame if neither a drag nor the scroller is active.
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        pageEndTransition()
    }

    override fun focusableViewAvailable(focused: View) {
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

    /**
     * Marks the layout invalid before the framework forces a new pass.
     */
    override fun forceLayout() {
        mIsLayoutValid = false
        super.forceLayout()
    }

    /**
     * Reports the class as a ScrollView so accessibility services treat the pager as a scrolling
     * container.
     */
    override fun getAccessibilityClassName(): CharSequence {
        return ScrollView::class.java.getName()
    }

    /**
     * One-based page number of nextPage out of childCount: nextPage 2 with 5 children is formatted
     * as page 3 of 5.
     */
    open val currentPageDescription: String
        get() = context.getString(R.string.default_scroll_format, nextPage + 1, childCount)

    val currentPage: Int
        get() = mCurrentPage

    /**
     * The target page while a snap runs, otherwise the current page.
     */
    val nextPage: Int
        get() {
            val next = mNextPage
            return if (next == -1) mCurrentPage else next
        }

    // Getter forms for Kotlin callers; the JVM names keep clear of the property getters.
    @JvmName("currentPageOf") fun getCurrentPage(): Int = currentPage
    /**
     * Java-visible names that do not clash with the property getters.
     */
    @JvmName("nextPageOf") fun getNextPage(): Int = nextPage
    @JvmName("pageCountOf") fun getPageCount(): Int = pageCount

    /** The same value for callers that call the getter by name. */
    fun getMaxScroll(): Int = maxScroll

    /**
     * JVM name that keeps the property getter apart from getMaxScroll above; the same pattern
     * repeats for the getters below.
     */
    @get:JvmName("maxScrollValue")
    val maxScroll: Int
        get() = mMaxScroll

    /** The same value for callers that call the getter by name. */
    fun getMinScroll(): Int = minScroll

    @get:JvmName("minScrollValue")
    val minScroll: Int
        get() = mMinScroll

    /** The same value for callers that call the getter by name. */
    fun getPageSpacing(): Int = pageSpacing

    @get:JvmName("pageSpacingValue")
    val pageSpacing: Int
        get() = mPageSpacing

    /** The same value for callers that call the getter by name. */
    fun getPageSnapAnimationDuration(): Int = pageSnapAnimationDuration

    @get:JvmName("pageSnapAnimationDurationValue")
    val pageSnapAnimationDuration: Int
        get() = mPageSnapAnimationDuration

    /**
     * Always one page per panel, so the panel helpers above reduce to single pages.
     */
    val panelCount: Int
        get() = 1

    /** The same value for callers that call the getter by name. */
    fun getTransX(): Float = transX

    @get:JvmName("transXValue")
    val transX: Float
        get() = mTransX

    /** The same value for callers that call the getter by name. */
    fun getTransY(): Float = transY

    @get:JvmName("transYValue")
    val transY: Float
        get() = mTransY

    val isBeingDragged: Boolean
        get() = mIsBeingDragged

    /**
     * Every child counts as a page.
     */
    val pageCount: Int
        get() = childCount

    fun getPageNearestToCenterOfScreen(): Int = pageNearestToCenterOfScreen

    /**
     * Uses the container translation, truncated to Int, as the scroll position.
     */
    @get:JvmName("pageNearestToCenterOfScreenValue")
    val pageNearestToCenterOfScreen: Int
        get() = getPageNearestToCenterOfScreen(mOrientationHandler.getPrimaryTrans(this).toInt())

    val pageNearestToAnchorOfScreen: Int
        get() = getPageNearestToAnchorOfScreen(mOrientationHandler.getPrimaryTrans(this).toInt())

    open val swipeUpScrollX: Int
        get() = 0

    /**
     * Velocity on the primary axis in pixels per second, capped at the maximum fling velocity; 0
     * when no tracker exists.
     */
    open val primaryVelocity: Int
        get() {
            if (this.mVelocityTracker == null) {
                return 0
            }
            this.mVelocityTracker!!.computeCurrentVelocity(1000, this.mMaximumVelocity.toFloat())
            return mOrientationHandler.getPrimaryVelocity(
                this.mVelocityTracker!!,
                mActivePointerId
            )
                .toInt()
        }

    /**
     * Returns the first and last child that overlap the visible width, or -1 for both when none
     * do. When the view is scaled down the bounds are stretched back into page coordinates: width
     * 1000 at scale 0.5 with the pivot at 500 gives a left bound of 500 - 500 / 0.5 = -500.
     */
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
                boundedWidth = PivotScaleAndAppend.unscaleAroundPivot(boundedWidth, pivotX, scale, pivotX)
            }

            var leftChildIndex = -1
            var rightChildIndex = -1
            val childCount: Int = this.childCount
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
            return mTmpIntPair
        }

    val visiblePageIndices: IntSet
        get() = getPageIndices(mCurrentPage)

    /**
     * Base version reports no extra gap between children.
     */
    open fun getChildGap(fromIndex: Int, toIndex: Int): Int {
        return 0
    }

    /**
     * Start of the page along the primary axis, or 0 for an index outside the children.
     */
    fun getChildOffset(index: Int): Int {
        if (index >= 0 && index <= childCount - 1) {
            val pageAt = getPageAt(index)
            return mOrientationHandler.getChildStart(pageAt)
        }
        return 0
    }

    /**
     * Distance of a page's centre from screenCenter: a page starting at 1200 with visible size
     * 1000 and a centre of 540 gives 1200 + 500 - 540 = 1160.
     */
    fun getDisplacementFromScreenCenter(childIndex: Int, screenCenter: Int): Int {
        val halfSize = getChildVisibleSize(childIndex) / 2
        return getChildOffset(childIndex) + halfSize - screenCenter
    }

    /**
     * Gets the previous/next page that the user will move to relative to the scroll position
     * of the screen.
     */
    open fun getNextPageOfScreen(primaryScroll: Int, isDeltaLeft: Boolean): Int {
        // Base version ignores the direction and takes the page nearest the centre.
        return this.getPageNearestToCenterOfScreen(primaryScroll)
    }

    /**
     * Width and height left for a child after padding and insets.
     */
    fun getNormalChildWidth(): Int {
        val width: Int = expectedWidth - getPaddingLeft() - getPaddingRight()
        return width - mInsets.left - mInsets.right
    }

    fun getNormalChildHeight(): Int {
        val height: Int = expectedHeight - getPaddingTop() - getPaddingBottom()
        return height - mInsets.top - mInsets.bottom
    }

    /**
     * Overscroll distance allowed to a fling: 3.5 % of the width, so 1080 px gives round(37.8) =
     * 38.
     */
    open fun getOverDistance(): Int {
        return Math.round(width * 0.5f * 0.07f)
    }

    /**
     * Hook to correct a velocity snap's distance; the base returns the supplied delta.
     */
    open fun fixUpSnapToPageWithVelocityScrollDelta(
        deltaSupplier: Supplier<Int>,
        newWhichPage: Int
    ): Int {
        return deltaSupplier.get()
    }

    /**
     * Layout offset along the primary axis: x in portrait, y in landscape.
     */
    fun getPrimaryOffset(params: StackChildLayoutParams): Float {
        return mOrientationHandler.getPrimaryValue(
            params.mLayoutOffsetX,
            params.mLayoutOffsetY
        )
    }

    /**
     * Page nearest the anchor for the current translation.
     */
    fun getDestinationPage(): Int {
        return getDestinationPage(mOrientationHandler.getPrimaryTrans(this).toInt())
    }

    /**
     * Computes offsets into a fresh zeroed array, so the result is true whenever an included child
     * has a non-zero offset. It returns false without writing when the output size differs from
     * childCount, and refreshes mPreviousPageScrollsResult as a side effect.
     */
    fun getPageScrolls(
        outPageScrolls: IntArray,
        layoutChildren: Boolean,
        scrollLogic: ComputePageScrollsLogic
    ): Boolean {
        if (outPageScrolls.size != childCount) {
            LogUtils.e("StackPagedViewEx", "getPageScrolls size not matched with child count!")
            return false
        }
        val offsets = Array(childCount) { StackChildLayoutParams() }
        val pageOffsets = getPageOffsets(offsets, layoutChildren, scrollLogic)
        for (i in outPageScrolls.indices) {
            outPageScrolls[i] = getPrimaryOffset(offsets[i]).toInt()
        }
        return pageOffsets
    }

    /**
     * Hook called after a free-scroll fling is set up and before it starts.
     */
    open fun extendDurationOnFling() {
    }

    /** Starts a scroll once the pointer moved past the plain touch slop. */
    open fun determineScrollingStart(ev: MotionEvent) {
        determineScrollingStart(ev, 1.0f)
    }

    /**
     * Starts a drag once the raw pointer has moved more than the scaled slop since the last
     * recorded position: with a slop of 24 and scale 1 it needs more than 24 px. On start it grabs
     * the drag, resets the move spring, re-bases the last position, begins the page transition and
     * asks the parents not to intercept, which also cancels long presses.
     */
    open fun determineScrollingStart(ev: MotionEvent, touchSlopScale: Float) {
        val pointerIndex = ev.findPointerIndex(mActivePointerId)
        if (pointerIndex == -1) return

        val pointerDir = mOrientationHandler.getPrimaryDirectionRaw(ev, pointerIndex)
        val diff: Int = Math.abs(pointerDir - mLastMotionRaw).toInt()
        val touchSlop = Math.round(touchSlopScale * mTouchSlop)
        val exceedsSlop = diff > touchSlop
        // Action code 254 always counts as a scroll start.
        var moved = exceedsSlop || ev.action == 254

        // In grid mode outside OVERVIEW, a move that stays under the slop on the primary axis can
        // still start the drag if it went past the slop on the secondary axis.
        if (ev.action == MotionEvent.ACTION_MOVE && !exceedsSlop && OplusGridRecentsConfig.isEnable()) {
            val impl = this as? OplusRecentsViewImpl<*, *>
            // Outside overview, movement along the secondary axis can also start the scroll.
            if (impl != null && !(impl as OplusRecentsViewImpl<*, LauncherState>).isInState(LauncherState.OVERVIEW)) {
                val secondaryDiff: Int = Math.abs(
                    mOrientationHandler.getSecondaryDirection(ev, pointerIndex)
                            - mDownMotionSecondary
                ).toInt()
                moved = secondaryDiff > touchSlop
            }
        }
        // Subclasses can veto or force the decision before any drag state changes.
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
            requestDisallowInterceptTouchEvent(true)
        }
    }

    /**
     * Returns False
     */
    open fun isRecentsAnimRunning(): Boolean {
        return false
    }

    open fun onPageBeginTransition() {}

    /**
     * Runs once per finished transition: it clears the scroll diff and the drag-during-animation
     * flag, sends the test and focus events for the current page, and runs the one-shot callback.
     */
    open fun onPageEndTransition() {
        mCurrentPageScrollDiff = 0
        isDragScrollWhenRecentsAnim = false
        AccessibilityManagerCompat.sendScrollFinishedEventToTest(context)
        AccessibilityManagerCompat.sendCustomAccessibilityEvent(
            getPageAt(mCurrentPage),
            AccessibilityEvent.TYPE_VIEW_FOCUSED,
            null
        )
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

    /**
     * Hook called after a free-scroll release starts its springback or fling.
     */
    open fun notifySfAnimatingIfNeed() {}

    fun isPageInTransition(): Boolean = isPageInTransition

    @get:JvmName("isPageInTransitionProp")
    val isPageInTransition: Boolean
        get() = mIsPageInTransition

    /**
     * Called during the scroll interaction.
     */
    open fun onScrollInteractionBegin() {}

    open fun onScrollInteractionEnd() {}

    /**
     * Hook called by onScrollChanged whenever the page under the scroll changes.
     */
    open fun onScrollOverPageChanged() {}

    /**
     * Hook called by computeScrollHelper after the settled page has been written.
     */
    open fun onScrollEndUpdatePage(prevPage: Int) {}

    open fun onSwipeUpScrollXChanged(scrollOffsetX: Int) {}

    open fun onRecentsScrollTo(x: Float, y: Float) {}

    /**
     * Called when PagedView.onLayout() is called
     */
    fun onPageOffsetsInitialized() {
        // Runs every queued callback in order and then clears the list; onLayout calls it at the
        // end and also on its early return for an empty view.
        for (runnable in mOnPageScrollsInitializedCallbacks) {
            runnable.run()
        }
        mOnPageScrollsInitializedCallbacks.clear()
    }

    /**
     * True while there is one stored offset per child.
     */
    fun pageScrollsInitialized(): Boolean {
        val pageLayoutOffsets = mPageLayoutOffsets
        return pageLayoutOffsets != null && pageLayoutOffsets.size == childCount
    }

    /*
     * Returns whether a drag is in progress.
     */
    val isHandlingTouch: Boolean
        get() = mIsBeingDragged

    /**
     * Hook: when true a drag reports each displacement through onSwipeUpScrollXChanged instead of
     * moving the spring.
     */
    open fun isUseAbsoluteScrollX(): Boolean {
        return false
    }

    /**
     * Same bound test transTo uses, applied to the current translation.
     */
    fun isScrollOverBoundary(): Boolean {
        val primaryTrans = mOrientationHandler.getPrimaryTrans(this)
        val isRtl = mIsRtl
        val beyondEnd = if (isRtl) primaryTrans < mMinScroll else primaryTrans > mMaxScroll
        val beyondStart = if (isRtl) primaryTrans > mMaxScroll else primaryTrans < mMinScroll
        return beyondEnd || beyondStart
    }

    /** Returns true if move should be considered significant  */
    open fun isSignificantMove(absoluteDelta: Float, pageOrientedSize: Int): Boolean {
        return absoluteDelta > pageOrientedSize * 0.4f
    }

    open fun onPagedViewDragStateChanged(isBeingDragged: Boolean) {}

    /**
     * Starts a page transition if none is running.
     */
    open fun pageBeginTransition() {
        if (!mIsPageInTransition) {
            mIsPageInTransition = true
            isDragScrollWhenRecentsAnim = isRecentsAnimRunning()
            onPageBeginTransition()
        }
    }

    /**
     * Ends the page transition once dragging and scrolling have stopped.
     */
    open fun pageEndTransition() {
        if (mIsPageInTransition) {
            if (!mIsBeingDragged && mScroller.isFinished) {
                mIsPageInTransition = false
                onPageEndTransition()
            }
        }
    }

    fun onScrollerAnimationAborted() {}

    fun isOrientationChanged(): Boolean = isOrientationChanged

    /**
     * The stored handler is the one from before the last getPageOffsets pass.
     */
    @get:JvmName("isOrientationChangedValue")
    val isOrientationChanged: Boolean
        get() = mPreviousPageScrollsResult.pagedOrientationHandler !== mOrientationHandler

    /**
     * Reports the new scroll on the primary axis, truncated to Int, unless the subclass blocks
     * scroll updates.
     */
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

    /**
     * Recomputes the current page once the page offsets for the smaller child list exist.
     */
    override fun onViewRemoved(child: View) {
        super.onViewRemoved(child)
        runOnPageScrollsInitialized {
            setCurrentPageIfNeed(
                false,
                mPreviousPageScrollsResult
            )
        }
        dispatchPageCountChanged()
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        pageEndTransition()
        super.onVisibilityAggregated(isVisible)
    }

    /**
     * Reloads the touch thresholds, which are in pixels and change with density.
     */
    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateVelocityValues()
    }

    /**
     * Only while the scroller runs: it reports a change of the page under the scroll.
     */
    public override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        if (mScroller.isFinished) {
            return
        }
        val destPage = getDestinationPage()
        if (destPage >= 0 && destPage != mCurrentScrollOverPage) {
            mCurrentScrollOverPage = destPage
            onScrollOverPageChanged()
        }
    }

    /**
     * Turns a mouse wheel into one page step. Shift sends the vertical wheel to the horizontal
     * axis; without Shift the vertical value is negated, so a wheel value of 1 in a left-to-right
     * layout gives -1 and scrolls left.
     */
    override fun onGenericMotionEvent(event: MotionEvent): Boolean {
        if (event.source and InputDevice.SOURCE_CLASS_POINTER != 0 && event.action == MotionEvent.ACTION_SCROLL) {
            val hScroll: Float
            val vScroll: Float
            // Shift turns the vertical wheel into horizontal scrolling
            if (event.metaState and KeyEvent.META_SHIFT_ON != 0) {
                hScroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL)
                vScroll = 0f
            } else {
                vScroll = -event.getAxisValue(MotionEvent.AXIS_VSCROLL)
                hScroll = event.getAxisValue(MotionEvent.AXIS_HSCROLL)
            }
            if (!canScroll(abs(vScroll), abs(hScroll))) {
                return false
            }
            if (hScroll != 0f || vScroll != 0f) {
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
        // Scrollable when overscroll is allowed or there is more than one page.
        event.isScrollable = mAllowOverScroll || pageCount > 1
    }

    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(info)
        val pageOrderFlipped = isPageOrderFlipped()
        info.isScrollable = pageCount > 0
        val primaryScroll = mOrientationHandler.getPrimaryTrans(this).toInt()
        // With 4 pages the last page is 3. Forward actions are offered before it, or on it while
        // the translation has not reached its scroll; backward actions likewise for page 0.
        val lastPage = pageCount - panelCount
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
        // Long click is removed from the pager itself.
        info.isLongClickable = false
        info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_LONG_CLICK)
    }

    /**
     * Lays out the pages and derives the page state. The offsets array is rebuilt when its size no
     * longer matches the children, and the scroll is considered changed when the offsets moved,
     * were rebuilt, or an update was forced. The bounds are updated now, or after a running layout
     * transition ends. The first layout with a valid current page then sets the page scroll and
     * clears mFirstLayout, and the end re-checks the current page, runs the offset callbacks and
     * the queued layout runnables, and clears the force flag.
     */
    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v("StackPagedViewEx", "PagedView.onLayout()")
        }
        mIsLayoutValid = true
        val count = childCount
        var pageLayoutOffsets = mPageLayoutOffsets
        var offsetsCreated = false
        if (!pageScrollsInitialized()) {
            pageLayoutOffsets = Array(count) { StackChildLayoutParams() }
            offsetsCreated = true
        }
        val pageScrollChanged =
            (pageLayoutOffsets != null && getPageOffsets(pageLayoutOffsets, true, SIMPLE_SCROLL_LOGIC)) ||
                offsetsCreated || forceUpdateCurrentPage
        mPageLayoutOffsets = pageLayoutOffsets
        // An empty view without a panorama layout stops here, after running the offset callbacks;
        // the bounds keep their old values.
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
                    if (!transition.isRunning) {
                        transition.removeTransitionListener(this)
                        updateMinAndMaxScrollX()
                    }
                }
            })
        } else {
            updateMinAndMaxScrollX()
        }
        // If the current page is out of range, mFirstLayout stays true until a later layout finds
        // a valid one.
        if (mFirstLayout && mCurrentPage >= 0 && mCurrentPage < count) {
            updateCurrentPageScroll()
            mFirstLayout = false
        }
        setCurrentPageIfNeed(pageScrollChanged, mPreviousPageScrollsResult)
        onPageOffsetsInitialized()
        callRequestLayoutRunnable()
        forceUpdateCurrentPage = false
    }

    /**
     * Claims the touch stream once a drag is detected. It works on a copy of the event mapped back
     * through the inverse matrix while a continuation animation transforms the view. A move during
     * a drag is claimed at once; ACTION_DOWN records the start and may start a drag immediately
     * when the scroller is still moving.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (childCount <= 0) {
            return false
        }

        val copyEv: MotionEvent = MotionEvent.obtain(ev)
        // While a continuation animation transforms this view, map the event back into its coordinates
        if ((AppSwipeToRecentContinuationHelper.isAppSwipeToRecentContinuationRunning ||
                VirtualBtnToRecentContinuationHelper.isContinuationScaleAnimRunning()) &&
            !hasIdentityMatrix()
        ) {
            val matrix = Matrix()
            inverseMatrix.invert(matrix)
            copyEv.transform(matrix)
        }
        acquireVelocityTrackerAndAddMovement(copyEv)
        val action = copyEv.action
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

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> resetTouchState()
            MotionEvent.ACTION_POINTER_UP -> {
                onSecondaryPointerUp(copyEv)
                releaseVelocityTracker()
            }
        }

        return mIsBeingDragged
    }

    /**
     * Handing the touch to this view cancels long presses on the visible pages.
     */
    override fun requestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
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
        // Marks the layout invalid before the request is sent.
        mIsLayoutValid = false
        super.requestLayout()
    }

    /**
     * The same runnable instance is queued only once; it runs after the next layout.
     */
    fun requestLayoutWithRunnable(runnable: Runnable) {
        if (!requestLayoutRunnableList.contains(runnable)) {
            requestLayoutRunnableList.add(runnable)
        }
        requestLayout()
    }

    /**
     * Gives each child an exact size, the panel width from getPageWidthSize and the height minus
     * the top and bottom insets, and takes the full spec size itself. It falls back to the default
     * measure with no children, an unspecified spec or a zero size.
     */
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (childCount == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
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
        val childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
            heightSize - this.mInsets.top - this.mInsets.bottom,
            MeasureSpec.EXACTLY
        )

        // measure childen
        measureChildren(childWidthMeasureSpec, childHeightMeasureSpec)

        // measure self
        setMeasuredDimension(widthSize, heightSize)
    }


    /**
     * Maps accessibility scroll and page actions onto scrollLeft and scrollRight; a flipped page
     * order swaps forward and backward, and right to left swaps the page left and right actions.
     */
    override fun performAccessibilityAction(action: Int, arguments: Bundle?): Boolean {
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


    /**
     * Marks that focus landed on a task view, settles a pending page if the scroller has stopped,
     * and outside touch mode snaps to a focused page that is not visible.
     */
    override fun requestChildFocus(child: View, focused: View) {
        super.requestChildFocus(child, focused)

        //When there's focus change, make sure we scrollTo proper currentPage.
        isLastFocusedOnTaskView = true
        val page = nextPage
        if (page != mCurrentPage && mScroller.isFinished) {
            setCurrentPage(page)
        }

        val focusedPage = indexOfChild(child)
        if (focusedPage >= 0 && !isVisible(focusedPage) && !isInTouchMode) {
            snapToFocusedPage(focusedPage)
        }
    }

    /**
     * Passes focus to the target or current page only when a previously focused rectangle is
     * given; otherwise it returns false.
     */
    public override fun onRequestFocusInDescendants(
        direction: Int,
        previouslyFocusedRect: Rect?
    ): Boolean {
        val focusablePage: Int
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

    /**
     * A visible page with the scroller stopped needs no scroll; otherwise the page is shown at
     * once or by a snap.
     */
    override fun requestChildRectangleOnScreen(
        child: View,
        rectangle: Rect,
        immediate: Boolean
    ): Boolean {
        val page = indexOfChild(child)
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

    /**
     * Hook that can change whether determineScrollingStart starts a drag.
     */
    open fun overrideDetermineScrollingStartResult(
        motionEvent: MotionEvent,
        moved: Boolean
    ): Boolean {
        return moved
    }

    /**
     * At the first page it does not move and reports the overscroll setting as the result.
     */
    open fun scrollLeft(): Boolean {
        if (nextPage > 0) {
            snapToPage(nextPage - panelCount)
            return true
        }
        return if (mAllowOverScroll) true else false
    }

    /**
     * At the last child it does not move and reports the overscroll setting as the result.
     */
    open fun scrollRight(): Boolean {
        if (nextPage < childCount - 1) {
            snapToPage(nextPage + panelCount)
            return true
        }
        return if (mAllowOverScroll) true else false
    }

    fun resetSnapshotTransforms() {
        children.filterIsInstance<TaskView>().forEach {
            it.resetSnapshotTransforms()
        }
    }

    /**
     * Cancels first so no pending frame of the spring can still move the container, then zeroes
     * the target and the applied value together so touchScrollProperty sees no delta on the next
     * start.
     */
    fun resetMoveSpringAnim() {
        mMoveSpringAnim?.cancel()
        mTargetScrollDelta = 0.0f
        mCurrentSpringScroll = 0.0f
        mMoveSpringAnim?.setStartValue(mTargetScrollDelta)
        mMoveSpringAnim?.setStartVelocity(0.0f)
    }

    /**
     * Ends the touch: the tracker is released, the drag flag is cleared and the pointer id becomes
     * -1.
     */
    fun resetTouchState() {
        releaseVelocityTracker()
        setIsBeingDragged(false)
        mActivePointerId = -1
    }

    // Only logs the request; the position is driven by translation instead of scrolling.
    override fun scrollTo(x: Int, y: Int) {
        if (LogUtils.isLoggableDebug()) {
            ConfigLogger.log(Debug.getCallers(10),
                "StackPagedViewEx", "scrollTo x: $x, y: $y, ")
        }
    }

    /**
     * Drops scroll events sent through the standard call; sendScrollAccessibilityEvent uses the
     * unchecked path instead.
     */
    override fun sendAccessibilityEvent(eventType: Int) {
        if (eventType == AccessibilityEvent.TYPE_VIEW_SCROLLED) {
            return
        }
        super.sendAccessibilityEvent(eventType)
    }

    /**
     * Writes the page directly, without validation, scroll update or listener call.
     */
    fun setCurrentPageNumber(currentPage: Int) {
        mCurrentPage = currentPage
    }

    open fun setCurrentPageIfNeed(
        pageScrollChanged: Boolean,
        pageScrollsResult: PagedView.PageScrollsResult?
    ) {
        setCurrentPageIfNeed(pageScrollChanged, false, pageScrollsResult)
    }

    /**
     * Calls the drag-state hook only when the state actually changes.
     */
    fun setIsBeingDragged(isBeingDragged: Boolean) {
        if (mIsBeingDragged == isBeingDragged) {
            return
        }
        mIsBeingDragged = isBeingDragged
        onPagedViewDragStateChanged(isBeingDragged)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("StackPagedViewEx", "setIsBeingDragged:" + isBeingDragged + "; caller:" + Debug.getCallers(5))
        }
    }

    /**
     * Limits free scrolling to the range between the current overscrolled offset and the
     * opposite scroll bound, if the current offset lies outside the scroll bounds.
     */
    fun setLimitedFreeScroll(isLimitedFreeScroll: Boolean) {
        // Example, left to right with bounds 0 and 3000: an unbounded offset of 3200 lies before
        // the first page, so limited mode keeps 0 as the lower limit and makes 3200 the upper one.
        // Within the bounds, limited mode stays off and both limits are 0.
        val isCurrentBeforeFirstPage =
            if (mIsRtl) mUnboundedOffset < mMinScroll else mUnboundedOffset > mMaxScroll
        val isCurrentAfterLastPage =
            if (mIsRtl) mUnboundedOffset > mMaxScroll else mUnboundedOffset < mMinScroll
        mIsLimitedFreeScroll = isLimitedFreeScroll && (isCurrentBeforeFirstPage || isCurrentAfterLastPage)
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v("StackPagedViewEx",
                "setLimitedFreeScroll isLimitedFreeScroll:" + isLimitedFreeScroll
                        + "; isCurrentBeforeFirstPage:" + isCurrentBeforeFirstPage
                        + "; isCurrentAfterLastPage:" + isCurrentAfterLastPage)
        }
        if (mIsLimitedFreeScroll) {
            mLimitedMinScroll = mMinScroll.toFloat()
            mLimitedMaxScroll = mMaxScroll.toFloat()
            if (isCurrentBeforeFirstPage) {
                if (mIsRtl) {
                    mLimitedMinScroll = mUnboundedOffset
                } else {
                    mLimitedMaxScroll = mUnboundedOffset
                }
            } else if (mIsRtl) {
                mLimitedMaxScroll = mUnboundedOffset
            } else {
                mLimitedMinScroll = mUnboundedOffset
            }
        } else {
            mLimitedMinScroll = 0.0f
            mLimitedMaxScroll = 0.0f
        }
    }

    /**
     * With no transition running the callback runs at once; null clears a pending callback.
     */
    fun setOnPageTransitionEndCallback(onPageTransitionEndCallback: Runnable?) {
        if (mIsPageInTransition || onPageTransitionEndCallback == null) {
            mOnPageTransitionEndCallback = onPageTransitionEndCallback
        } else {
            onPageTransitionEndCallback.run()
        }
    }

    fun setPageSpacing(pageSpacing: Int) {
        mPageSpacing = pageSpacing
        requestLayout()
    }

    /**
     * The velocity must strictly exceed the threshold; easy fling uses the lower easy threshold.
     */
    fun shouldFlingForVelocity(velocity: Int): Boolean {
        val threshold = (if (mAllowEasyFling) mEasyFlingThresholdVelocity else mFlingThresholdVelocity).toFloat()
        return Math.abs(velocity) > threshold
    }

    /**
     * Determine whether the user want to stay on the same page
     */
    open fun shouldReturnToOriginalPageWhenDragged(
        velocity: Int,
        secondaryVelocity: Int,
        totalDelta: Float,
        pageOrientedSize: Int,
        isFling: Boolean
    ): Boolean {
        return Math.abs(totalDelta) > pageOrientedSize * 0.25f &&
                Math.signum(velocity.toFloat()) != Math.signum(totalDelta)
                && isFling
    }

    /**
     * Base versions snap to the nearest page with the default duration; snapBacktoDestination does
     * not use initialScroll here.
     */
    open fun snapToDestinationWithoutFreeScroll() {
        snapToDestination()
    }

    open fun snapToDestination() {
        snapToPage(getDestinationPage(), mPageSnapAnimationDuration)
    }

    open fun snapBacktoDestination(initialScroll: Int) {
        snapToDestination()
    }

    /**
     * Resumes an interrupted scroll towards [targetPage] if its animation has not yet run
     * for its whole duration.
     */
    fun snapContinuationToPage(targetPage: Int, keyData: OverScroller.CommonScrollKeyData): Boolean {
        // Resumes a scroll whose key data says it still had time left: started at 1000 ms with a
        // duration of 400 and now 1250 ms, 150 ms remain. It refuses before the first layout,
        // while the scroller runs, or when the time is used up, and ends the transition again if
        // the scroller cannot resume.
        val duration = keyData.mDuration
        val currentTime = AnimationUtils.currentAnimationTimeMillis()
        if (mFirstLayout) {
            return false
        }
        if (!mScroller.isFinished()) {
            return false
        }
        val elapsed = currentTime - keyData.mStartTime
        if (elapsed >= duration) {
            return false
        }
        mNextPage = validateNewPage(targetPage)
        awakenScrollBars((duration - elapsed).toInt())
        pageBeginTransition()
        return if (mScroller.startContinuationScroll(keyData)) {
            invalidate()
            true
        } else {
            pageEndTransition()
            false
        }
    }

    /** Snaps to [whichPage] in the default snap duration. */
    fun snapToPage(whichPage: Int): Boolean = snapToPage(whichPage, mPageSnapAnimationDuration)

    /** Snaps to [whichPage] over [delta] pixels in [duration] ms, animated. */
    fun snapToPage(whichPage: Int, delta: Int, duration: Int): Boolean =
        snapToPage(whichPage, delta, duration, false)

    /**
     * Snaps to [whichPage] after a drag of [delta] along the primary axis (and [secondaryDelta]
     * across it) released with [velocity]; the timing follows the velocity.
     */
    open fun snapToPageWithVelocity(
        whichPage: Int,
        velocity: Int,
        changeVelocity: Boolean,
        delta: Float,
        secondaryDelta: Float
    ): Boolean = snapToPageWithVelocity(whichPage, velocity, changeVelocity)

    /**
     * Passes the default duration, but the immediate flag makes the scroll jump at once.
     */
    fun snapToPageImmediately(whichPage: Int): Boolean {
        return snapToPage(whichPage, mPageSnapAnimationDuration, true)
    }

    /**
     * Snaps with a duration taken from the release speed. Below mMinFlingVelocity the default
     * duration is used. Otherwise, with half size 540 and delta 1080 the ratio is 1, the distance
     * is 0.233 * 540 + 540 ≈ 666, and at 2000 px/s the duration is round(333) * 4 = 1332 ms.
     * changeVelocity raises the speed to at least mMinSnapVelocity.
     */
    fun snapToPageWithVelocity(whichPage: Int, velocity: Int, changeVelocity: Boolean): Boolean {
        val newPage = validateNewPage(whichPage)
        val halfScreenSize = mOrientationHandler.getMeasuredSize(this) / 2
        val delta = getScrollForPage(newPage) - mOrientationHandler.getPrimaryTrans(this).toInt()
        if (Math.abs(velocity) < mMinFlingVelocity) {
            return snapToPage(newPage, mPageSnapAnimationDuration)
        }
        val distanceRatio = Math.min(1.0f, Math.abs(delta) * 1.0f / (halfScreenSize * 2))
        val distance = distanceInfluenceForSnapDuration(distanceRatio) * halfScreenSize + halfScreenSize
        var absVelocity = Math.abs(velocity)
        if (changeVelocity) {
            absVelocity = Math.max(mMinSnapVelocity, absVelocity)
        }
        // Four times the time needed to cover the distance at the given velocity
        val duration = Math.round(Math.abs(distance / absVelocity) * 1000) * 4
        // The spring snap is only used for the default effect of the launcher itself
        val isDefaultEffect = if (context !is TaskbarActivityContext && context !is TaskbarAllAppsContext
            && context !is RecentsActivity && (context as? ContextWrapper)?.baseContext !is RecentsActivity
        ) {
            EffectSetting.isCurrentDefaultEffect(BaseActivity.fromContext<Launcher>(context))
        } else {
            false
        }
        return if (isDefaultEffect) {
            oplusSnapToPageSpring(newPage, delta, duration, absVelocity)
        } else {
            snapToPage(newPage, delta, duration)
        }
    }

    /**
     * Moves by a delta measured from the unbounded offset, so repeated moves past a bound keep
     * adding up before damping.
     */
    fun transBy(deltaX: Float, deltaY: Float) {
        mOrientationHandler.delegateTransBy(this, mUnboundedOffset, deltaX, deltaY)
    }

    /**
     * Shifts the limited lower edge by the change of the bound: limited -200 with a bound going
     * from 0 to 100 becomes -100.
     */
    fun setMinScroll(minScroll: Int) {
        if (mIsLimitedFreeScroll) {
            mLimitedMinScroll = mLimitedMinScroll - mMinScroll + minScroll
        }
        mMinScroll = minScroll
        if (LogUtils.isLoggableVerbose()) {
            val callers = Debug.getCallers(30)
            LogUtils.v("StackPagedViewEx", "setMinScroll; mIsLimitedFreeScroll:" + mIsLimitedFreeScroll
                    + "; mLimitedMinScroll:" + mLimitedMinScroll
                    + "; mMinScroll:" + mMinScroll + "; caller:" + callers)
        }
    }

    /**
     * Shifts the limited upper edge by the change of the bound, the same way as setMinScroll.
     */
    fun setMaxScroll(maxScroll: Int) {
        if (mIsLimitedFreeScroll) {
            mLimitedMaxScroll = mLimitedMaxScroll - mMaxScroll + maxScroll
        }
        mMaxScroll = maxScroll
        if (LogUtils.isLoggableVerbose()) {
            val callers = Debug.getCallers(30)
            LogUtils.v("StackPagedViewEx", "setMaxScroll; mIsLimitedFreeScroll:" + mIsLimitedFreeScroll
                    + "; mLimitedMaxScroll:" + mLimitedMaxScroll
                    + "; mMaxScroll:" + mMaxScroll + "; caller:" + callers)
        }
    }

    /**
     * Hook with no base behaviour.
     */
    open fun resetStackLayoutTranslationX() {}
    /**
     * Moves the container to (x, y) on the primary and secondary axes. Inside the bounds it leaves
     * limited mode and applies the position through transToInner. Past a bound it clamps or damps
     * the primary offset through computeUnboundedNewPrimaryOffset and applies it through the
     * orientation handler, in either case linking the panorama view to the result.
     */
    fun transTo(x: Float, y: Float) {
        val primaryOffset = mOrientationHandler.getPrimaryValue(x, y)
        val secondaryOffset = mOrientationHandler.getSecondaryValue(x, y)
        mUnboundedOffset = primaryOffset
        val xOffset = mUnboundedOffset
        var outOfLeftBounds = if (mIsRtl) xOffset < mMinScroll else xOffset > mMaxScroll
        var outOfRightBounds = if (mIsRtl) xOffset > mMaxScroll else xOffset < mMinScroll
        if (outOfLeftBounds || outOfRightBounds) {
            val newPrimaryOffset = computeUnboundedNewPrimaryOffset(primaryOffset)
            if (mIsLimitedFreeScroll) {
                mWasInOverScroll = false
                mOrientationHandler.delegateTransTo(this, newPrimaryOffset, secondaryOffset)
            } else {
                // outOfRightBounds now holds whether the previous call was already in overscroll;
                // with an unchanged position that lets the repeated call be skipped.
                outOfRightBounds = mWasInOverScroll
                if (mAllowOverScroll) {
                    mWasInOverScroll = true
                }
                val originPrimaryTrans = mOrientationHandler.getPrimaryValue(mTransX, mTransY)
                val orginSecondaryTrans = mOrientationHandler.getSecondaryValue(mTransX, mTransY)
                if (newPrimaryOffset != originPrimaryTrans || orginSecondaryTrans != secondaryOffset || !outOfRightBounds) {
                    mOrientationHandler.delegateTransTo(this, newPrimaryOffset, secondaryOffset)
                }
            }
            linkPanoramaViewTrans(newPrimaryOffset, secondaryOffset)
        } else {
            setLimitedFreeScroll(false)
            mWasInOverScroll = false
            transToInner(x, y)
            linkPanoramaViewTrans(x, y)
        }
        // Outside stack layout subclasses also hear about the raw requested position.
        if (!CommonSettingsValueProxy.isStackLayout()) {
            onRecentsScrollTo(x, y)
        }
    }

    /**
     * Stores the new translation first, so interceptOffsetUpdate can stop the child updates while
     * the stored values still change. Outside stack layout each child gets its page offset plus
     * the translation. In stack layout each child gets a z order, a primary offset from
     * computeRealTransX or computeRealTransY, and the plain translation on the other axis.
     */
    fun transToInner(x: Float, y: Float) {
        val originTransX = mTransX
        val originTransY = mTransY
        mTransX = x
        mTransY = y
        if (interceptOffsetUpdate(x, y, originTransX, originTransY)) {
            return
        }
        val stackLayout = CommonSettingsValueProxy.isStackLayout()
        val childCount = childCount
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            if (child is LayoutOffsetableView && SIMPLE_SCROLL_LOGIC.shouldIncludeView(child as View)) {
                var offsetX: Float
                var offsetY: Float
                if (!stackLayout) {
                    val stackChildLayoutParams = if (mPageLayoutOffsets != null) mPageLayoutOffsets!![index] else null
                    if (stackChildLayoutParams != null) {
                        // Alpha is left alone for a task view that is not drawing its content.
                        val needSetAlpha = !(child is OplusTaskViewImpl && !child.dispatchDrawVisible)
                        val childview = child as LayoutOffsetableView
                        childview.setLayoutOffsetX(stackChildLayoutParams.mLayoutOffsetX + mTransX, needSetAlpha)
                        childview.setLayoutOffsetY(stackChildLayoutParams.mLayoutOffsetY + mTransY, needSetAlpha)
                    }
                } else {
                    // The old stacked translations are read before computeRealTrans may change
                    // them, so updateSingleAxisOffset can tell whether they moved.
                    val oldX: Float
                    val oldY: Float
                    val scale = 100
                    mTransZ = (childCount - index) * scale.toFloat()
                    (child as LayoutOffsetableView).setLayoutOffsetZ(mTransZ)
                    if (child is TaskView) {
                        oldX = (child as TaskView).stackLayoutTranslationX
                        oldY = (child as TaskView).stackLayoutTranslationY
                    } else {
                        oldX = 0f
                        oldY = 0f
                    }
                    if (mOrientationHandler === PagedOrientationHandler.PORTRAIT) {
                        offsetX = mPageLayoutOffsets!![index].mLayoutOffsetX + computeRealTransX(child, index, mPageLayoutOffsets!!)
                        offsetY = mPageLayoutOffsets!![index].mLayoutOffsetY + mTransY
                        val offset = mStackLayoutNextPage - index
                        if (!AppFeatureUtils.enableTaskViewInterruptSpringAnim() && switchToTaskView
                            && this is OplusRecentsViewImpl<*, *> && TaskStackLayoutAlgorithm.mIsTransToStackLayout) {
                            // Only the running task card moves from its snapshot, and only when it
                            // is not the first card.
                            val startIndex = index == (this as OplusRecentsViewImpl<*, *>).getRunningTaskIndex() && (this as OplusRecentsViewImpl<*, *>).getRunningTaskIndex() != 0
                            if (startIndex) {
                                val windowMatrix = (this as OplusRecentsViewImpl<*, *>).windowMatrix
                                // Index 0 of the window matrix is the x scale and index 2 the x
                                // translation; with scale 0.8, width 1000 and translation 50 the
                                // snapshot starts at -0.2 * 500 + 50 = -50.
                                val snapshotStartX = (windowMatrix[0] - 1) * (this as OplusRecentsViewImpl<*, *>).getMeasuredWidth() / 2f + windowMatrix[2]
                                val direction = if (mIsRtl) 1 else -1
                                val xTansFraction = when (offset) {
                                    -2 -> {
                                        -direction * (child.getMeasuredWidth() * 0.30843f)
                                    }
                                    -1 -> {
                                        -direction * (child.getMeasuredWidth() * 0.24436f)
                                    }
                                    0 -> {
                                        0f
                                    }
                                    1 -> {
                                        direction * (child.getMeasuredWidth() * 0.85188f)
                                    }
                                    else -> {
                                        -direction * (child.getMeasuredWidth() * 0.35f)
                                    }
                                }
                                // The card moves from its snapshot position towards its stacked
                                // position as the translation runs from the switch start to the
                                // target page; the stacked translation is subtracted because
                                // updateChildLayoutOffset works with layout offsets.
                                offsetX = InterpolateUtils.interpolateOffset(
                                    mTransX,
                                    transAtSwitchToTaskView,
                                    (mStackLayoutNextPage * direction * child.getMeasuredWidth()).toFloat(),
                                    snapshotStartX,
                                    xTansFraction) - (child as TaskView).getStackLayoutTranslationX()
                                val windowMatrix1 = (this as OplusRecentsViewImpl<*, *>).windowMatrix
                                // Vertical start of the snapshot relative to the card's pivot,
                                // from the matrix scale and its y translation at index 5.
                                val windowYToBottom = GeometryUtils.computeScaledOffset(windowMatrix1[0], (this as OplusRecentsViewImpl<*, *>).getMeasuredHeight(), 2f, windowMatrix1[5])
                                val snapshotStartY = windowYToBottom - ((child as TaskView).getPivotY() + (child as TaskView).getTop() - (child as TaskView).mHeader.getMeasuredHeight())
                                offsetY = InterpolateUtils.interpolateOffset(mTransX, transAtSwitchToTaskView, ((child as TaskView).getMeasuredWidth() * (mStackLayoutNextPage * direction)).toFloat(), snapshotStartY, 0f)
                            }
                        }
                    } else {
                        offsetX = mPageLayoutOffsets!![index].mLayoutOffsetX + mTransX
                        offsetY = mPageLayoutOffsets!![index].mLayoutOffsetY + computeRealTransY(child, index, mPageLayoutOffsets!!).toFloat()
                        val offset = mStackLayoutNextPage - index
                        if (!AppFeatureUtils.enableTaskViewInterruptSpringAnim() && switchToTaskView
                            && this is OplusRecentsViewImpl<*, *> && TaskStackLayoutAlgorithm.mIsTransToStackLayout) {
                            val startIndex = index == (this as OplusRecentsViewImpl<*, *>).getRunningTaskIndex() && (this as OplusRecentsViewImpl<*, *>).getRunningTaskIndex() != 0
                            if (startIndex) {
                                val taskView = child as TaskView
                                val windowMatrix = (this as OplusRecentsViewImpl<*, *>).windowMatrix
                                // In landscape the primary axis is y, so the snapshot start uses
                                // the matrix's y translation at index 5.
                                val snapshotStartX = (windowMatrix[0] - 1) * (this as OplusRecentsViewImpl<*, *>).getMeasuredWidth() / 2 + windowMatrix[5]
                                val direction = if (mIsRtl) 1 else -1
                                offsetX = InterpolateUtils.interpolateOffset(mTransY, transAtSwitchToTaskView, (mStackLayoutNextPage * direction * taskView.getMeasuredHeight()).toFloat(), snapshotStartX, 0f)

                                val windowMatrix1 = (this as OplusRecentsViewImpl<*, *>).windowMatrix
                                val windowPivotY = windowMatrix1[2] + windowMatrix1[0] * (getMeasuredHeight() / taskView.getMeasuredHeight()) * getPivotY()
                                val snapshotStartY = windowPivotY - (taskView.getPivotY() + taskView.getTop())
                                val yTransFraction = when (offset) {
                                    -3 -> {
                                        taskView.getMeasuredHeight() * 0.414775f * -direction
                                    }
                                    -2 -> {
                                        taskView.getMeasuredHeight() * 0.336819f * -direction
                                    }
                                    -1 -> {
                                        taskView.getMeasuredHeight() * 0.198572f * -direction
                                    }
                                    0 -> {
                                        0f
                                    }
                                    1 -> {
                                        taskView.getMeasuredHeight() * 0.8677f * direction
                                    }
                                    else -> {
                                        taskView.getMeasuredHeight() * 0.43247f * -direction
                                    }
                                }
                                offsetY = InterpolateUtils.interpolateOffset(mTransY, transAtSwitchToTaskView, (taskView.getMeasuredHeight() * (mStackLayoutNextPage * direction)).toFloat(), snapshotStartY, yTransFraction) - taskView.getStackLayoutTranslationY()
                            }
                        }
                    }
                    // Applied per axis, subject to the change and threshold checks in
                    // updateSingleAxisOffset.
                    updateChildLayoutOffset(child, offsetX, offsetY, oldX, oldY)
                }
            }
        }
        onTransToInner(x, y, originTransX, originTransY)
    }

    /**
     * Decides at ACTION_DOWN whether the touch grabs a moving list. When the scroller is finished
     * or within a third of the paging slop of its end (under 16 px for a slop of 48), no drag
     * starts, and a still-running scroll is settled onto nextPage unless free scroll or the
     * to-recents animation is active. Otherwise a drag starts at once, unless a continuation
     * animation, a grid task touch, a recents animation interrupt or the tile-to-stack spring owns
     * the motion.
     */
    open fun updateIsBeingDraggedOnTouchDown(ev: MotionEvent) {
        val finishedScrolling = abs(mScroller.finalX - mScroller.currX) < mPageSlop / 3 ||
            mScroller.isFinished
        val activity: BaseQuickstepLauncher? = Launcher.ACTIVITY_TRACKER.createdActivity as com.android.launcher.Launcher?
        val appTransitionManager: QuickstepTransitionManager? = activity?.appTransitionManager
        val toHomeAnimRecord: AnimationRecord? = appTransitionManager?.getToRecentsAnimRecord()
        val set: MultiAnimatorSet? = toHomeAnimRecord?.getAnimatorSet()
        val isRecentsAnimRunning = activity != null && appTransitionManager != null && toHomeAnimRecord != null && set != null && set.isRunning

        if (finishedScrolling) {
            setIsBeingDragged(false)
            if (!mScroller.isFinished && !mFreeScroll && !isRecentsAnimRunning) {
                setCurrentPage(nextPage)
                pageEndTransition()
            }
        } else if (!AppSwipeToRecentContinuationHelper.isContinuationScrollAnimRunning()
            && !GridTouchDelegate.isHandlingGridTaskViewTouch
            && !VirtualBtnToRecentContinuationHelper.isContinuationFocusToNextPageAnimRunning()
            && !shouldInterruptRecentsAnim(this)
            && getInterruptSpringCtrl().tileToStackSpringAnim?.isRunning() != true) {
            resetMoveSpringAnim()
            setIsBeingDragged(true)
        }
        BooleanInfoLogAndAppender.logInfo("StackPagedViewEx",
            LogMessageBuilder.build("updateIsBeingDraggedOnTouchDown mIsBeingDragged= ", mIsBeingDragged,
                " finishedScrolling= ", finishedScrolling, ", toRecentsAnimRunning:"), isRecentsAnimRunning
        )
    }

    /**
     * Lower bound first, then upper, each shifting the limited range by its own change.
     */
    open fun updateMinAndMaxScrollX() {
        setMinScroll(computeMinScroll())
        setMaxScroll(computeMaxScroll())
    }

    /**
     * Builds and fills a new offsets array only when the stored one does not match the children;
     * returns whether it did.
     */
    open fun updatePageLayoutOffsets(): Boolean {
        var updated = false
        if (!pageScrollsInitialized()) {
            val newPageLayoutParams: Array<StackChildLayoutParams> = Array(childCount) { StackChildLayoutParams() }
            LogUtils.i("StackPagedViewEx", "updatePageLayoutOffsets: ")
            updated = true
            getPageOffsets(newPageLayoutParams, true, SIMPLE_SCROLL_LOGIC)
            mPageLayoutOffsets = newPageLayoutParams
        }
        return updated
    }

    /**
     * Turns any page request into a usable page: first walked into the scroll bounds, then clamped
     * to the children, then aligned to its panel. In stack layout on the move to stack without a
     * navigation bar, page 0 becomes 1 when the first task holds the special-list package.
     */
    fun validateNewPage(newPage: Int): Int {
        val valuePage = ensureWithinScrollBounds(newPage)
        var newPage = Utilities.boundToRange(valuePage, 0, pageCount - 1)
        if (panelCount > 1) {
            newPage = getLeftmostVisiblePageForIndex(newPage)
        }
        // This page has been modified only when CommonSettingsValueProxy.isStackLayout()
        if (newPage == 0 && CommonSettingsValueProxy.isStackLayout()
            && TaskStackLayoutAlgorithm.mIsTransToStackLayout) {
            if (!DisplayController.hasNavigationBar()) {
                val child = (this@StackPagedViewEx).getChildAt(0)
                if (child is TaskView) {
                    val task: Task? = (child as TaskView).getTask()
                    if (task != null && OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(task)) {
                        newPage = 1
                    }
                }
            }
        }
        return newPage
    }

    /**
     * Hook that applies a card's scale, dim and alphas; the base does nothing.
     */
    open fun updateScaleDimAlpha(taskView: TaskView, scale: Float, dimAlpha: Float, alpha: Float, titleAlpha: Float, menuBtnAlpha: Float) {}

    /**
     * A task view's scale, thumbnail dim, alpha and title alpha as one animated value; the menu
     * button fades with the title.
     */
    val mScaleDimAlphaProperty: android.util.Property<TaskView, FloatArray> =
        object : android.util.Property<TaskView, FloatArray>(FloatArray::class.java, "scaleDimAlpha") {
            // The scale is divided by the alignment scale so an animation that starts from get()
            // starts at the card's own scale; missing thumbnail or header values read as 0.
            override fun get(tv: TaskView): FloatArray = floatArrayOf(
                tv.scaleX / tv.alignmentScaleX, tv.thumbnail?.dimAlpha ?: 0f,
                tv.stableAlpha, tv.mHeader?.titleAlpha ?: 0f
            )

            override fun set(tv: TaskView, values: FloatArray) {
                updateScaleDimAlpha(tv, values[0], values[1], values[2], values[3], values[3])
            }
        }

    /**
     * Stops the scroller and tells the hook. Keeping mNextPage (false) lets a caller that sets a
     * new target reuse it; true clears it and ends the transition if nothing else is moving.
     */
    fun abortScrollerAnimation(resetNextPage: Boolean) {
        mScroller.abortAnimation()
        onScrollerAnimationAborted()
        if (resetNextPage) {
            mNextPage = -1
            pageEndTransition()
        }
    }

    /**
     * Base version picks the page nearest the anchor for the given scroll.
     */
    open fun getDestinationPage(primaryScroll: Int): Int = getPageNearestToAnchorOfScreen(primaryScroll)

    /**
     * Sets the page with validation, scroll update and listener call; an overridePrevPage of -1
     * reports the current page as the previous one. An empty view without a panorama layout only
     * has its scroller stopped.
     */
    fun setCurrentPage(currentPage: Int, overridePrevPage: Int) {
        if (!mScroller.isFinished) {
            abortScrollerAnimation(true)
        }
        if (childCount == 0 && !isPanoramaLayoutVisible()) {
            return
        }
        val previousPage = if (overridePrevPage == -1) mCurrentPage else overridePrevPage
        mCurrentPage = validateNewPage(currentPage)
        mCurrentScrollOverPage = mCurrentPage
        updateCurrentPageScroll()
        notifyPageSwitchListener(previousPage)
        invalidate()
    }

    /**
     * Re-applies nextPage when the page scrolls changed and the scroller is idle, or when forced,
     * so a layout during a running snap does not cut it short; returns whether it did.
     */
    fun setCurrentPageIfNeed(
        pageScrollChanged: Boolean,
        forceUpdate: Boolean,
        pageScrollsResult: PagedView.PageScrollsResult?
    ): Boolean {
        val isTrans = mScroller.isFinished
        if (LogUtils.isLoggableDebug()) {
            val logBuilder = StringBuilder()
                .append("setCurrentPageIfNeed mScroller.isFinished=")
                .append(isTrans)
                .append(",pageScrollChanged=")
                .append(pageScrollChanged)
                .append(",forceUpdate=")
                .append(forceUpdate)
            if (pageScrollsResult != null) {
                logBuilder
                    .append(",orientationChange=")
                    .append(pageScrollsResult.orientationChange)
            }
            LogUtils.i(this.javaClass.simpleName, logBuilder.toString())
        }

        if ((mScroller.isFinished && pageScrollChanged) || forceUpdate) {
            setCurrentPage(nextPage)
            return true
        }

        return false
    }

    /**
     * Snaps to the given page using the default snap animation duration.
     *
     * @param immediate whether we should snap immediately, or animate.
     * @return whether scrolling was started.
     */
    fun snapToPage(
        immediate: Boolean,
        page: Int,
    ): Boolean {
        // Uses the ValueAnimator overload below, which moves the container directly without
        // mScroller.
        return snapToPage(immediate, page, mPageSnapAnimationDuration)
    }

    /**
     * Runs the drag on a copy of the event mapped back through the inverse matrix while a
     * continuation animation transforms the view. Every branch that does not return early ends by
     * returning true.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val hasPanorama = getPanoramaLayoutChildCount() > 0
        if (getChildCount() <= 0 && !hasPanorama) return false
        var trimmedEvent = MotionEvent.obtain(ev)
        // While a continuation animation transforms this view, map the event back through the inverse matrix
        if ((AppSwipeToRecentContinuationHelper.isAppSwipeToRecentContinuationRunning() ||
                    VirtualBtnToRecentContinuationHelper.isContinuationScaleAnimRunning())
            && !hasIdentityMatrix()
        ) {
            val matrix = Matrix()
            getInverseMatrix().invert(matrix)
            trimmedEvent.transform(matrix)
        }

        acquireVelocityTrackerAndAddMovement(trimmedEvent)
        when (trimmedEvent.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                // Records bit 0x200 of the original event's edge flags on each down.
                if (ev.edgeFlags and 0x200 != 0) {
                    beingDraggingByInject = true
                } else {
                    beingDraggingByInject = false
                }
                val primaryScroll = mOrientationHandler.getPrimaryScroll(this)
                var logBuilder = StringBuilder()
                    .append("onTouchEvent(), DOWN, [")
                    .append(trimmedEvent.x).append(", ")
                    .append(trimmedEvent.y)
                    .append("], ")
                    .append("primaryScroll=").append(primaryScroll)
                logBuilder.append(", mNextPage=")
                    .append(mNextPage)
                logBuilder.append(" childCount=").append(childCount)
                    .append(" currentPage=").append(mCurrentPage)
                LogUtils.i("StackPagedViewEx", logBuilder.toString())
                isHandleMoveEvent = true
                updateIsBeingDraggedOnTouchDown(trimmedEvent)

                // Checked after the drag state was updated, so the view may already count as
                // dragging when it gives the touch away.
                if (isInterceptPageViewTouchEvent(trimmedEvent)) {
                    LogUtils.i("StackPagedViewEx", "onTouchEvent: isInterceptPageViewTouchEvent")
                    return false
                }
                // If being flinged and user touches, stop the fling. isFinished
                // will be false if being flinged.
                if (!mScroller.isFinished) {
                    if (!AppSwipeToRecentContinuationHelper.isContinuationScrollAnimRunning() &&
                        !VirtualBtnToRecentContinuationHelper.isContinuationFocusToNextPageAnimRunning() &&
                        !shouldInterruptRecentsAnim(this) &&
                        !shouldPreserveCardFirstScrollerOnSwipeUpHandFollow(this)
                    ) {
                        // Keeps mNextPage, so the interrupted target stays known to nextPage.
                        abortScrollerAnimation(false)
                    }
                }

                // Remember where the motion event started

                mDownMotionX = trimmedEvent.x
                mDownMotionY = trimmedEvent.y
                mDownMotionPrimary = mOrientationHandler.getPrimaryDirection(trimmedEvent, 0)
                mLastMotion = mDownMotionPrimary
                mLastMotionRaw = mOrientationHandler.getPrimaryDirectionRaw(trimmedEvent, 0)
                mDownMotionSecondary = mOrientationHandler.getSecondaryDirection(trimmedEvent, 0)
                mTotalMotion = 0f
                mAllowEasyFling = false
                velocityInSpecialCondition = 0
                deltaInSpecialCondition = 0f
                mActivePointerId = trimmedEvent.getPointerId(0)
                // A touch that grabbed a moving list continues the page transition as a drag.
                if (mIsBeingDragged) {
                    pageBeginTransition()
                }
                isLastSnapWithVelocity = false
            }

            MotionEvent.ACTION_MOVE -> {
                // Before a drag, moves only test the slop; returning true keeps the stream coming
                // here.
                if (!mIsBeingDragged) {
                    determineScrollingStart(trimmedEvent)
                    return true
                }
                // Scroll to follow the motion event
                val pointerIndex = trimmedEvent.findPointerIndex(mActivePointerId)
                if (pointerIndex == -1) return true
                val x = trimmedEvent.getX(pointerIndex)
                val y = trimmedEvent.getY(pointerIndex)
                val primary = mOrientationHandler.getPrimaryValue(x, y)
                val deltaY = primary - mLastMotion
                mTotalMotion += abs(deltaY.toDouble()).toFloat()
                // The scale is truncated to Int; below 1 it becomes 0 and the step is used
                // unscaled, and a scale of 2.5 divides by 2.
                val pageScale = mOrientationHandler.getPrimaryScale(this).toInt()
                val displacement = if (pageScale != 0) deltaY / pageScale else deltaY
                mLastMotion = primary
                mLastMotionRaw = mOrientationHandler.getPrimaryDirectionRaw(trimmedEvent, pointerIndex)
                if ((displacement == 0f)) {
                    awakenScrollBars()
                } else {
                    if(isInterceptPageViewTouchEvent(trimmedEvent)) {
                        LogUtils.i("StackPagedViewEx", "onTouchEvent ACTION_MOVE isInterceptPageViewTouchEvent: true")
                        return false
                    }
                    // A step above 300 px is dropped and the event is not consumed.
                    if (abs(displacement) > 300){
                        LogUtils.i("StackPagedViewEx", "onTouchEvent ACTION_MOVE, maybe coordinate direction changed, ignore this delta")
                        return false
                    }
                    if (canScrollByTouch()) {
                        // Subclasses using an absolute scroll X take the raw step themselves and
                        // skip the spring.
                        if (isUseAbsoluteScrollX()) {
                            onSwipeUpScrollXChanged(displacement.roundToInt())
                            return true
                        }
                        abortScrollIfNeed()
                        // Moves the spring's target; the spring then moves the container in
                        // increments through touchScrollProperty.
                        mTargetScrollDelta += displacement
                        mMoveSpringAnim.animateToFinalPosition(mTargetScrollDelta)
                        if (mOrientationHandler === PagedOrientationHandler.LANDSCAPE) {
                            onSwipeUpScrollXChanged(0)
                        }
                        val tileToStackSpringAnim: RecentTaskListSpringAnim? =
                            getInterruptSpringCtrl().tileToStackSpringAnim
                        isTransByDuringTileToStackAnim =
                            tileToStackSpringAnim != null && tileToStackSpringAnim.isRunning()
                    } else {
                        // With touch scrolling disabled the step is only reported.
                        notifyCurrentScrollChange(displacement.roundToInt(), true)
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                // Cancelling drops any part of the drag the spring had not yet applied.
                if (mMoveSpringAnim.isRunning()) {
                    mMoveSpringAnim.cancel()
                }
                val primaryScroll = mOrientationHandler.getPrimaryScroll(this)
                val upLogBuilder = StringBuilder()
                    .append("onTouchEvent(), UP, [")
                    .append(trimmedEvent.x).append(", ")
                    .append(trimmedEvent.y)
                    .append("], currentPage=").append(mCurrentPage)
                    .append(", pageScroll=").append(getScrollForPage(mCurrentPage))
                    .append(", scroll=").append(primaryScroll)
                    .append(", mIsBeingDragged=").append(mIsBeingDragged)
                LogUtils.i("StackPagedViewEx", upLogBuilder.toString())
                isHandleMoveEvent = false
                isLastSnapWithVelocity = false
                if (isInterceptPageViewTouchEvent(trimmedEvent)) {
                    LogUtils.i("StackPagedViewEx", "onTouchEvent ACTION_UP isInterceptPageViewTouchEvent=true")
                    return false
                }
                if (this is OplusRecentsViewImpl<*, *>) {
                    val pendingPage = getScrollForPage(mCurrentPage)
                    val oplusRecentsPageImpl = this
                    LogUtils.i(
                        "StackPagedViewEx",
                        "onTouchEvent: primaryScroll=${primaryScroll}pageScroll=$pendingPage"
                    )
                    // A scroll beyond the current page's scroll clears the go-home-from-task-view
                    // flag.
                    if (primaryScroll > pendingPage) {
                        oplusRecentsPageImpl.setNeedGoHomeFromTaskView(false)
                    }
                }
                if (mIsBeingDragged) {
                    val pointerIndex = trimmedEvent.findPointerIndex(mActivePointerId)
                    if (pointerIndex == -1) return true
                    val upTouchEventPrimaryDirection = mOrientationHandler.getPrimaryDirection(
                        trimmedEvent,
                        pointerIndex
                    )
                    val velocityTracker = mVelocityTracker
                    var velocity = primaryVelocity
                    val secondaryPrimaryVelocity = mOrientationHandler.getSecondaryVelocity(velocityTracker, mActivePointerId)
                        .toInt()
                    var delta = upTouchEventPrimaryDirection - mDownMotionPrimary
                    // Tablet mouse: a release with under half a pixel of its own movement takes
                    // the velocity saved at the pointer handover, and the saved delta is always
                    // added.
                    if (this is RecentsView<*, *> && trimmedEvent.isFromSource(InputDevice.SOURCE_MOUSE) && AppFeatureUtils.isTablet()) {
                        LogUtils.i("StackPagedViewEx", "ACTION_UP, delta=$delta, velocity=$velocity, deltaInSpecialCondition=$deltaInSpecialCondition, velocityInSpecialCondition=$velocityInSpecialCondition")
                        if (abs(delta) < 0.5f) {
                            velocity = velocityInSpecialCondition
                        }
                        delta += deltaInSpecialCondition
                    }
                    var secondaryDelta = mOrientationHandler.getSecondaryDirection(
                        trimmedEvent,
                        pointerIndex
                    ) - mDownMotionSecondary
                    val pageScroll = getCurrentPageOrExtra()
                    if (pageScroll == null) {
                        Log.e(
                            "StackPagedViewEx",
                            "current page was null. this should not happen. mCurrentPage: $mCurrentPage"
                        )
                        return true
                    }

                    val pageSize = mOrientationHandler.getMeasuredSize(pageScroll)
                    val pageScale = mOrientationHandler.getPrimaryScale(this)
                    val pageScaledSize = (pageSize * pageScale).toInt()
                    val isSignificantMove: Boolean =
                        isSignificantMove(abs(delta.toDouble()).toFloat(), pageScaledSize)
                    mTotalMotion += abs(
                        (upTouchEventPrimaryDirection - mLastMotion).toDouble()
                    ).toFloat()
                    // A fling needs enough total motion (or easy fling) and a speed above the
                    // threshold: with a paging slop of 48, 60 px of motion at a passing speed
                    // counts.
                    val isFling: Boolean =
                        (mAllowEasyFling || mTotalMotion > mPageSlop) && shouldFlingForVelocity(velocity)
                    // "Upper page" means the next higher index: left to right that is a negative
                    // delta or velocity, right to left a positive one.
                    val isDeltaToUpperPage = (if (mIsRtl) (delta > 0) else (delta < 0))
                    val isVelocityToUpperPage = (if (mIsRtl) (velocity > 0) else (velocity < 0))
                    val allowFlingWhenFreeScroll = allowFlingWhenFreeScroll()
                    val upStateLogBuilder = StringBuilder()
                        .append("onTouchEvent UP, mFreeScroll: ").append(mFreeScroll)
                        .append(", isFling: ").append(isFling)
                        .append(", isDeltaToUpperPage: ").append(isDeltaToUpperPage)
                        .append(", isVelocityToUpperPage: ").append(isVelocityToUpperPage)
                        .append(", delta: ").append(delta)
                        .append(", velocity: ").append(velocity)
                        .append(", isSignificantMove: ").append(isSignificantMove)
                        .append(", allowFlingWhenFreeScroll: ").append(allowFlingWhenFreeScroll)
                    LogUtils.i("StackPagedViewEx", upStateLogBuilder.toString())

                    // Free scroll: snap back into the bounds, or fling with springs and settle on
                    // the page under the fling's end.
                    if (mFreeScroll) {
                        if (!mScroller.isFinished) {
                            abortScrollerAnimation(true)
                        }
                        val initialOffset = mOrientationHandler.getPrimaryTrans(this).toInt()
                        val minOffset = mMinScroll
                        val maxOffset = mMaxScroll
                        val finalPos: Int
                        val logBuilder = StringBuilder()
                            .append("ACTION_UP ")
                            .append("isDeltaToUpperPage: ").append(isDeltaToUpperPage)
                            .append(", isVelocityToUpperPage: ").append(isVelocityToUpperPage)
                            .append(", isFling: ").append(isFling)
                            .append(", minOffset: ").append(minOffset)
                            .append(", maxOffset: ").append(maxOffset)
                            .append(", initialOffset: ").append(initialOffset)
                        LogUtils.i("StackPagedViewEx", logBuilder.toString())
                        if (shouldSpringBackForOverscroll(isFling, initialOffset, isDeltaToUpperPage)
                        ) {
                            val currentScrollOffset = mUnboundedOffset
                            // The nearer violated bound is the target: above mMaxScroll springs
                            // back to it, anything else to mMinScroll.
                            val finalScrollOffset = if (initialOffset > maxOffset) maxOffset else minOffset
                            val newDelta = finalScrollOffset - mUnboundedOffset
                            finalPos = finalScrollOffset
                            val springLogBuilder = StringBuilder()
                                .append("ACTION_UP springback, initialScroll=").append(
                                    initialOffset
                                )
                                .append(", mUnboundedOffset=").append(mUnboundedOffset)
                                .append(", finalPos=").append(finalPos)
                                .append(", newDelta=").append(newDelta)
                            LogUtils.i("StackPagedViewEx", springLogBuilder.toString())
                            mScroller.startBackSpring(
                                currentScrollOffset.toInt(),
                                newDelta.toInt(),
                                velocity
                            )
                            mNextPage = getPageNearestToAnchorOfScreen(finalPos)
                        } else if (allowFlingWhenFreeScroll()) {
                            mScroller.flingSpringPrepare(
                                initialOffset,
                                velocity,
                                minOffset,
                                maxOffset,
                                getOverDistance()
                            )
                            // Unless subclasses let the fling end anywhere, its end is moved to
                            // the scroll of the chosen page.
                            mNextPage = calcFinalPageForSpringFling(
                                mScroller.finalX, delta.toInt(), isDeltaToUpperPage, velocity
                            )
                            var newFinalX = mScroller.finalX
                            if (!needScrollToAnywhere()) {
                                newFinalX = getScrollForPage(mNextPage)
                            }
                            mScroller.finalX = newFinalX
                            extendDurationOnFling()

                            val flingLogBuilder = StringBuilder()
                                .append("ACTION_UP fling, ")
                                .append("mNextPage: ").append(mNextPage).append(", ")
                                .append("newFinalX: ").append(newFinalX)
                            LogUtils.i("StackPagedViewEx", flingLogBuilder.toString())
                            val areAnimatorsEnabled = ValueAnimator.areAnimatorsEnabled()
                            // With animators disabled or zero velocity the prepared fling is not
                            // started.
                            if (velocity != 0 && areAnimatorsEnabled) {
                                mScroller.flingSpring()
                            }
                        }
                        notifySfAnimatingIfNeed()
                        invalidate()
                    } else {
                        // Paged mode: a significant move or a fling away from the upper page goes
                        // one page down, one towards it goes one page up, unless
                        // shouldReturnToOriginalPage keeps the current page. Left to right on page
                        // 2 with a 1000 px page, a +500 drag without a fling goes to page 1.
                        val shouldReturnToOriginalPage = shouldReturnToOriginalPageWhenDragged(
                            velocity,
                            secondaryPrimaryVelocity,
                            delta,
                            pageScaledSize,
                            isFling
                        )
                        var targetPage = 0
                        if (((isSignificantMove && !isDeltaToUpperPage && !isFling) ||
                                    (isFling && !isVelocityToUpperPage)) &&
                            mCurrentPage > 0
                        ) {
                            // The snap waits for runOnPageScrollsInitialized, so it targets
                            // offsets that match the children.
                            runOnPageScrollsInitialized(Runnable {
                                targetPage = if (shouldReturnToOriginalPage) mCurrentPage else mCurrentPage - 1
                                snapToPageWithVelocity(targetPage, velocity, isFling, delta, secondaryDelta)
                            })
                            isLastSnapWithVelocity = true
                        } else if (((isSignificantMove && isDeltaToUpperPage && !isFling) ||
                                    (isFling && isVelocityToUpperPage)) &&
                            mCurrentPage < childCount - 1
                        ) {
                            runOnPageScrollsInitialized(Runnable {
                                targetPage = if (shouldReturnToOriginalPage) mCurrentPage else mCurrentPage + 1
                                snapToPageWithVelocity(targetPage, velocity, isFling, delta, secondaryDelta)
                            })
                            isLastSnapWithVelocity = true
                        } else {
                            // With no neighbour chosen it snaps to the nearest page, except while
                            // the swipe handler simulates a slide from the back.
                            val oplusSwipeUpHandler: AbsSwipeUpHandler<*, *, *>? = this.oplusSwipeUpHandler
                            if (oplusSwipeUpHandler == null || !oplusSwipeUpHandler.isSimulateSlideFromBack()) {
                                runOnceOnNonPendingApplyLoadPlan(Runnable {
                                    snapToDestination()
                                })
                            }
                        }
                    }
                    onScrollInteractionEnd()
                }
                // Reached also when no drag was running.
                resetTouchState()
            }

            MotionEvent.ACTION_CANCEL -> {
                if (mMoveSpringAnim.isRunning()) {
                    mMoveSpringAnim.cancel()
                }
                // A cancelled drag snaps to the nearest page or just ends the transition, as
                // allowSnapWhenCancelEvent chooses; a drag the page view intercepts gets neither.
                val forceSnap = allowSnapWhenCancelEvent()
                isHandleMoveEvent = false
                var scrollForPage = mOrientationHandler.getPrimaryScroll(this)
                val isInterceptPageEvent = isInterceptPageViewTouchEvent(trimmedEvent)
                val isBeingDragged = mIsBeingDragged
                val pageCount = this.pageCount
                val logBuilder = StringBuilder()
                    .append("onTouchEvent(), CANCEL, ")
                    .append("mIsBeingDragged: ").append(isBeingDragged)
                    .append(", allowSnapWhenCancelEvent: ").append(forceSnap)
                    .append(", pageCount: ").append(pageCount)
                    .append(", primaryScroll: ").append(scrollForPage)
                    .append(", isInterceptPageViewTouchEvent=")
                    .append(isInterceptPageEvent)
                LogUtils.i("StackPagedViewEx", logBuilder.toString())
                if (mIsBeingDragged && !isInterceptPageEvent) {
                    if (forceSnap) {
                        runOnPageScrollsInitialized(Runnable {
                            snapToDestination()
                        })
                    } else {
                        this.pageEndTransition()
                    }
                    onScrollInteractionEnd()
                }
                resetTouchState()
            }

            MotionEvent.ACTION_POINTER_UP -> {
                LogUtils.i("StackPagedViewEx", "onTouchEvent(), APOINTER_UP, mIsBeingDragged=$mIsBeingDragged")
                // The velocity tracker is released after the handover, so the next move starts a
                // fresh history.
                onSecondaryPointerUp(trimmedEvent)
                releaseVelocityTracker()
            }

            // Action code 254 starts a scroll with the easy fling threshold, unless the recents
            // animation is being interrupted.
            254 -> if (!shouldInterruptRecentsAnim(this)) {
                determineScrollingStart(trimmedEvent)
                mAllowEasyFling = true
            }
        }

        return true
    }

    /**
     * Damped overscroll through the shared helper, using the free scroll flag and the recents
     * damping factor.
     */
    open fun getOverScrollAmount(amount: Float, max: Int): Int {
        return OplusOverScroll.dampedScroll(
            amount, max, mFreeScroll, OplusOverScroll.getRecentsOverScrollDampFactor()
        )
    }

    /**
     * Does nothing unless forced; then it sets the page with a listener call, reporting the
     * current page as the previous one.
     */
    fun setCurrentPageForce(targetPage: Int, force: Boolean) {
        if (!force) return
        DisplayDensityLogger.log(targetPage, "setCurrentPageForce: force to ", TAG)
        setCurrentPage(targetPage, -1)
    }

    /**
     * Travels from the current translation to the validated page's scroll.
     */
    @JvmOverloads
    fun snapToPage(whichPage: Int, duration: Int, immediate: Boolean = false): Boolean {
        val validPage = validateNewPage(whichPage)
        return snapToPage(
            validPage,
            getScrollForPage(validPage) - mOrientationHandler.getPrimaryTrans(this).toInt(),
            duration,
            immediate
        )
    }

    /**
     * Calculate [TaskView] layout offsets
     * @param outOffsets calculated result, push the result to array
     * @param layoutChildren true update TaskView layout offset
     * @param includeViewLogic which child view to be layout
     * @return true if layout sub elements changed
     */
    open fun getPageOffsets(
        outOffsets: Array<StackChildLayoutParams>,
        layoutChildren: Boolean,
        includeViewLogic: ComputePageScrollsLogic
    ): Boolean {
        // Offsets stay zero until a child is included.
        var result = false
        val childCount = childCount
        var offsetSizePrimary = 0
        var index = 0
        val size = Point()
        var piPos: Point? = null
        val isRtl = mIsRtl
        val extraTransForPanoramaLayout = getExtraTransForPanoramaLayout()
        if (LogUtils.isLoggableVerbose() && extraTransForPanoramaLayout != 0) {
            LogUtils.v(TAG, "getPageOffsets: extraTransForPanoramaLayout: $extraTransForPanoramaLayout")
        }
        for (i in 0 until childCount) {
            // i indexes the output array while index counts only included children, so a GONE
            // child keeps its old entry and the next visible child gets the next layout position.
            val view = getChildAt(i)!!
            if (!includeViewLogic.shouldIncludeView(view)) continue

            // The anchor is computed from the first included child and reused for all, unless each
            // task may have its own width.
            if (piPos == null || PanoramaUtil.supportTaskAdaptiveWidth()) {
                mPageSize.set(view.measuredWidth, view.measuredHeight)
                size.set(view.measuredWidth, view.measuredHeight)
                piPos = mOrientationHandler.getPageLayoutAnchorPos(this, mInsets, isRtl, size)
                // Moves the anchor by the panorama layout's extra translation, outward in the
                // reading direction.
                piPos.x += (if (isRtl) -1 else 1) * extraTransForPanoramaLayout
            }
            val taskPos = getPageStartOffset(piPos)

            val layoutOffsets = mOrientationHandler.getChildLayoutOffsets(
                index, size, mPageSpacing, isRtl, mIsGridLayout, taskPos, mCurrentPage, view,
                TaskStackLayoutAlgorithm.mIsTransToStackLayout, offsetSizePrimary
            )

            // Running primary size of the children placed so far, passed to the next
            // getChildLayoutOffsets call.
            offsetSizePrimary += mOrientationHandler.getPrimaryValue(size.x, size.y)
            // Any entry that differs from its previous value makes the result true.
            if (!result && (outOffsets[i].mLayoutOffsetX != layoutOffsets.x.toFloat() ||
                        outOffsets[i].mLayoutOffsetY != layoutOffsets.y.toFloat())
            ) {
                result = true
            }
            outOffsets[i].mLayoutOffsetX = layoutOffsets.x.toFloat()
            outOffsets[i].mLayoutOffsetY = layoutOffsets.y.toFloat()

            // Every child gets the same rectangle at the anchor; its place in the list comes only
            // from the layout offsets.
            if (layoutChildren) {
                val x = piPos.x
                val y = piPos.y
                // align the layout bound with piPos
                view.layout(x, y, x + size.x, y + size.y)

                // Offsets are not written while a tile/stack transition animation runs, so the
                // animation keeps control of the cards.
                if (view is OplusTaskViewImpl && !getInterruptSpringCtrl().isTileOrStackTransitionAnimRunning()) {
                    if (CommonSettingsValueProxy.isStackLayout()) {
                        val originLayoutOffsetX = view.layoutOffsetX
                        val originLayoutOffsetY = view.layoutOffsetY
                        if (mOrientationHandler == PagedOrientationHandler.PORTRAIT) {
                            view.setLayoutOffsetX(
                                layoutOffsets.x + computeRealTransX(
                                    view,
                                    i,
                                    outOffsets
                                )
                            )
                            view.setLayoutOffsetY(layoutOffsets.y + mTransY)
                            view.completeAlignmentTransIfNeed(
                                view.layoutOffsetX, originLayoutOffsetX, true, false
                            )
                        } else {
                            view.setLayoutOffsetX(layoutOffsets.x + mTransX)
                            view.setLayoutOffsetY(
                                layoutOffsets.y + computeRealTransY(
                                    view,
                                    i,
                                    outOffsets
                                ).toFloat()
                            )
                            view.completeAlignmentTransIfNeed(
                                view.layoutOffsetY, originLayoutOffsetY, false, true
                            )
                        }
                        // z order as in transToInner: earlier cards sit above later ones.
                        mTransZ = (childCount - i) * 100f
                        view.setLayoutOffsetZ(mTransZ)
                    } else {
                        view.setLayoutOffsetX(layoutOffsets.x + mTransX)
                        view.setLayoutOffsetY(layoutOffsets.y + mTransY)
                    }
                }
            }
            index++
        }
        // Stores the orientation check before storing the new handler, so isOrientationChanged
        // compares against the handler of the previous pass.
        mPreviousPageScrollsResult.update(result, isOrientationChanged(), mOrientationHandler)
        return result
    }

    /**
     * Same as the three-argument overload; the grid flag is not read here.
     */
    fun getPageScrolls(
        outPageScrolls: IntArray,
        layoutChildren: Boolean,
        scrollLogic: ComputePageScrollsLogic,
        isGridLayout: Boolean
    ): Boolean {
        if (outPageScrolls.size != childCount) {
            LogUtils.e(TAG, "getPageScrolls size not matched with child count!")
            return false
        }
        var result: Boolean
        val childCount = outPageScrolls.size
        val pageLayoutOffsets = Array(childCount) { StackChildLayoutParams() }
        result = getPageOffsets(pageLayoutOffsets, layoutChildren, scrollLogic)

        for (i in outPageScrolls.indices) {
            outPageScrolls[i] = getPrimaryOffset(pageLayoutOffsets[i]).toInt()
        }
        return result
    }

    /**
     * Core animated snap. Before the first layout it only sets the page. Otherwise it validates
     * the target, records it as mNextPage, starts the transition if the move takes time, and
     * starts the scroller from the current translation by delta. With immediate it runs one
     * computeScroll at once and ends the transition. It returns whether the target lies a non-zero
     * distance away.
     */
    open fun snapToPage(whichPage: Int, delta: Int, duration: Int, immediate: Boolean): Boolean {
        if (mFirstLayout) {
            setCurrentPage(whichPage)
            return false
        }
        var mWhichPage = validateNewPage(whichPage)
        mNextPage = mWhichPage
        if (isRecentsAnimRunning()) {
            mInterruptAnimNextPage = mNextPage
        }

        // For task dismiss, set the page immediately.
        if (this is OplusRecentsViewImpl<*, *> && immediate && this.snapImmediatelyByTaskDismiss) {
            val prePage = mCurrentPage
            mCurrentPage = mWhichPage
            mCurrentScrollOverPage = mWhichPage
            mNextPage = -1
            notifyPageSwitchListener(prePage)
        }

        awakenScrollBars(duration)
        // Immediate snaps use 0 ms; otherwise a zero duration becomes the distance in pixels as
        // milliseconds.
        var logDuration = if (immediate) 0 else duration
        if (!immediate && duration == 0) {
            logDuration = Math.abs(delta)
        }

        if (logDuration != 0) {
            pageBeginTransition()
        }

        if (!mScroller.isFinished()) {
            // Keeps mNextPage, which now holds the new target.
            abortScrollerAnimation(false)
        }

        if (AppSwipeToRecentContinuationHelper.isAppSwipeToRecentContinuationRunning()) {
            AppSwipeToRecentContinuationHelper.setContinuationScrollTargetPage(mNextPage)
        }

        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG, "snapToPage whichPage: ${mWhichPage}, " +
                        "delta: ${delta}, " +
                        "primaryScroll: ${mOrientationHandler.getPrimaryTrans(this)}, " +
                        "duration: $logDuration, " +
                        "immediate: $immediate, " +
                        "callers: ${Debug.getCallers(10)}"
            )
        }
        // Reset before the increment so the counter cannot overflow.
        if (snapPageGeneration.get() == Int.MAX_VALUE) {
            snapPageGeneration.set(0)
        }
        snapPageGeneration.incrementAndGet()

        mScroller.startScroll(
            (mOrientationHandler.getPrimaryTrans(this)).toInt(), 0, delta, 0, logDuration
        )
        if (immediate) {
            computeScroll()
            pageEndTransition()
        }
        invalidate()

        return Math.abs(delta) > 0
    }
    /**
     * Created on first use; stiffness 1500 with damping ratio 1 follows the drag without bouncing.
     */
    private val mMoveSpringAnim: SpringAnimation by lazy {
        SpringAnimation(this, touchScrollProperty).apply {
            val springForceConfig = SpringForce()
            springForceConfig.setStiffness(1500.0F)
            springForceConfig.setDampingRatio(1.0F)
            spring = springForceConfig
            setMinimumVisibleChange(0.1F)
        }
    }

    /**
     * Computes a child's real X translation in the stack layout, including the quick-switch
     * and special-menu cases.
     */
    fun computeRealTransX(
        child: View,
        index: Int,
        pageLayoutOffsets: Array<StackChildLayoutParams>
    ): Float {
        // With interrupt springs the shared path handles the x axis; it returns a Float for that
        // axis.
        if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            return computeRealTransInternal(
                child,
                index,
                pageLayoutOffsets,
                true
            ) as Float
        }
        val xDelta = if (mIsRtl) 1 else -1
        var layoutTrans = 0f
        var stackLayoutTranslation = 0f
        // Stacked start offset per card: width 1000, spacing 40, card 2 gives 308.43 - 2080 =
        // -1771.57, and left to right (xDelta -1) that becomes 1771.57.
        val ratio: Float = when (index) {
            1 -> 0.24436f
            2 -> 0.30843f
            else -> 0.35f
        }
        if (index != 0) {
            layoutTrans = (child.measuredWidth * ratio) - ((child.measuredWidth + pageSpacing) * index)
            stackLayoutTranslation = xDelta * layoutTrans
        }
        val swipeUpHandler = oplusSwipeUpHandler
        val beInterruptByQuickSwitch = swipeUpHandler?.isInterceptByQuickSwitchInButtonNavMode ?: false
        // Not moving to the stack layout and not interrupted by a quick switch, or a single card:
        // the card keeps its stacked start translation and follows the container.
        if ((!TaskStackLayoutAlgorithm.mIsTransToStackLayout && !beInterruptByQuickSwitch) || childCount == 1) {
            (child as? TaskView)?.setStackLayoutTranslationX(stackLayoutTranslation)
            return mTransX
        }
        if (beInterruptByQuickSwitch) {
            return computeQuickSwitchTrans(child, stackLayoutTranslation)
        } else {
            // Clears the quick switch state so a later quick switch starts from fresh values.
            justScrollAfterFirstQuickSwitch = false
            TaskStackLayoutAlgorithm.firstFinalScrollAfterQuickSwitch = 0F
            (child as? TaskView)?.setStackTranslationBeforeQuickSwitch(Float.MIN_VALUE)
            (child as? TaskView)?.setRealTranslationBeforeQuickSwitch(Float.MIN_VALUE)
            // Window animation running: cards move from their stacked places towards
            // mStackLayoutNextPage.
            if (this is RecentsView<*, *> && isWindowAnimationRunning) {
                if (mNextPage != -1) {
                    val runningPkg = runningTaskView?.task?.packageName
                    // With auto focus to the next page supported, a running task at index 0 or
                    // none, more than one page and a current page of at most 0, the target is the
                    // running index (or current page) plus one; otherwise it is mNextPage. A
                    // running task at 0 gives target 1.
                    mStackLayoutNextPage = (
                        if (
                            AppFeatureUtils.isSupportAutoFocusToNextPageInOverviewState() &&
                            runningPkg != null && pageCount > 1 &&
                            (runningTaskIndex == 0 || runningTaskIndex == -1) && currentPage <= 0
                        ) {
                            val curIndex = if (runningTaskIndex >= 0) runningTaskIndex else currentPage
                            curIndex + 1
                        } else {
                            mNextPage
                        }
                    )
                }
                // Target 1 while the current page is past 1 or negative, outside a move to the
                // stack: the card keeps its present offset.
                if (mStackLayoutNextPage == 1 && (currentPage > 1 || currentPage < 0) && !TaskStackLayoutAlgorithm.mIsTransToStackLayout) {
                    LogUtils.w("StackPagedViewEx",
                        "computeRealTransX: mTransX=$mTransX, mStackLayoutNextPage=$mStackLayoutNextPage, " +
                        "runningTaskIndex=$runningTaskIndex, pageCount=$pageCount, currentPage=$currentPage")
                    return (child as? TaskView)?.let { it.layoutOffsetX - pageLayoutOffsets[index].mLayoutOffsetX } ?: 0f
                } else {
                    val distanceFromCenter = mStackLayoutNextPage - index
                    // First frame: the start translation, the special-list state of the first card
                    // and the start scales of the target card and the cards after it are captured;
                    // later frames map from these.
                    if (TaskStackLayoutAlgorithm.mIsFirst[0]) {
                        val offset = mTransX
                        TaskStackLayoutAlgorithm.mFromMin[0] = offset
                        TaskStackLayoutAlgorithm.mIsFirst[0] = false
                        mIsQuickSearchBoxPkg = OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg((this as RecentsView<*, *>).getTaskViewAt(0)?.task)
                        TaskStackLayoutAlgorithm.mScaleFromMin[0] = child.scaleY
                        for (j in TaskStackLayoutAlgorithm.mScaleFromMin.indices) {
                            getChildAt(mStackLayoutNextPage + j)?.let {
                                TaskStackLayoutAlgorithm.mScaleFromMin[j] = it.scaleY
                            }
                        }
                        val runningTaskPkg = (this as RecentsView<*, *>).runningTaskView?.task?.packageName
                        LogUtils.d("StackPagedViewEx",
                            "computeRealTransX: mTransX=$mTransX, distanceFromCenter=$distanceFromCenter, " +
                            "mStackLayoutNextPage=$mStackLayoutNextPage, runningTaskIndex=$runningTaskIndex, " +
                            "runningTaskPkg=$runningTaskPkg, pageCount=$pageCount, currentPage=$currentPage")
                    }
                    if (mIsQuickSearchBoxPkg && !OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg((this as RecentsView<*, *>).getTaskViewAt(0)?.task)) {
                        return (child as TaskView).layoutOffsetX - pageLayoutOffsets[index].mLayoutOffsetX
                    }
                    // Scale that makes the card match the running window, from the matrix x scale,
                    // this view's height, the thumbnail height and this view's scale.
                    val matrixScrollRatio = (this as RecentsView<*, *>).windowMatrix[0] * measuredHeight / (child as TaskView).thumbnail.height / scaleX
                    var interpolator: Interpolator = Interpolators.DEACCEL_0_55
                    val currentPageLoction = xDelta * mStackLayoutNextPage * child.measuredWidth * 1.0f
                    val mFromMinLocation = TaskStackLayoutAlgorithm.mFromMin[0]
                    val scale: Float
                    // Starting at or past the target position with a navigation bar present uses
                    // the special menu tap path.
                    if ((mFromMinLocation * xDelta >= xDelta * currentPageLoction) && DisplayController.hasNavigationBar()) {
                        return getTransValOfSpecialMenuTap(child, xDelta, index, pageLayoutOffsets)
                    }
                    // With no running task and a start at or past the target, the card takes no
                    // real translation and only its stacked translation is eased.
                    if ((this as RecentsView<*, *>).runningTaskView == null && mFromMinLocation * xDelta >= xDelta * currentPageLoction && child is OplusTaskViewImpl) {
                        child as OplusTaskViewImpl
                        child.updateTaskViewSizeAndAlphaInDynamic()
                        if (mCurrentPage != mNextPage) {
                            val stackTrans = Utilities.mapToRange(mTransX, TaskStackLayoutAlgorithm.mFromMin[0], xDelta * mStackLayoutNextPage * child.measuredWidth * 1.0f, stackLayoutTranslation, 0.0f, interpolator)
                            (child as TaskView).setStackLayoutTranslationX(stackTrans)
                        }
                        lastTransBeforeQuickSwitch = mTransX
                        child.setStackTranslationBeforeQuickSwitch(child.stackLayoutTranslationX)
                        child.setRealTranslationBeforeQuickSwitch(mTransX - 0f)
                        return 0f
                    } else {
                        // Scale and dim per distance from the target: one card after it rests at
                        // 1.02, the target at 1.0, then 0.96, 0.93 and 0.88473594 with dim 0.1,
                        // 0.2 and 0.2; at distance -3 or less the card is hidden. Distances of 2
                        // and more get no scale update here.
                        if (distanceFromCenter == 1) {
                            interpolator = Interpolators.DEACCEL_0_7
                            if (!switchToTaskView || index != (this as RecentsView<*, *>).runningTaskIndex) {
                                updateScaleDimAlpha(child, 1.02f, 0.0f, 1.0f, 0.0f, 0.0f)
                            } else {
                                scale = Utilities.mapToRange(mTransX, transAtSwitchToTaskView, xDelta * mStackLayoutNextPage * child.measuredWidth * 1.0f, matrixScrollRatio, 1.02f, DE_CELERATE_INTERPOLATOR)
                                updateScaleDimAlpha(child, scale, 0.0f, 1.0f, 0.0f, 1.0f)
                            }
                        } else if (distanceFromCenter == 0) {
                            interpolator = Interpolators.DEACCEL_0_7
                            if (!switchToTaskView || index != (this as RecentsView<*, *>).runningTaskIndex) {
                                val progress = mTransX
                                val start = TaskStackLayoutAlgorithm.mFromMin[0]
                                val end = xDelta * mStackLayoutNextPage * child.measuredWidth * 1.0f
                                val startScale = TaskStackLayoutAlgorithm.mScaleFromMin[0]
                                scale = ErrorLogger2.mapToRange(progress, start, end, startScale, 1.0f)
                                updateScaleDimAlpha(child, scale, 0.0f, 1.0f, 1.0f, 1.0f)
                            } else {
                                scale = Utilities.mapToRange(mTransX, transAtSwitchToTaskView, xDelta * mStackLayoutNextPage * child.measuredWidth * 1.0f, matrixScrollRatio, 1.0f, DE_CELERATE_INTERPOLATOR)
                                updateScaleDimAlpha(child, scale, 0.0f, 1.0f, 0.0f, 1.0f)
                            }
                        } else if (distanceFromCenter == -1) {
                            interpolator = Interpolators.DEACCEL_0_65
                            scale = if (!switchToTaskView || index != (this as RecentsView<*, *>).runningTaskIndex) {
                                val progress = mTransX
                                val start = TaskStackLayoutAlgorithm.mFromMin[0]
                                val end = xDelta * mStackLayoutNextPage * child.measuredWidth * 1.0f
                                val startScale = TaskStackLayoutAlgorithm.mScaleFromMin[1]
                                ErrorLogger2.mapToRange(progress, start, end, startScale, 0.96f)
                            } else {
                                Utilities.mapToRange(mTransX, transAtSwitchToTaskView, xDelta * mStackLayoutNextPage * child.measuredWidth * 1.0f, matrixScrollRatio, 0.96f, DE_CELERATE_INTERPOLATOR)
                            }
                            updateScaleDimAlpha(child, scale, 0.1f, 1.0f, 0.0f, 0.0f)
                        } else if (distanceFromCenter == -2) {
                            interpolator = Interpolators.DEACCEL_0_65
                            scale = if (!switchToTaskView || index != (this as RecentsView<*, *>).runningTaskIndex) {
                                val progress = mTransX
                                val start = TaskStackLayoutAlgorithm.mFromMin[0]
                                val end = xDelta * mStackLayoutNextPage * child.measuredWidth * 1.0f
                                val startScale = TaskStackLayoutAlgorithm.mScaleFromMin[2]
                                ErrorLogger2.mapToRange(progress, start, end, startScale, 0.93f)
                            } else {
                                ErrorLogger2.mapToRange(mTransX, transAtSwitchToTaskView, xDelta * mStackLayoutNextPage * child.measuredWidth * 1.0f, matrixScrollRatio, 0.93f)
                            }
                            updateScaleDimAlpha(child, scale, 0.2f, 1.0f, 0.0f, 0.0f)
                        } else if (distanceFromCenter <= -3) {
                            interpolator = Interpolators.DEACCEL_0_65
                            scale = if (!switchToTaskView || index != (this as RecentsView<*, *>).runningTaskIndex) {
                                val progress = mTransX
                                val start = TaskStackLayoutAlgorithm.mFromMin[0]
                                val end = xDelta * mStackLayoutNextPage * child.measuredWidth * 1.0f
                                val startScale = TaskStackLayoutAlgorithm.mScaleFromMin[3]
                                ErrorLogger2.mapToRange(progress, start, end, startScale, 0.88473594f)
                            } else {
                                ErrorLogger2.mapToRange(mTransX, transAtSwitchToTaskView, xDelta * mStackLayoutNextPage * child.measuredWidth * 1.0f, matrixScrollRatio, 0.88473594f)
                            }
                            updateScaleDimAlpha(child, scale, 0.2f, 0.0f, 0.0f, 0.0f)
                        }
                        // The real translation is eased from the start translation to the ordinary
                        // real translation as the container reaches the target page.
                        val newTransX = Utilities.mapToRange(mTransX, TaskStackLayoutAlgorithm.mFromMin[0], xDelta * mStackLayoutNextPage * child.measuredWidth * 1.0f, TaskStackLayoutAlgorithm.mFromMin[0], getRealTransX(mTransX, xDelta, child, index, pageLayoutOffsets), interpolator)
                        // The stacked translation eases to 0 only while a page change is pending.
                        if (mCurrentPage != mNextPage) {
                            val stackTrans = Utilities.mapToRange(mTransX, TaskStackLayoutAlgorithm.mFromMin[0], xDelta * mStackLayoutNextPage * child.measuredWidth * 1.0f, stackLayoutTranslation, 0.0f, interpolator)
                            (child as TaskView).setStackLayoutTranslationX(stackTrans)
                        }
                        // Saves the state computeQuickSwitchTrans needs if a quick switch
                        // interrupts this animation.
                        lastTransBeforeQuickSwitch = mTransX
                        child.setStackTranslationBeforeQuickSwitch(child.stackLayoutTranslationX)
                        child.setRealTranslationBeforeQuickSwitch(mTransX - newTransX)
                        return newTransX
                    }
                }
            } else {
                // Outside the window animation the first-frame flags are reset so the next
                // animation captures its start again.
                resetStackLayoutTranslationXIfNeeded()
                TaskStackLayoutAlgorithm.mIsFirst[0] = true
                TaskStackLayoutAlgorithm.mIsFirst[1] = true
                TaskStackLayoutAlgorithm.mIsFirst[2] = true
                TaskStackLayoutAlgorithm.mIsFirst[3] = true
                if (!(mIsRtl && mTransX < 0f) && !(!mIsRtl && mTransX > 0f)) {
                    return getRealTransX(mTransX, xDelta, child, index, pageLayoutOffsets)
                }
                // Overscroll past the first page: card 0 follows the pull up to 35 % of its width,
                // card 1 at 1/2.5 up to about 10.6 %, card 2 at 1/3 up to about 4.2 %. Left to
                // right, width 1000 and a pull of 200 give 200, 80 and 41.57.
                val newFactor: Float = when (index) {
                    0 -> -xDelta * (min(abs(mTransX), child.measuredWidth * 0.35f))
                    1 -> -xDelta * (min(abs(mTransX / 2.5f), child.measuredWidth * 0.105639994f))
                    2 -> -xDelta * (min(abs(mTransX / 3.0f), child.measuredWidth * 0.041570008f))
                    else -> 0f
                }
                val childRecentsView = this as? OplusRecentsViewImpl<*, *>
                childRecentsView?.let {
                    // The hidden running tile takes the overscroll offset with no alpha change.
                    if (it.runningTaskTileHidden) {
                        val taskView = child as? OplusStackTaskView
                        taskView?.let { taskView ->
                            if (taskView.taskViewId == it.hiddenTaskId)
                                return newFactor
                        }
                    }
                }
                val offsetX = newFactor + pageLayoutOffsets[index].mLayoutOffsetX
                // Beyond 30.843 % of the width a card fades: alpha = (35 % width - |offset|) /
                // (4.152 % width). Width 1000 and |offset| 330 give about 0.48; values at or under
                // 0.03 become 0. Card 0 fades only its header.
                if (abs(offsetX) > child.measuredWidth * 0.30843f) {
                    if (index != 0) {
                        child as TaskView
                        val alpha = ((child.measuredWidth * 0.35f - abs(offsetX)) / (child.measuredWidth * 0.04152f))
                        child.setStableAlpha(if (alpha > 0.03f) alpha else 0f)
                    } else {
                        child as TaskView
                        val alpha = (child.measuredWidth * 0.35f - abs(offsetX)) / (child.measuredWidth * 0.04152f)
                        child.mHeader.alpha = if (alpha > 0.03f) alpha else 0f
                    }
                } else {
                    child as TaskView
                    val task = child.task
                    // Inside the limit, full alpha returns except for a task being removed; a
                    // header whose show animation has started keeps its own alpha.
                    if (task == null || task.id != RecentsViewAnimUtil.mRemovingTaskId) {
                        child.setStableAlpha(1f)
                        if (child is OplusTaskViewImpl) {
                            val taskHeaderViewAnimation = (child as OplusTaskViewImpl).headerAnimation
                            if (taskHeaderViewAnimation == null || !taskHeaderViewAnimation.isShownStarted()) {
                                (child as OplusTaskViewImpl).mHeader.alpha = 1f
                            }
                        } else {
                            child.mHeader.alpha = 1f
                        }
                    }
                }
                return newFactor
            }
        }
    }


    fun computeRealTransY(
      child: View,
      index: Int,
      pageLayoutOffsets: Array<StackChildLayoutParams>
  ): Double {
      // With interrupt springs the shared path handles the y axis; it returns a Double for that
      // axis.
      if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
          return computeRealTransInternal(child, index, pageLayoutOffsets, false) as Double
      }
      val direction = if (this.mIsRtl) 1 else -1
      // Translation that moves the page from its paged position into the stacked layout
      val computeOldStackLayoutTranslationY = when (index) {
          0 -> {
              0.0f
          }
          // Stacked start offsets on the y axis, four tiers: left to right, height 2000, spacing
          // 40, card 1 starts at -1 * (397.14 - 2040) = 1642.86.
          1 -> {
              direction.toFloat() * (0.198572f * child.measuredHeight - (child.measuredHeight + this.pageSpacing) * index)
          }
          2 -> {
              direction.toFloat() * (0.336819f * child.measuredHeight - (child.measuredHeight + this.pageSpacing) * index)
          }
          3 -> {
              direction.toFloat() * (0.414775f * child.measuredHeight - (child.measuredHeight + this.pageSpacing) * index)
          }
          else -> {
              direction.toFloat() * (0.43247f * child.measuredHeight - (child.measuredHeight + this.pageSpacing) * index)
          }
      }
      var quickSwitchIntercepted = if (oplusSwipeUpHandler?.isInterceptByQuickSwitchInButtonNavMode ?: false) 1 else 0
      val transY = this.mTransY.toDouble()
      // && binds tighter than ||: either no move to the stack and no quick switch, or a single
      // card.
      if (!TaskStackLayoutAlgorithm.mIsTransToStackLayout && quickSwitchIntercepted == 0 || childCount == 1) {
          (child as? TaskView)?.setStackLayoutTranslationY(computeOldStackLayoutTranslationY)
          return transY
      }
      if (quickSwitchIntercepted != 0) {
          return computeQuickSwitchTrans(child, computeOldStackLayoutTranslationY).toDouble()
      }
      this.justScrollAfterFirstQuickSwitch = false
      TaskStackLayoutAlgorithm.firstFinalScrollAfterQuickSwitch = 0.0f
      if (child is TaskView) {
          child.setStackTranslationBeforeQuickSwitch(Float.MIN_VALUE)
      }
      if (child is TaskView) {
          child.setRealTranslationBeforeQuickSwitch(Float.MIN_VALUE)
      }
      if (this is RecentsView<*, *> && isWindowAnimationRunning) {
          if (this.mNextPage != -1) {
              val recentsView = this as RecentsView<*, *>
              val task = recentsView.getRunningTaskView()?.getTask()
              val packageName = task?.packageName
              // Same choice of target as on the x axis: the running index (or current page) plus
              // one under the auto focus conditions, otherwise mNextPage.
              mStackLayoutNextPage = (if (!AppFeatureUtils.isSupportAutoFocusToNextPageInOverviewState() || packageName == null || this.pageCount <= 1 || (recentsView.runningTaskIndex != 0 && recentsView.runningTaskIndex != -1) || this.currentPage > 0) {
                  mNextPage
              } else {
                  (if (recentsView.runningTaskIndex >= 0) recentsView.runningTaskIndex else this.currentPage) + 1
              })
          }
          if (mStackLayoutNextPage == 1 && (this.currentPage > 1 || this.currentPage < 0)) {
              LogUtils.w(
                  "StackPagedViewEx",
                  "computeRealTransY: mTransY=" + this.mTransY + ", mStackLayoutNextPage=" + mStackLayoutNextPage + ", runningTaskIndex=" + (this as RecentsView<*, *>).runningTaskIndex + ", pageCount=" + this.pageCount + ", currentPage=" + this.currentPage
              )
              return if (child is TaskView) (child.layoutOffsetY - pageLayoutOffsets[index].mLayoutOffsetY).toDouble() else 0.0
          }
          // First frame of the animation: remember the start translation and the start scales
          if (TaskStackLayoutAlgorithm.mIsFirst[1]) {
              TaskStackLayoutAlgorithm.mFromMin[1] = this.mTransY
              TaskStackLayoutAlgorithm.mIsFirst[1] = false
              mIsQuickSearchBoxPkg = OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg((this as RecentsView<*, *>).getTaskViewAt(0)?.task)
              TaskStackLayoutAlgorithm.mScaleFromMin[0] = child.scaleY
              val size = TaskStackLayoutAlgorithm.mScaleFromMin.size
              // A missing card skips its slot, which keeps its previous start scale.
              for (i in 0 until size) {
                  TaskStackLayoutAlgorithm.mScaleFromMin[i] = (getChildAt(mStackLayoutNextPage + i)?.scaleY
                      ?: continue)
              }
          }
          if (mIsQuickSearchBoxPkg && !OplusSpecialListHelper.getInstance()
                  .isQuickSearchBoxPkg((this as RecentsView<*, *>).getTaskViewAt(0)?.task)
          ) {
              return ((child as TaskView).layoutOffsetY - pageLayoutOffsets[index].mLayoutOffsetY).toDouble()
          }
          val relativeIndex = mStackLayoutNextPage - index
          val windowMatrix =
              (this as RecentsView<*, *>).windowMatrix[0] * (this.measuredHeight.toFloat())
          val thumbnail = (child as TaskView).getThumbnail()
          // Start scale that makes the running card match the window.
          val scaleX = (windowMatrix / thumbnail.getHeight()) / this.scaleX
          val measuredHeight =
              ((child.measuredHeight * mStackLayoutNextPage * direction).toFloat()) * 1.0f
          if (TaskStackLayoutAlgorithm.mFromMin[1] * direction.toFloat() >= measuredHeight * direction.toFloat() && DisplayController.hasNavigationBar()) {
              return getTransValOfSpecialMenuTap(child, direction, index, pageLayoutOffsets).toDouble()
          }
          // Scale, dim and alpha depend on the page's position relative to the next page
          when {
              // Resting values per distance: 1.02, 1.0, 0.96, 0.9216, 0.88473594 and 0.84934646,
              // with dim rising to 0.2 and the alpha dropping to 0.2 at distance -3 and 0 beyond.
              // The running task card starts from the window-matched scale instead of the captured
              // one.
              relativeIndex == 1 -> {
                  if (switchToTaskView && index == (this as RecentsView<*, *>).runningTaskIndex) {
                      updateScaleDimAlpha(
                          child,
                          Utilities.mapToRange(
                              this.mTransY,
                              this.transAtSwitchToTaskView,
                              (child.measuredHeight * mStackLayoutNextPage * direction).toFloat() * 1.0f,
                              scaleX,
                              1.02f,
                              DE_CELERATE_INTERPOLATOR
                          ),
                          0.0f,
                          1.0f,
                          0.0f,
                          1.0f
                      )
                  } else {
                      updateScaleDimAlpha(child, 1.02f, 0.0f, 1.0f, 1.0f, 0.0f)
                  }
              }
              relativeIndex == 0 -> {
                  if (switchToTaskView && index == (this as RecentsView<*, *>).runningTaskIndex) {
                      updateScaleDimAlpha(
                          child,
                          Utilities.mapToRange(
                              this.mTransY,
                              this.transAtSwitchToTaskView,
                              (child.measuredHeight * mStackLayoutNextPage * direction).toFloat() * 1.0f,
                              scaleX,
                              1.0f,
                              DE_CELERATE_INTERPOLATOR
                          ),
                          0.0f,
                          1.0f,
                          0.0f,
                          1.0f
                      )
                  } else {
                      updateScaleDimAlpha(
                          child,
                          ErrorLogger2.computeScaledValue(
                              this.mTransY,
                              TaskStackLayoutAlgorithm.mFromMin[1],
                              (child.measuredHeight * mStackLayoutNextPage * direction).toFloat() * 1.0f,
                              TaskStackLayoutAlgorithm.mScaleFromMin[0],
                              1.0f
                          ),
                          0.0f,
                          1.0f,
                          1.0f,
                          1.0f
                      )
                  }
              }
              relativeIndex == -1 -> {
                  if (switchToTaskView && index == (this as RecentsView<*, *>).runningTaskIndex) {
                      updateScaleDimAlpha(
                          child,
                          Utilities.mapToRange(
                              this.mTransY,
                              this.transAtSwitchToTaskView,
                              (child.measuredHeight * mStackLayoutNextPage * direction).toFloat() * 1.0f,
                              scaleX,
                              0.96f,
                              DE_CELERATE_INTERPOLATOR
                          ),
                          0.1f,
                          1.0f,
                          0.0f,
                          0.0f
                      )
                  } else {
                      updateScaleDimAlpha(
                          child,
                          ErrorLogger2.computeScaledValue(
                              this.mTransY,
                              TaskStackLayoutAlgorithm.mFromMin[1],
                              (child.measuredHeight * mStackLayoutNextPage * direction).toFloat() * 1.0f,
                              TaskStackLayoutAlgorithm.mScaleFromMin[1],
                              0.96f
                          ),
                          0.1f,
                          1.0f,
                          0.0f,
                          0.0f
                      )
                  }
              }
              relativeIndex == -2 -> {
                  if (switchToTaskView && index == (this as RecentsView<*, *>).runningTaskIndex) {
                      updateScaleDimAlpha(
                          child,
                          ErrorLogger2.computeScaledValue(
                              this.mTransY,
                              this.transAtSwitchToTaskView,
                              (child.measuredHeight * mStackLayoutNextPage * direction).toFloat() * 1.0f,
                              scaleX,
                              0.9216f
                          ),
                          0.2f,
                          1.0f,
                          0.0f,
                          0.0f
                      )
                  } else {
                      updateScaleDimAlpha(
                          child,
                          ErrorLogger2.computeScaledValue(
                              this.mTransY,
                              TaskStackLayoutAlgorithm.mFromMin[1],
                              (child.measuredHeight * mStackLayoutNextPage * direction).toFloat() * 1.0f,
                              TaskStackLayoutAlgorithm.mScaleFromMin[2],
                              0.9216f
                          ),
                          0.2f,
                          1.0f,
                          0.0f,
                          0.0f
                      )
                  }
              }
              relativeIndex == -3 -> {
                  if (switchToTaskView && index == (this as RecentsView<*, *>).runningTaskIndex) {
                      updateScaleDimAlpha(
                          child,
                          ErrorLogger2.computeScaledValue(
                              this.mTransY,
                              this.transAtSwitchToTaskView,
                              (child.measuredHeight * mStackLayoutNextPage * direction).toFloat() * 1.0f,
                              scaleX,
                              0.88473594f
                          ),
                          0.2f,
                          0.2f,
                          0.0f,
                          0.0f
                      )
                  } else {
                      updateScaleDimAlpha(
                          child,
                          ErrorLogger2.computeScaledValue(
                              this.mTransY,
                              TaskStackLayoutAlgorithm.mFromMin[1],
                              (child.measuredHeight * mStackLayoutNextPage * direction).toFloat() * 1.0f,
                              TaskStackLayoutAlgorithm.mScaleFromMin[3],
                              0.88473594f
                          ),
                          0.2f,
                          0.2f,
                          0.0f,
                          0.0f
                      )
                  }
              }
              relativeIndex <= -4 -> {
                  if (switchToTaskView && index == (this as RecentsView<*, *>).runningTaskIndex) {
                      updateScaleDimAlpha(
                          child,
                          ErrorLogger2.computeScaledValue(
                              this.mTransY,
                              this.transAtSwitchToTaskView,
                              (child.measuredHeight * mStackLayoutNextPage * direction).toFloat() * 1.0f,
                              scaleX,
                              0.84934646f
                          ),
                          0.2f,
                          0.0f,
                          0.0f,
                          0.0f
                      )
                  } else {
                      updateScaleDimAlpha(child, 0.84934646f, 0.2f, 0.0f, 0.0f, 0.0f)
                  }
              }
          }
          // Eased from the start translation to the ordinary real translation as the container
          // reaches the target page.
          val realTransY = Utilities.mapToRange(
              this.mTransY,
              TaskStackLayoutAlgorithm.mFromMin[1],
              (child.measuredHeight * mStackLayoutNextPage * direction).toFloat() * 1.0f,
              TaskStackLayoutAlgorithm.mFromMin[1],
              getRealTransY(this.mTransY, direction, child, index, pageLayoutOffsets).toFloat(),
              DE_CELERATE_INTERPOLATOR
          ).toDouble()
          // The stacked translation eases to 0 only while a page change is pending.
          if (mCurrentPage != mNextPage) {
              val stackLayoutTranslationY = Utilities.mapToRange(
                  this.mTransY,
                  TaskStackLayoutAlgorithm.mFromMin[1],
                  (child.measuredHeight * mStackLayoutNextPage * direction).toFloat() * 1.0f,
                  computeOldStackLayoutTranslationY,
                  0.0f,
                  DE_CELERATE_INTERPOLATOR
              )
              child.setStackLayoutTranslationY(stackLayoutTranslationY)
          }
          lastTransBeforeQuickSwitch = this.mTransY
          child.setStackTranslationBeforeQuickSwitch(child.getStackLayoutTranslationY())
          child.setRealTranslationBeforeQuickSwitch((this.mTransY - realTransY).toFloat())
          return realTransY
      }
      // Clears the quick switch state and lets the next window animation capture its start values
      // again.
      resetStackLayoutTranslationY()
      TaskStackLayoutAlgorithm.mIsFirst[1] = true
      if ((mIsRtl && mTransY < 0.0f) || (!mIsRtl && mTransY > 0.0f)) {
          // Overscroll pull per card: all of it up to 43.247 % of the height for card 0, then
          // 1/1.5, 1/2.5 and 1/3 with smaller caps. Left to right, height 2000 and a pull of 300
          // give 300, 200, 120 and 35.39.
          val offset: Double = when (index) {
              0 -> -direction.toDouble() * min(abs(mTransY), 0.43247f * child.measuredHeight)
              1 -> -direction.toDouble() * min(abs(mTransY / 1.5f), 0.233898f * child.measuredHeight)
              2 -> -direction.toDouble() * min(abs(mTransY / 2.5f), 0.095651f * child.measuredHeight)
              3 -> -direction.toDouble() * min(abs(mTransY / 3.0f), 0.01769498f * child.measuredHeight)
              else -> 0.0
          }
          val drawScale = offset + pageLayoutOffsets[index].mLayoutOffsetY
          // Fade out pages that are pushed past the top of the stack
          if (abs(drawScale) > child.measuredHeight * 0.414775f) {
              if (index == 0) {
                  val headerAlpha = ((child.measuredHeight * 0.43247f - abs(drawScale.toFloat())) /
                          (child.measuredHeight * 0.01769498f))
                  (child as TaskView).mHeader.alpha = (if (headerAlpha > 0.03f) headerAlpha else 0.0f)
              } else {
                  val stableAlpha = ((child.measuredHeight * 0.43247f - abs(drawScale.toFloat())) /
                          (child.measuredHeight * 0.01769498f))
                  (child as TaskView).setStableAlpha(if (stableAlpha > 0.03f) stableAlpha else 0.0f)
              }
          } else {
              (child as TaskView).setStableAlpha(1.0f)
              if (child is OplusTaskViewImpl) {
                  val taskHeaderViewAnimation = (child as OplusTaskViewImpl).headerAnimation
                  if (taskHeaderViewAnimation == null || !taskHeaderViewAnimation.isShownStarted()) {
                      child.mHeader.alpha = 1.0f
                  }
              } else {
                  child.mHeader.alpha = 1.0f
              }
          }
          return offset
      }
      // In bounds the ordinary real translation applies.
      return getRealTransY(this.mTransY, direction, child, index, pageLayoutOffsets)
  }

    /** The current scroll position: the container's translation along the primary axis. */
    val currentScroll: Int
        get() = mOrientationHandler.getPrimaryTrans(this).toInt()

    /**
     * Returns the position of each page
     */
    fun getPageScrolls(): IntArray? {
        // Primary offset of each page, truncated to Int.
        val positions = mPageLayoutOffsets ?: return null
        val scrolls: IntArray = IntArray(positions.size)
        for (i in positions.indices) {
            scrolls[i] = getPrimaryOffset(positions[i]).toInt()
        }
        return scrolls
    }

    /**
     * Overscroll offset of a card past the first page, with the same ratios and fade rule as
     * computeRealTransX. The hidden running tile and the app-to-recents drag take the offset
     * without any alpha change.
     */
    private fun getOverScrollTransX(
        transX: Float,
        xDelta: Int,
        child: View,
        index: Int,
        pageLayoutOffsets: Array<StackChildLayoutParams>
    ): Float {
        val overScrollFactor = when (index) {
            0 -> -xDelta * min(abs(transX), child.measuredWidth * 0.35f)
            1 -> -xDelta * min(abs(transX / 2.5f), child.measuredWidth * 0.105639994f)
            2 -> -xDelta * min(abs(transX / 3f), child.measuredWidth * 0.041570008f)
            else -> 0f
        }
        if (this is OplusRecentsViewImpl<*, *>) {
            val recentsView = this
            if (recentsView.runningTaskTileHidden
                && child is OplusStackTaskView
                && child.taskViewId == recentsView.hiddenTaskId
            ) {
                return overScrollFactor
            }
        }
        if (isInAppToRecentsDraggingState()) {
            return overScrollFactor
        }
        // Fades once the card's total offset passes 30.843 % of its width; card 0 fades its
        // header, others the whole card.
        val overScrollTransX = pageLayoutOffsets[index].mLayoutOffsetX + overScrollFactor
        if (abs(overScrollTransX) > child.measuredWidth * 0.30843f) {
            if (index == 0) {
                val header = (child as TaskView).mHeader
                val alphaScale = (child.measuredWidth * 0.35f - abs(overScrollTransX)) /
                        (child.measuredWidth * 0.04152f)
                if (alphaScale > 0.03f) {
                    header.alpha = alphaScale
                } else {
                    header.alpha = 0f
                }
            } else {
                val child1 = child as TaskView
                val alphaScale = (child.measuredWidth * 0.35f - abs(overScrollTransX)) /
                        (child.measuredWidth * 0.04152f)
                if (alphaScale > 0.03f) {
                    child1.setStableAlpha(alphaScale)
                } else {
                    child1.setStableAlpha(0f)
                }
            }
        } else {
            val child2 = child as TaskView
            val task: Task? = child2.getTask()
            // Full alpha returns unless the task is being removed; a header whose show animation
            // has started is left alone.
            if (task == null || task.getId() != RecentsViewAnimUtil.mRemovingTaskId) {
                child2.setStableAlpha(1f)
                if (child2 is OplusTaskViewImpl) {
                    val headerAnimation: TaskHeaderViewAnimation? = child2.headerAnimation
                    if (headerAnimation != null && headerAnimation.isShownStarted()) {
                        return overScrollFactor
                    }
                }
                child2.mHeader.alpha = 1.0f
            }
        }
        return overScrollFactor
    }

    /**
     * Landscape counterpart of getOverScrollTransX with the vertical ratios; indices past 3 stay
     * at 0.
     */
    private fun getOverScrollTransY(
        transY: Float,
        yDelta: Int,
        child: View,
        index: Int,
        pageLayoutOffsets: Array<StackChildLayoutParams>
    ): Double {
        var overScrollFactor = 0.0
        when (index) {
            0 -> {
                overScrollFactor =
                    -yDelta * min(abs(transY), child.measuredHeight * 0.43247f).toDouble()
            }
            1 -> {
                overScrollFactor =
                    -yDelta.toDouble() * min(abs(transY / 1.5f), child.measuredHeight * 0.233898f)
            }
            2 -> {
                overScrollFactor = -yDelta.toDouble() * min(abs(transY / 2.5f), child.measuredHeight * 0.095651f)
            }
            3 -> {
                overScrollFactor = -yDelta.toDouble() * min(abs(transY / 3f), child.measuredHeight * 0.01769498f)
            }
        }
        if (this is OplusRecentsViewImpl<*, *>) {
            val recentsView = this
            if (recentsView.runningTaskTileHidden
                && child is OplusStackTaskView
                && child.taskViewId == recentsView.hiddenTaskId
            ) {
                return overScrollFactor
            }
        }
        if (isInAppToRecentsDraggingState()) {
            return overScrollFactor
        }
        val overScrollTransY = pageLayoutOffsets[index].mLayoutOffsetY + overScrollFactor
        // Fades once the total offset passes 41.4775 % of the height; card 0 fades its header,
        // others the whole card.
        if (abs(overScrollTransY) > child.measuredHeight * 0.414775f) {
            if (index == 0) {
                val header = (child as TaskView).mHeader
                val alphaScale = (child.measuredHeight * 0.43247f - abs(overScrollTransY.toFloat())) /
                        (child.measuredHeight * 0.01769498f)
                if (alphaScale > 0.03f) {
                    header.alpha = alphaScale
                } else {
                    header.alpha = 0f
                }
            } else {
                val child1 = child as TaskView
                val alphaScale = (child.measuredHeight * 0.43247f - abs(overScrollTransY.toFloat())) /
                        (child.measuredHeight * 0.01769498f)
                if (alphaScale > 0.03f) {
                    child1.setStableAlpha(alphaScale)
                } else {
                    child1.setStableAlpha(0f)
                }
            }
        } else {
            val child2 = child as TaskView
            // In bounds the card gets full alpha, and its header too unless its show animation has
            // started.
            child2.setStableAlpha(1f)
            if (child2 is OplusTaskViewImpl) {
                val headerAnimation: TaskHeaderViewAnimation? = child2.headerAnimation
                if (headerAnimation != null && headerAnimation.isShownStarted()) {
                    return overScrollFactor
                }
            }
            child2.mHeader.alpha = 1.0f
        }
        return overScrollFactor
    }

    /**
     * Moves the container to the page with a linear ValueAnimator over duration ms instead of
     * mScroller. The distance is fixed when it starts, neither mNextPage nor mCurrentPage changes,
     * and it always returns true.
     */
    fun snapToPage(
        isGridLayout: Boolean,
        whichPage: Int,
        duration: Int
    ): Boolean {
        val newX = getScrollForPage(validateNewPage(whichPage))
        val delta = newX - mOrientationHandler.getPrimaryTrans(this).toInt()
        val va = ValueAnimator.ofFloat(0f, 1f)
        va.duration = duration.toLong()
        va.interpolator = Interpolators.LINEAR
        va.addUpdateListener { animation: ValueAnimator ->
            snapToPageUpdate(delta, this, animation)
        }
        va.start()
        return true
    }

    /** The share of the grid snap's delta already applied. */
    private var mSnapUpdateLastFraction = 0f

    /**
     * Moves [view] by the part of [delta] that [animation] advanced since its last frame, so
     * the snap ends exactly [delta] pixels away from where it started.
     */
    private fun snapToPageUpdate(delta: Int, view: StackPagedViewEx, animation: ValueAnimator) {
        val fraction = animation.animatedValue as Float
        // A new run or a restart starts again from fraction 0.
        if (animation.currentPlayTime == 0L || fraction < mSnapUpdateLastFraction) {
            mSnapUpdateLastFraction = 0f
        }
        // Only the fraction added since the last frame is applied: delta 300 going from 0.2 to 0.5
        // moves 90 px, and the steps add up to the whole delta.
        val step = delta * (fraction - mSnapUpdateLastFraction)
        mSnapUpdateLastFraction = fraction
        view.mOrientationHandler.setPrimary(view, PagedOrientationHandler.STACK_CONTAINER_TRANS_BY, step)
    }

    /**
     * Snap that also refreshes the recents view's swipe shift end value.
     */
    open fun snapToPage(whichPage: Int, duration: Int, overScroller: OverScroller) : Boolean{
        return snapToPage(whichPage, duration, false, overScroller)
    }

    open fun snapToPage(
        whichPage: Int,
        duration: Int,
        immediate: Boolean,
        overScroller: OverScroller
    ): Boolean {
        val validatedPage = validateNewPage(whichPage)
        val newX = getScrollForPage(validatedPage)
        // The distance is measured from the primary scroll rather than the translation.
        val delta = newX - mOrientationHandler.getPrimaryScroll(this)
        var snapResult = snapToPage(validatedPage, delta, duration, immediate)
        if (this is OplusRecentsViewImpl<*, *>) {
            val recentsView = this
            // A recents view implementation also updates its swipe shift end value from the gap to
            // the next page and the running task's target scale.
            recentsView.updateSwipeShiftEndVal(
                recentsView.getDiffBetweenRunningAndNextPage(),
                recentsView.getTargetRunningTaskScale()
            )
        }
        return snapResult
    }

    /**
     * Abstract members the recents view supplies; the interrupt spring controller is read on
     * almost every translation pass.
     */
    abstract fun currentDelegate(): IRecentsViewDelegate

    abstract fun getLaunchingTaskViewId(): Int

    abstract fun setLaunchingTaskViewId(taskViewId: Int)

    abstract fun isInAppToRecentsDraggingState(): Boolean

    abstract fun isGestureAnimationStarted(): Boolean

    abstract fun isToRecentsAnimationRunning(): Boolean

    /**
     * Property form of getInterruptSpringCtrl; each read calls the getter again.
     */
    @get:JvmName("interruptSpringCtrlProp")
    val interruptSpringCtrl: TaskViewInterruptSpringAnimController get() = getInterruptSpringCtrl()

    abstract fun getInterruptSpringCtrl(): TaskViewInterruptSpringAnimController
}

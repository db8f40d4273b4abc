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
import androidx.dynamicanimation.animation.i_2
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
    interface ComputePageScrollsLogic {
        fun shouldIncludeView(view: View): Boolean
    }

    @JvmField
    protected var mFirstLayout: Boolean = true

    @JvmField
    var mFreeScroll: Boolean = false
    private var mIsLimitedFreeScroll: Boolean = false
    private var mLimitedMinScroll: Float = 0f
    private var mLimitedMaxScroll: Float = 0f

    @JvmField
    @ViewDebug.ExportedProperty(category = "launcher")
    var mMinScroll: Int = 0

    @JvmField
    @ViewDebug.ExportedProperty(category = "launcher")
    var mMaxScroll: Int = 0

    @ViewDebug.ExportedProperty(category = "launcher")
    private var mTransX: Float = 0f

    @ViewDebug.ExportedProperty(category = "launcher")
    private var mTransY: Float = 0f

    @ViewDebug.ExportedProperty(category = "launcher")
    private var mTransZ: Float = 0f

    @ViewDebug.ExportedProperty(category = "launcher")
    private var mUnboundedOffset: Float = 0f

    @JvmField
    @ViewDebug.ExportedProperty(category = "launcher")
    var mIsRtl: Boolean = false

    @JvmField
    @ViewDebug.ExportedProperty(category = "launcher")
    protected var mCurrentPage: Int = 0

    @ViewDebug.ExportedProperty(category = "launcher")
    private var mNextPage: Int = INVALID_PAGE

    private var mInterruptAnimNextPage: Int = INVALID_PAGE
    private var mStackLayoutNextPage: Int = INVALID_PAGE

    @JvmField
    var mPageSpacing: Int = 45

    lateinit var mOrientationHandler: PagedOrientationHandler
    private lateinit var mOnPageScrollsInitializedCallbacks: ArrayList<Runnable>

    @JvmField
    var mCurrentPageScrollDiff: Int = 0

    @JvmField
    protected var mAllowOverScroll: Boolean = false

    private var mActivePointerId: Int = 0

    private lateinit var mPageLayoutOffsets: Array<StackChildLayoutParams>

    private lateinit var mPageSize: Point

    @JvmField
    var mIsPageInTransition: Boolean = false

    lateinit var mInsets: Rect
    private var mPageSnapAnimationDuration: Int = 0

    private lateinit var mTmpIntPair: IntArray

    private lateinit var mPreviousPageScrollsResult: PagedView.PageScrollsResult

    private var mIsLayoutValid: Boolean = false

    @JvmField
    var mIsBeingDragged: Boolean = false

    private lateinit var touchScrollProperty: TouchScrollProperty

    private lateinit var mMoveSpringAnimDelegate: Lazy<i_2>

    private lateinit var snapPageGeneration: AtomicInteger

    private var mLastMotion = 0f
    private var mLastMotionRaw = 0f

    private lateinit var requestLayoutRunnableList: CopyOnWriteArrayList<Runnable>

    @JvmField
    protected var mDownMotionX: Float = 0f

    @JvmField
    protected var mDownMotionY: Float = 0f

    private var mDownMotionPrimary: Float = 0f
    private var mDownMotionSecondary: Float = 0f

    @JvmField
    protected var mScrollUpX: Float = 0f
    private var mTotalMotion: Float = 0f

    private var mIsGridLayout: Boolean = false

    lateinit var mScroller: OverScroller
    private var mOnPageTransitionEndCallback: Runnable? = null

    private var mWasInOverScroll: Boolean = false

    private var mCurrentSpringScroll: Float = 0f
    var overScrollAmount: Float = 0f
        private set
    private var mTouchSlop: Int = 0
    private var mPageSlop: Int = 0
    private var mMinFlingVelocity: Int = 0
    private var mMinSnapVelocity: Int = 0

    private var mCurrentScrollOverPage: Int = 0
    private var mAllowEasyFling: Boolean = false
    private var mMaximumVelocity: Int = 0
    private var mFlingThresholdVelocity: Int = 0
    private var mEasyFlingThresholdVelocity: Int = 0

    private var mIsQuickSearchBoxPkg: Boolean = false
    private var mVelocityTracker: VelocityTracker? = null
    private var lastTransBeforeQuickSwitch: Float = 0f
    private var justScrollAfterFirstQuickSwitch: Boolean = false
    private var isLastSnapWithVelocity: Boolean = false
    private var velocityInSpecialCondition: Int = 0
    private var deltaInSpecialCondition: Float = 0f
    private var forceUpdateCurrentPage: Boolean = false
    private var beingDraggingByInject: Boolean = false
    private var isDragScrollWhenRecentsAnim: Boolean = false
    private var isLastFocusedOnTaskView: Boolean = false
    private var isTransByDuringTileToStackAnim: Boolean = false
    private var isWindowAnimationRunning: Boolean = false
    private var switchToHome: Boolean = false
    private var switchToRecents: Boolean = false
    private var switchToTaskView: Boolean = false
    private var transAtSwitchToTaskView: Float = 0f
    private var isInitialized: Boolean = false

    init {
        initialize()
        setFocusable(false)
    }

    private fun callRequestLayoutRunnable() {
        val itr = requestLayoutRunnableList.iterator()
        while (itr.hasNext()) {
            val requestLayoutRunnable = itr.next()
            requestLayoutRunnable.run()
        }
        // The list is cleared after all runnables run, so each queued runnable fires once per
        // request. The copy-on-write list lets runnables be added while iterating.
        requestLayoutRunnableList.clear()
    }

    private fun acquireVelocityTrackerAndAddMovement(ev: MotionEvent) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain()
        }
        // The tracker is created lazily and reused across events until it is released elsewhere.
        val velocityTracker = mVelocityTracker!!
        velocityTracker.addMovement(ev)
    }

    fun getPageCount(): Int {
        return 0
    }

    open fun getPageAt(index: Int): View? {
        return null
    }

    fun getPageSpacing(): Int {
        return mPageSpacing
    }

    fun getNextPage(): Int {
        // While no snap is pending, the next page is the current page.
        return if (mNextPage == INVALID_PAGE) mCurrentPage else mNextPage
    }

    private fun getMMoveSpringAnim(): i_2 {
        return mMoveSpringAnimDelegate.value
    }

    private fun getNeighbourPageIndices(direction: Int): IntSet {
        val panelCount = getPanelCount()
        val nextPage = getNextPage()
        val pageIndex = when (direction) {
            FOCUS_LEFT -> {
                nextPage - panelCount
            }

            FOCUS_RIGHT -> {
                nextPage + panelCount
            }

            else -> {
                // Only horizontal focus directions have neighbouring pages. Up, down, forward and
                // backward yield an empty set, so no focusables are added.
                return IntSet()
            }
        }

        val validatedPageIndex = validateNewPage(pageIndex)

        // If there are no more pages to focus towards this (focus), this function clamps the pageIndex
        // value to the current page, which would have been initially calculated before focus changed.
        // So, if (pageIndex == nextPage), then we've reached an edge and should do nothing.
        return if (validatedPageIndex == nextPage) IntSet() else getPageIndices(validatedPageIndex)
    }

    @ViewDebug.ExportedProperty(category = "launcher")
    fun getPanelCount(): Int {
        return 1
    }

    private fun getPageIndices(pageIndex: Int): IntSet {
        val leftmostPage = getLeftmostVisiblePageForIndex(pageIndex)
        val indices = IntSet()
        val panelCount = getPanelCount()
        val pageCount = getPageCount()
        // The range is half-open, covering panelCount pages from the leftmost one. The range is
        // cut short at pageCount so that a partly filled last panel yields fewer indices.
        for (i in leftmostPage..<leftmostPage + panelCount) {
            if (i >= pageCount) break
            indices.add(i)
        }
        return indices
    }

    fun getLeftmostVisiblePageForIndex(pageIndex: Int): Int {
        // Integer division rounds down to the start of the panel group. With panelCount = 2, index
        // 5 gives 4. With the panel count of 1 returned here, it is the index itself.
        return pageIndex / getPanelCount() * getPanelCount()
    }


    private fun getTransValOfSpecialMenuTap(
        currentPageView: View,
        primaryDirection: Int,
        index: Int,
        pageOffsets: Array<StackChildLayoutParams>
    ): Float {
        val isPortrait = mOrientationHandler == PagedOrientationHandler.PORTRAIT

        //get trans
        val trans = mOrientationHandler.getPrimaryTrans(this)
        val trans2 = if (isPortrait) {
            getRealTransX(trans, primaryDirection, currentPageView, index, pageOffsets)
        } else {
            getRealTransY(trans, primaryDirection, currentPageView, index, pageOffsets).toFloat()
        }

        val taskViewImpl =
            currentPageView as? OplusTaskViewImpl ?: return trans2

        //updated scale.
        taskViewImpl.updateTaskViewSizeAndAlphaInDynamic()

        //set layout trans to zero
        if (mCurrentPage != mNextPage) {
            taskViewImpl.stackLayoutTranslationX = 0f
            taskViewImpl.stackLayoutTranslationY = 0f
        }

        //save trans before quick switch
        lastTransBeforeQuickSwitch = trans

        // The stack translation is read after it may have been zeroed above. The real translation
        // is saved as the difference between the primary translation and the computed translation.
        taskViewImpl.stackTranslationBeforeQuickSwitch = taskViewImpl.stackLayoutTranslationX
        taskViewImpl.realTranslationBeforeQuickSwitch = trans - trans2
        return trans2
    }

    private fun isVisible(pageIndex: Int): Boolean {
        return getLeftmostVisiblePageForIndex(pageIndex) == mCurrentPage
    }

    private fun setCurrentPageScrollDiff(diff: Int) {
        mCurrentPageScrollDiff += diff
    }

    private fun getPageWidthSize(widthSize: Int): Int {
        // The insets and padding are removed before splitting the width across panels. The padding
        // is then added back so that the page measures as one panel plus its own padding.
        val visiblePages = (widthSize - mInsets.left - mInsets.right - paddingLeft - paddingRight) / getPanelCount()
        return paddingLeft + visiblePages + paddingRight
    }

    fun setAllowOverScroll(allowOverScroll: Boolean) {
        mAllowOverScroll = allowOverScroll
    }

    protected fun snapToPageWithoutScroll(whichPage: Int) {
        // Passing false when the target is already the current page lets the callee skip
        // page-change side effects for a no-op snap.
        scrollToNewPageWithoutMovingPage(whichPage, whichPage != mCurrentPage)
    }

    // We want the duration of the page snap animation to be influenced by the distance that
    // the screen has to travel, however, we don't want this duration to be effected in a
    // purely linear fashion. Instead, we use this method to moderate the effect that the distance
    // of travel has on the overall snap duration.
    private fun distanceInfluenceForSnapDuration(f: Float): Float {
        // Maps the travel fraction f (0..1) onto a sine curve centred on zero. f = 0.5 gives 0,
        // and f = 1 gives sin(0.2356), about 0.233. The influence therefore grows almost linearly
        // near the middle and flattens out at both ends.
        val f2: Float = f - 0.5f
        return sin((0.47123888f * f2).toDouble()).toFloat()
    }

    private fun dispatchPageCountChanged() {
        invalidate()
    }

    // Moves the page towards the scroll bounds until its scroll lies within them.
    private fun ensureWithinScrollBounds(page: Int): Int {
        var newPage = page
        val direction = if (!mIsRtl) 1 else -1
        var currentScroll = getScrollForPage(newPage)
        // Both bounds at zero means they have not been computed yet, for example before the first
        // layout. Clamping against them here would drag every page toward the scroll of 0.
        if (mMinScroll == 0 && mMaxScroll == 0) {
            return newPage
        }
        while (currentScroll < mMinScroll) {
            newPage += direction
            val newScroll = getScrollForPage(newPage)
            // Page scrolls should increase in the chosen direction. If stepping does not move the
            // scroll forward, the walk has run off the end of the pages, so it stops instead of
            // looping.
            if (newScroll <= currentScroll) {
                Log.e(TAG, "validateNewPage: failed to find a page > mMinScrollX")
                currentScroll = newScroll
                break
            }
            currentScroll = newScroll
        }
        // This runs after the min loop, so when both bounds are violated the max bound wins. The
        // result can then lie below mMinScroll.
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
        // In RTL the scroll axis is mirrored, so running past the end means going below mMinScroll
        // instead of above mMaxScroll.
        val pastEnd = if (mIsRtl) primaryOffset < mMinScroll else primaryOffset > mMaxScroll
        val pastStart = if (mIsRtl) primaryOffset > mMaxScroll else primaryOffset < mMinScroll
        if (!pastEnd && !pastStart) {
            return primaryOffset
        }
        // Limited free scroll hard-clamps to its own range and never applies damped overscroll.
        // overScrollAmount keeps its last value on this path.
        if (mIsLimitedFreeScroll) {
            return Utilities.boundToRange(primaryOffset, mLimitedMinScroll, mLimitedMaxScroll)
        }
        val bound = (if (pastEnd) {
            if (mIsRtl) mMinScroll else mMaxScroll
        } else {
            if (mIsRtl) mMaxScroll else mMinScroll
        }).toFloat()
        val overScroll = primaryOffset - bound
        // When overscroll is not allowed, the offset is pinned exactly to the bound and
        // overScrollAmount is reset to 0.
        val smoothOverScrollAmount = if (mAllowOverScroll) getSmoothOverScrollAmount(overScroll) else 0f
        overScrollAmount = smoothOverScrollAmount
        return bound + smoothOverScrollAmount
    }

    private fun getSafeOffsetY(index: Int, array: Array<StackChildLayoutParams>): Float {
        return if (index >= 0 && index < array.size) array[index].mLayoutOffsetY else 0f
    }

    private fun getSmoothOverScrollAmount(amount: Float): Float {
        if (getInterruptSpringCtrl().isTileOrStackTransitionAnimRunning()) {
            // Returns early so that a zero amount never reaches the division. The division is safe
            // for zero, but the result is exactly zero anyway.
            if (amount == 0f) {
                return 0f
            }
            val halfSize = mOrientationHandler.getPrimaryValue(measuredWidth, measuredHeight) * 0.5f
            // This damps overscroll hyperbolically, so the result never reaches halfSize. With
            // halfSize = 500, an amount of 500 gives 250 and an amount of 1000 gives about 333.
            // The sign of the amount is kept.
            return amount / (abs(amount) / halfSize + 1.0f)
        }
        return getOverScrollAmount(amount).toFloat()
    }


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
            getPageSpacing(), true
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
        // The recursion relies on the reset and on the helper above to stop. With the same
        // arguments it would otherwise repeat.
        resetStackLayoutTranslationXIfNeeded()
        return getRealTransX(mTransX, xDelta, child, index, pageLayoutOffsets)
    }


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
            getPageSpacing(), false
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
        return getRealTransY(mTransY, yDelta, child, indexOfChild, pageLayoutOffsets)
    }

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

        // The scroller's final X is recorded only once, on the first frame after a quick switch.
        // It then serves as the end point of the mapping below.
        if (justScrollAfterFirstQuickSwitch) {
            TaskStackLayoutAlgorithm.firstFinalScrollAfterQuickSwitch = mScroller.getFinalX().toFloat()
            justScrollAfterFirstQuickSwitch = false
        }

        val taskViewImpl = currentView as? OplusTaskViewImpl ?: return realTrans

        // Maps the saved translation towards the target while the quick switch scroll proceeds.
        fun computeTranslation(
            translationBeforeQuickSwitch: Float,
            target: Float,
            isSwitchComplete: (Float) -> Boolean
        ): Float {
            // Float.MIN_VALUE acts as the sentinel for "already eliminated". While the scroller
            // has not passed the first final scroll, the target is also returned directly.
            if (mScroller.getFinalX() < TaskStackLayoutAlgorithm.firstFinalScrollAfterQuickSwitch
                || translationBeforeQuickSwitch == Float.MIN_VALUE
            ) {
                return target
            }
            // Interpolates from the saved translation toward the target as the primary translation
            // moves from lastTransBeforeQuickSwitch to firstFinalScrollAfterQuickSwitch. The
            // translation is capped at the latter, so the mapping never overshoots.
            val trans = Utilities.mapToRange(
                min(
                    realTrans, TaskStackLayoutAlgorithm.firstFinalScrollAfterQuickSwitch
                ),
                lastTransBeforeQuickSwitch,
                TaskStackLayoutAlgorithm.firstFinalScrollAfterQuickSwitch,
                translationBeforeQuickSwitch,
                target, Interpolators.DEACCEL_0_7
            )
            // Once within 1px of the target, the matching saved translation is replaced by the
            // sentinel, so later frames return the target directly.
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

        // The interpolated elimination amount is subtracted from the primary translation, so the
        // residual offset fades to zero.
        return realTrans - eliminate
    }

    private fun computeRealTransInternal(
        child: View,
        indexOfChild: Int,
        pageLayoutOffsets: Array<StackChildLayoutParams>,
        isXAxis: Boolean,
    ): Number {
        val xDelta = if (mIsRtl) 1 else -1
        tryUpdateInterruptSpringTargetsAndGetTrans(child, indexOfChild, pageLayoutOffsets,
            xDelta, isXAxis)?.let {
            if (isXAxis) return it else return it.toDouble()
        }

        val primarySize: Int = mOrientationHandler.getPrimarySize(child)
        val stackStartTranslation: Float = computeStackStartTranslation(
            indexOfChild, xDelta, primarySize,
            getPageSpacing(), isXAxis
        )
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

        if (isXAxis) {
            resetStackLayoutTranslationXIfNeeded()
            return getRealTransX(mTransX, xDelta, child, indexOfChild, pageLayoutOffsets)
        } else {
            resetStackLayoutTranslationY()
            return getRealTransY(mTransY, xDelta, child, indexOfChild, pageLayoutOffsets)
        }
    }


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

    fun setCurrentPage(newPage: Int) {
        handleSetCurrentPageForTaskView(newPage)
        // A running scroll is aborted first so that it cannot overwrite mCurrentPage after it has
        // been set here.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation()
        }
        // Before the first layout the scroll bounds are not valid, so the page is stored
        // unvalidated.
        if (mFirstLayout) {
            mCurrentPage = newPage
            return
        }
        mCurrentPage = validateNewPage(newPage)
        val stackLayoutReset = CommonSettingsValueProxy.isStackLayout()
        for (i in 0..<getChildCount()) {
            val child = getChildAt(i)
            // Under stack layout, each child's X and Y layout offsets are zeroed so that no
            // leftover offset from the previous page survives the jump.
            if (stackLayoutReset) {
                handleOffsetUpdate(child, 0f, 0f, true)
                handleOffsetUpdate(child, 0f, 0f, false)
            }
        }
        invalidate()
    }

    private fun isTransEliminated(eliminate: Float): Boolean {
        // True only when the value is within Float.MIN_VALUE of Float.MIN_VALUE, which is
        // effectively just the sentinel itself.
        return abs(
            eliminate - Float.MIN_VALUE
        ) < Float.MIN_VALUE
    }

    private fun forEachVisiblePage(callback: Consumer<View>) {
        getPageIndices(mCurrentPage).forEach { pageIndex: Int ->
            getPageAt(pageIndex)?.let { callback.accept(it) }
        }
    }

    override fun addFocusables(views: ArrayList<View>, direction: Int, focusableMode: Int) {
        getNeighbourPageIndices(direction).forEach { v ->
            getPageAt(v)?.addFocusables(views, direction, focusableMode)
        }
    }

    private fun cancelCurrentPageLongPress() {
        // Cancel long presses on all visible pages.
        forEachVisiblePage { obj -> obj.cancelLongPress() }
    }

    private fun forceFinishScroller() {
        mScroller.forceFinished(true)
        mCurrentScrollOverPage = 0
    }

    fun getOverScrollAmount(amount: Float): Int {
        return 0
    }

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
        // In portrait only the real translation is reset, and the stack translation is kept. The X
        // variant below resets both.
        if (!isPortrait) {
            //set switch state
            if (isTransEliminated(eliminateTask.stackTranslationBeforeQuickSwitch)) {
                eliminateTask.stackTranslationBeforeQuickSwitch = Float.MIN_VALUE
            }
        }
    }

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

    private var mTargetScrollDelta: Float = 0f
    private var isHandleMoveEvent = false

    companion object {
        const val INVALID_PAGE: Int = -1
        const val TASK_VIEW_REDUCTION_FACTOR: Float = 0.96f
        const val TASK_VIEW_MAGNIFICATION_FACTOR: Float = 1.02f
        const val RETURN_TO_ORIGINAL_PAGE_THRESHOLD: Float = 0.25f
        const val DEBUG_FAILED_QUICKSWITCH: Boolean = false

        const val SNAP_MIN_DURATION: Int = 500
        const val SNAP_MAX_DURATION: Int = 1000

        @JvmField
        val SIMPLE_SCROLL_LOGIC: ComputePageScrollsLogic =
            object : ComputePageScrollsLogic {
                override fun shouldIncludeView(view: View): Boolean {
                    return view.getVisibility() != GONE
                }
            }

        private const val TAG = "StackPagedViewEx"
        private const val DEBUG = false
        protected const val INVALID_POINTER: Int = -1
        private const val SIGNIFICANT_MOVE_THRESHOLD = 0.4f
        const val ACTION_MOVE_ALLOW_EASY_FLING = 0xFE
        const val LANDSCAPE_STACK_ADJACENT_VIEW_CENTERS_DISTANCE_COEFFICIENT: Double = 0.8677

        // Landscape card offset factors.
        const val LANDSCAPE_LEFT_CARD_OFFSET_FIRST: Float = 0.5f
        const val LANDSCAPE_LEFT_CARD_OFFSET_SECOND: Float = 0.8333f
        const val LANDSCAPE_RIGHT_CARD_OFFSET_FACTOR: Float = 0.8667f
        private const val MOVE_EVENT_DELTA_THRESHOLD = 300.0f

        private const val MAX_SPRING_SCROLL_TO_PAGE_VELOCITY = 8000.0f
        val DE_CELERATE_INTERPOLATOR: DecelerateInterpolator = DecelerateInterpolator(0.7f)
    }
}

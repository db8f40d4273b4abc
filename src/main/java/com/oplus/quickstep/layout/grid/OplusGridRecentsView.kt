/*
 * Turns the recents view into a multi-row grid when OplusGridRecentsConfig.isEnable() is true. In
 * that mode it replaces paging, scrolling, task sizing, visibility checks, touch routing and the
 * dismiss and launch animations; when the flag is false, most overrides fall straight through to
 * the superclass. The grid work goes to mLayout, whose page scroll calculator and task animation
 * builder receive this view as their first argument. Sizing runs in a set order:
 * updateSizeAndPadding computes the task, grid and grid-task rects and sets padding, then
 * updateTaskSize passes those rects to mLayout and updateGridProperties. When a bounds check finds
 * a task view with zero translation and zero size, it sets mReloadVisibleTaskData, and
 * notifyPageSwitchListener then reloads visible task data and clears the flag.
 */
package com.oplus.quickstep.layout.grid

import android.content.Context
import android.graphics.Rect
import android.os.Debug
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.Interpolator
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.DeviceProfile
import com.android.launcher3.LauncherState
import com.android.launcher3.Utilities
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.launcher3.util.DisplayController
import com.android.launcher3.util.IntArray
import com.android.quickstep.BaseActivityInterface
import com.android.quickstep.GestureState
import com.android.quickstep.OplusBaseActivityInterface
import com.android.quickstep.uioverrides.touchcontrollers.OplusGridTaskViewTouchController
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.layout.grid.multirow.OplusRecensViewLayoutMutliRowImpl
import com.oplus.quickstep.layout.grid.multirow.OplusTaskAnimationBuilderMutliRowImpl
import com.oplus.quickstep.utils.AppSwipeToRecentContinuationHelper
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.views.StackChildLayoutParams
import com.oplus.quickstep.views.StackPagedViewEx
import mathutils.PageMath
import rangeutils.CollectionIndices
import java.util.Arrays

/**
 * Generic over the stateful activity and its state type, so the same grid behaviour serves any
 * activity whose size strategy is passed in. That strategy is also handed to the superclass
 * constructor.
 */
abstract class OplusGridRecentsView<T : StatefulActivity<STATE_TYPE>, STATE_TYPE : BaseState<STATE_TYPE>>(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int,
    sizeStrategy: BaseActivityInterface<STATE_TYPE, T>,
) : OplusRecentsViewImpl<T, STATE_TYPE>(
    context,
    attrs,
    defStyleAttr,
    sizeStrategy,
) {

    companion object {
        private const val TAG = "OplusGridRecentsView"
        /**
         * Number of caller frames printed by the debug log in requestLayout.
         */
        private const val CALLER_DEPTH = 10

        /**
         * Caps how many updateTaskSize calls in a row retry updateSizeAndPadding while the grid
         * task size is still 0x0. Counts 0, 1 and 2 retry; on the fourth such call the zero size
         * is passed on to the layout and the counter is reset.
         */
        private const val LAST_COMPUTED_GRID_TASK_SIZE_COUNT_MAX = 3
    }

    /**
     * Built during construction. When the size strategy is an OplusBaseActivityInterface, its
     * external field is pointed at this layout's activityInterface; for any other strategy nothing
     * is linked.
     */
    val mLayout: OplusRecensViewLayoutMutliRowImpl = OplusRecensViewLayoutMutliRowImpl().apply {
        (sizeStrategy as? OplusBaseActivityInterface<*,*>)?.external =
            this.activityInterface
    }

    /**
     * Read from the config on every access, so each override decides grid or superclass behaviour
     * per call rather than once at construction.
     */
    private val mEnabled: Boolean
        get() = OplusGridRecentsConfig.isEnable()

    /**
     * Called after every pageEndTransition with the drag state, whether the scroller has finished,
     * and mNextPage.
     */
    var pageBeginEndTransitionListener: IPageBeginEndTransitionListener? = null

    fun setTaskViewAllowDrawAreaOffsetValue(value: Int) {
        taskViewAllowDrawAreaOffsetValue = value
    }

    /**
     * Extra distance added to the end bound in isTaskViewWithinBounds (subtracted in RTL) only
     * while the grid task view touch controller is handling a touch.
     */
    @set:JvmName("setTaskViewAllowDrawAreaOffsetValueProp")
    var taskViewAllowDrawAreaOffsetValue = 0

    /**
     * Set by isTaskViewWithinBounds and consumed and cleared by notifyPageSwitchListener.
     */
    private var mReloadVisibleTaskData = false

    override fun calcFinalPageForSpringFling(
        initFinalX: Int,
        movedDelta: Int,
        isDeltaToUpperPage: Boolean,
        velocity: Int,
    ): Int {
        // Returns 0 when scrolls are not initialised, when the page span is not positive, or when
        // there are no children.
        if (!mEnabled) {
            return super.calcFinalPageForSpringFling(initFinalX, movedDelta, isDeltaToUpperPage, velocity)
        }
        if (pageScrollsInitialized()) {
            val pageSpan = mOrientationHandler.getPrimaryValue(mPageSize.x, mPageSize.y)
            if (pageSpan <= 0 || childCount <= 0) {
                return 0
            }
            val fullPageSize = pageSpan + mPageSpacing
            val xPosition = Utilities.boundToRange(initFinalX, mMinScroll, mMaxScroll)

            // The absolute clamped position is divided by one page plus spacing, rounded to a page
            // and multiplied by 2 on this path, then clamped to the child range. For example, a
            // 500 span with 20 spacing gives 520; a position of -1040 gives a ratio of 2.0, and a
            // rounded page of 2 becomes child 4 if at least five children exist.
            val finalPage = Utilities.boundToRange(
                PageMath.roundToPage(Math.abs(xPosition) * 1.0 / fullPageSize) * if (mEnabled) 2 else 1,
                0,
                childCount - 1
            )
            return finalPage
        }
        return 0
    }

    override fun pageEndTransition() {
        // Super runs first so the listener sees the settled drag and scroller state and the final
        // mNextPage.
        super.pageEndTransition()
        pageBeginEndTransitionListener?.onPageEndTransition(mIsBeingDragged, mScroller.isFinished, mNextPage)
    }

    override fun runOnPageScrollsInitialized(callback: Runnable) {
        if (!mEnabled) {
            super.runOnPageScrollsInitialized(callback)
            return
        }
        // The grid calculator owns its own scroll table, so it decides when the callback may run.
        mLayout.pageScrollsCalculator.runOnPageScrollsInitialized(this, callback)
    }

    override fun endScrollerAnimation() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "endScrollerAnimation(), cur=${mCurrentPage}, next=${mNextPage}")
        }

        // Aborting alone would leave no end event, so pageEndTransition is called right after to
        // notify the listener even for a cut-short scroll.
        mScroller.abortAnimation()
        // end the transition and make sure the end event is sent
        pageEndTransition()
    }

    override fun getScrollForPage(index: Int): Int {
        if (!mEnabled) {
            return super.getScrollForPage(index)
        }

        val outOffsets = mLayout.pageScrollsCalculator.freePageScrolls
        // Outside free scroll the calculator resolves the scroll from its freePageScrolls table.
        if (!mFreeScroll) {
            return mLayout.pageScrollsCalculator.getScrollForPage(
                this,
                index,
                outOffsets,
                mFreeScroll
            )
        }

        var ret = 0
        if (pageScrollsInitialized()) {
            val pageLayoutOffsets = mPageLayoutOffsets!!
            // Free scroll returns the negated free-scroll offset for the index. For example,
            // offsets[3] = 1200 gives -1200. The result is 0 when scrolls are uninitialised, when
            // the index is outside either array, or when the table is null.
            if (index < pageLayoutOffsets.size && index >= 0
                && (outOffsets == null || index < outOffsets.size)
            ) {
                if (outOffsets != null) {
                    ret = outOffsets[index]
                }
                if (LogUtils.isLoggableVerbose()) {
                    LogUtils.v(
                        TAG, "getScrollForPage: index=$index, layoutOffset=$ret, " +
                                "outOffsets=${Arrays.toString(outOffsets)}, " +
                                "mPageLayoutOffsets=${Arrays.toString(mPageLayoutOffsets)}"
                    )
                }
                ret = -ret
            }
        }

        return ret
    }

    override fun getPageNearestToCenterOfScreen(primaryScroll: Int): Int {
        if (!mEnabled) {
            return super.getPageNearestToCenterOfScreen(primaryScroll)
        }

        // Before layout is valid, and outside a page transition, page 0 is reported.
        if (!mIsLayoutValid && !mIsPageInTransition) return 0
        val mLayoutOffsets = mLayout.pageScrollsCalculator.freePageScrolls
        // The scroll is negated before lookup, matching getScrollForPage, which returns negated
        // offsets.
        return mLayout.pageScrollsCalculator.getDestinationPage(
            this,
            -primaryScroll,
            mLayoutOffsets,
            mFreeScroll
        )
    }

    override fun createTaskDismissAnimation(
        dismissedTaskView: TaskView,
        animateTaskView: Boolean,
        shouldRemoveTask: Boolean,
        duration: Long,
        dismissingForSplitSelection: Boolean
    ): PendingAnimation {
        if (!mEnabled) {
            return super.createTaskDismissAnimation(
                dismissedTaskView,
                animateTaskView,
                shouldRemoveTask,
                duration,
                dismissingForSplitSelection
            )
        }
        // The grid builder receives every argument except dismissingForSplitSelection.
        return mLayout.taskAnimationBuilder.createTaskDismissAnimation(
            this,
            dismissedTaskView,
            animateTaskView,
            shouldRemoveTask,
            duration,
        )
    }

    override fun getTaskSize(outRect: Rect) {
        if (!mEnabled) {
            super.getTaskSize(outRect)
            return
        }
        // The size is cached in mLastComputedTaskSize, which updateTaskSize later hands to
        // mLayout.updateGridTaskSize.
        mSizeStrategy.calculateTaskSize(mActivity, mActivity.deviceProfile, outRect)

        mLastComputedTaskSize.set(outRect)
    }

    override fun isTaskViewWithinVisibleRange(tv: TaskView): Boolean {
        if (!mEnabled) {
            return super.isTaskViewWithinVisibleRange(tv)
        }
        val screenStart = mOrientationHandler.getPrimaryTrans(this).toInt()
        val pageOrientedSize = mOrientationHandler.getMeasuredSize(this)

        // The visible range is the screen span widened by half the measured size on each side. For
        // example, in LTR with a translation of -300 and a size of 1000, the sign flips it to 300,
        // giving bounds -200 to 1800.
        val offsetSize = pageOrientedSize / 2
        val signal = if (isRtl) 1 else -1
        val boundStart = screenStart * signal - offsetSize
        val boundEnd = screenStart * signal + pageOrientedSize + offsetSize
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(
                TAG,
                "isTaskViewWithinVisibleRange: screenStart=${screenStart * signal}, pageOrientedSize=$pageOrientedSize"
            )
        }
        return isTaskViewWithinBounds(tv!!, boundStart, boundEnd)
    }

    override fun isTaskViewWithinBounds(tv: TaskView, start: Int, end: Int): Boolean {
        if (!mEnabled) {
            return super.isTaskViewWithinBounds(tv, start, end)
        }
        // Views that are not OplusTaskViewImpl never count as in bounds. Dismissed views also do
        // not count while a grid task touch is being handled.
        val tvOplus = tv as? OplusTaskViewImpl ?: return false
        if (OplusGridTaskViewTouchController.isHandlingGridTaskViewTouch
            && tvOplus.mixedHandler.isDismissed
        ) {
            return false
        }
        var endAfterOffset = end
        if (OplusGridTaskViewTouchController.isHandlingGridTaskViewTouch) {
            endAfterOffset = if (isRtl) {
                end - taskViewAllowDrawAreaOffsetValue
            } else {
                end + taskViewAllowDrawAreaOffsetValue
            }
        }

        // With a navigation bar, the view is treated as grid and not fullscreen. Without one, its
        // own showAsFullscreen and showAsGrid decide.
        val hasNavigationBar = DisplayController.hasNavigationBar()
        val showAsFullscreen = if (hasNavigationBar) false else showAsFullscreen()
        val showAsGrid = if (hasNavigationBar) true else showAsGrid()

        val dir = if (isRtl) 1 else -1
        val trans = mOrientationHandler.getPrimaryValue(
            tv.translationX,
            tv.translationY
        ).toInt()
        val pageOrientedSize = mOrientationHandler.getMeasuredSize(tv)
        // The task's start is its offset adjustment with the sign flipped in LTR, and its end adds
        // the size adjustment times the measured size. For example, an adjustment of -400 and 1.0
        // x 600 give 400 to 1000. This falls inside -200 to 1800, so the view is in bounds.
        val startAfterOffset =
            tv.getOffsetAdjustment(showAsFullscreen, showAsGrid) * dir
        val endAfterOffset2 = startAfterOffset + tv.getSizeAdjustment(showAsFullscreen) * pageOrientedSize
        val isTaskInBounds = startAfterOffset >= start && startAfterOffset <= endAfterOffset
        val isTaskFadeInBounds =
            endAfterOffset2 >= start && endAfterOffset2 <= endAfterOffset
        // Only one edge has to fall inside the range; the start bound is never widened.
        val isInBounds = isTaskInBounds || isTaskFadeInBounds
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(
                TAG, "isTaskViewWithinBounds: tv=${tvOplus.task?.packageName}, " +
                        "taskStart=$startAfterOffset, " +
                        "taskEnd=$endAfterOffset2, " +
                        "isInBounds=$isInBounds " +
                        "start=$start, " +
                        "end=$end, " +
                        "signal=$dir, " +
                        "tv.getOffsetAdjustment=${tv.getOffsetAdjustment(showAsFullscreen, showAsGrid)}-" +
                        "$showAsFullscreen" +
                        "-${if (showAsGrid) "true" else "false"}, " +
                        "tv translation=${tvOplus.translationX}, " +
                        "startAfterOffset=$start, endAfterOffset=$endAfterOffset"
            )
        }
        if (!isInBounds) {
            // An out-of-range view with zero translation and zero measured size flags a reload of
            // visible task data on the next page switch.
            if (trans == 0 && pageOrientedSize == 0) {
                mReloadVisibleTaskData = true
            }
        }
        return isInBounds
    }

    override fun updatePageOffsets() {
        if (!mEnabled) {
            super.updatePageOffsets()
            return
        }
        val scrollOffsetSign =
            (if (mIsRtl) -1 else 1) * mAdjacentPageHorizontalOffset

        // The running view gets a special index only when its tile is hidden and the app-to-home
        // swipe-to-recents animation is not running. Otherwise the index is -1 and every child is
        // shifted by +offsetValue.
        val runningTaskView = if (mRunningTaskViewId != -1 && mRunningTaskTileHidden) getRunningTaskView()
        else null

        val newRunningTaskView = if (runningTaskView != null &&
            !RecentsViewAnimUtil.isAppToHomeSwipeToRecentTogetherRunning
        ) {
            indexOfChild(runningTaskView)
        } else -1

        // The offset is the primary dimension times the adjacent offset fraction, negated in RTL.
        // For example, width 1000 at 0.5 in LTR gives 500; with the running view at index 2,
        // children 0 and 1 move by -500, child 2 stays at 0, and later children move by 500.
        val offsetValue = mOrientationHandler.getPrimaryValue(
            width,
            height
        ) * scrollOffsetSign
        for (i in 0 until childCount) {
            val taskView = getChildAt(i) as? OplusTaskViewImpl
            // A view is skipped when it is not draw-visible (unless the fraction is exactly 0 or
            // 1) and whenever its enter animation is running.
            if (taskView != null && (taskView.dispatchDrawVisible ||
                        mAdjacentPageHorizontalOffset == 0F || mAdjacentPageHorizontalOffset == 1f)
                        && !taskView.isEnterAnimationRunning
            ) {
                taskView.primaryTaskOffsetTranslationProperty
                    .set(
                        taskView,
                        if (i != newRunningTaskView) if (i < newRunningTaskView) -offsetValue else offsetValue else 0F
                    )
            }
        }
    }

    override fun updateCurrentPageScroll() {
        if (!mEnabled) {
            super.updateCurrentPageScroll()
            return
        }
        val attachedViewCount: Int = pageCount
        // Nothing is changed while the scroller is still moving, so an in-flight scroll is not
        // overwritten.
        if (!mScroller.isFinished) {
            LogUtils.d(TAG, "updateCurrentPageScroll(), scrolling, return.")
            return
        }

        // A current page outside 0..pageCount falls back to position 0.
        val newPosition =
            if (mCurrentPage < 0 || mCurrentPage > attachedViewCount) 0 else getScrollForPage(
                mCurrentPage
            )
        val curPos = mOrientationHandler.getPrimaryScroll(this)

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG,
                "updateCurrentPageScroll(), freescroll=$mFreeScroll, curScroll=$curPos, curPage=$mCurrentPage, newPosition=$newPosition, currX=${mScroller.currX}, currentPage=$mCurrentPage")
        }

        // The container's STACK_CONTAINER_TRANS_TO is set to the target before the scroller is
        // moved.
        mOrientationHandler.setPrimary(
            this, PagedOrientationHandler.STACK_CONTAINER_TRANS_TO,
            newPosition.toFloat()
        )

        var x = mScroller.currX;
        // startScroll sets the scroller's target to newPosition from its current x, and
        // forceFinishScroller is called right after it.
        mScroller.startScroll(x, 0, newPosition - x, 0)
        forceFinishScroller()
    }

    override fun showAsGrid(): Boolean {
        // Returns false only when the grid is disabled on a non-tablet; otherwise the superclass
        // decides.
        if (!mEnabled && !AppFeatureUtils.isTablet()) return false
        return super.showAsGrid()
    }

    override fun updateCurrentPage(index: Int) {
        if (!mEnabled) {
            super.updateCurrentPage(index)
            return
        }

        // Only the current page is recorded and the pending next page is cleared; the superclass
        // bookkeeping is skipped.
        mCurrentPage = index
        mNextPage = -1

        LogUtils.d(TAG, "updateCurrentPage: mCurrentPage=$index")
    }

    override fun reloadVisibleTask() {
        // Does nothing in grid mode. There, reloading goes through mReloadVisibleTaskData and
        // loadVisibleTaskData instead.
        if (!mEnabled) {
            super.reloadVisibleTask()
        }
    }

    override fun updateCurveProperties() {
        if (!mEnabled) {
            super.updateCurveProperties()
            return
        }
        mOrientationHandler.getCurveProperties(
            this,
            mInsets,
            mScrollState
        )
        // RTL uses the scroll itself, and LTR uses the distance left to mMaxScroll. For example, a
        // max of 3000 at scroll 1200 gives 1800.
        mScrollState.scrollFromEdge =
            if (mIsRtl) mScrollState.scroll.toFloat() else (mMaxScroll - mScrollState.scroll).toFloat()
    }

    override fun updateSizeAndPadding() {
        if (!mEnabled) {
            super.updateSizeAndPadding()
            return
        }
        val dp: DeviceProfile = mActivity.deviceProfile
        getTaskSize(mTempRect)
        // Width and height are read before the top is moved up by the thumbnail margin. That
        // shifted rect is used only in the debug log below.
        mTaskWidth = mTempRect.width()
        mTaskHeight = mTempRect.height()

        mTempRect.top -= dp.overview().overviewTaskThumbnailTopMarginPx
        // Overview params are refreshed before the grid size and grid task size are calculated
        // from the device profile.
        mActivity.deviceProfile.mOverviewParam.refreshParam()
        mSizeStrategy.calculateGridSize(
            mActivity.deviceProfile,
            mLastComputedGridSize
        )
        mSizeStrategy.calculateGridTaskSize(
            mActivity, mActivity.deviceProfile,
            mLastComputedGridTaskSize, mOrientationHandler
        )

        // Padding is the gap between the screen, minus its insets, and the grid rect. For example,
        // width 2000, right inset 0 and grid right 1900 give a right padding of 100.
        setPadding(
            mLastComputedGridSize.left, mLastComputedGridSize.top - mInsets.top,
            dp.config().widthPx - mInsets.right - mLastComputedGridSize.right,
            dp.config().heightPx - mInsets.bottom - mLastComputedGridSize.bottom
        )

        // The vertical step from one row to the next is grid task height plus thumbnail top margin
        // plus row spacing. For example, 400 + 40 + 24 = 464.
        mTopBottomRowHeightDiff = (mLastComputedGridTaskSize.height() +
                dp.overview().overviewTaskThumbnailTopMarginPx + dp.overview().overviewRowSpacing)

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG,
                "updateSizeAndPadding(), task=$mTempRect, grid=$mLastComputedGridSize, gridTask=$mLastComputedGridTaskSize, rowDiff=$mTopBottomRowHeightDiff, padding[$paddingLeft, $paddingTop, $paddingRight, $paddingBottom]")
        }

        // Runs last because updateTaskSize reads the three rects computed above.
        updateTaskSize()
    }

    override fun isInterceptPageViewTouchEvent(ev: MotionEvent): Boolean {
        // This check reads the config directly. While the fill-in animator runs or a grid task
        // touch is being handled, every event is intercepted.
        val isInterceptPageViewTouchEvent = OplusGridRecentsConfig.isEnable()
                && (OplusTaskAnimationBuilderMutliRowImpl.isGridRecntViewFillInAnimatorRunning
                || OplusGridTaskViewTouchController.isHandlingGridTaskViewTouch)
        if (isInterceptPageViewTouchEvent && ev.actionMasked == MotionEvent.ACTION_UP
            && mIsBeingDragged
        ) {
            // An ACTION_UP during a drag resets the touch state, so the paged view does not keep a
            // drag it will never see end.
            resetTouchState()
        }
        if (isInterceptPageViewTouchEvent && LogUtils.isLoggableDebug()) {
            LogUtils.d("OplusGridRecentsView",
                "mIsBeingDragged:${mIsBeingDragged}; ${ev.actionMasked} GridRecntView fillIn animator is " +
                            "running.so don't excute any event.")
        }
        return isInterceptPageViewTouchEvent
    }

    override fun getBottomRowIdArray(): IntArray {
        if (!mEnabled) {
            return super.getBottomRowIdArray()
        }
        // The bottom row is every task view not in mTopRowIdSet. For example, 5 tasks with 3 in
        // the top row give 2.
        val bottomRowTaskCount = getBottomRowTaskCountForTablet()
        if (bottomRowTaskCount <= 0) {
            return IntArray(0)
        }
        val array = IntArray(bottomRowTaskCount)
        // Children 0 until taskViewCount are scanned, and the ids not in the top row set are added
        // in child order.
        for (c in (0 until taskViewCount)) {
            val child = getChildAt(c)
            if (child is TaskView) {
                val taskId = child.taskViewId
                if (!mTopRowIdSet.contains(taskId)) {
                    array.add(taskId)
                }
            }
        }
        return array
    }

    override fun getBottomRowTaskCountForTablet(): Int {
        if (!mEnabled) {
            return super.getBottomRowTaskCountForTablet()
        }
        return taskViewCount - mTopRowIdSet.size()
    }

    override fun getFirstViewIndex(): Int {
        if (!mEnabled) {
            return super.getFirstViewIndex()
        }
        // In LTR the first view is the last child. For example, 6 task views give first 5 and last
        // 0; RTL is the reverse.
        return if (mIsRtl) 0 else taskViewCount - 1
    }

    override fun getLastViewIndex(): Int {
        if (!mEnabled) {
            return super.getLastViewIndex()
        }
        return if (mIsRtl) taskViewCount - 1 else 0
    }

    override fun getFocusedTaskView(): TaskView? {
        if (!mEnabled) {
            return super.getFocusedTaskView()
        }
        // Grid mode reports no focused task view.
        return null
    }

    override fun getOffsetFromScrollPosition(
        pageIndex: Int,
        topRowIdArray: IntArray?,
        bottomRowIdArray: IntArray?
    ): Int {
        if (!mEnabled) {
            return super.getOffsetFromScrollPosition(pageIndex, topRowIdArray,
                bottomRowIdArray)
        }
        // Grid mode applies no scroll-position offset.
        return 0
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        if (child is OplusTaskViewImpl) {
            // A newly added task view gets the current grid progress so it matches the views
            // already present.
            child.setGridProgressLight(mGridProgress)
        }
    }

    override fun getTouchedTaskViewIndex(
        primaryScroll: Int,
        touchX: Int,
        touchY: Int
    ): Int {
        // The superclass index is computed first; grid mode then returns it only if the touch
        // falls inside a row region.
        val taskViewIndex = super.getTouchedTaskViewIndex(
            primaryScroll, touchX, touchY
        )
        if (!mEnabled) {
            return taskViewIndex
        }
        if (pageCount < 1) {
            return -1
        }

        val topRowValidRegions = Rect()
        val bottomRowValidRegions = Rect()
        val topTopPageRegions = Rect()
        val topBottomPageRegions = Rect()

        // Row parity is taken on the page count without the quick-search page. Quick search also
        // shifts the start index by one.
        val isTopRowPage = if (isTopTaskQuickSearch) {
            (pageCount - 1) % 2 != 0
        } else {
            pageCount % 2 != 0
        }
        val quickSearchOffset = if (isTopTaskQuickSearch) 1 else 0
        // For example, in LTR with no quick search and 5 pages, the count is odd, so the top row
        // spans page 0 (its left edge) to page 4 (its top, right and bottom).
        val topRowIndex = CollectionIndices.atLeast(if (isTopRowPage) pageCount - 1 else pageCount - 2, 0)
        var validPage = getPageAt(
            if (isRtl) quickSearchOffset else topRowIndex
        )
        validPage?.getBoundsOnScreen(topTopPageRegions)

        // In RTL the two end pages swap roles, so the left edge still comes from the page laid out
        // leftmost.
        validPage = getPageAt(
            if (isRtl) topRowIndex else quickSearchOffset
        )
        validPage?.getBoundsOnScreen(topBottomPageRegions)
        topRowValidRegions.left = topBottomPageRegions.left
        topRowValidRegions.top = topTopPageRegions.top
        topRowValidRegions.right = topTopPageRegions.right
        topRowValidRegions.bottom = topTopPageRegions.bottom
        // A bottom row exists only with more than one page, or more than two with quick search. In
        // the 5-page example it spans page 1 to page 3.
        if (if (isTopTaskQuickSearch) pageCount > 2 else pageCount > 1) {
            val bottomTopIndex =
                CollectionIndices.atLeast(if (isTopRowPage) pageCount - 2 else pageCount - 1, 0)
            val isTopTaskQuickSearchj = if (isTopTaskQuickSearch) 2 else 1
            validPage = getPageAt(
                if (isRtl) isTopTaskQuickSearchj else bottomTopIndex
            )
            validPage?.getBoundsOnScreen(topTopPageRegions)

            validPage = getPageAt(
                if (isRtl) bottomTopIndex else isTopTaskQuickSearchj
            )
            validPage?.getBoundsOnScreen(topBottomPageRegions)
            bottomRowValidRegions.left = topBottomPageRegions.left
            bottomRowValidRegions.top = topTopPageRegions.top
            bottomRowValidRegions.right = topTopPageRegions.right
            bottomRowValidRegions.bottom = topTopPageRegions.bottom
        }

        LogUtils.d(TAG,
            "getTouchedTaskViewIndex() touchedNearestIndex=$taskViewIndex, primaryScroll=$primaryScroll, touchX=$touchX, touchY=$touchY, " +
                    "topRowValidRegions=$topRowValidRegions, bottomRowValidRegions=$bottomRowValidRegions, " +
                    "isRTL=$isRtl, pageCount=$pageCount, progress=$mGridProgress"
        )

        // Touches outside both row regions report -1, even when the superclass found a nearest
        // task.
        if (!topRowValidRegions.contains(touchX, touchY) && !bottomRowValidRegions.contains(
                touchX, touchY
            )
        ) {
            return -1
        }
        return taskViewIndex
    }

    override fun isDockViewHide(): Boolean {
        // Grid mode always reports the dock view as hidden.
        if (mEnabled) return true
        return super.isDockViewHide()
    }

    override fun notifyPageSwitchListener(prevPage: Int) {
        // The superclass listener runs only when the grid is disabled on a non-tablet.
        if (!mEnabled && !AppFeatureUtils.isTablet()) {
            super.notifyPageSwitchListener(prevPage)
        }
        // A reload flagged by isTaskViewWithinBounds runs once here, then the flag is cleared.
        if (mReloadVisibleTaskData) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("OplusGridRecentsView", "notifyPageSwitchListener(), prevPage=$prevPage, reload visible.")
            }
            loadVisibleTaskData(3)
            mReloadVisibleTaskData = false
        }
    }

    override fun onGestureAnimationEnd(updateHandler: Boolean) {
        if (!mEnabled) {
            super.onGestureAnimationEnd(updateHandler)
            return
        }
        if (LogUtils.isLoggableDebug()) {
            val currentGestureEndTarget = mCurrentGestureEndTarget
            val currentState: BaseState<*> = mActivity.stateManager.getState()
            val firstRunningTaskId = getTaskIdsForRunningTaskView()[0]
            LogUtils.d(TAG, "onGestureAnimationEnd(), updateHandler=$updateHandler; currentGestureEndTarget=$currentGestureEndTarget; currentState:$currentState; firstRunningTaskId: $firstRunningTaskId")
        }
        // The running task stays hidden only when the gesture returned to LAST_TASK, the state is
        // BACKGROUND_APP, and the first running task id is not -1.
        setRunningTaskHidden(
            mCurrentGestureEndTarget === GestureState.GestureEndTarget.LAST_TASK
                    && mActivity.stateManager.getState() == LauncherState.BACKGROUND_APP
                    && getTaskIdsForRunningTaskView()[0] != -1
        )
        // When the handler is not being updated, grid properties are recomputed as a non-dismissal
        // update.
        if (!updateHandler) {
            updateGridProperties(false)
        }
    }

    override fun setEnableFreeScroll(freeScroll: Boolean) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "setEnableFreeScroll(), $mFreeScroll -> $freeScroll, endTarget=$mCurrentGestureEndTarget, cur=${mCurrentPage}, next=${mNextPage}")
        }
        // Turning on freeScroll towards a NEW_TASK gesture end target only sets the flag.
        if (!mEnabled || !freeScroll
            || mCurrentGestureEndTarget !== GestureState.GestureEndTarget.NEW_TASK) {
            val current = mFreeScroll
            mFreeScroll = freeScroll
            // Scroll bounds are recomputed for the new mode before any page change below reads
            // them.
            if (mEnabled) {
                updateMinAndMaxScrollX()
            }
            if (current != freeScroll) {
                val newPage: Int = nextPage
                // Enabling free scroll only moves the page when the flag actually changed. With
                // auto-focus support and no go-home animation, the view jumps to the next page if
                // idle. While scrolling, it snaps to the page nearest the centre unless the swipe
                // continuation is running.
                if (freeScroll) {
                    if (AppFeatureUtils.isSupportAutoFocusToNextPageInOverviewState()) {
                        if (!isGoHomeAnimation) {
                            if (!isScrolling) {
                                setCurrentPage(newPage)
                            } else if (!AppSwipeToRecentContinuationHelper.isAppSwipeToRecentContinuationRunning) {
                                snapToPage(pageNearestToCenterOfScreen)
                            }
                        }
                    } else {
                        // Without auto-focus support, a recents animation ending by the home key
                        // with multi-tap menu support turns free scroll back off instead of
                        // changing page.
                        if (RecentsViewAnimUtil.isRecentsAnimEndingByHomeKey && AppFeatureUtils.isSupportMultiTapMenu()) {
                            mFreeScroll = false
                            LogUtils.i(TAG, "setEnableFreeScroll(false): recent animation is finishing by home key")
                        } else {
                            setCurrentPage(newPage)
                        }
                    }
                } else if (getScrollForPage(newPage) != scrollX) {
                    snapToPage(newPage)
                }
            }
        } else {
            // Neither the scroll bounds nor the page change on this path.
            mFreeScroll = true
        }
    }

    override fun setOverviewGridEnabled(overviewGridEnabled: Boolean) {
        // The change is measured before super updates mOverviewGridEnabled. Only a switch into
        // grid mode clears the visible-data record and reloads visible task data.
        val changed = mOverviewGridEnabled != overviewGridEnabled
        super.setOverviewGridEnabled(overviewGridEnabled)
        if (overviewGridEnabled && changed) {
            mHasVisibleTaskData.clear()
            loadVisibleTaskData(3)
        }
    }

    override fun getPageOffsets(
        outOffsets: Array<StackChildLayoutParams>,
        layoutChildren: Boolean,
        includeViewLogic: StackPagedViewEx.ComputePageScrollsLogic,
    ): Boolean {
        if (mEnabled) {
            // The calculator gets a fresh IntArray sized to outOffsets, which is not read back
            // here. The return value always comes from super.
            mLayout.pageScrollsCalculator.getPageScrolls(
                this, kotlin.IntArray(outOffsets.size), layoutChildren, taskViewCount,
                includeViewLogic
            )
        }
        return super.getPageOffsets(outOffsets, layoutChildren, includeViewLogic)
    }

    /**
     * Consecutive calls that found a 0x0 grid task size; it is reset once a computation is passed
     * on.
     */
    private var lastComputedGridTaskSizeIsZeroCount = 0

    override fun updateTaskSize(isTaskDismissal: Boolean) {
        if (!mEnabled) {
            super.updateTaskSize(isTaskDismissal)
            return
        }
        if (LogUtils.isLoggableDebug()) {
            val deviceProfile: DeviceProfile? = mActivity?.deviceProfile
            LogUtils.d(TAG, "updateTaskSize(), deviceProfile = ${deviceProfile?.toShortString()}")
        }
        if (mLastComputedGridTaskSize.width() == 0 && mLastComputedGridTaskSize.height() == 0 &&
            lastComputedGridTaskSizeIsZeroCount < LAST_COMPUTED_GRID_TASK_SIZE_COUNT_MAX
        ) {// retry the size computation a limited number of times
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "updateTaskSize(), lastComputedGridTaskSizeIsZeroCount = $lastComputedGridTaskSizeIsZeroCount"
                )
            }
            // Each retry recomputes sizes through updateSizeAndPadding, which ends by calling
            // updateTaskSize again.
            lastComputedGridTaskSizeIsZeroCount++
            updateSizeAndPadding()
            return
        }
        lastComputedGridTaskSizeIsZeroCount = 0
        // The task, grid and grid-task rects from updateSizeAndPadding are handed to the layout
        // before the grid properties are recomputed.
        mLayout.updateGridTaskSize(this,
            mLastComputedTaskSize, mLastComputedGridSize,
            mLastComputedGridTaskSize
        )
        updateGridProperties(isTaskDismissal)

    }

    override fun updateGridProperties(isTaskDismissal: Boolean, startRebalanceAfter: Int) {
        if (!mEnabled) {
            super.updateGridProperties(isTaskDismissal, startRebalanceAfter)
            return
        }
        mLayout.updateGridProperties(this, isTaskDismissal, startRebalanceAfter)
    }

    override fun createTaskLaunchAnimation(
        tv: TaskView?,
        duration: Long,
        interpolator: Interpolator
    ): PendingAnimation {
        if (!mEnabled) {
            return super.createTaskLaunchAnimation(tv, duration, interpolator)
        }
        // Any earlier pending animation first dispatches cancel and then end, so its listeners
        // finish before the new one is built.
        mPendingAnimation?.createPlaybackController()?.dispatchOnCancel()?.dispatchOnEnd()
        // When the builder returns null, an empty PendingAnimation with the same duration is
        // returned.
        return mLayout.taskAnimationBuilder.createTaskLaunchAnimation(
            this, tv,
            duration, interpolator
        ) ?: PendingAnimation(duration)
    }

    override fun requestLayout() {
        super.requestLayout()
        // Layout requests during the fill-in animation are logged with CALLER_DEPTH caller frames
        // to trace their source.
        if (OplusGridRecentsConfig.isEnable() && OplusTaskAnimationBuilderMutliRowImpl.isGridRecntViewFillInAnimatorRunning && LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG,
                "requestLayout gridRecentView, caller=${Debug.getCallers(CALLER_DEPTH)}")
        }
    }

    override fun needVibrateWhenScroll(): Boolean {
        // Scroll vibration happens only when the grid is disabled.
        return !mEnabled
    }

    override fun needScrollToAnywhere(): Boolean {
        // Scrolling to any position is allowed only in grid mode.
        return mEnabled
    }
}

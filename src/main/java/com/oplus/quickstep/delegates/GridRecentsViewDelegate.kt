/*
 * Adapts a two-row grid recents view: it bounds and snaps scrolling, hit-tests touches against the
 * two rows, routes key focus between the task pages and the panorama layout, sizes and pads the
 * grid, and offsets pages that sit beside the panorama layout. Almost every method reads the
 * recents view through getMRecentsView() on each call and hands the heavy work to its grid
 * layout's pageScrollsCalculator or taskAnimationBuilder. The panorama layout is looked up again
 * from the activity on every access. Three private fields carry state between calls: a reload flag
 * that isTaskViewWithinBounds sets and notifyPageSwitchListener clears, a retry counter shared by
 * updateTaskSize and updateSizeAndPadding, and a drag offset that widens the visible range. Sizing
 * runs in a fixed order: updateSizeAndPadding fills the size rects, then updateTaskSize passes
 * them to the layout and refreshes the grid properties.
 */
package com.oplus.quickstep.delegates

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Rect
import android.os.Debug
import android.util.FloatProperty
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.animation.Interpolator
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.LauncherState
import com.android.launcher3.RecentContainerView
import com.android.launcher3.Utilities
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.compat.AccessibilityManagerCompat
import com.android.launcher3.states.OPlusBaseState
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.launcher3.util.DisplayController
import com.android.launcher3.util.IntArray
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.GestureState
import com.android.quickstep.util.TaskViewSimulator
import com.android.quickstep.views.OplusPanoramaLayout
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.TaskView
import com.android.statistics.RecentStatisticsRecorder
import com.android.systemui.shared.recents.model.Task
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.observers.ZoomWindowChangeObserver
import com.oplus.quickstep.delegates.touch.GridTouchDelegate
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import com.oplus.quickstep.layout.grid.IPageBeginEndTransitionListener
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.layout.grid.multirow.OplusRecensViewLayoutMutliRowImpl
import com.oplus.quickstep.layout.grid.multirow.OplusTaskAnimationBuilderMutliRowImpl
import com.oplus.quickstep.memory.KillAppWrapper
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.utils.AppSwipeToRecentContinuationHelper
import com.oplus.quickstep.utils.PanoramaLayoutAnimUtil
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.views.StackChildLayoutParams
import com.oplus.quickstep.views.StackPagedViewEx
import java.util.Arrays
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * 网格布局下 OplusRecentsViewImpl 的委托实现.
 */
/** Every recents view this delegate lays out is a grid one, which owns the layout. */
private val OplusRecentsViewImpl<*, *>.mLayout: OplusRecensViewLayoutMutliRowImpl
    get() = (this as com.oplus.quickstep.layout.grid.OplusGridRecentsView<*, *>).mLayout

/**
 * Grid overrides of the base delegate. Apart from the four private fields below, all state is read
 * from and written to the recents view given to the constructor.
 */
open class GridRecentsViewDelegate(recentsView: OplusRecentsViewImpl<*, *>) :
    OplusRecentsViewDelegate(recentsView) {
    companion object {
        /**
         * Log tag shared by every log call in this delegate.
         */
        private const val TAG = "GridRecentsViewDelegate"
        /**
         * Number of stack frames that Debug.getCallers includes in the debug logs of
         * updateCurrentPageScroll and handleRequestLayout.
         */
        private const val CALLER_DEPTH = 10

        //  两行布局情况下出现mLastComputedGridTaskSize.width()为0的情况，
        //  暂时让重新计算不超过3次
        private const val LAST_COMPUTED_GRID_TASK_SIZE_COUNT_MAX = 3
    }

    /**
     * Set to true by isTaskViewWithinBounds when a task view has zero measured size and zero
     * primary translation and falls outside the range. notifyPageSwitchListener reads it, calls
     * loadVisibleTaskData(3) and clears it, so visible data is reloaded at most once per page
     * switch.
     */
    private var mReloadVisibleTaskData = false

    /**
     * Counts consecutive updateTaskSize calls that found the grid task size to be 0x0. It goes
     * back to 0 as soon as a call sees a non-empty size, and it stops growing once it reaches
     * LAST_COMPUTED_GRID_TASK_SIZE_COUNT_MAX.
     */
    private var lastComputedGridTaskSizeIsZeroCount = 0

    /**
     * Receives onPageEndTransition from handlePageEndTransition. While it is null, page end
     * transitions notify no one.
     */
    private var pageBeginEndTransitionListener: IPageBeginEndTransitionListener? =
        null

    /**
     * Extra pixels by which isTaskViewWithinBounds widens the end of the visible range while a
     * grid task view is being dragged. It is added in LTR and subtracted in RTL.
     */
    private var taskViewAllowDrawAreaOffsetValue = 0

    /**
     * Not cached. It is read from the activity on each access, so it is null whenever the activity
     * or its panorama layout is missing, and callers must handle that null every time.
     */
    private val mPanoramaLayout: OplusPanoramaLayout?
        get() {
            val recentsView = getMRecentsView()
            return recentsView.mActivity?.oplusPanoramaLayout
        }

    fun setPageBeginEndTransitionListener(listener: IPageBeginEndTransitionListener?) {
        pageBeginEndTransitionListener = listener
    }

    fun setTaskViewAllowDrawAreaOffsetValue(value: Int) {
        taskViewAllowDrawAreaOffsetValue = value
    }

    fun getTaskViewAllowDrawAreaOffsetValue(): Int {
        return taskViewAllowDrawAreaOffsetValue
    }

    /**
     * Returns 1.0 for every focus index and task view, so no grid task is scaled by its distance
     * from the focused task.
     */
    override fun getTaskViewScaleInGeneralLayout(
        focusTaskViewIndex: Int,
        specifyTaskView: TaskView,
    ): Float {
        return 1.0f
    }

    /**
     * Shifts every task view's app-to-recents translation by deltaTrans and animates it from the
     * new value back to 0. For example, a view at 0 with deltaTrans 40 is set to 40 and animated
     * 40 → 0. A view whose new value is exactly 0 gets no animator. Null slots from getTaskViewAt
     * are skipped.
     */
    override fun addAppToRecentsTranslationXAnim(
        animatorSet: AnimatorSet,
        taskViewSimulators: Array<TaskViewSimulator>?,
        deltaTrans: Float,
    ) {
        val recentsViewImpl = getMRecentsView()
        val dataCount = recentsViewImpl.taskViewCount
        var taskView: TaskView?
        for (i in 0 until dataCount) {
            taskView = recentsViewImpl.getTaskViewAt(i)
            if (taskView != null) {
                val newTranslationX = taskView.appToRecentsTranslationX + deltaTrans
                // When deltaTrans is 0 the value is unchanged, so nothing is written.
                if (newTranslationX != taskView.appToRecentsTranslationX) {
                    taskView.appToRecentsTranslationX = newTranslationX
                }
                // An animator from 0 to 0 would do nothing, so it is not added to the set.
                if (newTranslationX != 0f) {
                    animatorSet.play(
                        ObjectAnimator.ofFloat(
                            taskView,
                            TaskView.APP_TO_RECENTS_TRANSLATION_X,
                            newTranslationX,
                            0f
                        )
                    )
                }
            }
        }
        // The reset is hooked to both cancel and end, so the grid translations are cleared however
        // the set stops.
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                // Only the first simulator is asked to reset the grid tasks. A null or empty array
                // skips the reset.
                if (!taskViewSimulators.isNullOrEmpty()) {
                    taskViewSimulators[0].resetGridTasksAppToRecentsTranslationX()
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                if (!taskViewSimulators.isNullOrEmpty()) {
                    taskViewSimulators[0].resetGridTasksAppToRecentsTranslationX()
                }
            }

            // Repeat only logs and changes no state.
            override fun onAnimationRepeat(animation: Animator) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG,
                        "addAppToRecentsTranslationXAnim: onAnimationRepeat"
                    )
                }
            }
        })
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "addAppToRecentsTranslationXAnim: deltaTrans=$deltaTrans")
        }
    }

    /**
     * Turns a fling end position into a page index. It clamps initFinalX into [mMinScroll,
     * mMaxScroll], takes the absolute value, divides by one column width plus spacing, rounds, and
     * doubles the result because each column holds two pages. For example, page size 300 and
     * spacing 20 give 320; a final X of -1000 gives 1000/320 = 3.125, which rounds to 3 and
     * becomes page 6, then is clamped to [0, childCount - 1]. movedDelta, isDeltaToUpperPage and
     * velocity do not affect the result.
     */
    override fun calcFinalPageForSpringFling(
        initFinalX: Int,
        movedDelta: Int,
        isDeltaToUpperPage: Boolean,
        velocity: Int,
    ): Int {
        val repo = getMRecentsView()
        if (repo.pageScrollsInitialized()) {
            val pageSize = repo.mOrientationHandler.getPrimaryValue(repo.mPageSize.x, repo.mPageSize.y)
            if (pageSize > 0 && repo.childCount > 0) {
                val pageSizeWithSpacing = pageSize + repo.mPageSpacing
                // Each column holds two pages (top and bottom row)
                return Utilities.boundToRange(
                    (abs(Utilities.boundToRange(initFinalX, repo.mMinScroll, repo.mMaxScroll)) * 1.0 /
                        pageSizeWithSpacing).roundToInt() * 2,
                    0,
                    repo.childCount - 1,
                )
            }
        }
        // Reached before page scrolls exist, with a zero page size, or with no children.
        return 0
    }

    /**
     * Picks the scroll limit from three cases. When panorama children exist in RTL and there is
     * either one child or free scroll is on, the limit comes from the calculator's recent max
     * width. With adaptive task width in RTL and at least two children, it is the larger scroll of
     * the last two pages. Otherwise it is the scroll of the first view index in LTR or of the last
     * child in RTL. With no children it returns 0.
     */
    override fun computeMaxScroll(): Int {
        val repo = getMRecentsView()
        val childCount = repo.childCount
        if (childCount > 0) {
            val lastIndex = childCount - 1
            if (getPanoramaLayoutChildCount() > 0 && repo.mIsRtl &&
                (childCount == 1 || repo.mFreeScroll)
            ) {
                // The calculator derives the scroll limit from the total width it computes for
                // childCount children.
                val recentMaxWidth = repo.mLayout.pageScrollsCalculator.getRecentMaxWidth(repo, childCount)
                return repo.mLayout.pageScrollsCalculator.getRecentMaxScroll(repo, recentMaxWidth)
            }
            // The last two pages are compared because they share the last column, and in this mode
            // either one can give the larger scroll.
            if (PanoramaUtil.supportTaskAdaptiveWidth() && repo.mIsRtl && lastIndex >= 1) {
                val scrollForPage = getScrollForPage(lastIndex)
                return max(scrollForPage, getScrollForPage(childCount - 2))
            }
            return getScrollForPage(if (!repo.mIsRtl) repo.computeFirstViewIndex(0) else lastIndex)
        }
        return 0
    }

    /**
     * Mirror of computeMaxScroll for the other end. The panorama case here applies whenever
     * panorama children exist in LTR, with no check on child count or free scroll, and it negates
     * the calculator's max scroll. For example, a calculator result of 2400 gives a minimum of
     * -2400.
     */
    override fun computeMinScroll(): Int {
        val repo = getMRecentsView()
        val childCount = repo.childCount
        if (childCount > 0) {
            val lastIndex = childCount - 1
            if (getPanoramaLayoutChildCount() > 0 && !repo.mIsRtl) {
                val recentMaxWidth = repo.mLayout.pageScrollsCalculator.getRecentMaxWidth(repo, childCount)
                return repo.mLayout.pageScrollsCalculator.getRecentMaxScroll(repo, recentMaxWidth) * -1
            }
            // With adaptive width in LTR it takes the smaller scroll of the last two pages,
            // matching the max-scroll rule.
            return if (PanoramaUtil.supportTaskAdaptiveWidth() && !repo.mIsRtl && lastIndex >= 1) {
                val scrollForPage = getScrollForPage(lastIndex)
                min(scrollForPage, getScrollForPage(childCount - 2))
            } else {
                getScrollForPage(if (repo.mIsRtl) repo.computeFirstViewIndex(0) else lastIndex)
            }
        }
        return 0
    }

    /**
     * Uses the panorama-specific dismiss-all animation only when the model has a panorama flexible
     * task; otherwise it keeps the base animation.
     */
    override fun createAllTasksDismissAnimation(duration: Long): PendingAnimation {
        val repo = getMRecentsView()
        return if (!repo.mModel.hasPanoramaFlexibleTask()) {
            super.createAllTasksDismissAnimation(duration)
        } else {
            RecentsViewAnimUtil.panoramaCreateAllTasksDismissAnimation(
                repo,
                duration
            )
        }
    }

    /**
     * The layout's animation builder creates the dismiss animation. dismissingForSplitSelection is
     * not passed on, so split selection builds the same animation as an ordinary dismissal.
     */
    override fun createTaskDismissAnimation(
        dismissedTaskView: TaskView,
        animateTaskView: Boolean,
        shouldRemoveTask: Boolean,
        duration: Long,
        dismissingForSplitSelection: Boolean,
    ): PendingAnimation {
        val repo = getMRecentsView()
        return repo.mLayout.taskAnimationBuilder
            .createTaskDismissAnimation(
                repo,
                dismissedTaskView,
                animateTaskView,
                shouldRemoveTask,
                duration
            )
    }

    /**
     * Before a launch animation is built, any pending animation already on the view is finished
     * off: a playback controller is created from it and dispatches cancel and then end, so its
     * listeners run before the new animation exists.
     */
    override fun createTaskLaunchAnimation(
        tv: TaskView?,
        duration: Long,
        interpolator: Interpolator,
    ): PendingAnimation {
        val repo = getMRecentsView()
        if (repo.mPendingAnimation != null) {
            val playbackController = repo.mPendingAnimation?.createPlaybackController()
            playbackController?.dispatchOnCancel()?.dispatchOnEnd()
        }
        // If the builder returns null, an empty PendingAnimation with the same duration is
        // returned, so callers always get a non-null animation.
        return repo.mLayout.taskAnimationBuilder
            .createTaskLaunchAnimation(
                repo,
                tv,
                duration,
                interpolator
            ) ?: PendingAnimation(duration)
    }

    /**
     * Collects the ids of task views that are not in mTopRowIdSet, in child order. When the
     * bottom-row count is zero or negative it returns an empty array and walks no children.
     */
    override fun getBottomRowIdArray(): IntArray {
        val repo = getMRecentsView()
        val bottomRowIdCount = repo.getBottomRowTaskCountForTablet()
        if (bottomRowIdCount <= 0) {
            return IntArray(0)
        }
        val bottomRowIdArray = IntArray(bottomRowIdCount)
        val taskCount = repo.taskViewCount
        // The loop runs over the first taskViewCount children, and children that are not TaskViews
        // are skipped.
        for (index in 0 until taskCount) {
            (repo.getChildAt(index) as? TaskView)?.let { taskView ->
                val taskId = taskView.taskViewId
                if (!repo.mTopRowIdSet.contains(taskId)) {
                    bottomRowIdArray.add(taskId)
                }
            }
        }
        return bottomRowIdArray
    }

    /**
     * Bottom-row count is the total task count minus the size of the top-row set. For example, 7
     * tasks with 4 on top give 3. It is 0 or negative when the top-row set is at least as large as
     * the task count.
     */
    override fun getBottomRowTaskCountForTablet(): Int {
        val repo = getMRecentsView()
        return repo.taskViewCount - repo.mTopRowIdSet.size()
    }

    /**
     * Falls back to the panorama layout's first view only when the base returns null, panorama is
     * supported, and the recents view has no children. In every other case the base result is
     * returned unchanged.
     */
    override fun getCurrentPageOrExtra(): View? {
        val currentPageOrExtra = super.getCurrentPageOrExtra()
        if (currentPageOrExtra == null &&
            PanoramaUtil.supportPanoramic() &&
            getMRecentsView().childCount <= 0
        ) {
            val panoramaLayout = mPanoramaLayout
            if (panoramaLayout != null) {
                return panoramaLayout.getFirstView()
            }
        }
        return currentPageOrExtra
    }

    /**
     * Computes how far the grid is pushed by the panorama layout. It returns 0 when the panorama
     * layout has no children or there is no device profile. The result is leftMargin + rightMargin
     * - paddingLeft.
     */
    override fun getExtraTransForPanoramaLayout(): Int {
        if (!isPanoramaLayoutVisible()) return 0
        val repo = getMRecentsView()
        val dp = repo.mActivity?.deviceProfile ?: return 0
        val panoramaLayoutRect = repo.mPanoramaLayoutValidRect
        val screenWidth = dp.config().widthPx
        val overviewParam = dp.overview()
        // Truncated to an int. For example, a 2000 px screen at 0.02 gives 40.
        val rightMargin =
            (screenWidth * (overviewParam.panoramaLayoutHorizontalMarginPercentage))
                .toInt()
        // In LTR this works out to panoramaLayoutRect.right, because screenWidth - (screenWidth -
        // right) = right. In RTL it is screenWidth - left. For example, in LTR with right 800,
        // rightMargin 40 and padding 100, the method returns 800 + 40 - 100 = 740.
        val leftMargin =
            screenWidth - if (repo.isRtl) {
                panoramaLayoutRect.left
            } else {
                (screenWidth - panoramaLayoutRect.right)
            }
        return leftMargin +
            rightMargin -
            repo.getPaddingLeft()
    }

    /**
     * The first view is the last task index in LTR and index 0 in RTL; getLastViewIndex is the
     * opposite.
     */
    override fun getFirstViewIndex(): Int {
        val repo = getMRecentsView()
        return if (repo.mIsRtl) 0 else repo.taskViewCount - 1
    }

    /**
     * The grid never reports a focused task view.
     */
    override fun getFocusedTaskView(): TaskView? {
        return null
    }

    /**
     * Looks up the free-scroll position of a page and returns it negated. For example,
     * freePageScrolls[2] = 640 gives -640. It returns 0 when page scrolls are not initialized or
     * when index is outside mPageLayoutOffsets or outside a non-null freePageScrolls. When
     * freePageScrolls is null but the index is in range, the result is also 0.
     */
    override fun getFreeScrollForPage(index: Int): Int {
        val repo = getMRecentsView()
        val freePageScrolls = repo.mLayout.pageScrollsCalculator.freePageScrolls
        var layoutOffset = 0
        if (repo.pageScrollsInitialized()) {
            val pageLayoutOffsets = repo.mPageLayoutOffsets!!
            if (index < pageLayoutOffsets.size && index >= 0 &&
                (freePageScrolls == null || index < freePageScrolls.size)
            ) {
                if (freePageScrolls != null) {
                    layoutOffset = freePageScrolls[index]
                }
                if (LogUtils.isLoggableVerbose()) {
                    LogUtils.v(
                        TAG,
                        "getScrollForPage: index=$index, layoutOffset=$layoutOffset" +
                            ", outOffsets=${Arrays.toString(freePageScrolls)}" +
                            ", mPageLayoutOffsets=${Arrays.toString(repo.mPageLayoutOffsets)}",
                    )
                }
                // The calculator's values are negated here, so free-scroll positions have the
                // opposite sign from the stored offsets.
                layoutOffset = -layoutOffset
            }
        }
        return layoutOffset
    }

    override fun getLastViewIndex(): Int {
        val repo = getMRecentsView()
        return if (repo.mIsRtl) repo.taskViewCount - 1 else 0
    }

    /**
     * Prefers the panorama layout's next focusable task view when panorama is supported. A null
     * from it, or a missing layout, falls back to the base choice.
     */
    override fun getNextTaskOnToggle(): TaskView? {
        val nextView = mPanoramaLayout?.let {
            if (it.isPanoramaSupported()) it.nextFocusableTaskView else null
        }
        return nextView ?: super.getNextTaskOnToggle()
    }

    /**
     * Returns page 0 when the layout is invalid and no page transition is running. Otherwise the
     * calculator finds the destination page for the position extraPanoramaOffset(currentPage) -
     * primaryScroll, so the panorama shift of the current page is taken into account.
     */
    override fun getPageNearestToCenterOfScreen(primaryScroll: Int): Int {
        val repo = getMRecentsView()
        if (!repo.mIsLayoutValid && !repo.mIsPageInTransition) {
            return 0
        }
        val freePageScrolls = repo.mLayout.pageScrollsCalculator.freePageScrolls
        return repo.mLayout.pageScrollsCalculator.getDestinationPage(
            repo,
            repo.extraPanoramaOffset(repo.currentPage) + -primaryScroll,
            freePageScrolls,
            repo.mFreeScroll,
        )
    }

    override fun getPanoramaLayout(): OplusPanoramaLayout? {
        return mPanoramaLayout
    }

    /**
     * Returns 0 when panorama is unsupported or the layout is missing. isPanoramaLayoutVisible is
     * based only on this count, not on the view's visibility flag.
     */
    override fun getPanoramaLayoutChildCount(): Int {
        return if (PanoramaUtil.supportPanoramic()) {
            mPanoramaLayout?.childCount ?: 0
        } else {
            0
        }
    }

    /**
     * Paged mode asks the calculator directly. Free scroll uses the negated free-scroll offsets
     * from getFreeScrollForPage.
     */
    override fun getScrollForPage(index: Int): Int {
        val repo = getMRecentsView()
        val freePageScrolls = repo.mLayout.pageScrollsCalculator.freePageScrolls
        if (!repo.mFreeScroll) {
            return repo.mLayout.pageScrollsCalculator
                .getScrollForPage(repo, index, freePageScrolls, repo.mFreeScroll)
        }
        return getFreeScrollForPage(index)
    }

    /**
     * Writes the task size into outRect and copies it into mLastComputedTaskSize, which
     * updateTaskSize later passes to the grid layout.
     */
    override fun getTaskSize(outRect: Rect) {
        val repo = getMRecentsView()
        repo.mSizeStrategy.calculateTaskSize(repo.mActivity, repo.mActivity.deviceProfile, outRect)
        repo.mLastComputedTaskSize.set(outRect)
    }

    override fun isPanoramaLayoutVisible(): Boolean {
        return getPanoramaLayoutChildCount() > 0
    }

    /**
     * Hit-tests a touch against the two row regions and keeps the scroller's nearest index only
     * when the touch lands inside one of them. With no pages it returns -1. A row region takes its
     * left edge from one end page of the row and its top, right and bottom from the other end
     * page, with the ends swapped in RTL.
     */
    override fun getTouchedTaskViewIndex(primaryScroll: Int, touchX: Int, touchY: Int): Int {
        val repo = getMRecentsView()
        val scrollerIndex = super.getTouchedTaskViewIndex(primaryScroll, touchX, touchY)
        if (repo.pageCount < 1) {
            return -1
        }
        val topRowRect = Rect()
        val bottomRowRect = Rect()
        val topRowValidRegions = Rect()
        val bottomRowValidRegions = Rect()
        // bottomRowState is true when the count of row pages is odd. With a quick-search page on
        // top, the count used is one less than pageCount.
        val bottomRowState = if (repo.isTopTaskQuickSearch) {
            val index = repo.pageCount - 1
            index % 2 != 0
        } else {
            repo.pageCount % 2 != 0
        }
        // First page index of the top row and of the bottom row
        val topTaskOffset = if (repo.isTopTaskQuickSearch) 1 else 0
        val pageCount = repo.pageCount
        // In LTR with 5 pages and no quick search, bottomRowState is true, so the top row runs
        // from page 0 to page 4 and the bottom row from page 1 to page 3. The max(…, 0) keeps a
        // single page from giving index -1.
        val topRowLastIndex = max(if (bottomRowState) pageCount - 1 else pageCount - 2, 0)
        val topRowBottomBound = repo.getPageAt(if (repo.isRtl) topTaskOffset else topRowLastIndex)
        // topRowRect and bottomRowRect are scratch rects: they are filled for the top row here and
        // reused for the bottom row below. A null page leaves a rect unchanged.
        topRowBottomBound?.getBoundsOnScreen(topRowRect)
        val topRowTopBound = repo.getPageAt(if (repo.isRtl) topRowLastIndex else topTaskOffset)
        topRowTopBound?.getBoundsOnScreen(bottomRowRect)
        topRowValidRegions.left = bottomRowRect.left
        topRowValidRegions.top = topRowRect.top
        topRowValidRegions.right = topRowRect.right
        topRowValidRegions.bottom = topRowRect.bottom
        // A bottom row exists only with at least two row pages, which means at least three pages
        // when the quick-search page takes index 0. Otherwise bottomRowValidRegions stays empty
        // and can never contain the touch.
        if (if (repo.isTopTaskQuickSearch) repo.pageCount > 2 else repo.pageCount > 1) {
            val bottomTaskOffset = if (repo.isTopTaskQuickSearch) 2 else 1
            val bottomRowLastIndex =
                max(
                    if (bottomRowState) repo.pageCount - 2 else repo.pageCount - 1,
                    0
                )
            val bottomRowBottomBound =
                repo.getPageAt(if (repo.isRtl) bottomTaskOffset else bottomRowLastIndex)
            bottomRowBottomBound?.getBoundsOnScreen(topRowRect)
            val bottomRowTopBound =
                repo.getPageAt(if (repo.isRtl) bottomRowLastIndex else bottomTaskOffset)
            bottomRowTopBound?.getBoundsOnScreen(bottomRowRect)
            bottomRowValidRegions.left = bottomRowRect.left
            bottomRowValidRegions.top = topRowRect.top
            bottomRowValidRegions.right = topRowRect.right
            bottomRowValidRegions.bottom = topRowRect.bottom
        }
        LogUtils.d(
            TAG,
            "getTouchedTaskViewIndex() " +
                "touchedNearestIndex=$scrollerIndex, primaryScroll=" +
                "$primaryScroll, touchX=$touchX, touchY=$touchY" +
                ", topRowValidRegions=${topRowValidRegions}, " +
                "bottomRowValidRegions=$bottomRowValidRegions, isRTL=${repo.isRtl}" +
                ", pageCount=${repo.pageCount}, " +
                "progress=${repo.mGridProgress}"
        )
        return if (topRowValidRegions.contains(
                touchX,
                touchY
            ) ||
            bottomRowValidRegions.contains(touchX, touchY)
        ) {
            // If touch location inside of row regions, we keep the nearest index.
            scrollerIndex
        } else {
            // Otherwise just return as not touched.
            -1
        }
    }

    /**
     * A newly added task view takes the current grid progress so that it matches the views already
     * laid out.
     */
    override fun handleOnViewAdded(child: View) {
        val repo = getMRecentsView()
        (child as? OplusTaskViewImpl)?.setGridProgressLight(repo.mGridProgress)
    }

    /**
     * Passes the drag state, whether the scroller has finished, and the next page to the listener,
     * then clears the filling-scroll animation flag regardless of whether a listener is set.
     */
    override fun handlePageEndTransition() {
        val recentsView = getMRecentsView()
        val pageEndTransitionListener = pageBeginEndTransitionListener
        pageEndTransitionListener?.onPageEndTransition(
            recentsView.mIsBeingDragged,
            recentsView.mScroller.isFinished,
            recentsView.mNextPage,
        )
        PanoramaLayoutAnimUtil.isFillingScrollAnimationRunning = false
    }

    /**
     * Computes the visible range in primary-axis pixels and widens it by half the measured size on
     * each side. For example, an LTR translation of -1000 gives screenStart 1000; with a size of
     * 2000 the range is [0, 4000]. When panorama children exist, both ends are moved down by the
     * panorama extra translation.
     */
    override fun isTaskViewWithinVisibleRange(tv: TaskView): Boolean {
        val recentsView = getMRecentsView()
        val screenStart =
            recentsView.mOrientationHandler.getPrimaryTrans(recentsView).toInt() *
                (if (recentsView.isRtl) 1 else -1)
        val pageOrientedSize = recentsView.mOrientationHandler.getMeasuredSize(recentsView)
        // Extend the visible range by half a page on each side
        val halfPageSpacing = pageOrientedSize / 2
        val screenStartWithOffset = screenStart - halfPageSpacing
        val screenEndWithOffset = screenStart + pageOrientedSize + halfPageSpacing
        val screenStartWithExtraTransForPanoramaLayoutOffset =
            if (PanoramaUtil.supportPanoramic() &&
                recentsView.getPanoramaLayoutChildCount() > 0
            ) {
                screenStartWithOffset - recentsView.getExtraTransForPanoramaLayout()
            } else {
                screenStartWithOffset
            }
        val screenEndWithExtraTransForPanoramaLayoutOffset =
            if (PanoramaUtil.supportPanoramic() &&
                recentsView.getPanoramaLayoutChildCount() > 0
            ) {
                screenEndWithOffset - recentsView.getExtraTransForPanoramaLayout()
            } else {
                screenEndWithOffset
            }
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(
                TAG,
                "isTaskViewWithinVisibleRange: screenStart=$screenStart, pageOrientedSize=$pageOrientedSize",
            )
        }
        return recentsView.isTaskViewWithinBounds(
            tv,
            screenStartWithExtraTransForPanoramaLayoutOffset,
            screenEndWithExtraTransForPanoramaLayoutOffset,
        )
    }

    /**
     * Treats a task view as in bounds when its start edge or its end edge lies within
     * [screenStart, screenEndWithOffset]. Task views that are not OplusTaskViewImpl are always out
     * of bounds, and so are dismissed views while a grid drag is running.
     */
    override fun isTaskViewWithinBounds(
        tv: TaskView,
        screenStart: Int,
        screenEnd: Int,
    ): Boolean {
        val repo = getMRecentsView()
        if (tv !is OplusTaskViewImpl) return false
        // Check if task view is within the current visible bounds on screen
        var screenEndWithOffset = screenEnd
        val isDraggingView =
            GridTouchDelegate
                .isHandlingGridTaskViewTouch
        if (isDraggingView && tv.mixedHandler.isDismissed) return false
        // Only the end of the range is widened during a drag; screenStart is unchanged.
        if (isDraggingView) {
            // Allow extra draw area while a grid task view is being dragged
            screenEndWithOffset =
                if (repo.isRtl) {
                    screenEndWithOffset - taskViewAllowDrawAreaOffsetValue
                } else {
                    screenEndWithOffset + taskViewAllowDrawAreaOffsetValue
                }
        }
        // With a navigation bar present, the offset and size are computed as grid and not
        // fullscreen, whatever the view's own state.
        val hasNavigationBar = DisplayController.hasNavigationBar()
        val showAsFullscreen = if (hasNavigationBar) {
            false
        } else {
            repo.showAsFullscreen()
        }

        val showAsGrid = if (hasNavigationBar) {
            true
        } else {
            repo.showAsGrid()
        }

        val translationX =
            repo.mOrientationHandler.getPrimaryValue(tv.translationX, tv.translationY).toInt()
        val tvSignal = if (repo.isRtl) 1 else -1
        val taskViewSize = repo.mOrientationHandler.getMeasuredSize(tv)
        // taskStart is the view's offset adjustment with sign +1 in RTL and -1 in LTR. taskEnd
        // adds the size adjustment multiplied by the measured size. For example, an offset of -600
        // in LTR with factor 1 and size 400 gives start 600 and end 1000.
        val taskStart = tv.getOffsetAdjustment(showAsFullscreen, showAsGrid) * tvSignal
        val taskEnd = tv.getSizeAdjustment(showAsFullscreen) * taskViewSize + taskStart
        val isInBounds =
            (taskStart >= screenStart && taskStart <= screenEndWithOffset) ||
                (taskEnd >= screenStart && taskEnd <= screenEndWithOffset)
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(
                TAG,
                buildString {
                    append("isTaskViewWithinBounds: ")
                    append("tv=${tv.getTask()?.getPackageName()}, ")
                    append("taskStart=$taskStart, ")
                    append("taskEnd=$taskEnd, ")
                    append("isInBounds=$isInBounds ")
                    append("start=$screenStart, ")
                    append("end=$screenEnd, ")
                    append("signal=$tvSignal")
                    append(", tv.getOffsetAdjustment=${tv.getOffsetAdjustment(showAsFullscreen, showAsGrid)}")
                    append("-$showAsFullscreen")
                    append("-$showAsGrid, tv translation=${tv.translationX}, ")
                    append("startAfterOffset=$screenStart, ")
                    append("endAfterOffset=$screenEndWithOffset")
                },
            )
        }
        // A task view that has not been measured yet needs its data reloaded
        val needReloadVisibleTask =
            !isInBounds &&
                translationX ==
                0 &&
                taskViewSize == 0
        // Only sets the flag; the reload itself waits for the next notifyPageSwitchListener call.
        if (needReloadVisibleTask) {
            mReloadVisibleTaskData = true
        }
        return isInBounds
    }

    /**
     * Grid display is on when overview grid is enabled. Otherwise it depends on whether the state
     * mapped from the gesture end target shows tasks as a grid on this device profile, and it is
     * false when there is no end target.
     */
    override fun showAsGrid(): Boolean {
        val repo = getMRecentsView()
        return repo.mOverviewGridEnabled ||
            repo.mCurrentGestureEndTarget?.let {
                repo.mSizeStrategy.stateFromGestureEndTarget(it)
                    .displayOverviewTasksAsGrid(
                        repo.mActivity.deviceProfile
                    )
            } ?: false
    }

    /**
     * Applies a free-scroll change and moves to a page when the mode flips. Each branch is
     * described below.
     */
    override fun setEnableFreeScroll(freeScroll: Boolean) {
        val repo = getMRecentsView()
        if (LogUtils.isLoggableDebug()) {
            val oldFreeScroll = repo.mFreeScroll
            val currentGestureEndTarget = repo.mCurrentGestureEndTarget
            val currentPage = repo.currentPage
            val nextPage = repo.mNextPage
            LogUtils.d(
                TAG,
                "setEnableFreeScroll(), $oldFreeScroll -> $freeScroll" +
                    ", endTarget=$currentGestureEndTarget" +
                    ", cur=$currentPage, next=$nextPage",
            )
        }
        // Enabling free scroll when the gesture ends on a new task only sets the flag. The scroll
        // bounds are not updated and no page change happens.
        if (freeScroll &&
            repo.mCurrentGestureEndTarget ==
            GestureState.GestureEndTarget.NEW_TASK
        ) {
            repo.mFreeScroll = true
        } else {
            val oldFreeScroll = repo.mFreeScroll
            repo.mFreeScroll = freeScroll
            // Scroll bounds are recomputed before any snap, so the target page's scroll is
            // measured against the new limits.
            repo.updateMinAndMaxScrollX()
            if (oldFreeScroll != freeScroll) {
                val nextPage = repo.nextPage
                // Turning free scroll off snaps to the next page, but only when its scroll differs
                // from scrollX, so a view already in place gets no snap animation.
                if (!freeScroll) {
                    // Snap to the next page when free scroll is switched off
                    val nextScroll = repo.getScrollForPage(nextPage)
                    if (nextScroll != repo.scrollX) {
                        repo.snapToPage(nextPage)
                    }
                } else {
                    if (AppFeatureUtils.isSupportAutoFocusToNextPageInOverviewState()) {
                        // If in go home animation, just return
                        if (repo.isGoHomeAnimation) {
                            return
                        }
                        // focus next page when free scroll enable
                        // if not scrolling, jump directly, or wait for scrolling finish
                        if (!repo.isScrolling) {
                            // When idle, the page is set directly. While scrolling, the view snaps
                            // to the page nearest the screen center, unless an
                            // app-swipe-to-recents continuation is running, in which case nothing
                            // moves.
                            repo.setCurrentPage(nextPage)
                        } else if (!AppSwipeToRecentContinuationHelper
                                .isAppSwipeToRecentContinuationRunning
                        ) {
                            repo.snapToPage(repo.pageNearestToCenterOfScreen)
                        }
                    } else {
                        // When the recents animation ends through the home key and the multi-tap
                        // menu is supported, the flag is switched back to false and the current
                        // page is not changed.
                        if (RecentsViewAnimUtil.isRecentsAnimEndingByHomeKey &&
                            AppFeatureUtils.isSupportMultiTapMenu()
                        ) {
                            repo.mFreeScroll = false
                            LogUtils.i(
                                TAG,
                                "setEnableFreeScroll(false): recent " +
                                    "animation " +
                                    "is finishing by home key",
                            )
                        } else {
                            val handler = repo.swipeUpHandler?.get() as OplusBaseSwipeUpHandler<*, *, *>?
                            if (handler != null) {
                                val stateCallback = handler.stateCallback
                                // Leaves the page alone when the swipe handler's state callback
                                // holds STATE_HANDLER_INVALIDATED and the view is being dragged by
                                // injection. A missing handler skips this check.
                                if (stateCallback
                                        ?.hasStates(
                                            AbsSwipeUpHandler.STATE_HANDLER_INVALIDATED,
                                        ) == true &&
                                    repo.beingDraggingByInject
                                ) {
                                    return
                                }
                            }
                            repo.setCurrentPage(nextPage)
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the panorama-aware snap when the panorama layout has children; otherwise keeps the base
     * behaviour.
     */
    override fun snapToFocusedPage(whichPage: Int): Boolean {
        return if (isPanoramaLayoutVisible()) {
            snapToPageWithPanorama(whichPage)
        } else {
            super.snapToFocusedPage(whichPage)
        }
    }

    /**
     * Key paging while panorama children exist and accessibility is off. The key is always
     * consumed in this mode, even when nothing moves, and cycle is not used.
     */
    override fun snapToPageRelativeByKey(event: KeyEvent, pageDelta: Int, cycle: Boolean): Boolean {
        val repo = getMRecentsView()
        if (repo.isPanoramaLayoutVisible() &&
            !AccessibilityManagerCompat.isAccessibilityEnabled(repo.context)
        ) {
            // With no task pages, focus goes to the clear button's background and the key is
            // consumed.
            if (repo.pageCount == 0) {
                repo.setBgForClearBtn()
                return true
            }
            if (repo.isClearBtnFocused) {
                repo.clearBgForClearBtn()
            }
            // nextPage is captured before the move so that the focus hand-off below can use its
            // value.
            val nextPage = repo.nextPage
            val targetPage = repo.nextPage + pageDelta
            // An in-range target snaps there after 100 ms and then makes the current thumbnail
            // focusable and focused, after updating the scroll delta for it.
            val runnable: Runnable? = if (targetPage >= 0 && targetPage < repo.pageCount) {
                Runnable {
                    snapToPageWithPanorama(targetPage)
                    val thumbnailView = repo.currPageTaskThumbnailView
                    repo.updateScrollDeltaWhenFocus(targetPage, thumbnailView)
                    thumbnailView.isFocusable = true
                    thumbnailView.isFocusableInTouchMode = true
                    thumbnailView.requestFocus()
                }
            } else if (event.keyCode == KeyEvent.KEYCODE_TAB ||
                (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT && !repo.mIsRtl) ||
                (event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && repo.mIsRtl)
            ) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        TAG,
                        "RecentsView already snapToFinal page, change focus to PanoramaLayout",
                    )
                }
                Runnable {
                    snapToPageWithPanorama(0)
                    if (repo.nextPage < repo.pageCount) {
                        repo.updateScrollDeltaWhenFocus(0, repo.currPageTaskThumbnailView)
                    }
                    mPanoramaLayout?.focusTransferFromRecentsView(event, nextPage % 2)
                }
            } else {
                null
            }
            if (runnable != null) {
                if (repo.mFocusRequestDelayHandler.hasCallbacks(runnable)) {
                    repo.mFocusRequestDelayHandler.removeCallbacks(runnable)
                }
                // The focus work is always posted with a 100 ms delay on the view's focus handler
                // and never runs inline.
                repo.mFocusRequestDelayHandler.postDelayed(runnable, 100L)
            }
            return true
        }
        return super.snapToPageRelativeByKey(event, pageDelta, cycle)
    }

    /**
     * Shorthand that snaps with the view's page snap duration and without immediate mode.
     */
    private fun snapToPageWithPanorama(whichPage: Int): Boolean {
        val repo = getMRecentsView()
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                "snapToPageWithPanorama: whichPage = $whichPage ",
            )
        }
        return repo.snapToPageWithPanorama(whichPage, repo.mPageSnapAnimationDuration, false)
    }

    override fun snapToPageWithPanorama(
        whichPage: Int,
        duration: Int,
        immediate: Boolean,
    ): Boolean {
        val repo = getMRecentsView()
        // Uses the current page count for the panorama offset.
        return snapToPageWithPanorama(whichPage, repo.pageCount, duration, immediate)
    }

    /**
     * Snaps with the panorama shift included. The page is validated first. The delta is the target
     * page's scroll minus the current primary translation, and the page's extraPanoramaOffset is
     * added to it. For example, a target scroll of -1280, a translation of -640 and an offset of
     * 120 pass a delta of -520 to snapToPage. Without panorama children the base three-argument
     * version is used and pageCount is not read.
     */
    override fun snapToPageWithPanorama(
        whichPage: Int,
        pageCount: Int,
        duration: Int,
        immediate: Boolean,
    ): Boolean {
        if (!isPanoramaLayoutVisible()) {
            return super.snapToPageWithPanorama(whichPage, duration, immediate)
        }
        val repo = getMRecentsView()
        val validatedPage = repo.validateNewPage(whichPage)
        val newScrollX = repo.getScrollForPage(validatedPage)
        val delta = newScrollX - repo.mOrientationHandler.getPrimaryTrans(repo).toInt()
        val hiddenOffset = repo.extraPanoramaOffset(validatedPage, pageCount)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                "snapToPageWithPanorama, whichPage = $validatedPage " +
                    "newLoc=$newScrollX, delta=$delta, hiddenOffset: $hiddenOffset",
            )
        }
        val snapNow =
            repo.snapToPage(validatedPage, delta + hiddenOffset, duration, immediate)
        return snapNow
    }

    /**
     * Sends the key to the panorama layout when panorama is supported, unless the recents view has
     * pages and either holds the container's focus or last had focus on a task view.
     */
    override fun handleKeyEvent(event: KeyEvent): Boolean {
        var result = false
        // In case search is performed and taskView is focused, panorama layout
        // should not get focus in recents view
        val panoramaLayout = mPanoramaLayout
        var isPanoramaLayoutVisible = false
        if (panoramaLayout?.isPanoramaSupported() == true) {
            val recentsContainerView =
                getMRecentsView().parent as? RecentContainerView
            var dispatchToPanorama = true
            if (getMRecentsView().pageCount > 0) {
                val focused = if (recentsContainerView != null) {
                    recentsContainerView.focusedChild
                } else {
                    null
                }
                val recentsView = getMRecentsView()
                if (focused == recentsView || recentsView.isLastFocusedOnTaskView) {
                    dispatchToPanorama = false
                }
            }
            if (dispatchToPanorama) {
                result = panoramaLayout.dispatchKeyEvent(event)
                // Despite its name, this local records that the event was sent to the panorama
                // layout.
                isPanoramaLayoutVisible = true
            }
        }
        return if (result) {
            true
        } else if (isPanoramaLayoutVisible && KeyEvent.ACTION_UP == event.action) {
            true
        } else {
            super.handleKeyEvent(event)
        }
    }

    /**
     * Hides the running task view only when the gesture ends on LAST_TASK, the launcher state is
     * BACKGROUND_APP, and the first running task id is not -1. Otherwise it is shown. Grid
     * properties are refreshed here only when updateHandler is false.
     */
    override fun onGestureAnimationEnd(updateHandler: Boolean) {
        val repo = getMRecentsView()
        if (LogUtils.isLoggableDebug()) {
            val currentGestureEndTarget = repo.mCurrentGestureEndTarget
            val currentState = repo.mActivity.stateManager.getState() as OPlusBaseState
            val firstRunningTaskId = repo.taskIdsForRunningTaskView[0]
            LogUtils.d(
                TAG,
                "onGestureAnimationEnd(), updateHandler=$updateHandler; " +
                    "currentGestureEndTarget=$currentGestureEndTarget" +
                    "; currentState:$currentState" +
                    "; firstRunningTaskId: $firstRunningTaskId",
            )
        }
        // Hide the running task view when returning to the last task in the background app state
        val shouldRunningTaskViewHide =
            repo.mCurrentGestureEndTarget == GestureState.GestureEndTarget.LAST_TASK &&
                repo.mActivity.stateManager.getState() as OPlusBaseState ==
                LauncherState.BACKGROUND_APP &&
                repo.taskIdsForRunningTaskView[0] != -1
        repo.setRunningTaskHidden(shouldRunningTaskViewHide)
        if (!updateHandler) {
            repo.updateGridProperties(false)
        }
    }

    /**
     * Runs only on the switch into grid mode, after the base has handled it. Outside OVERVIEW
     * state, visible task data is unloaded before it is loaded again, and the panorama layout's
     * ignore-next-key-up flag is reset.
     */
    override fun handleSetOverviewGridEnabled(
        showAsGrid: Boolean,
        wasShowAsGrid: Boolean,
    ) {
        super.handleSetOverviewGridEnabled(showAsGrid, wasShowAsGrid)
        val repo = getMRecentsView()
        if (showAsGrid && !wasShowAsGrid) {
            val state = repo.mActivity?.stateManager?.getState() as OPlusBaseState?
            if (state != LauncherState.OVERVIEW) {
                repo.unloadVisibleTaskData(2)
            }
            repo.loadVisibleTaskData(3)
            mPanoramaLayout?.resetIgnoreNextKeyEventUp()
        }
    }

    /**
     * The panorama layout takes the same visibility before the base applies it to the recents
     * view.
     */
    override fun handleSetVisibility(visibility: Int) {
        if (PanoramaUtil.supportPanoramic()) {
            mPanoramaLayout?.visibility = visibility
        }
        super.handleSetVisibility(visibility)
    }

    /**
     * Sets up the menu button on each layout pass: its click listener, its position from
     * getMenuBtnPosition, its image and its visibility. The task view pivots on the snapshot's
     * center; for example, a snapshot with left 20 and width 400 gives pivotX 220. Tablets return
     * the base decision, and other devices always return true.
     */
    override fun interceptOnLayout(taskView: TaskView): Boolean {
        setMenuBtnClickListener(taskView)
        val taskViewImpl =
            taskView as? OplusTaskViewImpl
        val menuBtnPosition = taskViewImpl?.getMenuBtnPosition()
        menuBtnPosition?.let {
            taskView.mStackMenuBtn?.x = it.x.toFloat()
        }
        menuBtnPosition?.let {
            taskView.mStackMenuBtn?.y = it.y.toFloat()
        }
        (taskView as? OplusTaskViewImpl)?.updateTaskMenuBtnSrc()
        taskView.pivotX = taskView.mSnapshotView.let {
            it.left.toFloat() + it.width * 0.5f
        }
        taskView.pivotY = taskView.mSnapshotView.let {
            it.top.toFloat() + it.height * 0.5f
        }
        updateMenuBtnVisibility(taskView)
        return if (AppFeatureUtils.isTablet()) {
            super.interceptOnLayout(taskView)
        } else {
            true
        }
    }

    /**
     * Recomputes the task size, the grid size and the grid task size in that order, then pads the
     * view to the grid and ends by calling updateTaskSize.
     */
    override fun updateSizeAndPadding() {
        val repo = getMRecentsView()
        val dp = repo.mActivity.deviceProfile
        repo.getTaskSize(repo.mTempRect)
        repo.mTaskWidth =
            repo.mTempRect.width()
        repo.mTaskHeight = repo.mTempRect.height()
        // Raising the top only changes mTempRect, which is then used only in the debug log below;
        // mTaskWidth and mTaskHeight were read before this change.
        repo.mTempRect.top -= dp.overview().overviewTaskThumbnailTopMarginPx
        // The overview parameters are refreshed before the grid sizes are computed, so those sizes
        // use the current values.
        repo.mActivity.deviceProfile.mOverviewParam.refreshParam()
        repo.mSizeStrategy.calculateGridSize(repo.mActivity.deviceProfile, repo.mLastComputedGridSize)
        repo.mSizeStrategy.calculateGridTaskSize(
            repo.mActivity,
            repo.mActivity.deviceProfile,
            repo.mLastComputedGridTaskSize,
            repo.mOrientationHandler,
        )
        val lastComputedGridSize = repo.mLastComputedGridSize
        // The padding surrounds the grid rect. For example, a 2000 px wide screen with a right
        // inset of 0 and a grid right edge of 1900 gives a right padding of 100. The top and
        // bottom padding subtract the insets in the same way.
        repo.setPadding(
            lastComputedGridSize.left,
            lastComputedGridSize.top -
                repo.mInsets.top,
            dp.config().widthPx -
                repo.mInsets.right -
                repo.mLastComputedGridSize.right,
            dp.config().heightPx -
                repo.mInsets.bottom -
                repo.mLastComputedGridSize.bottom,
        )
        // The vertical offset between the rows is one grid task height plus the thumbnail top
        // margin plus the row spacing, truncated to an int.
        repo.mTopBottomRowHeightDiff =
            (
                repo
                    .mLastComputedGridTaskSize
                    .height() + dp.overview().overviewTaskThumbnailTopMarginPx +
                    dp.overview().overviewRowSpacing
            )
                .toInt()
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "updateSizeAndPadding(), task=${repo.mTempRect}" +
                    ", grid=${repo.mLastComputedGridSize}, gridTask=${
                        repo
                            .mLastComputedGridTaskSize
                    }" + ", rowDiff=${repo.mTopBottomRowHeightDiff}" + ", padding[${repo.paddingLeft}" +
                    ", ${repo.paddingTop}, ${repo.paddingRight}, ${repo.paddingBottom}]",
            )
        }
        repo.updateTaskSize()
    }

    /**
     * Pushes the computed sizes into the grid layout and refreshes grid properties. If the grid
     * task size is exactly 0x0, it instead asks the view to recompute sizes, up to three
     * consecutive times. After that the zero size is used as it is.
     */
    override fun updateTaskSize(isTaskDismissal: Boolean) {
        val repo = getMRecentsView()
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "updateTaskSize(), deviceProfile = " +
                    repo.mActivity?.deviceProfile
                        ?.toShortString(),
            )
        }
        val lastComputedGridTaskSizeWidth =
            repo
                .mLastComputedGridTaskSize
                .width()
        val lastComputedGridTaskSizeHeight =
            repo
                .mLastComputedGridTaskSize
                .height()
        // Both width and height must be zero; a rect with only one zero side goes straight on.
        if (lastComputedGridTaskSizeWidth == 0 &&
            lastComputedGridTaskSizeHeight == 0 &&
            lastComputedGridTaskSizeIsZeroCount <
            LAST_COMPUTED_GRID_TASK_SIZE_COUNT_MAX
        ) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "updateTaskSize(), lastComputedGridTaskSizeIsZeroCount = " +
                        lastComputedGridTaskSizeIsZeroCount,
                )
            }
            ++lastComputedGridTaskSizeIsZeroCount
            repo.updateSizeAndPadding()
            // Returns here and leaves the layout untouched for this call; the recomputation is
            // expected to reach updateTaskSize again.
            return
        }
        // A successful pass resets the retry budget for later zero results.
        lastComputedGridTaskSizeIsZeroCount = 0
        val layout: OplusRecensViewLayoutMutliRowImpl = repo.mLayout
        layout.updateGridTaskSize(
            repo,
            repo.mLastComputedTaskSize,
            repo.mLastComputedGridSize,
            repo.mLastComputedGridTaskSize,
        )
        repo.updateGridProperties(isTaskDismissal)
    }

    /**
     * Fills the scroll state from the orientation handler and then measures the scroll distance
     * from the edge. RTL uses the scroll itself, and LTR uses mMaxScroll minus the scroll; for
     * example, a max of 3000 and a scroll of 1200 give 1800.
     */
    override fun updateCurveProperties() {
        val repo = getMRecentsView()
        repo.mOrientationHandler.getCurveProperties(
            repo,
            repo.mInsets,
            repo
                .mScrollState,
        )
        repo.mScrollState.scrollFromEdge = (
            if (repo.mIsRtl) {
                repo.mScrollState.getScroll().toFloat()
            } else {
                (repo.mMaxScroll - repo.mScrollState.getScroll()).toFloat()
            }
        )
    }

    /**
     * Puts the view exactly on the current page's scroll without animating. It does nothing while
     * the scroller is still moving.
     */
    override fun updateCurrentPageScroll() {
        val repo = getMRecentsView()
        if (!repo.mScroller.isFinished) {
            LogUtils.d(TAG, "updateCurrentPageScroll(), scrolling, return.")
            return
        }
        val currentPage = repo.currentPage
        // A current page outside [0, pageCount) targets scroll 0.
        var offsetForDeviceOrientation =
            if (currentPage in (0..<repo.pageCount)) {
                repo.getScrollForPage(
                    currentPage,
                )
            } else {
                0
            }
        var deltaX: Int =
            offsetForDeviceOrientation -
            repo.mScroller.currX
        // On the first layout after a panorama dismiss animation with pages left, the target
        // becomes min(currX, mMaxScroll), so the view moves only when it is past the max. For
        // example, currX 3500 with a max of 3000 gives delta -500. The flag is cleared so this
        // happens once.
        if (repo.mIsDismissAnimEndFirstLayoutForPanorama &&
            repo.pageCount > 0
        ) {
            offsetForDeviceOrientation =
                min(repo.mScroller.currX, repo.mMaxScroll)
            deltaX =
                offsetForDeviceOrientation - repo.mScroller.currX
            repo.mIsDismissAnimEndFirstLayoutForPanorama =
                false
        }
        val oldPrimaryScroll =
            repo
                .mOrientationHandler
                .getPrimaryScroll(repo)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "updateCurrentPageScroll(), " +
                    "freescroll=${repo.mFreeScroll}," +
                    " curScroll=$oldPrimaryScroll, " +
                    "curPage=$currentPage, " +
                    "newPosition=$offsetForDeviceOrientation" +
                    ", targetPosition=$deltaX," +
                    " currX=${repo.mScroller.currX}" +
                    ", currentPage=$currentPage, mMaxScroll: ${repo.mMaxScroll}" +
                    ", callers: ${Debug.getCallers(CALLER_DEPTH)}",
            )
        }
        // The container translation is set to the target first. startScroll followed by
        // forceFinishScroller then lands currX on the same target at once.
        repo.mOrientationHandler.setPrimary(
            repo,
            PagedOrientationHandler.STACK_CONTAINER_TRANS_TO,
            offsetForDeviceOrientation.toFloat(),
        )
        repo.mScroller.startScroll(repo.mScroller.currX, 0, deltaX, 0)
        repo.forceFinishScroller()
        // When re-fresh page scroll, update the visible task Data so that reload task thumnail.
        repo.loadVisibleTaskData(3)
    }

    /**
     * Offsets every task view by the adjacent-page fraction of the view's primary size. For
     * example, a width of 2000 with offset 0.1 in LTR gives 200, and the sign flips in RTL.
     */
    override fun updatePageOffsets() {
        val repo = getMRecentsView()
        val adjacentPageHorizontalOffset = repo.mAdjacentPageHorizontalOffset
        val primaryValue = repo.mOrientationHandler.getPrimaryValue(repo.width, repo.height)
        val offsetTranslation =
            (if (repo.mIsRtl) -primaryValue else primaryValue) * adjacentPageHorizontalOffset
        val runningTaskViewId = repo.runningTaskViewId
        var runningIndex = -1
        // The running view is located only when its tile is hidden and no app-to-home
        // swipe-to-recents is running. Otherwise runningIndex stays -1, so every view takes the
        // positive offset.
        val runningTaskView = if (runningTaskViewId != -1 && repo.mRunningTaskTileHidden) {
            repo.runningTaskView
        } else {
            null
        }
        if (runningTaskView != null && !RecentsViewAnimUtil.isAppToHomeSwipeToRecentTogetherRunning) {
            runningIndex = repo.indexOfChild(runningTaskView)
        }
        val childCount = repo.childCount
        for (i in 0 until childCount) {
            val taskView = repo.getChildAt(i) as? OplusTaskViewImpl ?: continue
            // The menu button alpha is reset to 1 for each grid task view, even for views whose
            // offset is left unchanged below.
            taskView.setStackMenuBtnAlphaForGrid(1.0f)
            // The offset is written only when the view dispatches drawing or the fraction is
            // exactly 0 or 1, and never while its enter animation runs.
            if ((taskView.dispatchDrawVisible || adjacentPageHorizontalOffset == 0f ||
                    adjacentPageHorizontalOffset == 1f) && !taskView.isEnterAnimationRunning
            ) {
                val primaryTaskOffsetTranslationProperty: FloatProperty<TaskView> =
                    taskView.primaryTaskOffsetTranslationProperty
                // Pages before the running task move the opposite way from pages after it
                val translation = when {
                    i == runningIndex -> 0f
                    i < runningIndex -> -offsetTranslation
                    else -> offsetTranslation
                }
                primaryTaskOffsetTranslationProperty.set(taskView, translation)
            }
        }
    }

    override fun isGrid(): Boolean {
        return true
    }

    /**
     * Grid row assignment is handed to the multi-row layout, together with the dismissal flag and
     * the running task id.
     */
    override fun updateGridProperties(
        isTaskDismissal: Boolean,
        resultRunningTaskViewId: Int,
    ) {
        getMRecentsView().mLayout.updateGridProperties(
            getMRecentsView(),
            isTaskDismissal,
            resultRunningTaskViewId,
        )
    }

    override fun onRecentsViewReset() {
        mPanoramaLayout?.onRecentsViewReset()
    }

    /**
     * Only logs the callers of requestLayout while the grid fill-in animation runs; it changes no
     * state.
     */
    override fun handleRequestLayout() {
        if (OplusGridRecentsConfig.isEnable() &&
            (
                OplusTaskAnimationBuilderMutliRowImpl
                    .isGridRecntViewFillInAnimatorRunning
            )
        ) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "requestLayout gridRecentView, caller=${Debug.getCallers(CALLER_DEPTH)}",
                )
            }
        }
    }

    /**
     * Home+Tab focuses the panorama layout's first task view when panorama is supported.
     * Otherwise, or when there is no layout, the base handler takes it.
     */
    override fun handleHomeTab(): Boolean {
        var handled: Boolean? = mPanoramaLayout?.let { panoramaLayout ->
            when {
                !panoramaLayout.isPanoramaSupported() -> false
                else -> {
                    panoramaLayout.focusOnFirstTaskView(KeyEvent.KEYCODE_TAB)
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "handle home+tab")
                    }
                    true
                }
            }
        }
        if (handled == true) {
            return true
        }
        handled = super.handleHomeTab()
        return handled
    }

    override fun linkPanoramaViewTrans(
        trans: Float,
        gridTrans: Float,
    ) {
        if (PanoramaUtil.supportPanoramic()) {
            val panoramaLayout = mPanoramaLayout
            // The panorama layout follows the grid's translation only when panorama is supported.
            panoramaLayout?.translationX = trans
        }
    }

    override fun needScrollToAnywhere(): Boolean {
        return true
    }

    /**
     * Going home stores the rest state as the target launcher state when panorama children exist.
     * The base start-home call is wrapped in a runnable so that the panorama layout can run it
     * after its launch animation.
     */
    override fun startHomeFromRecents() {
        val repo = getMRecentsView()
        val resetState = repo.mActivity.stateManager.getRestState() as OPlusBaseState?
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "",
                TAG,
                "startHomeFromRecents(), resetState:$resetState",
            )
        }
        val launchHomeRunnable = Runnable { super.startHomeFromRecents() }
        if (repo.getPanoramaLayoutChildCount() > 0 && resetState is OPlusBaseState) {
            OPlusBaseState.setTargetLauncherState(
                resetState,
            )
        }
        val panoramaAnimating = mPanoramaLayout?.let { panoramaLayout ->
            panoramaLayout.launchPanoramaTasksAnimatedIfNeed(launchHomeRunnable)
        }
        // Unless the panorama layout reports true, which also covers the case where the layout is
        // missing, the base start-home runs at once.
        if (panoramaAnimating != true) {
            launchHomeRunnable.run()
        }
    }

    /**
     * Reports page touches as intercepted while grid recents is enabled and the fill-in animation,
     * a grid task view touch, or the panorama dismiss animation is active.
     */
    override fun isInterceptPageViewTouchEvent(ev: MotionEvent): Boolean {
        val repo = getMRecentsView()
        val isSwiping =
            OplusGridRecentsConfig.isEnable() &&
                (
                    OplusTaskAnimationBuilderMutliRowImpl
                        .isGridRecntViewFillInAnimatorRunning ||
                        GridTouchDelegate
                            .isHandlingGridTaskViewTouch ||
                        PanoramaLayoutAnimUtil
                            .isPanoramaDismissAnimationRunning()
                )
        // On ACTION_UP during such a state, a drag left in progress is reset so that the paged
        // view does not keep treating the gesture as a scroll.
        if (isSwiping && MotionEvent.ACTION_UP == ev.actionMasked) {
            // Change the mIsBeingDragged to false to reset the page touch event.
            if (repo.mIsBeingDragged) {
                repo.resetTouchState()
            }
        }
        if (isSwiping && LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "mIsBeingDragged:${repo.mIsBeingDragged}; ${ev.actionMasked} " +
                    "GridRecntView fillIn animator is running.so don't excute any event. " +
                    "isHandlingGridTaskViewTouch:" +
                    "${GridTouchDelegate.isHandlingGridTaskViewTouch}" +
                    " isGridRecntViewFillInAnimatorRunning:" +
                    "${
                        OplusTaskAnimationBuilderMutliRowImpl
                            .isGridRecntViewFillInAnimatorRunning
                    }" +
                    ", isPanoramaDismissAnimationRunning:" +
                    "${PanoramaLayoutAnimUtil.isPanoramaDismissAnimationRunning()}",
            )
        }
        return isSwiping
    }

    override fun checkPanoramaTaskViewVisibility(
        start: Int,
        end: Int,
    ) {
        // Visible-data loading for the panorama layout uses the same start and end range and the
        // same RTL direction as the grid.
        if (PanoramaUtil.supportPanoramic()) {
            mPanoramaLayout?.loadVisibleTaskData(start, end, getMRecentsView().mIsRtl)
        }
    }

    /**
     * Sets the current page number and clears mNextPage to -1, so no earlier snap target is kept.
     * The log shows only the old page.
     */
    override fun updateCurrentPage(mapPageToRunningTask: Int) {
        val repo = getMRecentsView()
        val oldCurrentPage = repo.currentPage
        repo.setCurrentPageNumber(mapPageToRunningTask)
        repo.mNextPage = -1
        val logMsg = buildString {
            append("updateCurrentPage: mCurrentPage=")
            append(oldCurrentPage)
        }
        LogUtils.d(TAG, logMsg)
    }

    override fun isDockViewHide(): Boolean {
        return true
    }

    /**
     * When the model has a panorama flexible task and some task views are kept, this path replaces
     * the base clear-all finish: it goes home, posts removal of all views after 1000 ms, records
     * the operation, kills every task except the kept ones, and clears the embedded ruler
     * likewise.
     */
    override fun onClearAllAnimationFinished(
        exceptedTaskViews: Set<OplusTaskViewImpl?>?,
        exceptedTasks: List<Task>?,
        launchTaskView: OplusTaskViewImpl?,
    ) {
        val repo = getMRecentsView()
        if (repo.mModel.hasPanoramaFlexibleTask() && !exceptedTaskViews.isNullOrEmpty()) {
            val logTaskView = arrayListOf<String>()
            exceptedTaskViews
                .forEachIndexed { index, taskView ->
                    logTaskView.add(
                        "task$index=$taskView, " +
                            "${taskView?.getTask()}, " +
                            "${taskView?.parent} " +
                            "taskId:${taskView?.getTask()?.key?.id}",
                    )
                }
            // exceptedTaskViews was checked to be non-empty, so the log list has at least one
            // entry for reduce to join.
            val logTaskViewStr = logTaskView.reduce { acc, s -> "$acc, $s" }
            val removeTaskId = repo.mRemoveTaskId
            val removingTaskId =
                RecentsViewAnimUtil.mRemovingTaskId
            LogUtils.i(
                "",
                TAG,
                "onClearAllAnimationFinished():" +
                    "$logTaskViewStr" + ",mRemoveTaskId:$removeTaskId ,removingTaskId:$removingTaskId",
            )
            // The flag is true only for the duration of the startHomeFromRecents call, so only
            // code running inside that call sees it.
            RecentsViewAnimUtil.isCreatingLaunchTaskFromClearAllButton = true
            repo.startHomeFromRecents()
            RecentsViewAnimUtil.isCreatingLaunchTaskFromClearAllButton = false
            RecentsViewAnimUtil.launchingTaskFromClearAllButton = true
            repo.postRemoveAllViewTask(1000L)
            RecentStatisticsRecorder
                .updateOperateTaskRecord(
                    "3",
                    RecentStatisticsRecorder.preTaskPackageName,
                )
            KillAppWrapper.clearAllTasksExcept(
                repo.context,
                null,
                *(exceptedTasks?.toTypedArray() ?: arrayOf()),
            )
            repo.embeddedRuler.clearAndRemoveAllTasks(
                *(exceptedTasks?.toTypedArray() ?: arrayOf()),
            )
            return
        }
        super.onClearAllAnimationFinished(exceptedTaskViews, exceptedTasks, launchTaskView)
    }

    /**
     * The grid gives no offset from a scroll position, whatever the row tops are.
     */
    override fun getOffsetFromScrollPosition(
        scroll: Int,
        topRowTop: IntArray?,
        bottomRowTop: IntArray?,
    ): Int {
        return 0
    }

    /**
     * Reloads visible task data on a page switch only after isTaskViewWithinBounds has flagged a
     * view that was not measured; otherwise a page switch does nothing here.
     */
    override fun notifyPageSwitchListener(prevPage: Int) {
        val repo = getMRecentsView()
        if (mReloadVisibleTaskData) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "notifyPageSwitchListener(), prevPage=$prevPage, reload visible.",
                )
            }
            repo.loadVisibleTaskData(3)
            mReloadVisibleTaskData = false
        }
    }

    /**
     * Only the length of outOffsets is read. The calculator gets a fresh int array of that length
     * to fill, along with the task count and the include-view logic.
     */
    override fun handleGetPageOffsets(
        outOffsets: Array<StackChildLayoutParams>,
        layoutChildren: Boolean,
        includeViewLogic: StackPagedViewEx.ComputePageScrollsLogic,
    ) {
        val repo = getMRecentsView()
        val pageScrolls = kotlin.IntArray(outOffsets.size)
        repo.mLayout.pageScrollsCalculator
            .getPageScrolls(
                repo,
                pageScrolls,
                layoutChildren,
                repo.taskViewCount,
                includeViewLogic,
            )
    }

    /**
     * Uses the view's current page count.
     */
    override fun extraPanoramaOffset(page: Int): Int {
        val repo = getMRecentsView()
        return extraPanoramaOffset(page, repo.pageCount)
    }

    /**
     * Computes the scroll for a page when panorama children take part of the width. It returns 0
     * for no pages, for a page outside [0, pageCount), or when there are no panorama children.
     */
    override fun extraPanoramaOffset(
        page: Int,
        pageCount: Int,
    ): Int {
        val repo = getMRecentsView()
        if (pageCount <= 0 || page !in (0..<pageCount) || !repo.isPanoramaLayoutVisible()) {
            return 0
        }
        // True when the page is in the same column as the last page. With 5 pages, page 4 gives 2
        // == 2 and is last, while page 3 gives 1 against 2 and is not.
        val isLastPage = page / 2 == (pageCount - 1) / 2
        val availableWidth = getMRecentsView().width -
            getMRecentsView().getExtraTransForPanoramaLayout() -
            getMRecentsView().paddingStart
        // The column width comes from task view 0 or 1, picked by the page's row parity.
        val taskView = repo.requireTaskViewAt(
            page % 2,
        )
        var totalWidth = 0
        var separatorIndex = -1
        // Find the first column that no longer fits beside the panorama layout
        for (currentPageIndex in 0..<pageCount) {
            val spaceDelta =
                max(
                    0,
                    (taskView.width + repo.mPageSpacing) * (currentPageIndex / 2 + 1) -
                        availableWidth,
                )
            if (spaceDelta > 0) {
                separatorIndex = currentPageIndex
                totalWidth = spaceDelta
                break
            }
        }
        // When every column fits, the result is just the page scroll, negated once here and then
        // signed by direction.
        if (separatorIndex < 0) {
            val result = -repo.getScrollForPage(page)
            return if (repo.mIsRtl) result else -result
        }
        // Pages from the separator on move by the overflow plus one column per column past the
        // separator. In the example above, page 6 adds 320 + 1 × 440.
        var result =
            if (page < separatorIndex) {
                -repo.getScrollForPage(page)
            } else {
                -repo.getScrollForPage(page) + totalWidth +
                    (page - separatorIndex) / 2 * (taskView.width + repo.mPageSpacing)
            }
        if (isLastPage) {
            // The last column also adds the end padding minus one page spacing.
            result += repo.paddingEnd - repo.mPageSpacing
        }
        return if (repo.mIsRtl) result else -result
    }

    override fun reloadVisibleTask() {
    }

    /**
     * The callback is always queued first. When both the view and the calculator report
     * initialized scrolls, onPageOffsetsInitialized is called at once. Otherwise a layout is
     * requested and the layout-by-page-scrolls flag is set.
     */
    override fun runOnPageScrollsInitialized(callback: Runnable) {
        val repo = getMRecentsView()
        repo.mOnPageScrollsInitializedCallbacks.add(callback)
        if (repo.pageScrollsInitialized() &&
            repo.mLayout.pageScrollsCalculator
                .pageScrollsInitialized(
                    getMRecentsView(),
                )
        ) {
            repo.onPageOffsetsInitialized()
        } else {
            repo.requestLayout()
            repo.setLayoutByPageScrollsInited(true)
        }
    }

    override fun needVibrateWhenScroll(): Boolean {
        return false
    }

    /**
     * Defers the runnable to the swipe handler only when panorama is supported, the panorama
     * layout exists, and the top window is zoomed. In that case it runs at once only if there is
     * no handler. In every other case it runs immediately.
     */
    override fun runOnceOnNonPendingApplyLoadPlan(runnable: Runnable) {
        if (PanoramaUtil.supportPanoramic() &&
            mPanoramaLayout != null &&
            ZoomWindowChangeObserver.getTopWindowZoom()
        ) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "runOnceOnNonPendingApplyLoadPlan")
            }
            val handler = getMRecentsView().swipeUpHandler?.get() as OplusBaseSwipeUpHandler<*, *, *>?
            if (handler != null) {
                handler.runOnceOnNonPendingApplyLoadPlan(runnable)
            } else {
                runnable.run()
            }
        } else {
            runnable.run()
        }
    }
}

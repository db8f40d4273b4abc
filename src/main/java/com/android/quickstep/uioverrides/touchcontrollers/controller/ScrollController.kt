/*
 * Keeps the recents view's scroll position sensible while task views are dismissed from a two-row
 * grid. initData records each task view's id and page scroll offset before any dismissal. Each
 * tryScroll call then drops the dismissed task, recomputes the offsets by a fixed-width or an
 * adaptive-width path, and snaps the view to the first, last or nearest page through startScroll.
 * isScrolling, pageTarget and scrollTarget mark a snap this class started; terminateScroll,
 * endScroll or onPageEndTransition clear it, and the listener hears onScrollEnd from the first and
 * last of these. resetData clears all recorded state, so initData must succeed again before
 * tryScroll can act.
 */
package com.android.quickstep.uioverrides.touchcontrollers.controller

import com.android.common.util.DisplayDensityLogger
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.delegates.GridRecentsViewDelegate
import com.oplus.quickstep.layout.grid.IPageBeginEndTransitionListener
import com.oplus.quickstep.panorama.PanoramaUtil
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Registered as the page transition listener of a grid delegate only between a successful initData
 * and the next resetData.
 */
class ScrollController(private val listener: ScrollControllerListener) :
    IPageBeginEndTransitionListener {

    companion object {
        private val TAG: String = ScrollController::class.simpleName.toString()

        /**
         * Checks whether taskViewCount tasks, laid out two per column at the first task view's
         * width, fit in the padded view width together with the panorama extra translation.
         * Example: width 400, spacing 40 and 5 tasks make 3 columns, so 3*400 + 2*40 = 1280 plus
         * the extra must not exceed the measured width minus both paddings. Returns false when
         * there is no task view at index 0.
         */
        private fun canFullShow(recentView: RecentsView<*, *>, taskViewCount: Int): Boolean {
            val taskView = recentView.getTaskViewAt(0)
            if (taskView == null) {
                return false
            }
            val requiredWidth = (taskView.measuredWidth
                    * getColumnsByTaskViewCount(taskViewCount) + recentView.mPageSpacing
                    * (getColumnsByTaskViewCount(taskViewCount) - 1))
            return (requiredWidth + recentView.getExtraTransForPanoramaLayout()
                    <= recentView.getMeasuredWidth() - recentView.paddingStart - recentView.paddingEnd)
        }

        /**
         * Counts up from one until canFullShow fails and returns the last count that fitted, so 0
         * means not even a single task fits. Because columns round up, the capacity is even: if 3
         * columns fit but 4 do not, counts up to 6 pass, 7 fails and the result is 6.
         */
        private fun getCanFullShowMaxTaskViewCount(recentView: RecentsView<*, *>): Int {
            var count = 1
            while (canFullShow(recentView, count)) {
                count++
            }
            return count - 1
        }

        /**
         * Number of columns in a two-row grid, i.e. the count halved and rounded up: 5 gives 3, 4
         * gives 2 and 0 gives 0.
         */
        private fun getColumnsByTaskViewCount(taskViewCount: Int): Int {
            return taskViewCount / 2 + (if (taskViewCount % 2 == 0) 0 else 1)
        }

        /**
         * Returns the index of the entry with the smallest absolute difference from
         * horizontalScroll. A tie keeps the earlier index because only a strictly smaller
         * difference replaces it, and an empty collection gives -1.
         */
        private fun getNearestPageRelativeHorizontalScroll(
            horizontalScroll: Int,
            pageScrolls: Collection<Int>
        ): Int {
            var nearestPageIndex = -1
            var nearestDiff = Int.MAX_VALUE
            var index = 0
            for (value in pageScrolls) {
                val diff: Int = abs(value - horizontalScroll)
                if (diff < nearestDiff) {
                    nearestPageIndex = index
                    nearestDiff = diff
                }
                index++
            }
            return nearestPageIndex
        }
    }

    /**
     * Task view count read by initData; tryScroll subtracts the caller's dismissed count from it
     * to learn how many tasks remain.
     */
    private var taskViewCountBeforeDismiss = 0
    /**
     * Largest task count that fits without scrolling; fixed-width mode uses it to choose between
     * recomputing offsets and simply returning to the first page.
     */
    private var multiTaskViewFullShowMaxCount = 0
    private var tailScrollOffsetValue = 0
    private var needFillCriticalScrollOffsetValue = 0
    /**
     * Task view ids in grid order, kept parallel to pageScrollList so that entry i of each belongs
     * to the same position; tryScroll refuses to act when their sizes differ.
     */
    private val taskViewIdList = ArrayList<Int>()
    /**
     * Signed scroll offset per page, negated in RTL, so each entry can be compared directly with
     * currentHorizontalScroll in tryScroll.
     */
    private val pageScrollList = ArrayList<Int>()
    private var isInitialized = false
    /**
     * True only while a snap started by startScroll is in progress; pageTarget and scrollTarget
     * hold -1 whenever it is false.
     */
    private var isScrolling = false
    private var pageTarget = -1
    private var scrollTarget = -1

    /**
     * Stops a running scroller before a new snap. When the scroller has already finished it
     * returns early and leaves isScrolling unchanged. Otherwise the animation is ended, and if it
     * was this class's snap the state is cleared and the listener notified.
     */
    private fun terminateScroll(recentView: OplusRecentsViewImpl<*, *>) {
        if (recentView.getScroller().isFinished()) {
            return
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "terminateScroll: $isScrolling")
        }
        recentView.endScrollerAnimation()
        if (isScrolling) {
            isScrolling = false
            pageTarget = -1
            scrollTarget = -1
            listener.onScrollEnd()
        }
    }

    /**
     * Starts a snap only when none of ours is running, so a call while isScrolling is true is
     * ignored; callers run terminateScroll first. The distance handed to snapToPage is current
     * minus target, e.g. current 500 and target 320 give 180, and the last argument says whether
     * the two are equal.
     */
    private fun startScroll(
        recentView: RecentsView<*, *>,
        page: Int,
        currentScrollValue: Int,
        targetScrollValue: Int,
        duration: Int
    ) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, StringBuilder().append("startScrollFill(").append(isScrolling).append("), page:")
                    .append(page).append("; cs:").append(currentScrollValue).append("; ts:")
                    .append(targetScrollValue).append("; duration:").append(duration).toString()
            )
        }
        if (!isScrolling) {
            isScrolling = true
            pageTarget = page
            scrollTarget = targetScrollValue
            val isTargetEqualCurrent = currentScrollValue == targetScrollValue
            // The panorama flag on the view is raised before snapToPage, even when the distance is
            // zero.
            recentView.mIsDismissAnimEndFirstLayoutForPanorama = true
            recentView.snapToPage(
                page,
                currentScrollValue - targetScrollValue,
                duration,
                isTargetEqualCurrent
            )
        }
    }

    /**
     * Returns the pair (scroll target, page) unchanged, except that both become 0 when panorama is
     * supported, the panorama layout has children and the to-recents animation is running.
     */
    fun correctedScrollTarget(
        recentView: OplusRecentsViewImpl<*, *>,
        scrollTarget: Int,
        page: Int,
        maxScroll: Int
    ): Pair<Int, Int> {
        var scrollTarget = scrollTarget
        var page = page
        if (PanoramaUtil.supportPanoramic() && recentView.getPanoramaLayoutChildCount() > 0
            && recentView.isToRecentsAnimationRunning()
        ) {
            scrollTarget = 0
            page = 0
        }
        return Pair(scrollTarget, page)
    }

    /**
     * Aborts our snap and applies the negated target as the stack container translation. It does
     * nothing when no snap of ours is running, and unlike terminateScroll it does not call the
     * listener.
     */
    fun endScroll(recentView: OplusRecentsViewImpl<*, *>) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "endScroll: $isScrolling-$scrollTarget-$pageTarget")
        }
        if (!isScrolling) {
            return
        }
        // Read before the field is reset to -1 below; reading it afterwards would turn the
        // translation into +1.
        val target = scrollTarget
        isScrolling = false
        pageTarget = -1
        scrollTarget = -1
        recentView.abortScrollerAnimation()
        recentView.mOrientationHandler.setPrimary(
            recentView,
            PagedOrientationHandler.STACK_CONTAINER_TRANS_TO,
            -target.toFloat()
        )
    }

    fun isScrolling(): Boolean {
        return isScrolling
    }

    /**
     * Returns every recorded value to its start state and detaches this object from a grid
     * delegate. Until initData succeeds again, tryScroll finds no ids and stops early.
     */
    fun resetData(recentView: OplusRecentsViewImpl<*, *>) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "reset:$this")
        }
        taskViewCountBeforeDismiss = 0
        multiTaskViewFullShowMaxCount = 0
        tailScrollOffsetValue = 0
        needFillCriticalScrollOffsetValue = 0
        taskViewIdList.clear()
        pageScrollList.clear()
        (recentView.currentDelegate() as? GridRecentsViewDelegate)?.setPageBeginEndTransitionListener(null)
        isInitialized = false
    }

    /**
     * Debug dump used by the log lines; isScrolling is printed under the label isScrollingBySelf,
     * and pageTarget is not printed.
     */
    override fun toString(): String {
        val buf = StringBuilder()
        buf.append("taskViewCountBeforeDismiss=")
        buf.append(taskViewCountBeforeDismiss)
        buf.append(", multiTaskViewFullShowMaxCount=")
        buf.append(multiTaskViewFullShowMaxCount)
        buf.append(", tailScrollOffsetValue=")
        buf.append(tailScrollOffsetValue)
        buf.append(", needFillCriticalScrollOffsetValue=")
        buf.append(needFillCriticalScrollOffsetValue)
        buf.append(", taskViewIdList=")
        buf.append(taskViewIdList)
        buf.append(", pageScrollList=")
        buf.append(pageScrollList)
        buf.append(", isInitialized=")
        buf.append(isInitialized)
        buf.append(", isScrollingBySelf=")
        buf.append(isScrolling)
        buf.append(", scrollTarget=")
        buf.append(scrollTarget)
        buf.append(")")
        return buf.toString()
    }

    /**
     * Clears our snap state when a page transition ends. The negated condition passes only when
     * the scroller is finished, nextPage is -1, and the view is either not being dragged or
     * isScrolling is true. For example, a finished scroller with nextPage 2 leaves the state
     * untouched. The listener hears onScrollEnd only if isScrolling was set.
     */
    override fun onPageEndTransition(isBeingDragged: Boolean, isScrollerFinished: Boolean, nextPage: Int) {
        if (!((isBeingDragged && isScrolling == !isScrollerFinished) || !isScrollerFinished || nextPage != -1)) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "onPageEndTransition: $isScrolling")
            }
            if (isScrolling) {
                isScrolling = false
                pageTarget = -1
                scrollTarget = -1
                listener.onScrollEnd()
            }
        }
    }

    /**
     * Called after a task view is dismissed. The size check below expects dismissedTaskViewCount
     * to count every dismissal since initData, including this one.
     */
    fun tryScroll(
        recentView: OplusRecentsViewImpl<*, *>,
        dismissedTaskViewCount: Int,
        newDismissedTaskView: TaskView,
        // The offsets, dismissed indexes and row width are only used for adaptive-width tasks;
        // a caller on fixed-width tasks leaves them out.
        originHorizontalOffset: FloatArray? = null,
        horizontalMoveOffset: FloatArray? = null,
        dismissIdxArr: ArrayList<Int>? = null,
        maxRowWidth: Float = 0f
    ) {
        // The primary scroll negated, which matches the sign convention of pageScrollList.
        val currentHorizontalScroll = -recentView.mOrientationHandler.getPrimaryScroll(recentView)
        // Before initData has succeeded, only an overscroll past minScroll or maxScroll lets the
        // call continue. The scroll tested here is -currentHorizontalScroll, and RTL swaps which
        // bound counts as left.
        if (!isInitialized) {
            val isOverScrollLeft = if (recentView.mIsRtl) {
                -currentHorizontalScroll < recentView.minScroll
            } else {
                -currentHorizontalScroll > recentView.maxScroll
            }
            val isOverScrollRight = if (recentView.mIsRtl) {
                -currentHorizontalScroll > recentView.maxScroll
            } else {
                -currentHorizontalScroll < recentView.minScroll
            }
            if (!isOverScrollLeft && !isOverScrollRight) {
                return
            }
        }
        // Gives -1 for a task that was never recorded, which includes every call made before
        // initData, when the list is empty.
        val newDismissedTaskViewIndex = taskViewIdList.indexOf(newDismissedTaskView.taskViewId)
        if (newDismissedTaskViewIndex == -1) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "tryScroll fail, taskViewIds no contains newDismissedTaskView(" + newDismissedTaskView.taskViewId + "), " + this + "; "
                )
            }
            return
        }
        // Example: 6 tasks at init and 2 dismissals leave 4, so both lists must still hold 5
        // entries, the extra one belonging to the task dismissed now.
        val unDismissedTaskViewCount = taskViewCountBeforeDismiss - dismissedTaskViewCount
        if (taskViewIdList.size != pageScrollList.size || pageScrollList.size != unDismissedTaskViewCount + 1) {
            if (LogUtils.isLoggableDebug()) {
                StringBuilder().append("tryScroll fail, dismissedTaskViewCount(")
                    .append(dismissedTaskViewCount).append(") exception, ").append(this)
                    .let { stringBuilder ->
                        LogUtils.d(TAG, stringBuilder.toString())
                        return
                    }
            }
            return
        }
        // When no tasks remain and the panorama layout still has children, the view snaps back to
        // page 0 at scroll 0. Both lists are then emptied, while isInitialized stays true.
        if (unDismissedTaskViewCount == 0) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "tryScroll no need, already clear all taskView")
            }
            if (recentView.getPanoramaLayoutChildCount() > 0) {
                terminateScroll(recentView)
                startScroll(
                    recentView,
                    0,
                    currentHorizontalScroll,
                    0,
                    recentView.getMPageSnapAnimationDuration()
                )
            }
            taskViewIdList.clear()
            pageScrollList.clear()
            return
        }
        // The fixed-width path adjusts the stored offsets, while the adaptive path rebuilds them
        // from the caller's offset arrays.
        if (!PanoramaUtil.supportTaskAdaptiveWidth()) {
            tryScrollFixedWidth(
                recentView,
                newDismissedTaskViewIndex,
                newDismissedTaskView,
                unDismissedTaskViewCount,
                dismissedTaskViewCount,
                currentHorizontalScroll
            )
        } else {
            tryScrollAdaptiveWidth(
                recentView,
                originHorizontalOffset,
                horizontalMoveOffset,
                dismissIdxArr,
                maxRowWidth,
                newDismissedTaskViewIndex,
                unDismissedTaskViewCount,
                currentHorizontalScroll
            )
        }
    }

    /**
     * Records the grid state once per dismissal session; a second call while initialized does
     * nothing. Any failure leaves the object reset, and success registers it as the delegate's
     * page transition listener.
     */
    fun initData(recentView: OplusRecentsViewImpl<*, *>) {
        if (isInitialized) {
            return
        }
        taskViewCountBeforeDismiss = recentView.getTaskViewCount()
        if (taskViewCountBeforeDismiss <= 0) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "init fail, taskViewCountBeforeDismiss exception, $this")
            }
            resetData(recentView)
            return
        }
        val extraTransTrueWidth: Int = recentView.getExtraTransForPanoramaLayout()
        multiTaskViewFullShowMaxCount = getCanFullShowMaxTaskViewCount(recentView)
        // && binds tighter than ||. In fixed-width mode, init gives up when no single task fits
        // and there is no panorama extra width, or when every task already fits. Adaptive-width
        // mode never stops here.
        if ((multiTaskViewFullShowMaxCount == 0 && extraTransTrueWidth == 0
                    || taskViewCountBeforeDismiss <= multiTaskViewFullShowMaxCount)
            && !PanoramaUtil.supportTaskAdaptiveWidth()
        ) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "init fail, multiTaskViewFullShowMaxCount exception, $this")
            }
            resetData(recentView)
            return
        }
        taskViewIdList.clear()
        pageScrollList.clear()
        var directionFactor = 1
        if (recentView.isRtl) {
            directionFactor = -directionFactor
        }
        // Unsigned scroll limit: maxScroll in RTL, minScroll in LTR. directionFactor restores the
        // sign when each offset is stored.
        val maxScroll = abs(if (recentView.isRtl) recentView.maxScroll else recentView.minScroll)
        val leftPadding =
            if (recentView.isRtl) recentView.paddingEnd else recentView.paddingStart
        val spacing = recentView.mPageSpacing
        for (i in 0 until taskViewCountBeforeDismiss) {
            val taskView = recentView.getTaskViewAt(i)
            if (taskView == null) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "init fail, $i taskView is null")
                }
                resetData(recentView)
                return
            }
            taskViewIdList.add(i, taskView.getTaskViewId())
            // The page width passed is the view width minus the panorama extra and the start
            // padding; each task's own measured width is used.
            val scrollValue: Int = calculateScrollValue(
                i,
                recentView.getWidth() - recentView.getExtraTransForPanoramaLayout() - recentView.getPaddingStart(),
                leftPadding,
                spacing,
                taskView.getMeasuredWidth(),
                maxScroll,
                taskViewCount = taskViewCountBeforeDismiss
            )
            pageScrollList.add(
                i,
                scrollValue * directionFactor
            )
        }
        // Cannot be null, because the loop above resets and returns when index 0 is missing.
        val taskView: TaskView = recentView.getTaskViewAt(0)!!
        needFillCriticalScrollOffsetValue = taskView.measuredWidth + recentView.paddingEnd
        isInitialized = true
        (recentView.currentDelegate() as? GridRecentsViewDelegate)?.setPageBeginEndTransitionListener(this)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "init success: $this")
        }
    }

    /**
     * Fixed-width update after one dismissal: drops the task id, brings pageScrollList down to one
     * entry per remaining task, and snaps to the first, last or nearest page.
     */
    private fun tryScrollFixedWidth(
        recentView: OplusRecentsViewImpl<*, *>,
        newDismissedTaskViewIndex: Int,
        newDismissedTaskView: TaskView,
        unDismissedTaskViewCount: Int,
        dismissedTaskViewCount: Int,
        currentHorizontalScroll: Int
    ) {
        // Only the grid recents view has a page-scroll calculator; without it nothing is scrolled.
        val calculator = (recentView as? com.oplus.quickstep.layout.grid.OplusGridRecentsView<*, *>)
            ?.mLayout?.getPageScrollsCalculator() ?: return
        // Width and scroll limit for the remaining count, which at this point is one less than the
        // list size.
        val recentMaxWidth = calculator.getRecentMaxWidth(recentView, pageScrollList.size - 1)
        val recentMaxScroll = calculator.getRecentMaxScroll(recentView, recentMaxWidth)
        taskViewIdList.removeAt(newDismissedTaskViewIndex)
        // An even list size means an odd remaining count, and then only adjustPages changes the
        // list. With an odd size and more tasks left than fit, every offset is recomputed with the
        // new count, the new limit and the dismissed task's width. When exactly the fitting count
        // remains, those entries all take the first page's offset.
        if (pageScrollList.size % 2 == 0) {
            PagingSnapAnimationPolicy.PagePlacementPolicy.adjustPages(pageScrollList)
        } else {
            if (pageScrollList.size - 1 > multiTaskViewFullShowMaxCount) {
                val leftPadding =
                    if (recentView.isRtl) recentView.paddingEnd else recentView.paddingStart
                val spacing = recentView.mPageSpacing
                for (i in 0 until pageScrollList.size - 1) {
                    val scrollValue: Int = calculateScrollValue(
                        i,
                        recentView.getWidth() - recentView.getExtraTransForPanoramaLayout() - recentView.getPaddingStart(),
                        leftPadding,
                        spacing,
                        newDismissedTaskView.getMeasuredWidth(),
                        recentMaxScroll,
                        taskViewCount = pageScrollList.size - 1
                    )
                    pageScrollList[i] = (if (recentView.isRtl) -1 else 1) * scrollValue
                }
            } else if (pageScrollList.size - 1 == multiTaskViewFullShowMaxCount) {
                val fullShowLastFirstPagePosition = pageScrollList[0]
                for (i in 0 until multiTaskViewFullShowMaxCount) {
                    pageScrollList[i] = fullShowLastFirstPagePosition
                }
            }
            PagingSnapAnimationPolicy.PagePlacementPolicy.adjustPages(pageScrollList)
        }
        // update done
        if (taskViewIdList.size != pageScrollList.size || pageScrollList.size != unDismissedTaskViewCount) {
            // Reached when adjustPages did not leave exactly one entry per remaining task; nothing
            // scrolls and the lists stay as they are.
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "tryScroll($dismissedTaskViewCount), update fail: $this")
            }
            return
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "tryScroll($dismissedTaskViewCount-$currentHorizontalScroll), update success: $this"
            )
        }
        terminateScroll(recentView)
        // When everything fits, the view snaps to the first page's offset, and only if it is not
        // already there.
        if (unDismissedTaskViewCount <= multiTaskViewFullShowMaxCount) {
            val fullShowLastFirstPagePosition = pageScrollList[0]
            if (fullShowLastFirstPagePosition != currentHorizontalScroll) {
                startScroll(
                    recentView,
                    0,
                    currentHorizontalScroll,
                    fullShowLastFirstPagePosition,
                    recentView.getMPageSnapAnimationDuration()
                )
            }
            return
        }
        val lastPage: Int = pageScrollList.size - 1
        // 当前位置越过最后一页时需要回到最后一页
        val isBeyondLastPage = if (recentView.isRtl) {
            currentHorizontalScroll < pageScrollList.get(lastPage)
        } else {
            currentHorizontalScroll > pageScrollList.get(lastPage)
        }
        // Passing the last page triggers a snap back to it only when the remaining count is even;
        // otherwise the nearest page is chosen. Example: in LTR, current 900 and a last page at
        // 700 snap back by 200.
        if (unDismissedTaskViewCount % 2 == 0 && isBeyondLastPage) {
            startScroll(
                recentView,
                lastPage,
                currentHorizontalScroll,
                pageScrollList.get(lastPage),
                recentView.getMPageSnapAnimationDuration()
            )
            return
        }
        // Ties go to the lower page index.
        val nearestPageIndex: Int =
            getNearestPageRelativeHorizontalScroll(
                currentHorizontalScroll,
                pageScrollList
            )
        if (nearestPageIndex != -1) {
            val response = correctedScrollTarget(
                recentView,
                pageScrollList.get(nearestPageIndex),
                nearestPageIndex,
                recentMaxScroll
            )
            startScroll(
                recentView,
                response.second,
                currentHorizontalScroll,
                response.first,
                recentView.getMPageSnapAnimationDuration()
            )
        } else {
            DisplayDensityLogger.logError(
                currentHorizontalScroll,
                "tryScroll fail, no get nearest page relative ",
                TAG
            )
        }
    }

    /**
     * Scroll offset for grid position i, two positions per column. Column 0 gets max(0, taskWidth
     * + pageSpacing - pageWidth) when pageWidth is positive, else 0. In later columns a given
     * fillShiftValue yields fillShiftValue + paddingSpacing + pageWidth. Without one, the offset
     * is how far the columns up to this one overflow pageWidth, and the last column also adds the
     * spacing/padding difference. Every column after 0 is capped at maxScroll.
     */
    private fun calculateScrollValue(
        i: Int,
        pageWidth: Int,
        paddingSpacing: Int,
        pageSpacing: Int,
        taskWidth: Int,
        maxScroll: Int,
        fillShiftValue: Int? = null,
        taskViewCount: Int = -1
    ): Int {
        var scrollValue = 0
        val column: Int = i / 2
        if (column == 0) {
            if (pageWidth > 0) {
                scrollValue = max(
                    0,
                    taskWidth + pageSpacing - pageWidth
                )
            }
        } else {
            if (fillShiftValue != null) {
                scrollValue = min(
                    fillShiftValue + paddingSpacing + pageWidth,
                    maxScroll
                )
            } else {
                if (pageWidth > 0) {
                    // Example: taskWidth 400, spacing 40, pageWidth 1000 and column 2 give 3*440 -
                    // 1000 = 320. If 6 tasks make this the last column and the padding is 24, 16
                    // is added, giving 336.
                    var finalWidth = max(
                        0, (taskWidth + pageSpacing) * (column + 1) - pageWidth
                    )
                    finalWidth = if ((taskViewCount - 1) > 0 && column == ((taskViewCount - 1) / 2)) {
                        // 最后一列补上 pageSpacing 与 paddingSpacing 的差值
                        finalWidth + abs(pageSpacing - paddingSpacing)
                    } else {
                        finalWidth
                    }
                    scrollValue = min(finalWidth, maxScroll)
                } else {
                    // Without a positive page width the offset comes from the column's edge
                    // instead. Example: column 2 with taskWidth 400, spacing 40 and padding 24
                    // gives 440 + 24 + 400 = 864 before the cap.
                    scrollValue = min(
                        (taskWidth + pageSpacing) * (column - 1) + paddingSpacing + taskWidth,
                        maxScroll
                    )
                }
            }
        }
        return scrollValue
    }

    /**
     * Adaptive-width update: rebuilds pageScrollList from per-task original and moved offsets,
     * skipping dismissed indexes, then snaps to the first, last or nearest page.
     */
    private fun tryScrollAdaptiveWidth(
        recentView: OplusRecentsViewImpl<*, *>,
        originHorizontalOffset: FloatArray?,
        horizontalMoveOffset: FloatArray?,
        moveDismissIdx: ArrayList<Int>?,
        maxRowWidth: Float,
        newDismissedTaskViewIndex: Int,
        unDismissedTaskViewCount: Int,
        currentHorizontalScroll: Int
    ) {
        val extraWidth = recentView.getExtraTransForPanoramaLayout()
        // Only the grid recents view has a page-scroll calculator; without it nothing is scrolled.
        val calculator = (recentView as? com.oplus.quickstep.layout.grid.OplusGridRecentsView<*, *>)
            ?.mLayout?.getPageScrollsCalculator() ?: return
        // The limit uses the widest row plus the panorama extra; a value of 0 or less means
        // everything fits.
        val recentMaxScroll =
            calculator.getRecentMaxScroll(recentView, maxRowWidth.toInt() + extraWidth)
        // The id is removed and the list cleared before the inputs are checked. On invalid input
        // the two lists therefore no longer match, and later tryScroll calls stop at the size
        // check until resetData.
        taskViewIdList.removeAt(newDismissedTaskViewIndex)
        pageScrollList.clear()
        if (originHorizontalOffset == null || horizontalMoveOffset == null
            || originHorizontalOffset.size != horizontalMoveOffset.size
            || moveDismissIdx.isNullOrEmpty()
        ) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "tryScrollAdaptiveWidth fail, ${originHorizontalOffset?.size}, ${horizontalMoveOffset?.size}"
                )
            }
            return
        }
        val leftPadding: Int =
            if (recentView.isRtl()) recentView.paddingEnd else recentView.paddingStart
        val spacing: Int = recentView.mPageSpacing
        var index = 0
        var idx = 0
        var pageIndex = 0
        // Walks every original index, but moveDismissIdx is compared only at its next entry, so
        // skipping works for indexes in ascending order. Example: 5 offsets with dismissed [1, 3]
        // build pages 0, 1 and 2 from indexes 0, 2 and 4.
        while (index < horizontalMoveOffset.size) {
            if (idx < moveDismissIdx.size && moveDismissIdx[idx] == index) {
                idx++
                index++
                continue
            }
            if (recentMaxScroll > 0) {
                // The distance the task moved, minus one spacing, floored at 0. Example: original
                // 900, moved 300 and spacing 40 give 560.
                val needSpace = max(
                    0f,
                    originHorizontalOffset[index] - horizontalMoveOffset[index] - spacing
                )
                val currentDismissTaskViewPageWidth: Int
                if (extraWidth != 0) {
                    // 根据有多宽拖多远的移动距离拖动（目前仅支持panoramic状态下）
                    currentDismissTaskViewPageWidth =
                        (recentView.getTaskViewAt(index)?.measuredWidth ?: 0) + spacing -
                                (recentView.mActivity?.deviceProfile?.overview()
                                    ?.getGridTaskViewExtraPartWithPanorama() ?: 0)
                } else {
                    // 移动距离和task view大小无关
                    currentDismissTaskViewPageWidth = 0
                }
                // With taskWidth 0 and a fill value, column 0 gives max(0, spacing - pageWidth)
                // for a positive page width and 0 otherwise. Later columns give min(needSpace +
                // padding + pageWidth, recentMaxScroll).
                var scrollValue: Int = calculateScrollValue(
                    i = pageIndex,
                    pageWidth = currentDismissTaskViewPageWidth,
                    paddingSpacing = leftPadding,
                    pageSpacing = spacing,
                    taskWidth = 0,
                    maxScroll = recentMaxScroll,
                    fillShiftValue = needSpace.toInt()
                )
                scrollValue *= if (recentView.isRtl()) -1 else 1
                pageScrollList.add(scrollValue)
            } else {
                // With nothing to scroll, every page sits at offset 0.
                pageScrollList.add(0)
            }
            pageIndex++
            index++
        }
        // update done
        if (taskViewIdList.size != pageScrollList.size || pageScrollList.size != unDismissedTaskViewCount) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "tryScroll, update fail: ${taskViewIdList.size}, ${pageScrollList.size}, $unDismissedTaskViewCount"
                )
            }
            return
        }
        terminateScroll(recentView)
        if (recentMaxScroll <= 0) {
            val firstScroll = pageScrollList[0]
            // 完全放得下的状态，只需要滚动到最左侧
            if (firstScroll != currentHorizontalScroll) {
                startScroll(
                    recentView,
                    0,
                    currentHorizontalScroll,
                    firstScroll,
                    recentView.getMPageSnapAnimationDuration()
                )
            }
            return
        }
        // Picks the last reachable page: the final entry when it is smaller than the one before
        // it, else the one before. Example: [0, 300, 620, 600] gives index 3, [0, 300, 600, 620]
        // gives index 2, and a single page gives 0.
        var lastPage = 0
        if (pageScrollList.size > 1) {
            val last = pageScrollList[pageScrollList.size - 1]
            val preLast = pageScrollList[pageScrollList.size - 2]
            lastPage = if (last < preLast) {
                pageScrollList.size - 1
            } else {
                pageScrollList.size - 2
            }
        }
        // When the view is past the last reachable page in the scroll direction (below it in RTL,
        // above it in LTR), it snaps back to that page.
        if (recentView.isRtl) {
            val scroll = pageScrollList[lastPage]
            if (currentHorizontalScroll < scroll) {
                startScroll(
                    recentView, lastPage, currentHorizontalScroll, scroll,
                    recentView.getMPageSnapAnimationDuration()
                )
                return
            }

        } else {
            val scroll = pageScrollList[lastPage]
            if (currentHorizontalScroll > scroll) {
                startScroll(
                    recentView, lastPage, currentHorizontalScroll, scroll,
                    recentView.getMPageSnapAnimationDuration()
                )
                return
            }
        }
        val nearestPageIndex: Int =
            getNearestPageRelativeHorizontalScroll(
                currentHorizontalScroll,
                pageScrollList
            )
        // Otherwise the nearest page, as adjusted by correctedScrollTarget, becomes the snap
        // target.
        if (nearestPageIndex != -1) {
            val response = correctedScrollTarget(
                recentView,
                pageScrollList[nearestPageIndex],
                nearestPageIndex,
                recentMaxScroll
            )
            startScroll(
                recentView,
                response.second,
                currentHorizontalScroll,
                response.first,
                recentView.getMPageSnapAnimationDuration()
            )
        }
    }
}

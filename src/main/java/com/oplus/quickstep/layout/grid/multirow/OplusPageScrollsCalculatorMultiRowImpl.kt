/*
 * Computes horizontal scroll offsets for a two-row overview grid in which task i sits in column
 * i/2, with even indices in the first row and odd indices in the second. getPageScrolls drives the
 * work: it measures the widest row with getRecentMaxWidth and checks whether that width fits the
 * view. It then either zeroes every offset or gives each column a growing offset capped by
 * getRecentMaxScroll. On layout passes it also builds a uniform-stride "not free" table.
 * getDestinationPage and getScrollForPage later read either the caller's offsets or that table, so
 * non-free scrolling needs a prior layout pass.
 */
package com.oplus.quickstep.layout.grid.multirow

import com.android.common.util.AnimationLogHelper
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.layout.IPageScrollsCalculator
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.views.StackPagedViewEx
import mathutil.AlphaRounder
import java.util.ArrayList
import java.util.Arrays
import kotlin.math.abs
import kotlin.math.max

class OplusPageScrollsCalculatorMultiRowImpl : IPageScrollsCalculator {

    /**
     * Rebuilt only by getNotFreePageScrolls during layout passes; while it is null,
     * getDestinationPage returns -1 for non-free scrolling.
     */
    private var mNotFreePageScrolls: IntArray? = null

    /**
     * Holds the very array last passed to getPageScrolls, not a copy, so later writes by the
     * caller show through freePageScrolls.
     */
    var mFreePageScrolls: IntArray? = null

    /**
     * Task width used for the last not-free table; pageScrollsInitialized compares it with the
     * current computed task width.
     */
    var lastTaskWidthCalcPageScroll = 0

    /**
     * Whether the widest row fit the view at the last layout pass; getNotFreePageScrolls picks its
     * formula from this.
     */
    var mIsShowInGrid = false
        private set

    /**
     * Returns the widest row's width plus the panorama extra translation, never below zero. With
     * adaptive widths it sums layout widths per row (indices 0, 2, 4… and 1, 3…), adding spacing
     * before each item except the row's first. Five tasks of 300 with spacing 20 give rows of 940
     * and 620, so the result is 940. Otherwise it uses the column count times task 0's measured
     * width; four tasks give 2*300+20 = 620. The quick-search adjustment to row affects only this
     * fixed path.
     */
    override fun getRecentMaxWidth(recentsView: RecentsView<*, *>, taskCount: Int): Int {
        val row: Int = if (recentsView.isTopTaskQuickSearch() && taskCount % 2 == 1) {
            //顶部任务为快速搜索且任务数为奇数时，不计入该任务
            AlphaRounder.round((taskCount - 1) / 2f)
        } else {
            AlphaRounder.round(taskCount / 2f)
        }
        var width = 0
        if (PanoramaUtil.supportTaskAdaptiveWidth()) {
            var oddWidth = 0
            var evenWidth = 0
            for (i in 0 until taskCount) {
                if ((i + 1) % 2 != 0) {
                    oddWidth += recentsView.requireTaskViewAt(i).layoutParams.width
                    if (i != 0) {
                        oddWidth += recentsView.mPageSpacing
                    }
                } else {
                    evenWidth += recentsView.requireTaskViewAt(i).layoutParams.width
                    if (i != 1) {
                        evenWidth += recentsView.mPageSpacing
                    }
                }
            }
            width = max(oddWidth, evenWidth)
        } else {
            val computeTaskSize = recentsView.requireTaskViewAt(0).measuredWidth
            width = row * computeTaskSize + (row - 1) * recentsView.mPageSpacing
        }
        return (width + recentsView.getExtraTransForPanoramaLayout()).takeIf { it >= 0 } ?: 0
    }

    /**
     * 网格能完整显示所有任务时：可选地布局任务视图，页面偏移量统一为0。
     * 偏移量有变化时返回 true,否则返回 false
     */
    private fun getPageScrollInGridSize(
        recentsView: RecentsView<*, *>,
        outPageScrolls: IntArray,
        layout: Boolean,
        isRtl: Boolean,
        scrollOffsetStart: Int,
        scrollOffsetEnd: Int,
        includeTaskViews: List<TaskView>,
    ): Boolean {
        // Expects outPageScrolls to have at least as many entries as includeTaskViews; entry i
        // belongs to the i-th included view, not to task i.
        var isChanged = false
        val childTop = recentsView.paddingTop + recentsView.mInsets.top
        val scaleScroll = if (isRtl) -1 else 1
        val startOffset = if (isRtl) scrollOffsetEnd else scrollOffsetStart
        val includeTaskViewCount = includeTaskViews.size
        for (i in 0 until includeTaskViewCount) {
            val taskView = includeTaskViews[i]
            val childWidth = taskView.measuredWidth
            // Children are laid out side by side at one top edge. In RTL one extra width is
            // counted back so the right edge lands on the offset: with end 1900, width 300 and
            // spacing 20, view 1 starts at 1900-620 = 1280. In LTR with start 100, view 1 starts
            // at 420.
            val realIndex = if (isRtl) i + 1 else i
            val currentPageSize = childWidth * realIndex + recentsView.mPageSpacing * i
            val childLeft: Int = startOffset + currentPageSize * scaleScroll
            if (layout) {
                taskView.layout(
                    childLeft,
                    childTop,
                    childLeft + taskView.measuredWidth,
                    childTop + taskView.measuredHeight
                )
            }
            //网格内页面偏移量统一为0
            if (outPageScrolls[i] != 0) {
                isChanged = true
                outPageScrolls[i] = 0
            }
        }
        return isChanged
    }

    /**
     * 网格宽度超出视图可用宽度时：按列计算页面偏移量，偏移量不超过最大滚动距离。
     * 偏移量有变化时返回 true,否则返回 false
     */
    private fun getPageScrollOutSizeGridSize(
        recentsView: RecentsView<*, *>,
        outPageScrolls: IntArray,
        layout: Boolean,
        isRtl: Boolean,
        scrollOffsetStart: Int,
        scrollOffsetEnd: Int,
        maxWidth: Int,
        column: Int,
        includeTaskViews: List<TaskView>,
    ): Boolean {
        // Running row widths: evenPageWidth collects the first row (even i, where isOddPage is
        // true) and oddPageWidth the second. Each is seeded in column 0 with that task's width
        // plus the start padding set.
        var isChanged = false
        var oddPageWidth = 0f
        var evenPageWidth = 0f
        val set = if (recentsView.isRtl) recentsView.paddingEnd else recentsView.paddingStart
        val scaleScroll = if (isRtl) -1 else 1
        val maxScroll = getRecentMaxScroll(recentsView, maxWidth)
        val includeTaskViewCount = includeTaskViews.size
        val extraTrans = recentsView.getExtraTransForPanoramaLayout()

        for (i in 0 until includeTaskViewCount) {
            val taskView = includeTaskViews[i]
            val childWidth = taskView.layoutParams.width + recentsView.mPageSpacing
            // Tasks 0 and 1 share column 0, tasks 2 and 3 share column 1, and so on; column 0
            // always scrolls to 0.
            val currentPage = i / 2
            val deviceGridOutIndex = i + 1
            val isOddPage = deviceGridOutIndex % 2 != 0
            var scaledOffsetValue = if (currentPage == 0) {
                if (isOddPage) {
                    evenPageWidth += (taskView.layoutParams.width + set).toFloat()
                } else {
                    oddPageWidth += (taskView.layoutParams.width + set).toFloat()
                }
                0
            } else {
                val scaledOffsetValueTemp = if (PanoramaUtil.supportTaskAdaptiveWidth()) {
                    //偏移量为累加当前任务宽度之前的行宽
                    if (isOddPage) {
                        val rowOffset = evenPageWidth
                        evenPageWidth += childWidth
                        rowOffset
                    } else {
                        val rowOffset = oddPageWidth
                        oddPageWidth += childWidth
                        rowOffset
                    }
                } else {
                    //首列之后：首个偏移量加上之前各列的宽度
                    val scrollWidth: Float = if (extraTrans > 0) {
                        (recentsView.mPageSpacing + taskView.measuredWidth).toFloat()
                    } else {
                        (set + taskView.measuredWidth).toFloat()
                    }
                    val scrollOffset = scrollWidth + (childWidth * ((currentPage - 1).toFloat()))
                    scrollOffset
                }
                scaledOffsetValueTemp.toInt()
            }
            //rtl模式下，最大值也需要反向
            if (scaledOffsetValue > maxScroll) {
                scaledOffsetValue = maxScroll
            }
            val finalOutScroll = scaledOffsetValue * scaleScroll
            if (outPageScrolls[i] != scaledOffsetValue) {
                isChanged = true
                outPageScrolls[i] = finalOutScroll
            }
        }
        return isChanged
    }

    /**
     * Overflow of content beyond the view, widened by insets and right padding, clamped at zero.
     * For maxWidth 2500, view width 2000, zero insets and paddingRight 40, the result is 500 + 40
     * + 40 = 580.
     */
    override fun getRecentMaxScroll(recentsView: RecentsView<*, *>, maxWidth: Int): Int {
        var maxScroll = maxWidth - recentsView.width
        maxScroll += recentsView.mInsets.left + recentsView.mInsets.right
        maxScroll += recentsView.paddingRight
        maxScroll += recentsView.paddingRight
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(TAG, "getRecentMaxScroll(), maxScroll=" + maxScroll)
        }
        return maxScroll.takeIf { it >= 0 } ?: 0
    }

    /**
     * Fills outPageScrolls and returns whether an entry changed; a taskCount of zero or below
     * returns false and leaves the array untouched.
     */
    override fun getPageScrolls(
        recentsView: RecentsView<*, *>,
        outPageScrolls: IntArray,
        layoutChildren: Boolean,
        taskCount: Int,
        scrollLogic: StackPagedViewEx.ComputePageScrollsLogic,
    ): Boolean {
        var isChanged = false
        if (taskCount <= 0) return isChanged
        // In the quick-search case with an odd count, the odd task is dropped, so five tasks give
        // (5-1)/2 = 2 columns.
        val column: Int = if (recentsView.isTopTaskQuickSearch() && taskCount % 2 == 1) {
            //顶部任务为快速搜索且任务数为奇数时，不计入该任务
            AlphaRounder.round((taskCount - 1) / 2f)
        } else {
            AlphaRounder.round(taskCount / 2f)
        }
        val maxWidth = getRecentMaxWidth(recentsView, taskCount)
        val isRtl = recentsView.isRtl
        val scrollOffsetStart = recentsView.mOrientationHandler.getScrollOffsetStart(
            recentsView, recentsView.mInsets
        )
        val scrollOffsetEnd = recentsView.mOrientationHandler.getScrollOffsetEnd(
            recentsView, recentsView.mInsets
        )
        // Fit test: four tasks of 300 with spacing 20 need 620 plus extra translation, and they
        // are in grid when the view width minus left and right padding is at least that.
        val isShowInGrid =
            maxWidth <= recentsView.width - recentsView.paddingLeft - recentsView.paddingRight
        //仅在布局时更新网格显示状态
        if (layoutChildren) {
            // Measure-only calls leave this state alone, so getNotFreePageScrolls, which also runs
            // only on layout passes, sees the value from the same pass.
            mIsShowInGrid = isShowInGrid
        }
        // Only views that the scroll logic accepts get offsets, and their positions in this list
        // index outPageScrolls.
        val includeTaskViews = ArrayList<TaskView>(taskCount)
        for (i in 0 until taskCount) {
            val taskView = recentsView.getTaskViewAt(i)
            if (taskView != null && scrollLogic.shouldIncludeView(taskView)) {
                includeTaskViews.add(taskView)
            }
        }
        // Both helpers get layout false here, so they compute offsets without repositioning any
        // child.
        isChanged = if (isShowInGrid) {
            getPageScrollInGridSize(
                recentsView,
                outPageScrolls,
                false,
                isRtl,
                scrollOffsetStart,
                scrollOffsetEnd,
                includeTaskViews
            )
        } else {
            getPageScrollOutSizeGridSize(
                recentsView,
                outPageScrolls,
                false,
                isRtl,
                scrollOffsetStart,
                scrollOffsetEnd,
                maxWidth,
                column,
                includeTaskViews
            )
        }
        mFreePageScrolls = outPageScrolls
        // The not-free table reads outPageScrolls[0], so it has to follow the offset computation
        // above.
        if (layoutChildren) {
            getNotFreePageScrolls(recentsView, outPageScrolls)
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, ("getPageScrolls(), layout=" + layoutChildren +
                        ", column=" + column + ", taskCount=" + taskCount +
                        ", maxWidth=" + maxWidth + ", scrollOffset: [" + scrollOffsetStart + ", " + scrollOffsetEnd +
                        "], isInGrid=" + mIsShowInGrid + ", out=" + Arrays.toString(outPageScrolls) +
                        ", mNotFreeOut=" + Arrays.toString(mNotFreePageScrolls))
            )
        }
        return isChanged
    }

    /**
     * 计算不能自由滚动的scroll偏移
     */
    private fun getNotFreePageScrolls(
        recentsView: RecentsView<*, *>,
        pageScrolls: IntArray
    ) {
        // Builds one entry per task view, with the last computed task width plus page spacing as a
        // fixed stride; it does not apply the view filter used for free offsets.
        val computeMaxSize = recentsView.getLastComputedTaskSize()

        val scaleScroll = if (recentsView.isRtl) -1 else 1
        val pageCount = recentsView.getTaskViewCount()
        val lastMeasureSize = computeMaxSize.width()
        lastTaskWidthCalcPageScroll = lastMeasureSize
        val notFreePageScrolls = IntArray(pageCount)
        // In grid the pages step from 0: width 300 and spacing 20 give 0, 320, 640, negated in
        // RTL. Out of grid the steps start from the first free offset, so page 0 keeps its
        // computed scroll.
        if (mIsShowInGrid) {
            for (i in 0 until pageCount) {
                notFreePageScrolls[i] =
                    scaleScroll * i * (lastMeasureSize + recentsView.mPageSpacing)
            }
        } else {
            var endScroll = pageScrolls[0]
            for (i in 0 until pageCount) {
                if (i != 0) {
                    endScroll += (lastMeasureSize + recentsView.mPageSpacing) * scaleScroll
                }
                notFreePageScrolls[i] = endScroll
            }
        }
        mNotFreePageScrolls = notFreePageScrolls
    }

    override val notFreePageScrolls: IntArray?
        get() = mNotFreePageScrolls

    override val freePageScrolls: IntArray?
        get() = mFreePageScrolls

    override fun pageScrollsInitialized(recentsView: RecentsView<*, *>): Boolean {
        // True only while the not-free table matches the current task width; any later width
        // change makes this false until the next layout pass.
        return lastTaskWidthCalcPageScroll == recentsView.getLastComputedTaskSize().width()
    }

    /**
     * Fit check from the count alone, using taskCount/2 columns of task 0's measured width with no
     * quick-search or extra-translation adjustment. Four tasks of 300 with spacing 20 need 620 of
     * padded-in width.
     */
    fun isShowInGrid(recentsView: RecentsView<*, *>, taskCount: Int): Boolean {
        if (taskCount <= 0) return false
        val column = AlphaRounder.round(taskCount / 2f)
        val width = column * recentsView.requireTaskViewAt(0).measuredWidth + (column - 1) * recentsView.mPageSpacing
        return width <= recentsView.width - recentsView.paddingLeft - recentsView.paddingRight
    }

    override fun getDestinationPage(
        recentsView: RecentsView<*, *>,
        scrolled: Int,
        outPageScrolls: IntArray?,
        freeScroll: Boolean
    ): Int {
        // Returns -1 when offsets are null, when their count differs from the task view count, or
        // when non-free scrolling is requested before a layout pass has built the table.
        if (outPageScrolls == null) {
            AnimationLogHelper.log(
                "getDestiationPage(), scaleScroll=",
                scrolled,
                ", not init.",
                TAG
            )
            return -1
        } else if (outPageScrolls.size != recentsView.getTaskViewCount()) {
            return -1
        } else if (!freeScroll) {
            if (mNotFreePageScrolls == null) {
                //不可自由滑动的offset未初始化，不重新计算
                return -1
            }
        }
        //非自由滑动时使用整页偏移量
        val offsets = if (freeScroll) outPageScrolls else mNotFreePageScrolls
        val finalDestIndex = getNearestPage(recentsView, scrolled, offsets)
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(
                TAG, ("getDestinationPage(), scrolled=" + scrolled + ", freeScroll=" + freeScroll +
                        ", isInGrid=" + mIsShowInGrid + ", isRtl=" + recentsView.isRtl +
                        ", pageScrolls=" + Arrays.toString(offsets) + ", page=" + finalDestIndex)
            )
        }
        return finalDestIndex
    }

    fun getNearestPage(
        recentsView: RecentsView<*, *>,
        scrolled: Int,
        pageScrolls: IntArray?,
    ): Int {
        // Linear search for the smallest absolute distance; ties go to the lower index because
        // only a strictly smaller diff replaces the best. For offsets 0, 320, 640 and scrolled
        // 500, the diffs are 500, 180 and 140, so page 2 wins. Null or empty offsets give -1.
        var minDiff = Int.MAX_VALUE
        var nearestIndex = -1

        if (pageScrolls == null) {
            return nearestIndex
        }
        val middleScrollX: Int = scrolled
        for (index in pageScrolls.indices) {
            val scroll = pageScrolls[index]
            //获取最小偏移量
            val diff = abs(scroll - middleScrollX)
            if (diff < minDiff) {
                minDiff = diff
                nearestIndex = index
            }
        }
        return nearestIndex
    }

    override fun getScrollForPage(
        recentsView: RecentsView<*, *>,
        index: Int,
        pageScrolls: IntArray?,
        freeScroll: Boolean
    ): Int {
        // Null or empty offsets or a negative index give a scroll of 0. An index past the end is
        // clamped, so index 9 of a three-entry array uses entry 2.
        var pageScrollIndex = index
        if (pageScrolls == null) return 0
        if (pageScrolls.isEmpty()) return 0
        if (pageScrollIndex < 0) return 0
        if (pageScrollIndex >= pageScrolls.size) {
            pageScrollIndex = pageScrolls.size - 1
        }
        // When the swipe-up handler reports isSwipeUpFromJustExitZoomTask, its endTarget replaces
        // mCurrentGestureEndTarget. A view that is not an OplusRecentsViewImpl, or has no handler,
        // falls back to the gesture target.
        val endTarget = if ((recentsView as? OplusRecentsViewImpl<*, *>)
                ?.oplusSwipeUpHandler?.isSwipeUpFromJustExitZoomTask == true
        ) {
            recentsView.oplusSwipeUpHandler?.endTarget
        } else {
            recentsView.mCurrentGestureEndTarget
        }
        val endState = endTarget?.let { recentsView.sizeStrategy.stateFromGestureEndTarget(it) }
        // Grid overview counts only when an end target exists and its state displays tasks as a
        // grid for the current device profile.
        val isDisplayingGridOverview = (endTarget
                != null && endState?.displayOverviewTasksAsGrid(
            recentsView.mActivity.getDeviceProfile()
        ) == true)
        val layoutOffset = pageScrolls[pageScrollIndex] * -1
        val outOffset = mNotFreePageScrolls?.let { outOffsets ->
            if (outOffsets.size > pageScrollIndex) {
                outOffsets[pageScrollIndex]
            } else {
                0
            }
        } ?: 0
        // Non-free scrolling outside grid overview returns the negated not-free entry, or 0 when
        // that table is missing or too short. Otherwise the passed offset is negated, so a
        // pageScrolls[1] of 340 returns -340.
        val offset =
            if (!freeScroll && !isDisplayingGridOverview) {
                outOffset * -1
            } else {
                layoutOffset
            }
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(
                TAG, ("getScrollForPage: index=" + index +
                        ", realIndex=" + pageScrollIndex + ", layoutOffset=" + layoutOffset +
                        ", outOffsets=" + outOffset +
                        " isDisplayGridOverview=" + isDisplayingGridOverview)
            )
        }
        return offset
    }

    companion object {
        private const val TAG: String = "MR_PageScrollsCalculator"
        private const val DEBUG = false
    }

}

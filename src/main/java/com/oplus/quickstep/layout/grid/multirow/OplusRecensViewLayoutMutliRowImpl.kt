/*
 * Lays out the recents task views as a two-row grid and hands out the matching page-scroll
 * calculator, task animation builder and activity interface. Each of the three is created lazily
 * on first request. updateGridTaskSize sets each task's non-grid translations so that scaled tasks
 * line up against the grid task rectangle, carrying width shrinkage forward from one task to the
 * next. updateGridProperties alternates tasks between a top row and a bottom row, and computes X
 * offsets that pack pairs into columns. It then corrects those offsets by the gap between the
 * scroller target and the snapped page, and passes the current grid progress back to the view.
 */
package com.oplus.quickstep.layout.grid.multirow

import android.graphics.Rect

import com.android.common.util.AppFeatureUtils
import com.android.launcher3.DeviceProfile
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.layout.IPageScrollsCalculator
import com.oplus.quickstep.layout.ITaskAnimationBuilder
import com.oplus.quickstep.layout.grid.IGridActivityInterface
import com.oplus.quickstep.layout.grid.IOplusRecentsViewGridLayout
import com.oplus.quickstep.panorama.PanoramaUtil

import kotlin.math.abs
import kotlin.math.ceil

/**
 * Multi Row RecentsView UI Layout
 */
class OplusRecensViewLayoutMutliRowImpl : IOplusRecentsViewGridLayout {

    companion object {
        private const val TAG = "MR_Layout"

        /**
         * Half of the width lost when a task is drawn at nonGridScale, negative in LTR and
         * positive in RTL, or 0 when AppFeatureUtils.isTablet() is false. For example, width 1000
         * and nonGridScale 0.8 lose 200, giving -100 in LTR.
         */
        fun additionOffset(taskView: TaskView, recentsView: RecentsView<*, *>): Float {
            val addition = if (AppFeatureUtils.isTablet()) {
                val taskViewWidth = taskView.layoutParams.width
                val widthDiff = taskViewWidth * (1 - taskView.nonGridScale)
                if (recentsView.isRtl()) {
                    abs(widthDiff) * 0.5f
                } else {
                    abs(widthDiff) * -0.5f
                }
            } else {
                0f
            }
            return addition
        }
    }

    /**
     * Created on first access with no synchronization; the animation builder below receives this
     * layout instance.
     */
    private val mPageScrollsCalculator: OplusPageScrollsCalculatorMultiRowImpl by lazy(LazyThreadSafetyMode.NONE) {
        return@lazy OplusPageScrollsCalculatorMultiRowImpl()
    }
    private val mTaskAnimationBuilder: OplusTaskAnimationBuilderMutliRowImpl  by lazy(LazyThreadSafetyMode.NONE) {
        return@lazy OplusTaskAnimationBuilderMutliRowImpl(this)
    }
    private val mActivityInterface : OplusActivityInterfaceMutliRowImpl by lazy(LazyThreadSafetyMode.NONE) {
        return@lazy OplusActivityInterfaceMutliRowImpl()
    }

    override fun getActivityInterface(): IGridActivityInterface {
        return mActivityInterface
    }

    /** The same parts for callers that read them as properties. */
    val activityInterface: IGridActivityInterface
        /**
         * JvmName stops the property getter from compiling to the same JVM signature as the
         * getActivityInterface override; the same holds for the two properties below.
         */
        @JvmName("activityInterfaceValue") get() = getActivityInterface()

    val pageScrollsCalculator: IPageScrollsCalculator
        @JvmName("pageScrollsCalculatorValue") get() = getPageScrollsCalculator()

    val taskAnimationBuilder: ITaskAnimationBuilder
        @JvmName("taskAnimationBuilderValue") get() = getTaskAnimationBuilder()

    /**
     * 获取PageScrolls计算器
     */
    override fun getPageScrollsCalculator(): IPageScrollsCalculator {
        return mPageScrollsCalculator
    }

    /**
     * 获取Task动画构建器
     */
    override fun getTaskAnimationBuilder(): ITaskAnimationBuilder {
        return mTaskAnimationBuilder
    }

    override fun updateGridTaskSize(
        recentsView: RecentsView<*, *>,
        taskSize: Rect,
        gridSize: Rect,
        gridTaskSize: Rect
    ) {
        val taskViewCount = recentsView.taskViewCount
        // Returning on zero tasks also keeps requireTaskViewAt(0) below from running on an empty
        // list.
        if (taskViewCount == 0) return
        val deviceProfile = recentsView.mActivity.deviceProfile
        // Starts from half of task 0's width loss, and each task adds its full loss after its own
        // translation is set. With every loss at 200 in LTR, the tasks get -100, -300 and -500 on
        // top of translationX.
        var totalHorizontalAdditionForRound = if (deviceProfile.config().isTablet) {
            val taskView = recentsView.requireTaskViewAt(0) as OplusTaskViewImpl
            // 每个子view的RTL和LTR偏差，只需要计算一次，作为初始
            additionOffset(taskView, recentsView)
        } else {
            0f
        }
        val translationX = (gridSize.left + gridSize.width() / 2f) -
                (gridTaskSize.left + gridTaskSize.width() / 2f)
        // taskSize.height() / 2 is integer division. On tablets getThumbnailPadding adds
        // (gridTaskHeight - taskHeight) / 2, so the sum reduces to taskSize.top -
        // gridTaskSize.top, aligning top edges instead of centers.
        var translationY =
            taskSize.top + taskSize.height() / 2 - (gridTaskSize.top + gridTaskSize.height() / 2f)
        if (deviceProfile.config().isTablet) {
            translationY += getThumbnailPadding(recentsView, deviceProfile)
        }
        for (i in 0 until taskViewCount) {
            val taskView = recentsView.requireTaskViewAt(i)
            (taskView as? OplusTaskViewImpl)?.let {
                it.updateTaskSize()
                taskView.primaryNonGridTranslationProperty.set(
                    taskView,
                    totalHorizontalAdditionForRound + translationX
                )
                // Task大小的diff值，缩放后的Task，Width的变化
                var taskWidthDiff = taskView.getLayoutParams().width * (1 - taskView.nonGridScale)
                taskView.secondaryNonGridTranslationProperty.set(taskView, translationY)

                if (LogUtils.isLoggableVerbose()) {
                    LogUtils.v(TAG, "updateGridTaskSize(), i=$i, diff=$taskWidthDiff, aX=$totalHorizontalAdditionForRound, nonGridX=$translationX, nonGridY=$translationY")
                }
                totalHorizontalAdditionForRound += if (recentsView.isRtl) taskWidthDiff else -taskWidthDiff
            }
        }
    }

    override fun updateGridProperties(
        recentsView: RecentsView<*, *>,
        isTaskDismissal: Boolean,
        startRebalanceAfter: Int
    ) {
        val taskViewCount = recentsView.taskViewCount
        if (taskViewCount == 0) return
        val rowsXOffsets = FloatArray(taskViewCount)
        val rowsYOffsets = FloatArray(taskViewCount)

        val snappedPage = recentsView.mNextPage
        // 非删除任务时重新计算顶部行的任务ID
        if (!isTaskDismissal) {
            // During a dismissal the set is kept and only added to, since the loop below adds
            // every top-row ID again.
            recentsView.mTopRowIdSet.clear()
        }

        val startTopRow = recentsView.isTopTaskQuickSearch()
        var totalLayoutPageWidth = 0f
        var totalLayoutPageWidthForRightRow = 0f
        var totalLayoutPageWidthForLeftRow = 0f
        for (i in 0 until taskViewCount) {
            val taskView = recentsView.requireTaskViewAt(i)
            val taskLayoutPageWidth: Int = taskView.layoutParams.width + recentsView.mPageSpacing

            // Task 0 always has isOnLeftRow true, which means no Y shift and its ID stored in
            // mTopRowIdSet. Normally even indices are on that row, but with startTopRow indices 0
            // and 1 both land there, then odd indices: 0 and 1 top, 2 bottom, 3 top.
            val isOnLeftRow: Boolean = when {
                // 判断当前Task所在的行
                startTopRow && i > 0 -> {
                    (i + 1) % 2 == 0
                }
                else -> {
                    (i + 1) % 2 != 0
                }
            }

            // 每两个Task为一组
            val currentRow = ceil((i + 1) / 2.0f)
            // dir is -1 in LTR, so the offsets pull tasks back toward the start.
            val dir = if (recentsView.isRtl) 1 else -1
            if (PanoramaUtil.supportTaskAdaptiveWidth()) {
                // The offset is the total width of earlier tasks in the other row. With every
                // width plus spacing at 300 in LTR, indices 0 to 3 get 0, -300, -300 and -600,
                // stacking each pair into one column.
                if (isOnLeftRow) {
                    rowsXOffsets[i] = (totalLayoutPageWidth - totalLayoutPageWidthForLeftRow) * dir
                    totalLayoutPageWidthForLeftRow += taskLayoutPageWidth
                } else {
                    rowsXOffsets[i] = (totalLayoutPageWidth - totalLayoutPageWidthForRightRow) * dir
                    totalLayoutPageWidthForRightRow += taskLayoutPageWidth
                }
            } else {
                // (i + 1 - ceil((i + 1) / 2)) gives 0, 1, 1, 2 for i = 0 to 3, so with width w in
                // LTR the offsets are 0, -w, -w and -2w. With startTopRow, each even i above 0
                // moves one more width, so i = 2 goes to -2w.
                rowsXOffsets[i] = (i + 1 - currentRow) * taskLayoutPageWidth * dir
                if (startTopRow && i > 0 && i % 2 == 0) {
                    rowsXOffsets[i] = rowsXOffsets[i] + taskLayoutPageWidth * dir
                }
            }

            totalLayoutPageWidth += taskLayoutPageWidth

            // Bottom-row tasks are shifted down by mTopBottomRowHeightDiff.
            if (!isOnLeftRow) {
                // 非顶部行的Task向下偏移
                taskView.setGridTranslationY(recentsView.mTopBottomRowHeightDiff.toFloat())
            } else {
                // 顶部行不需要偏移
                taskView.setGridTranslationY(0f)
                // 保存顶部行任务的ID
                recentsView.mTopRowIdSet.add(taskView.taskViewId)
            }
            // Collected only for the debug log below.
            rowsYOffsets[i] = taskView.gridTranslationY
        }
        val scroll = recentsView.scroller.currX
        val finalScroll = recentsView.scroller.finalX
        var pageScroll = 0
        var snappedTaskRowTranslationX = 0
        val isRtl = recentsView.isRtl
        // Runs only when snapped past page 0 and not free scrolling; otherwise the row offsets are
        // used unchanged. With startTopRow, the page index used is one lower.
        if (snappedPage > 0 && !recentsView.mFreeScroll) {
            val snappedPageIndex = if (startTopRow) snappedPage - 1 else snappedPage
            pageScroll = recentsView.getScrollForPage(snappedPageIndex)
            // This is the gap between the scroller's final X and the snapped page's scroll, with
            // the sign flipped in RTL. For example, in LTR finalX 1200 and pageScroll 1000 give
            // 200, so every task's grid X moves by -200.
            snappedTaskRowTranslationX = if (isRtl) {
                pageScroll - finalScroll
            } else {
                finalScroll - pageScroll
            }
        }
        for (i in 0 until taskViewCount) {
            val taskView = recentsView.requireTaskViewAt(i)
            taskView.setGridTranslationX(
                if (isRtl) {
                    rowsXOffsets[i] + snappedTaskRowTranslationX.toFloat()
                } else {
                    rowsXOffsets[i] - snappedTaskRowTranslationX.toFloat()
                }
            )
        }
        if (LogUtils.isLoggableDebug()){
            LogUtils.d(TAG, "updateGridProperties(), isRtl=$isRtl, snappedPage=$snappedPage, scroller: currX=$scroll, finalX=$finalScroll, pageScroll=$pageScroll, " +
                    "snappedTranslationX=$snappedTaskRowTranslationX, gridTranslation: x=${rowsXOffsets.contentToString()}, y=${rowsYOffsets.contentToString()}, freeScroll=${recentsView.mFreeScroll}")
        }
        // Passes the unchanged mGridProgress back to setGridProgress once every grid translation
        // has been set.
        recentsView.setGridProgress(recentsView.mGridProgress)
    }

    /**
     * The top margin is added and then subtracted again, so the result is half the height
     * difference between lastComputedGridTaskSize and lastComputedTaskSize. For example, a grid
     * task 800 high and a task 600 high give 100.
     */
    fun getThumbnailPadding(recentsView: RecentsView<*, *>, deviceProfile: DeviceProfile): Float {
        val thumbnailTopMarginPx: Int = deviceProfile.overview().overviewTaskThumbnailTopMarginPx
        var taskSize = recentsView.lastComputedTaskSize
        val taskViewWidth: Int = taskSize.width()
        val taskViewHeight: Int = taskSize.height()
        val gridTaskSize = recentsView.lastComputedGridTaskSize
        val overviewWidth = gridTaskSize.width()
        val overviewHeight = gridTaskSize.height()
        val boxHeight = overviewHeight + thumbnailTopMarginPx
        return (boxHeight - thumbnailTopMarginPx - taskViewHeight) / 2f
    }

}

/*
 * Arranges up to five task windows into centered rows inside a panorama container on the overview
 * screen, and returns their scaled bounds in screen coordinates. Every public layout entry first
 * copies container geometry from the device profile's PanoramaLayoutParam into object-level fields
 * through updateContainerParam. Then solve picks a row topology from the window count and the
 * sorted window positions, findTargetScale derives a scale per task id that respects mini scales
 * and container overflow, and generateFinalLayout centers each row horizontally and the whole
 * block vertically. The object is a singleton whose fields and two maps are shared by all calls,
 * so the array-based getFloatingTaskViewsBounds fills taskIdToWindow and taskIdToMiniScale that
 * the Task-based overloads later read. calculatePanoramaLayoutValidSize writes the container rect
 * that these layouts load, and adjustPanoramaLayoutValidSize can resize it to the widest laid-out
 * row.
 */
package com.oplus.quickstep.utils

import android.graphics.Rect
import android.graphics.RectF
import com.android.launcher.layoutparam.OverviewParam
import com.android.launcher3.DeviceProfile
import com.android.quickstep.views.RecentsView
import com.android.systemui.shared.recents.model.Task
import com.oplus.basecommon.log.LogUtils

/**
 * All fields below are shared by every call; each layout call overwrites the container metrics
 * before it computes anything, so results depend on the most recent updateContainerParam.
 */
object PanoramaLayoutSolver {
    /**
     * Aspect thresholds that only feed dealSpecialCaseIfNeeded for three to five windows; that
     * method returns null, so they do not affect the layout.
     */
    private const val LANDSCAPE_FIVE_WINDOWS_VERTICAL_RECT_RATIO = 0.3F
    private const val LANDSCAPE_FOUR_WINDOWS_VERTICAL_RECT_RATIO = 0.4F
    private const val LANDSCAPE_THREE_WINDOWS_VERTICAL_RECT_RATIO = 0.5F

    private const val PORTRAIT_FIVE_WINDOWS_HORIZONTAL_RECT_RATIO = 2.6F
    private const val PORTRAIT_FOUR_WINDOWS_HORIZONTAL_RECT_RATIO = 2.4F
    private const val PORTRAIT_THREE_WINDOWS_HORIZONTAL_RECT_RATIO = 2.2F
    /**
     * Upper bound checked by every public getFloatingTaskViewsBounds overload; larger inputs yield
     * an empty pair or null instead of a layout.
     */
    const val MAX_WINDOW_COUNT = 5

    /**
     * Applied in findTargetScale only when exactly one window is laid out and isMiniState reports
     * it as mini; e.g. a uniform scale of 0.95 becomes 1.14, so this is the one path that can
     * exceed MAX_TASK_SCALE_IN_LAYOUT.
     */
    private const val MAGNIFICATION_IN_ALL_MINI = 1.2F

    /**
     * Set by updateContainerParam to 2 in landscape and 3 in portrait; only solveLayoutPosition5
     * branches on it. The -1 sentinels here mean not yet loaded.
     */
    private var maxRows = -1
    /**
     * Horizontal gap between tasks in one row, taken from pageSpacing; a row of n tasks adds it n
     * - 1 times to its width.
     */
    private var taskViewSpacing = -1f
    /**
     * Vertical gap between rows; a layout with r rows reserves (r - 1) times this value.
     */
    private var rowSpacing = -1f
    /**
     * Paddings are offsets inside the container rect, added when rows are centered so positions
     * stay relative to the container origin.
     */
    private var containerPaddingLeft = -1f
    private var containerPaddingTop = -1f
    /**
     * Original window rect per task id, cleared and refilled by the array-based
     * getFloatingTaskViewsBounds; the Task-based overloads prefer these rects over the ones they
     * are given.
     */
    private val taskIdToWindow: HashMap<Int, Rect> by lazy { hashMapOf() }
    /**
     * Container origin on screen; restoreRectToFullScreen adds it back to container-relative
     * rects.
     */
    private var containerLeft = -1f
    private var containerTop = -1f
    /**
     * Lowest scale each task may be shown at, keyed by task id; findTargetScale treats a missing
     * id as 0, and isMiniState may rewrite a value to exactly 1.
     */
    private val taskIdToMiniScale: HashMap<Int, Float> by lazy { hashMapOf() }
    /**
     * Container size minus paddings, i.e. the space that scaled rows and gaps must fit into.
     */
    private var containerAvailableWidth = -1f
    private var containerAvailableHeight = -1f
    /**
     * Screen height loaded from the profile; half of it splits windows into upper and lower groups
     * when choosing 3- and 5-window topologies.
     */
    private var screenHeith = -1f
    private var screenWidth = -1f

    private const val ENABLE_SPECIAL_CASE = false

    private const val SORTED_INDEX_0 = 0
    private const val SORTED_INDEX_1 = 1
    private const val SORTED_INDEX_2 = 2
    private const val SORTED_INDEX_3 = 3
    private const val SORTED_INDEX_4 = 4
    private const val SORTED_INDEX_5 = 5

    /**
     * Cap on the uniform scale, so even small windows are drawn at no more than 95% of their size
     * unless the single-mini magnification applies.
     */
    private const val MAX_TASK_SCALE_IN_LAYOUT = 0.950000F

    private const val VERTICAL_CENTER_IN_PORTRAIT = false

    /**
     * Relative area difference up to which two topologies are treated as equal in size by
     * canIgnoreAreaDiff.
     */
    private const val IGNORE_AREA_DIFF_RATIO = 0.2F
    private const val TAG = "PanoramaLayoutSolver"

    // 两个布局真实面积接近时, 忽略面积差异, 以方差小的为准.
    private fun canIgnoreAreaDiff(area1: Float, area2: Float): Boolean {
        // The difference is taken relative to the larger area, e.g. 100 and 85 give 15 / 100 =
        // 0.15, which is within 0.2 and returns true; two zero areas give NaN and return false.
        val diff = Math.abs(area1 - area2) // 计算差值
        val max = Math.max(area1, area2) // 计算最大值
        val ratio = diff / max // 计算差值与最大值的比例
        return ratio <= IGNORE_AREA_DIFF_RATIO
    }

    // 布局拓扑结构选择策略, 优先总面积较大的.
    private fun compareTopography(
        param1: Pair<List<List<Pair<Int, RectF>>>, MutableMap<Int, Float>>,
        param2: Pair<List<List<Pair<Int, RectF>>>, MutableMap<Int, Float>>
    ): Pair<List<List<Pair<Int, RectF>>>, MutableMap<Int, Float>> {
        // Visible area of each window is width × height × scale², because the scale applies on
        // both axes; every task id in the rows must have an entry in the scale map or the !!
        // throws.
        val area1List = param1.first.flatten().map {
            it.second.width() * it.second.height() * param1.second[it.first]!! * param1.second[it.first]!!
        }
        val area1 = area1List.sum()
        val area2List = param2.first.flatten().map {
            it.second.width() * it.second.height() * param2.second[it.first]!! * param2.second[it.first]!!
        }
        val area2 = area2List.sum()
        // Near-equal areas fall back to the more even row widths; otherwise the larger total wins,
        // and equal areas outside that band keep param1.
        if (canIgnoreAreaDiff(area1, area2)) {
            return selectTopographyOfSmallestVariance(param1.first, param2.first, param1.second, param2.second)
        }
        return if (area2 > area1) {
            param2
        } else {
            param1
        }
    }

    // 获取横向方差更小的布局, 单行布局直接返回
    private fun selectTopographyOfSmallestVariance(
        postion1: List<List<Pair<Int, RectF>>>, postion2: List<List<Pair<Int, RectF>>>,
        scale1: MutableMap<Int, Float>, scale2: MutableMap<Int, Float>
    ): Pair<List<List<Pair<Int, RectF>>>, MutableMap<Int, Float>> {
        // A single-row topology has nothing to balance, so it wins at once, with postion1 checked
        // first.
        if (postion1.size == 1) return Pair(postion1, scale1)
        if (postion2.size == 1) return Pair(postion2, scale2)
        // Each row's width is its scaled widths plus the gaps between them; e.g. rows of 1000 and
        // 600 px give variance 40000, while 850 and 750 give 2500, so the second is chosen. Ties
        // keep the first topology.
        val width1 = postion1.map { row -> row.map { it.second.width() * (scale1[it.first] ?: 0f) } }
        val maxWidth1 = width1.map { it.sum() + taskViewSpacing * (it.size - 1) }
        val variance1 = calculateVariance(maxWidth1)
        val width2 = postion2.map { row -> row.map { it.second.width() * (scale2[it.first] ?: 0f) } }
        val maxWidth2 = width2.map { it.sum() + taskViewSpacing * (it.size - 1) }
        val variance2 = calculateVariance(maxWidth2)
        return if (variance1 <= variance2) {
            Pair(postion1, scale1)
        } else {
            Pair(postion2, scale2)
        }
    }

    // 计算横向方差
    private fun calculateVariance(data: List<Float>): Double {
        // Population variance (divided by n, not n - 1); an empty list yields NaN from average().
        val mean = data.average() // 计算平均值
        val variance = data.sumOf { (it - mean) * (it - mean) } / data.size // 计算方差
        return variance
    }

    // 计算每行最大宽度及其对应的行号
    @JvmStatic
    fun computeMaxRowWidth(rowLayouts: List<List<Rect>>): android.util.Pair<Int, Int> {
        // Row width is the span from the smallest left to the largest right, so gaps count; e.g.
        // rects [100,300] and [340,600] give 500. Empty rows are skipped, ties keep the earlier
        // row, and all-empty input returns (0, -1).
        var maxWidth = 0
        var rowIndex = -1
        for (i in rowLayouts.indices) {
            val rowRects = rowLayouts[i]
            if (rowRects.isEmpty()) continue

            var minLeft = Int.MAX_VALUE
            var maxLeft = Int.MIN_VALUE

            for (rect in rowRects) {
                minLeft = minOf(minLeft, rect.left)
                maxLeft = maxOf(maxLeft, rect.right)
            }

            val width = maxLeft - minLeft
            if (width > maxWidth) {
                maxWidth = width
                rowIndex = i
            }
        }
        return android.util.Pair(maxWidth, rowIndex)
    }

    /**
     * Lays the windows out twice when needed: first against the container computed by
     * calculatePanoramaLayoutValidSize, then, if adjustPanoramaLayoutValidSize resized that
     * container to the widest row, again so updateContainerParam reloads the new rect from mDp's
     * panorama param. Results are ordered like appTasksId.
     */
    @JvmStatic
    fun getAdjustedFloatingTaskViewsBounds(
        recentsView: RecentsView<*, *>,
        appVisualRects: Array<Rect>,
        appTasksId: IntArray, miniScale: FloatArray, mDp: DeviceProfile
    ): Array<Rect> {
        val panoramaLayoutValidRect = calculatePanoramaLayoutValidSize(recentsView, appVisualRects.size)
        var result = getFloatingTaskViewsBounds(appVisualRects, appTasksId, miniScale, mDp)
        // maxRow.first is the pixel span of the widest row including gaps, measured on the
        // screen-space rects from the first pass.
        val maxRow = computeMaxRowWidth(result.second)
        val isAdjustPanoramaLayout = adjustPanoramaLayoutValidSize(
            recentsView, maxRow.first,
            panoramaLayoutValidRect, appVisualRects.size
        )
        if (isAdjustPanoramaLayout) {
            result = getFloatingTaskViewsBounds(appVisualRects, appTasksId, miniScale, mDp)
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "getAdjustedFloatingTaskViewsBounds: isAdjustPanoramaLayout="
                    + isAdjustPanoramaLayout + ", maxRow.first=" + maxRow.first + ", panoramaLayoutValidRect=" + panoramaLayoutValidRect)
        }
        return result.first
    }

    /**
     * Resizes the container width to the widest laid-out row and stores it back into the
     * activity's profile, returning true only when it did so; the passed rect is changed in place.
     */
    @JvmStatic
    fun adjustPanoramaLayoutValidSize(
        recentsView: RecentsView<*, *>?,
        panoramaLayoutWidth: Int,
        panoramaLayoutValidRect: Rect, panoramaTaskSizes: Int
    ): Boolean {
        if (recentsView == null) {
            return false
        }
        // Other recent tasks exist only when the model holds more task ids than there are panorama
        // windows; without them the container keeps its symmetric width.
        val hasRecentsTask = (recentsView.mModel.mTaskList.allTaskIds.size > panoramaTaskSizes)
        // Any positive width that differs triggers a resize, whether the row is narrower or wider
        // than the current container.
        if (panoramaLayoutValidRect.width() != panoramaLayoutWidth &&
            panoramaLayoutWidth > 0 && hasRecentsTask
        ) {
            val dp = recentsView.mActivity.deviceProfile
            // RTL keeps the right edge fixed and LTR keeps the left edge; e.g. [100,1100] with
            // width 800 becomes [100,900] in LTR and [300,1100] in RTL.
            if (recentsView.isRtl()) {
                panoramaLayoutValidRect.left = panoramaLayoutValidRect.right - panoramaLayoutWidth
            } else {
                panoramaLayoutValidRect.right = panoramaLayoutValidRect.left + panoramaLayoutWidth
            }
            // Written into the live profile so the next updateContainerParam, which reads this
            // containerRect, lays out in the resized area.
            dp.overview().panoramaLayoutParam.containerRect.set(panoramaLayoutValidRect)
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG, "adjustPanoramaLayoutValidSize()" +
                            ", panoramaLayoutValidRect=" + panoramaLayoutValidRect +
                            ", panoramaLayoutWidth=" + panoramaLayoutWidth + " hasRecentsTask=" +
                            hasRecentsTask + ", allTaskIds=" + recentsView.mModel.mTaskList.allTaskIds.size
                )
            }
            return true
        }
        return false
    }

    // region 计算整个panorama layout区域
    @JvmStatic
    fun calculatePanoramaLayoutValidSize(recentsView: RecentsView<*, *>?, panoramaTaskSizes: Int):
            Rect {
        // A null view yields an empty rect and leaves the profile untouched.
        if (recentsView == null) {
            return Rect()
        }
        val panoramaLayoutValidRect = Rect()

        val deviceProfile = recentsView.mActivity.deviceProfile
        val panoramaLayoutParam = deviceProfile.overview()
        val configParam = deviceProfile.config()
        val panoramaContainerWidth = configParam.widthPx
        // The side margin is a fraction of the screen width; e.g. a fraction of 0.05 on a 2000 px
        // screen gives 100 px.
        val panoramaLayoutTotalMargin = (panoramaLayoutParam.panoramaLayoutHorizontalMarginPercentage * panoramaContainerWidth).toInt()
        // Vertical extent follows the last computed task grid, with the panorama area starting a
        // top margin below it.
        panoramaLayoutValidRect.top = recentsView.mLastComputedGridSize.top + panoramaLayoutParam.panoramaLayoutTopMargin
        panoramaLayoutValidRect.bottom = recentsView.mLastComputedGridSize.bottom
        val hasRecentsTask = (recentsView.mModel.mTaskList.allTaskIds.size > panoramaTaskSizes)
        var rightMargin: Int
        // With no other recent tasks the panorama gets the full width minus equal margins on both
        // sides.
        if (!hasRecentsTask) {
            rightMargin = panoramaLayoutTotalMargin
        } else {
            // With other recent tasks the far margin leaves room for them: e.g. width 2000,
            // one-window fraction 0.6 and margin 100 give 2000 × 0.4 - 100 = 700, so the LTR rect
            // is [100,1300]. Counts of 0 or 4 and above take the else branch.
            rightMargin = when (panoramaTaskSizes) {
                1 -> {
                    (panoramaContainerWidth * (1 - panoramaLayoutParam.panoramaWidthPercentageForOneWindows) - panoramaLayoutTotalMargin).toInt()
                }
                2, 3 -> {
                    (panoramaContainerWidth * (1 - panoramaLayoutParam.panoramaWidthPercentageForTwoThreeWindows) - panoramaLayoutTotalMargin).toInt()
                }
                else -> {
                    panoramaLayoutTotalMargin + panoramaLayoutParam.gridTaskViewExtraPartWithPanorama
                }
            }
        }
        // In RTL the reserved far margin goes on the left edge instead of the right.
        if (recentsView.isRtl()) {
            // left and right are calculated according to the current direction of screen.
            panoramaLayoutValidRect.left = rightMargin
            panoramaLayoutValidRect.right = panoramaContainerWidth - panoramaLayoutTotalMargin
        } else {
            panoramaLayoutValidRect.left = panoramaLayoutTotalMargin
            panoramaLayoutValidRect.right = panoramaContainerWidth - rightMargin
        }
        // Stored in the profile together with the screen size, which updateContainerParam later
        // loads into screenWidth and screenHeith.
        panoramaLayoutParam.panoramaLayoutParam.containerRect.set(panoramaLayoutValidRect)
        // 将屏幕宽高保存到 PanoramaLayoutParam
        panoramaLayoutParam.panoramaLayoutParam.screenWidth = panoramaContainerWidth
        panoramaLayoutParam.panoramaLayoutParam.screenHeight = configParam.heightPx
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG, "calculatePanoramaLayoutValidSize(): panoramaLayoutValidRect=" + panoramaLayoutValidRect +
                        ", hasRecentsTask=" + hasRecentsTask + ", allTaskIds=" + recentsView.mModel.mTaskList.allTaskIds.size
            )
        }
        return panoramaLayoutValidRect
    }

    private fun updateContainerParam(param: OverviewParam.PanoramaLayoutParam) {
        // E.g. a 1200 px wide container with 24 px paddings on each side leaves 1152 px for tasks
        // and gaps.
        containerAvailableWidth = (param.containerRect.width() - param.paddingLeft - param.paddingRight).toFloat()
        containerAvailableHeight = (param.containerRect.height() - param.paddingTop - param.paddingBottom).toFloat()
        // Landscape allows two rows and portrait three; only the 5-window solver uses this.
        maxRows = if (param.isLandscape) {
            2
        } else {
            3
        }
        taskViewSpacing = param.pageSpacing.toFloat()
        rowSpacing = param.rowSpacing.toFloat()
        containerPaddingLeft = param.paddingLeft.toFloat()
        containerPaddingTop = param.paddingTop.toFloat()
        // Container origin in screen coordinates, used to convert the container-relative results
        // back.
        containerLeft = param.containerRect.left.toFloat()
        containerTop = param.containerRect.top.toFloat()
        screenWidth = param.screenWidth.toFloat()
        screenHeith = param.screenHeight.toFloat()
    }

    // 最终布局
    private fun generateFinalLayout(
        targetPositions: List<List<Pair<Int, RectF>>>,
        targetScale: MutableMap<Int, Float>
    )
            : ArrayList<ArrayList<Pair<Int, RectF>>> {
        // Builds one empty output row per input row, fills them with scaled rects stacked from y =
        // 0, then shifts the block vertically; every task id must have a scale or the !! reads
        // throw.
        val result: ArrayList<ArrayList<Pair<Int, RectF>>> = arrayListOf()
        val actualRows = targetPositions
        for (i in targetPositions.indices) {
            result.add(arrayListOf())
        }
        // The horizontal pass must run first: it sets each rect's top to the cumulative height of
        // earlier rows, which the vertical pass then offsets by the block top and the row gaps.
        adjustRowToHorizontalCenter(result, targetScale, actualRows)
        adjustLayoutToVerticalCenter(result, actualRows.size)
        return result
    }

    private fun adjustRowToHorizontalCenter(
        result: ArrayList<ArrayList<Pair<Int, RectF>>>,
        targetScale: MutableMap<Int, Float>, actualRows: List<List<Pair<Int, RectF>>>
    ) {
        // Rows are stacked with no spacing here; lastRowHeight is the sum of the tallest heights
        // of the rows already placed.
        var lastRowHeight = 0f
        for (i in actualRows.indices) { // horizontal direction
            var rowWithPx = 0.toDouble()
            for (j in actualRows[i].indices) {
                rowWithPx += actualRows[i][j].second.width().toDouble() * targetScale[actualRows[i][j].first]!!
            }
            // E.g. widths 300 and 400 with 20 px spacing give a 720 px row; in a 1000 px area with
            // 20 px left padding the row starts at 140 + 20 = 160.
            rowWithPx += ((actualRows[i].size - 1) * taskViewSpacing)
            val halfRedundant =
                ((containerAvailableWidth - rowWithPx).toFloat()) / 2 + containerPaddingLeft

            var thisRowHeight = 0f
            // horizontal offset inside the current row
            var xShift = 0f
            for (j in actualRows[i].indices) {
                val w = actualRows[i][j].second.width() * (targetScale[actualRows[i][j].first]!!)
                val h = actualRows[i][j].second.height() * (targetScale[actualRows[i][j].first]!!)
                // Left is start + gaps before j + widths before j; in the example above the second
                // task starts at 160 + 20 + 300 = 480. A row wider than the area gets a negative
                // leftover and starts left of the padding.
                val left = j * taskViewSpacing + (halfRedundant + xShift)
                val thisRect = RectF(
                    left,
                    lastRowHeight, left + w,
                    lastRowHeight + h
                )
                result[i].add(Pair(actualRows[i][j].first, thisRect))
                xShift += w
                if (thisRowHeight < h) thisRowHeight = h
            }
            lastRowHeight += thisRowHeight
        }
    }

    private fun adjustLayoutToVerticalCenter(
        result: ArrayList<ArrayList<Pair<Int, RectF>>>, actualRowCount: Int
    ) {
        // Each row's height is its tallest task; each row must be non-empty because first() throws
        // on an empty list.
        var totalHeight = 0f
        for (i in 0 until result.size) {
            var bestMaxHeight = (result[i].first()).second.height()
            result[i].drop(1).forEach {
                bestMaxHeight = Math.max(bestMaxHeight, it.second.height())
            }
            totalHeight += bestMaxHeight
        }
        // Leftover space is split evenly above and below the block; e.g. available 900, rows 300
        // and 250 and spacing 30 leave 320, so the block starts 160 below the top padding.
        val redundantHeight = containerAvailableHeight - totalHeight - ((actualRowCount - 1) * rowSpacing)
        val redundantHeightOfEachRow = redundantHeight / 2
        val rowVirtualTop = redundantHeightOfEachRow + containerPaddingTop
        // Later rows reuse the same block top, since their stored top already holds the height of
        // the rows above them.
        val rowVirtualBottom = rowVirtualTop
        for (i in 0 until result.size) {
            if (i == 0) {
                var bestMaxHeight = (result[i].first()).second.height()
                result[i].drop(1).forEach {
                    bestMaxHeight = Math.max(bestMaxHeight, it.second.height())
                }
                for (j in result[i].indices) {
                    // With several rows the first row is bottom-aligned to its tallest task so
                    // shorter tasks sit next to the row below; a lone row is centered vertically
                    // within its tallest height.
                    val alignBottom = if (result.size == 1) {
                        // meant to align top-bottom-balanced even if it's only one row.
                        (bestMaxHeight - result[i][j].second.height()) / 2
                    } else {
                        bestMaxHeight - result[i][j].second.height()
                    }
                    val newTop = rowVirtualTop + alignBottom
                    val newHeight = result[i][j].second.height()
                    result[i][j].second.top = newTop
                    result[i][j].second.bottom = newTop + newHeight
                }
            } else {
                for (j in result[i].indices) {
                    // Later rows stay top-aligned: stacked top plus block top plus i gaps; e.g. a
                    // second row at stacked top 300 with block top 160 and spacing 30 lands at
                    // 490.
                    val newTop = rowVirtualBottom + result[i][j].second.top
                    // plus extra row gaps
                    val newHeight = result[i][j].second.height()
                    result[i][j].second.top = newTop + i * rowSpacing
                    result[i][j].second.bottom = result[i][j].second.top + newHeight
                }
            }
        }
    }

    // endregion

    // region 求解窗口位置，并存储到taskIdToMiniScale和taskIdToWindow中
    private fun solve(windowsWithIdx: ArrayList<Pair<Int, RectF>>):
            ArrayList<ArrayList<Pair<Int, RectF>>> {
        // Topology and scales come from one call, then the final pass turns them into
        // container-relative rects.
        val (targetPositions, targetScale) = solveLayoutPositionAndScale(windowsWithIdx)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, "getFloatingTaskViewsBounds, " +
                        windowsWithIdx + ", mini: " + taskIdToMiniScale + ", targetPositions: " +
                        targetPositions + ", targetScale: " + targetScale
            )
        }
        return generateFinalLayout(targetPositions, targetScale)
    }

    @JvmStatic
    fun getFloatingTaskViewsBounds(
        windowsRect: Array<Rect>, windowsTaskId: IntArray,
        miniScale: FloatArray, deviceProfile: DeviceProfile
    ):
            android.util.Pair<Array<Rect>, List<List<Rect>>> {
        // The arrays are matched by index, so unequal lengths or more than five windows return an
        // empty pair.
        if (windowsRect.size > MAX_WINDOW_COUNT || windowsRect.size != windowsTaskId.size) {
            LogUtils.d(TAG, "getFloatingTaskViewsBounds fail, " + windowsRect.size)
            return android.util.Pair(arrayOf(), emptyList())
        }
        // The container must be loaded before solving, since every later step reads these fields.
        updateContainerParam(deviceProfile.overview().panoramaLayoutParam)
        // Both maps are cleared so ids from an earlier call cannot leak into this layout or into
        // later Task-based calls.
        taskIdToWindow.clear()
        taskIdToMiniScale.clear()
        val windowsWithIdx = arrayListOf<Pair<Int, RectF>>()
        for (i in windowsRect.indices) {
            // A copy of each rect is stored, so the caller's Rect can change without altering the
            // remembered window.
            taskIdToWindow[windowsTaskId[i]] = Rect(windowsRect[i])
            taskIdToMiniScale[windowsTaskId[i]] = miniScale[i]
            windowsWithIdx.add(Pair(windowsTaskId[i], RectF(windowsRect[i])))
        }
        val result = solve(windowsWithIdx)
        val finalResult: MutableList<List<Rect>> = ArrayList()
        // Keyed by task id; if ids repeat, every slot with that id gets the same result rect.
        val taskIdToFloatingTaskViewRect = result.flatten().toMap()
        // A copy of each result rect is passed because restoreRectToFullScreen shifts its argument
        // in place; the row loop below then shifts the originals exactly once.
        val rectArray = Array(windowsRect.size) {
            restoreRectToFullScreen(
                RectF(taskIdToFloatingTaskViewRect[windowsTaskId[it]]!!),
                containerLeft, containerTop
            )
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, "Result array: " +
                        windowsTaskId.contentToString() + ", " + rectArray.contentToString()
            )
        }
        // The second return value keeps the row grouping, with each rect converted to screen
        // coordinates.
        result.forEach { row ->
            val rowResult: MutableList<Rect> = ArrayList()
            row.forEach {
                rowResult.add(
                    restoreRectToFullScreen(
                        it.second,
                        containerLeft, containerTop
                    )
                );
            }
            finalResult.add(rowResult)
        }
        return android.util.Pair(rectArray, finalResult)
    }

    /**
     * Returns null, so each solver that calls it falls through to its sorted layout.
     */
    private fun dealSpecialCaseIfNeeded(
        windowsWithTaskId: ArrayList<Pair<Int, RectF>>,
        landscapeRatio: Float, portraitRatio: Float
    )
            : Pair<List<List<Pair<Int, RectF>>>, MutableMap<Int, Float>>? {
        // 特殊排版已屏蔽
        return null
    }

    private fun solveLayoutPositionAndScale(windowsWithIdx: ArrayList<Pair<Int, RectF>>):
            Pair<List<List<Pair<Int, RectF>>>, MutableMap<Int, Float>> {
        // Chosen by window count; the else branch handles five windows, and callers reject counts
        // above five before this point.
        return when (windowsWithIdx.size) {
            // A single window forms one row; only its scale has to be computed.
            1 -> {
                val targetPositions = arrayListOf(arrayListOf(windowsWithIdx[0]))
                val res = Pair(targetPositions, findTargetScale(targetPositions))
                res
            }

            2 -> {
                solveLayoutPosition2(windowsWithIdx)
            }

            3 -> {
                solveLayoutPosition3(windowsWithIdx)
            }

            4 -> {
                solveLayoutPosition4(windowsWithIdx)
            }

            else -> {
                solveLayoutPosition5(windowsWithIdx)
            }
        }
    }

    /**
     * Sort keys for two windows: leftmost first, then wider first; the repeated left key and the
     * ascending width only decide exact ties.
     */
    private val solveLayoutPosition2_sortedWindows_1 =
        { window: Pair<Int, RectF> -> window.second.left.toDouble() }
    private val solveLayoutPosition2_sortedWindows_2 = { it: Pair<Int, RectF> -> -it.second.width() }
    private val solveLayoutPosition2_sortedWindows_3 =
        { window: Pair<Int, RectF> -> window.second.left.toDouble() }
    private val solveLayoutPosition2_sortedWindows_4 =
        { it: Pair<Int, RectF> -> it.second.width() }

    private fun solveLayoutPosition2(windowsWithTaskId: ArrayList<Pair<Int, RectF>>):
            Pair<List<List<Pair<Int, RectF>>>, MutableMap<Int, Float>> {
        // compareBy applies the selectors in order, so both windows form one row ordered by their
        // left edge.
        val sortedWindows = windowsWithTaskId.sortedWith(compareBy(solveLayoutPosition2_sortedWindows_1,
                solveLayoutPosition2_sortedWindows_2, solveLayoutPosition2_sortedWindows_3, solveLayoutPosition2_sortedWindows_4));
        val targetPositions = listOf(sortedWindows)
        val solveTargetScale = findTargetScale(targetPositions)
        return Pair(targetPositions, solveTargetScale)
    }

    /**
     * Shared sort for three windows: tallest first, then leftmost, wider, higher, wider and
     * shorter as tie-breakers, so index 0 is the tallest window.
     */
    private val solveLayoutPosition3_1 = { it: Pair<Int, RectF> -> -it.second.height() }
    private val solveLayoutPosition3_2 =
        { window: Pair<Int, RectF> -> window.second.left.toDouble() }
    private val solveLayoutPosition3_3 = { it: Pair<Int, RectF> -> -it.second.width() }
    private val solveLayoutPosition3_4 =
        { window: Pair<Int, RectF> -> window.second.top.toDouble() }
    private val solveLayoutPosition3_5 = { it: Pair<Int, RectF> -> -it.second.width() }
    private val solveLayoutPosition3_6 = { it: Pair<Int, RectF> -> it.second.height() }
    private val solveLayoutPosition3_layout_1_1 =
        { window: Pair<Int, RectF> -> window.second.left.toDouble() }
    private val solveLayoutPosition3_layout_1_2 = { it: Pair<Int, RectF> -> -it.second.width() }
    private val solveLayoutPosition3_layout_1_3 =
        { window: Pair<Int, RectF> -> window.second.top.toDouble() }
    private val solveLayoutPosition3_layout_1_4 = { it: Pair<Int, RectF> -> it.second.width() }
    private val solveLayoutPosition3_layout_3_1_1 =
        { window: Pair<Int, RectF> -> window.second.top.toDouble() }
    private val solveLayoutPosition3_layout_3_1_2 = { it: Pair<Int, RectF> -> it.second.height() }
    private val solveLayoutPosition3_layout_3_1_3 =
        { window: Pair<Int, RectF> -> window.second.left.toDouble() }
    private val solveLayoutPosition3_layout_3_1_4 =
        { window: Pair<Int, RectF> -> window.second.left.toDouble() }

    private fun solveLayoutPosition3(
        windowsWithTaskId: ArrayList<Pair<Int, RectF>>
    ):
            Pair<List<List<Pair<Int, RectF>>>, MutableMap<Int, Float>> {
        val specialCaseResult = dealSpecialCaseIfNeeded(windowsWithTaskId,
                LANDSCAPE_THREE_WINDOWS_VERTICAL_RECT_RATIO, PORTRAIT_THREE_WINDOWS_HORIZONTAL_RECT_RATIO)
        if (specialCaseResult != null) {
            return specialCaseResult
        }
        // Sorts the caller's list in place, so the list passed in by solve is reordered.
        windowsWithTaskId.sortWith(compareBy(solveLayoutPosition3_1,
                solveLayoutPosition3_2, solveLayoutPosition3_3, solveLayoutPosition3_4,
                solveLayoutPosition3_5, solveLayoutPosition3_6));
        val sortedWindows = windowsWithTaskId
        val targetPositions: List<List<Pair<Int, RectF>>>
        val half = screenHeith / 2 + 0
        // If the two tallest windows are both centered at or above half the screen height they
        // form the top row (2 + 1); e.g. on a 2000 px screen centers at 400 and 900 qualify.
        // Otherwise the tallest sits alone on top (1 + 2).
        if (sortedWindows[SORTED_INDEX_0].second.centerY() <= half &&
            sortedWindows[SORTED_INDEX_1].second.centerY() <= half
        ) {
            // 2 + 1
            val rectRow = arrayListOf(
                sortedWindows[SORTED_INDEX_0].first to sortedWindows[SORTED_INDEX_0].second,
                sortedWindows[SORTED_INDEX_1].first to sortedWindows[SORTED_INDEX_1].second,
            ).sortedWith(compareBy(solveLayoutPosition3_layout_1_1,
                solveLayoutPosition3_layout_1_2, solveLayoutPosition3_layout_1_3,
                solveLayoutPosition3_layout_1_4));
            targetPositions = listOf(
                rectRow,
                arrayListOf(sortedWindows[SORTED_INDEX_2].first to sortedWindows[SORTED_INDEX_2].second)
            )
        } else {
            // 1 + 2
            val rectRow2 = arrayListOf(
                sortedWindows[SORTED_INDEX_1].first to sortedWindows[SORTED_INDEX_1].second,
                sortedWindows[SORTED_INDEX_2].first to sortedWindows[SORTED_INDEX_2].second,
            ).sortedWith(compareBy(solveLayoutPosition3_layout_3_1_1,
                solveLayoutPosition3_layout_3_1_2, solveLayoutPosition3_layout_3_1_3,
                solveLayoutPosition3_layout_3_1_4));
            targetPositions = listOf(
                arrayListOf(sortedWindows[SORTED_INDEX_0].first to sortedWindows[SORTED_INDEX_0].second),
                rectRow2
            )
        }
        val solveTargetScale = findTargetScale(targetPositions)
        return Pair(targetPositions, solveTargetScale)
    }

    /**
     * Four windows use the same primary sort; the two tallest form the top row.
     */
    private val solveLayoutPosition4_1 = { it: Pair<Int, RectF> -> -it.second.height() }
    private val solveLayoutPosition4_2 =
        { window: Pair<Int, RectF> -> window.second.left.toDouble() }
    private val solveLayoutPosition4_3 = { it: Pair<Int, RectF> -> -it.second.width() }
    private val solveLayoutPosition4_4 =
        { window: Pair<Int, RectF> -> window.second.top.toDouble() }
    private val solveLayoutPosition4_5 = { it: Pair<Int, RectF> -> -it.second.width() }
    private val solveLayoutPosition4_6 = { it: Pair<Int, RectF> -> it.second.height() }
    private val solveLayoutPosition4_layout_1_1 =
        { window: Pair<Int, RectF> -> window.second.left.toDouble() }
    private val solveLayoutPosition4_layout_1_2 = { it: Pair<Int, RectF> -> -it.second.width() }
    private val solveLayoutPosition4_layout_1_3 =
        { window: Pair<Int, RectF> -> window.second.top.toDouble() }
    private val solveLayoutPosition4_layout_1_4 = { it: Pair<Int, RectF> -> it.second.width() }
    private val solveLayoutPosition4_7_1 = { it: Pair<Int, RectF> -> -it.second.height() }
    private val solveLayoutPosition4_7_2 = { it: Pair<Int, RectF> -> it.second.left.toDouble() }
    private val solveLayoutPosition4_7_3 = { it: Pair<Int, RectF> -> -it.second.width() }
    private val solveLayoutPosition4_7_4 = { it: Pair<Int, RectF> -> it.second.width() }

    private fun solveLayoutPosition4(
        windowsWithTaskId: ArrayList<Pair<Int, RectF>>
    ):
            Pair<List<List<Pair<Int, RectF>>>, MutableMap<Int, Float>> {
        val specialCaseResult = dealSpecialCaseIfNeeded(windowsWithTaskId,
                LANDSCAPE_FOUR_WINDOWS_VERTICAL_RECT_RATIO, PORTRAIT_FOUR_WINDOWS_HORIZONTAL_RECT_RATIO)
        if (specialCaseResult != null) {
            return specialCaseResult
        }
        windowsWithTaskId.sortWith(compareBy(solveLayoutPosition4_1,
                solveLayoutPosition4_2, solveLayoutPosition4_3, solveLayoutPosition4_4,
                solveLayoutPosition4_5, solveLayoutPosition4_6));
        val sortedWindows = windowsWithTaskId

        // subList is a view of the sorted list; sortedWith copies it, so the reorder leaves the
        // shared list unchanged.
        val rectRow1 = sortedWindows.subList(0, 2)
            .sortedWith(compareBy(solveLayoutPosition4_layout_1_1,
                solveLayoutPosition4_layout_1_2, solveLayoutPosition4_layout_1_3,
                solveLayoutPosition4_layout_1_4));
        // The bottom row is ordered tallest first, with the left edge only breaking ties on
        // height.
        val rectRow2 = sortedWindows.subList(2, 4)
            .sortedWith(compareBy(solveLayoutPosition4_7_1, solveLayoutPosition4_7_2,
                solveLayoutPosition4_7_3, solveLayoutPosition4_7_4));
        val targetPositions: List<List<Pair<Int, RectF>>> = listOf(rectRow1, rectRow2)
        val solveTargetScale = findTargetScale(targetPositions)
        return Pair(targetPositions, solveTargetScale)
    }

    /**
     * Five windows use the same primary sort as three and four; rows are then reordered mainly by
     * left edge.
     */
    private val solveLayoutPosition5_1 = { it: Pair<Int, RectF> -> -it.second.height() }
    private val solveLayoutPosition5_2 =
        { window: Pair<Int, RectF> -> window.second.left.toDouble() }
    private val solveLayoutPosition5_3 = { it: Pair<Int, RectF> -> -it.second.width() }
    private val solveLayoutPosition5_4 =
        { window: Pair<Int, RectF> -> window.second.top.toDouble() }
    private val solveLayoutPosition5_5 = { it: Pair<Int, RectF> -> -it.second.width() }
    private val solveLayoutPosition5_6 = { it: Pair<Int, RectF> -> it.second.height() }
    private val solveLayoutPosition5_layout_1_1 = { it: Pair<Int, RectF> -> it.second.left }
    private val solveLayoutPosition5_layout_1_2 =
        { window: Pair<Int, RectF> -> -window.second.width() }
    private val solveLayoutPosition5_layout_1_3 =
        { window: Pair<Int, RectF> -> window.second.top.toDouble() }
    private val solveLayoutPosition5_layout_1_4 = { it: Pair<Int, RectF> -> it.second.width() }
    private val solveLayoutPosition5_layout_2_1 =
        { window: Pair<Int, RectF> -> window.second.left.toDouble() }
    private val solveLayoutPosition5_layout_2_2 =
        { window: Pair<Int, RectF> -> -window.second.width() }
    private val solveLayoutPosition5_layout_2_3 =
        { window: Pair<Int, RectF> -> window.second.top.toDouble() }
    private val solveLayoutPosition5_layout_2_4 = { it: Pair<Int, RectF> -> it.second.width() }
    private val solveLayoutPosition5_layout_3_1 = { it: Pair<Int, RectF> -> it.second.left }
    private val solveLayoutPosition5_layout_3_2 =
        { window: Pair<Int, RectF> -> -window.second.width() }
    private val solveLayoutPosition5_layout_3_3 =
        { window: Pair<Int, RectF> -> window.second.top.toDouble() }
    private val solveLayoutPosition5_layout_3_4 = { it: Pair<Int, RectF> -> it.second.width() }
    private val solveLayoutPosition5_7_1 = { it: Pair<Int, RectF> -> it.second.left.toDouble() }
    private val solveLayoutPosition5_7_2 =
        { window: Pair<Int, RectF> -> -window.second.width() }
    private val solveLayoutPosition5_7_3 =
        { window: Pair<Int, RectF> -> window.second.width() }
    private val solveLayoutPosition5_7_4 =
        { window: Pair<Int, RectF> -> window.second.width() }
    private val solveLayoutPosition5_8_1 =
        { window: Pair<Int, RectF> -> window.second.left.toDouble() }
    private val solveLayoutPosition5_8_2 =
        { window: Pair<Int, RectF> -> -window.second.width() }
    private val solveLayoutPosition5_8_3 =
        { window: Pair<Int, RectF> -> window.second.width() }
    private val solveLayoutPosition5_8_4 =
        { window: Pair<Int, RectF> -> window.second.width() }
    private val solveLayoutPosition5_9_1 =
        { window: Pair<Int, RectF> -> window.second.left.toDouble() }
    private val solveLayoutPosition5_9_2 =
        { window: Pair<Int, RectF> -> window.second.width() }
    private val solveLayoutPosition5_9_3 =
        { it: Pair<Int, RectF> -> it.second.width() }
    private val solveLayoutPosition5_9_4 =
        { window: Pair<Int, RectF> -> window.second.width() }
    private val solveLayoutPosition5_10_1 =
        { window: Pair<Int, RectF> -> window.second.left.toDouble() }
    private val solveLayoutPosition5_10_2 =
        { window: Pair<Int, RectF> -> -window.second.width() }
    private val solveLayoutPosition5_10_3 =
        { window: Pair<Int, RectF> -> window.second.left.toDouble() }
    private val solveLayoutPosition5_10_4 =
        { window: Pair<Int, RectF> -> -window.second.width() }
    private val solveLayoutPosition5_11_1 =
        { window: Pair<Int, RectF> -> window.second.left.toDouble() }
    private val solveLayoutPosition5_11_2 =
        { window: Pair<Int, RectF> -> -window.second.width() }
    private val solveLayoutPosition5_11_3 =
        { window: Pair<Int, RectF> -> window.second.left.toDouble() }
    private val solveLayoutPosition5_11_4 =
        { it: Pair<Int, RectF> -> it.second.width() }

    private fun solveLayoutPosition5(
        windowsWithTaskId: ArrayList<Pair<Int, RectF>>
    ):
            Pair<List<List<Pair<Int, RectF>>>, MutableMap<Int, Float>> {
        val specialCaseResult = dealSpecialCaseIfNeeded(windowsWithTaskId,
                LANDSCAPE_FIVE_WINDOWS_VERTICAL_RECT_RATIO, PORTRAIT_FIVE_WINDOWS_HORIZONTAL_RECT_RATIO)
        if (specialCaseResult != null) {
            return specialCaseResult
        }
        windowsWithTaskId.sortWith(compareBy(solveLayoutPosition5_1,
                solveLayoutPosition5_2, solveLayoutPosition5_3, solveLayoutPosition5_4,
                solveLayoutPosition5_5, solveLayoutPosition5_6));
        val sortedWindows = windowsWithTaskId
        // Landscape: if the three tallest windows are all centered in the upper half they form a
        // row of three over two; otherwise two tallest on top and three below.
        if (maxRows == 2) {
            val half = screenHeith / 2 + 0
            if (sortedWindows[SORTED_INDEX_0].second.centerY() <= half &&
                sortedWindows[SORTED_INDEX_1].second.centerY() <= half &&
                sortedWindows[SORTED_INDEX_2].second.centerY() <= half
            ) {
                // 3 + 2
                val rectRow1 = sortedWindows.subList(0, 3)
                    .sortedWith(compareBy(solveLayoutPosition5_layout_1_1,
                        solveLayoutPosition5_layout_1_2, solveLayoutPosition5_layout_1_3,
                        solveLayoutPosition5_layout_1_4));
                val rectRow2 = sortedWindows.subList(3, 5)
                    .sortedWith(compareBy(solveLayoutPosition5_7_1, solveLayoutPosition5_7_2,
                        solveLayoutPosition5_7_3, solveLayoutPosition5_7_4));
                val targetPositions = listOf(rectRow1, rectRow2)
                val solveTargetScale = findTargetScale(targetPositions)
                return Pair(targetPositions, solveTargetScale)
            } else {
                // 2 + 3
                val rectRow1 = sortedWindows.subList(0, 2)
                    .sortedWith(compareBy(solveLayoutPosition5_layout_2_1,
                        solveLayoutPosition5_layout_2_2, solveLayoutPosition5_layout_2_3,
                        solveLayoutPosition5_layout_2_4));
                val rectRow2 = sortedWindows.subList(2, 5)
                    .sortedWith(compareBy(solveLayoutPosition5_8_1, solveLayoutPosition5_8_2,
                        solveLayoutPosition5_8_3, solveLayoutPosition5_8_4));
                val targetPositions = listOf(rectRow1, rectRow2)
                val solveTargetScale = findTargetScale(targetPositions)
                return Pair(targetPositions, solveTargetScale)
            }
        } else { // maxRow == 3
            // Portrait: the same test chooses 2 + 2 + 1 or 1 + 2 + 2, with the tallest window
            // alone on top in the second case.
            val half = screenHeith / 2
            if (sortedWindows[SORTED_INDEX_0].second.centerY() <= half && sortedWindows[SORTED_INDEX_1].second.centerY() <= half &&
                sortedWindows[SORTED_INDEX_2].second.centerY() <= half
            ) {
                // 2 + 2 + 1
                val rectRow1 = sortedWindows.subList(0, 2)
                    .sortedWith(compareBy(solveLayoutPosition5_layout_3_1,
                        solveLayoutPosition5_layout_3_2, solveLayoutPosition5_layout_3_3,
                        solveLayoutPosition5_layout_3_4));
                val rectRow2 = sortedWindows.subList(2, 4)
                    .sortedWith(compareBy(solveLayoutPosition5_9_1, solveLayoutPosition5_9_2,
                        solveLayoutPosition5_9_3, solveLayoutPosition5_9_4));
                // A single-window row needs no sorting.
                val rectRow3 = sortedWindows.subList(4, 5)
                val targetPositions = listOf(rectRow1, rectRow2, rectRow3)
                val solveTargetScale = findTargetScale(targetPositions)
                return Pair(targetPositions, solveTargetScale)
            } else {
                // 1 + 2 + 2
                val rectRow1 = sortedWindows.subList(0, 1)
                val rectRow2 = sortedWindows.subList(1, 3)
                    .sortedWith(compareBy(solveLayoutPosition5_10_1, solveLayoutPosition5_10_2,
                        solveLayoutPosition5_10_3, solveLayoutPosition5_10_4));
                val rectRow3 = sortedWindows.subList(3, 5)
                    .sortedWith(compareBy(solveLayoutPosition5_11_1, solveLayoutPosition5_11_2,
                        solveLayoutPosition5_11_3, solveLayoutPosition5_11_4));
                val targetPositions = listOf(rectRow1, rectRow2, rectRow3)
                val solveTargetScale = findTargetScale(targetPositions)
                return Pair(targetPositions, solveTargetScale)
            }
        }
    }

    // 计算每个窗口的目标缩放系数, 并处理mini窗口及高度/宽度溢出
    private fun findTargetScale(actualRows: List<List<Pair<Int, RectF>>>): HashMap<Int, Float> {
        // Starts from one uniform scale, gives windows whose mini scale is larger that mini scale,
        // spreads height overflow over rows not driven by mini windows, trims too-wide rows by
        // their non-mini windows, squeezes mini rows if height still overflows, and finally scales
        // down any row still wider than the area; the map gets an entry for every task id.
        val targetScale = HashMap<Int, Float>()
        var rowScale = 1f // 行缩放系数
        var rowSpacingPx = 0f // 行间距
        var showOnlyMiniWindows = true // 是否全是mini窗口
        var cntWindows = 0 // 窗口数量
        for (row in actualRows) {
            for (pair in row) {
                if (!isMiniState(pair.first)) {
                    showOnlyMiniWindows = false
                }
                cntWindows++
            }
        }
        // E.g. three rows with 30 px spacing reserve 60 px of height.
        rowSpacingPx = rowSpacing * (actualRows.size - 1) // 其公式就是(actualRows的数量 - 1) * rowSpacing
        val rowHeight = FloatArray(actualRows.size) // 初始化行高数组
        var rowSpacingH = 1f
        var containerHeightPx = 0f

        for (i in actualRows.indices) { // 遍历行
            val thisRowDpIndicator = actualRows[i] // 获取当前行, 遍历当前行中的所有图块
            var tempRowWidth = 0f
            // 取当前行中最高的图块高度作为行高
            for (pair in thisRowDpIndicator) {
                val height = pair.second.height()
                if (rowHeight[i] < height) {
                    rowHeight[i] = height
                }
                tempRowWidth += pair.second.width() // 当前行的总宽度, 累加当前行的第几块的宽度
            }
            containerHeightPx += rowHeight[i] // 行的总高度
            // Horizontal fit per row; e.g. 1152 px available, widths 800 and 600 and 24 px spacing
            // give (1152 - 24) / 1400 ≈ 0.806. The smallest row value wins, and starting at 1
            // keeps it from exceeding 1.
            val rowSpacingHIndividual = (containerAvailableWidth - ((actualRows[i].size - 1) * taskViewSpacing)) / tempRowWidth
            if (rowSpacingH > rowSpacingHIndividual) {
                rowSpacingH = rowSpacingHIndividual // 当前图块缩小的倍数
            }
        }
        // 求一个统一的缩放系数
        val rowSpacingV = (containerAvailableHeight - rowSpacingPx) / containerHeightPx
        rowScale = minOf(MAX_TASK_SCALE_IN_LAYOUT, rowSpacingV, rowSpacingH)

        // isMiniState counts a window as mini only when its mini scale is about 1, so this
        // enlarges a lone window that must not shrink.
        if (showOnlyMiniWindows && cntWindows == 1) {
            rowScale *= MAGNIFICATION_IN_ALL_MINI
        }

        val accumulateRowWidthPx = FloatArray(actualRows.size) // 累积行宽数组
        // 每行中未使用mini缩放的窗口的累积宽度
        val nonMiniRowWidthPx = FloatArray(actualRows.size)
        val miniIds: MutableList<Int> = ArrayList() // mini窗口id列表
        var maxRowWidth = 0f // 最大行宽
        var allAboveMini = true
        // 行高是否由mini窗口决定
        val showMiniArr = BooleanArray(actualRows.size)
        // Row heights now use the uniform scale; a window whose mini scale is above it keeps its
        // mini scale instead, e.g. height 500 with mini 0.8 gives 400, which can raise the row
        // height and flag the row.
        for (i in actualRows.indices) { // 遍历行
            rowHeight[i] = rowHeight[i] * rowScale
            for (pair in actualRows[i]) {
                val mini = taskIdToMiniScale[pair.first] ?: 0f
                // Missing mini scales count as 0, so the !! reads in the else branch run only for
                // ids that have an entry.
                if (rowScale >= mini) {
                    targetScale[pair.first] = rowScale
                    nonMiniRowWidthPx[i] += (pair.second.width() * rowScale)
                } else {
                    miniIds.add(pair.first)
                    targetScale[pair.first] = taskIdToMiniScale[pair.first]!!
                    val h = pair.second.height() * (taskIdToMiniScale[pair.first]!!)
                    if (h > rowHeight[i]) { // 缩放到最小尺寸后的高度，是否大于前面计算出来的行高
                        rowHeight[i] = h
                        showMiniArr[i] = true
                    }
                    allAboveMini = false
                }
                accumulateRowWidthPx[i] =
                    (accumulateRowWidthPx[i] + (pair.second.width() * (targetScale[pair.first]!!)))
            }
            // Row width includes the gaps, matching the widths used later for overflow checks.
            accumulateRowWidthPx[i] += taskViewSpacing * (actualRows[i].size - 1)
            if (maxRowWidth < accumulateRowWidthPx[i]) {
                maxRowWidth = accumulateRowWidthPx[i]
            }
        }
        // 没有窗口需要使用mini缩放时直接返回
        if (allAboveMini) return targetScale

        // 与目前的容器布局高度进行比较
        val overflowHeight = rowHeight.sum() + rowSpacingPx - containerAvailableHeight
        var oldCheckInOldVer = overflowHeight > 0.0f
        val addonToDeflateSomeRows = FloatArray(actualRows.size) // 非mini行需要收缩的高度
        // Rows whose height was raised by a mini window are not shrunk for height overflow; if
        // every row is such a row, that step is skipped.
        val nonMiniRowCount = showMiniArr.count { !it }
        if (nonMiniRowCount == 0) {
            oldCheckInOldVer = false
        } else if (oldCheckInOldVer) {
            // 按行高比例将溢出高度分摊到非mini行
            var tempRowHeight = 0f
            // Overflow is shared by row height; e.g. 100 px over with non-mini rows of 300 and 200
            // takes 60 and 40 from them.
            for (i in actualRows.indices) { // 行
                if (!showMiniArr[i]) {
                    tempRowHeight += rowHeight[i]
                }
            }
            for (i in actualRows.indices) { // 行
                if (!showMiniArr[i]) {
                    addonToDeflateSomeRows[i] = rowHeight[i] * overflowHeight / tempRowHeight
                }
            }
        }
        for (i in actualRows.indices) { // 行
            val widthAddon = accumulateRowWidthPx[i] - containerAvailableWidth
            for (pair in actualRows[i]) {
                val h = pair.second.height()
                val w = pair.second.width()
                val scale = targetScale[pair.first]!!
                // A window shrinks by its share of the row cut; e.g. height 400 at 0.75 is 300,
                // and with a 300 px row and a 60 px cut it becomes 240, ratio 0.6. Below its mini
                // scale it is clamped to mini and tracked as mini.
                if (oldCheckInOldVer && !showMiniArr[i]) {
                    val thisH = h * scale
                    val thisHOrigin = h
                    val thisH_ = thisH - addonToDeflateSomeRows[i] * thisH / rowHeight[i]
                    val newRatio = thisH_ / thisHOrigin
                    if (newRatio >= (taskIdToMiniScale[pair.first] ?: 0f)) {
                        targetScale[pair.first] = newRatio
                    } else {
                        targetScale[pair.first] = taskIdToMiniScale[pair.first] ?: 0f
                        miniIds.add(pair.first)
                    }
                } else if (widthAddon > 0.0f && nonMiniRowWidthPx[i] != 0f && (!miniIds.contains(
                        pair.first
                    ))
                ) {
                    val thisW = w * scale
                    val thisWOrigin = w
                    val thisW_ = thisW - widthAddon * thisW / nonMiniRowWidthPx[i]
                    val newRatio = thisW_ / thisWOrigin
                    if (newRatio >= (taskIdToMiniScale[pair.first] ?: 0f)) {
                        targetScale[pair.first] = newRatio
                    } else {
                        targetScale[pair.first] = taskIdToMiniScale[pair.first] ?: 0f
                        miniIds.add(pair.first)
                    }
                }
            }
        }

        // Row heights and widths are rebuilt from the updated scales before the remaining overflow
        // is measured.
        var maxAddon = 0.0f
        for (i in actualRows.indices) { // 行
            rowHeight[i] = 0f
            accumulateRowWidthPx[i] = 0f
            for (pair in actualRows[i]) {
                if (rowHeight[i] < pair.second.height() * (targetScale[pair.first])!!) {
                    rowHeight[i] = pair.second.height() * (targetScale[pair.first]!!)
                }
                accumulateRowWidthPx[i] =
                    (accumulateRowWidthPx[i] + (pair.second.width() * (targetScale[pair.first]!!)))
            }
            accumulateRowWidthPx[i] += taskViewSpacing * (actualRows[i].size - 1)
            if (maxAddon < accumulateRowWidthPx[i]) {
                maxAddon = accumulateRowWidthPx[i]
            }
        }

        val remainingOverflowHeight = rowHeight.sum() + rowSpacingPx - containerAvailableHeight

        // Counts the rows flagged because a mini window set their height.
        val miniRows = actualRows.size - nonMiniRowCount
        if (remainingOverflowHeight > 0.0f && miniRows > 0) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "still overflowHeight after adjust to mini.")
            }
            // Records the tallest mini window in each flagged row, indexed in row order among the
            // flagged rows only.
            val heightOfMiniRows = FloatArray(miniRows)
            var miniRowsCounter = 0
            for (r in actualRows.indices) {
                if (showMiniArr[r]) {
                    var miniMaxHeightThisRow = 0f
                    for (pair in actualRows[r]) { // 当前行的窗口
                        if ((miniIds.contains(pair.first))) { // 是否是mini窗口
                            val h_ = pair.second.height() * (targetScale[pair.first]!!)
                            if (miniMaxHeightThisRow < h_) {
                                miniMaxHeightThisRow = h_
                                heightOfMiniRows[miniRowsCounter] = h_  // 记录当前行的mini窗口中的最大高度
                            }
                        }
                    }
                    miniRowsCounter++
                }
            }
            val miniRowsHeightSum = heightOfMiniRows.sum()
            // No measurable mini height leaves nothing to squeeze, so the map is returned before
            // the final width pass.
            if (miniRowsHeightSum == 0f) {
                return targetScale
            }

            val showHeight = FloatArray(miniRows)
            for (i in 0 until miniRows) {
                // Dividing by the sum and multiplying by it again cancel, so each row's weight is
                // its height squared; e.g. 400 and 200 give weights 160000 and 40000, splitting 50
                // px of overflow into 40 and 10.
                showHeight[i] = heightOfMiniRows[i] * heightOfMiniRows[i] / miniRowsHeightSum * miniRowsHeightSum
            }
            val showHeightSum = showHeight.sum()
            var miniRowIndex = 0
            for (r in actualRows.indices) {
                if (showMiniArr[r]) {
                    val addonPerRow = showHeight[miniRowIndex] * remainingOverflowHeight / showHeightSum
                    for (pair in actualRows[r]) {
                        if ((miniIds.contains(pair.first))) {
                            val originH = pair.second.height()
                            val originW = pair.second.width()
                            val scale = targetScale[pair.first]!!
                            val targetH = originH * scale
                            // Only mini windows within addonPerRow of the row's tallest mini
                            // shrink; e.g. tallest 400 with a 40 px cut shrinks 400 to 360 but
                            // leaves a 350 px window alone. This scale may drop below the mini
                            // scale.
                            if (targetH - (heightOfMiniRows[miniRowIndex]) + addonPerRow > 0.0f) {
                                val thisH_ = targetH - targetH * addonPerRow / heightOfMiniRows[miniRowIndex]
                                val newRatio = thisH_ / originH
                                targetScale[pair.first] = newRatio
                                // The row width is updated with the new scale so the width pass
                                // below sees the shrunk window.
                                accumulateRowWidthPx[r] -= scale * originW
                                accumulateRowWidthPx[r] += (originW * targetScale[pair.first]!!)
                            }
                        }
                    }
                    miniRowIndex++
                }
            }
        }

        // 仍然超出宽度的行按比例整体缩小
        for (r in actualRows.indices) {
            // Every window in a row still too wide is scaled by the same factor; e.g. a 1200 px
            // row in 1152 px has 48 px excess, so each width is multiplied by 1 - 48 / 1200 =
            // 0.96.
            val deficiency = accumulateRowWidthPx[r] - containerAvailableWidth
            if (deficiency > 0.0f) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "still overflowWidth after adjust to mini.")
                }
                for (pair in actualRows[r]) {
                    val originW = pair.second.width()
                    val targetW = originW * targetScale[pair.first]!!
                    targetScale[pair.first] =
                        (targetW - (deficiency * targetW / accumulateRowWidthPx[r])) / originW
                }
            }
        }

        return targetScale
    }

    /**
     * Ids without a mini scale are never mini; a value strictly between 0.99 and 1.01 counts as
     * mini and is snapped to exactly 1 in the shared map, which later scale comparisons then read.
     */
    private fun isMiniState(id: Int): Boolean {
        if (!taskIdToMiniScale.containsKey(id)) return false
        if (taskIdToMiniScale[id]!! > 0.99f && taskIdToMiniScale[id]!! < 1.01f) {
            taskIdToMiniScale[id] = 1f
            return true
        }
        return false
    }

    private fun restoreRectToFullScreen(
        taskRect: RectF,
        containerLeft: Float, containerTop: Float
    ):
            Rect {
        // Shifts the rect by the container origin, changing the passed RectF, then roundOut floors
        // left and top and ceils right and bottom; e.g. left 10.4 and right 110.6 become 10 and
        // 111.
        val w = taskRect.width()
        val h = taskRect.height()
        taskRect.left += containerLeft
        taskRect.top = taskRect.top + containerTop
        taskRect.right = taskRect.left + w
        taskRect.bottom = taskRect.top + h
        val result = Rect()
        taskRect.roundOut(result)
        return result
    }
    // endregion

    // region public method
    @JvmStatic
    fun getFloatingTaskViewsBounds(windowsRect: Map<Task, Rect>, deviceProfile: DeviceProfile): ArrayList<ArrayList<Pair<Task, Rect>>>? {
        // More than five windows return null; otherwise a new topology is solved for the given
        // tasks and returned as rows of tasks with screen-space rects.
        if (windowsRect.size > MAX_WINDOW_COUNT) {
            LogUtils.d(TAG, "getFloatingTaskViewsBounds error, size=${windowsRect.size}")
            return null
        }
        // Container metrics must be reloaded because the shared fields may hold values from
        // another profile or container.
        updateContainerParam(deviceProfile.overview().panoramaLayoutParam)
        // 临时存储，将task转为taskId
        val tasks = windowsRect.map { Pair(it.key.id, it.key) }.toMap()
        // 根据windowsRect和taskIdToWindow将windowsRect转化为taskIdToWindowRect
        val taskIdToWindowRect = windowsRect.map { mutableEntry: Map.Entry<Task, Rect> ->
            val task: Task = mutableEntry.key
            val rect: Rect = mutableEntry.value
            // The rect remembered for this id by the last array-based call wins over the passed
            // rect, and mini scales also still come from that call.
            val taskWindow: Rect? = taskIdToWindow[task.id]
            Pair(task.id, RectF(taskWindow ?: rect))
        }
        // 根据taskIdToWindowRect进行计算
        val layout: ArrayList<ArrayList<Pair<Int, RectF>>> = solve(ArrayList(taskIdToWindowRect))
        // 计算结果的task和rect对应
        val result = layout.map { floatingTaskViewActualRect ->
            floatingTaskViewActualRect.map {
                Pair(
                    tasks[it.first]!!,
                    restoreRectToFullScreen(it.second, containerLeft, containerTop)
                )
            }.toCollection(ArrayList())
        }.toCollection(ArrayList())
        return result
    }

    /**
     * Keeps the caller's row grouping and order instead of solving a new topology, recomputes the
     * scales and centered rects, and returns them keyed by task; more than five windows return
     * null.
     */
    @JvmStatic
    fun getFloatingTaskViewsBounds(windowsArrangement: ArrayList<ArrayList<Pair<Task, Rect>>>, deviceProfile: DeviceProfile): Map<Task, Rect>? {
        val arrangementSize = windowsArrangement.flatten().size
        if (arrangementSize > MAX_WINDOW_COUNT) {
            LogUtils.d(TAG, "getFloatingTaskViewsBound error, ${arrangementSize}")
            return null
        }
        updateContainerParam(deviceProfile.overview().panoramaLayoutParam)
        val tasks = windowsArrangement.flatten().map {
            Pair(it.first.id, it.first)
        }.toMap()
        // As in the map overload, remembered window rects replace the given ones when an id was
        // seen by the last array-based call.
        val tasksRect = ArrayList(windowsArrangement.map { recentsTasks ->
            recentsTasks.map {
                val taskWindow: Rect? = taskIdToWindow[it.first.id]
                Pair(
                    it.first.id,
                    RectF(taskWindow ?: it.second)
                )
            }
        })
        // Rows go straight to findTargetScale and generateFinalLayout, so each input row must be
        // non-empty for the vertical centering step.
        val finalLayout = generateFinalLayout(tasksRect, findTargetScale(tasksRect)).flatten().map {
            Pair(tasks[it.first]!!, restoreRectToFullScreen(it.second, containerLeft, containerTop))
        }
        // Flattening into a map drops the row structure; a task that appears twice keeps only its
        // last rect.
        return finalLayout.toMap()
    }
    // endregion
}

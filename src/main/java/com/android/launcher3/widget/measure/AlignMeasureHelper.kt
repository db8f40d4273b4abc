/*
 * Sizes and pads launcher widget host views so their content lines up with card-style cells.
 * Callers get the shared instance through getInstance, which stores the host view in a static
 * field. findBackground, onMeasure, widgetAlignScale and measureChildWithMargins each read that
 * field and clear it through releaseHost, so getInstance must run before each of those calls.
 * measureChildWithMargins divides the span's fixed height from resources by the height left inside
 * the host, then hands that ratio to a MeasureAlignSpecRule chosen from the child's layout params.
 * Per-span scale tables are read from resources once, when the companion object first loads.
 */
package com.android.launcher3.widget.measure

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.os.Debug
import android.view.View
import android.view.ViewGroup
import com.android.common.LauncherApplication
import com.android.common.config.ConfigLogger
import com.android.common.config.ErrorLogger2
import com.android.common.util.IconUtils
import com.android.common.util.WidgetUtils
import com.android.launcher.UiConfig
import com.android.launcher3.BaseActivity
import com.android.launcher3.CellLayout
import com.android.launcher3.DeviceProfile
import com.android.launcher3.Launcher
import com.android.launcher3.R
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.celllayout.CellLayoutLayoutParams
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.stack.utils.CommonUtils
import com.android.launcher3.views.ActivityContext
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView
import com.android.launcher3.widget.LauncherAppWidgetProviderInfo
import com.android.launcher3.widget.RoundedCornerEnforcement
import com.android.launcher3.widget.WidgetAlignUtils
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig
import java.util.Arrays
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Scores how close two width-to-height ratios are: 1 when they are equal, falling toward 0 as they
 * diverge. Example: 400x200 (ratio 2) against 400x250 (ratio 1.6) gives 1 - 0.4/3.6 ≈ 0.89.
 */
fun aspectRatioSimilarity(width1: Int, height1: Int, width2: Int, height2: Int): Float {
    val ratio1 = width1.toFloat() / height1
    val ratio2 = width2.toFloat() / height2
    return 1 - abs(ratio1 - ratio2) / (ratio1 + ratio2)
}

class AlignMeasureHelper {

    companion object {
        /**
         * Single shared instance; the state it works on lives in the companion fields, not in the
         * instance.
         */
        private val sInstance by lazy { AlignMeasureHelper() }
        const val TAG = "AlignMeasureHelper"
        /**
         * These three tables are built once, while the companion object initializes; if no
         * launcher exists yet, each falls back to three entries of 1.0.
         */
        private val mLandscapeScale = loadLandscapeScaleFromXml()
        private val mPortraitScale = loadPortraitScaleFromXml()
        private val mBigPortraitScale = loadBigPortraitScaleFromXml()
        const val SCALE_ARRAY_SIZE = 3
        /**
         * Resource tables store scales in thousandths, so an entry of 950 becomes 0.95.
         */
        const val SCALE_FROM_INT_TO_FLOAT = 1000
        const val ASPECT_RATIO = 0.8f
        const val EXTRA_MEASURE_SCALE = 1.0f
        /**
         * Host for the current call, set by getInstance and cleared by releaseHost; being static,
         * it is shared by every caller.
         */
        private var mHostView: CustomLauncherAppWidgetHostView? = null
        /**
         * Corner radius computed in onMeasure and read back through getMRadius.
         */
        private var mRadius: Int? = null

        @JvmStatic
        fun getInstance(hostView: CustomLauncherAppWidgetHostView): AlignMeasureHelper {
            mHostView = hostView
            return sInstance
        }

        /**
         * Picks a scale by orientation and span: index 0 for 2x2, 1 for 4x2, 2 for any other span.
         * Landscape (width greater than height) uses the landscape table and a two-panel portrait
         * uses the big-portrait table. A normal portrait, or a missing launcher or profile, uses
         * the portrait table. Example: a portrait table read as {950, 900, 1000} gives 0.95 for a
         * 2x2.
         */
        fun getMeasureScaleRatio(spanX: Int, spanY: Int): Float {
            // With fewer than three entries in the landscape or portrait table, the neutral scale
            // 1.0 is returned so the fixed indexes below stay in range.
            if (mLandscapeScale.size < SCALE_ARRAY_SIZE || mPortraitScale.size < SCALE_ARRAY_SIZE) {
                LogUtils.e(TAG, "getMeasureScaleRatio scale array length < 3")
                return EXTRA_MEASURE_SCALE
            }
            val launcher = getLauncher()
            val deviceProfile = launcher?.deviceProfile
            if (deviceProfile != null) {
                if (deviceProfile.config().widthPx > deviceProfile.config().heightPx) {
                    if (WidgetAlignUtils.is2x2Widget(spanX, spanY)) {
                        return mLandscapeScale[0]
                    }
                    if (WidgetAlignUtils.is4x2Widget(spanX, spanY)) {
                        return mLandscapeScale[1]
                    }
                    return mLandscapeScale[2]
                }
                if (deviceProfile.config().isTwoPanels) {
                    if (WidgetAlignUtils.is2x2Widget(spanX, spanY)) {
                        return mBigPortraitScale[0]
                    }
                    if (WidgetAlignUtils.is4x2Widget(spanX, spanY)) {
                        return mBigPortraitScale[1]
                    }
                    return mBigPortraitScale[2]
                }
            }
            if (WidgetAlignUtils.is2x2Widget(spanX, spanY)) {
                return mPortraitScale[0]
            }
            if (WidgetAlignUtils.is4x2Widget(spanX, spanY)) {
                return mPortraitScale[1]
            }
            return mPortraitScale[2]
        }

        fun getMRadius(): Int? {
            return mRadius
        }

        fun setMRadius(radius: Int?) {
            mRadius = radius
        }

        fun getPaddingFitMeasure(
            spanX: Int,
            spanY: Int,
            widgetPadding: Rect
        ): Rect {
            val launcher = getLauncher()
            // With a launcher, the padding is first passed to WidgetUtils.calculatePaddingRect
            // with the first workspace page; with no pages or no first page, the function returns
            // the padding unscaled.
            launcher?.let {
                val wp = it.getWorkspace()
                if (wp.getPageCount() == 0) {
                    LogUtils.i(TAG, "wp.pageCount == 0")
                    return widgetPadding
                }
                val cellLayout = wp.getPageAt(0) ?: return widgetPadding
                WidgetUtils.calculatePaddingRect(
                    it,
                    cellLayout as CellLayout,
                    widgetPadding
                )
            }

            val cellSize = getWidgetCellSize(spanX, spanY)
            val measureHeight =
                (cellSize.y - widgetPadding.top - widgetPadding.bottom).toDouble()
            val measureWidth =
                (cellSize.x - widgetPadding.left - widgetPadding.right).toDouble()
            // Without a cell size, or with no height left inside the padding, there is no area to
            // scale, so the padding is returned as given.
            if (cellSize.y == 0 || measureHeight == 0.0) {
                return widgetPadding
            }

            val fixMeasureHeight = fixMeasureHeight(spanX, spanY)
            val scaledHeight = fixMeasureHeight.toDouble()
            // Width is scaled by the same factor as height, keeping the measured area's aspect
            // ratio.
            val scaledWidth = (measureWidth / measureHeight) * scaledHeight

            // Half of the size change comes off each opposite side so the area stays centred; when
            // the fixed height is smaller than the measured one, the padding grows instead.
            val round = (widgetPadding.left - (scaledWidth - measureWidth) / 2).roundToInt()
            val round2 = (widgetPadding.top - (scaledHeight - measureHeight) / 2).roundToInt()
            val round3 = (widgetPadding.right - (scaledWidth - measureWidth) / 2).roundToInt()
            val round4 = (widgetPadding.bottom - (scaledHeight - measureHeight) / 2).roundToInt()
            widgetPadding.set(round, round2, round3, round4)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "getPaddingFitMeasure " + "span " + spanX + " x " + spanY + " scaledWidth:" + scaledWidth + " scaledHeight:" + fixMeasureHeight + " padding:" + widgetPadding + " widgetCellSize:" + cellSize + " height:" + measureHeight + ", width:" + measureWidth
                )
            }

            return widgetPadding
        }

        /**
         * 获取 widget 原始高度
         */
        private fun fixMeasureHeight(
            cellX: Int,
            cellY: Int
        ): Float {
            // Providers needing large cells always use one-grid height per row plus a gap between
            // rows: 3 rows of 150 with gaps of 20 give 450 + 40 = 490. Otherwise a single row, 2x2
            // and 4x2 each have their own total-height dimension, and other spans use the same row
            // formula.
            val workspaceGapHeight = LauncherApplication.getAppContext().getResources()
                .getDimensionPixelSize(R.dimen.widget_gap_height).toFloat()
            val workspaceOneGridHeight = LauncherApplication.getAppContext().getResources()
                .getDimensionPixelSize(R.dimen.widget_one_grid_height).toFloat()
            // Reads the stored host, so the result depends on getInstance having been called for
            // the widget being measured.
            val hostView = mHostView
            if (WidgetAlignUtils.isNeedLargeCellComponent(hostView?.getProvider())) {
                return workspaceOneGridHeight * cellY + (cellY - 1) * workspaceGapHeight
            }
            if (1 == cellY) {
                return LauncherApplication.getAppContext().getResources()
                    .getDimensionPixelSize(R.dimen.widget_one_grid_total_height).toFloat()
            }
            if (2 == cellX && 2 == cellY) {
                return LauncherApplication.getAppContext().getResources()
                    .getDimensionPixelSize(R.dimen.widget_two_X_two_Y_total_height).toFloat()
            }
            if (4 == cellX && 2 == cellY) {
                return LauncherApplication.getAppContext().getResources()
                    .getDimensionPixelSize(R.dimen.widget_four_X_two_Y_total_height).toFloat()
            }
            return workspaceOneGridHeight * cellY + (cellY - 1) * workspaceGapHeight
        }


        /**
         * The span is taken from the first source available: cell layout params, then an ItemInfo
         * tag, then the provider info; with none of these it stays 0x0.
         */
        private fun getWidgetSpan(hostView: CustomLauncherAppWidgetHostView): Point {
            val point = Point()
            if (hostView.getLayoutParams() is CellLayoutLayoutParams) {
                val cellX = (hostView.getLayoutParams() as CellLayoutLayoutParams).cellHSpan
                val cellY = (hostView.getLayoutParams() as CellLayoutLayoutParams).cellVSpan
                point.x = cellX
                point.y = cellY
            } else if (hostView.getTag() is ItemInfo) {
                val info = hostView.getTag() as ItemInfo
                point.x = info.getSpanX()
                point.y = info.getSpanY()
            } else if (hostView.getAppWidgetInfo() is LauncherAppWidgetProviderInfo) {
                val info = hostView.getAppWidgetInfo() as LauncherAppWidgetProviderInfo
                point.x = info.spanX
                point.y = info.spanY
            }
            return point
        }

        /**
         * Returns the tracked created launcher activity; when there is none, it logs the last ten
         * callers so the missing launcher can be traced, and returns null.
         */
        private fun getLauncher(): com.android.launcher.Launcher? {
            val launcher = Launcher.ACTIVITY_TRACKER.createdActivity as com.android.launcher.Launcher?
            if (launcher == null) {
                ErrorLogger2.error(" getLauncher: launcher is null,caller: ",
                    Debug.getCallers(10),
                    TAG
                )
            }
            return launcher
        }

        /**
         * One cell's size times the span. Without a launcher or a device profile the result is
         * 0x0, for which getPaddingFitMeasure leaves the padding as given.
         */
        private fun getWidgetCellSize(cellX: Int, cellY: Int): Point {
            val point = Point()
            val launcher: BaseActivity? = this.getLauncher()
            if (launcher != null) {
                val dp: DeviceProfile =
                    launcher.getDeviceProfile()
                if (dp != null) {
                    point.x = dp.cellLayout().cellWidthPx
                    point.y = dp.cellLayout().cellHeightPx
                }
            }

            point.x *= cellX
            point.y *= cellY
            return point
        }

        /**
         * Chooses the portrait scale resource by UI config, falling back to three entries of 1000
         * (scale 1.0) when no launcher or resources are available, then divides each entry by
         * 1000.
         */
        private fun loadPortraitScaleFromXml(): FloatArray {
            var scaleArray: IntArray?
            if (UiConfig.isXueying()) {
                scaleArray = this.getLauncher()?.getResources()?.getIntArray(
                    R.array.widget_size_scale_portrait_xueying
                )
                if (scaleArray == null) {
                    scaleArray = IntArray(3)
                    for (i in 0..2) {
                        scaleArray[i] = 1000
                    }
                }
            } else if (UiConfig.isPetrel()) {
                scaleArray = this.getLauncher()?.getResources()?.getIntArray(
                    R.array.widget_size_scale_portrait_petrel
                )
                if (scaleArray == null) {
                    scaleArray = IntArray(3)
                    for (i in 0..2) {
                        scaleArray[i] = 1000
                    }
                }
            } else {
                scaleArray = this.getLauncher()?.getResources()?.getIntArray(
                    R.array.default_widget_size_scale
                )
                if (scaleArray == null) {
                    scaleArray = IntArray(3)
                    for (i in 0..2) {
                        scaleArray[i] = 1000
                    }
                }
            }
            LogUtils.d(
                TAG,
                "loadPortraitScaleFromXml scaleArray:" + Arrays.toString(
                    scaleArray
                )
            )
            val floatScale = FloatArray(scaleArray.size)
            for (i in floatScale.indices) {
                floatScale[i] = scaleArray[i].toFloat() / SCALE_FROM_INT_TO_FLOAT
            }
            return floatScale
        }

        /**
         * Same steps as the portrait loader with landscape resources; the petrel branch reads the
         * big-landscape array.
         */
        private fun loadLandscapeScaleFromXml(): FloatArray {
            var scaleArray: IntArray?
            if (UiConfig.isXueying()) {
                scaleArray = this.getLauncher()?.getResources()?.getIntArray(
                    R.array.widget_size_scale_landscape_xueying
                )
                if (scaleArray == null) {
                    scaleArray = IntArray(3)
                    for (i in 0..2) {
                        scaleArray[i] = 1000
                    }
                }
            } else if (UiConfig.isPetrel()) {
                scaleArray = this.getLauncher()?.getResources()?.getIntArray(
                    R.array.widget_size_scale_big_landscape_petrel
                )
                if (scaleArray == null) {
                    scaleArray = IntArray(3)
                    for (i in 0..2) {
                        scaleArray[i] = 1000
                    }
                }
            } else {
                scaleArray = this.getLauncher()?.getResources()?.getIntArray(
                    R.array.default_widget_size_scale
                )
                if (scaleArray == null) {
                    scaleArray = IntArray(3)
                    for (i in 0..2) {
                        scaleArray[i] = 1000
                    }
                }
            }
            LogUtils.d(
                TAG,
                "loadLandscapeScaleFromXml scaleArray:" + Arrays.toString(
                    scaleArray
                )
            )
            val floatScale = FloatArray(scaleArray.size)
            for (i in floatScale.indices) {
                floatScale[i] = scaleArray[i].toFloat() / SCALE_FROM_INT_TO_FLOAT
            }
            return floatScale
        }

        /**
         * 大竖屏单独获取缩放比
         */
        private fun loadBigPortraitScaleFromXml(): FloatArray {
            // Same steps with big-portrait resources; the xueying branch reuses the normal
            // portrait xueying array.
            var scaleArray: IntArray?
            if (UiConfig.isXueying()) {
                scaleArray = this.getLauncher()?.getResources()?.getIntArray(
                    R.array.widget_size_scale_portrait_xueying
                )
                if (scaleArray == null) {
                    scaleArray = IntArray(3)
                    for (i in 0..2) {
                        scaleArray[i] = 1000
                    }
                }
            } else if (UiConfig.isPetrel()) {
                scaleArray = this.getLauncher()?.getResources()?.getIntArray(
                    R.array.widget_size_scale_big_portrait_petrel
                )
                if (scaleArray == null) {
                    scaleArray = IntArray(3)
                    for (i in 0..2) {
                        scaleArray[i] = 1000
                    }
                }
            } else {
                scaleArray = this.getLauncher()?.getResources()?.getIntArray(
                    R.array.default_widget_size_scale
                )
                if (scaleArray == null) {
                    scaleArray = IntArray(3)
                    for (i in 0..2) {
                        scaleArray[i] = 1000
                    }
                }
            }
            LogUtils.d(
                TAG,
                "loadPortraitScaleFromXml scaleArray:" + Arrays.toString(
                    scaleArray
                )
            )
            val floatScale = FloatArray(scaleArray.size)
            for (i in floatScale.indices) {
                floatScale[i] = scaleArray[i].toFloat() / SCALE_FROM_INT_TO_FLOAT
            }
            return floatScale
        }
    }

    /**
     * True only when the background view found by RoundedCornerEnforcement has id
     * android.R.id.background. A host set by getInstance is required, since the !! throws on null,
     * and the host is released before returning.
     */
    fun findBackground(): Boolean {
        val hostView = mHostView!!
        val view: View? = RoundedCornerEnforcement.findBackground(hostView)
        this.releaseHost()
        return view?.id == android.R.id.background
    }

    /**
     * Fills a new Rect through the host's calculatePaddingRect with the first workspace page. An
     * empty Rect comes back when there is no launcher, no page, no first page or no host. Unlike
     * the other entry points, it leaves the host set.
     */
    fun getAlignPadding(widthMeasureSpec: Int): Rect {
        val launcher = getLauncher()
        launcher?.let {
            val wp = it.getWorkspace()
            if (wp.getPageCount() == 0) {
                LogUtils.i(TAG, "wp.pageCount == 0")
                return Rect()
            }
            val cellLayout = wp.getPageAt(0)
            cellLayout ?: return Rect()
            val padding = Rect()
            mHostView?.calculatePaddingRect(it, cellLayout as CellLayout, widthMeasureSpec, padding)
            return padding
        }
        LogUtils.e(TAG, "getAlignPadding launcher is Null")
        return Rect()
    }

    /**
     * Applies align padding, marks the host as aligned like a card and stores the card corner
     * radius for the current icon size in the shared mRadius. Padding and radius both read the
     * host, so releaseHost has to stay last.
     */
    fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setPadding(getAlignPadding(widthMeasureSpec))
        mHostView?.mAlignLikeCard = true
        val deviceProfile =
            ActivityContext.lookupContext<com.android.launcher.Launcher>(mHostView?.context).deviceProfile
        mRadius = IconUtils.getBigFolderOrCardRadius(mHostView?.context, deviceProfile.icon().iconSizePx).toInt()
        releaseHost()
    }

    /**
     * Does nothing when no host is stored.
     */
    fun setPadding(padding: Rect) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "setPadding padding:" + padding)
        }
        mHostView?.setPadding(padding.left, padding.top, padding.right, padding.bottom)
    }

    /**
     * Scales the host's widget child uniformly to fit the available size, measuring against the
     * background view when its id is android.R.id.background. Example: 300x200 available and a
     * 400x200 child give ratios 0.75 and 1.0, so both axes scale by 0.75. The same ratio goes to
     * the host's setChildScale; without a widget child only the release happens.
     */
    fun widgetAlignScale(availableParentWidth: Int, availableParentHeight: Int) {
        val childView = mHostView!!.widgetChild
        childView?.run {
            val expectedChildWidth = getMeasuredWidth()
            val expectedChildHeight = getMeasuredHeight()
            val backGroundView: View? = RoundedCornerEnforcement.findBackground(mHostView!!)
            val childWidth =
                    if (backGroundView != null && backGroundView.id == android.R.id.background) {
                        backGroundView.getMeasuredWidth()
                    } else {
                        expectedChildWidth
                    }
            val childHeight =
                    if (backGroundView != null && backGroundView.id == android.R.id.background) {
                        backGroundView.getMeasuredHeight()
                    } else {
                        expectedChildHeight
                    }
            val ratio = getScaleRatio(
                    availableParentWidth,
                    availableParentHeight,
                    childWidth,
                    childHeight,
            )
            childView.run {
                scaleX = ratio
                scaleY = ratio
            }
            mHostView!!.setChildScale(ratio, ratio)
        }
        releaseHost()
    }

    /**
     * Takes the smaller of the two fit ratios. A zero child dimension gives an infinite or NaN
     * ratio, which is replaced by 1.0 for that axis.
     */
    private fun getScaleRatio(
            availableParentWidth: Int,
            availableParentHeight: Int,
            expectedChildWidth: Int,
            expectedChildHeight: Int,
    ): Float {
        val widthRatio = availableParentWidth * 1f / expectedChildWidth
        val heightRatio = availableParentHeight * 1f / expectedChildHeight
        val finalWidthRatio =
                if (widthRatio.isInfinite() || widthRatio.isNaN()) 1.0f else widthRatio
        val finalHeightRatio =
                if (heightRatio.isInfinite() || heightRatio.isNaN()) 1.0f else heightRatio
        val ratio = if (finalWidthRatio < finalHeightRatio) finalWidthRatio else finalHeightRatio
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, "widgetAlignScale widthRatio:" + finalWidthRatio + " heightRatio:" + finalHeightRatio
            )
        }
        return ratio
    }

    /**
     * 等比例尺寸修复微件
     */
    private fun createMeasureAlignSpecRule(lp: ViewGroup.MarginLayoutParams): MeasureAlignSpecRule {
        // MATCH_PARENT and WRAP_CONTENT are negative constants, so a value above 0 means a fixed
        // pixel size. Example: width MATCH_PARENT with height WRAP_CONTENT selects
        // WidthMatchParentHeightFixMeasureAlignSpecRule. Width MATCH_PARENT with height 0 fits no
        // case and gets CommonMeasureAlignSpecRule.
        val isLpWidthP = lp.width == ViewGroup.LayoutParams.MATCH_PARENT
        val isLpHeightP = lp.height == ViewGroup.LayoutParams.MATCH_PARENT
        val isWidthMatchAndHeightWarpOrFix =
                isLpWidthP && (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT || lp.height > 0)
        val isHeightMatchAndWidthWarpOrFix =
                isLpHeightP && (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT || lp.width > 0)
        return when {
            isLpWidthP && isLpHeightP -> {
                AllMatchParentMeasureAlignSpecRule()
            }

            isWidthMatchAndHeightWarpOrFix -> {
                WidthMatchParentHeightFixMeasureAlignSpecRule()
            }

            isHeightMatchAndWidthWarpOrFix -> {
                WidthFixHeightMatchParentMeasureAlignSpecRule()
            }

            else -> {
                CommonMeasureAlignSpecRule()
            }
        }
    }

    /**
     * Measures the child through an align rule and returns true. It returns false without
     * measuring when there is no host, the child is the host's selfTitle, the span is not an align
     * span, or no width or height is left; each of these paths also releases the host.
     */
    fun measureChildWithMargins(
        child: View, parentWidthMeasureSpec: Int,
        widthUsed: Int, parentHeightMeasureSpec: Int, heightUsed: Int
    ): Boolean {
        val lp = child.layoutParams as ViewGroup.MarginLayoutParams
        if (mHostView == null || mHostView!!.selfTitle == child || !WidgetAlignUtils.isAlignSpan(
                mHostView
            )
        ) {
            releaseHost()
            return false
        }
        //计算widget可以使用的宽度和高度，去减去污点 leftMargin和rightMargin
        val availableParentWidth =
            View.MeasureSpec.getSize(parentWidthMeasureSpec) - widthUsed - mHostView!!.paddingLeft - mHostView!!.paddingRight - lp.leftMargin - lp.rightMargin
        val availableParentHeight =
            View.MeasureSpec.getSize(parentHeightMeasureSpec) - heightUsed - mHostView!!.paddingTop - mHostView!!.paddingBottom - lp.topMargin - lp.bottomMargin
        val point = getWidgetSpan(mHostView!!)
        // A zero side would make the ratio below infinite, so measuring is skipped and the sizes
        // are logged.
        if (availableParentWidth == 0 || availableParentHeight == 0) {
            ConfigLogger.log(
                availableParentWidth,
                availableParentHeight,
                "measureChildWithMargins availableParentWidth:",
                " availableParentHeight:",
                TAG
            )
            releaseHost()
            return false
        }
        val widgetView = mHostView
        val parentHeight = let {
            if (widgetView?.parent !is ShortcutAndWidgetContainer) {
                val parent = CommonUtils.getShortcutAndWidgetContainerChild(mHostView)
                if ((parent?.measuredHeight ?: 0) > 0) {
                    return@let parent?.measuredHeight ?: 0
                }
                val hostView = mHostView
                if (hostView != null && hostView.noNeedPadding()) {
                    val paddingRect : Rect = getAlignPadding(parentWidthMeasureSpec)
                    return@let View.MeasureSpec.getSize(parentHeightMeasureSpec) +
                            paddingRect.top + paddingRect.bottom
                }
            }
            View.MeasureSpec.getSize(parentHeightMeasureSpec)
        }

        if (LogUtilsConfig.DEBUG_STACK) {
            LogUtils.d(
                TAG,
                (StringBuilder().append("measureChildWithMargins availableParentWidth:")
                    .append(availableParentWidth).append(" availableParentHeight:")
                    .append(availableParentHeight).append(", parentHeight:")
                    .append(parentHeight).append(", oldParentHeight:")
                    .append(View.MeasureSpec.getSize(parentHeightMeasureSpec))
                    .append(", hostView Padding t:")
                    .append(mHostView?.getPaddingTop()).append(",b:")
                    .append(mHostView?.getPaddingBottom())).toString()
            )
        }

        // Example: a fixed height of 380 against 400 available gives 0.95, and the rule then
        // measures the child at 95% of both available width and height.
        val mResMeasureHeightRatio = fixMeasureHeight(
            point.x,
            point.y
        ) / availableParentHeight
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "measureChildWithMargins  span " + point.x + " x " + point.y +
                        " parentWidthMeasureSpec:" + View.MeasureSpec.getSize(parentWidthMeasureSpec) +
                        " parentHeight:" + parentHeight + " availableParentWidth:" + availableParentWidth +
                        "  availableParentHeight:" + availableParentHeight +
                        " measureMoreSpaceRatio:" + mResMeasureHeightRatio
            )
        }
        createMeasureAlignSpecRule(lp).measure(child,
            availableParentWidth,
            availableParentHeight,
            mResMeasureHeightRatio,
            point)
        releaseHost()
        return true
    }

    /**
     * Clearing the static host means a later call acts on no view until getInstance is called
     * again.
     */
    private fun releaseHost() {
        mHostView = null;
    }
}

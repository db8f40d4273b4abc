/*
 * Reads the recents overview's layout sizes from resources into public fields for the task views,
 * the action bar, the task grid and the panorama layout. Most fields are read once at
 * construction. The grid-related fields are vars that refreshParam overwrites with other dimens
 * when OplusGridRecentsConfig.isEnable() is true, picking variants by tablet landscape rotation
 * and no-button navigation. The init block runs refreshParam once, and calling it again re-reads
 * those fields. getOverviewActionsClaimedSpace combines action-bar sizes with the TaskBarParam
 * heights, and dump prints the values in px and dp.
 */
package com.android.launcher.layoutparam

import android.graphics.Rect
import android.view.Surface
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DebugLogHelper
import com.android.launcher3.OplusInvariantDeviceProfile
import com.android.launcher3.R
import com.android.launcher3.util.DisplayController
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.panorama.PanoramaUtil
import java.io.PrintWriter

class OverviewParam(
    config: ConfigParam,
    inv: OplusInvariantDeviceProfile,
    taskbar: TaskBarParam
) : Param(config) {
    /**
     * Kept only so getOverviewActionsClaimedSpaceBelow can read the taskbar's view height, offset
     * and stashed height.
     */
    private val mTaskbarParam = taskbar
    val overviewTaskMarginPx = mConfig.res.getDimensionPixelSize(R.dimen.overview_task_margin)
    val overviewTaskMarginGridPx = mConfig.res.getDimensionPixelSize(R.dimen.overview_task_margin_grid)
    val overviewTaskIconSizePx = mConfig.res.getDimensionPixelSize(R.dimen.task_thumbnail_icon_size)
    val overviewTaskIconDrawableSizePx = mConfig.res.getDimensionPixelSize(R.dimen.task_thumbnail_icon_drawable_size)
    val overviewTaskIconDrawableSizeGridPx =
        mConfig.res.getDimensionPixelSize(R.dimen.task_thumbnail_icon_drawable_size_grid)
    val overviewTaskThumbnailTopMarginPx =
        mConfig.res.getDimensionPixelSize(R.dimen.color_task_thumbnail_top_margin)
    /**
     * In vertical bar layout the action bar's top margin is the plain task margin instead of its
     * own dimen.
     */
    val overviewActionsTopMarginPx: Int = if (!mConfig.isVerticalBarLayout) {
        mConfig.res.getDimensionPixelSize(R.dimen.overview_actions_top_margin)
    } else {
        overviewTaskMarginPx
    }
    var overviewPageSpacing = mConfig.res.getDimensionPixelSize(R.dimen.overview_page_spacing)
    val overviewActionsButtonSpacing =
        mConfig.res.getDimensionPixelSize(R.dimen.overview_actions_button_spacing)
    val overviewActionsHeight = mConfig.res.getDimensionPixelSize(R.dimen.overview_actions_height)
    /**
     * Thumbnail top margin minus icon size and grid task margin, e.g. 60 - 40 - 10 = 10; a
     * negative result makes the row spacing below larger instead of smaller.
     */
    private var extraTopMargin = overviewTaskThumbnailTopMarginPx - overviewTaskIconSizePx - overviewTaskMarginGridPx
    /**
     * With a 30px dimen and the 10px above, this gives 20; when grid recents is enabled,
     * refreshParam replaces it with a dimen read without this subtraction.
     */
    var overviewRowSpacing = mConfig.res.getDimensionPixelSize(R.dimen.overview_grid_row_spacing) - extraTopMargin
    var overviewGridSideMargin = mConfig.res.getDimensionPixelSize(R.dimen.overview_grid_side_margin)
    /**
     * This field and the two margins below stay 0 unless refreshParam runs with grid recents
     * enabled.
     */
    var overviewGridTopMargin: Int = 0
    var overviewGridBottomMargin: Int = 0
    var overviewGridClearPanelTopMargin: Int = 0
    /**
     * refreshParam sets only isLandscape, pageSpacing and rowSpacing here; the rect, paddings and
     * screen size keep whatever callers store in them.
     */
    var panoramaLayoutParam = PanoramaLayoutParam()
    val panoramaLayoutHorizontalMarginPercentage =
        mConfig.res.getFloat(R.dimen.panorama_horizontal_margin_percentage)
    var panoramaLayoutBottomMargin = mConfig.res.getDimensionPixelSize(R.dimen.grid_tile_group_view_bottom_margin)
    fun getGridTaskViewExtraPartWithPanorama(): Int = gridTaskViewExtraPartWithPanorama

    @get:JvmName("gridTaskViewExtraPartWithPanoramaProp")
    val gridTaskViewExtraPartWithPanorama: Int =
        mConfig.res.getDimensionPixelSize(R.dimen.grid_task_view_extra_part)
    /**
     * Reads the same dimen as overviewTaskThumbnailTopMarginPx.
     */
    val panoramaLayoutTopMargin = mConfig.res.getDimensionPixelSize(R.dimen.color_task_thumbnail_top_margin)
    var panoramaOverviewPageSpacing =
        mConfig.res.getDimensionPixelSize(R.dimen.oplus_panorama_overview_grid_page_spacing)
    var panoramaOverviewRowSpacing =
        mConfig.res.getDimensionPixelSize(R.dimen.panorama_overview_grid_row_spacing)
    val panoramaWidthPercentageForTwoThreeWindows =
        mConfig.res.getFloat(R.dimen.panorama_width_percentage_two_three_window)
    val panoramaWidthPercentageForOneWindows =
        mConfig.res.getFloat(R.dimen.panorama_width_percentage_one_window)
    /**
     * Must stay after every property above: if it ran earlier, panoramaLayoutParam would still be
     * null, and the grid values written here would then be overwritten by their own initializers.
     */
    init {
        refreshParam()
    }
    /**
     * Most lines go through DebugLogHelper.dumpLine, but three of the four PanoramaLayoutParam
     * lines are written straight to the writer with the prefix prepended.
     */
    fun dump(prefix: String, writer: PrintWriter) {
        DebugLogHelper.dumpLine(prefix, pxToDpStr("overviewTaskMarginPx", overviewTaskMarginPx.toFloat()), writer)
        DebugLogHelper.dumpLine(
            prefix,
            pxToDpStr("overviewTaskMarginGridPx", overviewTaskMarginGridPx.toFloat()),
            writer
        )
        DebugLogHelper.dumpLine(prefix, pxToDpStr("overviewTaskIconSizePx", overviewTaskIconSizePx.toFloat()), writer)

        DebugLogHelper.dumpLine(
            prefix,
            pxToDpStr("overviewTaskIconDrawableSizePx", overviewTaskIconDrawableSizePx.toFloat()),
            writer
        )
        DebugLogHelper.dumpLine(
            prefix,
            pxToDpStr("overviewTaskIconDrawableSizeGridPx", overviewTaskIconDrawableSizeGridPx.toFloat()),
            writer
        )
        DebugLogHelper.dumpLine(
            prefix,
            pxToDpStr("overviewTaskThumbnailTopMarginPx", overviewTaskThumbnailTopMarginPx.toFloat()),
            writer
        )
        DebugLogHelper.dumpLine(
            prefix,
            pxToDpStr("overviewActionsTopMarginPx", overviewActionsTopMarginPx.toFloat()),
            writer
        )
        DebugLogHelper.dumpLine(
            prefix,
            pxToDpStr("overviewActionsHeight", overviewActionsHeight.toFloat()),
            writer
        )
        DebugLogHelper.dumpLine(
            prefix,
            pxToDpStr("overviewActionsButtonSpacing", overviewActionsButtonSpacing.toFloat()),
            writer
        )
        DebugLogHelper.dumpLine(prefix, pxToDpStr("overviewPageSpacing", overviewPageSpacing.toFloat()), writer)
        DebugLogHelper.dumpLine(prefix, pxToDpStr("overviewRowSpacing", overviewRowSpacing.toFloat()), writer)
        DebugLogHelper.dumpLine(
            prefix,
            pxToDpStr("overviewGridSideMargin", overviewGridSideMargin.toFloat()),
            writer
        )
        writer.println(
            prefix + pxToDpStr(
                "PanoramaLayoutParam:w",
                panoramaLayoutParam.containerRect.width().toFloat()
            )
        )
        writer.println(
            prefix + pxToDpStr(
                "PanoramaLayoutParam:h",
                panoramaLayoutParam.containerRect.height().toFloat()
            )
        )
        writer.println(
            prefix + pxToDpStr(
                "PanoramaLayoutParam:pageSpacing",
                panoramaLayoutParam.pageSpacing.toFloat()
            )
        )
        DebugLogHelper.dumpLine(
            prefix, pxToDpStr(
                "PanoramaLayoutParam:rowSpacing",
                panoramaLayoutParam.rowSpacing.toFloat()
            ), writer
        )
    }

    /**
     * Total vertical space reserved for the action bar: top margin, bar height and the space below
     * it, e.g. 24 + 48 + 30 = 102.
     */
    fun getOverviewActionsClaimedSpace(): Int {
        return overviewActionsTopMarginPx + overviewActionsHeight + getOverviewActionsClaimedSpaceBelow()
    }

    /**
     * With a taskbar and button navigation, the bar is centred on the taskbar: (60 - 48) / 2 + 8 =
     * 14, with integer division truncating odd differences. It goes negative if the bar is taller
     * than the taskbar and the offset doesn't make up for it. With a taskbar in gesture mode the
     * stashed taskbar height is used, and with no taskbar the bottom inset is used.
     */
    fun getOverviewActionsClaimedSpaceBelow(): Int {
        return if (mConfig.isTaskbarPresent && !mConfig.isGestureMode) {
            (mTaskbarParam.taskbarViewHeight - overviewActionsHeight) / 2 + mTaskbarParam.getTaskbarOffsetY()
        } else if (mConfig.isTaskbarPresent) {
            mTaskbarParam.stashedTaskbarHeight
        } else {
            mConfig.insets.bottom
        }
    }
    /**
     * Does nothing when grid recents is disabled, so the fields keep their construction values, or
     * the values from an earlier call made while it was enabled.
     */
    fun refreshParam() {
        if (OplusGridRecentsConfig.isEnable()) {
            overviewPageSpacing = mConfig.res.getDimensionPixelSize(R.dimen.oplus_overview_grid_page_spacing)
            panoramaOverviewPageSpacing = mConfig.res.getDimensionPixelSize(R.dimen.oplus_panorama_overview_grid_page_spacing)
            overviewGridSideMargin =
                mConfig.res.getDimensionPixelSize(R.dimen.oplus_overview_grid_side_margin)
            overviewRowSpacing = mConfig.res.getDimensionPixelSize(R.dimen.oplus_overview_grid_row_spacing)
            panoramaOverviewRowSpacing = mConfig.res.getDimensionPixelSize(R.dimen.panorama_overview_grid_row_spacing)
            overviewGridTopMargin =
                mConfig.res.getDimensionPixelSize(R.dimen.oplus_overview_grid_top_margin)
            // The bottom margin id is chosen in steps: navigation mode first, then possibly
            // replaced for tablet landscape. It is read only once, after both choices.
            var overviewGridBottomMarginId = R.dimen.oplus_overview_grid_bottom_margin
            if (DisplayController.getNavigationMode(mConfig.context) == DisplayController.NavigationMode.NO_BUTTON) {
                overviewGridBottomMarginId = R.dimen.oplus_overview_grid_bottom_margin_gesture
            }
            overviewGridClearPanelTopMargin =
                mConfig.res.getDimensionPixelSize(R.dimen.oplus_overview_grid_clear_panel_margin_top)
            val rotation = mConfig.context.display.rotation
            // Rotation 90 or 270 counts as landscape; on tablets this replaces the top margin, the
            // clear panel margin and the bottom margin id chosen above.
            if (AppFeatureUtils.isTablet() && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)) {
                overviewGridTopMargin = mConfig.res
                    .getDimensionPixelSize(R.dimen.oplus_overview_grid_top_margin_land)
                overviewGridClearPanelTopMargin = mConfig.res.getDimensionPixelSize(
                    R.dimen.oplus_overview_grid_clear_panel_margin_top_land
                )
                overviewGridBottomMarginId = R.dimen.oplus_overview_grid_bottom_margin_land
                if (DisplayController.getNavigationMode(mConfig.context) == DisplayController.NavigationMode.NO_BUTTON) {
                    overviewGridBottomMarginId = R.dimen.oplus_overview_grid_bottom_margin_gesture_land
                }
            }
            overviewGridBottomMargin =
                mConfig.res.getDimensionPixelSize(overviewGridBottomMarginId)
            // Panorama orientation uses the same rotation test but applies to any device that
            // supports panorama. It only runs inside the grid-enabled branch.
            if (PanoramaUtil.supportPanoramic()) {
                if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                    panoramaLayoutParam.isLandscape = true
                } else {
                    panoramaLayoutParam.isLandscape = false
                }
                // Copies the panorama spacings re-read above into the shared holder that dump and
                // other callers read.
                panoramaLayoutParam.pageSpacing = panoramaOverviewPageSpacing
                panoramaLayoutParam.rowSpacing = panoramaOverviewRowSpacing
            }
        }
    }

    /**
     * Plain mutable holder. containerRect is a val, but its bounds are changed in place, and
     * isLandscape stays true until refreshParam sets it.
     */
    class PanoramaLayoutParam {
        val containerRect: Rect = Rect()
        var paddingLeft = 0
        var paddingRight = 0
        var paddingTop = 0
        var paddingBottom = 0
        var pageSpacing = 0
        var rowSpacing = 0
        var screenWidth = 0
        var screenHeight = 0
        var isLandscape = true


    }
}

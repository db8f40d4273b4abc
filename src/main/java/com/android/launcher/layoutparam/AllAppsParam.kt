/*
 * Derives pixel sizes and column counts for the app drawer from the invariant device profile, the
 * shared config and the icon parameters. Construction fixes the paddings, border spacing and
 * default cell sizes, then copies the current icon size, text size, padding and list padding.
 * Later calls to updateAllAppsIconSize, updateAllAppsContainerWidth and autoResizeAllAppsCells
 * refresh these copies, so they must run after the icon values change. Column count, cell height
 * and cluster icon size depend on whether the caller is a secondary display, a taskbar or the main
 * launcher. The cluster icon size is cached.
 */
package com.android.launcher.layoutparam

import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import com.android.common.config.FeatureOption
import com.android.common.config.ConfigLogUtils2
import com.android.common.util.DisplayDensityUtils
import com.android.common.util.ScreenUtils
import com.android.common.util.DebugLogHelper
import com.android.launcher.settings.LauncherSettingsUtils
import com.android.launcher3.OplusInvariantDeviceProfile
import com.android.launcher3.R
import com.android.launcher3.ResourceUtils
import com.android.launcher3.Utilities
import com.android.launcher3.allapps.TabletDrawerNewLayoutConfig
import com.android.launcher3.secondarydisplay.SecondaryDisplayLauncher
import com.android.launcher3.taskbar.BaseTaskbarContext
import com.android.launcher3.views.ActivityContext
import java.io.PrintWriter
import kotlin.math.min

class AllAppsParam(
    config: ConfigParam,
    inv: OplusInvariantDeviceProfile,
    workspace: WorkspaceParam,
    cellLayout: CellLayoutParam,
    icon: IconParam
) : Param(config) {

    private val mWorkspace: WorkspaceParam = workspace
    private val mCellLayout: CellLayoutParam = cellLayout
    private val mIcon: IconParam = icon

    /** all apps layout  */
    private var mClusterAppsIconSizePx = 0
    private var mClusterColCount = FOUR_COLUM_APPS_PER_ROW
    private var mIconSize = 0
    /**
     * Equal to the full screen height in pixels.
     */
    val allAppsShiftRange: Int
    val allAppsTopPadding: Int
    val bottomSheetTopPadding: Int

    private var allAppsBorderSpacePx: Point
    var mAllAppsIconTextSizeBasePx: Float = 0f
    var allAppsCellWidthPx = 0
    var allAppsCellHeightPx = 0
    var mTaskbarAllAppsCellHeightPx = 0
    var allAppsIconSizePx = 0
    var allAppsIconTextSizePx = 0f
    var clusterAppsIconTextsizePx = 0f
    var allAppsIconDrawablePaddingPx = 0
    var allAppsLeftRightPadding = 0
    var allAppsLeftRightMargin = 0
    var allAppsSearchCellHeight = 0
    val numShownAllAppsColumns: Int
    val numTaskbarAllAppsColumns: Int

    private companion object {
        /** icon scale in cluster view  */
        const val CLUSTER_ICON_SCALE = 0.89f

        /** text scale in cluster mode  */
        const val CLUSTER_TEXT_SIZE_SCALE = 0.78f

        /** four colum apps per row  */
        const val FOUR_COLUM_APPS_PER_ROW = 4

        /** five colum apps per row  */
        const val FIVE_COLUM_APPS_PER_ROW = 5

        /** max cluster icon size with column count four  */
        const val CLUSTER_MAX_ICON_SIZE_COL_FOUR = 53.4f

        /** max cluster icon size with column count five  */
        const val CLUSTER_MAX_ICON_SIZE_COL_FIVE = 48.06f
    }

    init {
        allAppsShiftRange = mConfig.heightPx
        val topPadding = mConfig.insets.top
        // Status-bar inset plus the extra sheet padding, plus the edge margin on phones only;
        // tablets get no edge margin.
        bottomSheetTopPadding =
            topPadding + mConfig.res.getDimensionPixelSize(
                R.dimen.bottom_sheet_extra_top_padding
            ) + if (mConfig.isTablet) 0 else mConfig.edgeMarginPx
        // Only tablets push the drawer content down; phones use 0.
        allAppsTopPadding = if (mConfig.isTablet) bottomSheetTopPadding else 0
        allAppsBorderSpacePx = Point(
            ResourceUtils.pxFromDp(inv.allAppsBorderSpaces[mConfig.typeIndex].x, mConfig.metrics, 1f),
            ResourceUtils.pxFromDp(inv.allAppsBorderSpaces[mConfig.typeIndex].y, mConfig.metrics, 1f)
        )
        // In landscape, when the drawer column count differs from the workspace column count, the
        // base comes from the first allAppsIconSize entry instead of the icon text base.
        // updateAllAppsIconTextSizeBasePx repeats this choice later.
        mAllAppsIconTextSizeBasePx = if (mConfig.isLandscape && allAppsHasDifferentNumColumns()) {
            inv.allAppsIconSize[0].toFloat()
        } else {
            icon.mIconTextSizeBasePx.toFloat()
        }

        allAppsCellWidthPx = ResourceUtils.pxFromDp(
            inv.allAppsCellSize[mConfig.typeIndex].x,
            mConfig.metrics,
            1f
        )
        // Default from dp; autoResizeAllAppsCells later replaces it with a height built from icon,
        // padding and text.
        allAppsCellHeightPx = ResourceUtils.pxFromDp(inv.allAppsCellHeightDp, mConfig.metrics)
        mTaskbarAllAppsCellHeightPx =
            ResourceUtils.pxFromDp(inv.mTaskbarAllAppsCellHeightDp, mConfig.metrics)
        // Two-panel layouts show the database column count rather than the regular drawer count.
        numShownAllAppsColumns = if (mConfig.isTwoPanels) inv.numDatabaseAllAppsColumns else inv.numAllAppsColumns
        numTaskbarAllAppsColumns = inv.numTaskbarAllAppsColumns
        buildAllApps(inv)

    }

    private fun buildAllApps(inv: OplusInvariantDeviceProfile) {
        updateAllAppsIconSize(1f, mConfig.res)
        updateAllAppsContainerWidth(mConfig.res)
    }

    /**
     * Converts the fixed dp limit to pixels using the default display density over the 160 dpi
     * baseline. For example, at 480 dpi with four columns the limit is 53.4 × 3 = 160.2 px. Any
     * column count other than four uses the five-column limit.
     */
    private fun getMaxClusterIconSize(
        activityContext: ActivityContext,
        colCount: Int
    ): Float {
        val density: Float = DisplayDensityUtils
            .getDefaultDisplayDensity(activityContext as Context).toFloat() * 1f / 160
        return if (colCount == FOUR_COLUM_APPS_PER_ROW) {
            CLUSTER_MAX_ICON_SIZE_COL_FOUR * density
        } else {
            CLUSTER_MAX_ICON_SIZE_COL_FIVE * density
        }
    }

    private fun updateClusterAppsIconTextSize(defTextSize: Float) {
        clusterAppsIconTextsizePx = defTextSize * CLUSTER_TEXT_SIZE_SCALE
    }

    fun allAppsHasDifferentNumColumns(): Boolean {
        return mConfig.inv.numAllAppsColumns != mConfig.numColumns
    }

    /**
     * Rebuilds the cell height as icon + drawable padding + twice the bottom padding + text
     * height. The bottom padding is doubled again in vertical-bar layouts. Example: a 120 px icon,
     * 10 px padding and 40 px text give 120 + 10 + 20 + 40 = 190 px.
     */
    fun autoResizeAllAppsCells() {
        val paddingMultiplier = if (mConfig.isVerticalBarLayout) 2 else 1
        val paddingBottom: Int = allAppsIconDrawablePaddingPx * paddingMultiplier
        var height = 0
        allAppsCellHeightPx = allAppsIconSizePx + allAppsIconDrawablePaddingPx
        // Secondary displays take the icon text height as it is, even when it is 0. Elsewhere a 0
        // height falls back to measuring the drawer text size.
        height = if (mConfig.isSecondary) {
            mIcon.mIconTextHeight
        } else {
            if (mIcon.mIconTextHeight == 0) {
                Utilities.calculateTextHeight(allAppsIconTextSizePx)
            } else {
                mIcon.mIconTextHeight
            }
        }
        allAppsCellHeightPx += paddingBottom * 2 + height
    }

    /**
     * Column counts are written as raw values; every other field goes through pxToDpStr.
     */
    fun dump(prefix: String, writer: PrintWriter) {
        DebugLogHelper.dumpLine(prefix, pxToDpStr("bottomSheetTopPadding", bottomSheetTopPadding), writer)
        DebugLogHelper.dumpLine(prefix, pxToDpStr("allAppsShiftRange", allAppsShiftRange), writer)
        DebugLogHelper.dumpLine(prefix, pxToDpStr("allAppsTopPadding", allAppsTopPadding), writer)
        DebugLogHelper.dumpLine(prefix, pxToDpStr("allAppsIconSizePx", allAppsIconSizePx), writer)
        DebugLogHelper.dumpLine(prefix, pxToDpStr("allAppsIconTextSizePx", allAppsIconTextSizePx), writer)
        DebugLogHelper.dumpLine(
            prefix,
            pxToDpStr("allAppsIconDrawablePaddingPx", allAppsIconDrawablePaddingPx),
            writer
        )
        DebugLogHelper.dumpLine(prefix, pxToDpStr("allAppsCellHeightPx", allAppsCellHeightPx), writer)
        DebugLogHelper.dumpLine(prefix, pxToDpStr("allAppsCellWidthPx", allAppsCellWidthPx), writer)
        DebugLogHelper.dumpLine(prefix, pxToDpStr("getAllAppsBorderSpacePx().x", allAppsBorderSpacePx.x), writer)
        DebugLogHelper.dumpLine(prefix, pxToDpStr("getAllAppsBorderSpacePx().y", allAppsBorderSpacePx.y), writer)
        DebugLogHelper.dumpLine(prefix, pxToDpStr("allAppsLeftRightPadding", allAppsLeftRightPadding), writer)
        DebugLogHelper.dumpLine(prefix, pxToDpStr("allAppsLeftRightMargin", allAppsLeftRightMargin), writer)
        ConfigLogUtils2.dumpValue(prefix, "\tnumShownAllAppsColumns: ", numShownAllAppsColumns, writer)
        ConfigLogUtils2.dumpValue(prefix, "\tnumTaskbarAllAppsColumns:", numTaskbarAllAppsColumns, writer)
    }


    /**
     * Gets the height of each allAppsCell in pixels.
     */
    fun getAllAppsCellHeight(activityContext: ActivityContext): Int {
        // Taskbar contexts use their own height only when it is positive; otherwise they share the
        // drawer cell height.
        if (activityContext is BaseTaskbarContext && mTaskbarAllAppsCellHeightPx > 0) {
            return mTaskbarAllAppsCellHeightPx
        }
        return allAppsCellHeightPx
    }

    /**
     * cluster icon size
     */
    fun getClusterAppsIconSizePx(activityContext: ActivityContext): Int {
        val iconSizePx: Int = mIcon.iconSizePx
        val colCount = getNumAllAppsColumns(activityContext)
        if ((iconSizePx == mIconSize) &&
            (colCount == mClusterColCount)
        ) {
            return mClusterAppsIconSizePx
        }
        mClusterAppsIconSizePx =
            min(
                iconSizePx * CLUSTER_ICON_SCALE,
                getMaxClusterIconSize(activityContext, colCount)
            ).toInt()
        mIconSize = iconSizePx
        mClusterColCount = colCount
        return mClusterAppsIconSizePx
    }

    /**
     * The order of checks matters: secondary displays and taskbars ignore the user's column
     * preference. Only the main launcher reads it, and only when column switching is enabled.
     */
    fun getNumAllAppsColumns(activityContext: ActivityContext): Int {
        return if (activityContext is SecondaryDisplayLauncher) {
            numShownAllAppsColumns
        } else if (activityContext is BaseTaskbarContext) {
            numTaskbarAllAppsColumns
        } else if (FeatureOption.isDrawerSupportColumnSwitch()) {
            LauncherSettingsUtils.getDrawerColumnsFromPrefs(activityContext as Context)
        } else {
            numShownAllAppsColumns
        }
    }

    /**
     *
     * Updates the left/right padding of the all apps container
     *
     * @param res     Resource obj
     */
    fun updateAllAppsContainerWidth(res: Resources) {
        allAppsLeftRightPadding = TabletDrawerNewLayoutConfig.getAllAppsListViewPaddingLeft(res)
    }

    /**
     * Copies the current icon size, text size and original drawable padding. Call it after
     * IconParam is updated, then call autoResizeAllAppsCells so the cell height follows. The
     * cluster text size is 0.78 of the text size, for example 40 px gives 31.2 px.
     */
    fun updateAllAppsIconSize(scale: Float, res: Resources) {
        allAppsIconSizePx = mIcon.iconSizePx
        allAppsIconTextSizePx = mIcon.iconTextSizePx.toFloat()
        updateClusterAppsIconTextSize(allAppsIconTextSizePx)
        allAppsIconDrawablePaddingPx = mIcon.iconDrawablePaddingOriginalPx
        // The search row height uses a separate dimension on tablets.
        allAppsSearchCellHeight = if (ScreenUtils.isTablet()) {
            res.getDimensionPixelSize(R.dimen.all_apps_search_cell_height_tablet)
        } else {
            res.getDimensionPixelSize(R.dimen.all_apps_search_cell_height)
        }
    }


    /**
     * Recomputes the base with the same landscape and column-count rule used at construction,
     * reading from the current config's profile.
     */
    fun updateAllAppsIconTextSizeBasePx() {
        val basePx: Float = if (mConfig.isLandscape && allAppsHasDifferentNumColumns()) {
            mConfig.inv.allAppsIconSize[0].toFloat()
        } else {
            mIcon.mIconTextSizeBasePx.toFloat()
        }
        this.mAllAppsIconTextSizeBasePx = basePx
    }


}

/*
 * Computes and holds pixel sizes for the launcher's category-folder grid and folder icon previews,
 * using resource dimensions, the display size and the invariant device profile. Construction takes
 * icon sizes from the IconParam, then sizes the category cells, then derives the baseline size of
 * the preview sub-icons. Cell sizing first runs at scale 1. It then checks whether a folder grid
 * of those cells plus its bottom panel fits the available area, and if not, it runs again with the
 * smaller shrink factor. Results sit in mutable public fields that callers read after construction
 * or after calling updateAvailableFolderCellDimensions again.
 */
package com.android.launcher.layoutparam

import android.content.res.Resources
import android.graphics.Point
import android.os.Debug

import com.android.common.config.ScreenInfo
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DebugLogHelper
import com.android.common.util.ScreenUtils
import com.android.launcher3.OplusInvariantDeviceProfile
import com.android.launcher3.R
import com.android.launcher3.ResourceUtils
import com.android.launcher3.allapps.TabletDrawerNewLayoutConfig
import com.oplus.basecommon.log.LogUtils

import java.io.PrintWriter

class CategoryFolderParam constructor(config: ConfigParam, inv: OplusInvariantDeviceProfile, icon: IconParam) : Param(config) {
    var categoryCellHeightPx: Int = 0
    var categoryCellWidthPx: Int = 0
    var categoryCenterRow: Int = 0
    var categoryColumn: Int = 0
    /**
     * Ceiling of the content height divided by the cell height, so a partly visible last row still
     * counts.
     */
    var categoryRow: Int = 0
    var folderChildDrawablePaddingPx: Int = 0
    var folderIconOffsetYPx: Int = 0
        private set
    /**
     * Ratio of one preview sub-icon to a full icon, written by updateFolderIconLayoutRule.
     */
    var mFolderBaselineIconScale: Float = 0.0f
    private var mFolderBaselineIconSize: Int = 0
    var mFolderChildIconPaddingTopPx: Int = 0
    private val mIcon: IconParam = icon
    val folderCellLayoutBorderSpacePx: Point = Point(0, 0)
    var folderIconSizePx: Int
    var folderChildIconSizePx: Int
    var folderChildTextSizePx: Int
    var categoryNamePaddingLeftRight: Int
    /**
     * Number of sub-icons placed side by side in a folder preview, copied from the device profile
     * once.
     */
    private val mNumFolderPreview: Int
    val mPreviewPadding: Int

    init {
        this.folderIconSizePx = icon.iconSizePx
        this.folderChildIconSizePx = icon.iconSizePx
        this.folderChildTextSizePx = icon.iconTextSizePx
        this.categoryNamePaddingLeftRight = mConfig.res.getDimensionPixelSize(R.dimen.category_name_padding_left_right)
        this.mNumFolderPreview = inv.numFolderPreview
        this.mPreviewPadding = Math.round(mConfig.res.getDimensionPixelSize(R.dimen.folder_preview_padding).toFloat())
        // Cell sizing runs before the icon layout rule. The rule reads folderIconSizePx and
        // mPreviewPadding, which must already be assigned above.
        updateAvailableFolderCellDimensions(inv)
        updateFolderIconLayoutRule()
    }

    /**
     * Chooses the dimension resource by orientation, then device type. A tablet wins over a fold
     * screen, and a fold screen only counts while it is expanded.
     */
    private fun getCategoryCellHeight(scale: Float, res: Resources, inv: OplusInvariantDeviceProfile): Int {
        if (ScreenUtils.isLandscapeForLargeDisplay(mConfig.context)) {
            if (mConfig.isTablet) {
                return res.getDimensionPixelSize(R.dimen.category_tablet_landscape_cell_height)
            } else if (AppFeatureUtils.isFoldScreen() && ScreenUtils.isFoldScreenExpanded()) {
                return res.getDimensionPixelSize(R.dimen.category_fold_landscape_cell_height)
            } else {
                return res.getDimensionPixelSize(R.dimen.category_cell_height)
            }
        } else {
            if (mConfig.isTablet) {
                return res.getDimensionPixelSize(R.dimen.category_tablet_cell_height)
            } else if (AppFeatureUtils.isFoldScreen() && ScreenUtils.isFoldScreenExpanded()) {
                return res.getDimensionPixelSize(R.dimen.category_fold_cell_height)
            } else {
                return res.getDimensionPixelSize(R.dimen.category_cell_height)
            }
        }
    }

    /**
     * Divides the display width, less padding on both sides, evenly across the columns using
     * integer division: for example, (1080 - 2 * 40) / 4 = 250 px.
     */
    private fun getCategoryCellWidth(scale: Float, res: Resources, inv: OplusInvariantDeviceProfile): Int {
        val categoryFoldPadding = getCategoryFoldPadding(scale, res, inv)
        return (ScreenInfo.getDisplayScreenSize(mConfig.context)[0] - 2 * categoryFoldPadding) / getCategoryColumnNum(scale, res, inv)
    }

    /**
     * A tablet takes its column count from the all-apps grid. Any other device gets 6 columns
     * while a fold screen is expanded and 4 otherwise, in either orientation.
     */
    private fun getCategoryColumnNum(scale: Float, res: Resources, inv: OplusInvariantDeviceProfile): Int {
        val i: Int
        val foldScreenExpanded = ScreenUtils.isFoldScreenExpanded()
        // Writes the expanded state and the last five callers to the log file each time the column
        // count is computed.
        LogUtils.toFile(TAG, "getCategoryColumnNum foldScreenExpanded = $foldScreenExpanded , caller = ${Debug.getCallers(5)}")
        if (ScreenUtils.isLandscapeForLargeDisplay(mConfig.context)) {
            if (mConfig.isTablet) {
                i = inv.numAllAppsColumns
            } else {
                i = if (foldScreenExpanded) NUM_SIX else NUM_FOUR
            }
        } else if (mConfig.isTablet) {
            i = inv.numAllAppsColumns
        } else {
            i = if (foldScreenExpanded) NUM_SIX else NUM_FOUR
        }
        return i
    }

    private fun getCategoryFoldPadding(scale: Float, res: Resources, inv: OplusInvariantDeviceProfile): Int {
        if (ScreenUtils.isLandscapeForLargeDisplay(mConfig.context)) {
            if (mConfig.isTablet) {
                return TabletDrawerNewLayoutConfig.getCategoryTabletLandscapeCellWidthPadding(res)
            } else if (AppFeatureUtils.isFoldScreen() && ScreenUtils.isFoldScreenExpanded()) {
                return res.getDimensionPixelSize(R.dimen.category_fold_landscape_cell_width_padding)
            } else {
                return res.getDimensionPixelSize(R.dimen.category_cell_width_padding)
            }
        } else {
            if (mConfig.isTablet) {
                return TabletDrawerNewLayoutConfig.getCategoryTabletCellWidthPadding(res)
            } else if (AppFeatureUtils.isFoldScreen() && ScreenUtils.isFoldScreenExpanded()) {
                return res.getDimensionPixelSize(R.dimen.category_fold_cell_width_padding)
            } else {
                return res.getDimensionPixelSize(R.dimen.category_cell_width_padding)
            }
        }
    }

    /**
     * Needs categoryCellHeightPx to be set already. Example: a content height of 2000 px with 300
     * px cells gives 6 full rows plus a 200 px remainder, so 7 rows.
     */
    private fun getCategoryRowNum(scale: Float, res: Resources, inv: OplusInvariantDeviceProfile): Int {
        val categorySpaceHeight = res.getDimensionPixelSize(R.dimen.category_space_height)
        val categoryNameHeight = res.getDimensionPixelSize(R.dimen.category_name_height)
        val categoryContentWrapperMarginTop = res.getDimensionPixelSize(R.dimen.category_content_wrapper_margin_top)
        val contentHeight = (ScreenInfo.getDisplayScreenSize(mConfig.context)[1] - categorySpaceHeight) - categoryNameHeight - categoryContentWrapperMarginTop
        val row = contentHeight / this.categoryCellHeightPx
        return if (contentHeight % this.categoryCellHeightPx != 0) row + 1 else row
    }

    /**
     * Here the fold-screen checks look only at device type, not at whether the screen is expanded:
     * landscape gives 4 for tablet or fold and 5 otherwise; portrait gives 6, 4 or 5.
     */
    private fun getCenterLimitRow(scale: Float, res: Resources, inv: OplusInvariantDeviceProfile): Int {
        if (ScreenUtils.isLandscapeForLargeDisplay(mConfig.context)) {
            return if (mConfig.isTablet || AppFeatureUtils.isFoldScreen()) {
                4
            } else {
                5
            }
        } else {
            return if (mConfig.isTablet) {
                6
            } else if (AppFeatureUtils.isFoldScreen()) {
                4
            } else {
                5
            }
        }
    }

    /**
     * Returns {scaleX, scaleY}. Each value is the available size divided by the size a full folder
     * grid would need. Example: an available height of 1260 px against 4 rows of 300 px plus a 200
     * px panel gives scaleY 0.9.
     */
    private fun injectUpdateAvailableFolderCellDimensions(folderBottomPanelSize: Int, inv: OplusInvariantDeviceProfile): FloatArray {
        val availableHeight = (this.categoryCellHeightPx * inv.numFolderRows + folderBottomPanelSize).toFloat()
        val scaleY = mConfig.availableHeightPx / availableHeight
        val maxWidth = (this.categoryCellWidthPx * inv.numFolderColumns).toFloat()
        val scaleX: Float
        // Landscape and portrait use separate left/right page margins, converted from dp and taken
        // off both sides.
        if (mConfig.isLandscape) {
            scaleX = (mConfig.availableWidthPx - 2 * ResourceUtils.pxFromDp(inv.folderDisplayOption.landscapeFolderPageMarginLRDp, mConfig.info.metrics)) / maxWidth
        } else {
            scaleX = (mConfig.availableWidthPx - 2 * ResourceUtils.pxFromDp(inv.folderDisplayOption.folderPageMarginLRDp, mConfig.info.metrics)) / maxWidth
        }
        return floatArrayOf(scaleX, scaleY)
    }

    /**
     * Order matters: the row count divides by categoryCellHeightPx, so the height must be stored
     * before getCategoryRowNum runs.
     */
    private fun updateFolderCell(scale: Float, res: Resources, inv: OplusInvariantDeviceProfile) {
        this.categoryColumn = getCategoryColumnNum(scale, res, inv)
        this.categoryCellWidthPx = getCategoryCellWidth(scale, res, inv)
        this.categoryCellHeightPx = getCategoryCellHeight(scale, res, inv)
        this.categoryRow = getCategoryRowNum(scale, res, inv)
        this.categoryCenterRow = getCenterLimitRow(scale, res, inv)
    }

    /**
     * The scale multiplies only the two child paddings. Cell sizes come from resources and the
     * display size.
     */
    private fun updateFolderCellSize(scale: Float, res: Resources, inv: OplusInvariantDeviceProfile) {
        this.mFolderChildIconPaddingTopPx = (ResourceUtils.pxFromDp(inv.folderDisplayOption.folderChildIconPaddingTopDp, mConfig.info.metrics) * scale).toInt()
        this.folderChildDrawablePaddingPx = (ResourceUtils.pxFromDp(inv.folderDisplayOption.iconDrawablePaddingDp, mConfig.info.metrics) * scale).toInt()
        updateFolderCell(scale, res, inv)
    }

    private fun updateFolderIconLayoutRule() {
        // Example: a 144 px icon with 12 px preview padding leaves 120 px. With 2 previews and an
        // 8 px gap, that gives 112 / 2 = 56 px, so the scale is 56 / 144 ≈ 0.39.
        val availableSpace = folderIconSizePx - 2 * mPreviewPadding
        val topSpace = availableSpace - (mNumFolderPreview - 1) * Math.round(mConfig.res.getDimensionPixelSize(R.dimen.folder_preview_sub_icon_gap).toFloat())
        mFolderBaselineIconSize = topSpace / mNumFolderPreview
        mFolderBaselineIconScale = (mFolderBaselineIconSize * 1.0f) / mIcon.iconSizePx
    }

    /**
     * The labels reuse folder names for the category cell width and height.
     */
    fun dump(prefix: String, writer: PrintWriter) {
        DebugLogHelper.dumpLine(prefix, pxToDpStr("folderIconSizePx", this.folderIconSizePx), writer)
        DebugLogHelper.dumpLine(prefix, pxToDpStr("folderCellWidthPx", this.categoryCellWidthPx), writer)
        DebugLogHelper.dumpLine(prefix, pxToDpStr("folderCellHeightPx", this.categoryCellHeightPx), writer)
        DebugLogHelper.dumpLine(prefix, pxToDpStr("folderChildIconSizePx", this.folderChildIconSizePx), writer)
        DebugLogHelper.dumpLine(prefix, pxToDpStr("folderChildTextSizePx", this.folderChildTextSizePx), writer)
        DebugLogHelper.dumpLine(prefix, pxToDpStr("folderChildDrawablePaddingPx", this.folderChildDrawablePaddingPx), writer)
        DebugLogHelper.dumpLine(prefix, pxToDpStr("folderCellLayoutBorderSpacePx Horizontal", this.folderCellLayoutBorderSpacePx.x), writer)
        DebugLogHelper.dumpLine(prefix, pxToDpStr("folderCellLayoutBorderSpacePx Vertical", this.folderCellLayoutBorderSpacePx.y), writer)
    }

    fun updateAvailableFolderCellDimensions(inv: OplusInvariantDeviceProfile) {
        val res = mConfig.res
        updateFolderCellSize(1.0f, res, inv)
        // The default bottom panel is the folder label height. A non-null ext replaces it with a
        // value that depends on multi-window mode and orientation.
        var folderBottomPanelSize = res.getDimensionPixelSize(R.dimen.folder_label_height)
        if (mConfig.ext != null) {
            folderBottomPanelSize = mConfig.ext!!.getFolderBottomPanelSize(mConfig.isMultiWindowMode, mConfig.isLandscape, res)
        }
        val scaleArray = injectUpdateAvailableFolderCellDimensions(folderBottomPanelSize, inv)
        // The tighter of the two axes decides the scale, so the grid fits both ways. A value of 1
        // or more leaves the scale-1 results in place.
        val scale2 = Math.min(scaleArray[0].toDouble(), scaleArray[1].toDouble()).toFloat()
        if (scale2 < 1.0f) {
            // Even when shrinking is needed, a non-null ext can veto the second pass, which keeps
            // the scale-1 sizes.
            if (mConfig.ext != null && !mConfig.ext!!.needUpdateFolderCellSize()) {
                return
            }
            updateFolderCellSize(scale2, res, inv)
        }
    }

    /**
     * Only reassigns folderIconSizePx. The preview baseline size and scale keep the values
     * computed during construction.
     */
    fun updateFolderIconSize() {
        this.folderIconSizePx = mIcon.iconSizePx
    }

    companion object {
        const val NUM_FIVE = 5
        const val NUM_FOUR = 4
        const val NUM_SEVEN = 7
        const val NUM_SIX = 6
        const val TAG = "FolderParam"
    }
}

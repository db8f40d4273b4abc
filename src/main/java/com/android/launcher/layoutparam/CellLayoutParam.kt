/*
 * Computes the pixel geometry of a workspace page grid: the page padding, the width and height of
 * each cell, and the space left under an icon. This covers the current grid and any other column
 * count, row count, orientation or expansion state a caller asks about. The constructor fills the
 * current padding first, then derives cell width from the page width (screen extent minus
 * workspace padding, split across panels), and derives cell height from that width. It then builds
 * a second, "old" set of padding and cell sizes from the available area and the workspace's old
 * padding. Queries whose arguments match the current config reuse the stored padding; other
 * arguments recompute padding from resources by device kind. On phones,
 * applyPhoneViewportCellHeightCapIfNeeded can later cap the current cell height once hotseat and
 * page-indicator heights are known, rewriting cellHeightPx and iconPaddingBottom.
 */
package com.android.launcher.layoutparam

import android.graphics.Point
import android.graphics.Rect
import android.os.Debug
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DisplayUtils
import com.android.common.util.IconUtils
import com.android.launcher.UiConfig
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.theme.LauncherIconConfig
import com.android.launcher.togglebar.WordlessDesktopHelper
import com.android.launcher3.DeviceProfile
import com.android.launcher3.OplusInvariantDeviceProfile
import com.android.launcher3.R
import com.android.launcher3.ResourceUtils
import com.android.launcher3.util.DisplayController
import com.oplus.basecommon.log.LogUtils
import java.io.PrintWriter
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Reads resources and grid settings through mConfig, the ConfigParam passed to Param. It gets
 * page-width padding from workspace and icon and label sizes from iconParam.
 */
class CellLayoutParam(
    config: ConfigParam,
    val inv: OplusInvariantDeviceProfile,
    val workspace: WorkspaceParam,
    val iconParam: IconParam
) : Param(config) {

    /**
     * Factors for how much of a cell's spare height sits above the icon. getIconFactor and
     * getPreviewIconFactor return 0.6 for five-column grids or two-panel landscape, and 0.5
     * otherwise or in text-free mode.
     */
    companion object {
        private const val TAG = "CellLayoutParam"
        const val ICON_TOP_FACTOR_THREE_OVER_FIVE = 0.6f
        const val ICON_TOP_FACTOR_HALF = 0.5f
    }

    /**
     * Padding of the page for the current grid, filled once in init by buildPaddingPara; the
     * cached padding queries read it back when their arguments match the current config.
     */
    private val mViewParam = ViewParam()
    /**
     * Fixed at construction and not updated by the viewport cap, unlike cellHeightPx. It was
     * computed while cellLayoutBorderSpacePx still held its initial (0, 0).
     */
    val cellWidthPx: Int
    /**
     * Holds -1 only until init assigns it. Afterwards only applyPhoneViewportCellHeightCapIfNeeded
     * changes it, through this private setter.
     */
    var cellHeightPx: Int = -1
        private set(value) {
            // Logs only real changes, and only when debug logging is on.
            if (field != value && LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "cellHeightPx: old=$field, new=$value")
            }
            field = value
        }

    /**
     * Upper limit for the current-grid cell height on phones. Int.MAX_VALUE means no cap, which is
     * the value during construction and after the cap method runs on tablets or fold screens.
     */
    private var phoneViewportMaxCellHeightPx: Int = Int.MAX_VALUE
        set(value) {
            if (field != value && LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "phoneViewportMaxCellHeightPx: old=$field, new=$value")
            }
            field = value
        }


    /**
     * Spare cell height (cell height minus content height) times one minus the factor from
     * IconUtils.getIconFactor, rounded. It is recomputed whenever the cap changes cellHeightPx.
     */
    var iconPaddingBottom: Int //底部填充
        private set

    /**
     * Minimum space kept above and below the content. getCellHeightByCellWidth picks one of these
     * four by expansion, orientation and whether there are five columns, then doubles it.
     */
    val cellPaddingTopMin: Int
    val cellPaddingTopMin5Cols: Int
    val cellPaddingTopMinFoldScreenLandScape5Cols: Int
    val cellPaddingTopMinFoldScreenLandScape4Cols: Int

    /**
     * Horizontal (x) and vertical (y) gap between cells. This initializer runs before the init
     * block, so every size computed in init sees (0, 0). A later assignment reaches getCellSize
     * and the other freshly computed sizes, but not the stored cellWidthPx, oldCellWidthPx or
     * oldCellHeightPx.
     */
    var cellLayoutBorderSpacePx = Point(0, 0)

    /**
     * Padding used by the old-size path, built in init after the current padding and read through
     * getOldPadding.
     */
    private val mOldViewParam = ViewParam()
    val oldCellWidthPx: Int
    val oldCellHeightPx: Int
    private var mOldCellLayoutBorderSpacePx = Point(0, 0)

    /**
     * Order matters here. The minimum paddings must be loaded before any height is computed.
     * buildPaddingPara must run before getCellWidth, because the width query for the current grid
     * reads the stored padding instead of recomputing it.
     */
    init {
        cellPaddingTopMin = mConfig.res.getDimensionPixelSize(R.dimen.cellPaddingTopMin)
        cellPaddingTopMin5Cols = mConfig.res.getDimensionPixelSize(R.dimen.cellPaddingTopMin5Cols)
        cellPaddingTopMinFoldScreenLandScape5Cols = mConfig.res
            .getDimensionPixelSize(R.dimen.cellPaddingTopMinFoldScreenLandScape5Cols)
        cellPaddingTopMinFoldScreenLandScape4Cols = mConfig.res
            .getDimensionPixelSize(R.dimen.cellPaddingTopMinFoldScreenLandScape4Cols)
        buildPaddingPara()
        cellWidthPx = getCellWidth()
        // With the cap still at Int.MAX_VALUE, this is the uncapped height for the current grid.
        cellHeightPx = getCellHeight()
        // Worked example: cell height 200 and content height 150 leave 50 spare pixels. An icon
        // factor of 0.5 then gives iconPaddingBottom 25, and 0.6 gives 20.
        val iconTextHeight = (cellHeightPx - getContentHeight()).toFloat()
        iconPaddingBottom = ((1 - IconUtils.getIconFactor(mConfig).toFloat()) * iconTextHeight).roundToInt()
        // The old padding and sizes come last. They use the old workspace padding and the
        // available area, not the current padding Rect.
        buildOldPaddingPara()
        oldCellWidthPx = getOldCellWidth()
        oldCellHeightPx = getOldCellHeight()

    }

    /**
     * Bottom is set first, then right, because left copies right and, outside two-panel mode, top
     * copies bottom. Example: a single panel with cell_layout_padding of 16 px gets 16 on all four
     * sides.
     */
    private fun buildOldPaddingPara() {
        mOldViewParam.mPadding.bottom = computePaddingBottom()
        mOldViewParam.mPadding.right = computeOldPaddingRight()
        mOldViewParam.mPadding.left = computeOldPaddingLeft()
        mOldViewParam.mPadding.top = computeOldPaddingTop()
    }

    /**
     * Right is set after left because computePaddingRight copies the left value, which makes the
     * current padding symmetric. Top and bottom come from their own resources.
     */
    private fun buildPaddingPara() {
        mViewParam.mPadding.bottom = computePaddingBottom()
        mViewParam.mPadding.left = computePaddingLeft(inv)
        mViewParam.mPadding.right = computePaddingRight()
        mViewParam.mPadding.top = computePaddingTop()
    }


    /**
     * Two-panel layouts have their own top gap; every other layout uses cell_layout_padding_top,
     * unlike the old path, which reuses the bottom value.
     */
    private fun computePaddingTop(): Int {
        return if (mConfig.isTwoPanels) {
            //平板上的Workspace上间距
            mConfig.res.getDimensionPixelSize(R.dimen.cell_layout_padding_top_two_panel)
        } else {
            mConfig.res.getDimensionPixelSize(R.dimen.cell_layout_padding_top)
        }
    }

    /**
     * Copies the old right value, so it is only meaningful after computeOldPaddingRight has filled
     * it.
     */
    private fun computeOldPaddingLeft(): Int {
        return mOldViewParam.mPadding.right
    }

    /**
     * Outside two-panel mode this returns the stored old bottom, so buildOldPaddingPara must set
     * bottom first.
     */
    private fun computeOldPaddingTop(): Int {
        return if (mConfig.isTwoPanels) {
            //平板上的Workspace上间距
            mConfig.res.getDimensionPixelSize(R.dimen.cell_layout_padding_top_two_panel)
        } else {
            //小屏设为与底部间距相同
            mOldViewParam.mPadding.bottom
        }
    }

    private fun computeOldPaddingRight(): Int {
        return if (mConfig.isTwoPanels) {
            //平板上的Workspace间距
            mConfig.res.getDimensionPixelSize(R.dimen.cell_layout_padding_right_two_panel)
        } else {
            mConfig.res.getDimensionPixelSize(R.dimen.cell_layout_padding)
        }
    }

    /**
     * Two-panel layouts choose the bottom gap by whether a navigation bar is shown; all others use
     * the same cell_layout_padding as the sides. Both the current and old padding call this.
     */
    private fun computePaddingBottom(): Int {
        return if (mConfig.isTwoPanels) {
            if (DisplayController.hasNavigationBar()) {
                //平板上的Workspace间距
                mConfig.res.getDimensionPixelSize(R.dimen.cell_layout_padding_bottom_with_nav)
            } else {
                mConfig.res.getDimensionPixelSize(R.dimen.cell_layout_padding_bottom_gesture_nav)
            }
        } else {
            mConfig.res.getDimensionPixelSize(R.dimen.cell_layout_padding)
        }
    }

    /**
     * Copies the current left padding, so it is valid only once mPadding.left is set.
     */
    private fun computePaddingRight(): Int {
        return mViewParam.mPadding.left
    }


    /**
     * 计算CellLayout的左padding
     *
     * @param inv            DV的Device参数
     * @param numColumns     列数
     * @param numRows        行数
     * @param isLandScape    是否是横屏
     * @param isExpanded     是否是展开状态
     * @return Left padding
     */
    private fun computePaddingLeft(
        inv: OplusInvariantDeviceProfile,
        numColumns: Int = mConfig.numColumns,
        numRows: Int = mConfig.numRows,
        isLandScape: Boolean = mConfig.widthPx > mConfig.heightPx,
        isExpanded: Boolean = mConfig.isTwoPanels
    ): Int {
        // Chooses a left padding by device kind, then by grid, orientation and expansion inside
        // each branch. The result is in pixels in every branch.
        return when {
            // Fold screens are checked before tablets, so a device reporting both takes the
            // fold-screen path.
            AppFeatureUtils.isFoldScreen() -> {
                getFoldScreenPaddingLeft(
                    mConfig, numColumns, numRows, isLandScape, isExpanded
                )
            }

            AppFeatureUtils.isTablet() -> {
                getTabletPaddingLeft(mConfig, numColumns, numRows, isLandScape)
            }

            else -> {
                getNormalDevicePaddingLeft(mConfig, numColumns, numRows, isLandScape)
            }
        }
    }

    /**
     * Height of a cell's icon, icon-to-label gap and label. Example: icon 144, gap 8 and label 40
     * give 192. For a grid other than the current one, the icon size comes from the icon config
     * table instead of iconParam.
     */
    fun getContentHeight(
        numColumns: Int = mConfig.numColumns,
        numRows: Int = mConfig.numRows
    ): Int {
        return getIconSizeTmp(
            numColumns,
            numRows
        ) + iconParam.iconDrawablePaddingPx + iconParam.getIconTextHeightCol(
            numColumns
        )
    }

    fun getContentHeight(): Int {
        return getContentHeight(mConfig.numColumns, mConfig.numRows)
    }

    /**
     * Same sum as getContentHeight, but the caller supplies the icon size, and no lookup by row
     * count is done.
     */
    fun getContentHeightOnMeasure(
        iconsize: Int = iconParam.iconSizePx,
        col: Int = mConfig.numColumns
    ): Int {
        return iconsize + iconParam.iconDrawablePaddingPx + iconParam.getIconTextHeightCol(
            col
        )
    }

    /**
     * Page width minus left and right padding, divided into numColumns cells by
     * DeviceProfile.calculateCellWidth together with the horizontal border space. When every
     * argument matches the current config, the padding comes from the stored Rect.
     */
    private fun getCellWidth(
        numColumns: Int = mConfig.numColumns,
        numRows: Int = mConfig.numRows,
        isLandScape: Boolean = mConfig.widthPx > mConfig.heightPx,
        isExpanded: Boolean = mConfig.isTwoPanels
    ): Int {
        return DeviceProfile.calculateCellWidth(
            getCellLayoutWidth(numColumns, numRows, isLandScape, isExpanded) - (
                    getPaddingLeft(
                        numColumns,
                        numRows,
                        isLandScape,
                        isExpanded
                    ) + getPaddingRight(
                        numColumns,
                        numRows,
                        isLandScape,
                        isExpanded
                    )),
            cellLayoutBorderSpacePx.x, numColumns
        )
    }

    private fun getCellHeight(
        numColumns: Int = mConfig.numColumns,
        numRows: Int = mConfig.numRows,
        isLandScape: Boolean = mConfig.widthPx > mConfig.heightPx,
        isExpanded: Boolean = mConfig.isTwoPanels
    ): Int {
        // Height is derived from the width of the same grid, so anything that moves the width also
        // moves the height.
        val cellWidth = getCellWidth(numColumns, numRows, isLandScape, isExpanded)

        val calculateHeight = getCellHeightByCellWidth(
            numColumns, numRows, cellWidth, isLandScape, isExpanded
        )
        // The cap applies only to the exact grid, orientation and expansion being shown on a
        // phone; other grids stay uncapped. Example: a computed 320 with a cap of 310 gives 310,
        // while a computed 300 stays 300.
        val useCapedHeight = shouldApplyPhoneViewportCellHeightCap(
            numColumns, numRows, isLandScape, isExpanded
        )
        val cellHeight = if (useCapedHeight) {
            minOf(
                calculateHeight,
                phoneViewportMaxCellHeightPx
            )
        } else {
            calculateHeight
        }
        // Debug.getCallers walks the call stack, so the message is built only when verbose logging
        // is on.
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(
                TAG,
                "getCellHeight(numColumns=$numColumns, numRows=$numRows, isLandScape=$isLandScape, isExpanded=$isExpanded), cellWidth=$cellWidth, calculateHeight=$calculateHeight, useCapedHeight=$useCapedHeight" +
                        ", caller = ${Debug.getCallers(10)}"
            )
        }
        return cellHeight
    }

    /**
     * 根据cellwidth值和Y大小获取cellheight
     *
     * @param cellWidth:cellwidth的值
     * @return:cellheight的值
     */
    private fun getCellHeightByCellWidth(
        numColumns: Int,
        numRows: Int,
        cellWidth: Int,
        isLandScape: Boolean = mConfig.widthPx > mConfig.heightPx, isExpanded: Boolean = mConfig.isTwoPanels
    ): Int {
        // Content height for this grid, including its own icon size.
        val cellHeight = getContentHeight(numColumns, numRows)
        val diffCellHeightWithCellWidth = getDiffCellHeightWithCellWidth(
            numColumns, numRows, isLandScape, isExpanded
        )
        // Expanded landscape uses the fold-screen landscape minimums. Every other case uses the
        // generic ones, split only by five columns versus any other count.
        val cellPaddingTopMin: Int = if (isExpanded && isLandScape) {
            if (numColumns == 5) {
                cellPaddingTopMinFoldScreenLandScape5Cols
            } else {
                cellPaddingTopMinFoldScreenLandScape4Cols
            }
        } else {
            if (numColumns == 5) {
                cellPaddingTopMin5Cols
            } else {
                cellPaddingTopMin
            }
        }
        // Takes the taller of two candidates. Example: content 180 with a minimum of 12 gives 204;
        // cell width 190 plus a difference of 20 gives 210; the result is 210. With a difference
        // of 0, the cell is square unless the content needs more.
        return maxOf(
            cellHeight + cellPaddingTopMin * 2,
            cellWidth + diffCellHeightWithCellWidth
        )
    }

    /**
     * 获得图标顶部间距的系数
     * @param numColumns cellLayout的列数
     * @return 图标顶部间距的系数
     */
    fun getIconFactor(numColumns: Int): Float {
        // Text-free mode is checked first, so a five-column grid without labels still gets 0.5.
        // The two-panel test reads the live orientation from mConfig, not an argument.
        return when {
            iconParam.isTextFreeMode() -> {
                ICON_TOP_FACTOR_HALF
            }

            numColumns == 5 || (mConfig.isTwoPanels && mConfig.widthPx > mConfig.heightPx) -> {
                ICON_TOP_FACTOR_THREE_OVER_FIVE
            }

            else -> {
                ICON_TOP_FACTOR_HALF
            }
        }
    }

    /**
     * 获取图标的大小
     * @param numColumns cellLayout的列数
     * @param numRows cellLayout的行数
     * @return 大小：int
     */

    fun getIconSizeTmp(numColumns: Int, numRows: Int): Int {
        // The current grid reuses the icon size already held by iconParam. Any other grid reads
        // the size table for that column and row count and passes it through
        // calculateIconSizeByUxDesign.
        return if (numColumns == mConfig.numColumns && numRows == mConfig.numRows) {
            iconParam.iconSizePx
        } else {
            LauncherIconConfig.getInstance().getIconSizeArrayFromXml(numColumns, numRows)
                .run { LauncherIconConfig.getInstance().calculateIconSizeByUxDesign(this) }
        }
    }


    /**
     * 返回当前CellLayout的宽度
     *
     * @return：返回当前CellLayout的宽度
     */
    fun getOldCellLayoutWidth(numColumns: Int): Int {
        // Old page width: available width minus the old total horizontal workspace padding for
        // this column count, divided by the panel count. Example: 1080 minus 48 on one panel gives
        // 1032.
        return (mConfig.availableWidthPx - workspace.getOldTotalWorkspacePadding(numColumns).x) / mConfig.getPanelCount()
    }

    /**
     * 返回当前CellLayout使用旧填充参数计算的宽度
     *
     * @return：返回当前CellLayout使用旧填充参数计算的宽度
     */
    private fun getOldCellWidth(numColumns: Int = mConfig.numColumns): Int {
        // 通过旧的布局计算出来

        return DeviceProfile.calculateOldCellWidth(
            getOldCellLayoutWidth(numColumns) - (getOldPadding().left + getOldPadding().right),
            getOldCellLayoutBorderSpacePx().x,
            numColumns
        )
    }

    /**
     * 获得CellLayout在横竖屏下的borderSpace的值
     *
     * @return ：CellLayout在横竖屏下的borderSpace的值
     */
    fun getOldCellLayoutBorderSpacePx(): Point {
        // Returns the same Point object as cellLayoutBorderSpacePx, so the old and new paths share
        // one border space, and writing to the result changes both.
        return cellLayoutBorderSpacePx
    }

    /**
     * 返回当前CellLayout的高度
     *
     * @return：返回当前CellLayout的高度
     */
    private fun getOldCellLayoutHeight(): Int {
        // Old page height: available height minus the old vertical workspace padding. It does not
        // depend on the row count.
        return mConfig.availableHeightPx - workspace.getOldTotalWorkspacePadding().y
    }

    /**
     * 返回当前CellLayout使用旧填充参数计算的高度
     *
     * @return：返回当前CellLayout使用旧填充参数计算的高度
     */
    private fun getOldCellHeight(numRows: Int = mConfig.numRows): Int {
        // 通过旧的布局计算出来
        return DeviceProfile.calculateOldCellHeight(
            getOldCellLayoutHeight() - (getOldPadding().top + getOldPadding().bottom),
            getOldCellLayoutBorderSpacePx().y,
            numRows
        )
    }

    /**
     *  横屏下非折叠屏幕的Left Padding.
     */
    private fun getNormalDevicePaddingLeft(
        config: ConfigParam, numColumns: Int, numRows: Int, isLandScape: Boolean
    ): Int {
        // Simple mode ignores the grid and uses the profile's cellLayoutPadding. Otherwise, 3 and
        // 5 columns take dp integers from resources, with 5x9 given its own value, and every other
        // count falls back to cellLayoutPadding. All values here are dp and are converted to
        // pixels at the end.
        return if (LauncherModeManager.getInstance().isInSimpleMode) {
            getNormalDevicePaddingLeft(config, config.inv.cellLayoutPadding)
        } else {
            when (numColumns) {
                3 -> {
                    getNormalDevicePaddingLeft(
                        config,
                        config.res.getInteger(R.integer.oplusLayoutCellLayoutPaddingHor3colDp)
                            .toFloat()
                    )
                }

                5 -> {
                    if (numRows == 9) {
                        getNormalDevicePaddingLeft(
                            config,
                            config.res.getInteger(R.integer.oplusLayoutCellLayoutPaddingHor5col9RowDp)
                                .toFloat()
                        )
                    } else {
                        getNormalDevicePaddingLeft(
                            config,
                            config.res.getInteger(R.integer.oplusLayoutCellLayoutPaddingHor5colDp)
                                .toFloat()
                        )
                    }
                }

                else -> {
                    getNormalDevicePaddingLeft(config, config.inv.cellLayoutPadding)
                }
            }

        }
    }

    /**
     *  平板下Left Padding.
     */
    private fun getTabletPaddingLeft(
        config: ConfigParam, numColumns: Int, numRows: Int, isLandScape: Boolean
    ): Int {
        // Tablets use one pixel dimension for every grid and orientation.
        return config.res.getDimensionPixelSize(R.dimen.cell_layout_padding)
    }

    /**
     * 折叠屏展开状态下的Left Padding.
     */
    private fun getFoldScreenExpandedPaddingLeft(
        config: ConfigParam,
        numColumns: Int,
        numRows: Int,
        isLandScape: Boolean
    ): Int {
        // Expanded fold screens choose by orientation first, then by the isWhiteSwan check, then
        // by 4 columns versus any other count.
        return if (isLandScape) {
            if (UiConfig.isWhiteSwan()) {
                config.res
                    .getDimensionPixelSize(R.dimen.oplusLayoutCellLayoutPaddingHorFoldScreenLandScapeWhiteSwanDp)
            } else {
                if (numColumns == 4) {
                    config.res
                        .getDimensionPixelSize(R.dimen.oplusLayoutCellLayoutPaddingHorFoldScreenLandScape4colDp)
                } else {
                    config.res
                        .getDimensionPixelSize(R.dimen.oplusLayoutCellLayoutPaddingHorFoldScreenLandScape5colDp)
                }
            }
        } else {
            if (UiConfig.isWhiteSwan()) {
                config.res.getDimensionPixelSize(
                    R.dimen.oplusLayoutCellLayoutPaddingHorFoldScreenPortraitWhiteSwanDp
                )
            } else {
                if (numColumns == 4) {
                    config.res.getDimensionPixelSize(
                        R.dimen.oplusLayoutCellLayoutPaddingHorFoldScreenPortrait4colDp
                    )
                } else {
                    config.res.getDimensionPixelSize(
                        R.dimen.oplusLayoutCellLayoutPaddingHorFoldScreenPortrait5colDp
                    )
                }
            }
        }
    }

    /**
     * 折叠屏折叠状态下的Left Padding.
     */
    private fun getFoldScreenFoldedPaddingLeft(
        config: ConfigParam,
        numColumns: Int,
        numRows: Int,
        isLandScape: Boolean
    ): Int {
        // Folded fold screens ignore orientation; only the isWhiteSwan check and 4 columns versus
        // any other count decide.
        return if (UiConfig.isWhiteSwan()) {
            config.res.getDimensionPixelSize(
                R.dimen.oplusLayoutCellLayoutPaddingHorFoldScreenFoldedWhiteSwanDp
            )
        } else {
            if (numColumns == 4) {
                config.res.getDimensionPixelSize(
                    R.dimen.oplusLayoutCellLayoutPaddingHorFoldScreenFolded4colDp
                )
            } else {
                config.res.getDimensionPixelSize(
                    R.dimen.oplusLayoutCellLayoutPaddingHorFoldScreenFolded5colDp
                )
            }
        }
    }

    /**
     * 折叠屏Left Padding.
     */
    private fun getFoldScreenPaddingLeft(
        config: ConfigParam,
        numColumns: Int,
        numRows: Int,
        isLandScape: Boolean,
        isExpanded: Boolean
    ): Int {
        return if (isExpanded) {
            getFoldScreenExpandedPaddingLeft(config, numColumns, numRows, isLandScape)
        } else {
            getFoldScreenFoldedPaddingLeft(config, numColumns, numRows, isLandScape)
        }
    }

    /**
     *  将dp值转换为px.
     */
    private fun getNormalDevicePaddingLeft(config: ConfigParam, padding: Float): Int {
        // Converts a dp value to pixels with this config's display metrics. It shares its name
        // with the grid-based overload above but only does the conversion.
        return ResourceUtils.pxFromDp(padding, config.info.metrics)
    }

    /**
     * 获取cell高度与cell宽度的差值
     */
    private fun getDiffCellHeightWithCellWidth(
        numColumns: Int,
        numRows: Int,
        isLandScape: Boolean = mConfig.widthPx > mConfig.heightPx,
        isExpanded: Boolean = mConfig.isTwoPanels
    ): Int = if (AppFeatureUtils.isFoldScreen()) {
        // Extra height added to the cell width, in pixels. Fold screens use their own table.
        // Tablets set it only for 6x5 and 6x4, and use 0 otherwise. Phones set it per grid, with 0
        // for 4x7, 5x8 and 5x9 so those cells start square, and a common default for any grid not
        // listed.
        getDiffCellHeightWithCellWidthForFoldScreen(
            numColumns, numRows, isLandScape, isExpanded
        )
    } else {
        if (AppFeatureUtils.isTablet()) {
            when {
                numColumns == 6 && numRows == 5 -> {
                    mConfig.res.getDimensionPixelSize(R.dimen.diffCellHeightWithCellWidthForOldTablet)
                }

                numColumns == 6 && numRows == 4 -> {
                    mConfig.res.getDimensionPixelSize(R.dimen.diffCellHeightWithCellWidthTablet6X4)
                }

                else -> {
                    0
                }
            }
        } else {
            when {
                numColumns == 3 && numRows == 5 -> {
                    mConfig.res.getDimensionPixelSize(R.dimen.diffCellHeightWithCellWidth3x5)
                }

                numColumns == 3 && numRows == 6 -> {
                    mConfig.res.getDimensionPixelSize(R.dimen.diffCellHeightWithCellWidth3x6)
                }

                numColumns == 4 && numRows == 5 -> {
                    mConfig.res.getDimensionPixelSize(R.dimen.diffCellHeightWithCellWidth4x5)
                }

                numColumns == 5 && numRows == 5 -> {
                    mConfig.res.getDimensionPixelSize(R.dimen.diffCellHeightWithCellWidth5x5)
                }

                numColumns == 5 && numRows == 6 -> {
                    mConfig.res.getDimensionPixelSize(R.dimen.diffCellHeightWithCellWidth5x6)
                }

                numColumns == 4 && numRows == 7 -> {
                    0
                }

                numColumns == 5 && numRows == 9 -> {
                    0
                }

                numColumns == 5 && numRows == 8 -> {
                    0
                }

                else -> {
                    mConfig.res.getDimensionPixelSize(R.dimen.diffCellHeightWithCellWidth)
                }
            }
        }
    }

    /**
     * 返回值为屏幕在不同状态下的值
     */
    fun getDiffCellHeightWithCellWidthForFoldScreen(
        numColumns: Int,
        numRows: Int,
        isLandScape: Boolean = mConfig.widthPx > mConfig.heightPx,
        isExpanded: Boolean = mConfig.isTwoPanels
    ): Int {
        // Expanded fold screens split by orientation; folded ones do not. In each state, 4x6 and
        // 5x7 have their own resource, 4x7 is 0, and other grids use the common default.
        return if (isExpanded) {
            if (isLandScape) {
                when {
                    numColumns == 4 && numRows == 6 -> {
                        mConfig.res
                            .getDimensionPixelSize(R.dimen.diffCellHeightWithCellWidthFoldScreenLandScape4X6)
                    }

                    numColumns == 4 && numRows == 7 -> {
                        0
                    }

                    numColumns == 5 && numRows == 7 -> {
                        mConfig.res
                            .getDimensionPixelSize(R.dimen.diffCellHeightWithCellWidthFoldScreenLandScape5X7)
                    }

                    else -> {
                        mConfig.res.getDimensionPixelSize(R.dimen.diffCellHeightWithCellWidth)
                    }
                }
            } else {
                when {
                    numColumns == 4 && numRows == 6 -> {
                        mConfig.res
                            .getDimensionPixelSize(R.dimen.diffCellHeightWithCellWidthFoldScreenPortrait4X6)
                    }

                    numColumns == 4 && numRows == 7 -> {
                        0
                    }

                    numColumns == 5 && numRows == 7 -> {
                        mConfig.res
                            .getDimensionPixelSize(R.dimen.diffCellHeightWithCellWidthFoldScreenPortrait5X7)
                    }

                    else -> {
                        mConfig.res.getDimensionPixelSize(R.dimen.diffCellHeightWithCellWidth)
                    }
                }
            }
        } else {
            when {
                numColumns == 4 && numRows == 6 -> {
                    mConfig.res
                        .getDimensionPixelSize(R.dimen.diffCellHeightWithCellWidthFoldScreenFolded4x6)
                }

                numColumns == 4 && numRows == 7 -> {
                    0
                }

                numColumns == 5 && numRows == 7 -> {
                    mConfig.res
                        .getDimensionPixelSize(R.dimen.diffCellHeightWithCellWidthFoldScreenFolded5x7)
                }

                else -> {
                        mConfig.res.getDimensionPixelSize(R.dimen.diffCellHeightWithCellWidth)
                }
            }
        }
    }

    /**
     * True only on devices that are neither tablet nor fold screen, and only when every argument
     * equals the current config, which is the one layout the cap was computed for.
     */
    private fun shouldApplyPhoneViewportCellHeightCap(
        numColumns: Int,
        numRows: Int,
        isLandScape: Boolean,
        isExpanded: Boolean
    ): Boolean {
        return !AppFeatureUtils.isTablet()
                && !AppFeatureUtils.isFoldScreen()
                && numColumns == mConfig.numColumns
                && numRows == mConfig.numRows
                && isExpanded == mConfig.isTwoPanels
                && isLandScape == (mConfig.widthPx > mConfig.heightPx)
    }

    /**
     * Writes the current padding, stored and freshly computed cell sizes, border space and height
     * difference, each through pxToDpStr. The getCellSize values are computed anew, so they can
     * differ from cellWidthPx if the border space changed after construction.
     */
    fun dump(prefix: String, writer: PrintWriter) {
        //PaddingParam
        writer.println(
            prefix + pxToDpStr("cellLayoutPadding.left", mViewParam.mPadding.left)
        )
        writer.println(
            prefix + pxToDpStr("cellLayoutPadding.top", mViewParam.mPadding.top)
        )
        writer.println(
            prefix + pxToDpStr("cellLayoutPadding.right", mViewParam.mPadding.right)
        )
        writer.println(
            prefix + pxToDpStr("cellLayoutPadding.bottom", mViewParam.mPadding.bottom)
        )
        //CellSizeParam

        writer.println(prefix + pxToDpStr("cellWidthPx", cellWidthPx))
        writer.println(prefix + pxToDpStr("cellHeightPx", cellHeightPx))
        writer.println(
            prefix + pxToDpStr("oldCellWidthPx", oldCellWidthPx)
        )
        writer.println(prefix + pxToDpStr("oldCellHeightPx", oldCellHeightPx))
        writer.println(prefix + pxToDpStr("cellLayout().getCellSize().x", getCellSize().x))
        writer.println(prefix + pxToDpStr("cellLayout().getCellSize().y", getCellSize().y))

        writer.println(
            prefix + pxToDpStr(
                "cellLayout().getCellLayoutBorderSpacePx() Horizontal",
                cellLayoutBorderSpacePx.x
            )
        )
        writer.println(
            prefix + pxToDpStr(
                "cellLayout().getCellLayoutBorderSpacePx() Vertical",
                cellLayoutBorderSpacePx.y
            )
        )

        writer.println(
            prefix + pxToDpStr(
                "diffCellHeightWithCellWidth",
                getDiffCellHeightWithCellWidth(mConfig.numColumns, mConfig.numRows)
            )
        )
    }

    /**
     * 获得CellLayout的高度
     *
     * @return：CellLayout的高度
     */
    fun getCellLayoutHeight(): Int {
        // Total page height: current cell height times the configured rows, plus top and bottom
        // padding. Example: 6 rows of 300 plus 20 and 20 gives 1840.
        return (getCellHeight() * mConfig.numRows) + getPaddingTop() + getPaddingBottom()
    }

    /**
     * 获得CellLayout的宽度
     *
     * @return：CellLayout的宽度
     */
    fun getCellLayoutWidth(): Int {
        return getCellLayoutWidth(
            mConfig.numColumns,
            mConfig.numRows,
            mConfig.widthPx > mConfig.heightPx,
            mConfig.isTwoPanels
        )
    }

    /** The property form of getCellSize() that its Kotlin readers use (own JVM name: getCellSize() stands below). */
    @get:JvmName("getCellSizeProperty") val cellSize: Point
        get() = getCellSize()

    fun getCellSize(numColumns: Int, numRows: Int): Point {
        return getCellSize(numColumns, numRows, mConfig.widthPx > mConfig.heightPx, mConfig.isTwoPanels)
    }

    /**
     * 返回当前CellLayout使用旧填充参数计算的Size
     *
     * @return：返回当前CellLayout使用旧填充参数计算的Size
     */
    fun getOldCellSize(numColumns: Int, numRows: Int): Point {
        // Allocates a Point and fills it from the old padding and old page sizes.
        val cellSize = Point()
        getOldCellSize(cellSize, numColumns, numRows)
        return cellSize
    }

    fun getOldPadding(): Rect {
        return mOldViewParam.mPadding
    }

    fun getPadding(): Rect {
        return mViewParam.mPadding
    }

    fun getPaddingBottom(): Int {
        return mViewParam.mPadding.bottom
    }

    fun getPaddingTop(): Int {
        return mViewParam.mPadding.top
    }

    /**
     * Passes the current config values, so the four-argument form returns the stored left padding.
     */
    fun getPaddingLeft(): Int {
        return getPaddingLeft(
            mConfig.numColumns, mConfig.numRows, mConfig.widthPx > mConfig.heightPx,
            mConfig.isTwoPanels
        )
    }

    fun getPaddingRight(): Int {
        return getPaddingRight(
            mConfig.numColumns, mConfig.numRows, mConfig.widthPx > mConfig.heightPx,
            mConfig.isTwoPanels
        )
    }

    /**
     * 获得预览下图标和底部文字到到顶部的间距
     * @nummColumns, cellLayout的列数
     * @return :返回预览下图标和底部文字到顶部的间距
     */
    fun getPreviewContentHeight(): Int {
        return getPreviewContentHeight(mConfig.numColumns, mConfig.numRows)
    }

    /**
     * Same choice as getIconFactor, but keyed on the preview's text-free state, so a preview can
     * differ from the live desktop.
     */
    fun getPreviewIconFactor(numColumns: Int): Float {
        return when {
            iconParam.isTextFreeModeForPreview() -> {
                ICON_TOP_FACTOR_HALF
            }

            numColumns == 5 || (mConfig.isTwoPanels && mConfig.widthPx > mConfig.heightPx) -> {
                ICON_TOP_FACTOR_THREE_OVER_FIVE
            }

            else -> {
                ICON_TOP_FACTOR_HALF
            }
        }
    }

    fun toShortString() = "cellWidthPx=$cellWidthPx, cellHeightPx=$cellHeightPx"

    /**
     * 获得CellLayout的宽度
     *
     * @return：CellLayout的宽度
     */
    fun getCellLayoutWidth(numColumns: Int): Int {
        return getCellLayoutWidth(
            numColumns, mConfig.numRows,
            mConfig.widthPx > mConfig.heightPx, mConfig.isTwoPanels
        )
    }

    /**
     * Fixes the expansion state to the current one; only the grid and orientation vary.
     */
    fun getCellSize(currentCol: Int, currentRow: Int, isLandScape: Boolean): Point {
        return getCellSize(currentCol, currentRow, isLandScape, mConfig.isTwoPanels)
    }

    /**
     * 获得图标和底部文字的高度
     * @param currentCol cellLayout的列数
     * @return 返回图标和底部文字的高度
     */
    fun getContentHeight(currentCol: Int): Int {
        // Pairs the column count with the configured rows, which decides whether the icon size is
        // reused or looked up.
        return getContentHeight(currentCol, mConfig.numRows)
    }

    /**
     * 获得CellLayout的左内边距
     *
     * @return：CellLayout的左内边距
     */
    fun getPaddingLeft(currentCol: Int): Int {
        return getPaddingLeft(currentCol, mConfig.numRows, mConfig.widthPx > mConfig.heightPx, mConfig.isTwoPanels)
    }

    fun getPaddingRight(currentCol: Int): Int {
        return getPaddingRight(currentCol, mConfig.numRows, mConfig.widthPx > mConfig.heightPx, mConfig.isTwoPanels)
    }

    /**
     * 获得预览下图标和底部文字到到顶部的间距
     * @nummColumns, cellLayout的列数
     * @curentRow, cellLayout的当前行数
     * @return :返回预览下图标和底部文字到顶部的间距
     */
    fun getPreviewContentHeight(currentCol: Int): Int {
        return getPreviewContentHeight(currentCol, mConfig.numRows)
    }

    /**
     * 根据最终桌面网格与 hotseat / page indicator 底部区域高度，为平板与折叠屏以外机型应用 cell 高度上限。
     */
    fun applyPhoneViewportCellHeightCapIfNeeded(
        hotseatParam: HotseatParam,
        pageIndicatorParam: PageIndicatorParam
    ) {
        // Tablets and fold screens clear the cap and return without touching cellHeightPx or
        // iconPaddingBottom.
        if (AppFeatureUtils.isTablet() || AppFeatureUtils.isFoldScreen()) {
            phoneViewportMaxCellHeightPx = Int.MAX_VALUE
            return
        }
        // Height taken below the grid: hotseat bar, page indicator and hotseat bottom margin.
        val bottomBelowGridPx = hotseatParam.hotseatBarSizePx +
                pageIndicatorParam.workspacePageIndicatorHeight +
                hotseatParam.getMarginBottom()
        // Space left for the rows: available height plus the real navigation bar height, minus the
        // area below the grid and the page's own top and bottom padding. Example: 2200 + 100 - 400
        // - 20 - 20 = 1860.
        val maxInnerHeight = mConfig.availableHeightPx + mConfig.realNavBarHeight -
                bottomBelowGridPx - getPaddingTop() - getPaddingBottom()
        // Keeps the divisor at least 1, so a zero row count cannot divide by zero.
        val rows = max(1, mConfig.numRows)
        // With 6 rows the example gives 1860 / 6 = 310. Zero or negative space, or a quotient of
        // 0, still yields a cap of 1 pixel, never 0.
        phoneViewportMaxCellHeightPx = if (maxInnerHeight <= 0) {
            1
        } else {
            max(1, maxInnerHeight / rows)
        }
        // Recomputes through getCellHeight so the new cap applies to the current grid; the setter
        // logs any change.
        cellHeightPx = getCellHeight()
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "applyPhoneViewportCellHeightCap: mConfig.heightPx=${mConfig.heightPx}, " +
                    "mConfig.navBarHeight=${mConfig.navBarHeight}, " +
                    "mConfig.realNavBarHeight=${mConfig.realNavBarHeight}, " +
                    "mConfig.availableHeightPx=${mConfig.availableHeightPx}, " +
                    "hotseatParam.hotseatBarSizePx=${hotseatParam.hotseatBarSizePx}, " +
                    "pageIndicatorParam.workspacePageIndicatorHeight=" +
                    "${pageIndicatorParam.workspacePageIndicatorHeight}, " +
                    "hotseatParam.getMarginBottom()=${hotseatParam.getMarginBottom()}, " +
                    "bottomUsedHeight=$bottomBelowGridPx, maxInnerHeight=$maxInnerHeight, " +
                    "rows=$rows, phoneViewportMaxCellHeightPx=$phoneViewportMaxCellHeightPx, " +
                    "cellHeightPx=${this.cellHeightPx}"
            )
        }
        // Keeps the icon's bottom space in step with the capped height, using the same formula as
        // init.
        iconPaddingBottom =
            ((1 - IconUtils.getIconFactor(mConfig).toFloat()) * (cellHeightPx - getContentHeight())).roundToInt()
    }

    fun getCellLayoutWidth(currentCol: Int, currentRow: Int): Int {
        return getCellLayoutWidth(currentCol, currentRow, mConfig.widthPx > mConfig.heightPx, mConfig.isTwoPanels)
    }

    /**
     * Treats the screen as landscape when width exceeds height, then fills retSize with the
     * current expansion state.
     */
    fun getCellSize(
        retSize: Point?, currentCol: Int, currentRow: Int
    ) {
        var tmpBor = false
        if (mConfig.widthPx > mConfig.heightPx) {
            tmpBor = true
        }
        getCellSize(retSize, currentCol, currentRow, tmpBor, mConfig.isTwoPanels)
    }

    /**
     * 获得CellLayout的左内边距
     *
     * @return：CellLayout的左内边距
     */
    fun getPaddingLeft(currentCol: Int, currentRow: Int): Int {
        return getPaddingLeft(currentCol, currentRow, mConfig.widthPx > mConfig.heightPx, mConfig.isTwoPanels)
    }

    fun getPaddingRight(currentCol: Int, currentRow: Int): Int {
        return getPaddingRight(currentCol, currentRow, mConfig.widthPx > mConfig.heightPx, mConfig.isTwoPanels)
    }

    /**
     * 获得预览下图标和底部文字到到顶部的间距
     * @nummColumns, cellLayout的列数
     * @curentRow, cellLayout的当前行数
     * @return :返回预览下图标和底部文字到顶部的间距
     */
    fun getPreviewContentHeight(currentCol: Int, currentRow: Int): Int {
        // The wordless desktop leaves out the icon-to-label gap. Otherwise the preview-specific
        // gap is used instead of the live one.
        return if (WordlessDesktopHelper.isOpened) {
            getIconSizeTmp(currentCol, currentRow) + iconParam.getIconTextHeightCol(currentCol)
        } else {
            getIconSizeTmp(currentCol, currentRow) + iconParam.iconDrawablePaddingPxForPreview + iconParam.getIconTextHeightCol(
                currentCol
            )
        }
    }

    fun getCellLayoutWidth(currentCol: Int, currentRow: Int, isLandScape: Boolean): Int {
        return getCellLayoutWidth(currentCol, currentRow, isLandScape, mConfig.isTwoPanels)
    }

    fun getCellSize(
        retSize: Point?,
        currentCol: Int,
        currentRow: Int,
        isLandScape: Boolean
    ) {
        getCellSize(retSize, currentCol, currentRow, isLandScape, mConfig.isTwoPanels)
    }

    fun getPaddingLeft(currentCol: Int, currentRow: Int, isLandScape: Boolean): Int {
        return getPaddingLeft(currentCol, currentRow, isLandScape, mConfig.isTwoPanels)
    }

    fun getPaddingRight(currentCol: Int, currentRow: Int, isLandScape: Boolean): Int {
        return getPaddingRight(currentCol, currentRow, isLandScape, mConfig.isTwoPanels)
    }

    /**
     * 获得CellLayout的宽度
     *
     * @return：CellLayout的宽度
     */
    fun getCellLayoutWidth(
        numColumns: Int = mConfig.numColumns,
        numRows: Int = mConfig.numRows,
        isLandScape: Boolean = mConfig.widthPx > mConfig.heightPx,
        isExpanded: Boolean = mConfig.isTwoPanels
    ): Int {
        // Page width before workspace padding. Fold screens use the large-screen bounds when
        // expanded (long side in landscape, short side in portrait) and the small-screen minimum
        // width when folded. Tablets pick the long or short side by orientation. Phones use the
        // short side in both orientations.
        var minWidth = 0

        if (AppFeatureUtils.isFoldScreen()) {
            minWidth = if (isExpanded) {
                val bounds = DisplayUtils.getLargeScreenBounds()
                if (isLandScape) {
                    max(bounds.width(), bounds.height())
                } else {
                    min(bounds.width(), bounds.height())
                }
            } else {
                DisplayUtils.getMinWidthForSmallScreen()
            }
        } else if (AppFeatureUtils.isTablet()) {
            minWidth = if (isLandScape) {
                    max(mConfig.widthPx, mConfig.heightPx)
            } else {
                min(mConfig.widthPx, mConfig.heightPx)
            }
        } else {
            minWidth = min(mConfig.widthPx, mConfig.heightPx)
        }
        if (minWidth == 0) {// minWidth为0时退回使用widthPx
            minWidth = mConfig.widthPx
        }

        // Subtracts the horizontal workspace padding and splits the rest across panels. Example: a
        // 1080 short side with 60 padding on one panel gives 1020; a 2200 width with 100 padding
        // on two panels gives 1050 each.
        val padding = workspace.getTotalWorkspacePadding(numColumns, numRows, isLandScape, isExpanded)
        return ((minWidth - padding.x) / mConfig.getPanelCount(isExpanded))
    }

    /**
     * 获取CellSize的Size点
     */
    fun getCellSize(): Point {
        // Passes null, so a new Point is allocated and returned.
        return getCellSize(null)
    }

    /**
     * Returns the stored left padding only when every argument equals the current config. Any
     * difference, even in orientation alone, recomputes from resources.
     */
    fun getPaddingLeft(
        numColumns: Int = mConfig.numColumns,
        numRows: Int = mConfig.numRows,
        isLandScape: Boolean = mConfig.widthPx > mConfig.heightPx,
        isExpanded: Boolean = mConfig.isTwoPanels
    ): Int {
        return if (numColumns == mConfig.numColumns && numRows == mConfig.numRows && isLandScape == (mConfig.widthPx > mConfig.heightPx) && isExpanded == mConfig.isTwoPanels)
            mViewParam.mPadding.left
        else
            computePaddingLeft(mConfig.inv, numColumns, numRows, isLandScape, isExpanded)
    }

    /**
     * Uses the same left-padding computation as getPaddingLeft, so right padding matches left
     * padding in both the stored and recomputed cases.
     */
    fun getPaddingRight(
        numColumns: Int = mConfig.numColumns,
        numRows: Int = mConfig.numRows,
        isLandScape: Boolean = mConfig.widthPx > mConfig.heightPx,
        isExpanded: Boolean = mConfig.isTwoPanels
    ): Int {
        return if (numColumns == mConfig.numColumns && numRows == mConfig.numRows && isLandScape == (mConfig.widthPx > mConfig.heightPx) && isExpanded == mConfig.isTwoPanels)
            mViewParam.mPadding.right
        else
            computePaddingLeft(mConfig.inv, numColumns, numRows, isLandScape, isExpanded)
    }


    /**
     * 返回当前CellLayout的Size
     *
     * @return：返回当前CellLayout的Size
     */
    fun getCellSize(retSize: Point?): Point {
        // Fills the given Point, or a new one when null, for the current grid. Width is recomputed
        // from the current page width, stored padding and current border space. Height comes from
        // getCellHeight, which includes any phone cap.
        val returnSize: Point = retSize ?: Point()
        returnSize.x = DeviceProfile.calculateCellWidth(
            getCellLayoutWidth() - (getPadding().left + getPadding().right),
            cellLayoutBorderSpacePx.x, mConfig.numColumns
        )
        returnSize.y = getCellHeight()
        return returnSize
    }


    /**
     * Allocates the result Point so callers need not pass one.
     */
    fun getCellSize(
        numColumns: Int,
        numRows: Int,
        isLandScape: Boolean = mConfig.widthPx > mConfig.heightPx, isExpanded: Boolean = mConfig.isTwoPanels
    ): Point {
        val cellSize = Point()
        getCellSize(
            cellSize, numColumns, numRows, isLandScape, isExpanded
        )
        return cellSize
    }


    /**
     * With a null recSize, Kotlin skips both safe-call assignments without evaluating their
     * right-hand sides, so no size is computed.
     */
    fun getCellSize(
        recSize: Point?,
        numColumns: Int,
        numRows: Int,
        isLandScape: Boolean,
        isExpanded: Boolean
    ) {
        recSize?.x = getCellWidth(numColumns, numRows, isLandScape, isExpanded)
        recSize?.y = getCellHeight(numColumns, numRows, isLandScape, isExpanded)
    }

    /**
     * 返回当前CellLayout的宽度
     *
     * @return：返回当前CellLayout的宽度
     */
    fun getOldCellLayoutWidth(): Int {
        return getOldCellLayoutWidth(mConfig.numColumns)
    }

    /**
     * 返回当前CellLayout使用旧填充参数计算的Size
     *
     * @return：返回当前CellLayout使用旧填充参数计算的Size
     */
    fun getOldCellSize(recSize: Point?, numColumns: Int, numRows: Int) {
        // 通过旧的布局计算出来
        recSize?.x = getOldCellWidth(numColumns)
        // Fills recSize with the old width for numColumns and the old height for numRows. The old
        // padding stays that of the current config whatever grid is asked for, and a null recSize
        // skips the work.
        recSize?.y = getOldCellHeight(numRows)
    }

}

/*
 * Computes the launcher workspace's padding in pixels from the config, the invariant device
 * profile and resource dimensions. Construction sets the workspace height, the left and right
 * padding, and a separate "old" padding set that is fixed from then on. Top and bottom padding in
 * mViewParam are set only by updatePaddingTopAndBottom, which must run before the top and bottom
 * getters give layout-based values. The stored top and bottom include the system insets, and the
 * public getters subtract them back out.
 */
package com.android.launcher.layoutparam

import android.graphics.Point
import android.graphics.Rect
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DebugLogHelper
import com.android.common.util.ScreenUtils
import com.android.launcher.UiConfig
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.OplusInvariantDeviceProfile
import com.android.launcher3.R
import com.android.launcher3.ResourceUtils
import mathutil.AlphaRounder
import java.io.PrintWriter

class WorkspaceParam(
    config: ConfigParam,
    val inv: OplusInvariantDeviceProfile
) : Param(config) {

    /**
     * Free height left above the workspace once the top inset is removed, as set by
     * updatePaddingTopByHeightExtra.
     */
    var heightExtra = 0
        private set
    /**
     * Starts as the profile's cell layout height converted to px, then is replaced by the height
     * measured from rows and cells in updatePaddingTopAndBottom.
     */
    var mWorkspaceHeightPx = 0

    var mWorkspacePaddingBottomAdjustment =
        mConfig.context.resources.getDimensionPixelSize(R.dimen.workspace_padding_top_adjustment)
    var mWorkspacePaddingBottomWithNaviBarAdjustment =
        mConfig.context.resources.getDimensionPixelSize(R.dimen.workspace_padding_top_adjustment_has_navigation_bar)

    /**
     * Space below the workspace, insets included. Both computePaddingBottom and
     * getOldPaddingBottom write it, so it holds whichever of them ran last.
     */
    private var mWorkspacePaddingBottomWithNaviBar = 0

    /**
     * Current padding. Left and right are set at construction; top and bottom are stored
     * inset-inclusive.
     */
    private val mViewParam = ViewParam()

    /**
     * Padding for the "old" layout, computed entirely in init.
     */
    private val mOldViewParam: ViewParam

    val workspaceCellPaddingXPx =
        ResourceUtils.pxFromDp(inv.gridCellPadding, mConfig.metrics)

    /**
     * Parsed from a string resource, so a non-numeric value throws NumberFormatException during
     * construction.
     */
    val workspaceTopPercentage =
        mConfig.context.resources.getString(R.string.workspaceTopPercentage).toFloat()

    /**
     * Property initializers above run before this block. Inside it, the order matters:
     * buildWorkspacePara must set mWorkspaceHeightPx before getOldPaddingBottom reads it.
     */
    init {
        mOldViewParam = ViewParam()
        buildWorkspacePara(inv)
        buildPaddingPara()
        buildOldPaddingPara(inv)
    }

    private fun buildOldPaddingPara(inv: OplusInvariantDeviceProfile) {
        // Top is set before bottom because getOldPaddingBottom derives the bottom from this top
        // value.
        mOldViewParam.mPadding.top = getOldPaddingTop(inv)
        mOldViewParam.mPadding.left = getOldPaddingLeft()
        mOldViewParam.mPadding.right = getOldPaddingRight()
        mOldViewParam.mPadding.bottom = getOldPaddingBottom(inv)
    }

    private fun buildPaddingPara() {
        mViewParam.mPadding.left = computePaddingLeft()
        // Right padding mirrors left, so the workspace is horizontally symmetric.
        mViewParam.mPadding.right = mViewParam.mPadding.left
    }

    private fun buildWorkspacePara(inv: OplusInvariantDeviceProfile) {
        mWorkspaceHeightPx = ResourceUtils.pxFromDp(
            inv.mCellLayoutHeightDp, mConfig.info.metrics
        )
    }

    /**
     * Takes whatever height is left below the top padding and the workspace. For example, heightPx
     * 2400, top 280 and workspace 1540 give 580.
     */
    private fun computePaddingBottom(inv: OplusInvariantDeviceProfile): Int {
        mWorkspacePaddingBottomWithNaviBar =
            mConfig.heightPx - mViewParam.mPadding.top - mWorkspaceHeightPx
        return mWorkspacePaddingBottomWithNaviBar
    }

    private fun computePaddingLeft(
        numColumns: Int = mConfig.numColumns,
        numRows: Int = mConfig.numRows,
        isLandScape: Boolean = mConfig.widthPx > mConfig.heightPx,
        isExpanded: Boolean = mConfig.isTwoPanels
    ): Int {
        // The fold-screen check comes first, so a foldable device uses the fold dimensions even if
        // it also reports itself as a tablet.
        return when {
            AppFeatureUtils.isFoldScreen() -> getFoldScreenPaddingLeft(
                mConfig, numColumns, numRows, isLandScape, isExpanded
            )
            ScreenUtils.isTablet() -> getTabletPaddingLeft(
                mConfig, numColumns, numRows, isLandScape
            )
            else -> getRegularPaddingLeft(
                mConfig, numColumns, numRows, isLandScape
            )
        }
    }

    private fun computePaddingTop(inv: OplusInvariantDeviceProfile): Int {
        var paddingTopPx = ResourceUtils.pxFromDp(
            inv.workspacePaddingTop, mConfig.info.metrics
        )
        if (mConfig.isMultiWindowMode) {
            paddingTopPx += mConfig.res.getDimensionPixelSize(
                R.dimen.cell_layout_padding_top_multiwindow
            )
        }
        return paddingTopPx
    }

    private fun getFoldScreenPaddingLeft(
        config: ConfigParam,
        numColumns: Int,
        numRows: Int,
        isLandScape: Boolean,
        isExpanded: Boolean
    ): Int {
        // WhiteSwan takes precedence over the column count. Any column count other than 4 falls
        // through to the 5-column dimension.
        return if (isExpanded) {
            if (isLandScape) {
                if (UiConfig.isWhiteSwan()) {
                    config.res.getDimensionPixelSize(
                        R.dimen.oplusLayoutWorkspacePaddingHorFoldScreenLandScapeWhiteSwanDp
                    )
                } else if (numColumns == 4) {
                    config.res.getDimensionPixelSize(
                        R.dimen.oplusLayoutWorkspacePaddingHorFoldScreenLandScape4colDp
                    )
                } else {
                    config.res.getDimensionPixelSize(
                        R.dimen.oplusLayoutWorkspacePaddingHorFoldScreenLandScape5colDp
                    )
                }
            } else {
                if (UiConfig.isWhiteSwan()) {
                    config.res.getDimensionPixelSize(
                        R.dimen.oplusLayoutWorkspacePaddingHorFoldScreenPortraitWhiteSwanDp
                    )
                } else if (numColumns == 4) {
                    config.res.getDimensionPixelSize(
                        R.dimen.oplusLayoutWorkspacePaddingHorFoldScreenPortrait4colDp
                    )
                } else {
                    config.res.getDimensionPixelSize(
                        R.dimen.oplusLayoutWorkspacePaddingHorFoldScreenPortrait5colDp
                    )
                }
            }
        } else {
            if (UiConfig.isWhiteSwan()) {
                config.res.getDimensionPixelSize(
                    R.dimen.oplusLayoutWorkspacePaddingHorFoldScreenFoldedWhiteSwanDp
                )
            } else if (numColumns == 4) {
                config.res.getDimensionPixelSize(
                    R.dimen.oplusLayoutWorkspacePaddingHorFoldScreenFolded4colDp
                )
            } else {
                config.res.getDimensionPixelSize(
                    R.dimen.oplusLayoutWorkspacePaddingHorFoldScreenFolded5colDp
                )
            }
        }
    }

    private fun getOldPaddingBottom(inv: OplusInvariantDeviceProfile): Int {
        mWorkspacePaddingBottomWithNaviBar =
            mConfig.heightPx - mOldViewParam.mPadding.top - mWorkspaceHeightPx
        return mWorkspacePaddingBottomWithNaviBar
    }

    /**
     * Uses the config's profile (mConfig.inv) rather than the constructor's inv.
     */
    fun getOldPaddingLeft(numColumns: Int = mConfig.numColumns): Int {
        return getOldPaddingLeft(mConfig.inv, numColumns)
    }

    /**
     * Delegates to the same left computation, so the old right padding always equals the old left
     * padding.
     */
    fun getOldPaddingRight(numColumns: Int = mConfig.numColumns): Int {
        return getOldPaddingLeft(mConfig.inv, numColumns)
    }

    /**
     * Converts the profile's top padding from dp to px and adds extra room when in multi-window
     * mode.
     */
    private fun getOldPaddingTop(inv: OplusInvariantDeviceProfile): Int {
        var paddingTopPx = ResourceUtils.pxFromDp(
            inv.workspacePaddingTop, mConfig.info.metrics
        )
        if (mConfig.isMultiWindowMode) {
            paddingTopPx += mConfig.res.getDimensionPixelSize(
                R.dimen.cell_layout_padding_top_multiwindow
            )
        }
        return paddingTopPx
    }

    private fun getRegularPaddingLeft(
        config: ConfigParam,
        numColumns: Int,
        numRows: Int,
        isLandScape: Boolean
    ): Int {
        return config.res.getDimensionPixelSize(R.dimen.workspace_padding_left)
    }

    private fun getTabletPaddingLeft(
        config: ConfigParam,
        numColumns: Int,
        numRows: Int,
        isLandScape: Boolean
    ): Int {
        // Tablets take the padding from the profile's dp value instead of a resource dimension.
        return ResourceUtils.pxFromDp(
            config.inv.workspacePaddingLRDp, config.info.metrics
        )
    }

    // The top padding takes workspaceTopPercentage of the free height below the top inset.
    private fun updatePaddingTopByHeightExtra(extra: Int) {
        // Example: extra 460, insets.top 100, percentage 0.5 gives heightExtra 360 and a stored
        // top of 180 + 100 = 280. getPaddingTop then returns 180.
        heightExtra = extra - mConfig.insets.top
        mViewParam.mPadding.top =
            AlphaRounder.round((extra - mConfig.insets.top) * workspaceTopPercentage) +
                    mConfig.insets.top
    }

    /**
     * Left and right are printed directly, while top and bottom go through
     * DebugLogHelper.printPrefixed. All four are shown in both px and dp via pxToDpStr.
     */
    fun dump(prefix: String, writer: PrintWriter) {
        writer.println(
            prefix + pxToDpStr("workspacePadding.left", getPaddingLeft())
        )
        DebugLogHelper.printPrefixed(
            prefix, pxToDpStr("workspacePadding.top", getPaddingTop()), writer
        )
        writer.println(
            prefix + pxToDpStr("workspacePadding.right", getPaddingRight())
        )
        DebugLogHelper.printPrefixed(
            prefix, pxToDpStr("workspacePadding.bottom", getPaddingBottom()), writer
        )
    }

    /**
     * Returns the last bottom value computed by either the current or the old path, with insets
     * still included.
     */
    fun getPaddingBottomWithNavBar(): Int {
        return mWorkspacePaddingBottomWithNaviBar
    }

    fun getPadding(): Rect {
        return Rect(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom())
    }

    fun getPaddingBottom(): Int {
        // Subtracts the inset that the stored bottom value includes.
        return mViewParam.mPadding.bottom - mConfig.insets.bottom
    }

    fun getPaddingTop(): Int {
        return mViewParam.mPadding.top - mConfig.insets.top
    }

    fun toShortString(): String {
        return "workspacePadding=${mViewParam.mPadding}"
    }

    fun updatePaddingTopAndBottom(
        hotseat: HotseatParam,
        pageIndicator: PageIndicatorParam,
        cellLayout: CellLayoutParam
    ) {
        // Example: 6 rows of 250px with 20px cell padding above and below give a workspace height
        // of 1540.
        val workspaceHeightPx = mConfig.numRows * cellLayout.cellHeightPx +
                cellLayout.getPaddingTop() + cellLayout.getPaddingBottom()
        mWorkspaceHeightPx = workspaceHeightPx
        // The free height is the screen minus the workspace, hotseat, page indicator and hotseat
        // bottom margin. For example, 2400 - 1540 - 300 - 40 - 60 = 460.
        updatePaddingTopByHeightExtra(
            (mConfig.heightPx - workspaceHeightPx - hotseat.hotseatBarSizePx -
                    pageIndicator.workspacePageIndicatorHeight - hotseat.getMarginBottom())
        )
        // Runs after the top is updated, because the bottom is derived from the new top and the
        // new workspace height.
        mViewParam.mPadding.bottom = computePaddingBottom(mConfig.inv)
    }

    private fun getOldPaddingLeft(
        inv: OplusInvariantDeviceProfile,
        numColumns: Int = UiConfig.getCols()
    ): Int {
        var paddingLRPx = ResourceUtils.pxFromDp(
            inv.mOldWorkspacePaddingLRDp, mConfig.info.metrics
        )
        // Column-specific values apply only on devices that are not large-display and are not in
        // simple mode. There, 3 and 5 columns read integer dp resources, and any other count keeps
        // the profile's mOldWorkspacePaddingLRDp.
        if (!ScreenUtils.isLargeDisplayDevice() &&
            !LauncherModeManager.getInstance().isInSimpleMode
        ) {
            paddingLRPx = when (numColumns) {
                3 -> ResourceUtils.pxFromDp(
                    mConfig.res.getInteger(R.integer.oplusOldLayoutWorkspacePaddingHor3colDp),
                    mConfig.info.metrics
                )
                5 -> ResourceUtils.pxFromDp(
                    mConfig.res.getInteger(R.integer.oplusOldLayoutWorkspacePaddingHor5colDp),
                    mConfig.info.metrics
                )
                else -> paddingLRPx
            }
        }
        return paddingLRPx
    }

    @JvmOverloads
    fun getOldTotalWorkspacePadding(numColumns: Int = mConfig.numColumns): Point {
        // Only the horizontal part depends on numColumns. The vertical part comes from the old
        // padding fixed at construction.
        return Point(
            getOldPaddingLeft(numColumns) + getOldPaddingRight(numColumns),
            getOldPaddingTop() + getOldPaddingBottom()
        )
    }

    @JvmOverloads
    fun getPaddingLeft(
        numColumns: Int = mConfig.numColumns,
        numRows: Int = mConfig.numRows,
        isLandScape: Boolean = mConfig.widthPx > mConfig.heightPx,
        isExpanded: Boolean = mConfig.isTwoPanels
    ): Int {
        // Returns the stored value when every argument matches the current config. Otherwise it
        // recomputes the padding for the requested layout without storing the result.
        return if (numColumns == mConfig.numColumns && numRows == mConfig.numRows &&
            isLandScape == (mConfig.widthPx > mConfig.heightPx) && isExpanded == mConfig.isTwoPanels
        ) {
            mViewParam.mPadding.left
        } else {
            computePaddingLeft(numColumns, numRows, isLandScape, isExpanded)
        }
    }

    @JvmOverloads
    fun getPaddingRight(
        numColumns: Int = mConfig.numColumns,
        numRows: Int = mConfig.numRows,
        isLandScape: Boolean = mConfig.widthPx > mConfig.heightPx,
        isExpanded: Boolean = mConfig.isTwoPanels
    ): Int {
        return if (numColumns == mConfig.numColumns && numRows == mConfig.numRows &&
            isLandScape == (mConfig.widthPx > mConfig.heightPx) && isExpanded == mConfig.isTwoPanels
        ) {
            mViewParam.mPadding.right
        } else {
            // The right padding is recomputed with the left-padding rule, matching the symmetric
            // value set in buildPaddingPara.
            computePaddingLeft(numColumns, numRows, isLandScape, isExpanded)
        }
    }

    @JvmOverloads
    fun getTotalWorkspacePadding(
        numColumns: Int = mConfig.numColumns,
        numRows: Int = mConfig.numRows,
        isLandScape: Boolean = mConfig.widthPx > mConfig.heightPx,
        isExpanded: Boolean = mConfig.isTwoPanels
    ): Point {
        // Only the horizontal sum varies with the arguments. Top and bottom always reflect the
        // current layout with insets removed.
        return Point(
            getPaddingLeft(numColumns, numRows, isLandScape, isExpanded) +
                    getPaddingRight(numColumns, numRows, isLandScape, isExpanded),
            getPaddingTop() + getPaddingBottom()
        )
    }

    private fun getOldPaddingTop(): Int {
        return mOldViewParam.mPadding.top - mConfig.insets.top
    }

    private fun getOldPaddingBottom(): Int {
        return mOldViewParam.mPadding.bottom - mConfig.insets.bottom
    }

    companion object {
        @JvmStatic
        fun hasLargeDisplayFeatures(config: ConfigParam): Boolean {
            // True for tablets, or for fold screens only while two panels are shown.
            return ScreenUtils.isTablet() ||
                (AppFeatureUtils.isFoldScreen() && config.isTwoPanels)
        }
    }
}

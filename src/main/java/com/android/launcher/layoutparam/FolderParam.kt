/*
 * Works out folder grid cell sizes from the icon sizes, the dp values in inv.folderDisplayOption,
 * dimension resources and the current screen configuration. The init block copies icon sizes,
 * computes the page indicator margin once, then calls updateAvailableFolderCellDimensions. That
 * call sizes cells at scale 1, measures how far the grid plus bottom panel overflow the available
 * width and height, and if needed recomputes them at a smaller scale. The mutable size fields are
 * shared state: updateFolderCellSize must set the padding fields before getFolderCellHeight reads
 * them, and icon sizes must be copied before any cell is sized.
 */
package com.android.launcher.layoutparam

import android.content.res.Resources
import android.graphics.Point
import com.android.common.config.ScreenInfo
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DebugLogHelper
import com.android.common.util.FontManager
import com.android.common.util.ScreenUtils
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.OplusInvariantDeviceProfile
import com.android.launcher3.R
import com.android.launcher3.ResourceUtils
import com.android.launcher3.util.DisplayController
import com.oplus.basecommon.log.LogUtils
import java.io.PrintWriter

class FolderParam(config: ConfigParam, inv: OplusInvariantDeviceProfile, icon: IconParam)
    : Param(config) {

    /**
     * Both paddings are fixed resource values and are not touched by scaling.
     */
    val folderContentPaddingLeftRight=mConfig.res.getDimensionPixelSize(R.dimen.folder_content_padding_left_right)
    val folderContentPaddingTop = mConfig.res.getDimensionPixelSize(R.dimen.folder_content_padding_top)
    /**
     * The border space comes from a dp value in inv and is the same on both axes of the Point
     * below.
     */
    val folderCellLayoutBorderSpaceOriginalPx: Int = ResourceUtils.pxFromDp(inv.folderBorderSpace, mConfig.metrics)
    val folderCellLayoutBorderSpacePx = Point(folderCellLayoutBorderSpaceOriginalPx, folderCellLayoutBorderSpaceOriginalPx)
    /**
     * These vars start at 0 and are overwritten by the init block and by each updateFolderCellSize
     * pass.
     */
    var folderIconSizePx = 0
    var folderCellWidthPx = 0
    var folderCellHeightPx = 0
    var folderChildIconSizePx = 0
    var folderChildTextSizePx = 0
    var mFolderChildIconPaddingTopPx = 0
    var folderChildDrawablePaddingPx = 0
    val folderIconOffsetYPx = 0

    /**
     * Kept so updateFolderIconSize can read the icon size again after construction.
     */
    private val mIcon = icon
    private val mNumFolderPreview: Int
    /**
     * Computed once in init, so a later configuration change does not update it here.
     */
    val mIndicatorActualMarginBottom : Int

    /**
     * Chooses the top padding in simple mode from the dp option times scale, otherwise reuses
     * folderChildDrawablePaddingPx set just before by updateFolderCellSize. Landscape splits the
     * height left after title, margins, paddings and indicator across the rows and ignores scale:
     * 1000 px available, 200 px of chrome, 4 rows gives 200 px per cell.
     */
    private fun getFolderCellHeight(scale: Float, res: Resources,
                                    inv: OplusInvariantDeviceProfile):Int{
        val folderChildIconPaddingTopPx = if (LauncherModeManager.getInstance().isInSimpleMode()) {
            (ResourceUtils.pxFromDp(inv.folderDisplayOption.folderChildIconPaddingTopDp.toFloat(),
                    mConfig.info.metrics) * scale).toInt()
        } else {
             folderChildDrawablePaddingPx
        }
        if(LogUtils.isLoggableDebug()){
            LogUtils.d(TAG,"folderCellWidthPx-HeightPx  folderChildIconPadding = $folderChildIconPaddingTopPx")
        }
        return if(mConfig.isLandscape){
            (res.getDimensionPixelSize(R.dimen.folder_title_height) + res.getDimensionPixelSize(R.dimen.folder_content_wrapper_margin_top) +
                    res.getDimensionPixelSize(R.dimen.folder_pageview_padding_top) +
                    res.getDimensionPixelSize(R.dimen.folder_pageview_padding_bottom) +
                    res.getDimensionPixelSize(R.dimen.workspace_page_indicator_height)).let { nonCellHeight ->
                        (mConfig.availableHeightPx - nonCellHeight) / inv.numFolderRows
                    }
        }else{
            // The tablet portrait case uses a fixed height resource, so scale does not affect it
            // either.
            if(AppFeatureUtils.isTablet()){
                mConfig.deviceProfileContext.resources.getDimensionPixelSize(R.dimen.folder_cell_fix_height_tablet)
            }else{
                (mFolderChildIconPaddingTopPx+folderChildIconSizePx+
                        folderChildIconPaddingTopPx)+2*res.getDimensionPixelSize(R.dimen.folder_content_text_normal_height)
            }
        }
    }

    /**
     * Subtracts the page margin from both sides, divides by the column count, then multiplies by
     * scale and truncates. With availableWidthPx 1080, a 40 px margin and 4 columns: (1080 - 80) /
     * 4 = 250, and scale 0.9 gives 225.
     */
    private fun getFolderCellWidth(scale: Float, res: Resources,
                                   inv: OplusInvariantDeviceProfile):Int = ((if(mConfig.isLandscape){
        ResourceUtils.pxFromDp(inv.folderDisplayOption.landscapeFolderPageMarginLRDp.toFloat(), mConfig.info.metrics)
    }else{
        ResourceUtils.pxFromDp(inv.folderDisplayOption.folderPageMarginLRDp.toFloat(), mConfig.info.metrics)
    }).let {
        // Tablets measure from the full widthPx; other devices use availableWidthPx.
        if (AppFeatureUtils.isTablet()) {
            LogUtils.toFile(TAG,"mConfig.widthPx = ${mConfig.widthPx},"+" workspacePaddingPx = $it,"
                    +" inv.numFolderColumns = ${inv.numFolderColumns}, scale = $scale")
            (mConfig.widthPx-it*2) / inv.numFolderColumns
        }else{
            LogUtils.toFile(TAG,"mConfig.availableWidthPx = ${mConfig.availableWidthPx}, workspacePaddingPx = $it,"
                    +" inv.numFolderColumns = ${inv.numFolderColumns}, scale = $scale")
            (mConfig.availableWidthPx-it*2) / inv.numFolderColumns
        }
    }*scale).toInt()

    /**
     * On a large display outside multi-window, the navigation bar height is subtracted from the
     * base margin, so the result can go below zero when the bar is taller than the margin.
     */
    private fun getFolderIndicatorMargin():Int {
        return if (ScreenUtils.isLargeDisplayDevice() && !mConfig.isMultiWindowMode) {
            (ScreenInfo.getNavigationBarHeight(mConfig.context, true).let {
                mConfig.res.getDimensionPixelSize(R.dimen.folder_page_indicator_margin_bottom) -
                        it
            }
                    )
        } else {
            // Only a folded screen in multi-window portrait takes the special resource; every
            // other case takes the base margin.
            if(ScreenUtils.isFoldScreenFolded() && mConfig.isMultiWindowMode && !mConfig.isLandscape){
                mConfig.res.getDimensionPixelSize(R.dimen.folder_page_indicator_margin_bottom_multiWindow_foldscreen)
            }else{
                mConfig.res.getDimensionPixelSize(R.dimen.folder_page_indicator_margin_bottom)
            }
        }
    }

    /**
     * The icon sizes must be set before the last call, because the portrait phone cell height
     * reads folderChildIconSizePx.
     */
    init {
        folderIconSizePx = icon.iconSizePx
        folderChildIconSizePx = icon.iconSizePx
        folderChildTextSizePx = icon.iconTextSizePx
        mNumFolderPreview = inv.numFolderPreview
        mIndicatorActualMarginBottom = getFolderIndicatorMargin()
        updateAvailableFolderCellDimensions(inv)
    }

    /**
     * Width is computed first, but the two are independent; both depend on the paddings already
     * set by the caller.
     */
    private fun updateFolderCell(scale: Float, res: Resources,
                                 inv: OplusInvariantDeviceProfile){
        folderCellWidthPx = getFolderCellWidth(scale,res,inv)
        folderCellHeightPx = getFolderCellHeight(scale,res,inv)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "folderCellWidthPx-HeightPx ${folderCellWidthPx}-$folderCellHeightPx, folderChildIconSizePx = $folderChildIconSizePx, folderChildDrawablePaddingPx = $folderChildDrawablePaddingPx, mTextScalePos = ${if (ScreenUtils.isLargeDisplayDevice()) FontManager.get(mConfig.deviceProfileContext).textScalePosForFolderTextHeight else FontManager.get(mConfig.deviceProfileContext).mTextScalePos}, hasNavigationBar = ${DisplayController.hasNavigationBar()}")
        }
    }

    /**
     * Paddings are dp times scale, truncated to Int, and must be set before updateFolderCell,
     * which reads them.
     */
    private fun updateFolderCellSize(scale: Float, res: Resources,
                                     inv: OplusInvariantDeviceProfile){
        mFolderChildIconPaddingTopPx = (ResourceUtils.pxFromDp(inv.folderDisplayOption.folderChildIconPaddingTopDp.toFloat(),
                mConfig.info.metrics) * scale).toInt()
        folderChildDrawablePaddingPx = (ResourceUtils.pxFromDp(inv.folderDisplayOption.iconDrawablePaddingDp.toFloat(),
                mConfig.info.metrics) * scale).toInt()

        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "scale = $scale, inv.folderDisplayOption = ${inv.folderDisplayOption}, mConfig.info.metrics = ${mConfig.info.metrics}")
        }
        updateFolderCell(scale,res,inv)
    }

    fun dump(prefix: String, writer: PrintWriter) {
        DebugLogHelper.b(prefix, pxToDpStr("folderIconSizePx",folderIconSizePx), writer)
        DebugLogHelper.b(prefix, pxToDpStr("folderCellWidthPx",folderCellWidthPx), writer)
        DebugLogHelper.b(prefix, pxToDpStr("folderCellHeightPx",folderCellHeightPx), writer)
        DebugLogHelper.b(prefix, pxToDpStr("folderChildIconSizePx",folderChildIconSizePx), writer)
        DebugLogHelper.b(prefix, pxToDpStr("folderChildTextSizePx",folderChildTextSizePx), writer)
        DebugLogHelper.b(prefix, pxToDpStr("folderChildDrawablePaddingPx",folderChildDrawablePaddingPx), writer)
        DebugLogHelper.b(prefix, pxToDpStr("folderCellLayoutBorderSpaceOriginalPx",folderCellLayoutBorderSpaceOriginalPx), writer)
        DebugLogHelper.b(prefix, pxToDpStr("folderCellLayoutBorderSpacePx Horizontal",folderCellLayoutBorderSpacePx.x), writer)
        DebugLogHelper.b(prefix, pxToDpStr("folderCellLayoutBorderSpacePx Vertical",folderCellLayoutBorderSpacePx.y), writer)
    }

    /**
     * May be called again with a new inv; it recomputes every cell field from scratch instead of
     * building on earlier values.
     */
    fun updateAvailableFolderCellDimensions(inv: OplusInvariantDeviceProfile) {
        val res = mConfig.res
        updateFolderCellSize(1f, res, inv)
        // The label height is the default bottom panel size, replaced by the ext value whenever
        // ext exists.
        var folderBottomPanelSize = res.getDimensionPixelSize(R.dimen.folder_label_height)

        val ext = mConfig.ext
        if(ext != null){
            folderBottomPanelSize = ext.getFolderBottomPanelSize(
                    mConfig.isMultiWindowMode, mConfig.isLandscape, res)
        }

        val scaleXY = injectUpdateAvailableFolderCellDimensions(folderBottomPanelSize,inv)
        // The tighter axis decides: scaleX 0.95 and scaleY 0.9 give 0.9 for both dimensions.
        val scale = Math.min(scaleXY[0], scaleXY[1])
        // Sizes only ever shrink; a scale of 1 or more keeps the scale-1 pass.
        if(scale < 1f) {
            // A null ext makes this test false, so the second pass still runs; only an ext that
            // answers false keeps the unscaled sizes.
            if (ext?.needUpdateFolderCellSize() == false) {
                return
            }
            updateFolderCellSize(scale, res, inv)
        }
    }

    /**
     * Refreshes only the folder icon size; child icon sizes and cell sizes keep their earlier
     * values.
     */
    fun updateFolderIconSize() {
        folderIconSizePx = mIcon.iconSizePx
    }

    /**
     * Returns the factor by which each axis must shrink to fit, as scaleX then scaleY. With 1800
     * px available height, 400 px cells, 4 rows and a 200 px panel, scaleY is 1800 / 1800 = 1.0.
     */
    private fun injectUpdateAvailableFolderCellDimensions(folderBottomPanelSize : Int,
                                                          inv: OplusInvariantDeviceProfile): FloatArray {
        val totalHeightNeeded: Float = (folderCellHeightPx * inv.numFolderRows + folderBottomPanelSize).toFloat()
        val scaleY: Float = mConfig.availableHeightPx.toFloat() / totalHeightNeeded
        val totalWidthNeeded: Float = (folderCellWidthPx * inv.numFolderColumns).toFloat()
        // Width uses the full widthPx minus the orientation's margin on both sides, even on
        // devices where getFolderCellWidth measured from availableWidthPx.
        val scaleX: Float = (
                if (mConfig.isLandscape) {
                    (mConfig.widthPx - ResourceUtils.pxFromDp(inv.folderDisplayOption.landscapeFolderPageMarginLRDp.toFloat(),
                        mConfig.info.metrics)*2) / totalWidthNeeded
                } else {
                    (mConfig.widthPx - ResourceUtils.pxFromDp(inv.folderDisplayOption.folderPageMarginLRDp.toFloat(),
                        mConfig.info.metrics)*2) / totalWidthNeeded
                }
                )
        LogUtils.toFile(TAG,"injectUpdateAvailableFolderCellDimensions, folderCellHeightPx = $folderCellHeightPx"+
                " inv.numFolderRows = ${inv.numFolderRows}, folderBottomPanelSize = $folderBottomPanelSize, "+
                "mConfig.availableHeightPx = ${mConfig.availableHeightPx}, scaleY = $scaleY, folderCellWidthPx = $folderCellWidthPx"+
                " inv.numFolderColumns = ${inv.numFolderColumns}, mConfig.isLandscape = ${mConfig.isLandscape}"+
                " mConfig.availableWidthPx = ${mConfig.availableWidthPx}, mConfig.info.metrics = ${mConfig.info.metrics}"+
                " inv.folderDisplayOption.landscapeFolderPageMarginLRDp = ${inv.folderDisplayOption.landscapeFolderPageMarginLRDp}"+
                " inv.folderDisplayOption.folderPageMarginLRDp = ${inv.folderDisplayOption.folderPageMarginLRDp}, scaleX = $scaleX")
        return floatArrayOf(scaleX, scaleY)
    }

    companion object {
        const val TAG = "FolderParam"
    }

}

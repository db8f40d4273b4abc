/*
 * Places the preview sub-icons of a taskbar folder icon on a square grid whose column count comes
 * from the folder's previewColumn. init computes the baseline icon size, outer padding and the gap
 * around each sub-icon so they exactly fill the available space. computePreviewItemDrawingParams
 * then turns an item index into a row, a column and a pixel offset from those values.
 */
package com.android.launcher3.folder.taskbar

import android.content.Context
import com.android.launcher.CellLayoutHelper
import com.android.launcher3.folder.OplusClippedFolderIconLayoutRule
import com.android.launcher3.folder.PreviewItemDrawingParams
import com.android.launcher3.folder.big.SizeSpacingConfig
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.taskbar.TaskbarActivityContext
import com.android.launcher3.views.ActivityContext
import com.oplus.basecommon.log.LogUtils

class TaskBarFolderIconLayoutRule(info: FolderInfo) : OplusClippedFolderIconLayoutRule(info) {

    override fun computePreviewItemDrawingParams(
        index: Int,
        curNumItems: Int,
        params: PreviewItemDrawingParams?
    ): PreviewItemDrawingParams {
        // Items fill row by row, so with 2 columns index 3 is row 1, and its column index 1 goes
        // through invertCellX with the RTL flag.
        val row: Int = index / mInfo.mFolderMaxColOrRow
        val col = CellLayoutHelper.invertCellX(
            mInfo.mFolderMaxColOrRow,
            index % mInfo.mFolderMaxColOrRow,
            1,
            mIsRtl
        )

        val totalScale = mBaselineIconScale

        val numItemsInColum = 2
        // Each cell spans the icon plus a gap on both sides, e.g. icon 30, gap 6.67, padding 6.67
        // and offset 0 put column 1 at 43.33 + 6.67 + 6.67 = 56.67.
        val transX = (mBaselineIconSize + numItemsInColum * mPreviewSubIconGap) * col +
                mPreviewPadding +
                mPreviewSubIconGap + mBasePreviewOffsetX

        val transY = ((mBaselineIconSize + numItemsInColum * mPreviewSubIconGap) * row +
                mPreviewPadding + mPreviewSubIconGap + mBasePreviewOffsetY)

        if (LogUtils.isLoggableDebug()) {
            val debugInfo = "computePreviewItemDrawingParams: row = $row" +
                    ", col = $col " +
                    ", transX = $transX" +
                    ", transY = $transY" +
                    ", mPreviewPadding = $mPreviewPadding" +
                    ", mBaselineIconSize = $mBaselineIconSize" +
                    ", mPreviewSubIconGap = $mPreviewSubIconGap" +
                    ", mBaselineIconScale = $mBaselineIconScale"
            LogUtils.d("Taskbar", TAG, debugInfo)
        }
        // A passed-in params object is updated and returned instead of allocating a new one.
        return if (params == null) {
            PreviewItemDrawingParams(index, transX, transY, totalScale)
        } else {
            params.update(index, transX, transY, totalScale)
            params
        }
    }

    override fun init(
        context: Context,
        availableSpace: IntArray,
        basePreviewOffset: IntArray,
        intrinsicIconSize: Float,
        rtl: Boolean
    ) {
        mBasePreviewOffsetX = basePreviewOffset[0]
        mBasePreviewOffsetY = basePreviewOffset[1]

        init(availableSpace[0], intrinsicIconSize, rtl)

        // Must be set before the size math below, which uses it as the column count.
        mInfo.mFolderMaxColOrRow = mInfo.previewColumn

        val activity = ActivityContext.lookupContextNoThrow(context) as TaskbarActivityContext?
        val gridSize = activity?.deviceProfile
        mSizeConfig = gridSize?.mWidgetSizeConfig

        mBaselineIconSize = SizeSpacingConfig.SMALL_FOLDER_ICON_SCALE_FACTOR * mAvailableSpace
        mBaselineIconScale = SizeSpacingConfig.SMALL_FOLDER_ICON_SCALE_FACTOR
        // Without a taskbar context or size config the padding divisor falls back to 6.
        val spacingFactor = mSizeConfig?.getContentPaddingFactor(1, 1, false, true) ?: 6f
        // Padding is the space left after the icons divided by spacingFactor, e.g. 100 px with two
        // 30 px icons and factor 6 gives 40 / 6 ≈ 6.67.
        mPreviewPadding = (mAvailableSpace - mInfo.mFolderMaxColOrRow * mBaselineIconSize * 1f) / spacingFactor
        mPreviewContentSpace = (mAvailableSpace - 2 * mPreviewPadding).toInt()
        // The remainder is split into two gaps per column, so padding, icons and gaps add back to
        // the full width: 2·6.67 + 60 + 4·6.67 = 100.
        mPreviewSubIconGap =
            (mAvailableSpace - mPreviewPadding * 2f - mInfo.mFolderMaxColOrRow * mBaselineIconSize) / (2 * mInfo.mFolderMaxColOrRow)
        if (LogUtils.isLoggableDebug()) {
            val debugInfo = "init TaskBarFolderIconLayoutRule: " +
                    "mIconSize is : $mIconSize" +
                    "mPreviewContentSpace is :" + mPreviewContentSpace +
                    " mBaselineIconSize is :" + mBaselineIconSize +
                    "mBaselineIconScale is :" + mBaselineIconScale
            LogUtils.d("Taskbar", TAG, debugInfo)
        }
    }

    companion object {
        private const val TAG = "TaskBarFolderIconLayoutRule"
        private const val COUNT_A = 6f
    }
}

/*
 * Places folder preview icons on a grid of equal cells, each one icon wide plus a gap on both
 * sides, and supplies matching geometry for the folder animation. init must run first: from the
 * device profile's widget size config it sets the icon size, scale, paddings and gaps. It also
 * keeps a snapshot of the last stable layout so that the icon size can be interpolated while the
 * available space changes. computePreviewItemDrawingParams and getFolderAnimParma then read those
 * fields, shifted by animOffsetX and animOffsetY.
 */
package com.android.launcher3.folder.big

import android.content.Context

import com.android.common.util.ScreenUtils
import com.android.launcher.CellLayoutHelper
import com.android.launcher3.BaseActivity
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.BubbleTextView
import com.android.launcher3.CellLayout
import com.android.launcher3.Utilities
import com.android.launcher3.folder.OplusClippedFolderIconLayoutRule
import com.android.launcher3.folder.OplusFolderAnimationManager
import com.android.launcher3.folder.PreviewItemDrawingParams

/**
 * Lays out the folder preview items in a grid of equally spaced cells.
 */
class BigFolderIconLayoutRule : OplusClippedFolderIconLayoutRule() {
    companion object {
        private const val TAG = "BigFolderIconLayoutRule"
    }
    /**
     * Added to every preview position and to the animation padding, so these offsets shift the
     * whole grid.
     */
    var animOffsetX = 0f
    var animOffsetY = 0f
    private var availableSpaceX = 0
    private var availableSpaceY = 0
    var mSizeConfig: SizeSpacingConfig? = null
    var mStackedBaselineSubIconScale = 0f
    var mStackedBaselineSubIconSize = 0f
    var mStackedBaselineSubIconRealSize = 0f
    var mStackedPreviewSubIconGap = 0f
    var mPreviewPaddingX = 0f
    var mPreviewPaddingY = 0f
    var mPreviewSubIconGapX = 0f
    var mPreviewSubIconGapY = 0f
    /**
     * These fields hold a snapshot from the last init call that took the non-interpolating branch.
     * Zero means no snapshot has been taken yet.
     */
    private var mLastStableAvailableSpaceX = 0
    private var mLastStableIconSize = 0
    private var mLastBgPaddingHorizontal = 0

    override fun getStyleBoundOffset(): Float {
        return 0f
    }

    override fun computePreviewItemDrawingParams(
        index: Int,
        totalSize: Int,
        outParams: PreviewItemDrawingParams?
    ): PreviewItemDrawingParams {
        // Gets the column from the index and passes it through invertCellX together with mIsRtl.
        // The row advances once every sMaxColsInPreview items.
        val col = CellLayoutHelper.invertCellX(sMaxColsInPreview, index % sMaxColsInPreview, 1, mIsRtl)
        val row = index / sMaxColsInPreview
        // Cell pitch is icon plus two gaps. Example: padding 20, gap 13.33, icon 60 puts column 0
        // at 33.33 and column 1 at 120.
        val transX: Float = (2 * mPreviewSubIconGapX + mBaselineIconSize) * col + mPreviewPaddingX + mPreviewSubIconGapX + animOffsetX
        val transY: Float = (2 * mPreviewSubIconGapY + mBaselineIconSize) * row + mPreviewPaddingY + mPreviewSubIconGapY + animOffsetY
        val scale: Float = mBaselineIconScale
        if (outParams == null) {
            return PreviewItemDrawingParams(transX, transY, scale)
        }
        // skipGetDrawable is set true only when the computed position differs from the one already
        // stored.
        outParams.skipGetDrawable = !(outParams.transX == transX && outParams.transY == transY)
        outParams.update(transX, transY, scale)
        return outParams
    }

    override fun getFolderAnimParma(
        bubbleTextView: BubbleTextView,
        index: Int
    ): OplusFolderAnimationManager.AnimParam {
        // Uses the same padding and cell pitch as computePreviewItemDrawingParams, so animated
        // items line up with the preview grid.
        val animParam = OplusFolderAnimationManager.AnimParam()
        animParam.folderIconPaddingX = mPreviewPaddingX + mPreviewSubIconGapX + animOffsetX
        animParam.folderIconPaddingY = mPreviewPaddingY + mPreviewSubIconGapY + animOffsetY
        animParam.previewItemWidthWithGap =
            mBaselineIconSize + 2 * mPreviewSubIconGapX
        animParam.previewItemHeightWithGap =
            mBaselineIconSize + 2 * mPreviewSubIconGapY
        animParam.scale = mBaselineIconScale
        // The cast throws if the view is not laid out by a CellLayout.
        val layoutParams =
            bubbleTextView.layoutParams as CellLayout.LayoutParams
        animParam.bubbleTextViewColumn = layoutParams.cellX
        animParam.bubbleTextViewRow = layoutParams.cellY
        return animParam
    }

    fun init(context: Context, availableSpaceX: Int, availableSpaceY: Int, workspaceScale: Float, isRtl: Boolean) {
        // The superclass receives only the horizontal space. The vertical space is used below.
        super.init(context, availableSpaceX, workspaceScale, isRtl)

        val sizeConfig = (BaseActivity.fromContext<BaseDraggingActivity>(context).deviceProfile).mWidgetSizeConfig
        mSizeConfig = sizeConfig
        if (sizeConfig != null) {
            val availableSpaceWidthDp = if (sizeConfig.mIsLandscape) {
                sizeConfig.mCellWidth + sizeConfig.bubbleIconSize
            } else {
                2 * (sizeConfig.mCellWidth - sizeConfig.mBgPaddingHorizontal)
            }
            // Zero on the first call. Otherwise it combines the padding and width changes, e.g.
            // padding 10→12 and width 200→210 give |2·2+10| = 14.
            val spaceDelta = if (mLastStableAvailableSpaceX == 0) {
                0
            } else {
                Math.abs(2 * (sizeConfig.mBgPaddingHorizontal - mLastBgPaddingHorizontal) + (availableSpaceWidthDp - mLastStableAvailableSpaceX))
            }
            val iconUnitSize = sizeConfig.mIconUnitSize
            // Interpolation needs three things: a change since the snapshot, a stored size, and a
            // passed width that differs from the config width. The ratio is the distance of
            // availableSpaceX from the config width, divided by spaceDelta.
            if (spaceDelta != 0 && mLastStableIconSize != 0 && availableSpaceWidthDp != availableSpaceX) {
                // Interpolate the icon size while the space moves away from the last stable layout
                mBaselineIconSize = Utilities.mapRange(
                    Math.abs((availableSpaceWidthDp - availableSpaceX).toFloat() / spaceDelta),
                    iconUnitSize, mLastStableIconSize.toFloat()
                )
            } else {
                // Takes the config size and records a new stable snapshot.
                mBaselineIconSize = iconUnitSize
                mLastStableIconSize = iconUnitSize.toInt()
                mLastStableAvailableSpaceX = availableSpaceWidthDp
                mLastBgPaddingHorizontal = sizeConfig.mBgPaddingHorizontal
            }
            val baselineIconScaleRate = 1.0f
            // Expresses the icon size relative to the workspace icon, e.g. 60 / 120 gives 0.5.
            mBaselineIconScale = baselineIconScaleRate * this.mBaselineIconSize / sizeConfig.mWorkspaceIconSize
            mStackedBaselineSubIconSize = this.mBaselineIconSize / 2.0f - 2 * sizeConfig.mStackedIconPadding
            // Divides by the scale to recover the unscaled size of a stacked sub-icon.
            mStackedBaselineSubIconRealSize = (1.0f / this.mBaselineIconScale) * mStackedBaselineSubIconSize
            mStackedBaselineSubIconScale = (((baselineIconScaleRate * mStackedBaselineSubIconRealSize) / sizeConfig.mWorkspaceIconSize))
            mStackedPreviewSubIconGap = (sizeConfig.odp.mIconVisiableSizePx - mStackedBaselineSubIconRealSize * 2) / 4.0f
            mPreviewPaddingX = sizeConfig.mContentPaddingHorizontal
            mPreviewPaddingY = sizeConfig.mContentPaddingVertical
            // The formula fits three icons with six half-gaps. Example: (300 − 40 − 180) / 6 ≈
            // 13.33.
            mPreviewSubIconGapX = (availableSpaceX - 2 * sizeConfig.mContentPaddingHorizontal - 3 * mBaselineIconSize) / 6.0f

            // On wide tablets, part of the label height is also removed from the vertical space
            // before it is divided.
            if (ScreenUtils.isTabletInWideSize(context)) {
                mPreviewSubIconGapY =
                    ((availableSpaceY - (sizeConfig.mTextViewHeight - sizeConfig.mBgPaddingBottom
                            - sizeConfig.mContentPaddingVertical / 2.0f) - 2 * sizeConfig.mContentPaddingVertical - 3 * mBaselineIconSize)
                            / 6.0f)
            } else {
                mPreviewSubIconGapY = (availableSpaceY - 2 * sizeConfig.mContentPaddingVertical - 3 * mBaselineIconSize) / 6.0f
            }

        }
        this.availableSpaceX = availableSpaceX
        this.availableSpaceY = availableSpaceY
    }

}

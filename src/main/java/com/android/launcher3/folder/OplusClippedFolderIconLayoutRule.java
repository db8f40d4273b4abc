/*
 * Places and scales the sub-icons of a folder's preview icon, building on
 * ClippedFolderIconLayoutRule. init must run first: it stores the base offset, runs the superclass
 * init with the width only, reads SizeSpacingConfig from the device profile, then fills either one
 * shared padding and gap (plain folders) or separate X/Y paddings and gaps (folders with extended
 * grids). computePreviewItemDrawingParams reads those fields to turn an item index into a row and
 * column, then into a translation and a scale. mAnimOffsetX/Y are public and shift only
 * extended-grid positions; if mSizeConfig is null, the size fields keep their earlier values.
 */
package com.android.launcher3.folder;

import android.content.Context;
import android.os.Debug;

import androidx.compose.runtime.JoinAndIntPairAppender;
import androidx.compose.ui.graphics.colorspace.LeftoverSplitter;
import androidx.compose.ui.platform.PairLogAndPreviewMath;
import androidx.recyclerview.widget.TwoValueLineStarter;

import com.android.common.util.FloatLogHelper;
import com.android.launcher.CellLayoutHelper;
import com.android.launcher.ViewLogHelper;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher3.BaseActivity;
import com.android.launcher3.folder.big.SizeSpacingConfig;
import com.android.launcher3.model.data.FolderInfo;
import com.oplus.basecommon.log.LogUtils;

import kotlin.Pair;

public class OplusClippedFolderIconLayoutRule extends ClippedFolderIconLayoutRule {
    private static final String TAG = "OplusClippedFolderIconLayoutRule";
    /**
     * Set only by the extended-grid init and read only by toString.
     */
    private int mAvailableSpaceX = 0;
    private int mAvailableSpaceY = 0;
    /**
     * Added through folderOffsetX/Y, so it moves extended-grid items only; the plain-folder path
     * never reads it.
     */
    public float mAnimOffsetX = 0.0f;
    public float mAnimOffsetY = 0.0f;
    /**
     * Content width inside both paddings, filled only on the plain-folder path.
     */
    protected int mPreviewContentSpace;
    public float mBaselineIconSize;
    /**
     * Half the space between neighbouring sub-icons in a plain folder: each icon has one such gap
     * on each side.
     */
    public float mPreviewSubIconGap;
    public float mPreviewPadding;
    public float mPreviewPaddingX = 0.0f;
    public float mPreviewPaddingY = 0.0f;
    public float mPreviewSubIconGapX = 0.0f;
    public float mPreviewSubIconGapY = 0.0f;
    /**
     * Added to every item position on both paths.
     */
    public int mBasePreviewOffsetX = 0;
    public int mBasePreviewOffsetY = 0;
    public SizeSpacingConfig mSizeConfig = null;
    /**
     * The stacked-icon values are computed in the extended-grid init but are not read anywhere
     * else in this class.
     */
    public float mStackedBaselineSubIconSize = 0.0f;
    public float mStackedBaselineSubIconRealSize = 0.0f;
    public float mStackedBaselineSubIconScale = 0.0f;
    public float mStackedPreviewSubIconGap = 0.0f;
    /**
     * When true, the highlight-grid placement in computePreviewItemDrawingParams is skipped and
     * items keep their plain grid cells.
     */
    public boolean mForbiddenHighLightGridRule = false;

    public OplusClippedFolderIconLayoutRule(FolderInfo info) {
        super(info);
    }

    public OplusClippedFolderIconLayoutRule() {
        super(null);
    }

    /**
     * Both arrays need at least two entries. The superclass init runs before the branch because
     * the plain-folder path reads the inherited mAvailableSpace and mBaselineIconScale.
     * mSizeConfig must also be set before the branch, since both branches read it.
     */
    public void init(Context context, int[] availableSpace, int[] basePreviewOffset, float availableScaleForText, boolean isCreatingUserFolder) {
        this.mBasePreviewOffsetX = basePreviewOffset[0];
        this.mBasePreviewOffsetY = basePreviewOffset[1];
        init(availableSpace[0], availableScaleForText, isCreatingUserFolder);
        this.mSizeConfig = BaseActivity.fromContext(context).getDeviceProfile().mWidgetSizeConfig;
        if (this.mInfo.hasExtendedGrids()) {
            initForIconWithExtendedGrids(context, availableSpace[0], availableSpace[1]);
        } else {
            initForDefaultIcon();
        }
    }

    private void initForDefaultIcon() {
        if (this.mSizeConfig != null) {
            // Simple mode overrides the configured scale with a fixed 0.35.
            this.mBaselineIconScale = SizeSpacingConfig.Companion.getSMALL_FOLDER_ICON_SCALE_FACTOR();
            if (LauncherModeManager.getInstance().isInSimpleMode()) {
                this.mBaselineIconScale = 0.35f;
            }
            this.mBaselineIconSize = this.mAvailableSpace * this.mBaselineIconScale;
            int numItemsInPreview = this.mInfo.getPreviewColumn();
            // Example: space 100, scale 0.3, so icons are 30 and two columns take 60; with a
            // padding factor of 4 the padding is 10.
            this.mPreviewPadding = (this.mAvailableSpace - (this.mBaselineIconSize * numItemsInPreview)) / this.mSizeConfig.getContentPaddingFactor(this.mInfo.getSpanX(), this.mInfo.getSpanY(), false, true);
            // Continuing the example: gap = (100 - 20 - 60) / 4 = 5, so the row reads
            // 10+5+30+5+5+30+5+10 = 100. With zero columns this float division gives infinity or
            // NaN rather than an exception.
            this.mPreviewSubIconGap = (this.mAvailableSpace - (this.mPreviewPadding * 2.0f) - (this.mBaselineIconSize * numItemsInPreview)) / (numItemsInPreview * 2);
            this.mPreviewContentSpace = (int) (this.mAvailableSpace - (this.mPreviewPadding * 2.0f));
        }
        if (LogUtils.isLoggableDebug()) {
            StringBuilder initInfo = new StringBuilder();
            initInfo.append("init FolderIconLayout: ");
            initInfo.append(super.toString());
            initInfo.append(", mIconSize=");
            initInfo.append(this.mIconSize);
            initInfo.append(", mPreviewContentSpace=");
            initInfo.append(this.mPreviewContentSpace);
            initInfo.append(", mBaselineIconSize=");
            initInfo.append(this.mBaselineIconSize);
            initInfo.append(", mBaselineIconScale=");
            initInfo.append(this.mBaselineIconScale);
            initInfo.append(", mAvailableSpace=");
            initInfo.append(this.mAvailableSpace);
            initInfo.append(", mPreviewPadding=");
            initInfo.append(this.mPreviewPadding);
            initInfo.append(", caller=");
            initInfo.append(Debug.getCallers(5));
            LogUtils.d("Folder", TAG, initInfo.toString());
        }
    }

    private void initForIconWithExtendedGrids(Context context, int availableSpaceX, int availableSpaceY) {
        float maxBottomForTextView;
        if (this.mSizeConfig != null) {
            // Unlike the plain path, the icon size comes from the cell size and span in the
            // config, and the scale is then derived from it relative to the bubble icon size.
            this.mBaselineIconSize = this.mSizeConfig.getPreviewIconSize(context, this.mSizeConfig.mCellWidth, this.mSizeConfig.mCellHeight, this.mInfo.getSpanX(), this.mInfo.getSpanY(), this.mInfo.isCurrentDisplayFourGrid(), true);
            this.mBaselineIconScale = this.mBaselineIconSize / this.mSizeConfig.getBubbleIconSize();
            SizeSpacingConfig sizeSpacingConfig = this.mSizeConfig;
            Pair<Integer, Integer> contentPadding = sizeSpacingConfig.getContentPadding(context, sizeSpacingConfig.mCellWidth, this.mSizeConfig.mCellHeight, this.mBaselineIconSize, this.mInfo.getSpanX(), this.mInfo.getSpanY(), this.mInfo.isCurrentDisplayFourGrid(), true);
            // A stacked sub-icon fills half the preview icon, less the stacked padding on both
            // sides. It is then mapped back to unscaled size by dividing by the scale, and
            // expressed relative to the workspace icon size.
            this.mStackedBaselineSubIconSize = (this.mBaselineIconSize / 2.0f) - (this.mSizeConfig.getMStackedIconPadding() * 2);
            this.mStackedBaselineSubIconRealSize = this.mStackedBaselineSubIconSize * (1.0f / this.mBaselineIconScale);
            this.mStackedBaselineSubIconScale = (this.mStackedBaselineSubIconRealSize / this.mSizeConfig.getMWorkspaceIconSize()) * 1.0f;
            float maxPaddingForStackedIcon = this.mSizeConfig.getBubbleIconSize();
            this.mStackedPreviewSubIconGap = LeftoverSplitter.leftoverPerPart(this.mStackedBaselineSubIconRealSize, 2.0f, maxPaddingForStackedIcon, 4.0f);
            this.mPreviewPaddingX = contentPadding.getFirst().intValue();
            this.mPreviewPaddingY = contentPadding.getSecond().intValue();
            int columnsInPreview = this.mInfo.getPreviewColumn();
            int rowsInPreview = this.mInfo.getPreviewRow();
            // Horizontal leftover split into two gaps per column. Example: width 200, padding 20,
            // three columns of 40 gives (200 - 40 - 120) / 6 ≈ 6.67.
            this.mPreviewSubIconGapX = (availableSpaceX - (this.mPreviewPaddingX * 2.0f) - (columnsInPreview * this.mBaselineIconSize)) / (columnsInPreview * 2);
            // When the folder name is drawn inside the background, the text height minus the
            // bottom background padding and half the vertical padding is taken from the vertical
            // leftover before it is split.
            if (SizeSpacingConfig.shouldShowFolderNameInBackground(context)) {
                // Leave room for the folder name drawn inside the background
                float maxBottomForTextView2 = this.mSizeConfig.getMTextViewHeight() - this.mSizeConfig.getMBgPaddingBottom() - (this.mPreviewPaddingY / 2.0f);
                maxBottomForTextView = ((availableSpaceY - (this.mPreviewPaddingY * 2.0f)) - (rowsInPreview * this.mBaselineIconSize)) - maxBottomForTextView2;
            } else {
                maxBottomForTextView = (availableSpaceY - (this.mPreviewPaddingY * 2.0f)) - (rowsInPreview * this.mBaselineIconSize);
            }
            // The same split as the horizontal gap: two gaps per preview row.
            this.mPreviewSubIconGapY = maxBottomForTextView / (rowsInPreview * 2);
        }
        // The space is recorded even when mSizeConfig is null, so toString still shows it.
        this.mAvailableSpaceX = availableSpaceX;
        this.mAvailableSpaceY = availableSpaceY;
    }

    /**
     * Returns {row, column} in row-major order, with the column passed through
     * CellLayoutHelper.invertCellX using mIsRtl. Example: index 5 with three columns gives row 1
     * and column 2 before that call. Zero columns returns {0, 0} instead of dividing by zero.
     */
    private int[] calculateRowAndCol(int index, int column) {
        if (column == 0) {
            return new int[]{0, 0};
        }
        return new int[]{index / column, CellLayoutHelper.invertCellX(column, index % column, 1, this.mIsRtl)};
    }

    /**
     * Extended-grid folders use the X/Y paddings, gaps and animation offsets; plain folders use
     * the single padding and gap. The result is written into the given params and that same object
     * is returned.
     */
    @Override
    public PreviewItemDrawingParams computePreviewItemDrawingParams(int index, int fromItemSize, PreviewItemDrawingParams params) {
        int row;
        int col;
        int col2;
        float x = params.transX;
        int maxColsInPreview = this.mInfo.getPreviewColumn();
        float scale = this.mBaselineIconScale;
        float transX = 0.0f;
        float transY = 0.0f;
        boolean hasExtendedGrids = this.mInfo.hasExtendedGrids();
        if (hasExtendedGrids) {
            int row2 = calculateRowAndCol(index, maxColsInPreview)[0];
            int col3 = calculateRowAndCol(index, maxColsInPreview)[1];
            // Cell stride times the column, plus the offset of the first cell. Example: gap 5 and
            // icon 30 give a stride of 40; padding 10 gives an offset of 15, so column 2 lands at
            // 95.
            transX = (col3 * folderBaseIconSizeX()) + folderOffsetX();
            transY = (row2 * folderBaseIconSizeY()) + folderOffsetY();
            // Highlight placement applies only while the folder holds no more than the stacked
            // maximum minus DEL_ICON_NUM items, and only when it has not been forbidden.
            if (this.mInfo.isCurrentDisplayHighLightGrid() && fromItemSize <= this.mInfo.getMaxPreviewIconWithStacked() - SizeSpacingConfig.DEL_ICON_NUM && !this.mForbiddenHighLightGridRule) {
                // The smaller of the two gaps is used so the enlarged first item fits on both
                // axes.
                float compatGap = this.mPreviewSubIconGapX < this.mPreviewSubIconGapY ? this.mPreviewSubIconGapX : this.mPreviewSubIconGapY;
                // Index 0 stays in the first cell for left-to-right layouts and moves one cell on
                // for RTL. Index 1 moves one cell, and every later index moves by DEL_ICON_NUM
                // cells.
                if (index == 0) {
                    if (!this.mIsRtl) {
                        col2 = 0;
                    } else {
                        col2 = 1;
                    }
                } else if (index == 1) {
                    col2 = 1;
                } else {
                    col2 = SizeSpacingConfig.DEL_ICON_NUM;
                }
                int index2 = index + col2;
                int row3 = calculateRowAndCol(index2, maxColsInPreview)[0];
                int col4 = calculateRowAndCol(index2, maxColsInPreview)[1];
                if (index == 0) {
                    // Only the first item grows. Example: gap 5 and icon 30 multiply the scale by
                    // 10/30 + 2 ≈ 2.33.
                    scale *= ((compatGap * 2.0f) / this.mBaselineIconSize) + 2.0f;
                }
                transX = folderOffsetX() + PairLogAndPreviewMath.a(compatGap, 2.0f, this.mBaselineIconSize, col4);
                transY = folderOffsetY() + PairLogAndPreviewMath.a(this.mPreviewSubIconGapY, 2.0f, this.mBaselineIconSize, row3);
                // Only the axis with the larger gap is passed through ViewLogHelper.lerp; the
                // other axis keeps its value from the previous two lines.
                if (this.mPreviewSubIconGapY > this.mPreviewSubIconGapX) {
                    transY = ViewLogHelper.lerp(this.mPreviewSubIconGapY, this.mPreviewSubIconGapX, 2.0f, transY);
                } else {
                    transX = ViewLogHelper.lerp(this.mPreviewSubIconGapX, this.mPreviewSubIconGapY, 2.0f, transX);
                }
                col = col4;
                row = row3;
            } else {
                col = col3;
                row = row2;
            }
            if (DEBUG) {
                StringBuilder builder = TwoValueLineStarter.startLine(maxColsInPreview, row, "computePreviewItemDrawingParams: maxColsInPreview=", ",row=", ",col=");
                JoinAndIntPairAppender.appendIntPair(col, index, ",index=", ",transX=", builder);
                FloatLogHelper.appendFloatPair(builder, transX, ",transY=", transY, ",mPreviewPadding=");
                builder.append(this.mPreviewPadding);
                builder.append(",mBaselineIconSize=");
                builder.append(this.mBaselineIconSize);
                builder.append(",mPreviewSubIconGapX=");
                builder.append(this.mPreviewSubIconGapX);
                builder.append(",mPreviewSubIconGapY=");
                builder.append(this.mPreviewSubIconGapY);
                builder.append(",animOffsetX=");
                builder.append(this.mAnimOffsetX);
                builder.append(",animOffsetY=");
                builder.append(this.mAnimOffsetY);
                builder.append(",mBaselineIconScale=");
                builder.append(this.mBaselineIconScale);
                builder.append(",cell:");
                builder.append(Debug.getCallers(10));
                LogUtils.d(TAG, builder.toString());
            }
        } else {
            // Indexes -2 and -3 are placed in the first column of a row just past, or just before,
            // the column count, which is used here as a row count.
            if (index == -2) {
                row = maxColsInPreview + 1;
                col = CellLayoutHelper.invertCellX(maxColsInPreview, 0 % maxColsInPreview, 1, this.mIsRtl);
            } else if (index == -3) {
                row = maxColsInPreview - 1;
                col = CellLayoutHelper.invertCellX(maxColsInPreview, 0 % maxColsInPreview, 1, this.mIsRtl);
            } else {
                // Integer division, so zero preview columns throws ArithmeticException on this
                // path.
                row = index / maxColsInPreview;
                col = CellLayoutHelper.invertCellX(maxColsInPreview, index % maxColsInPreview, 1, this.mIsRtl);
            }
            transX = PairLogAndPreviewMath.a(this.mPreviewSubIconGap, 2.0f, this.mBaselineIconSize, col) + this.mPreviewPadding + this.mPreviewSubIconGap + this.mBasePreviewOffsetX;
            // Row stride times the row, plus padding and one gap. Example: gap 5, icon 30, padding
            // 10 puts row 1 at 40 + 10 + 5 = 55, which matches the horizontal layout traced in
            // initForDefaultIcon.
            transY = ((2.0f * this.mPreviewSubIconGap + this.mBaselineIconSize) * row) + this.mPreviewPadding + this.mPreviewSubIconGap + this.mBasePreviewOffsetY;
        }
        if (hasExtendedGrids) {
            // Compares against the previous position before update overwrites it, so the flag is
            // true only when an extended-grid item moved; the plain path leaves the flag as it
            // was.
            params.skipGetDrawable = params.transX != transX || params.transY != transY;
        }
        params.update(index, transX, transY, scale);
        return params;
    }

    /**
     * Width of one extended-grid cell: the icon plus a gap on each side.
     */
    public float folderBaseIconSizeX() {
        return (this.mPreviewSubIconGapX * 2.0f) + this.mBaselineIconSize;
    }

    public float folderBaseIconSizeY() {
        return (this.mPreviewSubIconGapY * 2.0f) + this.mBaselineIconSize;
    }

    /**
     * Left edge of the first icon: padding and one gap, plus the animation and base offsets.
     */
    public float folderOffsetX() {
        return this.mPreviewPaddingX + this.mPreviewSubIconGapX + this.mAnimOffsetX + this.mBasePreviewOffsetX;
    }

    public float folderOffsetY() {
        return this.mPreviewPaddingY + this.mPreviewSubIconGapY + this.mAnimOffsetY + this.mBasePreviewOffsetY;
    }

    /**
     * Gives every position the baseline scale, without the enlargement that
     * computePreviewItemDrawingParams applies to the first highlight-grid item.
     */
    @Override
    public float scaleForItem(int itemPosition) {
        return this.mBaselineIconScale;
    }

    @Override
    public String toString() {
        StringBuilder components = new StringBuilder(super.toString());
        components.append(", mBaselineIconSize=");
        components.append(this.mBaselineIconSize);
        components.append(", mBaselineIconScale=");
        components.append(this.mBaselineIconScale);
        components.append(", mPreviewPadding=");
        components.append(this.mPreviewPadding);
        // The extended-grid fields are printed only for such folders; a null config prints empty
        // braces.
        if (this.mInfo.hasExtendedGrids()) {
            components.append(", mSizeConfig={");
            SizeSpacingConfig sizeSpacingConfig = this.mSizeConfig;
            components.append(sizeSpacingConfig != null ? sizeSpacingConfig.toString() : "");
            components.append("}, mPreviewPaddingX=");
            components.append(this.mPreviewPaddingX);
            components.append(", mPreviewPaddingY=");
            components.append(this.mPreviewPaddingY);
            components.append(", mPreviewSubIconGapX=");
            components.append(this.mPreviewSubIconGapX);
            components.append(", mPreviewSubIconGapY=");
            components.append(this.mPreviewSubIconGapY);
            components.append(", availableSpaceX=");
            components.append(this.mAvailableSpaceX);
            components.append(", availableSpaceY=");
            components.append(this.mAvailableSpaceY);
            components.append(", animOffsetX=");
            components.append(this.mAnimOffsetX);
            components.append(", animOffsetY=");
            components.append(this.mAnimOffsetY);
        }
        return components.toString();
    }
}

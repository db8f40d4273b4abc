/*
 * Computes where each preview icon of a folder icon is drawn, and at what scale. init must run
 * before any layout call, because it stores the available width, the icon size and the direction,
 * and derives one baseline scale from them. computePreviewItemDrawingParams lays items out row by
 * row on a grid with as many columns as the folder's preview columns, mirrored in right-to-left
 * layouts. The other lookups, for drops and for animation parameters, all go through it.
 */
package com.android.launcher3.folder;

import android.content.Context;

import com.android.launcher3.BaseActivity;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.model.data.FolderInfo;

/**
 * Places the preview items of a folder icon inside the icon's background: up to
 * {@link #MAX_NUM_ITEMS_IN_PREVIEW} items on a grid of the folder's preview columns, each scaled
 * from the intrinsic icon size to the baseline icon size.
 */
public class ClippedFolderIconLayoutRule {

    public static final int MAX_NUM_ITEMS_IN_PREVIEW = 4;
    /** Logs the computed drawing params of each preview item. */
    protected static final boolean DEBUG = false;
    /** Columns of the big folder's preview grid. */
    protected static int sMaxColsInPreview = 3;

    protected final FolderInfo mInfo;
    protected float mAvailableSpace;
    protected float mIconSize;
    protected boolean mIsRtl;
    public float mBaselineIconScale;
    /** Offset of the styled (visible) icon inside the icon bounds, from the device profile. */
    public float mStyleBoundOffset;

    public ClippedFolderIconLayoutRule(FolderInfo info) {
        mInfo = info;
    }

    /** Lays out for a background {@code availableSpace} wide and icons of {@code intrinsicIconSize}. */
    public void init(int availableSpace, float intrinsicIconSize, boolean rtl) {
        mAvailableSpace = availableSpace;
        mIconSize = intrinsicIconSize;
        mIsRtl = rtl;
        // Clamped so the division below can never be by zero columns.
        int columns = Math.max(1, columns());
        // Each icon fills 80% of a cell's width. For example, 120 px of space, 2 columns and a 48
        // px icon give (120 / 2) / 48 * 0.8 = 1.0. A zero icon size gives a scale of 0 rather than
        // dividing by zero.
        mBaselineIconScale = mIconSize == 0 ? 0 : (mAvailableSpace / columns) / mIconSize * 0.8f;
    }

    public void init(Context context, int availableSpace, float intrinsicIconSize, boolean rtl) {
        init(availableSpace, intrinsicIconSize, rtl);
        // Reads the offset from the device profile of the activity behind the context, after the
        // size-based setup.
        mStyleBoundOffset = BaseActivity.fromContext(context).getDeviceProfile().mStyleBoundOffset;
    }

    public float getStyleBoundOffset() {
        return mStyleBoundOffset;
    }

    public float getPreviewStyleBoundOffset() {
        return getStyleBoundOffset();
    }

    /** Where {@code bubbleTextView}, preview item {@code index}, sits in the preview and its cell. */
    public OplusFolderAnimationManager.AnimParam getFolderAnimParma(BubbleTextView bubbleTextView,
            int index) {
        OplusFolderAnimationManager.AnimParam animParam = new OplusFolderAnimationManager.AnimParam();
        // Always lays the item out as if the preview were full, with the maximum item count.
        animParam.previewItemDrawingParams = computePreviewItemDrawingParams(index, maxNumItems(),
                new PreviewItemDrawingParams(0, 0, 0));
        animParam.scale = animParam.previewItemDrawingParams.scale;
        // Cell column and row are copied only when the view sits in a CellLayout; otherwise they
        // keep the values the new parameter object starts with.
        if (bubbleTextView.getLayoutParams() instanceof CellLayout.LayoutParams) {
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) bubbleTextView.getLayoutParams();
            animParam.bubbleTextViewColumn = lp.cellX;
            animParam.bubbleTextViewRow = lp.cellY;
        }
        return animParam;
    }

    /** The position and scale of preview item {@code index} of {@code curNumItems}. */
    public PreviewItemDrawingParams computePreviewItemDrawingParams(int index, int curNumItems,
            PreviewItemDrawingParams params) {
        float totalScale = scaleForItem(curNumItems);
        int columns = Math.max(1, columns());
        float cellSize = mAvailableSpace / columns;
        float iconSize = mIconSize * totalScale;
        // Fills rows left to right. Example with 2 columns, 60 px cells and 48 px icons: index 3
        // is column 1, row 1, at (60 + 6, 60 + 6) = (66, 66). In right-to-left layouts column 1
        // becomes column 0, so x is 6.
        int column = index % columns;
        int row = index / columns;
        if (mIsRtl) {
            column = columns - 1 - column;
        }
        float transX = column * cellSize + (cellSize - iconSize) / 2;
        float transY = row * cellSize + (cellSize - iconSize) / 2;
        // Reuses the caller's object when one is given, so repeated layout does not allocate.
        if (params == null) {
            params = new PreviewItemDrawingParams(index, transX, transY, totalScale);
        } else {
            params.update(index, transX, transY, totalScale);
        }
        return params;
    }

    /**
     * Where an item dropped into the folder lands in the preview: slot {@code index}, with the
     * preview then holding {@code index + 1} items.
     */
    public PreviewItemDrawingParams computePreviewItemDrawingParamsForDropFolder(int index,
            PreviewItemDrawingParams params) {
        // Example: index 2 is laid out as the third of 3 items. The item count does not change the
        // scale, so the position matches a normal layout of that slot.
        return computePreviewItemDrawingParams(index, index + 1, params);
    }

    /** The scale of the preview items; the same for every item. */
    public float scaleForItem(int numItems) {
        return mBaselineIconScale;
    }

    public float getIconSize() {
        return mIconSize;
    }

    public int maxNumItems() {
        return MAX_NUM_ITEMS_IN_PREVIEW;
    }

    private int columns() {
        // Without folder info the grid has 2 columns; a preview column count below 1 becomes 1.
        return mInfo == null ? 2 : Math.max(1, mInfo.getPreviewColumn());
    }

    @Override
    public String toString() {
        return "availableSpace=" + mAvailableSpace + ", iconSize=" + mIconSize
                + ", baselineIconScale=" + mBaselineIconScale;
    }
}

package com.android.launcher3.folder;

import android.content.Context;

import com.android.launcher3.model.data.FolderInfo;

/**
 * Places the preview items of a folder icon inside the icon's background: up to
 * {@link #MAX_NUM_ITEMS_IN_PREVIEW} items on a grid of the folder's preview columns, each scaled
 * from the intrinsic icon size to the baseline icon size.
 */
public class ClippedFolderIconLayoutRule {

    public static final int MAX_NUM_ITEMS_IN_PREVIEW = 4;

    protected final FolderInfo mInfo;
    protected float mAvailableSpace;
    protected float mIconSize;
    protected boolean mIsRtl;
    public float mBaselineIconScale;

    public ClippedFolderIconLayoutRule(FolderInfo info) {
        mInfo = info;
    }

    /** Lays out for a background {@code availableSpace} wide and icons of {@code intrinsicIconSize}. */
    public void init(int availableSpace, float intrinsicIconSize, boolean rtl) {
        mAvailableSpace = availableSpace;
        mIconSize = intrinsicIconSize;
        mIsRtl = rtl;
        int columns = Math.max(1, columns());
        mBaselineIconScale = mIconSize == 0 ? 0 : (mAvailableSpace / columns) / mIconSize * 0.8f;
    }

    public void init(Context context, int availableSpace, float intrinsicIconSize, boolean rtl) {
        init(availableSpace, intrinsicIconSize, rtl);
    }

    /** The position and scale of preview item {@code index} of {@code curNumItems}. */
    public PreviewItemDrawingParams computePreviewItemDrawingParams(int index, int curNumItems,
            PreviewItemDrawingParams params) {
        float totalScale = scaleForItem(curNumItems);
        int columns = Math.max(1, columns());
        float cellSize = mAvailableSpace / columns;
        float iconSize = mIconSize * totalScale;
        int column = index % columns;
        int row = index / columns;
        if (mIsRtl) {
            column = columns - 1 - column;
        }
        float transX = column * cellSize + (cellSize - iconSize) / 2;
        float transY = row * cellSize + (cellSize - iconSize) / 2;
        if (params == null) {
            params = new PreviewItemDrawingParams(index, transX, transY, totalScale);
        } else {
            params.update(index, transX, transY, totalScale);
        }
        return params;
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
        return mInfo == null ? 2 : Math.max(1, mInfo.getPreviewColumn());
    }

    @Override
    public String toString() {
        return "availableSpace=" + mAvailableSpace + ", iconSize=" + mIconSize
                + ", baselineIconScale=" + mBaselineIconScale;
    }
}

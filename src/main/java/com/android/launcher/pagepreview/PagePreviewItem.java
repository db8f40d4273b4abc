/*
 * Pairs one workspace page's CellLayout with its preview index and a selection flag. The layout is
 * fixed at construction, while the index and the selection can change later.
 */
package com.android.launcher.pagepreview;

import com.android.launcher3.CellLayout;

public class PagePreviewItem {
    private static final String TAG = "PagePreviewItem";
    private int mIndex;
    private final CellLayout mLayout;
    private boolean mSelected;

    public PagePreviewItem(CellLayout layout, int index) {
        this.mLayout = layout;
        this.mIndex = index;
    }

    public int getIndex() {
        return this.mIndex;
    }

    public CellLayout getLayout() {
        return this.mLayout;
    }

    public boolean isSelected() {
        return this.mSelected;
    }

    public void setSelected(boolean selected) {
        this.mSelected = selected;
    }

    /**
     * The index can be updated after construction while the layout reference stays the same.
     */
    public void setmIndex(int index) {
        this.mIndex = index;
    }
}

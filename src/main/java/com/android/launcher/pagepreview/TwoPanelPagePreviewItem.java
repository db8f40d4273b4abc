/*
 * Holds one entry of a two-panel page preview: a list of page preview items, the page index the
 * entry stands for, and a selection flag. The list is kept as passed in, and the index can be
 * changed later through its setter.
 */
package com.android.launcher.pagepreview;

import java.util.List;

/**
 * TwoPanelPagePreview Item
 */
public class TwoPanelPagePreviewItem {

    private final List<PagePreviewItem> mPagePreviewItems;

    private int mIndex;

    private boolean mSelected;

    public TwoPanelPagePreviewItem(
            List<PagePreviewItem> previewItems, int pageIndex) {
        mPagePreviewItems = previewItems;
        mIndex = pageIndex;
    }

    public int getIndex() {
        return mIndex;
    }

    public List<PagePreviewItem> getPagePreviewItems() {
        return mPagePreviewItems;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public void setmIndex(int index) {
        mIndex = index;
    }
}

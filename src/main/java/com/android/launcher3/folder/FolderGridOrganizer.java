package com.android.launcher3.folder;

import android.graphics.Point;

import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.folder.big.SizeSpacingConfig;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;

import java.util.ArrayList;
import java.util.List;

public class FolderGridOrganizer {

    protected final Point mPoint = new Point();
    public boolean doClosingAnim = false;
    public int mMaxCountX;
    public int mMaxCountY;
    // Maximum number of items that can be shown in a page.
    public int mMaxItemsPerPage;
    protected int mCountX;
    protected int mCountY;
    protected FolderInfo mInfo;
    protected int mNumItemsInFolder;

    public FolderGridOrganizer(InvariantDeviceProfile inv) {
        updateFolderGridOrganizer(inv);
    }

    public void calculateGridSize(int itemCount) {
        // The grid size comes from the folder's preview row and column settings, so itemCount is
        // not used.
        mCountX = mInfo.getPreviewColumn();
        mCountY = mInfo.getPreviewRow();
    }

    public int getCountX() {
        return mCountX;
    }

    public int getCountY() {
        return mCountY;
    }

    public <T, R extends T> ArrayList<R> getCurrentPreviewAndStackedItems(int pageNum, List<T> items) {
        ArrayList<R> previewItems = previewItemsForPage(pageNum, items);
        return previewItems;
    }

    /**
     * @return maximum number of items that can be shown in a page.
     */
    public int getMaxItemsPerPage() {
        return mMaxItemsPerPage;
    }

    /**
     * Returns the x, y position for a given rank in the current organizer
     */
    public Point getPosForRank(int rank) {
        // The rank is reduced to its slot on one page, so a page size of 0 throws
        // ArithmeticException. Example: 3x4 grid, rank 14 gives slot 2, x 2, y 0.
        rank = rank % mMaxItemsPerPage;
        mPoint.x = rank % mMaxCountX;
        mPoint.y = rank / mMaxCountX;
        // The same Point instance is returned on every call, so callers must read it before
        // calling again.
        return mPoint;
    }

    public int getPreviewPageForClose(int curPage, FolderInfo mInfo) {
        int previewPage;
        int maxItemsWithoutStacked = mInfo.getMaxPreviewIconWithoutStacked();
        // Maps the open page to the preview page; the +1 keeps an item on the boundary in the next
        // page. Example: curPage 2, 4 items per preview page, 20 items: min(9, 20) / 4 floors to
        // 2. A zero maxItemsWithoutStacked yields Infinity or NaN, which casts to an int extreme
        // or 0.
        previewPage = (int) Math.floor((float) (Math.min(curPage * maxItemsWithoutStacked + 1,
                mInfo.contents.size())) / maxItemsWithoutStacked);
        return previewPage;
    }

    public <T, R extends T> ArrayList<R> getStackedItems(int pageNum, List<T> items) {
        ArrayList<R> stackedItems = new ArrayList<R>();
        return stackedItems;
    }

    public boolean isItemInBigFolderPreview(int pageNum, int rank, boolean includeHidden) {
        if (includeHidden && pageNum == 0 && mInfo.hasGrid2x2()) {
            // With a 2x2 grid, hidden items on the first page are counted as DEL_ICON_NUM fewer
            // slots.
            return rank < mCountX * mCountY - SizeSpacingConfig.DEL_ICON_NUM;
        } else {
            return rank < mCountX * mCountY;
        }
    }

    /**
     * returns true if the item represented by {@param rank} can be one of the preview item.
     */
    public boolean isItemInPreview(int pageNum, int rank) {
        return rank < mCountX * mCountY;
    }

    /** Whether the item at {@code rank} of the first page shows in the preview. */
    public boolean isItemInPreview(int rank) {
        return isItemInPreview(0, rank);
    }

    /**
     * Returns the items in a given page if it were to be expanded as a preview
     */
    public <T, R extends T> ArrayList<R> previewItemsForPage(int pageNum, List<T> items) {
        ArrayList<R> previewItems = new ArrayList<R>();
        // During the closing animation a page covers the full folder grid, otherwise only the
        // preview grid of mCountX by mCountY.
        int maxItems = (doClosingAnim) ? mMaxItemsPerPage : mCountX * mCountY;
        int start = pageNum * maxItems;
        int end = Math.min(start + maxItems, items.size());
        if (mInfo.isCurrentDisplayHighLightGrid()) {
            // The first page ends DEL_ICON_NUM items earlier; later pages start that many items earlier.
            if (pageNum == 0) {
                end -= SizeSpacingConfig.DEL_ICON_NUM;
            } else {
                start -= SizeSpacingConfig.DEL_ICON_NUM;
            }
        }
        // rank counts from 0 within the page, so isItemInPreview checks the slot index rather than
        // the index in items.
        for (int i = start, rank = 0; i < end; rank++, i++) {
            if (isItemInPreview(pageNum, rank)) {
                previewItems.add((R) items.get(i));
            }
        }
        return previewItems;
    }

    public FolderGridOrganizer setContentSize(int contentSize) {
        // The grid is recalculated only when the item count changes, so a change to mInfo alone
        // keeps the old grid size.
        if (contentSize != mNumItemsInFolder) {
            calculateGridSize(contentSize);
            mNumItemsInFolder = contentSize;
        }
        return this;
    }

    public FolderGridOrganizer setFolderInfo(FolderInfo info) {
        mInfo = info;
        calculateGridSize(info.contents.size());
        mNumItemsInFolder = info.contents.size();
        return this;
    }

    public void updateFolderGridOrganizer(InvariantDeviceProfile inv) {
        mMaxCountX = inv.numFolderColumns;
        mMaxCountY = inv.numFolderRows;
        mMaxItemsPerPage = mMaxCountX * mMaxCountY;
    }

    /**
     * Updates the rank and grid position for {@params item} representing rank {@params rank}
     * if the new rank and position is different to the existing position.
     *
     * @param item the item which needs a position update
     * @param rank the rank representing the position of the item
     * @return true if a new rank and grid position is assigned to {@param item}, false otherwise.
     */
    public boolean updateRankAndPos(ItemInfo item, int rank) {
        Point p = getPosForRank(rank);
        // The item is left unchanged only if both the cell and the rank already match.
        if (p.equals(item.getCellX(), item.getCellY()) && (rank == item.rank)) {
            return false;
        }
        item.rank = rank;
        item.setCellXY(p.x, p.y);
        return true;
    }
}

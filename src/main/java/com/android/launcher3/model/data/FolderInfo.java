/*
 * Models a workspace or hotseat folder: its items in a copy-on-write list, the listeners that
 * follow them, and the numbers its preview layout uses. The add, remove and removeAll methods
 * change the list, then call each listener's onAdd or onRemove, then notifyItemsChanged, so
 * listeners see the item change before the summary change. Preview sizes come from the folder's
 * span and the SizeSpacingConfig constants, with an optional enlarged first item on page zero.
 * Recommendation updates either run at once while loading or wait in recommendChangeTask; obtain
 * builds a copy that shares the same item objects.
 */
package com.android.launcher3.model.data;

import android.util.Pair;

import com.android.launcher.folder.download.FolderRecommendUtils;
import com.android.launcher.folder.download.bean.MarketRecommendAppInfo;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.folder.big.SizeSpacingConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A folder on the workspace or hotseat: its items and listeners.
 */
public class FolderInfo extends CollectionInfo implements com.android.launcher3.stack.mode.IGroupInfo {

    /** How the folder was made. */
    public enum CreateType {
        /**
         * Each constant carries a fixed index reported by getIndex, independent of declaration
         * order.
         */
        NORMAL_DRAG(0), EDIT_DRAG(1), SYS(2);

        private final int mIndex;

        CreateType(int index) {
            mIndex = index;
        }

        public int getIndex() {
            return mIndex;
        }
    }

    /**
     * Copy-on-write lets listener callbacks and iterations run over a snapshot while items are
     * added or removed.
     */
    public CopyOnWriteArrayList<WorkspaceItemInfo> contents = new CopyOnWriteArrayList<>();

    /**
     * Folders count as made by a normal drag until set otherwise.
     */
    public CreateType mCreateType = CreateType.NORMAL_DRAG;
    public int mRecommendId;
    public boolean isSysFolder;
    /** Normal, or virtual (LauncherSettings.Favorites.FOLDER_TYPE_*). */
    public int folderType = LauncherSettings.Favorites.FOLDER_TYPE_NORMAL;
    /** Columns (= rows) of the preview grid a layout rule lays the items on. */
    public int mFolderMaxColOrRow = SizeSpacingConfig.COLUMN;
    /** Set while a batch of dragged items drops into the folder; it can't open then. */
    public boolean isBatchDropping;
    /** A change of a recommendation folder's content, kept to run once the icon is out of sight. */
    public Runnable recommendChangeTask;
    /** The download progress drawables of the folder's items (shared by every folder). */
    public com.android.launcher3.folder.FolderDownloadDrawableCache mDownloadCache =
            com.android.launcher3.folder.FolderDownloadDrawableCache.INSTANCE;
    /** Whether the preview shows its first item enlarged over DEL_ICON_NUM more cells. */
    private boolean mCurrentDisplayHighLightGrid;

    /** The folder's items grouped by app category, as the page preview's classification found them. */
    public java.util.HashMap<Integer, java.util.ArrayList<ItemInfo>> mCategoryMap = new java.util.HashMap<>();
    /** The app category a folder made by the arrangement by category holds (-1 otherwise). */
    public int mCategoryType = -1;

    /** The summed use of the folder's items, as the arrangement by category orders folders by it. */
    public double mWeight;

    public FolderInfo() {
        // A new folder is typed as a folder and belongs to the current process's user.
        itemType = com.android.launcher3.LauncherSettings.Favorites.ITEM_TYPE_FOLDER;
        user = android.os.Process.myUserHandle();
    }

    @Override
    public void add(WorkspaceItemInfo item) {
        // Appends without setting a rank or telling listeners, unlike the add overloads that take
        // a boolean.
        contents.add(item);
    }

    @Override
    public List<WorkspaceItemInfo> getContents() {
        return contents;
    }

    @Override
    public List<WorkspaceItemInfo> getAppContents() {
        // A copy of all items, so changing the returned list leaves the folder untouched.
        return new ArrayList<>(contents);
    }

    @Override
    public Pair<Integer, Integer> getPlaceHolderColor() {
        // Zero for both colors.
        return new Pair<>(0, 0);
    }

    // ----- Listeners: the folder and its icon follow the contents -----

    private final CopyOnWriteArrayList<com.android.launcher3.stack.mode.IGroupListener> mListeners =
            new CopyOnWriteArrayList<>();

    public void addListener(com.android.launcher3.stack.mode.IGroupListener listener) {
        // A listener already registered is not added twice, so it hears each change once.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(com.android.launcher3.stack.mode.IGroupListener listener) {
        mListeners.remove(listener);
    }

    public java.util.List<com.android.launcher3.stack.mode.IGroupListener> getListeners() {
        return mListeners;
    }

    /** A folder shows as its own icon, so the folder itself is the visible item. */
    public ItemInfo getVisibleItemInfoInGroup() {
        return this;
    }

    /** Adds the item at the end and tells the listeners. */
    public void add(ItemInfo item, boolean animate) {
        // Inserting at the current size appends, and the rank becomes the old item count.
        add(item, contents.size(), animate);
    }

    /** As {@link #add(ItemInfo, boolean)}; the listeners hear of the change only with notifyChange. */
    public void add(ItemInfo item, boolean animate, boolean notifyChange) {
        // The item must be a WorkspaceItemInfo; the cast fails otherwise.
        WorkspaceItemInfo info = (WorkspaceItemInfo) item;
        // The rank is the count before the add; e.g. the fourth item of a three-item folder gets
        // rank 3.
        info.rank = contents.size();
        contents.add(info);
        for (com.android.launcher3.stack.mode.IGroupListener listener : mListeners) {
            listener.onAdd(info.rank, info);
        }
        if (notifyChange) {
            notifyItemsChanged(animate);
        }
    }

    /** Adds the item at {@code rank} (clamped to the contents) and tells the listeners. */
    public void add(ItemInfo item, int rank, boolean animate) {
        WorkspaceItemInfo info = (WorkspaceItemInfo) item;
        // Out-of-range ranks are clamped: rank 7 in a three-item folder becomes 3 (appended), and
        // rank -2 becomes 0. The ranks of the items after it are not renumbered here.
        rank = Math.max(0, Math.min(rank, contents.size()));
        info.rank = rank;
        contents.add(rank, info);
        for (com.android.launcher3.stack.mode.IGroupListener listener : mListeners) {
            listener.onAdd(rank, info);
        }
        notifyItemsChanged(animate);
    }

    /** Takes the item out and tells the listeners. */
    public void remove(ItemInfo item, boolean animate) {
        // An item not in the folder changes nothing, and no listener is told.
        if (!contents.remove(item)) {
            return;
        }
        // onRemove takes a list, so the single item is wrapped in one.
        List<ItemInfo> removed = new ArrayList<>();
        removed.add(item);
        for (com.android.launcher3.stack.mode.IGroupListener listener : mListeners) {
            listener.onRemove(removed, animate);
        }
        notifyItemsChanged(animate);
    }

    /** Set once the folder's model is thrown away (a layout restored over it): it writes no more. */
    private boolean mScrap;

    public void setScrap(boolean scrap) {
        mScrap = scrap;
    }

    public boolean isScrap() {
        return mScrap;
    }

    /** The folder's row holds its title, which the loader reads back. */
    @Override
    public void onAddToDatabase(com.android.launcher3.util.ContentWriter writer) {
        // The base columns are written first, and the title column is added on top.
        super.onAddToDatabase(writer);
        writer.put(LauncherSettings.Favorites.TITLE, title);
    }

    /** Renames the folder, writing it when a writer is given (and the folder is not scrapped). */
    public void setTitle(CharSequence title, com.android.launcher3.model.ModelWriter writer) {
        this.title = title;
        // The in-memory title changes even when a scrapped folder skips the database write.
        if (writer != null && !mScrap) {
            writer.updateItemInDatabase(this);
        }
    }

    public void notifyItemsChanged(boolean animate) {
        for (com.android.launcher3.stack.mode.IGroupListener listener : mListeners) {
            listener.onItemsChanged(animate);
        }
    }

    /** The item a virtual folder opens in place of itself: its first item, or null when empty. */
    public WorkspaceItemInfo getCapabilityChildInfo() {
        // An empty folder gives null, so callers must handle a missing child.
        return contents.isEmpty() ? null : contents.get(0);
    }

    public int getFolderType() {
        return folderType;
    }

    /** A big folder takes 2x2 cells and previews its items one by one. */
    public boolean hasGrid2x2() {
        // Any span of at least two in each direction counts, so a 2x3 folder is treated as big
        // too. This is wider than ItemInfo's exact 2x2 test.
        return spanX >= 2 && spanY >= 2;
    }

    public boolean hasGridY2() {
        return spanY >= 2;
    }

    public int getPreviewColumn() {
        // Only big folders use the configurable count; others use the fixed column count, and the
        // row count below works the same way.
        return hasGrid2x2() ? mFolderMaxColOrRow : SizeSpacingConfig.COLUMN;
    }

    public int getPreviewRow() {
        return hasGrid2x2() ? mFolderMaxColOrRow : SizeSpacingConfig.ROW;
    }

    /** Preview slots of a page. */
    public int getMaxNumItemsInPreview() {
        // E.g. a big folder whose mFolderMaxColOrRow is 3 has 3 × 3 = 9 slots.
        return getPreviewColumn() * getPreviewRow();
    }

    /** Items a preview page shows one by one; the slot after them shows the rest stacked. */
    public int getMaxPreviewIconWithoutStacked() {
        return SizeSpacingConfig.MAX_PREVIEW_NOT_STACKED;
    }

    /** Preview slots of a page, the stacked one included. */
    public int getMaxPreviewIconWithStacked() {
        return SizeSpacingConfig.MAX_PREVIEW_AND_STACKED;
    }

    /** Items a preview page can hold: those shown one by one and those in the stack. */
    public int getMaxPreviewChildWithStacked() {
        return SizeSpacingConfig.MAX_ALL_PREVIEW_AND_STACKED;
    }

    /** Slots of a page that open something when clicked (the stacked slot opens the folder). */
    public int getMaxClickableItemsInPreview() {
        return SizeSpacingConfig.MAX_PREVIEW_AND_STACKED;
    }

    /** A big folder's preview shows its items on a grid of 3x3 (nine) cells. */
    public boolean isCurrentDisplayNineGrid() {
        // True only for a big folder with a three-column preview and no enlarged first item. The
        // four-grid test below is the same with two columns.
        return hasGrid2x2() && !mCurrentDisplayHighLightGrid && getPreviewColumn() == 3;
    }

    /** A big folder's preview shows its items on a grid of 2x2 (four) cells. */
    public boolean isCurrentDisplayFourGrid() {
        return hasGrid2x2() && !mCurrentDisplayHighLightGrid && getPreviewColumn() == 2;
    }

    public boolean isCurrentDisplayHighLightGrid() {
        return mCurrentDisplayHighLightGrid;
    }

    public void setCurrentDisplayHighLightGrid(boolean display) {
        mCurrentDisplayHighLightGrid = display;
    }

    /** Slots the enlarged first item takes away on the page (only the first page has it). */
    public int getHighLightGridDelNum(int page) {
        // E.g. with the enlarged item on, page 0 loses DEL_ICON_NUM slots and page 1 loses none.
        return mCurrentDisplayHighLightGrid && page == 0 ? SizeSpacingConfig.DEL_ICON_NUM : 0;
    }

    /** Slots to count on top of the contents for the page: those the enlarged first item covers. */
    public int getHighLightGridAddNum(int page) {
        // The same count as the slots removed, so pages are sized as if the covered cells held
        // items.
        return getHighLightGridDelNum(page);
    }

    /** Takes the items out and tells the listeners once. */
    public void removeAll(List<? extends ItemInfo> items, boolean animate) {
        List<ItemInfo> removed = new ArrayList<>();
        for (ItemInfo item : items) {
            // Only items actually present are reported; absent ones are skipped silently.
            if (contents.remove(item)) {
                removed.add(item);
            }
        }
        // When nothing was removed, no callbacks run at all.
        if (removed.isEmpty()) {
            return;
        }
        for (com.android.launcher3.stack.mode.IGroupListener listener : mListeners) {
            listener.onRemove(removed, animate);
        }
        // One onRemove and one notifyItemsChanged cover the whole batch instead of one pair per
        // item.
        notifyItemsChanged(animate);
    }

    /**
     * Puts the app store's new recommendations in place of the folder's recommended items. While
     * the model loads this happens at once; otherwise the change waits in recommendChangeTask
     * until the icon is out of sight.
     */
    public void updateRecommendContent(List<WorkspaceItemInfo> apps,
            List<MarketRecommendAppInfo> marketInfos, boolean isLoading, int downloadFrom) {
        // The list is copied now, so changes the caller makes to it before a deferred run do not
        // reach the folder.
        ArrayList<WorkspaceItemInfo> newItems = new ArrayList<>(apps);
        Runnable change = () -> {
            ArrayList<WorkspaceItemInfo> removeItems = new ArrayList<>();
            ArrayList<Integer> oldIndexes = new ArrayList<>();
            // Recommended items are found by their market info, and their positions are recorded
            // in order, so the helper can put the new items where the old ones stood.
            for (int i = 0; i < contents.size(); i++) {
                WorkspaceItemInfo item = contents.get(i);
                if (item.mMarketRecommendAppInfo != null) {
                    removeItems.add(item);
                    oldIndexes.add(i);
                }
            }
            FolderRecommendUtils.updateFolderContent(this, newItems, removeItems, oldIndexes);
            // Listeners are told without animation after the swap.
            notifyItemsChanged(false);
        };
        if (isLoading) {
            change.run();
        } else {
            // A later call replaces any pending task, so only the newest recommendations are
            // applied.
            recommendChangeTask = change;
        }
    }

    @Override
    public FolderInfo obtain() {
        FolderInfo info = new FolderInfo();
        info.copyFrom(this);
        // The new list shares the same item objects. Listeners, the pending recommendation task,
        // category data and the scrap mark are not copied.
        info.contents.addAll(contents);
        info.mCreateType = mCreateType;
        info.mRecommendId = mRecommendId;
        info.isSysFolder = isSysFolder;
        info.folderType = folderType;
        info.mFolderMaxColOrRow = mFolderMaxColOrRow;
        info.mCurrentDisplayHighLightGrid = mCurrentDisplayHighLightGrid;
        return info;
    }
}

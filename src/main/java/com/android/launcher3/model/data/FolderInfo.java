package com.android.launcher3.model.data;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A folder on the workspace or hotseat: its items and listeners.
 */
public class FolderInfo extends CollectionInfo {

    /** How the folder was made. */
    public enum CreateType {
        NORMAL_DRAG(0), EDIT_DRAG(1), SYS(2);

        private final int mIndex;

        CreateType(int index) {
            mIndex = index;
        }

        public int getIndex() {
            return mIndex;
        }
    }

    public final CopyOnWriteArrayList<WorkspaceItemInfo> contents = new CopyOnWriteArrayList<>();
    public CreateType mCreateType = CreateType.NORMAL_DRAG;
    public int mRecommendId;
    public boolean isSysFolder;

    /** The app category a folder made by the arrangement by category holds (-1 otherwise). */
    public int mCategoryType = -1;

    /** The summed use of the folder's items, as the arrangement by category orders folders by it. */
    public double mWeight;

    public FolderInfo() {
        itemType = 2;
        user = android.os.Process.myUserHandle();
    }

    @Override
    public void add(WorkspaceItemInfo item) {
        contents.add(item);
    }

    @Override
    public List<WorkspaceItemInfo> getContents() {
        return contents;
    }

    @Override
    public List<WorkspaceItemInfo> getAppContents() {
        return new ArrayList<>(contents);
    }

    @Override
    public Pair<Integer, Integer> getPlaceHolderColor() {
        return new Pair<>(0, 0);
    }

    // ----- Listeners: the folder and its icon follow the contents -----

    private final CopyOnWriteArrayList<com.android.launcher3.stack.mode.IGroupListener> mListeners =
            new CopyOnWriteArrayList<>();

    public void addListener(com.android.launcher3.stack.mode.IGroupListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(com.android.launcher3.stack.mode.IGroupListener listener) {
        mListeners.remove(listener);
    }

    /** Adds the item at the end and tells the listeners. */
    public void add(ItemInfo item, boolean animate) {
        add(item, contents.size(), animate);
    }

    /** As {@link #add(ItemInfo, boolean)}; the listeners hear of the change only with notifyChange. */
    public void add(ItemInfo item, boolean animate, boolean notifyChange) {
        WorkspaceItemInfo info = (WorkspaceItemInfo) item;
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
        if (!contents.remove(item)) {
            return;
        }
        List<ItemInfo> removed = new ArrayList<>();
        removed.add(item);
        for (com.android.launcher3.stack.mode.IGroupListener listener : mListeners) {
            listener.onRemove(removed, animate);
        }
        notifyItemsChanged(animate);
    }

    /** Renames the folder, writing it when a writer is given. */
    public void setTitle(CharSequence title, com.android.launcher3.model.ModelWriter writer) {
        this.title = title;
        if (writer != null) {
            writer.updateItemInDatabase(this);
        }
    }

    public void notifyItemsChanged(boolean animate) {
        for (com.android.launcher3.stack.mode.IGroupListener listener : mListeners) {
            listener.onItemsChanged(animate);
        }
    }

    @Override
    public FolderInfo obtain() {
        FolderInfo info = new FolderInfo();
        info.copyFrom(this);
        info.contents.addAll(contents);
        info.mCreateType = mCreateType;
        info.mRecommendId = mRecommendId;
        info.isSysFolder = isSysFolder;
        return info;
    }
}

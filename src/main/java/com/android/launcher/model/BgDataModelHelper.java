/*
 * Holds four collections the loader fills beside the BgDataModel, plus a link to that model set by
 * the constructor or attach. The lookups scan the model's id map or folder list while holding the
 * model's lock, the same lock filterItemForIdMap takes when adding an item. Every model lookup
 * returns null or false while no model is attached. clear empties only the helper's own
 * collections; the model link stays.
 */
package com.android.launcher.model;

import android.content.Context;
import android.util.MutableInt;

import com.android.launcher3.OplusAppFilter;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.IntArray;
import com.android.launcher3.shortcuts.ShortcutKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The launcher's additions to the background data model: the ordered desktop screens, the
 * items still without a position, the extra workspace items and the pinned shortcut counts.
 */
public class BgDataModelHelper {

    /** The ids of the desktop screens, in order. */
    public final IntArray workspaceScreens = new IntArray();

    /** Items loaded without a position on the desktop, placed once the layout is known. */
    public final ArrayList<ItemInfo> mNoPositionList = new ArrayList<>();

    /** Items of the extra workspace (operator or restore layouts) waiting to be added. */
    public final ArrayList<ItemInfo> mExtraWorkspaceItemList = new ArrayList<>();

    /** How many times each pinned shortcut is placed. */
    public final Map<ShortcutKey, MutableInt> pinnedShortcutCounts = new HashMap<>();

    private BgDataModel mDataModel;

    /**
     * Without a model, every lookup answers null or false until attach is called.
     */
    public BgDataModelHelper() {
    }

    public BgDataModelHelper(BgDataModel dataModel) {
        mDataModel = dataModel;
    }

    /**
     * Replaces any earlier model; lookups always use the one attached last.
     */
    public void attach(BgDataModel dataModel) {
        mDataModel = dataModel;
    }

    /** Whether the model holds {@code info} (by its id). */
    public boolean hasItemInfo(ItemInfo info) {
        // The match is by id only, so a different object with the same id counts as held.
        return mDataModel != null && info != null && mDataModel.itemsIdMap.get(info.id) != null;
    }

    /** The app icon placed in the workspace (or in a folder) for the app, or null. */
    public ItemInfo getWorkspaceItem(com.android.launcher3.model.data.AppInfo app) {
        if (mDataModel == null || app == null || app.componentName == null) {
            return null;
        }
        // Holding the model's lock keeps other code that locks it from changing the map during the
        // scan.
        synchronized (mDataModel) {
            // Linear scan that returns the first application item whose target component and user
            // both match. Objects.equals treats two null users as equal.
            for (ItemInfo item : mDataModel.itemsIdMap) {
                if (item.itemType == com.android.launcher3.LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
                        && app.componentName.equals(item.getTargetComponent())
                        && java.util.Objects.equals(app.user, item.user)) {
                    return item;
                }
            }
        }
        return null;
    }

    /** Whether another app item of the model opens the same app for the same user as {@code info}. */
    public boolean hasWorkspaceItem(ItemInfo info) {
        android.content.ComponentName cn = info == null ? null : info.getTargetComponent();
        if (mDataModel == null || cn == null) {
            return false;
        }
        synchronized (mDataModel) {
            for (ItemInfo item : mDataModel.itemsIdMap) {
                // Compares by identity to skip info itself, so true means a second item exists,
                // not the one asked about. Shortcuts and other item types never count.
                if (item != info && item.itemType == com.android.launcher3.LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
                        && cn.equals(item.getTargetComponent())
                        && java.util.Objects.equals(info.user, item.user)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The folder titled {@code title}, or null. */
    public FolderInfo findFolderByTitle(CharSequence title) {
        return mDataModel == null ? null : mDataModel.findFolderByTitle(title);
    }

    /** The folder with the recommend id (the kind of folder the launcher suggested), or null. */
    public FolderInfo findFolderByRecommendId(int recommendId) {
        if (mDataModel == null) {
            return null;
        }
        synchronized (mDataModel) {
            // If several folders share the recommend id, the first one found wins.
            for (FolderInfo folder : mDataModel.folders) {
                if (folder.mRecommendId == recommendId) {
                    return folder;
                }
            }
        }
        return null;
    }

    /**
     * Whether the app filter hides the item, so that it must not be loaded.
     * @param checkPackageOnly whether only the package (not the item type) is checked
     */
    public boolean hasFilterItem(Context context, ItemInfo item, boolean checkPackageOnly) {
        String packageName = item.getTargetPackage();
        // Items with no target package are never filtered.
        if (packageName == null) {
            return false;
        }
        // Falls back to creating a new filter instance when none exists yet.
        OplusAppFilter filter = OplusAppFilter.getInstanceNoCreate();
        if (filter == null) {
            filter = OplusAppFilter.newInstance(context);
        }
        // With package-only checking, the item is hidden when its app is not shown at all.
        // Otherwise the filter also receives the item type, so the answer can differ by type.
        return checkPackageOnly
                ? !filter.shouldShowApp(packageName, item.user)
                : !filter.shouldShowInLayout(packageName, item.user, item.itemType);
    }

    /** Registers an item (of a folder or group) in the id map of the model. */
    public void filterItemForIdMap(ItemInfo item) {
        if (mDataModel != null) {
            synchronized (mDataModel) {
                // An item already mapped under the same id is replaced.
                mDataModel.itemsIdMap.put(item.id, item);
            }
        }
    }

    /**
     * Only the helper's lists and counts are emptied; the model and its id map keep everything.
     */
    public void clear() {
        workspaceScreens.clear();
        mNoPositionList.clear();
        mExtraWorkspaceItemList.clear();
        pinnedShortcutCounts.clear();
    }
}

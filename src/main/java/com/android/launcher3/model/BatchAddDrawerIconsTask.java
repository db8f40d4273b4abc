/*
 * Adds a batch of items to the workspace and binds them, taking each item from the first element
 * of a pair. The constructor requires a non-empty preferScreenIndex array, and only its first slot
 * is read and written. execute drops null items, places the rest with FindSpaceHelper under the
 * data model lock, and saves the screen order when screens were added. It then schedules a bind
 * that animates the items on the preferred screen, or on the next later screen that holds any of
 * them. An optional extra callback task follows, and ScreenRotationHelper is given the placed
 * items.
 */
package com.android.launcher3.model;

import android.os.Debug;
import android.util.Pair;

import com.android.launcher.model.FindSpaceHelper;
import com.android.launcher.rotation.ScreenRotationHelper;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.IntArray;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BatchAddDrawerIconsTask extends BaseModelUpdateTask {

    private static final String TAG = "BatchAddDrawerIconsTask";

    /**
     * Only the first element of each pair is used by this task; the second is never read.
     */
    private List<Pair<ItemInfo, Object>> mItemList;
    /**
     * Optional; it is scheduled right after the bind callback, and only when at least one item was
     * placed.
     */
    private LauncherModel.CallbackTask mTask;
    /**
     * A one-slot array shared by reference: the bind callback writes an advanced index back into
     * element 0, and anyone holding the same array can read it.
     */
    private int[] mPreferScreenIndex;

    public BatchAddDrawerIconsTask(List<Pair<ItemInfo, Object>> itemList, LauncherModel.CallbackTask callbackTask,
            int[] preferScreenIndex) {
        mItemList = itemList;
        mTask = callbackTask;
        mPreferScreenIndex = preferScreenIndex;
        // The fields are assigned before this check runs, but a null or empty array throws, so no
        // task is created.
        if (preferScreenIndex == null || preferScreenIndex.length < 1) {
            throw new IllegalArgumentException("preferScreenIndex array can't be null and must have one element at least");
        }
    }

    @Override
    public void execute(LauncherAppState app, BgDataModel dataModel, AllAppsList apps) {
        if (mItemList == null || mItemList.isEmpty()) {
            LogUtils.w(TAG, "mItemList is null or empty");
            return;
        }

        ArrayList<ItemInfo> addItemInfoList = new ArrayList<>();
        // Null items are skipped with a warning; if every item is null, the task returns before
        // taking the lock.
        for (Pair<ItemInfo, Object> itemInfoObjectPair : mItemList) {
            ItemInfo itemInfo = itemInfoObjectPair.first;
            if (itemInfo == null) {
                LogUtils.w(TAG, "item is null");
                continue;
            }
            addItemInfoList.add(itemInfo);
        }

        if (addItemInfoList.isEmpty()) {
            return;
        }

        IntArray originReorderedScreenIds = new IntArray();
        IntArray addedScreenId = new IntArray();
        ArrayList<ItemInfo> addedItemInfo = new ArrayList<>();

        synchronized (dataModel) {
            FindSpaceHelper.findSpaceForItems(app, dataModel, getModelWriter(), originReorderedScreenIds, addedScreenId,
                    addItemInfoList, true, addedItemInfo, -1);

            if (!addedScreenId.isEmpty()) {
                LauncherModel.updateWorkspaceScreenOrder(app.getContext(), originReorderedScreenIds);
            }

            if (!addedItemInfo.isEmpty()) {
                scheduleCallbackTask(callbacks -> {
                    ArrayList<ItemInfo> addAnimatedItems = new ArrayList<>();
                    ArrayList<ItemInfo> addNotAnimatedItems = new ArrayList<>();
                    // Element 0 is read when the callback runs, not when it is scheduled.
                    int screenIndex = mPreferScreenIndex[0];
                    if (screenIndex >= 0 && screenIndex < originReorderedScreenIds.size()) {
                        int screenId = originReorderedScreenIds.get(mPreferScreenIndex[0]);
                        for (ItemInfo itemInfo : addedItemInfo) {
                            if (itemInfo.screenId == screenId) {
                                addAnimatedItems.add(itemInfo);
                            } else {
                                addNotAnimatedItems.add(itemInfo);
                            }
                        }

                        // find next page to bind animated when scan results not in screen of mPreferScreenIndex
                        while (addAnimatedItems.isEmpty() && !addNotAnimatedItems.isEmpty()) {
                            int nextIndex = mPreferScreenIndex[0] + 1;
                            // At the last screen the search stops, and the remaining items stay
                            // non-animated.
                            if (nextIndex >= originReorderedScreenIds.size()) {
                                break;
                            }
                            // Written back before scanning, so the shared slot ends on the last
                            // screen index tried.
                            mPreferScreenIndex[0] = nextIndex;
                            int nextScreenId = originReorderedScreenIds.get(nextIndex);
                            Iterator<ItemInfo> iterator = addNotAnimatedItems.iterator();
                            while (iterator.hasNext()) {
                                ItemInfo itemInfo = iterator.next();
                                if (itemInfo.screenId == nextScreenId) {
                                    iterator.remove();
                                    addAnimatedItems.add(itemInfo);
                                }
                            }
                        }

                        callbacks.bindAppsAdded(addedScreenId,addNotAnimatedItems, addAnimatedItems);
                    } else {
                        // With an out-of-range index, the added items are bound without animation.
                        LogUtils.w(TAG, "Invalid preferScreenIndex: " + mPreferScreenIndex[0]);
                        addNotAnimatedItems.addAll(addedItemInfo);
                        callbacks.bindAppsAdded(addedScreenId, addNotAnimatedItems, addAnimatedItems);
                    }
                });

                if (mTask != null) {
                    scheduleCallbackTask(mTask);
                }
                // Up to ten calling frames are captured as a string and passed to both
                // ScreenRotationHelper calls.
                String dbgCaller = Debug.getCallers(10);
                // Both calls run on the model side while the lock is held, right after the bind is
                // scheduled.
                ScreenRotationHelper.getInstance().clearItemInfoCacheIfNeeded(addedItemInfo, dbgCaller);
                ScreenRotationHelper.getInstance().convertToHorizontalScreenItemInfoIfNeeded(app.getContext(), addedItemInfo, false, dbgCaller);
            } else {
                // Nothing was placed, so neither the bind nor mTask is scheduled.
                LogUtils.w(TAG, "addedItemInfoFinal is empty!");
            }
        }
    }
}

/*
 * Places workspace items that the background model holds without a position, then binds them, and
 * does nothing while the launcher is in drawer mode. While holding the data model lock, execute
 * passes the model's no-position list to FindSpaceHelper.findSpaceForItems along with three empty
 * lists, which the later steps read as its results: the reordered screen ids, the added screen ids
 * and the placed items. The new screen order is saved only when screens were added. Placed items
 * go to isAddAnimated, which schedules the bind on the callbacks side. Items still left without a
 * position are only logged.
 */
package com.android.launcher3.model;

import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.model.FindSpaceHelper;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.IntArray;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;

public class AutomaticAddNoPositionItemsTask extends BaseModelUpdateTask {

    private static final String TAG = "AutomaticAddNoPositionItemsTask";

    // Binds the added items; only those on the first synchronously bound page are animated
    private void isAddAnimated(final ArrayList<ItemInfo> addedItemInfoFinal, final IntArray originReorderedScreenIds,
            final IntArray addedScreenIdFinal) {

        // Runs later on the callbacks side, so it only reads the lists passed in; without a valid
        // first page every item goes to the non-animated list.
        scheduleCallbackTask(callbacks -> {
            // Each placed item goes into exactly one of these lists, by whether its screenId
            // matches the screen at the first bound page index.
            ArrayList<ItemInfo> addAnimatedItems = new ArrayList<>();
            ArrayList<ItemInfo> addNotAnimatedItems = new ArrayList<>();
            if (!addedItemInfoFinal.isEmpty()) {
                // Only the first synchronously bound page counts; an index outside the reordered
                // screen ids binds all items without animation.
                IntArray pagesToBind = callbacks.getPagesToBindSynchronously(originReorderedScreenIds).getArray();
                if (!pagesToBind.isEmpty()) {
                    int screenIndex = pagesToBind.get(0);
                    if (screenIndex >= 0 && screenIndex < originReorderedScreenIds.size()) {
                        int screenId = originReorderedScreenIds.get(screenIndex);
                        for (ItemInfo itemInfo : addedItemInfoFinal) {
                            // For example, with reordered ids [3, 7, 9] and first page index 1,
                            // items on screen 7 are animated and items on screens 3 or 9 are not.
                            if (itemInfo.screenId == screenId) {
                                addAnimatedItems.add(itemInfo);
                            } else {
                                addNotAnimatedItems.add(itemInfo);
                            }
                        }
                    }
                }
                // Both lists can only be empty here when the loop never ran, so the fallback
                // covers a missing or out-of-range first page.
                if (addAnimatedItems.isEmpty() && addNotAnimatedItems.isEmpty()) {
                    addNotAnimatedItems.addAll(addedItemInfoFinal);
                }
            }
            callbacks.bindAppsAdded(addedScreenIdFinal, addNotAnimatedItems, addAnimatedItems);
        });
    }

    @Override
    public void execute(LauncherAppState app, BgDataModel dataModel, AllAppsList apps){
        // In drawer mode the no-position list is left untouched.
        if (LauncherModeManager.getInstance().isInDrawerMode()) {
            return;
        }
        // Reading the list, placing the items and saving the screen order all happen under one
        // lock, so other code that synchronizes on the same model cannot interleave with them.
        synchronized (dataModel) {
            ArrayList<ItemInfo> noPositionList = dataModel.mBgDataModelHelper.mNoPositionList;
            if (noPositionList.isEmpty()) {
                return;
            }
            IntArray originReorderedScreenIds = new IntArray();
            IntArray addedScreenId = new IntArray();
            ArrayList<ItemInfo> addedItemInfo = new ArrayList<>();
            FindSpaceHelper.findSpaceForItems(app, dataModel, getModelWriter(), originReorderedScreenIds, addedScreenId,
                    noPositionList, true, addedItemInfo, -1);

            // The screen order is written only when placement created new screens.
            if (!addedScreenId.isEmpty()) {
                LauncherModel.updateWorkspaceScreenOrder(app.getContext(), originReorderedScreenIds);
            }
            if (!addedItemInfo.isEmpty()) {
                LogUtils.d(TAG, "addedItemInfoFinal size = " + addedItemInfo.size()
                        + ", addedScreenSize = " + addedScreenId.size());
                isAddAnimated(addedItemInfo, originReorderedScreenIds, addedScreenId);
            }

            // The model's list is read again after placement; anything still in it is only logged,
            // not retried.
            if (!dataModel.mBgDataModelHelper.mNoPositionList.isEmpty()) {
                LogUtils.w(TAG, "still exist no position item list, size = " + dataModel.mBgDataModelHelper.mNoPositionList.size());
            }
        }
    }
}

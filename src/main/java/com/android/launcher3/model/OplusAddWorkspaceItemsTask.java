/*
 * Adds a batch of items to the workspace. Applications and deep shortcuts are first checked
 * against existing shortcuts and may be routed into folders. App entries are turned into workspace
 * items, and the rest go to FindSpaceHelper for placement from a preferred screen. Items that get
 * no place are queued in the model's no-position list unless the launcher is in drawer mode. When
 * anything was placed, the screen order is saved and a callback binds the added items, split
 * between the first page to bind and all others. All model reads and changes happen under the data
 * model's lock, including an in-place update of an existing promise item in shortcutExists.
 */
package com.android.launcher3.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Debug;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Pair;

import com.android.common.util.AppFeatureUtils;
import com.android.launcher.DefaultWorkspaceHelper;
import com.android.launcher.backup.util.RestoreStateHelper;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.model.FindSpaceHelper;
import com.android.launcher.model.data.PromiseAppInfo;
import com.android.launcher.operators.PlacePackagesInFolderHelper;
import com.android.launcher.rotation.ScreenRotationHelper;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.Utilities;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.util.IntArray;
import com.android.launcher3.util.PackageManagerHelper;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class OplusAddWorkspaceItemsTask extends BaseModelUpdateTask {

    private static final String TAG = "OplusAddWorkspaceItemTask";
    /**
     * The marker is stripped from every intent URI so that one URI can be tested as a substring of
     * another; with the closing marker still present, a URI that is only the leading part of a
     * longer one would not be contained in it.
     */
    private static final String INTENT_END_FLAG = ";end";

    private final List<Pair<ItemInfo, Object>> mItemList;
    /**
     * Screen index handed to FindSpaceHelper, except when the prefer-second-screen feature
     * replaces it with 1.
     */
    private int mPreferAddToScreenIndex;

    public OplusAddWorkspaceItemsTask(List<Pair<ItemInfo, Object>> itemList, int addToScreenIndex) {
        mItemList = itemList;
        mPreferAddToScreenIndex = addToScreenIndex;
    }

    /**
     * Returns true to mean the caller should not add the item: when a same-user shortcut matches
     * by URI, when a matching promise item already exists, and also when the intent is null or the
     * target component has an empty package or class name.
     */
    private boolean shortcutExists(BgDataModel dataModel, ItemInfo item, UserHandle user) {
        final Intent intent = item.getIntent();
        if (intent == null) {
            return true;
        }
        final ComponentName targetComponent = item.getTargetComponent();
        if (targetComponent != null) {
            final String targetPackageName = targetComponent.getPackageName();
            final String targetClassName = targetComponent.getClassName();
            if (TextUtils.isEmpty(targetPackageName) || TextUtils.isEmpty(targetClassName)) {
                LogUtils.d(TAG, "shortcut target package or class is null, skip");
                return true;
            }
        }
        String intentWithPkg, intentWithoutPkg;
        String packageName = null;
        // Two URI forms are built, one with the package set to the component's package and one
        // without, so an existing shortcut stored either way still matches; with no component both
        // forms are the same string.
        if (intent.getComponent() != null) {
            packageName = intent.getComponent().getPackageName();
            if (intent.getPackage() != null) {
                intentWithPkg = intent.toUri(0).replace(INTENT_END_FLAG, "");
                intentWithoutPkg = new Intent(intent).setPackage(null).toUri(0).replace(INTENT_END_FLAG, "");
            } else {
                intentWithPkg = new Intent(intent).setPackage(packageName).toUri(0).replace(INTENT_END_FLAG, "");
                intentWithoutPkg = intent.toUri(0).replace(INTENT_END_FLAG, "");
            }
        } else {
            intentWithPkg = intent.toUri(0).replace(INTENT_END_FLAG, "");
            intentWithoutPkg = intent.toUri(0).replace(INTENT_END_FLAG, "");
        }
        // Computed once before the loop, since it depends only on the new intent.
        boolean launcherAppTarget = PackageManagerHelper.isLauncherAppTarget(intent);
        synchronized (dataModel) {
            for (ItemInfo itemInfo : dataModel.itemsIdMap) {
                if (itemInfo instanceof WorkspaceItemInfo) {
                    WorkspaceItemInfo workspaceItemInfo = (WorkspaceItemInfo) itemInfo;
                    // skip the custom item types 202 and 201
                    if (workspaceItemInfo.itemType == 202
                            || workspaceItemInfo.itemType == 201) {
                        continue;
                    }
                    if (itemInfo.getIntent() != null && workspaceItemInfo.user.equals(user)) {
                        // add the source bound info to compare
                        Intent existIntent = new Intent(itemInfo.getIntent());
                        // The copy gets the new intent's source bounds, so two intents that differ
                        // only in bounds still compare equal; copying leaves the stored intent
                        // unchanged.
                        existIntent.setSourceBounds(intent.getSourceBounds());
                        String existIntentToCompare = existIntent.toUri(0).replace(INTENT_END_FLAG, "");
                        // The match is by substring in both directions, so either URI being
                        // contained in the other counts as an existing shortcut.
                        if (intentWithPkg.contains(existIntentToCompare)
                                || intentWithoutPkg.contains(existIntentToCompare)
                                || existIntentToCompare.contains(intentWithPkg)
                                || existIntentToCompare.contains(intentWithoutPkg)) {
                            return true;
                        } else {
                            // When the URIs differ, an existing promise item with this status flag
                            // for the same component package still counts as a duplicate, but only
                            // for launcher app targets; true is returned whether or not the new
                            // item is a promise.
                            if (launcherAppTarget && workspaceItemInfo.isPromise()
                                    && workspaceItemInfo.hasStatusFlag(1073741824)
                                    && workspaceItemInfo.getTargetComponent() != null
                                    && packageName != null && packageName.equals(
                                            workspaceItemInfo.getTargetComponent().getPackageName())) {
                                // Only a promise item from the app store hands its state over; its
                                // intent is copied into a new Intent, so the two items do not
                                // share one object.
                                if (item instanceof PromiseAppInfo) {
                                    PromiseAppInfo promiseAppInfo = (PromiseAppInfo) item;
                                    if (promiseAppInfo.mInstallState.isFromOplusAppStore()) {
                                        // take over the state of the app store's promise item
                                        workspaceItemInfo.bitmap = promiseAppInfo.bitmap;
                                        workspaceItemInfo.runtimeStatusFlags = promiseAppInfo.runtimeStatusFlags;
                                        workspaceItemInfo.title = Utilities.trim(promiseAppInfo.title);
                                        workspaceItemInfo.intent = new Intent(promiseAppInfo.intent);
                                        workspaceItemInfo.mInstallState.reset(promiseAppInfo.mInstallState.value());
                                        workspaceItemInfo.mInstallSource = promiseAppInfo.mInstallSource;
                                        workspaceItemInfo.mIsNewUpdated = promiseAppInfo.mIsNewUpdated;
                                        workspaceItemInfo.setInstallProgress(promiseAppInfo.level);
                                        workspaceItemInfo.updateColorDownloadInstallFlag();
                                    }
                                }
                                return true;
                            }
                        }
                    }
                }
            }
        }
        // Reached only when no workspace item of this user matched.
        return false;
    }

    @Override
    public void execute(LauncherAppState app, BgDataModel dataModel, AllAppsList apps) {
        // An empty batch returns before the screen database is read.
        if (mItemList.isEmpty()) {
            return;
        }
        // During a cloud or layout restore the whole batch is dropped, not queued for later.
        if (RestoreStateHelper.isCloudRestore() || RestoreStateHelper.isLayoutRestore()) {
            LogUtils.d(TAG, "database restore is started, don't add item to workspace!");
            return;
        }
        final Context context = app.getContext();
        final IntArray currentScreenIds =
                LauncherModel.loadWorkspaceScreensDb(context);
        // An empty screen list is only logged; placement still runs with it.
        if (currentScreenIds.isEmpty()) {
            LogUtils.w(TAG, "No workspace screens, a new screen will be added later!");
        }
        // Both lists are passed to FindSpaceHelper for it to fill, and the callback lambda
        // captures them.
        final ArrayList<ItemInfo> addedItems = new ArrayList<>();
        final IntArray newScreens = new IntArray();
        synchronized (dataModel) {
            ArrayList<ItemInfo> itemList = new ArrayList<ItemInfo>();
            for (Pair<ItemInfo, Object> pair : mItemList) {
                final ItemInfo item = pair.first;
                if (item == null) {
                    LogUtils.w(TAG, "item is null");
                    continue;
                }
                // Only applications and deep shortcuts get the duplicate check and folder routing;
                // other item types go straight to placement.
                if (item.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
                        || item.itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT) {
                    if (shortcutExists(dataModel, item, item.user)) {
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.d(TAG, "shortcutExists is true :" + item);
                        }
                        continue;
                    }
                    // The second folder helper runs only if the first one did not place the item;
                    // an item placed in a folder is not placed on a screen.
                    if (PlacePackagesInFolderHelper.getInstance().placeAppInFolderIfNeeded(dataModel, item, context)
                            || DefaultWorkspaceHelper.placeGooglePaiAppInGoogleFolderIfNeeded(dataModel, item, context)) {
                        // App had been placed into folder ok!
                        continue;
                    }
                }
                // Application entries that are AppInfo are converted to workspace items, and a
                // null result is dropped from the batch.
                final ItemInfo itemForTask = item.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION && item instanceof AppInfo
                        ? ((AppInfo) item).makeWorkspaceItem(getModelWriter().mContext)
                        : item;
                if (null != itemForTask) {
                    itemList.add(itemForTask);
                }
            }
            if (AppFeatureUtils.INSTANCE.getPreferSecondScreen()) {
                FindSpaceHelper.findSpaceForItems(app, dataModel, getModelWriter(), currentScreenIds, newScreens,
                        itemList/* items */, true /* addToEnd */, addedItems/* addedItemsFinal */,
                        1);
            } else {
                FindSpaceHelper.findSpaceForItems(app, dataModel, getModelWriter(), currentScreenIds, newScreens,
                        itemList/* items */, true /* addToEnd */, addedItems/* addedItemsFinal */,
                        mPreferAddToScreenIndex);
            }
            // Items still in itemList after placement are the ones for which no space was found.
            if (!itemList.isEmpty()) {
                LogUtils.d(TAG, "exist some items can not find space. size = "
                    + itemList.size());
                if (!LauncherModeManager.getInstance().isInDrawerMode()) {
                    // add to no position list
                    dataModel.mBgDataModelHelper.mNoPositionList.addAll(itemList);
                }
            }
            // Save the screen order and bind only if some items were added
            if (!addedItems.isEmpty()) {
                // The screen order is saved before the bind task is scheduled.
                LauncherModel.updateWorkspaceScreenOrder(context, currentScreenIds);
                scheduleCallbackTask(callbacks -> {
                    ArrayList<ItemInfo> currScreenItems = new ArrayList<>();
                    ArrayList<ItemInfo> otherScreenItems = new ArrayList<>();
                    if (!addedItems.isEmpty()) {
                        // The first page index comes from the callbacks; an empty result means
                        // there is nothing to split against, so nothing is bound.
                        IntArray pageToBindFirst = callbacks
                                .getPagesToBindSynchronously(currentScreenIds).getArray();
                        if (pageToBindFirst.isEmpty()) {
                            LogUtils.w(TAG, "pageIdsToBind is empty for " + callbacks.getClass().getName());
                            return;
                        }
                        // The index is clamped to the last screen. For example, page 5 with 3
                        // screens gives min(5, 2) = 2, while an empty screen list gives -1, which
                        // the next check rejects.
                        int currPageInIdsIndex = Math.min(pageToBindFirst.get(0),
                                currentScreenIds.size() - 1);
                        int currPageInIds = -1;
                        if (currPageInIdsIndex >= 0 && currPageInIdsIndex < currentScreenIds.size()) {
                            currPageInIds = currentScreenIds.get(currPageInIdsIndex);
                        } else {
                            LogUtils.e(TAG, "get currScreenId error! array index out of bounds. " + currPageInIdsIndex);
                            // Returning here, as at the empty-pages check, skips binding and both
                            // rotation steps.
                            return;
                        }
                        // Items on the first page to bind go to currScreenItems; items on every
                        // other screen go to otherScreenItems.
                        for (ItemInfo item : addedItems) {
                            if (item.screenId == currPageInIds) {
                                currScreenItems.add(item);
                            } else {
                                otherScreenItems.add(item);
                            }
                        }
                    }
                    callbacks.bindAppsAdded(newScreens, otherScreenItems, currScreenItems);
                    // A trace of up to ten callers is passed to both rotation helper calls, which
                    // run only after the items have been bound.
                    String caller = Debug.getCallers(10);
                    ScreenRotationHelper.getInstance().clearItemInfoCacheIfNeeded(addedItems, caller);
                    ScreenRotationHelper.getInstance().convertToHorizontalScreenItemInfoIfNeeded(context, addedItems, false, caller);
                });
            }
        }
    }
}

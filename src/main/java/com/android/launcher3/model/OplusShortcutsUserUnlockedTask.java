/*
 * Refreshes deep-shortcut state on the workspace when a user profile unlocks. `execute` first
 * queues an `onUserUnlocked` callback for the task's user. It then runs `updateDeepShortcutAsUser`
 * for every profile in `UserCache`, which reconciles workspace items with the shortcuts the system
 * reports, binds the changed and removed items, and rebuilds the per-user shortcut counts. Once
 * the model is loaded, it also re-pins missing shortcuts for the calling process's own user and
 * refreshes the pinned state in `BgDataModel`. The all-apps list passed to `execute` is kept in a
 * field so the per-profile step can update its flags.
 */
package com.android.launcher3.model;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.os.Process;
import android.os.UserHandle;

import com.android.launcher.backup.util.ShortcutUtils;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.pm.UserCache;
import com.android.launcher3.shortcuts.DeepShortcutManager;
import com.android.launcher3.shortcuts.ShortcutKey;
import com.android.launcher3.util.ComponentKey;
import com.android.launcher3.util.ItemInfoMatcher;
import com.android.launcher3.util.PackageManagerHelper;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class OplusShortcutsUserUnlockedTask extends BaseModelUpdateTask {
    private static final String HAS_BIND_GLOBAL_SEARCH_APPWIDGET = "has_bind_global_search_appwidget";
    private static final String TAG = "OplusShortcutsUserUnlockedTask";
    /**
     * Set at the start of `execute` and read in `updateDeepShortcutAsUser`, so that method must
     * not run before `execute` has stored the list.
     */
    private AllAppsList mBgAllAppsList;
    private final UserHandle mUser;

    public OplusShortcutsUserUnlockedTask(UserHandle user) {
        this.mUser = user;
    }

    /**
     * Static entry point used by the callback lambda; it only forwards to the private
     * `dispatchUserUnlocked`.
     */
    public static void notifyUserUnlockedCallback(OplusShortcutsUserUnlockedTask oplusShortcutsUserUnlockedTask, BgDataModel.Callbacks callbacks) {
        oplusShortcutsUserUnlockedTask.dispatchUserUnlocked(callbacks);
    }

    private void dispatchUserUnlocked(BgDataModel.Callbacks callbacks) {
        callbacks.onUserUnlocked(this.mUser);
    }

    private static boolean isSameUser(UserHandle mUser, ComponentKey componentKey) {
        return componentKey.user.equals(mUser);
    }

    private void notifyUserUnlocked() {
        // The callback is queued through `scheduleCallbackTask` and runs later on the callbacks
        // side, not inside this call.
        scheduleCallbackTask(callbacks -> notifyUserUnlockedCallback(this, callbacks));
    }

    @Override
    public void execute(LauncherAppState launcherAppState, BgDataModel bgDataModel, AllAppsList allAppsList) {
        // Must be stored before the profile loop below, because `updateDeepShortcutAsUser` calls
        // `setFlags` on this list.
        this.mBgAllAppsList = allAppsList;
        notifyUserUnlocked();
        Context context = launcherAppState.getContext();
        DeepShortcutManager instance = DeepShortcutManager.getInstance(context);
        UserCache userCache = UserCache.INSTANCE.get(context);
        boolean isUserUnlocked = userCache.isUserUnlocked(this.mUser);
        LogUtils.i(TAG, "user = " + this.mUser + ", isUnlocked = " + isUserUnlocked);
        // Every profile is refreshed, not only `mUser`, so one unlock also re-checks items of
        // other profiles against their current locked state.
        Iterator<UserHandle> it = UserCache.INSTANCE.get(context).getUserProfiles().iterator();
        while (it.hasNext()) {
            updateDeepShortcutAsUser(context, bgDataModel, userCache, instance, it.next());
        }
        if (launcherAppState.getModel().isModelLoaded()) {
            LogUtils.d(TAG, "sync shortcut when user unlock!");
            // Re-pinning from saved preferences happens only when the unlocked user is the
            // process's own user and `UserCache` reports it unlocked.
            if (Process.myUserHandle().equals(this.mUser) && isUserUnlocked) {
                Map<String, List<String>> collectMissingCanAddIconShortcutIdsFromPrefs = ShortcutUtils.collectMissingCanAddIconShortcutIdsFromPrefs(context, this.mUser, null);
                ShortcutUtils.rePinMissingCanAddIconShortcuts(context, this.mUser, collectMissingCanAddIconShortcutIdsFromPrefs);
            }
            // Runs on every unlock once the model is loaded, whether or not the re-pin step above
            // ran.
            bgDataModel.updateShortcutPinnedState(context);
        }
    }

    private void updateDeepShortcutAsUser(Context context, BgDataModel bgDataModel, UserCache userCache, DeepShortcutManager deepShortcutManager, UserHandle userHandle) {
        boolean isUserUnlocked = userCache.isUserUnlocked(userHandle);
        // An empty list is the result for a locked user, so locked profiles yield no pinned keys
        // and no shortcut counts.
        List emptyList = Collections.emptyList();
        if (isUserUnlocked) {
            emptyList = deepShortcutManager.queryForAllShortcuts(userHandle);
            if (deepShortcutManager.wasLastCallSuccess()) {
                deepShortcutManager.shortcutsLoaded(true);
            } else {
                LogUtils.w(TAG, "last call fail, set unlocked to false!");
                isUserUnlocked = false;
            }
        }
        boolean unlocked = isUserUnlocked;
        List list = emptyList;
        // Keys only the pinned shortcuts by `ShortcutKey`, and `Collectors.toMap` throws
        // `IllegalStateException` if two pinned shortcuts yield the same key.
        Map map2 = (Map) list.stream().filter(shortcut -> ((ShortcutInfo) shortcut).isPinned()).collect(Collectors.toMap(shortcut -> ShortcutKey.fromInfo((ShortcutInfo) shortcut), Function.identity()));
        LogUtils.i(TAG, "updateDeepShortcutAsUser -- pinnedShortcutMaps = " + map2.size() + ", user = " + userHandle + ",isUserUnlocked：" + unlocked);
        StringBuilder sb2 = new StringBuilder();
        sb2.append("shortcuts: ");
        Iterator it = list.iterator();
        while (it.hasNext()) {
            ShortcutInfo shortcutInfo = (ShortcutInfo) it.next();
            sb2.append("{id=");
            sb2.append(shortcutInfo.getId());
            sb2.append(", pkg=");
            sb2.append(shortcutInfo.getPackage());
            sb2.append(", pinned=");
            sb2.append(shortcutInfo.isPinned());
            sb2.append("}, ");
        }
        StringBuilder sb3 = new StringBuilder();
        sb3.append("pinnedShortcutMaps keys: ");
        Iterator it2 = map2.keySet().iterator();
        while (it2.hasNext()) {
            ShortcutKey shortcutKey = (ShortcutKey) it2.next();
            sb3.append(shortcutKey.toString());
            sb3.append(", ");
        }
        LogUtils.i(TAG, sb2.toString());
        LogUtils.i(TAG, sb3.toString());
        ArrayList<WorkspaceItemInfo> arrayList = new ArrayList<>();
        HashSet<ShortcutKey> hashSet = new HashSet<>();
        Iterator it3 = bgDataModel.itemsIdMap.iterator();
        while (true) {
            if (!it3.hasNext()) {
                break;
            }
            ItemInfo itemInfo = (ItemInfo) it3.next();
            // Only items with `itemType` 1 that belong to this profile are reconciled; all other
            // items are left as they are.
            if (itemInfo.itemType == 1 && userHandle.equals(itemInfo.user)) {
                WorkspaceItemInfo workspaceItemInfo = (WorkspaceItemInfo) itemInfo;
                if (unlocked) {
                    ShortcutKey fromItemInfo = ShortcutKey.fromItemInfo(workspaceItemInfo);
                    ShortcutInfo shortcutInfo2 = (ShortcutInfo) map2.get(fromItemInfo);
                    if (shortcutInfo2 == null) {
                        // When the item's key is not among the pinned shortcuts,
                        // `OplusUnionGridCompatHelper.pinLegacyDeepShortcutIfNeeded` gets a chance
                        // to supply one before the item is treated as invalid.
                        shortcutInfo2 = OplusUnionGridCompatHelper.pinLegacyDeepShortcutIfNeeded(context, workspaceItemInfo, fromItemInfo, deepShortcutManager);
                    }
                    if (shortcutInfo2 == null) {
                        LogUtils.i(TAG, "remove invalid shortcut " + fromItemInfo);
                        hashSet.add(fromItemInfo);
                        // Removed items skip the update below and are not added to the rebound
                        // list.
                        continue;
                    }
                    // -33 is the bitwise complement of 32, so this clears exactly the bit the
                    // locked branch sets.
                    workspaceItemInfo.runtimeStatusFlags &= -33;
                    workspaceItemInfo.updateFromDeepShortcutInfo(shortcutInfo2, context);
                    this.mApp.getIconCache().getShortcutIcon(workspaceItemInfo, shortcutInfo2);
                } else {
                    workspaceItemInfo.runtimeStatusFlags |= 32;
                }
                // Both the refreshed and the flagged items are rebound, so the UI sees the bit
                // change either way.
                arrayList.add(workspaceItemInfo);
            }
        }
        StringBuilder sb4 = new StringBuilder();
        sb4.append("updatedWorkspaceItemInfos titles: ");
        Iterator<WorkspaceItemInfo> it4 = arrayList.iterator();
        while (it4.hasNext()) {
            sb4.append(it4.next().title);
            sb4.append(", ");
        }
        LogUtils.i(TAG, sb4.toString());
        bindUpdatedWorkspaceItems(arrayList);
        if (!hashSet.isEmpty()) {
            StringBuilder sb5 = new StringBuilder();
            sb5.append("removedKeys: ");
            Iterator it5 = hashSet.iterator();
            while (it5.hasNext()) {
                ShortcutKey shortcutKey2 = (ShortcutKey) it5.next();
                sb5.append(shortcutKey2.toString());
                sb5.append(", ");
            }
            LogUtils.i(TAG, sb5.toString());
            // Deletes every workspace item whose `ShortcutKey` had no shortcut, matching on the
            // collected set.
            deleteAndBindComponentsRemoved(ItemInfoMatcher.ofShortcutKeys(hashSet), "removed because the target component is invalid, from updateDeepShortcutAsUser.");
        }
        boolean hasShortcutsPermission = PackageManagerHelper.hasShortcutsPermission(context);
        // Recomputed on each profile pass from the current shortcuts permission, independent of
        // the lock state.
        this.mBgAllAppsList.setFlags(1, hasShortcutsPermission);
        LogUtils.d(TAG, "data mode short permission = " + hasShortcutsPermission + ", user = " + userHandle);
        if (unlocked) {
            // Old counts for this user are dropped before recounting, so shortcuts that vanished
            // leave no stale entries. The recount uses the full query result, pinned or not.
            bgDataModel.deepShortcutMap.keySet().removeIf(key -> isSameUser(userHandle, key));
            bgDataModel.updateDeepShortcutCounts(null, userHandle, list);
            bindDeepShortcuts(bgDataModel);
        }
    }
}

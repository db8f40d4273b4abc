/*
 * Refreshes a user's deep-shortcut workspace items against the shortcut service. It queries all
 * shortcuts, keeps the pinned ones keyed by ShortcutKey, and then matches each deep-shortcut item
 * from the data model against them. Matched items are refreshed and unmatched ones are removed;
 * while the user is locked, every item is only marked disabled. When the user is unlocked, the
 * per-user deep-shortcut counts in BgDataModel are rebuilt and rebound.
 */
package com.android.launcher3.model

import android.content.pm.ShortcutInfo
import android.os.UserHandle
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherSettings
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.pm.UserCache
import com.android.launcher3.shortcuts.DeepShortcutManager
import com.android.launcher3.shortcuts.ShortcutKey
import com.android.launcher3.util.ComponentKey
import com.android.launcher3.util.ItemInfoMatcher
import com.oplus.basecommon.log.LogUtils

class ShortcutsAllRefreshTask(val user: UserHandle) : BaseModelUpdateTask() {

    override fun execute(app: LauncherAppState, dataModel: BgDataModel, apps: AllAppsList) {
        val shortcutManager = DeepShortcutManager.getInstance(app.context)
        // Set to false when the query fails, so a failed query is handled like a locked user:
        // items are disabled, none are removed, and the count update at the end is skipped.
        var isUnlock = UserCache.INSTANCE.get(app.context).isUserUnlocked(user)
        val allShortcuts =
            if (isUnlock) {
                val tmpShortcuts = shortcutManager.queryForAllShortcuts(user)
                val callSuccess = shortcutManager.wasLastCallSuccess()
                if (callSuccess) {
                    shortcutManager.shortcutsLoaded(isUnlock)
                } else {
                    isUnlock = false
                }
                tmpShortcuts
            } else {
                emptyList<ShortcutInfo>()
            }
        val shortcutList = ArrayList<ShortcutInfo>()
        allShortcuts.forEach {
            if (it.isPinned) {
                shortcutList.add(it)
            }
        }
        // Only pinned shortcuts can back workspace items, and if two share a key, associateBy
        // keeps the last one.
        val pinnedShortcutMaps =
            shortcutList.associateBy { info: ShortcutInfo ->
                ShortcutKey.fromInfo(info)
            }
        LogUtils.d(TAG, "shortcuts refresh -- pinnedShortcutMaps size=${pinnedShortcutMaps.size}, user=$user, isUserUnlocked=$isUnlock")
        val matchingLauncherItems = ArrayList<WorkspaceItemInfo>()
        // The lock covers only the collection of items; the items themselves are changed later,
        // outside it.
        synchronized(dataModel) {
            dataModel.forAllWorkspaceItemInfos(user) { info ->
                if (info.itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT) {
                    matchingLauncherItems.add(info)
                }
            }
        }

        val updates = ArrayList<WorkspaceItemInfo>()
        val removedShortcuts = LinkedHashSet<ShortcutKey>()
        for (si in matchingLauncherItems) {
            if (isUnlock) {
                val shortcutKey = ShortcutKey.fromItemInfo(si)
                var pinnedShortcut = pinnedShortcutMaps[shortcutKey]
                if (pinnedShortcut == null) {
                    // Fallback for when the service has no pinned match; a null result here sends
                    // the item to removal.
                    pinnedShortcut =
                        OplusUnionGridCompatHelper.pinLegacyDeepShortcutIfNeeded(
                            app.context,
                            si,
                            shortcutKey,
                            shortcutManager,
                        )
                }
                if (pinnedShortcut != null) {
                    // be sure the visible bits are updated correctly.
                    si.runtimeStatusFlags = si.runtimeStatusFlags and 0x20.inv()
                    // Replace details.
                    si.updateFromDeepShortcutInfo(pinnedShortcut, app.context)
                    app.iconCache.getShortcutIcon(si, pinnedShortcut)
                } else {
                    // Removed items skip the updates list, so they are not also bound as updated.
                    // For example, 3 items with 2 matches and 1 miss give 2 updates and 1 removal.
                    removedShortcuts.add(shortcutKey)
                    continue
                }
            } else {
                // Disable shortcuts while the user is locked
                si.runtimeStatusFlags = si.runtimeStatusFlags or 0x20
            }
            updates.add(si)
        }
        bindUpdatedWorkspaceItems(updates)

        // Remove all the other shortcuts.
        if (!removedShortcuts.isEmpty()) {
            deleteAndBindComponentsRemoved(
                ItemInfoMatcher.ofShortcutKeys(
                    removedShortcuts,
                ),
                "removed because the shortcut is no longer available in shortcut service",
            )
        }

        // Also reached after a failed query, so the existing count data is kept rather than
        // replaced with an empty list.
        if (!isUnlock) return

        // Update the "all apps" view with the latest set of deep shortcuts.
        if (shortcutManager.wasLastCallSuccess()) {
            // clear current deep shortcut entries for this user
            dataModel.deepShortcutMap.keys.removeIf { key: ComponentKey -> key.user == user }
            // update deep shortcut counts for specific user id
            dataModel.updateDeepShortcutCounts(null, user, allShortcuts)
            bindDeepShortcuts(dataModel)
        }
    }

    companion object {
        private const val TAG = "ShortcutsAllRefreshTask"
    }
}

/*
 * Collects the matching workspace items of the package for this user under the model lock, then
 * updates or removes them outside it. Items whose key is in the pinned map are refreshed from
 * their ShortcutInfo, given its icon and rebound; the rest are deleted in one call.
 */
package com.android.launcher3.model

import android.content.pm.ShortcutInfo
import android.os.UserHandle
import com.android.launcher3.LauncherAppState
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.shortcuts.ShortcutKey
import com.android.launcher3.util.ItemInfoMatcher

/**
 * Applies a new list of shortcuts of one package and user to the workspace: pinned shortcut items
 * found in the list are updated, the others are removed. With updateIdMap the deep shortcut
 * counts of the package are rebuilt from the list as well.
 */
class ShortcutsChangedTask(
    private val packageName: String,
    private val shortcuts: List<ShortcutInfo>,
    private val user: UserHandle,
    private val updateIdMap: Boolean,
) : BaseModelUpdateTask() {

    override fun execute(app: LauncherAppState, dataModel: BgDataModel, apps: AllAppsList) {
        // Unpinned shortcuts get no key, so an item whose shortcut is in the list but no longer
        // pinned is removed like a missing one.
        val shortcutMap = shortcuts.filter { it.isPinned }.associateBy { ShortcutKey.fromInfo(it) }
        val matchingItems = ArrayList<WorkspaceItemInfo>()
        synchronized(dataModel) {
            dataModel.forAllWorkspaceItemInfos(user) { info ->
                if (info.itemType == 6 && packageName == info.intent?.getPackage()) {
                    matchingItems.add(info)
                }
            }
        }
        val updates = ArrayList<WorkspaceItemInfo>()
        // A LinkedHashSet keeps each key once, in the order the items were found.
        val removed = LinkedHashSet<ShortcutKey>()
        for (si in matchingItems) {
            val key = ShortcutKey.fromItemInfo(si)
            val shortcut = shortcutMap[key]
            if (shortcut == null) {
                removed.add(key)
                continue
            }
            si.updateFromDeepShortcutInfo(shortcut, app.context)
            app.iconCache.getShortcutIcon(si, shortcut)
            updates.add(si)
        }
        bindUpdatedWorkspaceItems(updates)
        if (removed.isNotEmpty()) {
            deleteAndBindComponentsRemoved(
                ItemInfoMatcher.ofShortcutKeys(removed),
                "removed because the shortcut is no longer available in shortcut service",
            )
        }
        if (updateIdMap) {
            // The counts use the whole list, unpinned shortcuts included, unlike the map above.
            dataModel.updateDeepShortcutCounts(packageName, user, shortcuts)
            bindDeepShortcuts(dataModel)
        }
    }
}

/*
 * Tracks, for each big folder icon, the set of its items now moving between preview pages. The map
 * holds icons weakly, so an icon nothing else refers to drops out along with its set.
 */
package com.android.launcher3.folder

import com.android.launcher3.model.data.ItemInfo
import java.util.WeakHashMap

/** The items of big folder icons that are moving (migrating) between the icon's preview pages. */
object OplusBigFolderMigrationHandler {

    private val migratingItems = WeakHashMap<FlexibleFolderIcon, MutableSet<ItemInfo>>()

    /** Forgets that [info] moves in [icon]'s preview, as when it leaves the folder. */
    @JvmStatic
    fun clearMigrationState(icon: FlexibleFolderIcon, info: ItemInfo?) {
        val items = migratingItems[icon] ?: return
        items.remove(info)
        if (items.isEmpty()) {
            migratingItems.remove(icon)
        }
    }
}

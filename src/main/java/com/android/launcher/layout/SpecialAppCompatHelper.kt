/*
 * A lazily created singleton keeps a map from package name to last saved position. The map is
 * backed by a private SharedPreferences file in which each value is seven comma-separated
 * integers. positions() loads that file into memory once a context is available. saveAppPosition
 * writes to both the map and the file, and getPreferredPosition and shouldAddToFolder only read.
 * addToFolder consumes an entry by re-creating the app icon inside the folder and then forgetting
 * the position. All public methods synchronize on the instance.
 */
package com.android.launcher.layout

import android.content.Context
import com.android.launcher.Launcher
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherSettings
import com.android.launcher3.model.data.AppInfo
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.oplus.basecommon.log.LogUtils

/**
 * Keeps where a "special" app (one that comes back under another component, e.g. after an alias
 * switch) sat on the home screen, so that when it comes back it goes to the same place: the same
 * cell of the same screen, or into the same folder.
 */
class SpecialAppCompatHelper private constructor() {

    companion object {
        private const val TAG = "SpecialAppCompatHelper"
        private const val PREFS = "special_app_positions"

        /**
         * lazy is synchronized by default, so only one instance is ever built.
         */
        private val sInstance by lazy { SpecialAppCompatHelper() }

        @JvmStatic
        fun getInstance(): SpecialAppCompatHelper = sInstance
    }

    /** Where an app was: screen, cell, virtual cell, container and rank in it. */
    private data class Position(
        val screen: Int, val cellX: Int, val cellY: Int, val vCellX: Int, val vCellY: Int,
        val container: Int, val rank: Int
    ) {
        /**
         * The field order here must match the indices decode reads.
         */
        fun encode() = "$screen,$cellX,$cellY,$vCellX,$vCellY,$container,$rank"

        companion object {
            fun decode(s: String?): Position? {
                // Parts that are not integers are dropped, so a malformed value ends up with fewer
                // than seven numbers and decodes to null; a null string also yields null. Example:
                // "0,2,3,2,3,5,1" becomes screen 0, cell (2,3), container 5, rank 1.
                val v = s?.split(",")?.mapNotNull { it.toIntOrNull() } ?: return null
                return if (v.size == 7) Position(v[0], v[1], v[2], v[3], v[4], v[5], v[6]) else null
            }
        }
    }

    private val mPositions = HashMap<String, Position>()
    private var mLoaded = false

    /**
     * Null until the launcher app state exists. Until then, every method works on the in-memory
     * map only.
     */
    private fun context(): Context? = LauncherAppState.getInstanceNoCreate()?.context

    @Synchronized
    private fun positions(): HashMap<String, Position> {
        // mLoaded is set only after a successful read, so a call made before the app state exists
        // leaves the load to be retried later.
        if (!mLoaded) {
            context()?.let { ctx ->
                val prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                for ((pkg, value) in prefs.all) {
                    // Entries that are not strings or do not decode are skipped.
                    Position.decode(value as? String)?.let { mPositions[pkg] = it }
                }
                mLoaded = true
            }
        }
        return mPositions
    }

    /** Remembers where [packageName] sits now. */
    @Synchronized
    fun saveAppPosition(
        packageName: String, screen: Int, cellX: Int, cellY: Int, vCellX: Int, vCellY: Int,
        container: Int, rank: Int
    ) {
        val position = Position(screen, cellX, cellY, vCellX, vCellY, container, rank)
        positions()[packageName] = position
        // apply writes the file asynchronously. Without a context, the position is kept in memory
        // only.
        context()?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.edit()
            ?.putString(packageName, position.encode())?.apply()
        LogUtils.d(TAG, "saveAppPosition: $packageName -> ${position.encode()}")
    }

    /** Screen index and cell of [packageName] when it sat on the desktop, else null. */
    @Synchronized
    fun getPreferredPosition(packageName: String?): Triple<Int, Int, Int>? {
        val p = packageName?.let { positions()[it] } ?: return null
        // Positions inside folders or other containers give null, so callers fall back to their
        // own placement.
        if (p.container != LauncherSettings.Favorites.CONTAINER_DESKTOP) return null
        return Triple(p.screen, p.cellX, p.cellY)
    }

    /** Whether [packageName] sat in a folder that still exists. */
    @Synchronized
    fun shouldAddToFolder(packageName: String): Boolean = findFolder(packageName) != null

    /** Puts [appInfo] back into the folder its package sat in, at its old rank. */
    @Synchronized
    fun addToFolder(appInfo: AppInfo, launcher: Launcher) {
        val pkg = appInfo.targetPackage ?: return
        val folder = findFolder(pkg) ?: return
        val position = positions()[pkg] ?: return
        val item = WorkspaceItemInfo().apply {
            itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
            intent = appInfo.intent
            title = appInfo.title
            user = appInfo.user
            rank = position.rank
        }
        folder.add(item)
        // The item is written into the folder's container at screen 0 and cell (0,0). Its place
        // inside the folder comes from the rank set above.
        launcher.modelWriter.addItemToDatabase(item, folder.id, 0, 0, 0)
        // The entry is removed from both the map and the file, so a saved position restores the
        // folder only once.
        positions().remove(pkg)
        context()?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.edit()?.remove(pkg)?.apply()
    }

    private fun findFolder(packageName: String): FolderInfo? {
        val container = positions()[packageName]?.container ?: return null
        // Ids of zero or below are not looked up as folders and give null.
        if (container <= 0) return null
        val model = LauncherAppState.getInstanceNoCreate()?.model ?: return null
        // Null when no folder with that id is loaded, for example after the folder was deleted.
        return model.mBgDataModel.folders.get(container)
    }
}

/*
 * For an item's package, finds the folder title that the carrier list names, looks that folder up
 * in the background data model, and hands the add to the main thread. The list is parsed again on
 * every call; nothing is cached.
 */
package com.android.launcher.operators

import android.content.Context
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.model.BgDataModel
import com.android.launcher3.model.data.AppInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors

/**
 * The carrier's list of apps that go into a folder already on the home screen instead of onto a
 * page. An entry is a package name, ":" and the title of that folder.
 */
class PlacePackagesInFolderHelper private constructor() {

    companion object {
        private const val TAG = "PlacePackagesInFolderHelper"
        private const val SEPARATOR = ":"

        private val sInstance by lazy { PlacePackagesInFolderHelper() }

        @JvmStatic
        fun getInstance(): PlacePackagesInFolderHelper = sInstance
    }

    /**
     * Puts [item] into the folder the list names for its package. True when the add is queued
     * on the main thread; false when the package is not listed or its folder is not there.
     */
    fun placeAppInFolderIfNeeded(dataModel: BgDataModel, item: ItemInfo, context: Context): Boolean {
        val packageName = item.targetComponent?.packageName ?: return false
        // The first entry naming the package wins. Limit 2 lets a title keep its own colons:
        // "com.a: Tools:Extra" gives the title "Tools:Extra".
        val folderTitle = AppFeatureUtils.placePackagesInExistingFolder.firstNotNullOfOrNull { entry ->
            val parts = entry.split(SEPARATOR, limit = 2)
            if (parts.size == 2 && parts[0].trim() == packageName) parts[1].trim() else null
        } ?: return false
        val folder = dataModel.findFolderByTitle(folderTitle)
        if (folder == null) {
            LogUtils.i(TAG, "placeAppInFolderIfNeeded: no folder $folderTitle for $packageName")
            return false
        }
        val workspaceItem = when (item) {
            is AppInfo -> item.makeWorkspaceItem(context)
            is WorkspaceItemInfo -> item
            else -> return false
        }
        // The add runs later on the main executor, so true is returned before the folder holds the
        // item.
        Executors.MAIN_EXECUTOR.execute { folder.add(workspaceItem, false) }
        return true
    }
}

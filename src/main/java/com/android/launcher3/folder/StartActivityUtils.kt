/*
 * Launches the intent of a folder item through the launcher. A missing item, intent or launcher
 * returns false and starts nothing.
 */
package com.android.launcher3.folder

import com.android.launcher3.Launcher
import com.android.launcher3.model.data.WorkspaceItemInfo

/** Starts the activities that folder icons open. */
object StartActivityUtils {

    /** Starts the item a virtual folder stands for; false when there is nothing to start. */
    @JvmStatic
    fun openInVfolder(launcher: Launcher?, info: WorkspaceItemInfo?): Boolean {
        val intent = info?.intent ?: return false
        return launcher?.startActivitySafely(null, intent, info) ?: false
    }
}

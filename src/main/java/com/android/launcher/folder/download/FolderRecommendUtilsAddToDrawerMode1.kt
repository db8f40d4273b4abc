/*
 * Model task that passes the pending added apps to the UI. It copies and clears the added list,
 * then schedules a bind of the copy.
 */
package com.android.launcher.folder.download

import com.android.launcher3.LauncherAppState
import com.android.launcher3.model.AllAppsList
import com.android.launcher3.model.BaseModelUpdateTask
import com.android.launcher3.model.BgDataModel

class FolderRecommendUtilsAddToDrawerMode1 : BaseModelUpdateTask() {
    override fun execute(app: LauncherAppState, dataModel: BgDataModel, apps: AllAppsList) {
        val num = apps.added.size
        if (num > 0) {
            // The copy is needed because the list is cleared before the scheduled callback runs.
            val newApps = ArrayList(apps.added)
            apps.added.clear()
            scheduleCallbackTask { callbacks -> callbacks.bindAppsAddedOrUpdated(newApps) }
        }
    }

}

/*
 * A model update task that adds one widget record to the background data model's widget list. The
 * add holds the model's monitor, so it cannot interleave with other code synchronizing on the same
 * model.
 */
package com.android.launcher

import com.android.launcher3.LauncherAppState
import com.android.launcher3.model.AllAppsList
import com.android.launcher3.model.BaseModelUpdateTask
import com.android.launcher3.model.BgDataModel
import com.android.launcher3.model.data.LauncherAppWidgetInfo

private class ReplaceWidgetTask(private val newWidgetInfo: LauncherAppWidgetInfo) :
    BaseModelUpdateTask() {
    public override fun execute(app: LauncherAppState, dataModel: BgDataModel, apps: AllAppsList) {
        synchronized(dataModel) {
            dataModel.appWidgets.add(newWidgetInfo)
        }
    }
}

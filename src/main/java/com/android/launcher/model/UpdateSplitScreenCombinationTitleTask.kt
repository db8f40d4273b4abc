/*
 * Finds workspace items of type 1 whose target package name contains a '|' and also contains the
 * given packageName, then rebinds them through bindUpdatedWorkspaceItems. Items are collected
 * while the data model lock is held and bound after it is released; if nothing matches, an empty
 * list is bound.
 */
package com.android.launcher.model

import android.content.ComponentName
import android.content.Context
import android.os.UserHandle
import com.android.launcher3.LauncherAppState
import com.android.launcher3.model.AllAppsList
import com.android.launcher3.model.BaseModelUpdateTask
import com.android.launcher3.model.BgDataModel
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.oplus.basecommon.log.LogUtils
import java.util.ArrayList
import java.util.function.Consumer

/**
 * 用于更新多任务组件标题
 */
class UpdateSplitScreenCombinationTitleTask(
    private val user: UserHandle?,
    private val context: Context?,
    private val packageName: String
) : BaseModelUpdateTask() {
    override fun execute(
        app: LauncherAppState,
        dataModel: BgDataModel,
        appsList: AllAppsList
    ) {
        val updatesWorkspaceItem: ArrayList<WorkspaceItemInfo> = ArrayList<WorkspaceItemInfo>()
        synchronized(dataModel) {
            dataModel.forAllWorkspaceItemInfos(
                user,
                Consumer { itemInfo ->
                    val componentName: ComponentName? = itemInfo.getTargetComponent()
                    // Both checks are case-sensitive substring tests, so a packageName that is
                    // part of a longer package also matches; for example, "com.a" matches an item
                    // whose package text contains "com.ab".
                    if (itemInfo.itemType == 1 && componentName != null && componentName.getPackageName()
                            .contains("|", false) &&
                        componentName.getPackageName()
                            .contains(
                                packageName,
                                false
                            )
                    ) {
                        updatesWorkspaceItem.add(itemInfo)
                    }
                })
        }
        bindUpdatedWorkspaceItems(updatesWorkspaceItem)
    }

    init {
        // Logs the package at construction, before the task is queued or run.
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, " mPackageName = " + packageName)
        }
    }

    companion object {
        private const val TAG = "UpdateSplitScreenCombinationTitleTask"
    }
}

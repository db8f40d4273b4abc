/*
 * Model task that adds default shortcuts to the container. For each id in shortcutList, in order,
 * it wraps every ShortcutInfo whose deep shortcut id matches, loads and recolors its icon, gives
 * it the next rank and appends it to the container's info. The application item takes rank 0
 * first. Afterwards refreshDefaultShortcuts runs on the main executor, forcing a full adapter
 * update and recomputing the shape area.
 */
package com.android.launcher3.viewcontainer

import android.content.pm.ShortcutInfo
import com.android.launcher.backup.util.ShortcutUtils
import com.android.launcher3.LauncherAppState
import com.android.launcher3.model.AllAppsList
import com.android.launcher3.model.BaseModelUpdateTask
import com.android.launcher3.model.BgDataModel
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.util.FeatureGroundUtil
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors

class InitDefaultShortcutInfoList(
    private val container: ShortcutContainer,
    private val shortcutList: List<String>,
    private val finalShortcutInfoList: List<ShortcutInfo>?
) : BaseModelUpdateTask() {

    override fun execute(app: LauncherAppState, dataModel: BgDataModel, apps: AllAppsList) {
        val mIconCache = LauncherAppState.getInstance(container.context).iconCache
        val context = container.context
        val resources = container.context.resources
        val shortcutUIConfig = ShortcutUtils.getShortcutUIConfig(context, resources)
        val info = container.mInfo
        // The application item comes first; default shortcuts follow from rank 1.
        if (info != null) {
            info.applicationItem?.rank = 0
        }
        // Set before matching, so it is true even when nothing matches.
        container.mHasInitDefaultShortcut = true
        var index = 1
        for (onePackage in shortcutList) {
            // The !! throws if finalShortcutInfoList is null while shortcutList is non-empty.
            for (shortcutInfo in finalShortcutInfoList!!) {
                val workspaceItemInfo = WorkspaceItemInfo(shortcutInfo, context)
                // Example: ids [b, a] give b rank 1 and a rank 2, and an id that matches two infos
                // adds both.
                if (onePackage == workspaceItemInfo.deepShortcutId) {
                    mIconCache?.getShortcutIcon(workspaceItemInfo, shortcutInfo)
                    val drawable = FeatureGroundUtil.replaceBitmap(
                        context,
                        workspaceItemInfo,
                        shortcutUIConfig.iconFgColor,
                        shortcutUIConfig.iconBgColor,
                        shortcutUIConfig.iconSize
                    )
                    // A missing bitmap is only logged, and the item is still added.
                    if (drawable == null) {
                        LogUtils.d("ShortcutContainer", "no bitmap for " + shortcutInfo.label)
                    }
                    workspaceItemInfo.bitmap = drawable
                    workspaceItemInfo.rank = index++
                    container.mInfo?.add(workspaceItemInfo)
                }
            }
        }
        // View updates are posted to the main executor.
        Executors.MAIN_EXECUTOR.execute { refreshDefaultShortcuts(container) }
    }

    companion object {
        fun refreshDefaultShortcuts(container: ShortcutContainer) {
            LogUtils.i("ShortcutContainer", "refresh popupcontainer for default shortcuts.")
            container.notifyAdapterChange(true)
            container.updateShapeArea()
        }
    }
}

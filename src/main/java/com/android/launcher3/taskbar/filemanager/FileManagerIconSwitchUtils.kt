/*
 * Copies the file bag visibility state into the shared FileManagerUtils flags, for either the
 * taskbar or a hotseat container. Each overload checks the setting key and the taskbar feature
 * gates, looks up the item view of type 206, then sets the visible and permission-page flags from
 * the state.
 */
package com.android.launcher3.taskbar.filemanager

import android.view.View
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.hotseat.subscribe.SubscribeUtils
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.taskbar.TaskbarActivityContext
import kotlin.jvm.JvmStatic

object FileManagerIconSwitchUtils {

    @JvmStatic
    fun openOrCloseFileManagerCallBack(state: Int?, settingsKey: String?, activityContext: TaskbarActivityContext?) {
        // A null key passes here too, unlike the hotseat overload, which needs the exact file bag
        // key.
        if (settingsKey == null
            || FileManagerState.KEY_FILE_BAG_VISIBILITY_CHANGE == settingsKey) {
            if (FeatureOption.getSIsSupportTaskBar() &&
                !AppFeatureUtils.isTaskbarSubscribeDisable()) {
                SubscribeUtils.getTaskbarSubscribeItemView(206, activityContext)
                // These are plain equality checks, so at most one flag is true: state 1 sets
                // visible only, 2 sets the permission page only, and 0, 3 or null clear both.
                FileManagerUtils.getInstance().isFileManagerVisible =
                    state == FileManagerState.STATE_OPEN // 显示还是不显示状态
                FileManagerUtils.getInstance().isFileManagerPermissionPageOpened =
                    state == FileManagerState.STATE_OPEN_PERMISSION_PAGE // 显示还是不显示状态
                // Only this taskbar path resets the window loading flag.
                FileManagerUtils.getInstance().setFileWindowLoadingFlag(false)
            }
        }
    }

    @JvmStatic
    fun openOrCloseFileManagerCallBack(state: Int?, settingsKey: String, shortcutsAndWidgets: ShortcutAndWidgetContainer) {
        if (FileManagerState.KEY_FILE_BAG_VISIBILITY_CHANGE == settingsKey) {
            if (FeatureOption.getSIsSupportTaskBar() &&
                !AppFeatureUtils.isTaskbarSubscribeDisable()) {
                getHotseatFileManagerItemView(shortcutsAndWidgets)
                FileManagerUtils.getInstance().isFileManagerVisible =
                    state == FileManagerState.STATE_OPEN // 显示还是不显示状态
                FileManagerUtils.getInstance().isFileManagerPermissionPageOpened =
                    state == FileManagerState.STATE_OPEN_PERMISSION_PAGE // 显示还是不显示状态
            }
        }
    }
    @JvmStatic
    private fun getHotseatFileManagerItemView(shortcutsAndWidgets: ShortcutAndWidgetContainer) : View? {
        val childCount = shortcutsAndWidgets.childCount
        var backgroundView: View? = null
        for (i in 0 until childCount) {
            val child = shortcutsAndWidgets.getChildAt(i)
            val itemType: Any? = child?.tag
            val itemInfo = if (itemType is WorkspaceItemInfo) itemType else null
            if (itemInfo != null && itemInfo.itemType == 206) {
                backgroundView = child
                break
            }
        }

        return backgroundView

    }
}

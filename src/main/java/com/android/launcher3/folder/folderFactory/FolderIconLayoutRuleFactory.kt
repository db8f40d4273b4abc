/*
 * Chooses the preview layout rule for a folder icon. A normal icon gets the clipped rule and any
 * other icon gets the taskbar rule, both built from the same folder info.
 */
package com.android.launcher3.folder.folderFactory

import com.android.launcher3.folder.OplusClippedFolderIconLayoutRule
import com.android.launcher3.folder.taskbar.TaskBarFolderIconLayoutRule
import com.android.launcher3.model.data.FolderInfo

class FolderIconLayoutRuleFactory {

    fun createFolderIconLayoutRule(isNormalFolderIcon : Boolean, info: FolderInfo) : OplusClippedFolderIconLayoutRule {
        return if (isNormalFolderIcon) {
            OplusClippedFolderIconLayoutRule(info)
        } else {
            TaskBarFolderIconLayoutRule(info)
        }
    }

}

/*
 * Maps a folder icon type to its preview background. The pinned-taskbar type gets the taskbar
 * background, and every other type gets a standard background built with that type.
 */
package com.android.launcher3.folder.folderFactory

import com.android.launcher3.folder.OplusPreviewBackground
import com.android.launcher3.folder.icontype.BaseFolderIconType
import com.android.launcher3.folder.icontype.FolderIconTypes
import com.android.launcher3.folder.taskbar.TaskBarFolderIconBackground

class PreviewBackgroundFactory {
    fun createPreviewBackground(iconType: BaseFolderIconType): OplusPreviewBackground {
        return if (iconType == FolderIconTypes.PINNED_TASKBAR) {
            TaskBarFolderIconBackground()
        } else {
            OplusPreviewBackground(iconType)
        }
    }
}

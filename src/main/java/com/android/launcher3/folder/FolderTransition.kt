/*
 * Moves an open folder horizontally with the workspace scroll, and changes its alpha only for the
 * folder icon's own screen. The constructor records the start scroll and the screen id of the
 * CellLayout that holds the folder icon. After finish drops the folder, both calls do nothing.
 */
package com.android.launcher3.folder

import com.android.launcher3.CellLayout

class FolderTransition(folder: OplusFolder, workspaceStartScrollX: Int) {
    private var mFolder: OplusFolder? = null
    private var mFolderParentScreenId = -1
    private var mWorkspaceStartScrollX = 0
    fun doTransitionIfNeeded(scrollX: Int) {
        mFolder?.run {
            // For example, start 1000, scroll 1200 and scaleX 0.9 give translationX of minus 180,
            // so the folder follows the scroll at workspace scale.
            val deltaX = mWorkspaceStartScrollX - scrollX
            val launcher = this.launcher
            val scaleX = if (launcher != null && launcher.workspace != null) {
                launcher.workspace.scaleX
            } else {
                1.0f
            }
            this.translationX = deltaX * scaleX
        }
    }

    fun finish() {
        mFolder = null
        mFolderParentScreenId = -1
    }

    fun setFolderAlpha(alpha: Float, referScreenId: Int) {
        // The alpha is applied only when the given screen id matches the one recorded for the
        // folder icon.
        if (referScreenId == mFolderParentScreenId) {
            mFolder?.run {
                this.setAlpha(alpha)
            }
        }
    }

    init {
        mFolder = folder
        folder.run {
            // The icon's grandparent must be a CellLayout; anything else leaves the screen id at
            // -1.
            val cellLayout = this.folderIcon?.parent?.parent as? CellLayout
            mFolderParentScreenId = cellLayout?.screenId ?: -1
        }
        mWorkspaceStartScrollX = workspaceStartScrollX
    }
}

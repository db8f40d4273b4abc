/*
 * Keeps listeners for layout lock and background changes. folderIcons exposes the live
 * copy-on-write list, so iterating it stays stable while listeners are added or removed.
 */
package com.android.launcher3.folder

import java.util.concurrent.CopyOnWriteArrayList

class FolderIconHolder {
    private val mFolderIcons = CopyOnWriteArrayList<IFolderListener>()
    fun addListener(folderIcon: IFolderListener) {
        mFolderIcons.add(folderIcon)
    }

    val folderIcons: List<IFolderListener>
        get() = mFolderIcons

    fun removeListener(folderIcon: IFolderListener) {
        mFolderIcons.remove(folderIcon)
    }

    interface IFolderListener {
        fun layoutLockedStateChange(locked: Boolean)
        fun onBackGroundChange()
    }
}

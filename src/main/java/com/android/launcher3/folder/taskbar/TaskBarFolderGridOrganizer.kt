/*
 * Maps a rank to its column and row within its page, filling rows left to right, then top to
 * bottom.
 */
package com.android.launcher3.folder.taskbar

import android.graphics.Point

import com.android.launcher3.InvariantDeviceProfile
import com.android.launcher3.folder.FolderGridOrganizer

/**
 * A [FolderGridOrganizer] that layouts everything from left->right, top->bottom.
 */
class TaskBarFolderGridOrganizer(oldProfile: InvariantDeviceProfile?) :
    FolderGridOrganizer(oldProfile) {
    override fun getPosForRank(rank: Int): Point {
        val rankInScreen = rank % mMaxItemsPerPage
        // Writes into the shared mPoint, which the next call overwrites.
        mPoint[rankInScreen % mCountX] = rankInScreen / mCountX
        return mPoint
    }
}

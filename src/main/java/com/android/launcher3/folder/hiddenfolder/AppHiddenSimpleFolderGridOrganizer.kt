/*
 * A folder grid organizer fixed at three by three. The maximum counts and per-page limit are
 * always 3, 3 and 9, and the grid size ignores the item count, so even a single item gets a 3x3
 * grid.
 */
package com.android.launcher3.folder.hiddenfolder

import com.android.launcher3.InvariantDeviceProfile
import com.android.launcher3.folder.FolderGridOrganizer

class AppHiddenSimpleFolderGridOrganizer(idp: InvariantDeviceProfile?) : FolderGridOrganizer(idp) {
    init {
        updateFolderGridOrganizer(idp)
    }

    override fun calculateGridSize(itemCount: Int) {
        mCountX = 3
        mCountY = 3
    }

    public override fun updateFolderGridOrganizer(idp: InvariantDeviceProfile?) {
        mMaxCountX = 3
        mMaxCountY = 3
        mMaxItemsPerPage = 3 * 3
    }
}

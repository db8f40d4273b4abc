/*
 * Picks the grid organizer for a folder. Folders whose info reports extended grids get the
 * big-folder organizer, and all others get the standard one; either is bound to the folder info
 * before it is returned.
 */
package com.android.launcher3.folder.folderFactory

import com.android.launcher3.InvariantDeviceProfile
import com.android.launcher3.folder.FolderGridOrganizer
import com.android.launcher3.folder.big.BigFolderGridOrganizer
import com.android.launcher3.model.data.FolderInfo

class FolderGridOrganizerFactory {

    fun createFolderGrid(profile: InvariantDeviceProfile, info: FolderInfo) : FolderGridOrganizer {
        return if (info.hasExtendedGrids()) {
            BigFolderGridOrganizer(profile).setFolderInfo(info)
        } else {
            FolderGridOrganizer(profile).setFolderInfo(info)
        }
    }
}

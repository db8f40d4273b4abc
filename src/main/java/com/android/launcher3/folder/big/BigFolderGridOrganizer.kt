/*
 * Extends the folder grid organizer, built from the same device profile. Its list comparison
 * treats null on either side as unequal; otherwise it relies on List equality, which compares
 * elements pairwise in order.
 */
package com.android.launcher3.folder.big

import com.android.launcher3.InvariantDeviceProfile
import com.android.launcher3.folder.FolderGridOrganizer

/**
 * Grid organizer of a big folder icon: which items the icon previews and which it stacks.
 */
open class BigFolderGridOrganizer(inv: InvariantDeviceProfile?) : FolderGridOrganizer(inv) {

    companion object {
        /** True when both lists hold the same items in the same order. */
        @JvmStatic
        fun compareItemLists(first: List<*>?, second: List<*>?): Boolean {
            if (first == null || second == null) {
                return false
            }
            return first == second
        }
    }
}

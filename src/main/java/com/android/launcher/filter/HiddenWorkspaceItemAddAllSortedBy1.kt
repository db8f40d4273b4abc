/*
 * Sorts workspace items from lowest to highest rank, and returns zero when two ranks are equal.
 */
package com.android.launcher.filter

import com.android.launcher3.model.data.WorkspaceItemInfo
import java.util.Comparator

class HiddenWorkspaceItemAddAllSortedBy1 : Comparator<WorkspaceItemInfo>{
    override fun compare(p0: WorkspaceItemInfo, p1: WorkspaceItemInfo): Int {
        return compareValues(p0.rank, p1.rank)
    }
}

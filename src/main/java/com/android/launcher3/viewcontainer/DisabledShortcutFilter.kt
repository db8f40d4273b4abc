/*
 * Predicate that is true only for workspace items whose itemType equals 1 and which are disabled.
 */
package com.android.launcher3.viewcontainer

import com.android.launcher3.model.data.WorkspaceItemInfo

object DisabledShortcutFilter : (WorkspaceItemInfo) -> Boolean {

    override fun invoke(info: WorkspaceItemInfo): Boolean {
        return info.itemType == 1 && info.isDisabled
    }
}

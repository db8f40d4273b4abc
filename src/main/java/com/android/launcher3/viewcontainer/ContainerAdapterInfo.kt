/*
 * Holds one adapter entry for the collapsible container: its view type, an optional workspace item
 * and the container state, all mutable. equals compares all three fields and requires the exact
 * same class. toString prints all three fields for logging.
 */
package com.android.launcher3.viewcontainer

import com.android.launcher3.model.data.WorkspaceItemInfo

/**
 * 收放容器类
 */
class ContainerAdapterInfo {
    var viewType = GridViewHolder.ViewType.TYPE_ITEM
        get() = field

    var workspaceItemInfo: WorkspaceItemInfo? = null
        get() = field

    var state: ShortcutContainer.ContainerState = ShortcutContainer.ContainerState.NORMAL


    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        // The check is on the exact class, so an instance of any subclass never equals a plain
        // ContainerAdapterInfo, and null also returns false here.
        if (other?.javaClass != ContainerAdapterInfo::class.java) {
            return false
        }

        other as ContainerAdapterInfo

        if (viewType != other.viewType) {
            return false
        }

        // Uses WorkspaceItemInfo's own equals; two null items count as equal.
        if (workspaceItemInfo != other.workspaceItemInfo) {
            return false
        }

        if (state != other.state) {
            return false
        }

        return true
    }

    override fun toString(): String {
        return "viewType = $viewType, state = $state workspaceItemInfo= $workspaceItemInfo"
    }

}

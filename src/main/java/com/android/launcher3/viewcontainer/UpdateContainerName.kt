/*
 * Copies the application item's title to the container info, if present, and to its name label.
 */
package com.android.launcher3.viewcontainer

import com.android.launcher3.model.data.WorkspaceItemInfo

fun ShortcutContainer.updateContainerName(applicationItem: WorkspaceItemInfo) {
    mInfo?.title = applicationItem.title
    mContainerName.text = applicationItem.title
}

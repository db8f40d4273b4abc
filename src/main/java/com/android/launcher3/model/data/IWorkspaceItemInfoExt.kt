/*
 * Resolves a workspace item's target component from a given component, item type and intent.
 */
package com.android.launcher3.model.data

import android.content.ComponentName
import android.content.Intent

interface IWorkspaceItemInfoExt {
    fun getTargetComponent(src: ComponentName?, info: WorkspaceItemInfo, itemType: Int, intent: Intent?): ComponentName?
}

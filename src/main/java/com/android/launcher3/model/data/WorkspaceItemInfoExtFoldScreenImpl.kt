/*
 * Resolver variant for special display devices. It first resolves type 1 combination items that
 * have an intent but no source component from that intent, then defers to the default resolver.
 */
package com.android.launcher3.model.data

import android.content.ComponentName
import android.content.Intent
import com.android.common.util.SplitScreenUtils
import com.android.launcher3.model.OplusWorkspaceItemInfoInjector

class WorkspaceItemInfoExtFoldScreenImpl : WorkspaceItemInfoExtOplusImpl() {
    override fun getTargetComponent(
        src: ComponentName?,
        info: WorkspaceItemInfo,
        itemType: Int,
        intent: Intent?
    ): ComponentName? {
        if (src == null && SplitScreenUtils.isCombination(info) && itemType == 1 && intent != null) {
            return OplusWorkspaceItemInfoInjector.injectGetTargetComponent(intent)
        }
        return super.getTargetComponent(src, info, itemType, intent)
    }
}

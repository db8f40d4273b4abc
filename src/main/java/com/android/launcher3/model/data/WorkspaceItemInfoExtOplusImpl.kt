/*
 * Default target-component resolver. A non-null source is returned unchanged. With no source, type
 * 6 items use their shortcut intent's component, and type 1 combination items with an intent
 * resolve from that intent.
 */
package com.android.launcher3.model.data

import android.content.ComponentName
import android.content.Intent
import com.android.common.util.SplitScreenUtils
import com.android.launcher3.model.OplusWorkspaceItemInfoInjector
import com.oplus.ext.core.IExtCreator

open class WorkspaceItemInfoExtOplusImpl : IWorkspaceItemInfoExt, IExtCreator<IWorkspaceItemInfoExt> {
    /**
     * Returns this same instance for any base.
     */
    override fun createExtWith(base: Any?): IWorkspaceItemInfoExt {
        return this
    }

    override fun getTargetComponent(
        src: ComponentName?,
        info: WorkspaceItemInfo,
        itemType: Int,
        intent: Intent?
    ): ComponentName? {
        if (src == null && itemType == 6) {
            return info.shortcutInfo?.intent?.component
        }
        if (src == null && SplitScreenUtils.isCombination(info) && itemType == 1 && intent != null) {
            return OplusWorkspaceItemInfoInjector.injectGetTargetComponent(intent)
        }
        return src
    }

}

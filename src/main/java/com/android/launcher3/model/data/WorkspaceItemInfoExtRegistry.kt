/*
 * Registers the workspace-item extension class, choosing the fold-screen variant on special
 * display devices and the default one otherwise.
 */
package com.android.launcher3.model.data

import com.android.common.util.ScreenUtils
import com.oplus.ext.registry.ExtRegistry

object WorkspaceItemInfoExtRegistry {
    @JvmStatic
    fun registerExt() {
        if (ScreenUtils.isSpecialDisplayDevice()) {
            ExtRegistry.registerExt(IWorkspaceItemInfoExt::class.java, WorkspaceItemInfoExtFoldScreenImpl::class.java)
        } else {
            ExtRegistry.registerExt(IWorkspaceItemInfoExt::class.java, WorkspaceItemInfoExtOplusImpl::class.java)
        }
    }

    @JvmStatic
    fun registerObj() {
        if (ScreenUtils.isSpecialDisplayDevice()) {
            ExtRegistry.registerObj(IWorkspaceItemInfoExt::class.java, WorkspaceItemInfoFoldScreenExtObj())
        } else {
            ExtRegistry.registerObj(IWorkspaceItemInfoExt::class.java, WorkspaceItemInfoDefaultExtObj())
        }
    }
}

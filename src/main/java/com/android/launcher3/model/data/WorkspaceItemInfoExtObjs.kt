/*
 * Provides two extension object getters, one per device kind, each handing out a single shared
 * creator that a private companion builds lazily on the first get; Kotlin's default lazy is
 * synchronized, so concurrent first calls still create one instance.
 */
package com.android.launcher3.model.data

import com.oplus.ext.core.IExtCreator
import com.oplus.ext.registry.IExtCreatorObjGetter

/*
 * Object getters of the workspace item extension: one shared implementation per device type.
 */

class WorkspaceItemInfoDefaultExtObj : IExtCreatorObjGetter<IWorkspaceItemInfoExt> {
    override fun get(): IExtCreator<IWorkspaceItemInfoExt> = INSTANCE

    private companion object {
        val INSTANCE by lazy { WorkspaceItemInfoExtOplusImpl() }
    }
}

class WorkspaceItemInfoFoldScreenExtObj : IExtCreatorObjGetter<IWorkspaceItemInfoExt> {
    override fun get(): IExtCreator<IWorkspaceItemInfoExt> = INSTANCE

    private companion object {
        val INSTANCE by lazy { WorkspaceItemInfoExtFoldScreenImpl() }
    }
}

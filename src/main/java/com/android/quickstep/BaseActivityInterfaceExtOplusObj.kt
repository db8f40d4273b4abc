/*
 * Each call to get constructs a separate BaseActivityInterfaceExtOplusImpl and returns it as the
 * creator, keeping no instance between calls.
 */
package com.android.quickstep

import com.oplus.ext.core.IExtCreator
import com.oplus.ext.registry.IExtCreatorObjGetter

/**
 * Hands out a new phone activity-interface ext creator on each lookup.
 */
class BaseActivityInterfaceExtOplusObj : IExtCreatorObjGetter<IBaseActivityInterfaceExt> {
    override fun get(): IExtCreator<IBaseActivityInterfaceExt> = BaseActivityInterfaceExtOplusImpl()
}

/*
 * Each call to get constructs a separate BaseActivityInterfaceExtFoldScreenImpl and returns it as
 * the creator, and no instance is kept between calls.
 */
package com.android.quickstep

import com.oplus.ext.core.IExtCreator
import com.oplus.ext.registry.IExtCreatorObjGetter

/**
 * Hands out a new fold-screen activity-interface ext creator on each lookup.
 */
class BaseActivityInterfaceExtFoldScreenObj : IExtCreatorObjGetter<IBaseActivityInterfaceExt> {
    override fun get(): IExtCreator<IBaseActivityInterfaceExt> = BaseActivityInterfaceExtFoldScreenImpl()
}

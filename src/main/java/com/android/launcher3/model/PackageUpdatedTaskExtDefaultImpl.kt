/*
 * Every get call returns the same PackageUpdatedTaskExtFoldScreenImpl, built on the first call
 * through a Kotlin lazy delegate.
 */
package com.android.launcher3.model

import com.oplus.ext.core.IExtCreator
import com.oplus.ext.registry.IExtCreatorObjGetter

/** Object getter of the package update extension of special displays: one shared instance. */
class PackageUpdatedTaskExtDefaultImpl : IExtCreatorObjGetter<IPackageUpdatedTaskExt?> {
    override fun get(): IExtCreator<IPackageUpdatedTaskExt?> = INSTANCE

    private companion object {
        val INSTANCE by lazy { PackageUpdatedTaskExtFoldScreenImpl() }
    }
}

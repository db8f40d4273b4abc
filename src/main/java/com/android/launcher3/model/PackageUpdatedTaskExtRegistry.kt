/*
 * Registers the package-update extension for IPackageUpdatedTaskExt only where
 * ScreenUtils.isSpecialDisplayDevice() is true; on other devices both methods do nothing.
 */
package com.android.launcher3.model

import com.android.common.util.ScreenUtils
import com.oplus.ext.registry.ExtRegistry

object PackageUpdatedTaskExtRegistry {
    @JvmStatic
    fun registerExt() {
        if (ScreenUtils.isSpecialDisplayDevice()) {
            // This registers the fold-screen class, while registerObj registers an instance of the
            // default class.
            ExtRegistry.registerExt(IPackageUpdatedTaskExt::class.java, PackageUpdatedTaskExtFoldScreenImpl::class.java)
        }
    }

    @JvmStatic
    fun registerObj() {
        if (ScreenUtils.isSpecialDisplayDevice()) {
            ExtRegistry.registerObj(IPackageUpdatedTaskExt::class.java, PackageUpdatedTaskExtDefaultImpl())
        }
    }
}

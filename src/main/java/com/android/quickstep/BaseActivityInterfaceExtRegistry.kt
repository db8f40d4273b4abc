/*
 * Registers the base activity interface extension by device type, either as a class through
 * registerExt or as a ready instance through registerObj.
 */
package com.android.quickstep

import com.android.common.util.AppFeatureUtils
import com.oplus.ext.registry.ExtRegistry
import kotlin.jvm.JvmStatic

object BaseActivityInterfaceExtRegistry {

    @JvmStatic
    fun registerExt() {
        // Tablet is checked first, so a device that reports both tablet and fold screen gets the
        // tablet variant. Any device that is neither gets the base implementation.
        if (AppFeatureUtils.isTablet()) {
            ExtRegistry.registerExt(
                IBaseActivityInterfaceExt::class.java,
                BaseActivityInterfaceExtTabletImpl::class.java
            )
        } else if (AppFeatureUtils.isFoldScreen()) {
            ExtRegistry.registerExt(
                IBaseActivityInterfaceExt::class.java,
                BaseActivityInterfaceExtFoldScreenImpl::class.java
            )
        } else {
            ExtRegistry.registerExt(
                IBaseActivityInterfaceExt::class.java,
                BaseActivityInterfaceExtOplusImpl::class.java
            )
        }
    }

    @JvmStatic
    fun registerObj() {
        // Uses the same checks in the same order as registerExt, but registers a new instance
        // instead of a class.
        if (AppFeatureUtils.isTablet()) {
            ExtRegistry.registerObj(IBaseActivityInterfaceExt::class.java, BaseActivityInterfaceExtTabletObj())
        } else if (AppFeatureUtils.isFoldScreen()) {
            ExtRegistry.registerObj(IBaseActivityInterfaceExt::class.java, BaseActivityInterfaceExtFoldScreenObj())
        } else {
            ExtRegistry.registerObj(IBaseActivityInterfaceExt::class.java, BaseActivityInterfaceExtOplusObj())
        }
    }
}

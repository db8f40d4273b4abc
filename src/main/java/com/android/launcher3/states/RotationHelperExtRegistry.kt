/*
 * Picks one rotation extension per device type: fold screens get the fold implementation, tablets
 * get the table implementation, and all other devices get the default. The fold check comes first,
 * so a device that reports both fold and tablet gets the fold variant.
 */
package com.android.launcher3.states

import com.android.common.util.AppFeatureUtils
import com.oplus.ext.registry.ExtRegistry

object RotationHelperExtRegistry {
    @JvmStatic
    fun registerExt() {
        if (AppFeatureUtils.isFoldScreen()) {
            ExtRegistry.registerExt(IRotationHelperExt::class.java, RotationHelperExtFoldScreenImpl::class.java)
        } else if (AppFeatureUtils.isTablet()) {
            ExtRegistry.registerExt(IRotationHelperExt::class.java, RotationHelperExtTableImpl::class.java)
        } else {
            ExtRegistry.registerExt(IRotationHelperExt::class.java, RotationHelperExtOplusImpl::class.java)
        }
    }

    @JvmStatic
    fun registerObj() {
        // Registers the matching extension object under the same device checks, in the same order
        // as registerExt.
        if (AppFeatureUtils.isFoldScreen()) {
            ExtRegistry.registerObj(IRotationHelperExt::class.java, FoldScreenRotationHelperExtObj())
        } else if (AppFeatureUtils.isTablet()) {
            ExtRegistry.registerObj(IRotationHelperExt::class.java, TableRotationHelperExtObj())
        } else {
            ExtRegistry.registerObj(IRotationHelperExt::class.java, DefaultRotationHelperExtObj())
        }
    }
}

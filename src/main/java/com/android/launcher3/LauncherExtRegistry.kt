/*
 * Registers the launcher extension that fits the device type with ExtRegistry. Fold screen is
 * checked before tablet, so a device that reports both gets the fold-screen choice, and all other
 * devices get the default.
 */
package com.android.launcher3

import com.android.common.util.AppFeatureUtils
import com.oplus.ext.registry.ExtRegistry
import kotlin.jvm.JvmStatic

object LauncherExtRegistry {
    @JvmStatic
    fun registerObj() {
        if (AppFeatureUtils.isFoldScreen()) {
            ExtRegistry.registerObj(ILauncherExt::class.java, FoldScreenLauncherExtObj())
        } else if (AppFeatureUtils.isTablet()) {
            ExtRegistry.registerObj(ILauncherExt::class.java, TabletLauncherExtObj())
        } else {
            ExtRegistry.registerObj(ILauncherExt::class.java, PhoneLauncherExtObj())
        }
    }

    /**
     * Uses the same fold-screen, tablet, phone order as registerObj, but registers implementation
     * classes instead of objects.
     */
    @JvmStatic
    fun registerExt() {
        if (AppFeatureUtils.isFoldScreen()) {
            ExtRegistry.registerExt(ILauncherExt::class.java, LauncherExtFoldScreenImpl::class.java)
        } else if (AppFeatureUtils.isTablet()) {
            ExtRegistry.registerExt(ILauncherExt::class.java, LauncherExtTabletImpl::class.java)
        } else {
            ExtRegistry.registerExt(ILauncherExt::class.java, LauncherExtOplusImpl::class.java)
        }
    }
}

/*
 * Registers one of two implementations of ILauncherAppWidgetProviderInfoExt with ExtRegistry,
 * chosen by ScreenUtils.isLargeDisplayDevice. registerExt registers the class, and registerObj
 * registers a lambda that builds an instance. Both functions make the same choice, so their
 * registrations agree on the same device.
 */
package com.android.launcher3.widget

import com.android.common.util.ScreenUtils
import com.oplus.ext.registry.ExtRegistry

object LauncherAppWidgetProviderInfoExtRegistry {

    @JvmStatic
    fun registerExt() {
        if (ScreenUtils.isLargeDisplayDevice()) {
            ExtRegistry.registerExt(
                ILauncherAppWidgetProviderInfoExt::class.java,
                LauncherAppWidgetProviderInfoExtLargeDeviceImpl::class.java)
        } else {
            ExtRegistry.registerExt(
                ILauncherAppWidgetProviderInfoExt::class.java,
                LauncherAppWidgetProviderInfoExtOplusImpl::class.java)
        }
    }

    @JvmStatic
    fun registerObj() {
        if (ScreenUtils.isLargeDisplayDevice()) {
            // Each call of this lambda constructs a new instance with its own mHost.
            ExtRegistry.registerObj(ILauncherAppWidgetProviderInfoExt::class.java) {
                LauncherAppWidgetProviderInfoExtLargeDeviceImpl()
            }
        } else {
            ExtRegistry.registerObj(ILauncherAppWidgetProviderInfoExt::class.java) {
                LauncherAppWidgetProviderInfoExtOplusImpl()
            }
        }
    }
}

/*
 * Registers exactly one device profile extension for the app, choosing the tablet, fold-screen or
 * default variant from the app feature checks.
 */
package com.android.launcher3

import androidx.annotation.Keep
import com.android.common.util.AppFeatureUtils
import com.oplus.ext.registry.ExtRegistry

/**
 * [IDeviceProfileExt]注册类
 */
@Keep
object DeviceProfileExtRegistry {

    /**
     * Registers a class to instantiate; the tablet check runs first, so a device reporting both
     * tablet and fold screen gets the tablet variant.
     */
    @JvmStatic
    fun registerExt() {
        if (AppFeatureUtils.isTablet()) {
            ExtRegistry.registerExt(IDeviceProfileExt::class.java, DeviceProfileExtTabletImpl::class.java)
        } else if (AppFeatureUtils.isFoldScreen()) {
            ExtRegistry.registerExt(IDeviceProfileExt::class.java, DeviceProfileExtFoldScreenImpl::class.java)
        } else {
            ExtRegistry.registerExt(IDeviceProfileExt::class.java, DeviceProfileExtOplusImpl::class.java)
        }
    }

    /**
     * Registers a ready creator instance instead of a class, following the same branch order as
     * registerExt so both paths pick the same variant.
     */
    @JvmStatic
    fun registerObj() {
        if (AppFeatureUtils.isTablet()) {
            ExtRegistry.registerObj(IDeviceProfileExt::class.java, TabletProfileExtCreator())
        } else if (AppFeatureUtils.isFoldScreen()) {
            ExtRegistry.registerObj(IDeviceProfileExt::class.java, FoldScreenProfileExtCreator())
        } else {
            ExtRegistry.registerObj(IDeviceProfileExt::class.java, DefaultProfileExtCreator())
        }
    }
}

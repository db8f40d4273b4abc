/*
 * Registers one resize-frame extension with ExtRegistry, chosen by device type. Both methods test
 * fold screen before tablet, so a device reporting both gets the fold-screen variant. Any other
 * device gets the default. registerExt registers an implementation class, while registerObj
 * registers a newly built instance of a matching object class.
 */
package com.android.launcher3

import com.android.common.util.AppFeatureUtils
import com.oplus.ext.registry.ExtRegistry

import kotlin.jvm.JvmStatic

object AppWidgetResizeFrameExtRegistry {
    @JvmStatic
    fun registerExt() {
        when {
            AppFeatureUtils.isFoldScreen() -> {
                ExtRegistry.registerExt(
                    IAppWidgetResizeFrameExt::class.java, AppWidgetResizeFrameExtFoldScreenImpl::class.java
                )
            }

            AppFeatureUtils.isTablet() -> {
                ExtRegistry.registerExt(
                    IAppWidgetResizeFrameExt::class.java, AppWidgetResizeFrameExtTabletImpl::class.java
                )
            }

            else -> {
                ExtRegistry.registerExt(
                    IAppWidgetResizeFrameExt::class.java, AppWidgetResizeFrameExtOplusImpl::class.java
                )
            }
        }
    }

    @JvmStatic
    fun registerObj() {
        // Follows the same branch order as registerExt, so both paths pick the same device
        // category.
        when {
            AppFeatureUtils.isFoldScreen() -> {
                ExtRegistry.registerObj(
                    IAppWidgetResizeFrameExt::class.java, AppWidgetResizeFrameExtFoldScreenObj()
                )
            }

            AppFeatureUtils.isTablet() -> {
                ExtRegistry.registerObj(
                    IAppWidgetResizeFrameExt::class.java, AppWidgetResizeFrameExtTabletObj()
                )
            }

            else -> {
                ExtRegistry.registerObj(
                    IAppWidgetResizeFrameExt::class.java, AppWidgetResizeFrameExtDefaultObj()
                )
            }
        }
    }
}

/*
 * Picks one ISwipeUpHandlerExt variant by device type and registers it with ExtRegistry. A fold
 * screen takes priority, then a tablet, and anything else gets the default. registerExt registers
 * the class, and registerObj registers a fresh object for the same three cases in the same order.
 * A device reporting both fold screen and tablet therefore gets the fold-screen variant from both
 * methods.
 */
package com.android.quickstep

import com.android.common.util.AppFeatureUtils
import com.oplus.ext.registry.ExtRegistry
import kotlin.jvm.JvmStatic

object SwipeUpHandlerExtRegistry {

    @JvmStatic
    fun registerExt() {
        if (AppFeatureUtils.isFoldScreen()) {
            ExtRegistry.registerExt(
                ISwipeUpHandlerExt::class.java,
                SwipeUpHandlerExtFoldScreenImpl::class.java
            )
        } else if (AppFeatureUtils.isTablet()) {
            ExtRegistry.registerExt(
                ISwipeUpHandlerExt::class.java,
                SwipeUpHandlerExtTabletImpl::class.java
            )
        } else {
            ExtRegistry.registerExt(
                ISwipeUpHandlerExt::class.java,
                SwipeUpHandlerExtOplusImpl::class.java
            )
        }
    }

    /**
     * Same priority as registerExt, so the object and class registrations agree for a given
     * device.
     */
    @JvmStatic
    fun registerObj() {
        if (AppFeatureUtils.isFoldScreen()) {
            ExtRegistry.registerObj(
                ISwipeUpHandlerExt::class.java,
                SwipeUpHandlerExtFoldScreenObj()
            )
        } else if (AppFeatureUtils.isTablet()) {
            ExtRegistry.registerObj(
                ISwipeUpHandlerExt::class.java,
                SwipeUpHandlerExtTabletObj()
            )
        } else {
            ExtRegistry.registerObj(
                ISwipeUpHandlerExt::class.java,
                SwipeUpHandlerExtOplusObj()
            )
        }
    }
}

/*
 * Picks by device type which preview position helper extension class and object to register in
 * ExtRegistry under IPreviewPositionHelperExt.
 */
package com.android.quickstep.views

import com.android.common.util.AppFeatureUtils
import com.android.launcher3.statemanager.StateManagerExtObj
import com.oplus.ext.registry.ExtRegistry

object PreviewPositionHelperRegistry {

    @JvmStatic
    fun registerExt() {
        // Foldables get the fold variant; every other device, tablets included, gets the default
        // class rather than the tablet variant.
        if (AppFeatureUtils.isFoldScreen()) {
            ExtRegistry.registerExt(IPreviewPositionHelperExt::class.java, PreviewPositionHelperExtFoldScreenImpl::class.java)
        } else {
            ExtRegistry.registerExt(IPreviewPositionHelperExt::class.java, PreviewPositionHelperExtOplusImpl::class.java)
        }
    }

    @JvmStatic
    fun registerObj() {
        // Object registration checks foldable first, then tablet, then falls back to a
        // StateManagerExtObj instance.
        if (AppFeatureUtils.isFoldScreen()) {
            ExtRegistry.registerObj(IPreviewPositionHelperExt::class.java, FoldScreenPositionHelperObj())
        } else if (AppFeatureUtils.isTablet()) {
            ExtRegistry.registerObj(IPreviewPositionHelperExt::class.java, BrightnessChangedRunnable())
        } else {
            ExtRegistry.registerObj(IPreviewPositionHelperExt::class.java, StateManagerExtObj(1))
        }
    }
}

/*
 * Registers the state manager extension only on fold-screen or tablet devices, so other devices
 * get no registration from this object.
 */
package com.android.launcher3.statemanager

import com.android.common.util.AppFeatureUtils
import com.oplus.ext.registry.ExtRegistry

object StateManagerExtRegistry {

    @JvmStatic
    fun registerExt(){
        if(AppFeatureUtils.isFoldScreen() || AppFeatureUtils.isTablet()){
            ExtRegistry.registerExt(IStateManagerExt::class.java, StateManagerExtFoldScreenImpl::class.java)
        }
    }

    @JvmStatic
    fun registerObj() {
        if(AppFeatureUtils.isFoldScreen() || AppFeatureUtils.isTablet()){
            // Registers a StateManagerExtObj instance for the same interface, under the same
            // device check as registerExt.
            ExtRegistry.registerObj(IStateManagerExt::class.java, StateManagerExtObj(0))
        }
    }
}

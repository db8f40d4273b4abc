/*
 * Hands the extension registry one of two singletons chosen by which: 0 yields the fold-screen
 * state manager extension, any other value the preview position helper, cast unchecked to the
 * caller's T.
 */
package com.android.launcher3.statemanager

import com.android.quickstep.views.PreviewPositionHelperExtOplusImpl
import com.oplus.ext.core.IExtCreator
import com.oplus.ext.registry.IExtCreatorObjGetter

/**
 * Object getter of two device extensions: [which] 0 gives the state manager extension of fold
 * screens and tablets, 1 the default preview position helper.
 */
class StateManagerExtObj<T>(private val which: Int) : IExtCreatorObjGetter<T> {

    @Suppress("UNCHECKED_CAST")
    override fun get(): IExtCreator<T> = (if (which == 0) STATE_MANAGER_EXT else PREVIEW_POSITION_EXT) as IExtCreator<T>

    private companion object {
        // Both are built on the first get() and then shared by every getter instance; Kotlin's
        // default lazy is synchronized, so concurrent first calls build only one.
        val STATE_MANAGER_EXT by lazy { StateManagerExtFoldScreenImpl() }
        val PREVIEW_POSITION_EXT by lazy { PreviewPositionHelperExtOplusImpl() }
    }
}

/*
 * Three getters, one per device variant. Each returns a single extension implementation that is
 * created on the first get and shared by every instance of that getter class. The default mode of
 * lazy synchronizes that first creation.
 */
package com.android.launcher3.states

import com.oplus.ext.core.IExtCreator
import com.oplus.ext.registry.IExtCreatorObjGetter

/*
 * Object getters of the rotation helper extension: each hands out one shared implementation
 * for its device type, created on first use.
 */

class DefaultRotationHelperExtObj : IExtCreatorObjGetter<IRotationHelperExt> {
    override fun get(): IExtCreator<IRotationHelperExt> = INSTANCE

    private companion object {
        /**
         * Lives in the companion, so all instances of this getter return the same object.
         */
        val INSTANCE by lazy { RotationHelperExtOplusImpl() }
    }
}

class FoldScreenRotationHelperExtObj : IExtCreatorObjGetter<IRotationHelperExt> {
    override fun get(): IExtCreator<IRotationHelperExt> = INSTANCE

    private companion object {
        val INSTANCE by lazy { RotationHelperExtFoldScreenImpl() }
    }
}

class TableRotationHelperExtObj : IExtCreatorObjGetter<IRotationHelperExt> {
    override fun get(): IExtCreator<IRotationHelperExt> = INSTANCE

    private companion object {
        val INSTANCE by lazy { RotationHelperExtTableImpl() }
    }
}

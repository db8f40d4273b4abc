/*
 * Implements the creator getter for the rotation touch helper ext and returns null from every
 * call.
 */
package com.android.quickstep

import com.oplus.ext.core.IExtCreator
import com.oplus.ext.registry.IExtCreatorObjGetter

/**
 * Supplies no object, so the lookup falls through to the creator class registered for the ext.
 */
class RotationTouchHelperExtNoOp : IExtCreatorObjGetter<IRotationTouchHelperExt> {
    override fun get(): IExtCreator<IRotationTouchHelperExt>? = null
}

/*
 * Registry getter that returns a new tablet preview position helper extension creator on every
 * get() call.
 */
package com.android.quickstep.views

import com.oplus.ext.core.IExtCreator
import com.oplus.ext.registry.IExtCreatorObjGetter

/**
 * Hands out the tablet preview helper extension; each lookup gets a fresh one, since the
 * extension binds to the helper it is created for.
 */
class BrightnessChangedRunnable : IExtCreatorObjGetter<IPreviewPositionHelperExt> {
    override fun get(): IExtCreator<IPreviewPositionHelperExt> = PreviewPositionHelperExtTabletImpl()
}

/*
 * Registry getter for the top-task ext. Every call to get builds a new default creator instance.
 */
package com.android.quickstep

import com.oplus.ext.core.IExtCreator
import com.oplus.ext.registry.IExtCreatorObjGetter

/**
 * Top-task ext for devices without pocket studio device states or a flip screen.
 */
class TopTaskTrackerExtDefaultImpl : IExtCreatorObjGetter<ITopTaskTrackerExt> {
    override fun get(): IExtCreator<ITopTaskTrackerExt> = TopTaskTrackerExtOplusImpl()
}

/*
 * Registry getter for the top-task ext. Every call to get builds a new
 * TopTaskTrackerExtSupportPSImpl creator.
 */
package com.android.quickstep

import com.oplus.ext.core.IExtCreator
import com.oplus.ext.registry.IExtCreatorObjGetter

/**
 * Top-task ext for devices with pocket studio device states and no flip screen.
 */
class TopTaskTrackerExtStateOnlyImpl : IExtCreatorObjGetter<ITopTaskTrackerExt> {
    override fun get(): IExtCreator<ITopTaskTrackerExt> = TopTaskTrackerExtSupportPSImpl()
}

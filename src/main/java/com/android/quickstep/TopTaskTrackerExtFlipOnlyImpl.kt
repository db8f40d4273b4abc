/*
 * Registry getter for the top-task ext. Every call to get builds a new TopTaskTrackerExtFlipImpl
 * creator.
 */
package com.android.quickstep

import com.oplus.ext.core.IExtCreator
import com.oplus.ext.registry.IExtCreatorObjGetter

/**
 * Top-task ext for flip devices without pocket studio device states.
 */
class TopTaskTrackerExtFlipOnlyImpl : IExtCreatorObjGetter<ITopTaskTrackerExt> {
    override fun get(): IExtCreator<ITopTaskTrackerExt> = TopTaskTrackerExtFlipImpl()
}

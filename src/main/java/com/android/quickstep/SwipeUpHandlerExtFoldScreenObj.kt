/*
 * Implements the creator getter for the swipe-up handler ext and returns a new fold-screen creator
 * on every call.
 */
package com.android.quickstep

import com.oplus.ext.core.IExtCreator
import com.oplus.ext.registry.IExtCreatorObjGetter

/**
 * Hands out a new fold-screen swipe-up ext creator on each lookup.
 */
class SwipeUpHandlerExtFoldScreenObj : IExtCreatorObjGetter<ISwipeUpHandlerExt> {
    override fun get(): IExtCreator<ISwipeUpHandlerExt> = SwipeUpHandlerExtFoldScreenImpl()
}

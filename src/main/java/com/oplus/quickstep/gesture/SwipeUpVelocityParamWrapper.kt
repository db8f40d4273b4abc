/*
 * Builds a private copy of the shared swipe-up velocity parameters at construction.
 */
package com.oplus.quickstep.gesture

import android.content.Context
import com.android.quickstep.util.animation.AnimParamProvider

/**
 * The swipe-up velocity limits and scales, read once from the animation parameters when the
 * handler first needs them.
 */
class SwipeUpVelocityParamWrapper(context: Context) : AnimParamProvider.SwipeUpVelocityParam() {
    init {
        // Copied field by field once, so later reassignments of the shared source's fields do not
        // reach this object.
        val source = AnimParamProvider.getSwipeUpVelocityParam()
        widthVelocityStrategy = source.widthVelocityStrategy
        xVelocityScale = source.xVelocityScale
        maxXVelocity = source.maxXVelocity
        yVelocityScale = source.yVelocityScale
        maxYVelocity = source.maxYVelocity
        maxWidthVelocity = source.maxWidthVelocity
        maxRadioVelocity = source.maxRadioVelocity
    }
}

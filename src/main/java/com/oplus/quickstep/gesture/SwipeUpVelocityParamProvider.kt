/*
 * Function object that returns AnimParamProvider's swipe-up velocity parameters each time it is
 * invoked, for callers that take a supplier.
 */
package com.oplus.quickstep.gesture

import com.android.quickstep.util.animation.AnimParamProvider

internal object SwipeUpVelocityParamProvider : Function0<AnimParamProvider.SwipeUpVelocityParam> {
    override operator fun invoke(): AnimParamProvider.SwipeUpVelocityParam =
            AnimParamProvider.getSwipeUpVelocityParam()
}

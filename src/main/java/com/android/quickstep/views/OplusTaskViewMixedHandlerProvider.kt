/*
 * Zero-argument factory; each invoke builds and returns a new SlideFillMixedHandler, so calls
 * never share one instance.
 */
package com.android.quickstep.views

import com.android.quickstep.uioverrides.touchcontrollers.SlideFillMixedHandler

internal object OplusTaskViewMixedHandlerProvider : () -> SlideFillMixedHandler {

    override fun invoke(): SlideFillMixedHandler {
        return SlideFillMixedHandler()
    }
}

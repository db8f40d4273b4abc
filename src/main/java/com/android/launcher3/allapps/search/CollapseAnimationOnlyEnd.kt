/*
 * Ends the async COLOR_FILTER_COLLAPSE trace section when this singleton is invoked as a
 * no-argument callback.
 */
package com.android.launcher3.allapps.search

import com.oplus.quickstep.utils.TracePrintUtil

internal object CollapseAnimationOnlyEnd : () -> Unit {
    override fun invoke() {
        TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.COLOR_FILTER_COLLAPSE)
    }
}

/*
 * Ends the async COLOR_FILTER_COLLAPSE trace section when this no-argument callback is invoked.
 */
package com.android.launcher3.allapps.search

import com.oplus.quickstep.utils.TracePrintUtil

internal object HandleCollapseStartEnd : () -> Unit {
    override fun invoke() {
        TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.COLOR_FILTER_COLLAPSE)
    }
}

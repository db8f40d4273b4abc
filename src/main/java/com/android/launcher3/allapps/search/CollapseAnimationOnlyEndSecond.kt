/*
 * Ends the async COLOR_FILTER_COLLAPSE trace section, with the same body as
 * CollapseAnimationOnlyEnd.
 */
package com.android.launcher3.allapps.search

import com.oplus.quickstep.utils.TracePrintUtil

internal object CollapseAnimationOnlyEndSecond : () -> Unit {
    override fun invoke() {
        TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.COLOR_FILTER_COLLAPSE)
    }
}

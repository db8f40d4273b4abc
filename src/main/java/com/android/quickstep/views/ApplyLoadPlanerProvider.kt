/*
 * Singleton factory function that builds and returns a fresh ApplyLoadPlaner on each invocation.
 */
package com.android.quickstep.views

import com.oplus.quickstep.views.ApplyLoadPlaner

internal object ApplyLoadPlanerProvider : () -> ApplyLoadPlaner {
    override fun invoke() = ApplyLoadPlaner()
}

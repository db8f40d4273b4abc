/*
 * Suspending task that asks SeedCardClient to reset the force-build flags for one seed content
 * result, always marking it as not forced.
 */
package com.android.launcher3.card.uscard

import com.android.launcher3.card.seed.SeedCardClient
import com.android.launcher3.card.seed.SeedContentResult

private class ResetForceBuildFlagTask(
    private val contentResult: SeedContentResult,
) {
    suspend fun run() {
        SeedCardClient.resetForceBuildFlagForServiceInfos(
            seedResult = contentResult,
            currentResultIsForce = false,
        )
    }
}

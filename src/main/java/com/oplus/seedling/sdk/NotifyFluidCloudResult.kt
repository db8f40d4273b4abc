/*
 * Logs the fluid cloud support result with the entrance package name, then hands it to the
 * callback inside a trace section.
 */
package com.oplus.seedling.sdk

import log.PantanalLogger
import trace.TraceUtil

internal suspend fun notifyFluidCloudResult(preMsg: String, result: Boolean, callback: (Boolean) -> Unit) {
    PantanalLogger.i(
        "SeedlingSdkInterface",
        "$preMsg, finally to entrancePkgName:${SeedlingSdk.entrancePkgName}, isSupportFluidCloud:$result"
    )
    TraceUtil.beginSection("panta:sdk:isSupportFluidCloud.callback")
    callback(result)
    TraceUtil.endSection()
}

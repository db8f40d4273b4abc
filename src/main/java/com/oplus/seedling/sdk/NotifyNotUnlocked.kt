/*
 * Logs that the user is not unlocked, then always reports false as the fluid cloud result to the
 * callback.
 */
package com.oplus.seedling.sdk

import log.PantanalLogger

internal suspend fun notifyNotUnlocked(preMsg: String, callback: (Boolean) -> Unit) {
    PantanalLogger.i(
        "SeedlingSdkInterface",
        "$preMsg, finally to entrancePkgName:${SeedlingSdk.entrancePkgName}, isSupportFluidCloud:false, because is not userUnlocked"
    )
    callback(false)
}

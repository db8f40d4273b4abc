/*
 * Releases the shared PluginManager between two log lines. The second line reports the
 * milliseconds elapsed since startTime, so the caller should pass a System.currentTimeMillis
 * value.
 */
package com.oplus.seedling.sdk

import com.oplus.seedling.sdk.plugin.PluginManager
import log.PantanalLogger

//释放SDK资源
internal suspend fun releaseSdk(method: String, startTime: Long) {
    PantanalLogger.i(
        "SeedlingSdkInterface",
        "$method Start release. in launch"
    )

    PluginManager.sInstance.release()

    PantanalLogger.i(
        "SeedlingSdkInterface",
        "$method End release. in launch,cost ${System.currentTimeMillis() - startTime}ms"
    )
}

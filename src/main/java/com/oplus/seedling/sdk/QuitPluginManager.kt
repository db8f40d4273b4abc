/*
 * Logs the step, then calls quit on the shared PluginManager instance.
 */
package com.oplus.seedling.sdk

import com.oplus.seedling.sdk.plugin.PluginManager
import log.PantanalLogger

internal suspend fun quitPluginManager() {
    PantanalLogger.i("SeedlingSdkInterface", "begin PluginManager.sInstance.quit()")
    PluginManager.sInstance.quit()
}

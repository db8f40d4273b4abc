/*
 * Decides whether a configuration change should force the launcher to relaunch. It combines two
 * bit tests on the configuration diff with a density flag that callers update through
 * setDensityDefault. Each setDensityDefault call moves the previous flag into
 * lastIsDensityDefault. As a result, forceRelaunchLauncher sees a density change only when the two
 * most recent set calls disagreed.
 */
package com.oplus.quickstep.utils

import android.content.res.Configuration
import com.android.common.config.LogMessageBuilder
import logging.DebugLogger

object ConfigurationUtils {
    private const val TAG = "ConfigurationUtils"
    internal var isDensityDefault = false
    /**
     * Holds the value from before the latest setDensityDefault call; isDensityChanged compares it
     * with isDensityDefault.
     */
    private var lastIsDensityDefault = false

    private fun isDensityChanged(): Boolean {
        // The result stays the same until the next setDensityDefault call, so repeated checks keep
        // reporting the same change; e.g. set(false) then set(true) reports a change, and a
        // further set(true) clears it.
        return lastIsDensityDefault != isDensityDefault
    }

    @JvmStatic
    fun isOldSkinChanged(oldConfig: Configuration, newConfig: Configuration): Boolean {
        // Skin change bit of the configuration diff
        return oldConfig.diff(newConfig) and 0x8000000 != 0
    }

    /**
     * Same value as ActivityInfo.CONFIG_UI_MODE
     */
    private const val CONFIG_UI_MODE = 0x00000200

    private fun isUiModeChanged(oldConfig: Configuration, newConfig: Configuration): Boolean {
        return oldConfig.diff(newConfig) and CONFIG_UI_MODE != 0
    }

    fun forceRelaunchLauncher(oldConfig: Configuration, newConfig: Configuration): Boolean {
        val densityChanged = isDensityChanged()
        val oldSkinChanged = isOldSkinChanged(oldConfig, newConfig)
        val uiModeChanged = isUiModeChanged(oldConfig, newConfig)
        DebugLogger.debug(
            TAG,
            LogMessageBuilder.build(
                "forceRelaunchLauncher: densityChanged = ", densityChanged,
                ", oldSkinChanged = ", oldSkinChanged, ", uiModeChanged = "
            ),
            uiModeChanged
        )
        // Any one of the three changes is enough to request a relaunch.
        return densityChanged || oldSkinChanged || uiModeChanged
    }

    fun isDensityDefault(): Boolean {
        return isDensityDefault
    }

    fun setDensityDefault(isDensityDefault: Boolean) {
        // The old value must be saved before the new one is written, or isDensityChanged would
        // always compare a value with itself.
        this.lastIsDensityDefault = this.isDensityDefault
        this.isDensityDefault = isDensityDefault
    }
}

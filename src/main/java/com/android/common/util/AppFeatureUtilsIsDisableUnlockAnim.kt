/*
 * Decides whether the unlock animation is turned off; any one of four conditions is enough, and
 * they are checked in order until the first true one.
 */
package com.android.common.util

import android.os.SystemProperties

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

internal object AppFeatureUtilsIsDisableUnlockAnim : Function0<Boolean> {
    override fun invoke(): Boolean {
        val instance = AppFeatureUtils
        // Light OS animation counts only when LauncherAnimConfig does not report adaptive high
        // animation. The debug system property reads as false when it is unset, and animation
        // level 4 is checked last.
        return (instance.isLightOSAnimation && !LauncherAnimConfig.isAdaptiveHighAnimation()) ||
            AppFeatureProviderUtils.isFeatureSupport(
                instance.contentResolver,
                "com.android.launcher.disable_unlock_anim",
            ) ||
            SystemProperties.getBoolean("debug.launcher.disable_unlock_animation", false) ||
            PlatformLevelUtils.isAnimationLevel(4)
    }
}

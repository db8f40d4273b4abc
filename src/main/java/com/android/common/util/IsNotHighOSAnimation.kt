/*
 * Returns true when any of four checks holds: a lightweight OS, the light_animator feature, a low
 * animation level or a middle animation level. The checks short-circuit, so the PlatformLevelUtils
 * calls run only when the earlier checks are false.
 */
package com.android.common.util

import com.android.common.LauncherApplication
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

object IsNotHighOSAnimation : () -> Boolean {
    override fun invoke(): Boolean =
        AppFeatureUtils.run {
            isLightWeightOS() ||
                    AppFeatureProviderUtils.isFeatureSupport(contentResolver, "com.android.launcher.light_animator") ||
                    PlatformLevelUtils.isLowLevelAnimation(LauncherApplication.getAppContext()) ||
                    PlatformLevelUtils.isMiddleLevelAnimation(LauncherApplication.getAppContext())
        }
}

/*
 * Decides whether light OS animation is used. It is on for a lightweight OS, for the
 * light_animator feature, or when PlatformLevelUtils reports low-level animation for the app
 * context. The checks run in that order and stop at the first true.
 */
package com.android.common.util

import com.android.common.LauncherApplication
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

internal object AppFeatureUtilsIsLightOSAnimation : Function0<Boolean> {
    override fun invoke(): Boolean {
        val instance = AppFeatureUtils
        return instance.isLightWeightOS() ||
            AppFeatureProviderUtils.isFeatureSupport(
                instance.contentResolver,
                "com.android.launcher.light_animator",
            ) ||
            PlatformLevelUtils.isLowLevelAnimation(LauncherApplication.getAppContext())
    }
}

/*
 * Disables the seedling card when the disable_seedling_card feature is supported or the OS is
 * lightweight; the feature query runs first.
 */
package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

object IsSeedlingCardDisabled : () -> Boolean {
    override fun invoke(): Boolean =
        AppFeatureUtils.run {
            AppFeatureProviderUtils.isFeatureSupport(contentResolver, "oplus.software.launcher_assistantscreen.disable_seedling_card") || isLightWeightOS()
        }
}

/*
 * Enables the minimum fling ratio only on RLM devices whose feature provider sets
 * ENABLE_MIN_FLING_RATIO. The provider is not queried on other devices, and a missing key reads as
 * false.
 */
package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

internal object AppFeatureUtilsIsEnableMinFlingRatio : Function0<Boolean> {
    override fun invoke(): Boolean {
        val instance = AppFeatureUtils
        return instance.isRLMDevice &&
            AppFeatureProviderUtils.getBoolean(
                instance.contentResolver,
                "com.android.launcher.ENABLE_MIN_FLING_RATIO",
                false,
            )
    }
}

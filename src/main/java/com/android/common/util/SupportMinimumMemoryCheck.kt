/*
 * Reads the launcher minimum-memory app feature, falling back to false when the feature provider
 * supplies no value.
 */
package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

object SupportMinimumMemoryCheck : () -> Boolean {
    override fun invoke(
    ): Boolean {
        return AppFeatureProviderUtils.getBoolean(AppFeatureUtils.getContentResolver(), "com.android.launcher.minimum_memory_support", false)
    }
}

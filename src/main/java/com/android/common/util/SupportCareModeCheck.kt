/*
 * Reads the settings care-mode app feature through the provider, treating it as enabled unless the
 * provider says otherwise.
 */
package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

object SupportCareModeCheck : () -> Boolean {
    override fun invoke(
    ): Boolean {
        return AppFeatureProviderUtils.getBoolean(AppFeatureUtils.getContentResolver(), "com.android.settings.care_mode_enabled", true)
    }
}

/*
 * Reads the launcher simple-mode speed-dial widget app feature, defaulting to false when the
 * feature provider has no value.
 */
package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

object SupportSimpleModeSpeedDialWidgetCheck : () -> Boolean {
    override fun invoke(
    ): Boolean {
        return AppFeatureProviderUtils.getBoolean(AppFeatureUtils.getContentResolver(), "com.android.launcher.simple_mode_speed_dial_widget", false)
    }
}

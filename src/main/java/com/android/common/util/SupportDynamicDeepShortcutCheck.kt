/*
 * Queries the launcher app feature for dynamic deep shortcuts; the default of true means support
 * is assumed when absent.
 */
package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

object SupportDynamicDeepShortcutCheck : () -> Boolean {
    override fun invoke(
    ): Boolean {
        return AppFeatureProviderUtils.getBoolean(AppFeatureUtils.getContentResolver(), "com.android.launcher.support_dynamic_deep_shortcut", true)
    }
}

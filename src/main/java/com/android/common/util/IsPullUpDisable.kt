/*
 * Reports whether the launcher's pullup_disable app feature is enabled.
 */
package com.android.common.util

object IsPullUpDisable : () -> Boolean {
    override fun invoke(): Boolean =
        AppFeatureUtils.isFeatureEnabled("com.android.launcher.pullup_disable")
}

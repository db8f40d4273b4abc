/*
 * Reports whether the smart sidebar feature_confidential app feature is enabled.
 */
package com.android.common.util

object IsSmartSideBarConfidential : () -> Boolean {
    override fun invoke(): Boolean =
        AppFeatureUtils.isFeatureEnabled("com.oplus.smartsidebar.feature_confidential")
}

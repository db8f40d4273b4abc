/*
 * Answers whether the COMMON_GDPR_REGION launcher feature is supported, by passing AppFeatureUtils
 * and the key to AppFeatureChecker.
 */
package com.android.common.util

internal object AppFeatureUtilsIsCommonGDPRRegion : Function0<Boolean> {
    override fun invoke(): Boolean =
        AppFeatureChecker.isFeatureSupported(
            AppFeatureUtils,
            "com.android.launcher.COMMON_GDPR_REGION",
        )
}

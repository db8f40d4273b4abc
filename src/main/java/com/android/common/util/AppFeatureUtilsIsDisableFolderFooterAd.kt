/*
 * Answers whether the folder footer ad is disabled, by asking AppFeatureChecker for the
 * rm_disable_folder_footer_ad launcher feature.
 */
package com.android.common.util

internal object AppFeatureUtilsIsDisableFolderFooterAd : Function0<Boolean> {
    override fun invoke(): Boolean =
        AppFeatureChecker.isFeatureSupported(
            AppFeatureUtils,
            "com.android.launcher.rm_disable_folder_footer_ad",
        )
}

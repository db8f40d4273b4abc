/*
 * Answers whether folder content recommendation is disabled, by asking AppFeatureChecker for the
 * folder_content_recommend_disable feature key.
 */
package com.android.common.util

internal object AppFeatureUtilsIsFolderContentRecommendDisable : Function0<Boolean> {
    override fun invoke(): Boolean =
        AppFeatureChecker.isFeatureSupported(
            AppFeatureUtils,
            "com.android.launcher.folder_content_recommend_disable",
        )
}

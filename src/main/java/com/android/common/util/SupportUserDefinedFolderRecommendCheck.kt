/*
 * Delegates to AppFeatureHelper with AppFeatureUtils and the user-defined folder recommendation
 * feature key.
 */
package com.android.common.util

object SupportUserDefinedFolderRecommendCheck : () -> Boolean {
    override fun invoke(
    ): Boolean {
        return AppFeatureHelper.isSupported(AppFeatureUtils, "com.android.launcher.support_user_defined_folder_recommend")
    }
}

/*
 * Delegates to AppFeatureChecker.checkFeature with AppFeatureUtils and the
 * disable_folder_all_suggest key.
 */
package com.android.common.util

/**
 * 根据特性来决定是否禁用文件夹的全部推荐
 *
 */
internal object DisableFolderAllSuggest: () -> Boolean {
    override fun invoke(): Boolean {
        return AppFeatureChecker.checkFeature(AppFeatureUtils,
            "com.android.launcher.disable_folder_all_suggest")
    }

}

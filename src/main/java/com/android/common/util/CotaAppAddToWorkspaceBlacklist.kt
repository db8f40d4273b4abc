/*
 * Reads the cata_app_to_workspace_blacklist feature key as a string list through AppFeatureUtils'
 * content resolver, querying the provider again each time it is invoked.
 */
package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

/**
 * 获取不允许添加到桌面的应用黑名单列表
 */
internal object CotaAppAddToWorkspaceBlacklist : () -> List<String> {
    override fun invoke(): List<String> {
        var lableStringLists: List<String>
        with(AppFeatureUtils) {
            lableStringLists = AppFeatureProviderUtils.getStringList(
                contentResolver, "com.android.launcher.cata_app_to_workspace_blacklist"
            )
        }
        return lableStringLists
    }
}

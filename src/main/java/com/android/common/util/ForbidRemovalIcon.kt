/*
 * Reads the forbid_removal_icon feature key as a string list through AppFeatureUtils' content
 * resolver and returns it unchanged, querying again on each call.
 */
package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

/**
 * 不允许删除的图标列表
 *
 */
internal object ForbidRemovalIcon : () -> List<String> {
    override fun invoke(): List<String> {
        var iconList: List<String>
        with(AppFeatureUtils) {
            iconList = AppFeatureProviderUtils.getStringList(
                contentResolver, "com.android.launcher.forbid_removal_icon"
            )
        }
        return iconList
    }

}

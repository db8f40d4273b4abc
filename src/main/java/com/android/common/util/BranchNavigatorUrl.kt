/*
 * Reads the discovery navigator link list from the app feature provider through AppFeatureUtils'
 * content resolver, on every call.
 */
package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

// 获取发现页导航的跳转链接
internal object BranchNavigatorUrl : () -> List<String> {
    override fun invoke(): List<String> {
        with(AppFeatureUtils) {
            return AppFeatureProviderUtils.getStringList(contentResolver, "com.android.launcher.BRANCH_DISCOVERY_NAVIGATOR")
        }
    }
}

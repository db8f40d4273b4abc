/*
 * Queries the feature provider for the DISABLE_HIASSISTANT_RAM_LIST string list through
 * AppFeatureUtils' content resolver and returns the list as given, on each call.
 */
package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

internal object DisableHiAssistantList : () -> List<String> {
    /**
     * 获取禁用 HiAssistant 的 RAM 配置列表
     */
    override fun invoke(): List<String> {
        with(AppFeatureUtils) {
            return AppFeatureProviderUtils.getStringList(
                contentResolver, "com.android.launcher.DISABLE_HIASSISTANT_RAM_LIST"
            )
        }
    }
}

/*
 * Same pattern as DisableHiAssistantList, but reads the DISABLE_BRANCH_RAM_LIST key through
 * AppFeatureUtils' content resolver on every call.
 */
package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

internal object DisableMemoryList : () -> List<String> {
    /**
     * 获取禁用分支的 RAM 配置列表
     */
    override fun invoke(): List<String> {
        with(AppFeatureUtils) {
            return AppFeatureProviderUtils.getStringList(
                contentResolver, "com.android.launcher.DISABLE_BRANCH_RAM_LIST"
            )
        }
    }
}

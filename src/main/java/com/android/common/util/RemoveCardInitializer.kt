package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

/**
 * 需要移除的卡片列表
 */
internal val RemoveCardInitializer: () -> List<String> = {
    AppFeatureProviderUtils.getStringList(
        AppFeatureUtils.contentResolver,
        "com.android.launcher.remove_card"
    )
}

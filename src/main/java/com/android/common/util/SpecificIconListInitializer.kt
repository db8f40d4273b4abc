package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

/**
 * 特殊图标列表
 */
internal val SpecificIconListInitializer: () -> List<String> = {
    AppFeatureProviderUtils.getStringList(
        AppFeatureUtils.contentResolver,
        "com.android.launcher.specific_icon"
    )
}

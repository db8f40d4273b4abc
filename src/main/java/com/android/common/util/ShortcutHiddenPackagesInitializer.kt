package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

/**
 * 过滤不显示的快捷方式
 */
internal val ShortcutHiddenPackagesInitializer: () -> List<String> = {
    AppFeatureProviderUtils.getStringList(
        AppFeatureUtils.contentResolver,
        "com.android.launcher.SHORTCUT_HIDDEN_PACKAGES"
    )
}

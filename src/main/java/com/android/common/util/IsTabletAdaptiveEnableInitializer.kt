package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

/**
 * 是否启用平板适配
 */
internal val IsTabletAdaptiveEnableInitializer: () -> Boolean = {
    !AppFeatureProviderUtils.isFeatureSupport(
        AppFeatureUtils.contentResolver,
        "com.android.launcher.TABLET_ADAPTIVE_DISABLE"
    )
}

package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

/**
 * 是否支持升级弹框
 */
internal val IsSurpportLayoutUpgradeInitializer: () -> Boolean = {
    (AppFeatureProviderUtils.isFeatureSupport(
        AppFeatureUtils.contentResolver,
        "com.android.launcher.layout.upgrade_dialog"
    ) || AppFeatureUtils.isTwoPanelSwitch)
}

package com.android.common.util

/**
 * 是否禁用taskbar订阅
 */
internal val IsTaskbarSubscribeDisableInitializer: () -> Boolean = {
    AppFeatureChecker.isFeatureEnabled(
        AppFeatureUtils,
        "com.android.launcher.TASKBAR_SUBSCRIBE_DISABLE"
    )
}

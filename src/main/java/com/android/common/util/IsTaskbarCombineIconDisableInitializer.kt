package com.android.common.util

/**
 * 是否禁用taskbar合并图标
 */
internal val IsTaskbarCombineIconDisableInitializer: () -> Boolean = {
    AppFeatureChecker.isFeatureEnabled(
        AppFeatureUtils,
        "com.android.launcher.TASKBAR_COMBINE_ICON_DISABLE"
    )
}

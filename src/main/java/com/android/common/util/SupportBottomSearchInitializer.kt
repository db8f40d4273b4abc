package com.android.common.util

/**
 * 是否支持底部搜索Widget布局
 */
internal val SupportBottomSearchInitializer: () -> Boolean = {
    !AppFeatureChecker.isFeatureEnabled(AppFeatureUtils, "com.android.launcher.disable_bottom_search_widget")
}

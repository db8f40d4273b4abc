package com.android.common.util

/**
 * 是否在按下时响应滑动
 */
internal val IsSwipeResponseAtDownInitializer: () -> Boolean = {
    // 等级B及以上且非低性能机型
    (LauncherAnimConfig.isLevelBOrBPlus() && !AppFeatureUtils.isLowPerformanceCPU())
}

/*
 * Uses animation level 4 when the platform level is valid, and otherwise the lightweight OS flag.
 */
package com.android.common.util

/**
 * 泡泡显现的控制开关
 *
 * false: 关闭
 * true: 打开
 */
internal val LightItemsRipplingInitializer: () -> Boolean = {
    if (PlatformLevelUtils.isAnimationLevelValid()) {
        PlatformLevelUtils.isAnimationLevel(4)
    } else {
        AppFeatureUtils.isLightWeightOS
    }
}

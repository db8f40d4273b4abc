/*
 * Any one true check disables icon animation; the || stops at the first true check, so later
 * checks may not run.
 */
package com.android.common.util

import com.android.launcher.UiConfig

/**
 * 是否禁用图标动画
 * cpu为lowPerformance
 * Fiji机型
 * C档动效
 * 对于以上三种情况，图标不显示动画效果，
 */
internal object IsAdaptiveLowDisableIconAnim : () -> Boolean {
    override fun invoke(): Boolean {
        with(AppFeatureUtils) {
            return isLowPerformanceCPU() || UiConfig.isFiji() || isCAnimationLevelEnabled()
        }
    }
}

/*
 * Restores the original app order through the arrange data manager, using the previous arrange
 * manager as a fallback, and does nothing when neither exists.
 */
package com.android.launcher.togglebar.controller

import com.android.launcher.togglebar.arrange.ArrangeManagerCommon

/**
 * 返回原始的排序样式
 */
internal fun ToggleBarArrangeUIController.restoreArrangeApps() {
    // mArrangeManager 为 null 时使用上一次的整理管理器
    val arrangeManagerCommon: ArrangeManagerCommon? = mArrangeManager ?: mPreviousArrangeManager
    if (arrangeManagerCommon != null) {
        mArrangeDataManager.restoreApps(mLauncher, arrangeManagerCommon)
    }
}

package com.android.launcher3.card.groupcard

import com.android.common.util.VibrationUtils
import com.android.launcher.Launcher

/**
 * 触发震动反馈
 *
 * @param launcher Launcher 实例
 */
internal fun runVibrate(launcher: Launcher) {
    // Uses a fixed vibration type of 1.
    VibrationUtils.vibrate(launcher, 1)
}

/*
 * Vibrates through the launcher with argument 1 on the dispatcher held by
 * StatusBarBitmapLogRunnable. It suspends the caller until the vibrate call returns.
 */
package com.android.launcher3.stack.view

import com.android.common.util.VibrationUtils
import com.android.launcher.Launcher

import concurrent.StatusBarBitmapLogRunnable

import kotlinx.coroutines.withContext

internal suspend fun expandStackQuickly(launcher: Launcher) {
    withContext(StatusBarBitmapLogRunnable.dispatcher) {
        VibrationUtils.vibrate(launcher, 1)
    }
}

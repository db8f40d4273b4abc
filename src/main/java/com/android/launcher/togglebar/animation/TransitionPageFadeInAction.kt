/*
 * Wraps layoutSetting as a no-argument action that writes a debug log line, only when debug
 * logging is enabled, and then runs it.
 */
package com.android.launcher.togglebar.animation

import com.oplus.basecommon.log.LogUtils

internal class TransitionPageFadeInAction(
    val layoutSetting: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("ArrangeLayoutSpringAnimationHelper", "fadeInAnim start, layoutSetting!")
        }
        layoutSetting()

    }
}

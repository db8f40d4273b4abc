/*
 * Lazily computes the desktop row range. When a focal screen point is set it covers all rows;
 * otherwise it takes the center rect's rows widened by three each way and clamped. The last row is
 * dropped whenever the bottom search feature is unsupported.
 */
package com.android.launcher3.anim.ripple

import com.android.launcher.bottomsearch.BottomSearchManager
import com.android.launcher3.Launcher
import kotlin.jvm.internal.Lambda
import kotlin.math.max
import kotlin.math.min

internal class YRangeLambda(
    private val launcher: Launcher,
    private val desktop: ItemsRippleAnimatorScene.InDesktop
) : Lambda<IntRange>(0), () -> IntRange {
    override fun invoke(): IntRange {
        val offset = if (!BottomSearchManager.oplusFeatureSupport(launcher)) 1 else 0

        val yRange = if (desktop.focalScreenPx != null) {
            (0..(desktop.rows - 1 - offset))
        } else {
            val start = max(0, desktop.centerRect.top - 3)
            val end = min(desktop.rows - 1 - offset, desktop.centerRect.bottom + 3)
            start..end
        }

        return yRange
    }
}

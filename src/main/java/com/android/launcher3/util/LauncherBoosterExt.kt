@file:JvmName("LauncherBoosterExtKt")

package com.android.launcher3.util

import com.oplus.basecommon.util.LauncherBooster

/** The scene action the GPU is raised for while the launcher scrolls a panel. */
private const val GPU_ACTION_LAUNCHER_SCROLL = "OSENSE_ACTION_LAUNCHER_SCROLL"
private const val LONG_SCROLL_TIME_OUT = 2 * LauncherBooster.GPU_BOOST_DEFAULT_DURATION

/**
 * Raises the GPU for a scroll; [longScroll] keeps it raised twice as long. The returned handle
 * goes back to [LauncherBooster.GpuBoost.closeAction].
 */
fun LauncherBooster.GpuBoost.openScrollAction(longScroll: Boolean): Long =
    openAction(
        GPU_ACTION_LAUNCHER_SCROLL,
        if (longScroll) LONG_SCROLL_TIME_OUT else LauncherBooster.GPU_BOOST_DEFAULT_DURATION
    )

/**
 * On an unfolded screen the GPU is raised by an event instead of a scene action; the returned
 * handle goes back to [releaseEventInFoldExpanded].
 */
fun LauncherBooster.GpuBoost.requestEventInFoldExpanded(): Int =
    requestEvent(LauncherBooster.EVENT_LAUNCHER_WORKSPACE_SCROLL)

/**
 * Raises the GPU by the same event with no time limit: it stays raised until the handle goes back
 * to [releaseEventInFoldExpanded] (at the end of the animation that asked for it).
 */
fun LauncherBooster.GpuBoost.requestEventInInfiniti(): Int =
    requestEvent(LauncherBooster.EVENT_LAUNCHER_WORKSPACE_SCROLL, Int.MAX_VALUE)

/** Lets go of what [requestEventInFoldExpanded] raised. */
fun LauncherBooster.GpuBoost.releaseEventInFoldExpanded(resourceFd: Int) {
    if (resourceFd != LauncherBooster.INVALID_FD_INT_VALUE) {
        releaseEvent(resourceFd)
    }
}

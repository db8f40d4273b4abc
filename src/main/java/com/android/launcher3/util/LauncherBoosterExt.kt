package com.android.launcher3.util

import com.android.common.util.PlatformLevelUtils
import com.android.common.util.ScreenUtils
import com.android.launcher.UiConfig
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.osense.info.OsenseSaRequest

/**
 * For workspace scrolls this returns -1 without issuing a request unless the platform is at
 * animation level 4.
 */
fun LauncherBooster.GpuBoost.openScrollAction(isWorkspaceScroll: Boolean = false): Long {
    if (isWorkspaceScroll && !PlatformLevelUtils.isAnimationLevel(4)) {
        return -1
    }

    return mOsenseClient.osenseSetSceneAction(
        OsenseSaRequest("", "OSENSE_ACTION_GESTURE_ANIMATION", 1000)
    )
}

/**
 * The release is gated so it only applies where a matching request could have been made. That is a
 * foldable while it is expanded or on an Infiniti config.
 */
fun LauncherBooster.GpuBoost.releaseEventInFoldExpanded(resourceFd: Int) {
    if (ScreenUtils.isFoldScreenExpanded() || UiConfig.isInfiniti()) {
        releaseEvent(resourceFd)
    }
}

fun LauncherBooster.GpuBoost.requestEventInFoldExpanded(): Int {
    // This returns -1 when no request is made.
    return if (ScreenUtils.isFoldScreenExpanded()) requestEvent(408) else - 1;
}

fun LauncherBooster.GpuBoost.requestEventInInfiniti(): Int {
    return if (UiConfig.isInfiniti()) requestEvent(408) else - 1;
}

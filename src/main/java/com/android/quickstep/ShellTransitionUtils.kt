package com.android.quickstep

import android.app.Activity
import com.android.launcher3.Launcher

/**
 * Finds activities that shell transitions animate from.
 */
object ShellTransitionUtils {

    /**
     * The activity whose views can anchor a transition: the launcher when it is created, else
     * the recents activity.
     */
    @JvmStatic
    fun findAnchorActivity(): Activity? =
        Launcher.ACTIVITY_TRACKER.getCreatedActivity() ?: RecentsActivity.ACTIVITY_TRACKER.getCreatedActivity()
}

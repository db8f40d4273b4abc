/*
 * Writes a fixed debug line under the RecentsViewAnimUtil tag for id 1; any other id does nothing.
 */
package com.android.launcher

import com.oplus.basecommon.log.LogUtils

/**
 * Posted off the main thread when an animation starts, picked by [id]: 1 logs the start of the
 * dismiss-all-tasks animation.
 */
class AnimationStartRunnable(private val id: Int) : Runnable {
    override fun run() {
        when (id) {
            1 -> LogUtils.d("RecentsViewAnimUtil", "createAllTasksDismissAnimation start")
        }
    }
}

/*
 * For id 1, logs an info line that names the context's package; other ids do nothing.
 */
package com.android.launcher

import android.content.Context
import com.oplus.basecommon.log.LogUtils

/**
 * Posted off the main thread by the gesture service, picked by [id]: 1 records that an overview
 * toggle was dropped because gestures are disabled.
 */
class AnimatorStarter(private val context: Context, private val id: Int) : Runnable {
    override fun run() {
        when (id) {
            1 -> LogUtils.i(TAG, "onOverviewToggle ignored, gestures are disabled in ${context.packageName}")
        }
    }

    /**
     * The tag is kept in a private companion as a compile-time constant shared by all instances.
     */
    private companion object {
        const val TAG = "AnimatorStarter"
    }
}

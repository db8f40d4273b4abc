/*
 * Writes one info line through LogUtils with the recents view's current task view count and the
 * caller's reason, under a fixed tag.
 */
package com.oplus.quickstep.utils

import com.android.quickstep.views.OplusRecentsViewImpl
import com.oplus.basecommon.log.LogUtils

/**
 * Logs of the recents view.
 */
object RecentViewLogUtils {

    private const val TAG = "RecentViewLogUtils"

    /** Logs how many task views the recents view holds, and why it is logged now. */
    @JvmStatic
    fun updateTaskCountInRecentView(recentsView: OplusRecentsViewImpl<*, *>, reason: String) {
        LogUtils.i(TAG, "task count in recents view: ${recentsView.taskViewCount}, reason=$reason")
    }
}

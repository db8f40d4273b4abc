/*
 * Adds secondary-display handling on top of TopTaskTrackerExtSupportPSImpl's onTaskMovedToFront.
 * If the host's ordered task list has a first entry with an activity type, it returns true and
 * flags forceUpdateOrderedTaskList when that top entry is home or recents. It then hands the entry
 * to changeTopRunningTaskInfo. In every other case the superclass's result comes back as is.
 */
package com.android.quickstep

import android.app.ActivityManager
import android.app.WindowConfiguration.ACTIVITY_TYPE_HOME
import android.app.WindowConfiguration.ACTIVITY_TYPE_RECENTS
import android.view.Display
import com.android.common.logcontroller.LogControllerWriter
import com.oplus.basecommon.log.LogUtils

class TopTaskTrackerExtFlipSupportPSImpl : TopTaskTrackerExtSupportPSImpl() {

    companion object {

        private const val TAG = "TopTaskTrackerExtFlipSupportPSImpl"
    }

    override fun onTaskMovedToFront(taskInfo: ActivityManager.RunningTaskInfo): Boolean {
        var result = super.onTaskMovedToFront(taskInfo)
        // The returns inside let end the method, and a null host, wrapper or list goes straight to
        // the final return.
        mHost?.getWrapper()?.getOrderedTaskList()?.let { orderedTaskList ->
            if (orderedTaskList.isEmpty()) {
                return result
            }
            // Only secondary displays with ids below 10000 are handled here
            if (taskInfo.displayId == Display.INVALID_DISPLAY
                || taskInfo.displayId == Display.DEFAULT_DISPLAY
                || taskInfo.displayId >= 10000) {
                return result
            }
            val topTaskActivityType = orderedTaskList.first()?.configuration
                ?.windowConfiguration?.activityType ?: return result
            result = true
            // The flag is recomputed on each handled call, so a top entry that is neither home nor
            // recents clears it.
            forceUpdateOrderedTaskList = (topTaskActivityType == ACTIVITY_TYPE_HOME
                || topTaskActivityType == ACTIVITY_TYPE_RECENTS)
            if (LogUtils.isLoggableDebug()) {
                LogControllerWriter.logBoolean("onTaskMovedToFront(), forceUpdateOrderedTaskList=",
                    "", TAG, forceUpdateOrderedTaskList)
            }
            changeTopRunningTaskInfo(orderedTaskList.first())
        }
        return result
    }
}

/*
 * Exposes tracker internals: the split stage position for the main or side stage, a setter pairing
 * cached info with its top task, and a nullable concurrent ordered task list.
 */
package com.android.quickstep

import android.app.ActivityManager
import com.android.launcher3.util.SplitConfigurationOptions
import java.util.concurrent.ConcurrentLinkedDeque

interface ITopTaskTrackerWrapper {

    fun getStagePosition(isMain: Boolean): SplitConfigurationOptions.StagedSplitTaskPosition?

    fun setCachedTaskInfoTopTask(
        cachedTaskInfo: TopTaskTracker.CachedTaskInfo?,
        topTask: ActivityManager.RunningTaskInfo?
    )

    fun getOrderedTaskList(): ConcurrentLinkedDeque<ActivityManager.RunningTaskInfo>?
}

/*
 * Caches a width-to-height ratio per task id, taken from thumbnail task sizes. updateSizeRatio
 * stores the latest ratio, getSizeRatio reads it, and refreshAfterLoadTasks drops ids that are no
 * longer loaded as single non-container tasks. All three do nothing, or return null, when adaptive
 * task width is unsupported. Every access holds the object's own monitor.
 */
package com.android.quickstep

import com.android.quickstep.util.GroupTask
import com.android.systemui.shared.recents.model.ThumbnailData
import com.oplus.quickstep.panorama.PanoramaUtil

object TaskSizeRecorder {

    private const val TAG = "TaskSizeRecorder"

    private val taskSizeRatioMap by lazy(LazyThreadSafetyMode.NONE) { HashMap<Int, Float>() }
    private val tasksToRetainAfterLoadTasks = HashSet<Int>()

    fun getSizeRatio(taskId: Int): Float? {
        synchronized(TaskSizeRecorder) {
            if (!PanoramaUtil.supportTaskAdaptiveWidth()) {
                return null
            }

            val sizeRatio = taskSizeRatioMap[taskId]
            return sizeRatio
        }
    }

    @Synchronized
    fun refreshAfterLoadTasks(tasks: ArrayList<GroupTask>?) {
        if (!PanoramaUtil.supportTaskAdaptiveWidth()) {
            return
        }

        // The retain set is reused scratch state, so it is cleared first; a null task list leaves
        // it empty and removes every entry.
        tasksToRetainAfterLoadTasks.clear()
        tasks?.let {
            for (groupTask in tasks) {
                if (groupTask.task1.isContainer() || groupTask.hasMultipleTasks()) {
                    continue
                }
                if (taskSizeRatioMap.containsKey(groupTask.task1.id)) {
                    tasksToRetainAfterLoadTasks.add(groupTask.task1.id)
                }
            }
        }
        val iterator = taskSizeRatioMap.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (!tasksToRetainAfterLoadTasks.contains(entry.key)) {
                iterator.remove()
            }
        }
    }

    @Synchronized
    fun updateSizeRatio(
        taskId: Int,
        thumbnailData: ThumbnailData?,
    ) {
        if (!PanoramaUtil.supportTaskAdaptiveWidth()) {
            return
        }

        if (thumbnailData == null || thumbnailData.mTaskSize == null) {
            return
        }

        // A 1080x2400 task size gives 0.45.
        var scaleRatio = (thumbnailData.mTaskSize.x.toFloat() / thumbnailData.mTaskSize.y.toFloat())
        // putIfAbsent returns null only when it inserted, so a new id stops here. For a known id
        // the stored ratio is then overwritten with the new one.
        if (taskSizeRatioMap.putIfAbsent(taskId, scaleRatio) == null) {
            return
        }

        taskSizeRatioMap[taskId]?.let { taskSizeRatioMap.replace(taskId, it, scaleRatio) }
    }

}

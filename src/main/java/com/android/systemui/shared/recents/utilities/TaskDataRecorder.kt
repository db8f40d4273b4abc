/*
 * Keeps a snapshot of recent tasks that belong to split-screen containers from com.oplus.pscanvas,
 * each keyed as "id@package". Each recent-list change rebuilds the map and carries over the
 * removed and uninstalled flags. Package-removal and task-removal events then set those flags on
 * matching entries. isTaskRemovedDueToChildTaskUninstalled uses the flags to tell whether a
 * removed container had fewer than two children left installed.
 */
package com.android.systemui.shared.recents.utilities

import android.content.Intent
import com.android.systemui.shared.recents.model.Task

object TaskDataRecorder {

    /**
     * Containers fill childTasks with child keys; children fill parentTasks with container keys.
     */
    data class TaskSimpleInfo(
        val taskId: Int,
        val packageName: String,
        var isRemoved: Boolean = false,
        var isUninstalled: Boolean = false,
        var parentTasks: ArrayList<String>? = null,
        var childTasks: ArrayList<String>? = null
    )

    private const val PS_SPLIT_SCREEN_CONTAINER_PACKAGE_NAME = "com.oplus.pscanvas"
    private const val STR_DATA_DELIMITER = "@"

    // 最近任务显示的卡片数量
    var taskShowNum = 0
    // 是否可能进入最近任务
    var isPossibleGotoOverview = false
    // 是否处于最近任务状态
    var isOverviewState = false
    /**
     * Holds only containers and their children from the latest list change, so flags for tasks
     * outside that set are dropped on the next rebuild.
     */
    private val psSplitScreenTaskMap: MutableMap<String, TaskSimpleInfo> = HashMap()

    // 应用卸载时标记对应任务
    fun handlePackageChange(changedIntent: Intent?) {
        val action = changedIntent?.action ?: return
        val packageName = changedIntent?.data?.schemeSpecificPart ?: return
        if (Intent.ACTION_PACKAGE_REMOVED == action) {
            for (taskSimpleInfo in psSplitScreenTaskMap.values) {
                if (taskSimpleInfo.packageName == packageName) {
                    taskSimpleInfo.isUninstalled = true
                }
            }
        }
    }

    // 记录分屏容器任务及其子任务，保留上次的移除与卸载状态
    fun handleRecentTaskListChange(changedDatas: Collection<Pair<Task, Task?>>?) {
        changedDatas ?: return
        taskShowNum = changedDatas.size
        // The copy is taken before clearing, so flags set by earlier events survive the rebuild
        // for keys that still appear.
        val lastTasksRemoveStatus = HashMap(psSplitScreenTaskMap)
        psSplitScreenTaskMap.clear()
        for (pair in changedDatas) {
            val packageName = pair.first.packageName
            val parentTasks = pair.first.embeddedTasks
            // Only entries without a paired second task, from the container package and embedding
            // at least two tasks, are recorded.
            if (pair.second == null && PS_SPLIT_SCREEN_CONTAINER_PACKAGE_NAME == packageName &&
                parentTasks.size > 1
            ) {
                val psKey = pair.first.id.toString() + STR_DATA_DELIMITER + packageName
                val taskList = ArrayList<String>()
                for (task in parentTasks) {
                    val childKey = task.id.toString() + STR_DATA_DELIMITER + task.packageName
                    // The map was just cleared, so this finds an entry only if the same child was
                    // already added in this pass under another container; psKey is then appended
                    // to its parent list.
                    var taskSimpleInfo = psSplitScreenTaskMap[childKey]
                    if (taskSimpleInfo == null) {
                        taskSimpleInfo = TaskSimpleInfo(
                            taskId = task.id,
                            packageName = task.packageName,
                            parentTasks = ArrayList()
                        )
                    }
                    taskSimpleInfo?.let { simpleInfo ->
                        simpleInfo.isRemoved = lastTasksRemoveStatus[childKey]?.isRemoved ?: false
                        simpleInfo.isUninstalled =
                            lastTasksRemoveStatus[childKey]?.isUninstalled ?: false
                        simpleInfo.parentTasks?.add(psKey)
                    }
                    psSplitScreenTaskMap[childKey] = taskSimpleInfo!!
                    taskList.add(childKey)
                }
                psSplitScreenTaskMap[psKey] = TaskSimpleInfo(
                    taskId = pair.first.id,
                    packageName = packageName,
                    childTasks = taskList
                )
            }
        }
    }

    /**
     * Every entry whose taskId matches is flagged, whether it is a container or a child.
     */
    fun handleTaskRemoved(removedTask: Int?) {
        removedTask ?: return
        for (taskSimpleInfo in psSplitScreenTaskMap.values) {
            if (removedTask == taskSimpleInfo.taskId) {
                taskSimpleInfo.isRemoved = true
            }
        }
    }

    // 子App卸载，当前窗口列表是否为父任务id也被同时移除
    fun isTaskRemovedDueToChildTaskUninstalled(removedTask: Int?): Boolean {
        removedTask ?: return false
        for (taskSimpleInfo in psSplitScreenTaskMap.values) {
            val childTasks = taskSimpleInfo.childTasks
            if (removedTask == taskSimpleInfo.taskId &&
                PS_SPLIT_SCREEN_CONTAINER_PACKAGE_NAME == taskSimpleInfo.packageName && childTasks != null
            ) {
                var unInstalledCount = 0
                for (childKey in childTasks) {
                    if (psSplitScreenTaskMap[childKey]?.isUninstalled == true) {
                        unInstalledCount++
                    }
                }
                // For example, a container with 3 children, 2 of them uninstalled, leaves 3 - 2 =
                // 1, which is under 2, so this returns true.
                if ((taskSimpleInfo.childTasks?.size?.minus(unInstalledCount))!! < 2) {
                    return true
                }
            }
        }
        return false
    }
}

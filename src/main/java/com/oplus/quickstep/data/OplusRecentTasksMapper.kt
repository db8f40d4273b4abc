/*
 * Turns shell-side recent-task records into launcher GroupTask objects and marks flags on each
 * Task in place. The flags cover orientation, quick-startup support, privacy protection and
 * embedded child tasks. map sends a record with a second task to the split path and all others to
 * the single path, while createPanoramaTask builds a single group from a bare TaskInfo. Every path
 * runs the quick-startup check before the content-protection check. The embedding check runs only
 * for tasks that stand alone, not for split pairs.
 */
package com.oplus.quickstep.data

import android.app.TaskInfo
import android.content.pm.ActivityInfo
import android.util.SparseBooleanArray
import com.android.launcher3.util.SplitConfigurationOptions
import com.android.quickstep.util.GroupTask
import com.android.systemui.shared.recents.model.Task
import com.android.wm.shell.shared.GroupedTaskInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.multiwindow.MultiWindowManager
import com.oplus.quickstep.multiwindow.embeded.isNormalContainerTask
import com.oplus.quickstep.multiwindow.pocketstudio.PocketStudioLocal
import com.oplus.quickstep.privacy.OplusPrivacyManager
import com.oplus.systemui.shared.system.OplusBaseTask
import java.util.concurrent.CopyOnWriteArrayList

class OplusRecentTasksMapper {
    companion object {
        private const val TAG = "OplusRecentTasksMapper"
    }

    /**
     * Reads protection state from the privacy manager keyed by package and user. For a protected
     * app whose top component is a payment component, content protection is on unless its key
     * reports closed. These flags are only ever set to true here, except the assignment inside the
     * payment branch.
     */
    private fun checkIfContentProtected(task: Task) {
        val protectedKey = OplusPrivacyManager.getKeyByUser(task.key.packageName, task.key.userId)
        OplusPrivacyManager.getInstance().apply {
            if (isAppProtected(task.key.packageName)) {
                task.isAppSupportPaymentProtect = true
                if (isPaymentProtectComponent(task.key.packageName, task.key.topComponent)) {
                    task.isPaymentProtect = true
                    task.isContentProtect = isContentProtectClosed(protectedKey).not()
                }
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        TAG, "checkIfContentProtected(), pkg=${task.key.packageName}, " +
                                "key=$protectedKey, " +
                                "${task.isAppSupportPaymentProtect}, ${task.isPaymentProtect}, ${task.isContentProtect}"
                    )
                }
            }
            // Runs even for apps that are not protected, and can only turn content protection on.
            // It overrides a false value set just above.
            if (isContentProtectOpened(protectedKey)) {
                task.isContentProtect = true
            }
        }
    }

    /**
     * A null list counts as unsupported. The flag is overwritten on every call, so a package
     * dropped from the list loses support.
     */
    private fun checkIfSupportQuickStartup(task: Task, quickStartupList: ArrayList<String>?) {
        val isSupport = quickStartupList?.contains(task.key.packageName) ?: false
        task.isSupportQuickStartup = isSupport
        if (isSupport && LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "checkIfSupportQuickStartup(), support, ${task.key.id}")
        }
    }

    private fun createNormalTask(
        info: GroupedTaskInfo,
        loadKeysOnly: Boolean,
        tmpLockedUsers: SparseBooleanArray,
        quickStartupList: ArrayList<String>?
    ): GroupTask {
        val taskKey1 = Task.TaskKey(info.taskInfo1)
        // With loadKeysOnly the Task is built from its key alone. Otherwise Task.from gets the
        // user's locked state, and SparseBooleanArray.get gives false for users not in the array.
        val task = if (loadKeysOnly) {
            Task(taskKey1)
        } else {
            Task.from(taskKey1, info.taskInfo1, tmpLockedUsers.get(taskKey1.userId))
        }
        // A missing topActivityInfo maps to -1, which matches no landscape constant, so the task
        // counts as not landscape.
        task.isTaskLandscape = isLandscape(info.taskInfo1.topActivityInfo?.screenOrientation ?: -1)
        checkIfSupportQuickStartup(task, quickStartupList)
        checkIfContentProtected(task)
        // Split pairs skip the embedding check, since createSplitScreenTask also builds its first
        // task through this method.
        if (info.taskInfo2 == null) {
            checkIfEmbedded(task, tmpLockedUsers)
        }
        val groupTask = GroupTask(task, null, SplitConfigurationOptions.SplitBounds.createFromShell(info.splitBounds))
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(TAG, "createNormalTask(), groupTask=$groupTask")
        }
        return groupTask

    }

    private fun createSplitScreenTask(
        info: GroupedTaskInfo,
        loadKeysOnly: Boolean,
        tmpLockedUsers: SparseBooleanArray,
        quickStartupList: ArrayList<String>?
    ): GroupTask {
        // The first task gets the same checks as a single task. Its embedding check is skipped
        // here because taskInfo2 is non-null.
        val singleTask = createNormalTask(info, loadKeysOnly, tmpLockedUsers, quickStartupList)
        val taskKey2 = Task.TaskKey(info.taskInfo2)
        val task2 = if (loadKeysOnly) Task(taskKey2) else Task.from(
            taskKey2, info.taskInfo2, tmpLockedUsers[taskKey2.userId]
        )
        // GroupTask's tasks are final, so the pair is a new group around the first task.
        val groupTask = GroupTask(singleTask.task1, task2, singleTask.mSplitBounds)
        groupTask.task1.isSplitScreenTask = true
        task2?.isSplitScreenTask = true
        groupTask.task1.isSecondaryTask = false
        checkIfSupportQuickStartup(task2, quickStartupList)
        checkIfContentProtected(task2)
        // The task whose id equals the leftTopTaskId of the split bounds is primary. For example,
        // leftTopTaskId 12 with task1 id 12 makes task1 primary and task2 secondary. With no
        // bounds, isLeftTop is false and task2 becomes primary.
        val isLeftTop = groupTask.mSplitBounds?.let { bounds ->
            bounds.leftTopTaskId == groupTask.task1.key.id
        } ?: false
        val primary: OplusBaseTask = if (isLeftTop) groupTask.task1 else groupTask.task2!!
        val secondary: OplusBaseTask? = if (isLeftTop) groupTask.task2 else groupTask.task1
        primary.isSecondaryTask = false
        secondary?.let { it.isSecondaryTask = true }
        return groupTask
    }

    // Landscape, sensor landscape, reverse landscape and user landscape orientations
    private fun isLandscape(screenOrientation: Int): Boolean {
        return screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ||
                screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ||
                screenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
    }

    /**
     * Unlike map, this path always loads the full task, carries no split bounds and always runs
     * the embedding check.
     */
    fun createPanoramaTask(
        info: TaskInfo,
        tmpLockedUsers: SparseBooleanArray,
        quickStartupList: ArrayList<String>?
    ): GroupTask {
        val taskKey1 = Task.TaskKey(info)
        val task = Task.from(taskKey1, info, tmpLockedUsers.get(taskKey1.userId))
        task.isTaskLandscape = isLandscape(info.topActivityInfo?.screenOrientation ?: -1)
        checkIfSupportQuickStartup(task, quickStartupList)
        checkIfContentProtected(task)
        checkIfEmbedded(task, tmpLockedUsers)
        val task2: Task? = null
        val groupTask = GroupTask(task, task2, null)
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(TAG, "createPanoramaTask(), groupTask=$groupTask")
        }
        return groupTask
    }

    /**
     * The presence of a second TaskInfo alone picks the split path over the single one.
     */
    fun map(
        info: GroupedTaskInfo,
        loadKeysOnly: Boolean,
        tmpLockedUsers: SparseBooleanArray,
        quickStartupList: ArrayList<String>?
    ): GroupTask {
        return if (info.taskInfo2 != null) {
            createSplitScreenTask(info, loadKeysOnly, tmpLockedUsers, quickStartupList)
        } else {
            createNormalTask(info, loadKeysOnly, tmpLockedUsers, quickStartupList)
        }
    }

    /**
     * Picks the child list to refresh. A task with a pocket studio embedding uses embeddedTasks,
     * and a normal container uses normalEmbeddedTasks. Any other task is marked not embedded, has
     * both lists emptied, and returns early.
     */
    fun checkIfEmbedded(task: Task, tmpLockedUsers: SparseBooleanArray) {
        val hasEmbeddedTask = PocketStudioLocal.hasEmbeddedTask(task)
        val embeddedTasks: CopyOnWriteArrayList<Task>? = if (hasEmbeddedTask) {
            task.embeddedTasks
        } else if (isNormalContainerTask(task)) {
            task.normalEmbeddedTasks
        } else {
            task.isEmbedded = false
            if (task.embeddedTasks.isNotEmpty()) task.embeddedTasks.clear()
            if (task.normalEmbeddedTasks.isNotEmpty()) task.normalEmbeddedTasks.clear()
            null
        }

        embeddedTasks ?: return
        val childTasks = ArrayList<Task>()
        MultiWindowManager.getSplitScreenInfoProvider()
            .getSplitScreenChildAppTaskInfoList(task.key?.id)?.forEach { info ->
                val key = Task.TaskKey(info)
                // Skips a child whose id is already collected, but never treats id -1 as a
                // duplicate. For example, two infos with id 7 add one Task, while two with id -1
                // add two.
                childTasks.find { it.key.id == key.id && it.key.id != -1 } ?: childTasks.add(
                    Task.from(key, info, tmpLockedUsers.get(key.userId)).apply {
                        this.isEmbedded = true
                        checkIfContentProtected(this)
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(
                                TAG,
                                "checkIfEmbedded(), add [${key.packageName}#${key.id}#${key.userId}, cp=${this.isContentProtect}, pp=${this.isPaymentProtect}, spp=${this.isAppSupportPaymentProtect}] -> [${task.key?.packageName}#${task.key?.id}#${task.key?.userId}]"
                            )
                        }
                    })
            }

        // No child infos, including a null list from the provider, leave the chosen list empty.
        if (childTasks.isEmpty()) {
            embeddedTasks.clear()
        } else {
            // Replace the previous embedded tasks with the current child tasks
            val oldTasks = embeddedTasks.toList()
            embeddedTasks.addAll(childTasks)

            oldTasks.forEach {
                embeddedTasks.remove(it)
            }
        }
        // Only a pocket studio parent takes its protection flags from its children: a flag is true
        // if any child has it. An empty child list clears all three.
        if (hasEmbeddedTask) {
            task.isAppSupportPaymentProtect = embeddedTasks.any { it.isAppSupportPaymentProtect }
            task.isContentProtect = embeddedTasks.any { it.isContentProtect }
            task.isPaymentProtect = embeddedTasks.any { it.isPaymentProtect }
        }
    }
}

/*
 * Removes recent tasks that host embedded tasks, but only while the container app itself is
 * locked. Excepted tasks and those whose embedded apps are locked are left out. getAllRecentTasks
 * merges the model's embedded cache with the tasks bound to the current RecentsView children.
 * clearAndRemoveAllTasks filters that list and removes the chosen tasks on a thread pool.
 */
package com.oplus.quickstep.multiwindow.embeded

import android.os.UserHandle
import com.android.common.rus.LogFormatter
import com.android.quickstep.RecentsModel
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.recents.model.Task
import com.android.systemui.shared.system.ActivityManagerWrapper
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.applock.OplusLockManager
import com.oplus.quickstep.multiwindow.pocketstudio.PocketStudioLocal

class RecentViewEmbeddedRuler constructor(private var mRecentsView: RecentsView<*, *>) {
    /**
     * Does nothing unless the feature is present. Null tasks, or tasks without a key id, add no
     * exception.
     */
    fun clearAndRemoveAllTasks(vararg exceptedTasks: Task?) {
        if (!PocketStudioLocal.hasFeature) return
        val exceptTaskIds = ArrayList<Int>()
        for (task in exceptedTasks) {
            task?.key?.id?.let { exceptTaskIds.add(it) }
        }
        val exceptTaskSet: HashSet<Int> = exceptTaskIds.toHashSet()
        val allRecentTasks: List<Task> = getAllRecentTasks()
        val mOplusLockManager = OplusLockManager.getInstance()
        // Either container package being locked for the current user enables clearing; otherwise
        // nothing is removed.
        if (mOplusLockManager.isAppLocking(EMBEDDED_CONTAINER_PKG, UserHandle.myUserId())
            || mOplusLockManager.isAppLocking(EMBEDDED_CONTAINER_PKG_14_1, UserHandle.myUserId())
        ) {
            val clearEmbeddedContainerList = ArrayList<Task>().let { list ->
                for (task in allRecentTasks) {
                    // A task is kept for removal only if it has embedded tasks, is not excepted by
                    // id, and none of its embedded apps is locked.
                    val normalEmbeddedTask = if ((!task.hasEmbedded) || exceptTaskSet.contains(
                            task.key.id
                        ) || task.hasLockedEmbeddedTask(mOplusLockManager)
                    ) null else task
                    if (normalEmbeddedTask != null) {
                        list.add(normalEmbeddedTask)
                    }
                }
                list

            }
            if (clearEmbeddedContainerList.isNotEmpty()) {
                LogFormatter.log(
                    "clearAndRemoveAllTasks(), list: ",
                    clearEmbeddedContainerList,
                    TAG
                )
                // Removal runs off the calling thread over the list already built, so later
                // changes to the view do not alter what is removed.
                Executors.THREAD_POOL_EXECUTOR.execute {
                    for (task in clearEmbeddedContainerList) {
                        task.key.id
                        ActivityManagerWrapper.getInstance().removeTask(task.key.id)
                    }
                }
            }
        }
    }

    fun getAllRecentTasks(): List<Task> {
        // A LinkedHashSet keeps first-seen order and drops duplicates by Task equality: cached
        // embedded tasks come first, then view children in index order.
        val allTasks = LinkedHashSet<Task>()
        for (embeddedTask in RecentsModel.INSTANCE.get(mRecentsView.context).mTaskList.filter.embeddedCacheTaskList) {
            allTasks.add(embeddedTask.task1)
        }
        for (i in 0 until mRecentsView.childCount) {
            // Children that are not TaskViews, or that have no task, are skipped.
            val taskView: TaskView? = mRecentsView.getChildAt(i) as? TaskView
            taskView?.task?.let { allTasks.add(it) }
        }
        return allTasks.toList()
    }

    private companion object {
        private const val TAG = "RecentViewEmbeddedRuler"
    }
}

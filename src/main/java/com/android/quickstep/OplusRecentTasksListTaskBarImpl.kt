/*
 * Builds the taskbar's recent-task list by querying the system UI proxy for the current user's
 * recent tasks, reversing their order, dropping tasks the filter rejects, and mapping the rest
 * into a TaskLoadResult. A game-config list read on each load is handed to both the filter and the
 * mapper. getTasksForTaskbar runs this load synchronously on the calling thread and passes the
 * result to the callback. copyOf makes per-task deep copies so callers can hold a list apart from
 * the loaded one.
 */
package com.android.quickstep

import android.os.Process
import android.util.SparseBooleanArray

import com.android.quickstep.util.GroupTask
import com.android.systemui.shared.system.KeyguardManagerCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.LooperExecutor
import com.oplus.quickstep.data.OplusRecentTasksFilter
import com.oplus.quickstep.data.OplusRecentTasksMapper
import com.oplus.systemui.shared.system.OplusBaseTask
import com.oplus.util.OplusCommonConfig

import java.util.function.Consumer

import kotlin.LazyThreadSafetyMode

/**
 * Builds the list of [GroupTask] shown as recent tasks in the taskbar.
 */
class OplusRecentTasksListTaskBarImpl constructor(
    mainThreadExecutor: LooperExecutor,
    keyguardManager: KeyguardManagerCompat,
    sysUiProxy: SystemUiProxy
) : RecentTasksList(mainThreadExecutor, keyguardManager, sysUiProxy) {
    /**
     * Created on first access without synchronization, so the filter instance is meant to be
     * touched from one thread at a time.
     */
    val filter by lazy(LazyThreadSafetyMode.NONE) {
        OplusRecentTasksFilter()
    }
    private val mMapper by lazy(LazyThreadSafetyMode.NONE) {
        OplusRecentTasksMapper()
    }

    /**
     * Returns a deep copy of [tasks].
     */
    override fun copyOf(tasks: ArrayList<GroupTask>?): ArrayList<GroupTask> {
        val copyOfRecentTasksList = ArrayList<GroupTask>()
        // A null input yields an empty list rather than null.
        tasks?.let { list ->
            for (oldInfo in list) {
                // Only the two tasks are deep-copied; the split bounds object is shared by
                // reference between the old and new group.
                val firstTask = OplusBaseTask.deepCopyFrom(oldInfo.task1)!!
                val secondTask = OplusBaseTask.deepCopyFrom(oldInfo.task2)
                val newInfo = GroupTask(firstTask, secondTask, oldInfo.mSplitBounds)
                copyOfRecentTasksList.add(newInfo)
            }
        }
        return copyOfRecentTasksList
    }

    /**
     * Loads the recent tasks for the taskbar and passes them to [callback].
     *
     * @param callback [Consumer] for the list of recents
     */
    @Synchronized
    fun getTasksForTaskbar(callback: Consumer<ArrayList<GroupTask>>?) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("", "updateTasksForDockerAndTaskbar", "begin")
        }
        // Int.MAX_VALUE asks for every recent task, and the fixed request id of -2 tags this load
        // as coming from the taskbar.
        val appTasks = loadTasksInBackground(Int.MAX_VALUE, REQUEST_ID, false /* loadKeysOnly */)
        // The callback is invoked on the thread that called this method, after the whole load has
        // finished.
        callback?.accept(appTasks)
    }

    /**
     * Runs the load inline; the tasks from the proxy are reversed in place before filtering, so
     * indexes given to the filter refer to the reversed order.
     */
    override fun loadTasksInBackground(numTasks: Int, requestId: Int, loadKeysOnly: Boolean) =
        // TaskLoadResult
        mSysUiProxy.getRecentTasks(numTasks, Process.myUserHandle().identifier)!!.let { taskList ->
            taskList.reverse()
            // Caches the locked state of each user on first lookup
            val lockedUsers = object : SparseBooleanArray() {
                // Looks the user up in the keyguard only once; later calls for the same user
                // return the cached answer.
                override fun get(userId: Int): Boolean {
                    if (indexOfKey(userId) < 0) {
                        put(userId, mKeyguardManager.isDeviceLocked(userId))
                    }
                    return super.get(userId)
                }
            }
            val bundle = OplusCommonConfig.getInstance().getConfigInfo("HeatGameConfig", 1)
            LogUtils.d("", TAG, "loadTasksInBackgroundForDockerAndTaskbar(), QuickStartup, bundle=$bundle")
            // Each config string is split on "|" and only the first piece is kept, so "a|b" adds
            // "a"; a missing bundle or key leaves the list null.
            val quickStartupList = bundle?.getStringArrayList("HeatGameConfig")?.let { set ->
                ArrayList<String>().apply {
                    set.forEach {
                        it.split("|").takeIf { arr -> arr.isNotEmpty() }?.also { arr ->
                            LogUtils.d("", TAG, "loadTasksInBackgroundForDockerAndTaskbar(), QuickStartup, it = $it app=${arr[0]}")
                            add(arr[0])
                        }
                    }
                }
            }
            // Taken before filtering so the filter and the result both see the full count, not the
            // kept count.
            val rawTaskCount = taskList.size // includes excluded tasks.
            val rawTask = taskList.filterIndexed { index, it ->
                !filter.filterTaskInfo(index, rawTaskCount, it, quickStartupList)
            }
            val allTaskList = TaskLoadResult(requestId, loadKeysOnly, rawTaskCount).apply {
                rawTask.forEach {
                    // The mapper may return null for a task, in which case that task is left out
                    // of the result.
                    mMapper.map(it, loadKeysOnly, lockedUsers, quickStartupList)?.let(::add)
                }
            }
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("", TAG, "loadTasksInBackgroundForDockerAndTaskbar()," +
                        " rawTaskCount=$rawTaskCount" +
                        ", allTasksCount=${allTaskList.size}" +
                        ", requestId=$requestId" +
                        ", loadKeysOnly=$loadKeysOnly" +
                        ", allTask=${allTaskList.customToString()}")
            }
            allTaskList
        }

    /**
     * Left empty so that change notifications do not trigger any reload from this class.
     */
    override fun onRecentTasksChanged() {
    }

    private companion object {
        private const val TAG = "OplusRecentTasksListTaskBarImpl"
        private const val REQUEST_ID = -2
        private const val KEY_QUICK_STARTUP_LIST = "HeatGameConfig"
    }
}

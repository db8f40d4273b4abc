/*
 * Builds the recent-tasks list used by quickstep, adding two-stage filtering and panorama handling
 * on top of RecentTasksList. loadTasksInBackground fetches grouped task infos from SystemUiProxy
 * and reverses them. It drops raw entries rejected by OplusRecentTasksFilter, maps the rest to
 * GroupTask through OplusRecentTasksMapper, and filters the mapped tasks again.
 * filterPanoramaTasks then moves panorama tasks out of a given list into panoramaTasks, either by
 * checking each task's panorama state or, when panoramaTasksFromRemoteHandle has entries, by those
 * entries. onloadTasksInBackgroundFinish keeps deep copies of each finished load in
 * lastLoadedTasks.
 */
package com.android.quickstep

import android.app.TaskInfo
import android.os.Process
import android.util.SparseArray
import android.util.SparseBooleanArray
import androidx.core.util.isEmpty
import androidx.core.util.isNotEmpty
import androidx.core.util.keyIterator
import com.android.common.LauncherApplication
import com.android.quickstep.util.GroupTask
import com.android.quickstep.views.FloatWindowStateHelper
import com.android.systemui.shared.recents.model.Task
import com.android.systemui.shared.system.KeyguardManagerCompat
import com.android.wm.shell.shared.GroupedTaskInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.LooperExecutor
import com.oplus.quickstep.applock.OplusLockManager
import com.oplus.quickstep.common.observers.ZoomWindowChangeObserver
import com.oplus.quickstep.data.OplusRecentTasksFilter
import com.oplus.quickstep.data.OplusRecentTasksMapper
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.multiwindow.FlexibleWindowReflectManager
import com.oplus.quickstep.multiwindow.MultiWindowManager
import com.oplus.quickstep.multiwindow.pocketstudio.PocketStudioLocal
import com.oplus.quickstep.panorama.PanoramaTaskManager
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.systemui.shared.system.OplusBaseTask
import com.oplus.util.OplusCommonConfig
import java.io.PrintWriter
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.LazyThreadSafetyMode

@Suppress("TooManyFunctions", "PropertyName")
class OplusRecentTasksListImpl(
    mainThreadExecutor: LooperExecutor,
    keyguardManager: KeyguardManagerCompat,
    sysUiProxy: SystemUiProxy
) : RecentTasksList(mainThreadExecutor, keyguardManager, sysUiProxy) {
    /**
     * Rebuilt by onloadTasksInBackgroundFinish and printed by dump; being copy-on-write, dump
     * iterates a snapshot even if a rebuild runs at the same time.
     */
    val lastLoadedTasks: CopyOnWriteArrayList<GroupTask> = CopyOnWriteArrayList()
    /**
     * Plain function kept beside the property; the property setter is renamed on the JVM so both
     * can exist with the same Kotlin-visible name.
     */
    fun setSkipFilterPanoramaTasks(value: Boolean) {
        skipFilterPanoramaTasks = value
    }

    @set:JvmName("setSkipFilterPanoramaTasksProp")
    var skipFilterPanoramaTasks: Boolean = false

    /**
     * Pairs a panorama task with a flag: in the local path 1 marks the single full screen task and
     * 0 any other panorama task; in the remote path the flag is copied from the remote entry.
     */
    var panoramaTasks =
        CopyOnWriteArrayList<Pair<GroupTask, Int>>()
    /**
     * Keyed by task id; when it holds any entry, filterPanoramaTasks trusts it instead of each
     * task's own panorama state.
     */
    val panoramaTasksFromRemoteHandle: SparseArray<Pair<TaskInfo, Int>> by lazy {
        SparseArray<Pair<TaskInfo, Int>>()
    }
    /**
     * Task id to drop in the remote path, or -1 for none; the local path resets it to -1.
     */
    var taskNeedIgnore = -1
    /**
     * Whether a hidden task that was the previous full screen task should be moved back
     * to the panorama list as the full screen task.
     */
    @Volatile
    @set:JvmName("needRestoreFullscreenTask")
    var needRestoreFullscreenTask = false

    /**
     * Created without synchronisation, so first access must happen on one thread; its state is
     * cleared at the start of every load.
     */
    val filter by lazy(LazyThreadSafetyMode.NONE) { OplusRecentTasksFilter() }
    private val mMapper by lazy(LazyThreadSafetyMode.NONE) { OplusRecentTasksMapper() }

    /**
     * Deep copies task1 and task2 of each group, so task1 must be non-null or the !! throws; the
     * split bounds object is passed along as is, and a null list yields an empty one.
     */
    override fun copyOf(tasks: ArrayList<GroupTask>?): ArrayList<GroupTask> {
        val copy: ArrayList<GroupTask> = ArrayList<GroupTask>()
        tasks?.let {
            for (task in it) {
                val newTask: Task = OplusBaseTask.Companion.deepCopyFrom(task.task1)!!
                val newTask2: Task? = OplusBaseTask.Companion.deepCopyFrom(task.task2)
                copy.add(GroupTask(newTask, newTask2, task.mSplitBounds))
            }
        }
        return copy
    }

    /**
     * A null writer returns before super.dump, so nothing at all is printed.
     */
    override fun dump(prefix: String, writer: PrintWriter?) {
        if (writer == null) return

        super.dump(prefix, writer)

        writer.println(prefix + "  lastLoadedTasks=[")
        for (task in lastLoadedTasks) {
            writer.println(prefix + "    task=" + task)
        }
        writer.println(prefix + "  ]")
    }

    /**
     * Returns a fresh map that asks the keyguard once per user id on first get and caches the
     * answer, e.g. get(10) twice queries isDeviceLocked(10) once; the cache lives only as long as
     * the caller keeps this array.
     */
    private fun getLockedUsersArray() : SparseBooleanArray {
        return object : SparseBooleanArray() {
            override fun get(key: Int): Boolean {
                if (indexOfKey(key) < 0) {
                    put(key, mKeyguardManager.isDeviceLocked(key))
                }
                return super.get(key)
            }
        }
    }

    /**
     * Returns null when the config or its string list is missing; otherwise keeps the part of each
     * entry before the first '|'.
     */
    private fun getQuickStartupList(): ArrayList<String>? {
        var quickStartupList: ArrayList<String>? = null
        val configInfo = OplusCommonConfig.getInstance().getConfigInfo(
            KEY_QUICK_STARTUP_LIST,
            1
        )
        if (configInfo != null) {
            val list = configInfo.getStringArrayList(KEY_QUICK_STARTUP_LIST)
            if (list != null) {
                quickStartupList = ArrayList<String>()

                for (it in list) {
                    // split never returns an empty list, so every entry contributes; "a.b|x" gives
                    // "a.b" and an entry without '|' is kept whole.
                    val splitArray = it.split("|")
                    if (splitArray.isNotEmpty()) {
                        LogUtils.i("", TAG, "loadTasksInBackground(), QuickStartup, it = $it app=${splitArray[0]}")
                        quickStartupList.add(splitArray[0])
                    }
                }
            }
        }
        return quickStartupList
    }

    /**
     * Rebuilds panoramaTasks from scratch and removes the moved tasks from taskList in place; when
     * panorama support, a flexible window or remote entries, the enter state or
     * skipFilterPanoramaTasks rule it out, panoramaTasks stays empty.
     */
    override fun filterPanoramaTasks(taskList: ArrayList<GroupTask>) {
        // Id of the first pair flagged 1, or null when no full screen task is recorded.
        fun getFullScreenTaskId(): Int? {
            return panoramaTasks.firstOrNull {
                it.second == 1
            }?.first?.task1?.key?.id
        }
        // Read before clearing so a hidden former full screen task can be restored and the change
        // logged.
        val previousFullScreenTaskId: Int? = getFullScreenTaskId()
        panoramaTasks.clear()
        if (PanoramaUtil.supportPanoramic() &&
            (FlexibleWindowReflectManager.hasFlexibleWindowOnScreen() ||
                panoramaTasksFromRemoteHandle.isNotEmpty()) &&
            PanoramaUtil.getPanoramaWindowManager().getLikelyEnterState() != 6 &&
            !skipFilterPanoramaTasks
        ) {
            if (panoramaTasksFromRemoteHandle.isEmpty()) {
                taskNeedIgnore = -1
                // When this is true no full screen task is chosen in this pass.
                val isInSplitScreenMode = MultiWindowManager.isInMinimized(LauncherApplication.getAppContext().displayId)

                // Allows at most one full screen task; since the scan runs tail to head, the
                // qualifying task nearest the end wins.
                var alreadyHaveFullScreenTask = false
                // Distinguish between panorama and non panorama tasks
                val addToPanoramaList = mutableListOf<Pair<GroupTask, Int>>()
                // Iterate from tail to head so that removing by index keeps the remaining indices valid.
                for (i in taskList.size - 1 downTo 0) {
                    val task = taskList.get(i)
                    if (PanoramaTaskManager.isTaskInPanoramaState(task.task1)) {
                        taskList.removeAt(i)
                        addToPanoramaList.add(Pair(task, 0))
                    } else if (shouldAddFullScreenTaskToPanorama(
                            task, previousFullScreenTaskId,
                            isInSplitScreenMode, alreadyHaveFullScreenTask
                        )
                    ) {
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.i(TAG, "filterPanoramaTasks: fullScreenTask=${task.task1.id}")
                        }
                        taskList.removeAt(i)
                        addToPanoramaList.add(
                            Pair(
                                task,
                                1
                            )
                        )
                        alreadyHaveFullScreenTask = true
                    }
                }
                // Undoes the backward scan so order matches taskList, e.g. [A,B,C] with B and C
                // moved collects [C,B] and stores [B,C].
                panoramaTasks.addAll(addToPanoramaList.reversed())
            } else {
                val iterator = taskList.iterator()
                // Starts with every remote id except the task closing from recents; matched ids
                // are removed, so what remains are remote tasks absent from taskList.
                val mapPanorama = ArrayList<Int>().apply {
                    panoramaTasksFromRemoteHandle.keyIterator().forEach {
                        if (it != TaskViewUtils.getClosingFullScreenTaskFromRecent()) {
                            add(it)
                        }
                    }
                }
                while (iterator.hasNext()) {
                    val task = iterator.next()
                    val taskId = task.task1.id
                    // The ignored task leaves taskList and is also struck from mapPanorama, so it
                    // is not rebuilt manually either.
                    if (taskNeedIgnore == taskId) {
                        iterator.remove()
                        mapPanorama.remove(taskId)
                    } else if (panoramaTasksFromRemoteHandle.contains(taskId)) {
                        iterator.remove()
                        panoramaTasks.add(
                            Pair(task, panoramaTasksFromRemoteHandle.get(taskId).second)
                        )
                        mapPanorama.remove(taskId)
                    }
                }

                // Leftover remote tasks are turned into GroupTasks from their TaskInfo and
                // appended after the matched ones.
                if (mapPanorama.isNotEmpty()) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "add mannually panoramaTasks: ${mapPanorama.customToString()}")
                    }
                    val lockedUsers = getLockedUsersArray()
                    val quickStartupList: ArrayList<String>? = getQuickStartupList()
                    for (taskId in mapPanorama) {
                        val taskPair = panoramaTasksFromRemoteHandle.get(taskId)
                        val groupTask =
                            mMapper.createPanoramaTask(taskPair.first, lockedUsers, quickStartupList)
                        panoramaTasks.add(Pair(groupTask, taskPair.second))
                    }
                }
            }
            val newFullScreenTaskId = getFullScreenTaskId()
            val fullScreenTaskIdChange = newFullScreenTaskId != previousFullScreenTaskId
            LogUtils.i(
                TAG,
                "filterPanoramaTasks.," +
                    "\n fullScreenTaskIdChange=$fullScreenTaskIdChange, " +
                    "newFullScreenTaskId:$newFullScreenTaskId, " +
                    "previousFullScreenTaskId:$previousFullScreenTaskId, " +
                    "taskNeedIgnore=$taskNeedIgnore, \n" +
                    ", mPanoramaTasksList=$panoramaTasks" +
                    ",\n mClosingFullScreenTaskFromRecent=${TaskViewUtils.getClosingFullScreenTaskFromRecent()}" +
                    ",\n mPanoramaTasksFromRemoteHandle=${panoramaTasksFromRemoteHandle.size()}" +
                    ", needRestore=$needRestoreFullscreenTask"
            )
        } else if (LogUtils.isLoggableInfo() && PanoramaUtil.supportPanoramic()) {
            LogUtils.i(
                TAG,
                "filterPanoramaTasks: getTopWindowZoom=${ZoomWindowChangeObserver.getTopWindowZoom()}," +
                    " LikelyEnterState=${PanoramaUtil.getPanoramaWindowManager().getLikelyEnterState()}"
            )
        }
    }

    /**
     * Picks a full screen candidate: none when one was already chosen, when task1 is null, when it
     * is the task closing from recents, or when the minimized check is true.
     */
    private fun shouldAddFullScreenTaskToPanorama(
        task: GroupTask,
        previousFullScreenTaskId: Int?,
        isInSplitScreenMode: Boolean,
        alreadyHaveFullScreenTask: Boolean
    ): Boolean {
        if (alreadyHaveFullScreenTask || task.task1 == null) {
            return false;
        }
        if (task.task1.id == TaskViewUtils.getClosingFullScreenTaskFromRecent()) {
            return false
        }
        if (isInSplitScreenMode) {
            return false;
        }
        // A visible task is taken as the full screen task
        val isFullScreenTask = task.task1.isVisible
        // A hidden task is restored when it was the previous full screen task
        val isOriginalFullScreenTask = if (!task.task1.isVisible && needRestoreFullscreenTask) {
            task.task1.id == previousFullScreenTaskId
        } else {
            false
        }
        return isFullScreenTask || isOriginalFullScreenTask
    }

    /**
     * New list each call, holding only the tasks in panoramaTasks order; the flags are dropped.
     */
    override fun getPanoramaTasksList(): MutableList<GroupTask> {
        val result = ArrayList<GroupTask>(panoramaTasks.size)
        panoramaTasks.forEach {
            result.add(it.first)
        }
        return result
    }

    override fun loadTasksInBackground(numTasks: Int, requestId: Int, loadKeysOnly: Boolean): TaskLoadResult {
        val userId = Process.myUserHandle().getIdentifier()
        val tasks = mSysUiProxy.getRecentTasks(numTasks, userId)
        // The filter receives index i and the total count, so indices refer to this reversed
        // order.
        tasks.reverse()
        val lockedUsers = getLockedUsersArray()
        val quickStartupList: ArrayList<String>? = getQuickStartupList()
        filter.clear()
        val filteredTasks = ArrayList<GroupedTaskInfo>()
        // Stays true unless some single task (no second task info) has an embedded pocket studio
        // task; when true the app lock is released below and the log reports it as
        // needUnlockPSCanvas.
        var shouldLockPocketStudio = true
        tasks.forEachIndexed { i, task ->
            if (task.taskInfo2 == null &&
                PocketStudioLocal.hasEmbeddedTask(Task.TaskKey(task.taskInfo1).baseIntent)
            ) {
                shouldLockPocketStudio = false
            }
            // First stage: filterTaskInfo returning true rejects the raw entry.
            if (!filter.filterTaskInfo(i, tasks.size, task, quickStartupList)) {
                filteredTasks.add(task)
            }
        }
        // Built with the raw count, not the number that survives filtering.
        val result = TaskLoadResult(requestId, loadKeysOnly, tasks.size)
        for (task in filteredTasks) {
            // Second stage: mapping may give null, and filterTask returning true also discards the
            // mapped task.
            var groupTask: GroupTask? = mMapper.map(task, loadKeysOnly, lockedUsers, quickStartupList)
            if (groupTask != null && filter.filterTask(groupTask)) {
                groupTask = null
            }
            groupTask?.let { result.add(it) }
        }
        val allTasksCount = result.size
        val allTask = result.customToString()
        LogUtils.i(
            "", TAG, "loadTasksInBackground(), rawTaskCount=${tasks.size}" +
                ", allTasksCount=$allTasksCount, needUnlockPSCanvas=$shouldLockPocketStudio" +
                ", userId=$userId, requestId=$requestId, loadKeysOnly=$loadKeysOnly" +
                ", allTask=$allTask"
        )
        // need unlock AppLock to access pocket studio canvas
        if (shouldLockPocketStudio) {
            OplusLockManager.getInstance().unlockApp(true, false, "com.oplus.pscanvas", userId)
        }
        // if in zoom window, refresh the float window state task list
        if (ZoomWindowChangeObserver.getTopWindowZoom()) {
            FloatWindowStateHelper.refreshFloatStateTaskList(result)
        }
        return result
    }

    /**
     * Previous entries survive only when the cleaned-task record knows their id (a null task1
     * checks -1); they go first, followed by deep copies of the new tasks.
     */
    override fun onloadTasksInBackgroundFinish(tasks: ArrayList<GroupTask>?) {
        // Snapshot taken before clear, since the kept entries come from the old contents.
        val lastFixedTaskList = CopyOnWriteArrayList(lastLoadedTasks)
        lastLoadedTasks.clear()
        val fixedTaskList = mutableListOf<GroupTask>()
        lastFixedTaskList.filter {
            OplusSpecialListHelper.getInstance().cleanedTaskRecord.isCleanedTask(
                it.task1?.id ?: -1
            )
        }
        .forEach(fixedTaskList::add)

        fixedTaskList.forEach(lastLoadedTasks::add)
        // A null list adds nothing, because copyOf returns an empty list.
        copyOf(tasks).forEach(lastLoadedTasks::add)
        TaskSizeRecorder.refreshAfterLoadTasks(tasks)
    }

    /**
     * Logs only when the value actually changes; the property setter is renamed on the JVM so it
     * does not clash with this function.
     */
    fun setNeedRestoreFullscreenTask(need: Boolean) {
        if (LogUtils.isLoggableInfo() && need != needRestoreFullscreenTask) {
            LogUtils.i(TAG, "setNeedRestoreFullscreenTask: $need")
        }
        needRestoreFullscreenTask = need
    }

    /**
     * Passes a fresh locked-user cache, so lock state is queried anew for each call.
     */
    fun checkEmbeddedTask(task: Task) {
        mMapper.checkIfEmbedded(task, getLockedUsersArray())
    }

    private companion object {
        private const val TAG = "OplusRecentTasksListImpl"
        /**
         * Used both as the config key and as the key of the string list inside it.
         */
        private const val KEY_QUICK_STARTUP_LIST = "HeatGameConfig"
    }
}

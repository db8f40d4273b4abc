/*
 * Keeps the host TopTaskTracker's ordered list of running tasks current and decides which task
 * counts as the top one. getCachedTopTask either reuses the list or clears it and refills it from
 * ActivityManagerWrapper, and records the head in mTopRunningTaskInfo. System task events enter
 * through onTaskMovedToFront, onTaskStackChangedBackground and related callbacks. The background
 * path fetches the running task on the UI helper executor, then posts mUpdateRunningTaskCallback
 * to the main thread, which either patches the cached head or flags a forced rebuild.
 * createExtWith must bind the host first; until then the host-dependent methods return null or
 * false.
 */
package com.android.quickstep

import android.app.ActivityManager.RunningTaskInfo
import android.app.TaskInfo
import android.app.WindowConfiguration
import android.text.TextUtils
import android.view.Display
import com.android.common.LauncherApplication
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.taskbar.OplusTaskbarStashController
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.quickstep.TopTaskTracker.CachedTaskInfo
import com.android.systemui.shared.system.ActivityManagerWrapper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.TraceHelper
import com.oplus.ext.core.IExtCreator
import com.oplus.quickstep.multiwindow.embeded.isNormalEmbeddedTaskInfo
import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference

open class TopTaskTrackerExtOplusImpl : ITopTaskTrackerExt,
    IExtCreator<ITopTaskTrackerExt> {

    companion object {
        /**
         * Display ids at or above this value count as episode mode and are never chosen as the top
         * task; ids above the default display but below it count as another display.
         */
        const val DISPLAY_ID_LISTEN_EPISODE_MODE = 10000
        private const val TAG = "TopTaskTrackerExtOplusImpl"
    }

    /**
     * When true, the next getCachedTopTask clears and refetches the list and then resets this
     * flag; onTaskMovedToFront also resets it unless the moved task is pinned.
     */
    internal var forceUpdateOrderedTaskList = false
    private var isWaitTopRunningTaskInfoChange = false
    var mHost: TopTaskTracker? = null
    private var mIsDefaultLauncher = false
    /**
     * Written on the UI helper thread and read by onTaskStackChangedBackground, so a new fetch is
     * not queued while one is still running.
     */
    @Volatile
    var mIsGettingTask = false
    @Volatile
    private var updateOrderedTaskList = false
    /**
     * Latest known top task, written from the background fetch and from main-thread callers;
     * mUpdateRunningTaskCallback compares it with the cached list head.
     */
    val mTopRunningTaskInfo = AtomicReference<RunningTaskInfo>()

    // Syncs the cached top task with the latest running task, or forces a refresh of the ordered list.
    val mUpdateRunningTaskCallback: Runnable = Runnable {
        val currentList = mHost?.getWrapper()?.getOrderedTaskList()
        // An empty list means nothing to patch, but a null list (no host or wrapper) falls through
        // and ends by forcing a rebuild.
        if (currentList != null && currentList.isEmpty()) {
            LogUtils.d("", TAG, "mOrderedTaskList is empty, so return")
            return@Runnable
        }
        val latest = mTopRunningTaskInfo.get()
        val current = mHost?.getWrapper()?.getOrderedTaskList()?.peekFirst()
        // This subclass hook runs before the comparison, whether or not the tasks match.
        onUpdateRunningTaskInfo(latest)
        // A match needs the same task, display, user and base package, so only the top activity
        // can differ; for example task 12 on display 0 whose top activity moved from A to B
        // notifies listeners with (latest, current).
        if (latest != null && current != null &&
            current.taskId == latest.taskId &&
            current.displayId == latest.displayId &&
            current.userId == latest.userId &&
            latest.baseActivity != null && current.baseActivity != null &&
            latest.baseActivity?.packageName != null &&
            current.baseActivity?.packageName != null &&
            latest.baseActivity?.packageName == current.baseActivity?.packageName
        ) {
            if (current.topActivity != null && latest.topActivity != null) {
                notifyRunningTaskChanged(latest, current)
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("", TAG, "update top-activity, current: " + print(current) + ", latest: " + print(latest))
                }
            }
            // The head is patched in place even when one side's top activity is null, so a null
            // latest value clears it.
            current.topActivity = latest.topActivity
            return@Runnable
        }
        // Any mismatch, including a null latest task or missing head, makes the next
        // getCachedTopTask rebuild the list.
        setForceUpdateOrderedTaskList(true)
    }

    // Fetches the running task in the background and posts the update to the main thread.
    val mGetRunningTaskCallback: Runnable = Runnable {
        mIsGettingTask = true
        val runningTask = ActivityManagerWrapper.getInstance().getRunningTask(true)
        val needUpdate = needUpdateTaskWhenStackChangedBackground(runningTask)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("", TAG, "mGetRunningTaskCallback run: update=$needUpdate, ${runningTask?.let { print(it) }}")
        }
        if (needUpdate) {
            if (runningTask != null) {
                // lazySet is enough here because the main-thread read only happens after the
                // callback is handed to the executor below.
                changeTopRunningTaskInfo(runningTask, true)
            }
            // When runningTask is null, the reference keeps its previous value and the main-thread
            // callback compares that value.
            Executors.MAIN_EXECUTOR.execute(mUpdateRunningTaskCallback)
        }
        mIsGettingTask = false
    }
    private val mOnTaskStageChangedListener = LinkedList<ITopTaskTrackerExt.OnTaskStageChangedListener>()
    /**
     * A copy-on-write list lets notifyRunningTaskChanged iterate while listeners are added or
     * removed.
     */
    private val mRunningTaskChangedListener = CopyOnWriteArrayList<ITopTaskTrackerExt.OnRunningTaskChangedListener>()
    /**
     * -1 means no pinned task; onPinnedTaskChanged sets it and getCachedTopTask uses it to look
     * past a pinned head.
     */
    private var mPinnedTaskId = -1

    /**
     * Snapshots the host's list and stores the chosen top task through the wrapper. With
     * topTaskNotHome false, the first non-launcher task wins on any display. With it true, the
     * task must also not be in episode mode, and not on another display when filterOtherDisplay is
     * set. Example: [launcher home on display 0, app on display 2, app on display 0] with both
     * flags true picks the display-0 app; with filterOtherDisplay false it picks the display-2
     * app. If nothing qualifies, the list head is used.
     */
    private fun createCachedTaskInfo(
        topTaskNotHome: Boolean,
        filterOtherDisplay: Boolean
    ): CachedTaskInfo? {
        val mHost = this.mHost ?: return null
        val orderedTaskList = mHost.getWrapper()?.getOrderedTaskList() ?: return null
        val cachedTaskInfo = CachedTaskInfo(ArrayList(orderedTaskList))
        var runningTaskInfo: RunningTaskInfo? = null
        // Iterates a separate copy, so changes to the host's deque during the scan do not affect
        // the choice.
        val tempList = ConcurrentLinkedDeque<RunningTaskInfo>().apply {
            this.addAll(orderedTaskList)
        }
        if (orderedTaskList.isNotEmpty()) {
            for (taskInfo in tempList) {
                val activityType = taskInfo.configuration.windowConfiguration.activityType
                val isLauncherPackage = TextUtils.equals(
                    LauncherApplication.getAppContext().packageName,
                    taskInfo.topActivity?.packageName
                )
                // Any recents-type task counts as the launcher, but a home-type task counts only
                // when its top activity belongs to this app's package.
                val isLauncherTask =
                    activityType == WindowConfiguration.ACTIVITY_TYPE_RECENTS ||
                        (activityType == WindowConfiguration.ACTIVITY_TYPE_HOME && isLauncherPackage)

                if (!isLauncherTask && !topTaskNotHome) {
                    runningTaskInfo = taskInfo
                    break
                }
                val displayId = taskInfo.displayId
                val inOtherDisplay =
                    displayId != Display.INVALID_DISPLAY &&
                        displayId != Display.DEFAULT_DISPLAY &&
                        displayId < DISPLAY_ID_LISTEN_EPISODE_MODE
                // Episode-mode tasks are skipped even when filterOtherDisplay is false.
                val inEpisodeMode = displayId >= DISPLAY_ID_LISTEN_EPISODE_MODE
                if (!isLauncherTask &&
                    !(filterOtherDisplay && inOtherDisplay) &&
                    !inEpisodeMode
                ) {
                    runningTaskInfo = taskInfo
                    break
                }
            }
        }
        // Fallback when no task qualified; null for an empty list.
        val firstTaskInfo = if (tempList.isNotEmpty()) tempList.peekFirst() else null
        this.mHost?.getWrapper()?.setCachedTaskInfoTopTask(cachedTaskInfo, runningTaskInfo ?: firstTaskInfo)
        return cachedTaskInfo
    }

    private fun notifyRunningTaskChanged(
        latest: TaskInfo,
        current: TaskInfo
    ) {
        for (listener in mRunningTaskChangedListener) {
            listener.onRunningTaskChanged(latest, current)
        }
    }

    override fun addOnRunningTaskChangedListener(
        listener: ITopTaskTrackerExt.OnRunningTaskChangedListener?
    ) {
        if (listener != null) {
            mRunningTaskChangedListener.add(listener)
        }
    }

    override fun addOnTaskStageChangedListener(
        listener: ITopTaskTrackerExt.OnTaskStageChangedListener
    ) {
        mOnTaskStageChangedListener.add(listener)
    }

    /**
     * Storing a new top task also clears the wait flag, so anyone waiting on
     * isWaitTopRunningTaskInfoChange sees the change.
     */
    fun changeTopRunningTaskInfo(
        taskInfo: RunningTaskInfo,
        isLazy: Boolean = false
    ) {
        if (isLazy) {
            mTopRunningTaskInfo.lazySet(taskInfo)
        } else {
            mTopRunningTaskInfo.set(taskInfo)
        }
        setWaitTopRunningTaskInfoChange(false)
    }

    /**
     * Default keeps the array order, so element 0 of the system result becomes the list head that
     * later code treats as top.
     */
    open fun fillRunningTasksForOrderedTaskList(
        orderedTaskList: ConcurrentLinkedDeque<RunningTaskInfo>,
        runningTasks: Array<RunningTaskInfo>
    ) {
        Collections.addAll(orderedTaskList, *runningTasks)
    }

    /**
     * Clears the list if either update flag is set or its head is a home or recents task.
     * Otherwise it reuses the list, recording the head as top, with a detour when the head is the
     * pinned task. An empty list at the end is refilled from the system and goes through
     * createCachedTaskInfo.
     */
    override fun getCachedTopTask(filterOnlyVisibleRecents: Boolean): CachedTaskInfo? {
        val orderedTaskList = this.mHost?.getWrapper()?.getOrderedTaskList() ?: return null
        val taskInfo = if (!orderedTaskList.isEmpty()) orderedTaskList.peekFirst() else null
        // -1 stands for no head and matches neither home nor recents, so an empty list skips the
        // clear and is refilled below.
        val activityType = taskInfo?.configuration?.windowConfiguration?.activityType ?: -1
        if (LogUtils.isLoggableVerbose()) {
            val first = if (orderedTaskList.isEmpty()) null else orderedTaskList.peekFirst()?.let { print(it) }
            LogUtils.v(
                "", TAG,
                "getCachedTopTask(), update=" + getUpdateOrderedTaskList() +
                    ", forceUpdate=" + getForceUpdateOrderedTaskList() +
                    ", activityType=" + activityType +
                    ", first=" + first
            )
        }

        if (getUpdateOrderedTaskList() ||
            getForceUpdateOrderedTaskList() ||
            activityType == WindowConfiguration.ACTIVITY_TYPE_RECENTS ||
            activityType == WindowConfiguration.ACTIVITY_TYPE_HOME
        ) {
            orderedTaskList.clear()
            setUpdateOrderedTaskList(false)
            setForceUpdateOrderedTaskList(false)
        } else if (!orderedTaskList.isEmpty()) {
            val runningTaskInfo: RunningTaskInfo? = orderedTaskList.peekFirst()
            if (LogUtils.isLoggableDebug()) {
                val first = if (!orderedTaskList.isEmpty() && runningTaskInfo != null) print(runningTaskInfo) else null
                LogUtils.d("", TAG, "getCachedTopTask(), set1, first=" + first)
            }

            // When the pinned task is the head, a live query finds the task behind it; if that
            // differs, it becomes the top of a snapshot without refreshing the list.
            if (mPinnedTaskId != -1 && runningTaskInfo != null && mPinnedTaskId == runningTaskInfo.taskId) {
                val runningTaskInfo2 = ActivityManagerWrapper.getInstance().getRunningTask(false)
                if (runningTaskInfo2 != null && runningTaskInfo2.taskId != mPinnedTaskId) {
                    changeTopRunningTaskInfo(runningTaskInfo2)
                    val cachedTaskInfo = CachedTaskInfo(ArrayList(orderedTaskList))
                    LogUtils.d("", TAG, "getCachedTopTask() in pip mode")
                    this.mHost?.getWrapper()?.setCachedTaskInfoTopTask(cachedTaskInfo, runningTaskInfo2)
                    return cachedTaskInfo
                }
            }
            if (runningTaskInfo != null) {
                changeTopRunningTaskInfo(runningTaskInfo)
            }
        }

        // Reached after a clear, or when the list was already empty and the else branch did
        // nothing.
        if (orderedTaskList.isEmpty()) {
            // Fetches at most HISTORY_SIZE tasks in a single IPC call.
            val runningTasks: Array<RunningTaskInfo> = TraceHelper.allowIpcs("getCachedTopTask.false") {
                ActivityManagerWrapper.getInstance().getRunningTasks(
                    false,
                    TopTaskTracker.HISTORY_SIZE
                )
            }
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v("", TAG, "getCachedTopTask(), getRunningTasks: ${print(runningTasks)}")
            }
            fillRunningTasksForOrderedTaskList(orderedTaskList, runningTasks)
            val runningTaskInfo1: RunningTaskInfo? = orderedTaskList.peekFirst()
            if (runningTaskInfo1 != null) {
                changeTopRunningTaskInfo(runningTaskInfo1)
            }
            val first = if (!orderedTaskList.isEmpty() && runningTaskInfo1 != null) print(runningTaskInfo1) else null
            LogUtils.d(
                "", TAG,
                "getCachedTopTask(), empty, isDefault=" + mIsDefaultLauncher +
                    ", " + !orderedTaskList.isEmpty() +
                    ", first=" + first
            )
            // The default-launcher setting decides whether the launcher may be the top task, and
            // flip devices filter out tasks on other displays.
            return createCachedTaskInfo(mIsDefaultLauncher, AppFeatureUtils.isFlipDevice())
        }
        // Reused list: the snapshot is returned without calling setCachedTaskInfoTopTask.
        return CachedTaskInfo(
            ArrayList(orderedTaskList)
        )
    }

    override fun getForceUpdateOrderedTaskList(): Boolean {
        return forceUpdateOrderedTaskList
    }

    override fun getUpdateOrderedTaskList(): Boolean {
        return updateOrderedTaskList
    }

    /**
     * True only when a main stage task exists, the list holds at least two tasks, and both of the
     * first two tasks are in a staged split.
     */
    override fun isStagedSplitInTop(): Boolean {
        if (mHost == null) return false

        // Both ids come from getStagePosition(true), so task2Id always equals task1Id.
        // A missing stage position counts as no task (-1), a missing list as an empty one.
        val task1Id: Int = mHost!!.getWrapper().getStagePosition(true)?.taskId ?: -1
        val task2Id: Int = mHost!!.getWrapper().getStagePosition(true)?.taskId ?: -1
        val orderedTaskList: ConcurrentLinkedDeque<RunningTaskInfo> =
            mHost!!.getWrapper().getOrderedTaskList() ?: ConcurrentLinkedDeque()
        // Example: the list starts with tasks 5 and 7, main stage 5 and side stage 7, so the
        // result is true; if the second task is 9 instead, the result is false.
        if (task1Id != -1 && task2Id != -1 && orderedTaskList.size >= 2) {
            val iterator = orderedTaskList.iterator()
            for (i in 0 until 2) {
                if (iterator.hasNext() && !isTaskInStagedSplit(iterator.next().taskId)) {
                    return false
                }
            }
            return true
        }
        return false
    }

    override fun isTaskInAnyStagePosition(taskId: Int, mainTaskId: Int, sideTaskId: Int): Boolean {
        return taskId == mainTaskId || taskId == sideTaskId
    }

    /**
     * Checks both stage positions, so a task in either the main or the side stage counts; without
     * a host the result is false.
     */
    override fun isTaskInStagedSplit(taskId: Int): Boolean {
        val mHost = this.mHost
        return mHost != null &&
            (mHost.getWrapper().getStagePosition(true)?.taskId == taskId ||
                mHost.getWrapper().getStagePosition(false)?.taskId == taskId)
    }

    override fun isWaitTopRunningTaskInfoChange(): Boolean {
        return isWaitTopRunningTaskInfoChange
    }

    /**
     * The default sends every background stack change on to the main-thread update; subclasses can
     * filter by the fetched task.
     */
    open fun needUpdateTaskWhenStackChangedBackground(info: RunningTaskInfo?): Boolean {
        return true
    }

    override fun notifyTaskStageChanged(taskId: Int) {
        val iterator = mOnTaskStageChangedListener.iterator()
        while (iterator.hasNext()) {
            val listener = iterator.next()
            listener.onTaskStageChanged(taskId)
        }
    }

    override fun onPinnedTaskChanged(taskId: Int) {
        mPinnedTaskId = taskId
    }

    /**
     * Acts only with a persistent, non-transient taskbar and only for the current cached top task.
     * The lookup goes through the host and may rebuild the ordered list. Always returns false.
     */
    override fun onTaskDescriptionChanged(taskInfo: RunningTaskInfo): Boolean {
        if (LogUtils.isLoggableDebug()) {
            val println = "onTaskDescriptionChanged(), taskInfo=" + print(taskInfo)
            LogUtils.d("", TAG, println)
        }
        if (TaskbarStateUtils.isTaskbarPresent() && !TaskbarUtils.isTransientTaskbar()) {
            val info: CachedTaskInfo? = mHost?.getCachedTopTask(false)
            val topTask = info?.topTask
            if (topTask != null && topTask.taskId == taskInfo.taskId) {
                OplusTaskbarStashController.updateTaskbarHiddenStateWithRunningTask(taskInfo)
            }
        }
        return false
    }

    /**
     * Embedded tasks return true early, leaving the top task and taskbar untouched. Any other task
     * resets the forced refresh, sets it again only for pinned windowing mode, becomes the top
     * task and updates the taskbar, then returns false.
     */
    override fun onTaskMovedToFront(taskInfo: RunningTaskInfo): Boolean {
        setForceUpdateOrderedTaskList(false)

        val isEmbeddedTask = isNormalEmbeddedTaskInfo(taskInfo)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("", TAG, "onTaskMovedToFront(), taskInfo=${print(taskInfo)}, isEmbeddedTask=$isEmbeddedTask")
        }
        if (isEmbeddedTask) {
            return true
        }

        setForceUpdateOrderedTaskList(taskInfo.windowingMode == WindowConfiguration.WINDOWING_MODE_PINNED)
        changeTopRunningTaskInfo(taskInfo)
        OplusTaskbarStashController.updateTaskbarHiddenStateWithRunningTask(taskInfo)
        return false
    }

    /**
     * Drops the removed task id from both of the taskbar context's task sets, when a taskbar
     * context exists.
     */
    override fun onTaskRemoved(taskId: Int) {
        val tac = TaskbarUtils.getTaskbarActivityContext()
        tac?.disableUpdateTaskbarHiddenStateTasks
            ?.remove(taskId)
        val tac2 = TaskbarUtils.getTaskbarActivityContext()
        tac2?.enableUpdateTaskbarHiddenStateTasks
            ?.remove(taskId)
    }

    override fun onTaskStackChangedBackground() {
        // Skipped on lightweight OS builds and while a fetch is already running, so bursts of
        // stack changes cause at most one queued fetch at a time.
        if (AppFeatureUtils.isLightWeightOS() || mIsGettingTask) return
        OplusExecutors.getUI_HELPER_EXECUTOR().execute(mGetRunningTaskCallback)
    }

    open fun onUpdateRunningTaskInfo(taskInfo: RunningTaskInfo?) {
    }

    /**
     * Log format is "RunningTaskInfo[topActivity#taskId#isRunning#isVisible#windowingMode]"; a
     * null task yields an empty string.
     */
    fun print(taskInfo: RunningTaskInfo?): String {
        if (taskInfo == null) return ""
        val topActivity = taskInfo.topActivity
        val taskId = taskInfo.taskId
        return buildString {
            append("RunningTaskInfo[")
            append(topActivity)
            append("#")
            append(taskId)
            append("#")
            append(taskInfo.isRunning)
            append("#")
            append(taskInfo.isVisible)
            append("#")
            append(taskInfo.windowingMode)
            append("]")
        }
    }

    /**
     * A null array yields "null"; the entries are joined with no separator between them.
     */
    fun print(taskInfos: Array<RunningTaskInfo>?): String {
        if (taskInfos == null) return "null"
        return buildString {
            append("Array[ ")
            for (taskInfo in taskInfos) {
                append(print(taskInfo))
            }
            append(" ]")
        }
    }

    override fun removeOnRunningTaskChangedListener(
        listener: ITopTaskTrackerExt.OnRunningTaskChangedListener?
    ) {
        if (listener != null) {
            mRunningTaskChangedListener.remove(listener)
        }
    }

    override fun removeOnTaskStageChangedListener(
        listener: ITopTaskTrackerExt.OnTaskStageChangedListener
    ) {
        mOnTaskStageChangedListener.remove(listener)
    }

    override fun setForceUpdateOrderedTaskList(forceUpdateOrderedTaskList: Boolean) {
        this.forceUpdateOrderedTaskList = forceUpdateOrderedTaskList
    }

    override fun setUpdateOrderedTaskList(updateOrderedTaskList: Boolean) {
        this.updateOrderedTaskList = updateOrderedTaskList
    }

    override fun setWaitTopRunningTaskInfoChange(isWaitTopRunningTaskInfoChange: Boolean) {
        this.isWaitTopRunningTaskInfoChange = isWaitTopRunningTaskInfoChange
    }

    override fun updateOverviewTargets(isDefaultLauncher: Boolean) {
        mIsDefaultLauncher = isDefaultLauncher
    }

    /**
     * Binds the host; an argument that is not a TopTaskTracker leaves mHost null.
     */
    override fun createExtWith(base: Any?): ITopTaskTrackerExt {
        mHost = base as? TopTaskTracker
        return this
    }
}

/*
 * Keeps a per-taskId cache of running tasks fed by TaskStateHelper callbacks, derives the visible
 * front set from it, and sends package lists to listeners when that set changes.
 * registerTaskInfoChangeListener has to run first, and it works only on tablets or fold screens:
 * it seeds the cache from SplitScreenUtils.getVisibleTasks and then subscribes. Each cache change
 * calls updateFrontTaskSnapshotIfChanged, which filters the tasks, compares them by taskId set
 * with mFrontTaskMapRef, stores a copy and dispatches. Both dispatch and getAllFrontTaskList turn
 * tasks into package names through convertRunningTaskInfo2String, and listeners are called on
 * MAIN_EXECUTOR.
 */
package com.oplus.quickstep.task

import android.app.ActivityManager.RunningTaskInfo
import android.content.Context
import android.content.Intent
import android.view.SurfaceControl
import com.android.common.LauncherApplication
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.hotseat.HotseatItemUtils
import com.android.launcher3.hotseat.expand.ExpandDataManager
import com.android.launcher3.hotseat.expand.ExpandUtils
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.taskbar.splitscreen.SplitScreenUtils
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.taskviewremoteanim.TaskStateHelper
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference

/**
 * 前台应用监控，监听前台应用变化并通知注册的监听者
 */
object FrontTaskMonitor {
    private const val TAG = "FrontTaskMonitor"

    /**
     * 前台应用变化监听接口
     */
    interface FrontTaskChangeListener {
        /**
         * 前台应用发生变化时回调
         * @param frontPackages 筛选后的前台应用包名列表
         */
        fun onFrontTaskChange(frontPackages: ArrayList<String>)
    }

    // 前台应用监听列表，支持多个回调
    private val mListeners = CopyOnWriteArrayList<FrontTaskChangeListener>()

    // 上次前台应用列表
    private val mFrontTaskMapRef = AtomicReference<List<RunningTaskInfo>>(emptyList())

    /**
     * Only the sets of task ids are compared, so reordering or a changed field on the same ids
     * counts as equal. For example, old ids [3,5] and new ids [5,3] are equal, so nothing is
     * dispatched.
     */
    private fun areTaskListsEqual(
        oldList: List<RunningTaskInfo>?,
        newList: List<RunningTaskInfo>?
    ): Boolean {
        if (oldList === newList) return true
        if (oldList == null || newList == null) return false
        if (oldList.size != newList.size) return false
        return oldList.map { it.taskId }.toSet() == newList.map { it.taskId }.toSet()
    }

    /**
     * 添加前台应用变化监听（接收 list）
     */
    fun addFrontTaskChangeListener(listener: FrontTaskChangeListener) {
        // The contains check stops the same listener from being added twice, so it gets one
        // callback per dispatch.
        if (mListeners.contains(listener)) return
        mListeners.add(listener)
    }

    /**
     * 移除前台应用变化监听
     */
    fun removeFrontTaskChangeListener(listener: FrontTaskChangeListener) {
        mListeners.remove(listener)
    }

    /**
     * 是否已注册TaskInfo变化监听
     */
    private var isTaskInfoChangeListenerRegistered = false

    /**
     * 全局 Task 状态缓存，维护每个 taskId 最新 RunningTaskInfo。
     */
    private val mTaskRegistry = mutableMapOf<Int, RunningTaskInfo>()

    /**
     * Each callback ignores null info, then writes or removes the cache entry by taskId and
     * recomputes the snapshot. A repeated taskId overwrites its entry and does not add a new one.
     */
    private val mTaskStateListener = object :
        TaskStateHelper.BaseTaskStateChangeListener() {
        override fun onTaskAppeared(taskInfo: RunningTaskInfo?, leash: SurfaceControl?) {
            taskInfo ?: return
            mTaskRegistry[taskInfo.taskId] = taskInfo
            updateFrontTaskSnapshotIfChanged()
        }

        override fun onTaskInfoChanged(taskInfo: RunningTaskInfo?) {
            taskInfo ?: return
            mTaskRegistry[taskInfo.taskId] = taskInfo
            updateFrontTaskSnapshotIfChanged()
        }

        override fun onTaskVanished(taskInfo: RunningTaskInfo?) {
            taskInfo ?: return
            mTaskRegistry.remove(taskInfo.taskId)
            updateFrontTaskSnapshotIfChanged()
        }
    }

    /**
     * 注册 TaskInfo 变化监听（仅平板和折叠屏）
     * 缓存初始化通过 SplitScreenUtils.getVisibleTasks 一次性获取
     */
    fun registerTaskInfoChangeListener() {
        // The flag stops a second call from reseeding the cache and subscribing again.
        if (isTaskInfoChangeListenerRegistered) {
            LogUtils.w(TAG, "registerTaskInfoChangeListener: already registered")
            return
        }

        if (!AppFeatureUtils.isTablet() && !AppFeatureUtils.isFoldScreen()) {
            LogUtils.d(TAG, "registerTaskInfoChangeListener: not tablet or fold screen, skip")
            return
        }

        // The cache is seeded, and a first snapshot dispatched if it differs, before the callbacks
        // are attached.
        bootstrapFromTopAppInfos()
        TaskStateHelper.addGlobalTaskStateChangeListener(mTaskStateListener)
        isTaskInfoChangeListenerRegistered = true
        LogUtils.i(TAG, "registerTaskInfoChangeListener: success")
    }

    /**
     * 全局 Task 状态缓存初始化，从 SplitScreenUtils.getVisibleTasks 一次性获取全量前台 Task。
     */
    private fun bootstrapFromTopAppInfos() {
        // Clearing first drops entries left over from an earlier registration.
        mTaskRegistry.clear()
        val tasks = SplitScreenUtils.getVisibleTasks()
        for (taskInfo in tasks) {
            mTaskRegistry[taskInfo.taskId] = taskInfo
        }
        updateFrontTaskSnapshotIfChanged()
    }

    /**
     * 反注册 TaskInfo 变化监听
     */
    fun unregisterTaskInfoChangeListener() {
        if (!isTaskInfoChangeListenerRegistered) {
            LogUtils.d(TAG, "unregisterTaskInfoChangeListener: not registered")
            return
        }

        TaskStateHelper.removeGlobalTaskStateChangeListener(mTaskStateListener)
        // Resetting the snapshot to empty means the next registration dispatches as soon as any
        // task passes the filter.
        mTaskRegistry.clear()
        mFrontTaskMapRef.set(emptyList())
        isTaskInfoChangeListenerRegistered = false
        LogUtils.i(TAG, "unregisterTaskInfoChangeListener: success")
    }

    /**
     * 从 mTaskRegistry 取最新 RunningTaskInfo 快照，当前前台应用发生变化时分发通知。
     */
    private fun updateFrontTaskSnapshotIfChanged() {
        // The map values are copied into a list, so the filter and comparison work on one fixed
        // set.
        val tasks = mTaskRegistry.values.toList()
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG,"updateFrontTaskSnapshotIfChanged begin: tasks=${tasks.size}")
            tasks.forEachIndexed { index, info ->
                val taskId = info.taskId
                val packageName = info.baseIntent?.component?.packageName
                val userId = info.userId
                val isVisible = info.isVisible
                LogUtils.d(TAG,"Tasks[${index}]: taskId=${taskId}, packageName=${packageName} userId=${userId}, isVisible=${isVisible}")
            }
        }
        // 过滤可见任务，排除 topActivityType 为 2 的任务
        val filteredTasks = filterVisibleTasks(tasks)
        // On a change, the copy is stored before dispatch, so getAllFrontTaskList already returns
        // the new set while the listener callbacks are still queued on the main thread.
        if (!areTaskListsEqual(filteredTasks, mFrontTaskMapRef.get())) {
            mFrontTaskMapRef.set(ArrayList(filteredTasks))
            dispatchFrontTaskChange(filteredTasks)
        }else{
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "updateFrontTaskSnapshotIfChanged: front tasks not changed, skip")
            }
        }
    }

    /**
     * 过滤可见任务，排除 topActivityType 为 2 的任务
     * @param tasks 原始任务列表
     * @return 过滤后的任务列表
     */
    private fun filterVisibleTasks(tasks: List<RunningTaskInfo>): List<RunningTaskInfo> {
        // Only visible tasks count. An empty input gives an empty list, which matches an empty
        // snapshot, so nothing is dispatched.
        return tasks.filter { taskInfo ->
            taskInfo.isVisible && taskInfo.topActivityType != 2
        }
    }

    /**
     * 分发前台应用变化到 List 监听器
     */
    private fun dispatchFrontTaskChange(tasks: List<RunningTaskInfo>) {
        LogUtils.i(TAG, "onFrontTaskChange run! ")

        // 转换数据
        val currentValidTaskPkgList = ArrayList<String>()
        val context = LauncherApplication.getAppContext()
        convertRunningTaskInfo2String(context, currentValidTaskPkgList, tasks)

        // 通知所有监听者
        notifyUI(currentValidTaskPkgList)
    }

    /**
     * @return 当前前台应用包名列表
     */
    fun getAllFrontTaskList(): ArrayList<String> {
        // The package list is rebuilt from the stored snapshot on every call. It is empty while
        // not registered, because unregistering resets the snapshot.
        val startTime = System.currentTimeMillis()

        val result = ArrayList<String>()
        val tasks: List<RunningTaskInfo>? = mFrontTaskMapRef.get()

        val context = LauncherApplication.getAppContext()
        convertRunningTaskInfo2String(context, result, tasks)

        val costTime = System.currentTimeMillis() - startTime
        LogUtils.i(TAG, "getAllFrontTaskList: " + result + ", costTime: " + costTime + "ms")
        return result
    }

    /**
     * Results are appended to validTaskPkgList, not returned. The same list goes into
     * isValidTaskPackageAndUpdateLaunchIntentList, so each check sees the packages accepted before
     * it. Tasks flagged FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS are dropped, and tasks with no
     * component package are skipped by mapNotNull.
     */
    private fun convertRunningTaskInfo2String(
        context: Context,
        validTaskPkgList: ArrayList<String>,
        tasks: List<RunningTaskInfo>?
    ) {
        // With null tasks the list is left unchanged, so callers get it back empty.
        if (tasks == null) return

        // 1.筛选前台任务，过滤无效数据
        val filteredTasks = tasks.filter { taskInfo ->
            //过滤掉不显示在最近任务中的应用
            (taskInfo.baseIntent.flags and Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) == 0
        }


        // 2.把RunningTaskInfo集合转字符串集合
        val filterResult = filteredTasks.mapNotNull { info: RunningTaskInfo ->
            info.baseIntent?.component?.packageName?.let {
                // The package is combined with the task's userId, so the same app under two users
                // gives two entries.
                ExpandUtils.getCompactPackageName(it, info.userId)
            }
        }


        // 3.筛选出有效应用
        for (pkg in filterResult) {
            val isValidTask = ExpandDataManager.isValidTaskPackageAndUpdateLaunchIntentList(pkg, context,validTaskPkgList)
            if (isValidTask) {
                validTaskPkgList.add(pkg)
            }
        }

        LogUtils.i(TAG, "convertRunningTaskInfo2String currentValidTaskPkgList: $validTaskPkgList")
    }

    /**
     * 通用检查：判断 itemInfo 是否属于指定的前台应用包名。
     * 使用 [HotseatItemUtils.getNormalApplicationItemPackages] 获取 itemInfo 对应的包名。
     */
    fun isItemInPackage(itemInfo: ItemInfo, pkg: String): Boolean {
        // Returns true only when the package string from HotseatItemUtils equals pkg exactly.
        return HotseatItemUtils.getNormalApplicationItemPackages(itemInfo) == pkg
    }

    private fun notifyUI(pkgList: ArrayList<String>) {
        // Listeners are always called from MAIN_EXECUTOR, whatever thread the task callback came
        // on.
        Executors.MAIN_EXECUTOR.post(Runnable {
            if (mListeners.isEmpty()){
                return@Runnable
            }
            // Each listener gets its own ArrayList, so one listener that changes its list leaves
            // the lists of the others unchanged.
            val copy = ArrayList(pkgList)
            val iterator = mListeners.iterator()
            // The CopyOnWriteArrayList iterator walks the listeners present when the loop starts,
            // so adding or removing a listener inside a callback does not throw.
            while (iterator.hasNext()) {
                iterator.next().onFrontTaskChange(ArrayList(copy))
            }
        })
    }
}

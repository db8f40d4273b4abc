/*
 * Keeps the recent-tasks data: an icon cache, a thumbnail cache and two task lists, one for the
 * main view and one for the taskbar. Construction links the icon cache to the main list, clears
 * icons on skin or locale broadcasts, and forwards shell recent-task callbacks to both lists on
 * the main executor unless skipInvalidateLoadedTasks is set. The query methods read panorama and
 * loaded tasks from the main list only. The update methods fetch recent task keys through a
 * callback and refresh or evict cache entries from them.
 */
package com.android.quickstep

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import com.android.launcher3.icons.IconProvider
import com.android.quickstep.util.GroupTask
import com.android.systemui.shared.recents.model.Task.TaskKey
import com.android.systemui.shared.recents.model.ThumbnailData
import com.android.systemui.shared.system.KeyguardManagerCompat
import com.android.systemui.shared.system.TaskStackChangeListener
import com.android.wm.shell.recents.IRecentTasksListener
import com.android.wm.shell.shared.GroupedTaskInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors.MAIN_EXECUTOR
import com.oplus.basecommon.thread.LooperExecutor
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.basecommon.util.asyncRegisterReceiverPurely
import com.oplus.quickstep.panorama.PanoramaTaskManager
import com.oplus.quickstep.panorama.PanoramaUtil
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 最近任务的数据模型
 */
abstract class OplusBaseRecentsModel(context: Context) : TaskStackChangeListener {
    @JvmField
    protected val mIconCache: OplusTaskIconCacheImpl
    @JvmField
    val mThumbnailCache: OplusTaskThumbnailCacheImpl
    @JvmField
    val mTaskList = OplusRecentTasksListImpl(
        MAIN_EXECUTOR,
        KeyguardManagerCompat(context),
        SystemUiProxy.INSTANCE[context]
    )
    /**
     * Built with the same executor and dependencies as mTaskList, and each forwarded shell
     * callback below updates both lists in the same runnable.
     */
    @JvmField
    val mTaskListTaskBar = OplusRecentTasksListTaskBarImpl(
        MAIN_EXECUTOR,
        KeyguardManagerCompat(context),
        SystemUiProxy.INSTANCE[context]
    )

    /**
     * While true, onRecentTasksChanged drops the event, so neither list hears of it;
     * onRunningTaskAppeared and onRunningTaskVanished still get through.
     */
    private var skipInvalidateLoadedTasks = false

    init {
        mIconCache =
            OplusTaskIconCacheImpl(context, OplusExecutors.RECENTS_ICON_EXECUTOR, IconProvider(context))
        mThumbnailCache =
            OplusTaskThumbnailCacheImpl(context, OplusExecutors.RECENTS_THUMBNAIL_EXECUTOR)
        // The icon cache is linked to mTaskList only; the taskbar list gets no such link here.
        mIconCache.setRecentTasksList(mTaskList)

        //监听主题、语言变化，清除缓存
        val filter = IntentFilter().apply {
            addAction("oplus.intent.action.SKIN_CHANGED")
            addAction("android.intent.action.LOCALE_CHANGED")
        }
        // Skin and locale changes clear only icons; thumbnails stay cached.
        context.asyncRegisterReceiverPurely(
            receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    LogUtils.d(LOG_TAG, "onReceive(), action=${intent?.action}")
                    mIconCache.clearCache()
                }
            },
            filter = filter,
            flags = Context.RECEIVER_EXPORTED
        )

        SystemUiProxy.INSTANCE[context].registerRecentTasksListener(object :
            IRecentTasksListener.Stub() {
            override fun onRecentTasksChanged() {
                if (skipInvalidateLoadedTasks) return
                // Both lists update in one runnable, so they take the change in the same order; on
                // the main executor's own looper this runs at once.
                executeWithHighPrio(MAIN_EXECUTOR,
                    Runnable {
                        mTaskList.onRecentTasksChanged()
                        mTaskListTaskBar.onRecentTasksChanged()
                    }
                )
            }

            override fun onTaskMovedToFront(groupedTaskInfo: GroupedTaskInfo?) {

            }

            override fun onRunningTaskChanged(runningTaskInfo: ActivityManager.RunningTaskInfo) {

            }

            override fun onTaskInfoChanged(runningTaskInfo: ActivityManager.RunningTaskInfo) {

            }

            override fun onVisibleTasksChanged(groupedTaskInfo: Array<GroupedTaskInfo>) {

            }

            override fun onRunningTaskAppeared(taskInfo: ActivityManager.RunningTaskInfo) {
                // Unlike onRecentTasksChanged, these ignore the skip flag and always post, even
                // when already on the main thread.
                MAIN_EXECUTOR.execute {
                    mTaskList.onRunningTaskAppeared(taskInfo)
                    mTaskListTaskBar.onRunningTaskAppeared(taskInfo)
                }
            }

            override fun onRunningTaskVanished(taskInfo: ActivityManager.RunningTaskInfo) {

                MAIN_EXECUTOR.execute {
                    mTaskList.onRunningTaskVanished(taskInfo)
                    mTaskListTaskBar.onRunningTaskVanished(taskInfo)
                }
            }

        })
    }

    companion object {
        private const val LOG_TAG = "OplusBaseRecentsModel"
    }

    /**
     * Runs the runnable inline when the caller is already on the executor's looper; otherwise
     * posts it to that looper, handing the post to UI_HELPER_EXECUTOR first when the CPU booster
     * reports the thread needs speeding up.
     */
    internal fun executeWithHighPrio(executor: LooperExecutor, runnable: Runnable) {
        if (executor.handler.looper == Looper.myLooper()) {
            runnable.run()
        } else if (LauncherBooster.getCpu().isThreadNeedToSpeedUp) {
            OplusExecutors.UI_HELPER_EXECUTOR.execute {
                executor.handler.post(runnable)
            }
        } else {
            executor.handler.post(runnable)
        }
    }

    /**
     * force update thumbnail in cache
     */
    private fun forceUpdateTaskSnapShot(taskKey: TaskKey, thumbnailData: ThumbnailData?) {
        mThumbnailCache.forceUpdateTaskSnapShot(taskKey, thumbnailData)
    }

    /**
     * 使已加载的任务失效，以便重新加载
     */
    fun forceReloadedTasks() {
        mTaskList.invalidateLoadedTasks()
    }

    /**
     * 获取所有全景任务的id的集合
     */
    fun getAllPanoramicTaskIdSet(): HashSet<Int> = HashSet<Int>().apply {
        // Only task1 ids are collected; a task2 in a pair is not included.
        getPanoramaTasks().forEach { add(it.task1.key.id) }
    }

    /**
     * 获取所有最近任务
     */
    fun getLastLoadedTask(): CopyOnWriteArrayList<GroupTask> = mTaskList.lastLoadedTasks


    /**
     * 获取处于可变全景状态的任务id数组
     *
     * @return 在可变全景模式下的task ID的数组
     */
    fun getPanoramaFlexibleTaskIdArray(): IntArray {
        val idArray = ArrayList<Int>()
        getPanoramaTasks().forEach {
            // Panorama tasks that PanoramaTaskManager does not report as in panorama state are
            // skipped.
            if (!PanoramaTaskManager.isTaskInPanoramaState(it.task1)) {
                return@forEach
            }
            idArray.add(it.task1.key.id)
        }
        return idArray.toIntArray()
    }

    /**
     * 获取全屏状态的全景任务id
     */
    fun getPanoramaFullScreenTaskId(): Int? = mTaskList.panoramaTasks
        .firstOrNull { it.second == 1 }?.first?.task1?.key?.id

    /**
     * 获取所有全景任务
     */
    fun getPanoramaTasks(): List<GroupTask> =
        mTaskList.getPanoramaTasksList()


    /**
     * 是否有可变全景任务
     */
    fun hasPanoramaFlexibleTask(): Boolean =
        PanoramaUtil.supportPanoramic() && getPanoramaFlexibleTaskIdArray().isNotEmpty()


    /**
     * 是否为第一个任务
     */
    fun isFirstTask(taskId: Int) = mTaskList.isFirstTask(taskId)


    /**
     * preload thumbnail to our cache
     */
    fun preLoadTaskThumbnail(taskId: Int, thumbnailData: ThumbnailData?) {
        // Asks for as many recent task keys as the thumbnail cache holds, then stores
        // thumbnailData under whichever key has taskId, checking task1 before task2; a null or
        // recycled bitmap stores nothing.
        mTaskList.getTaskKeys(mThumbnailCache.getCacheSize()) { groupTasks ->
            groupTasks.forEach { groupTask ->
                if (thumbnailData?.thumbnail == null || thumbnailData.thumbnail.isRecycled) {
                    return@forEach
                }
                groupTask.let {
                    if (it.task1.key.id == taskId) {
                        forceUpdateTaskSnapShot(it.task1.key, thumbnailData)
                    } else if (it.task2?.key?.id == taskId) {
                        forceUpdateTaskSnapShot(it.task2.key, thumbnailData)
                    }
                }
            }
        }
    }

    fun skipInvalidateLoadedTasks(value: Boolean) {
        skipInvalidateLoadedTasks = value
    }


    /**
     * Checks the recent task keys, up to the cache size, for taskId; if the id is still there the
     * caches are kept, otherwise its thumbnail and icon entries are evicted. Returns true whatever
     * the callback decides.
     */
    fun updateTasksInTaskRemoved(taskId: Int): Boolean {
        mTaskList.getTaskKeys(mThumbnailCache.getCacheSize()) { tasks ->
            var isRealRemoved = true
            tasks.forEach {
                if (it.task1.key.id == taskId
                    || it.task2?.key?.id == taskId
                ) {
                    isRealRemoved = false
                    // return@forEach ends only this iteration, so later tasks are still checked;
                    // the flag can only go from true to false.
                    return@forEach
                }
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(LOG_TAG, "updateTasksInTaskRemoved(), $taskId, isRealRemoved=$isRealRemoved")
            }
            if (isRealRemoved) {
                // Only the id comes from the removed task; the other fields are zero, an empty
                // Intent or null.
                TaskKey(
                    taskId,
                    0,
                    Intent(),
                    null,
                    0,
                    0
                ).apply {
                    mThumbnailCache.remove(this)
                    mIconCache.onTaskRemoved(this)
                }
            }
        }
        return true
    }

    fun updateTasksInTaskStackChanged(runningTaskId: Int): Boolean {
        // Requests two fewer keys than the cache size, so a size of 6 fetches 4, and refreshes
        // each thumbnail while skipping any group that contains the running task.
        mTaskList.getTaskKeys((mThumbnailCache.getCacheSize() - 2)) { tasks ->
            tasks.forEach {
                if (it.task1.key.id == runningTaskId
                    || it.task2?.key?.id == runningTaskId
                ) {
                    return@forEach
                }
                mThumbnailCache.updateThumbnailInCache(it.task1)
                it.task2?.let { task2 -> mThumbnailCache.updateThumbnailInCache(task2) }
            }
        }
        return true
    }

}

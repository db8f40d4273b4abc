/*
 * Decides whether the task running when a recents gesture starts should be paused, and moves a
 * starting task to the back during a gesture while recording its id. needPausedAppList holds a
 * package list fetched from OplusActivityTaskManager; saveNeedPausedAppList fills it, and the
 * private string check reloads it when it is empty. pauseLastStartingNewTask remembers one task id
 * per swipe handler in a map with weak keys, which getInstantPausedStartingNewTaskId reads back.
 * It then sends the task to the back on the urgent executor and sets the process-wide last paused
 * id.
 */
package com.android.common.util

import android.app.OplusActivityTaskManager
import android.content.Intent
import android.os.RemoteException
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.JvmStatic

object PausedAppCacheUtil {
    private const val TAG = "PauseAppCacheUtil"
    private const val DELAY_TIME: Long = 1000
    private const val INVALIDATED_TASK_ID: Int = -1
    /**
     * Caps how many times an empty list triggers a reload from the string check; it only counts
     * down, so after two such reloads no more are started from there.
     */
    private var mReloadTimes: Int = 2
    private var mPausedLastStartingTaskId = INVALIDATED_TASK_ID
    @JvmStatic
    var needPausedAppList = CopyOnWriteArrayList<String>()
        private set
    /**
     * WeakReference keys do not stop a handler from being collected. WeakReference equality is
     * identity, so lookups scan the entries and compare referents instead of calling get on the
     * map.
     */
    private val mInstantPausedLastStartingTaskIdMap =
        ConcurrentHashMap<WeakReference<OplusBaseSwipeUpHandler<*, *, *>>, Int>()

    @JvmStatic
    fun getPausedStartingNewTaskId(): Int {
        return mPausedLastStartingTaskId
    }

    @JvmStatic
    fun getInstantPausedStartingNewTaskId(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?): Int {
        if (swipeUpHandler == null) {
            return INVALIDATED_TASK_ID
        }
        val entry = mInstantPausedLastStartingTaskIdMap.entries.find { it.key.get() == swipeUpHandler }
        // Drop entries whose handler has already been garbage collected
        mInstantPausedLastStartingTaskIdMap.entries.removeIf {
            it.key.get() == null
        }
        return entry?.value ?: INVALIDATED_TASK_ID
    }

    @JvmStatic
    private fun needPauseImmediately(pakString: String): Boolean {
        // The reload is asynchronous, so this call still sees the empty list and returns false;
        // later calls see the filled list. Example: two checks made while the list is empty move
        // mReloadTimes from 2 to 1 to 0.
        if (needPausedAppList.isEmpty() && mReloadTimes > 0) {
            saveNeedPausedAppList()
            mReloadTimes--
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                "checked package name: $pakString， needPausedAppList size: ${needPausedAppList.size}, mReloadTimes: $mReloadTimes"
            )
        }
        if (needPausedAppList.isNotEmpty()) {
            for (i in needPausedAppList) {
                // Matching is by substring: an entry "com.a" also matches the package "com.a.b".
                if (pakString.contains(i)) return true
            }
        }
        return false
    }

    @JvmStatic
    fun pauseLastStartingNewTask(
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?,
        lastStartingTaskId: Int?,
        cancleAnim: Boolean
    ) {
        LogUtils.i(
            TAG,
            "pauseLastStartingNewTask: lastStartingTaskId: $lastStartingTaskId ," +
                    "cancleAnim = $cancleAnim, swipeUpHandler:$swipeUpHandler"
        )
        // A null id passes this check: the map is left untouched, but the executor block still
        // runs and logs that the id is null.
        if (lastStartingTaskId == INVALIDATED_TASK_ID || swipeUpHandler == null) return
        lastStartingTaskId?.let {
            val entry = mInstantPausedLastStartingTaskIdMap.entries.find { i -> i.key.get() == swipeUpHandler }
            if (entry != null) {
                // Reuses the existing key so that each handler keeps a single entry; a new
                // WeakReference would never equal the old key.
                mInstantPausedLastStartingTaskIdMap.put(entry.key, it)
            } else {
                mInstantPausedLastStartingTaskIdMap.put(WeakReference(swipeUpHandler), it)
            }
        }
        mInstantPausedLastStartingTaskIdMap.entries.removeIf {
            it.key.get() == null
        }
        // The move runs asynchronously, so the map already holds the id before the task moves, and
        // this method returns before the move finishes.
        OplusExecutors.URGENT_TRANSACTION_EXECUTOR.execute {
            runCatching {
                lastStartingTaskId?.let {
                    OplusActivityTaskManager.getInstance().moveTaskToBack(lastStartingTaskId, cancleAnim)
                    // Set only when moveTaskToBack does not throw; on failure the earlier id
                    // stays.
                    mPausedLastStartingTaskId = lastStartingTaskId
                    LogUtils.d(TAG, "lastStartingTaskId :$lastStartingTaskId")
                } ?: let {
                    LogUtils.d(TAG, "pauseLastStartingNewTask: runningTaskId is null")
                }
            }.onFailure {
                LogUtils.i(
                    TAG, "pauseLastStartingNewTask: pauseLastStartingNewTask failed. " +
                            "lastStartingTaskId: $lastStartingTaskId"
                )
            }
        }
    }

    @JvmStatic
    fun saveNeedPausedAppList() {
        OplusExecutors.BACKGROUND_EXECUTOR.execute {
            runCatching {
                OplusActivityTaskManager.getInstance().getPauseInRecentsAnimPkgList()
            }.onFailure {
                LogUtils.e(TAG, "saveNeedPausedAppList, e=${it.message}")
            }.onSuccess { list ->
                if (list == null) {
                    LogUtils.e(TAG, "get need to be paused app list is null")
                    // Retry later on the main thread
                    Executors.MAIN_EXECUTOR.handler.postDelayed({ saveNeedPausedAppList() }, DELAY_TIME)
                    return@onSuccess
                }
                LogUtils.e(TAG, "saveNeedPausedAppList, list size: ${list.size}")
                Executors.MAIN_EXECUTOR.execute {
                    // Clearing before adding replaces the whole list, so packages that the system
                    // no longer returns do not remain.
                    needPausedAppList.clear()
                    val pausedList = StringBuilder("Need Paused List:")
                    list.forEach {
                        needPausedAppList.add(it)
                        pausedList.append(it).append(",")
                    }
                    LogUtils.d(TAG, pausedList.toString())
                }
            }
        }
    }

    @JvmStatic
    fun needPauseImmediately(runningTaskIntent: Intent?, runningTaskId: Int?) {
        // Prefers the component's package and falls back to the intent's explicit package.
        val runningTaskPkg = runningTaskIntent?.component?.packageName ?: runningTaskIntent?.`package`
        OplusExecutors.BACKGROUND_EXECUTOR.execute {
            runCatching {
                runningTaskPkg?.let { pkg ->
                    if (!needPauseImmediately(pkg) && !AppFeatureUtils.isSupportRecentOptimization()) {
                        return@let
                    }
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(TAG, "checkPauseAppList(): $pkg check result:true")
                    }
                    runningTaskId?.let {
                        OplusActivityTaskManager.getInstance().pauseInRecentsAnim(it)
                    } ?: let {
                        LogUtils.w(TAG, "checkPauseAppList(): runningTaskId is null")
                    }
                } ?: let {
                    LogUtils.w(TAG, "checkPauseAppList(): runningTaskPkg is null")
                }
            }.onFailure {
                // Only RemoteException and NoSuchMethodException are logged; any other throwable
                // is rethrown on the background executor thread.
                when (it) {
                    is RemoteException -> LogUtils.e(
                        TAG, "${it.message}"
                    )
                    is NoSuchMethodException -> LogUtils.e(
                        TAG,
                        "${it.message}"
                    )
                    else -> {
                        throw it
                    }
                }
            }
        }
    }
}

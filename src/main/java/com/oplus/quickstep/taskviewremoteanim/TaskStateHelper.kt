/*
 * Relays shell task events to launcher-side listeners on the main thread. `init` registers a
 * single `OplusTaskListener` with `SystemUiProxy`, but only when shell transitions are enabled.
 * Each of its callbacks moves to the main executor, calls every global listener, then calls at
 * most one listener keyed by task id. A caller that has not yet got a task id can register a
 * listener under a launch cookie. When a task appears carrying that cookie, the listener moves
 * into the task-id map. `TaskStateChangeTimeOutListener` runs an action either when a matching
 * event arrives or after a delay.
 */
package com.oplus.quickstep.taskviewremoteanim

import android.app.ActivityManager.RunningTaskInfo
import android.content.Context
import android.os.Binder
import android.os.Handler
import android.util.ArrayMap
import android.util.Log
import android.util.SparseArray
import android.view.SurfaceControl
import com.android.quickstep.SystemUiProxy
import com.android.quickstep.TaskAnimationManager
import com.android.wm.shell.transition.OplusTaskListener
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.quickstep.taskviewremoteanim.utils.TaskViewCommonUtils
import com.oplus.quickstep.utils.OplusAnimManager
import java.util.concurrent.CopyOnWriteArrayList

object TaskStateHelper {

    private const val TAG = "TaskStateHelper"
    private const val INVALID_INDEX = -1

    /**
     * Nothing here adds this listener to any list, so it only reacts to events once a caller
     * passes it to `addGlobalTaskStateChangeListener`. Whichever path fires calls `dispose` before
     * running `option`.
     */
    class TaskStateChangeTimeOutListener(
        val type: TaskStateChangeType,
        val timeOutDuration: Long,
        val option: Runnable
    ) : BaseTaskStateChangeListener() {

        /**
         * Cleared in `dispose`, so a second `dispose` call skips the handler and only repeats the
         * list removal.
         */
        var handler: Handler? = OplusExecutors.URGENT_TRANSACTION_EXECUTOR.handler
        /**
         * Runs on the urgent transaction handler's thread, not the main executor that event
         * callbacks use.
         */
        val timeOutOption = Runnable {
            Log.d(TAG, "TaskStateChangeTimeOutListener[$type]: Time Out.")
            dispose()
            option.run()
        }

        init {
            Log.d(TAG, "TaskStateChangeTimeOutListener[$type]: init.")
            // The countdown starts at construction, before the listener is registered anywhere.
            handler?.postDelayed(timeOutOption, timeOutDuration)
        }

        /**
         * Removing a listener that is absent from the global list leaves the list unchanged, so
         * repeated calls are harmless.
         */
        fun dispose() {
            removeGlobalTaskStateChangeListener(this)
            handler?.removeCallbacks(timeOutOption)
            handler = null
        }

        override fun onLandScapeSceneExit(isRecent: Boolean) {
            if (type == TaskStateChangeType.ON_LAND_SCAPE_SCENE_EXIT) {
                Log.d(TAG, "TaskStateChangeTimeOutListener[$type]: $isRecent")
                dispose()
                option.run()
            }
        }

        /**
         * Reached through `removeAllListener`, which treats release as completion only for the
         * to-home type.
         */
        override fun onTaskListenerReleased() {
            if (type == TaskStateChangeType.ON_TO_HOME_TRANSITION_FINISH) {
                Log.d(TAG, "onTaskListenerReleased, TaskStateChangeTimeOutListener[$type]")
                dispose()
                option.run()
            }
        }

        /**
         * A finish with `isRecent` false is ignored, so such a listener keeps waiting and may end
         * by timeout instead.
         */
        override fun onTransitionFinish(isRecent: Boolean) {
            if ((type == TaskStateChangeType.ON_TRANSITION_FINISH
                        || type == TaskStateChangeType.ON_TO_HOME_TRANSITION_FINISH) && isRecent
            ) {
                Log.d(TAG, "TaskStateChangeTimeOutListener[$type]: $isRecent")
                dispose()
                option.run()
            }
        }
    }

    /**
     * Copy-on-write iteration walks a snapshot, so a listener can call `dispose` and remove itself
     * while `forEach` is dispatching to it.
     */
    private val globalListeners: CopyOnWriteArrayList<TaskStateChangeListener> = CopyOnWriteArrayList()

    /**
     * Holds one listener per cookie; adding the same cookie again replaces the earlier listener.
     */
    private val pendingLaunchCookieListeners: ArrayMap<Binder, TaskStateChangeListener> = ArrayMap()

    /**
     * Holds one listener per task id; a later promotion for the same id overwrites the earlier
     * entry.
     */
    private val taskIdListeners: SparseArray<TaskStateChangeListener> = SparseArray()

    /**
     * Reflects the result of `addTaskListener`, so it stays false if the proxy rejected the
     * listener.
     */
    var isTaskListenerRegistered: Boolean = false
        private set

    private val taskListener = object : OplusTaskListener() {
        override fun onLandScapeSceneExit(isRecent: Boolean) {
            if (LogUtils.isLoggableDebug()) LogUtils.d(TAG, "onLandScapeSceneExit: isRecent=$isRecent")
            // Runs on the calling thread, before the hop to the main executor.
            OplusAnimManager.getAnimController().enableSwipeUp()
            TaskViewCommonUtils.runOnTargetThread(Executors.MAIN_EXECUTOR) {
                globalListeners.forEach {
                    it.onLandScapeSceneExit(isRecent)
                }
            }
        }

        override fun onTransitionFinish(isRecent: Boolean) {
            if (LogUtils.isLoggableDebug()) LogUtils.d(TAG, "onTransitionFinish: isRecent=$isRecent")
            TaskViewCommonUtils.runOnTargetThread(Executors.MAIN_EXECUTOR) {
                globalListeners.forEach {
                    it.onTransitionFinish(isRecent)
                }
            }
        }

        override fun onBackPressedOnTaskRoot(taskInfo: RunningTaskInfo?) {
            LogUtils.d(TAG, "onBackPressedOnTaskRoot: taskInfo=$taskInfo")
            TaskViewCommonUtils.runOnTargetThread(Executors.MAIN_EXECUTOR) {
                // A null `taskInfo` falls back to -1, so the task-id lookup below still runs
                // instead of failing.
                val taskId = taskInfo?.taskId ?: INVALID_INDEX
                globalListeners.forEach {
                    it.onBackPressedOnTaskRoot(taskInfo)
                }
                taskIdListeners[taskId]?.onBackPressedOnTaskRoot(taskInfo)
            }
        }

        override fun onTaskAppeared(taskInfo: RunningTaskInfo?, leash: SurfaceControl?) {
            LogUtils.d(TAG, "onTaskAppeared: taskInfo=$taskInfo")
            TaskViewCommonUtils.runOnTargetThread(Executors.MAIN_EXECUTOR) {
                if (taskInfo != null) {
                    // A pending listener whose launch cookie matches is now tracked by the task id.
                    taskInfo.launchCookies.forEach { launchCookie ->
                        pendingLaunchCookieListeners[launchCookie]?.let { initializer ->
                            pendingLaunchCookieListeners.remove(launchCookie)
                            taskIdListeners[taskInfo.taskId] = initializer
                        }
                    }
                }
                val taskId = taskInfo?.taskId ?: INVALID_INDEX
                globalListeners.forEach {
                    it.onTaskAppeared(taskInfo, leash)
                }
                taskIdListeners[taskId]?.onTaskAppeared(taskInfo, leash)
            }
        }

        override fun onTaskVanished(taskInfo: RunningTaskInfo?) {
            LogUtils.d(TAG, "onTaskVanished: taskInfo=$taskInfo")
            TaskViewCommonUtils.runOnTargetThread(Executors.MAIN_EXECUTOR) {
                if (taskInfo != null) {
                    // Pending listeners are notified here but not removed, and the task-id entry
                    // is also kept. Both stay until removed explicitly.
                    taskInfo.launchCookies.forEach { launchCookie ->
                        pendingLaunchCookieListeners[launchCookie]?.onTaskVanished(taskInfo)
                    }
                }
                val taskId = taskInfo?.taskId ?: INVALID_INDEX
                globalListeners.forEach {
                    it.onTaskVanished(taskInfo)
                }
                taskIdListeners[taskId]?.onTaskVanished(taskInfo)
            }
        }

        override fun onTaskInfoChanged(taskInfo: RunningTaskInfo?) {
            if (LogUtils.isLoggableDebug()) LogUtils.d(TAG, "onTaskInfoChanged: taskInfo=$taskInfo")
            TaskViewCommonUtils.runOnTargetThread(Executors.MAIN_EXECUTOR) {
                val taskId = taskInfo?.taskId ?: INVALID_INDEX
                globalListeners.forEach {
                    it.onTaskInfoChanged(taskInfo)
                }
                taskIdListeners[taskId]?.onTaskInfoChanged(taskInfo)
            }
        }
    }

    enum class TaskStateChangeType {
        ON_LAND_SCAPE_SCENE_EXIT,
        ON_TO_HOME_TRANSITION_FINISH,
        ON_TRANSITION_FINISH,
        /**
         * No callback above checks for this type, so a listener of this type only ever completes
         * through its timeout.
         */
        ON_APP_TO_OVERVIEW_CONTINUATION,
    }

    interface TaskStateChangeListener {
        fun onTransitionFinish(isRecent: Boolean) {}

        fun onTaskListenerReleased() {}

        fun onBackPressedOnTaskRoot(taskInfo: RunningTaskInfo?) {}

        fun onTaskAppeared(taskInfo: RunningTaskInfo?, leash: SurfaceControl?) {}

        fun onTaskVanished(taskInfo: RunningTaskInfo?) {}

        fun onTaskInfoChanged(taskInfo: RunningTaskInfo?) {}

        fun onLandScapeSceneExit(isRecent: Boolean) {}
    }

    abstract class BaseTaskStateChangeListener : TaskStateChangeListener

    @JvmStatic
    fun init(ctx: Context) {
        // With shell transitions off, neither registration nor the flag changes, and `release`
        // mirrors this check.
        if (!TaskAnimationManager.ENABLE_SHELL_TRANSITIONS) {
            Log.d(
                TAG,
                "init: we won't register task listener, because of task-view remote animation unsupported"
            )
            return
        }
        Log.d(TAG, "init()")
        registerTaskListener(ctx)
    }

    @JvmStatic
    fun release(ctx: Context) {
        if (!TaskAnimationManager.ENABLE_SHELL_TRANSITIONS) {
            Log.d(
                TAG,
                "release: we won't unregister task listener, because of task-view remote animation unsupported"
            )
            return
        }
        Log.d(TAG, "release()")
        unregisterTaskListener(ctx)
    }

    @JvmStatic
    private fun registerTaskListener(ctx: Context) {
        Log.d(TAG, "registerTaskListener()")
        isTaskListenerRegistered = SystemUiProxy.INSTANCE.get(ctx).addTaskListener(taskListener)
    }

    @JvmStatic
    private fun unregisterTaskListener(ctx: Context) {
        Log.d(TAG, "unregisterTaskListener()")
        SystemUiProxy.INSTANCE.get(ctx).removeTaskListener(taskListener)
        // Cleared unconditionally after the removal call, whatever the proxy did.
        isTaskListenerRegistered = false
    }

    @JvmStatic
    fun addGlobalTaskStateChangeListener(listener: TaskStateChangeListener) {
        // The `contains` check keeps a listener from being added twice and called twice per event.
        if (!globalListeners.contains(listener)) {
            LogUtils.d("TaskView", TAG, "addTaskStateChangeListener()")
            globalListeners.add(listener)
        }
    }

    @JvmStatic
    fun removeGlobalTaskStateChangeListener(listener: TaskStateChangeListener) {
        LogUtils.d("TaskView", TAG, "removeTaskStateChangeListener()")
        // Does not cancel a timeout listener's pending runnable; only its own `dispose` does that.
        globalListeners.remove(listener)
    }

    @JvmStatic
    fun addPendingLaunchCookieListener(launchCookie: Binder, listener: TaskStateChangeListener) {
        LogUtils.d(
            "TaskView",
            TAG,
            "addPendingLaunchCookieListener: launchCookie=$launchCookie"
        )
        // Stays pending until a task carrying this cookie appears or the entry is removed
        // explicitly.
        pendingLaunchCookieListeners[launchCookie] = listener
    }

    @JvmStatic
    fun removePendingLaunchCookieListener(launchCookie: Binder) {
        LogUtils.d(
            "TaskView",
            TAG,
            "removePendingLaunchCookieListener: launchCookie=$launchCookie"
        )
        pendingLaunchCookieListeners.remove(launchCookie)
    }

    @JvmStatic
    fun removeAllListener() {
        LogUtils.d("TaskView", TAG, "removeAllListener()")
        // Each global listener is told of the release before the list is cleared. Pending and
        // task-id listeners are neither notified nor removed.
        globalListeners.forEach {
            it.onTaskListenerReleased()
        }
        globalListeners.clear()
    }

    @JvmStatic
    fun removeListenerAllOfList(listener: TaskStateChangeListener) {
        LogUtils.d("TaskView", TAG, "removeListenerAllOfList: listener=$listener")
        // `indexOfValue` returns only the first match, so a listener stored under two cookies or
        // two task ids keeps its other entries. The global list is not touched here.
        val pendingLaunchCookieIndex = pendingLaunchCookieListeners.indexOfValue(listener)
        if (pendingLaunchCookieIndex != INVALID_INDEX) {
            pendingLaunchCookieListeners.removeAt(pendingLaunchCookieIndex)
        }
        val taskIdIndex = taskIdListeners.indexOfValue(listener)
        if (taskIdIndex != INVALID_INDEX) {
            taskIdListeners.removeAt(taskIdIndex)
        }
    }
}

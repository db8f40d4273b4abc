/*
 * Tracks which apps, keyed by package name and user id, currently have a task in float-window
 * state, so callers can query them with isInFloatState. A task stack listener, registered when the
 * object is first used, rechecks a task whenever it moves to front or back. It fires callback when
 * a key enters float state without already being tracked. refreshFloatStateTaskList rebuilds the
 * whole set from grouped tasks. The copy-on-write list lets queries iterate while updates run.
 */
package com.android.quickstep.views

import android.app.ActivityManager
import android.app.TaskInfo
import android.os.Bundle
import com.android.quickstep.util.GroupTask
import com.android.systemui.shared.recents.model.Task
import com.android.systemui.shared.system.TaskStackChangeListener
import com.android.systemui.shared.system.TaskStackChangeListeners
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.rapidreaction.utils.RapidReactionUtils
import com.oplus.systemui.shared.system.OplusBaseTask
import java.util.concurrent.CopyOnWriteArrayList

object FloatWindowStateHelper {

    private const val TAG = "FloatWindowStateHelper"

    /**
     * Fires only from the listener path, never during refreshFloatStateTaskList.
     */
    var callback: (() -> Unit)? = null

    private val floatStateTaskList: CopyOnWriteArrayList<KeyInfo> = CopyOnWriteArrayList()

    private val taskStackChangeListener: TaskStackChangeListener = object : TaskStackChangeListener {
        override fun onTaskMovedToFront(runningTaskInfo: ActivityManager.RunningTaskInfo?) {
            runningTaskInfo?.let {
                updateFloatStateTaskList(it)
            }
        }

        override fun onTaskMovedToBack(runningTaskInfo: ActivityManager.RunningTaskInfo?) {
            runningTaskInfo?.let {
                updateFloatStateTaskList(it)
            }
        }
    }

    /**
     * Nothing in this object unregisters the listener once it is registered.
     */
    init {
        TaskStackChangeListeners.getInstance().registerTaskStackListener(taskStackChangeListener)
    }

    /**
     * A task without an extra bundle is ignored entirely: it is neither added nor removed, and
     * callback does not fire.
     */
    private fun updateFloatStateTaskList(taskInfo: TaskInfo) {
        val bundle = OplusBaseTask.getOplusExtraBundle(taskInfo)
        val isInFloatState = RapidReactionUtils.isInFloatWindowState(bundle)
        bundle?.also {
            val keyInfo = getKeyInfo(taskInfo)
            // This check runs before the list update below, so a repeated move of an already
            // tracked float task does not fire callback again.
            if (isInFloatState && floatStateTaskList.contains(keyInfo).not()) {
                //Float window is newly launched
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "PanoramicFold new FloatWindow launching, info: $keyInfo")
                }
                callback?.invoke()
            }
            updateFloatStateTaskList(keyInfo, it)
        }
    }

    /**
     * Keeps at most one entry per key. Two float tasks of one app share an entry, and a non-float
     * task of that app removes it.
     */
    private fun updateFloatStateTaskList(keyInfo: KeyInfo, bundle: Bundle) {
        if (RapidReactionUtils.isInFloatWindowState(bundle)) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "updateFloatStateTaskList: $keyInfo, floatStateTaskList=${floatStateTaskList.joinToString()}")
            }
            if (floatStateTaskList.contains(keyInfo).not()) {
                floatStateTaskList.add(keyInfo)
            }
        } else {
            floatStateTaskList.remove(keyInfo)
        }
    }

    fun getKeyInfo(task: Task): KeyInfo {
        return KeyInfo(task.packageName, task.userId)
    }

    fun isInFloatState(keyInfo: KeyInfo): Boolean {
        return floatStateTaskList.contains(keyInfo)
    }

    data class KeyInfo(val pkgName: String, val userId: Int)

    /**
     * Clearing first drops keys for tasks no longer listed. task1 must be non-null or the !!
     * throws; task2 is optional.
     */
    fun refreshFloatStateTaskList(taskList: ArrayList<GroupTask>) {
        floatStateTaskList.clear()
        taskList.forEach {
            val taskInfo1: Task = it.task1!!
            updateFloatStateTaskList(getKeyInfo(taskInfo1), taskInfo1.oplusExtraBundle)
            it.task2?.also {
                updateFloatStateTaskList(getKeyInfo(it), it.oplusExtraBundle)
            }
        }
    }

    fun getKeyInfo(taskInfo: TaskInfo): KeyInfo {
        // Falls back from the component's package to the intent package, then to a single space,
        // so the key is never null.
        val pkgName: String = taskInfo.baseIntent.component?.packageName ?: (taskInfo.baseIntent.`package`) ?: " "
        return KeyInfo(pkgName, taskInfo.userId)
    }

}

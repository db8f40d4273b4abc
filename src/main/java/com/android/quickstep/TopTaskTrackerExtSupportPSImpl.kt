/*
 * Keeps embedded tasks out of the ordered task list that the parent tracker builds, and records
 * the most recent one so it can be put back at the front later. mFrontFocusEmmbeddedTask is shared
 * state: the list-filling, stack-change and move-to-front callbacks set it, and a non-embedded,
 * non-zoom task moving to front clears it. onUpdateRunningTaskInfo re-inserts it once the same
 * task no longer reports an embedded base intent. onTaskMovedToFront also recomputes
 * forceUpdateOrderedTaskList from the current top running task.
 */
package com.android.quickstep

import android.app.ActivityManager
import android.app.TaskInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.multiwindow.embeded.getEmbeddedTaskContainerId
import com.oplus.quickstep.multiwindow.pocketstudio.PocketStudioLocal
import java.util.concurrent.ConcurrentLinkedDeque

open class TopTaskTrackerExtSupportPSImpl : TopTaskTrackerExtOplusImpl() {

    companion object {
        private const val TAG = "TopTaskTrackerExtSupportPSImpl"

        const val APP_PSCANVAS_CANVASMODE_ACTIVITY_CLASS_NAME =
            "com.oplus.pscanvas/com.oplus.pscanvas.canvasmode.canvas.ContainerActivity"
        const val APP_UNLOCK_PASSWORD_ACTIVITY_CLASS_NAME =
            "com.oplus.safecenter.privacy.view.password.AppUnlockPasswordActivity"
    }

    /**
     * Snapshot of the last embedded or zoom task seen; null means nothing is waiting to be
     * re-added to the ordered list.
     */
    private var mFrontFocusEmmbeddedTask: ActivityManager.RunningTaskInfo? = null

    private fun isEmbeddedTask(taskInfo: ActivityManager.RunningTaskInfo): Boolean {
        val isEmbeddedTask = PocketStudioLocal.isEmbeddedTask(taskInfo.baseIntent)
        if (isEmbeddedTask) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("", TAG, "isEmbeddedTask(), taskInfo=${print(taskInfo)}, return.")
            }
            return true
        }
        return false
    }

    /**
     * Matches only the exact canvas container class name, so a null task or a task with no top
     * activity gives false.
     */
    private fun isPocketStudioCanvasWithActivity(taskInfo: TaskInfo?): Boolean {
        if (taskInfo == null) {
            return false
        }
        val topActivity = taskInfo.topActivity
        if (APP_PSCANVAS_CANVASMODE_ACTIVITY_CLASS_NAME == topActivity?.className) {
            return true
        }
        return false
    }

    /**
     * True only when the base intent reports an embedded task and the top activity is the unlock
     * password screen; both checks must pass.
     */
    private fun isPocketStudioCanvasWithUnlockActivity(taskInfo: TaskInfo?): Boolean {
        if (taskInfo == null) {
            return false
        }
        // 显示PS滑动解锁界面
        if (PocketStudioLocal.hasEmbeddedTask(taskInfo.baseIntent)) {
            val topActivity = taskInfo.topActivity
            if (APP_UNLOCK_PASSWORD_ACTIVITY_CLASS_NAME == topActivity?.className) {
                return true
            }
        }
        return false
    }

    /**
     * The windowing-mode test is on the given task, but the embedded check is on the current top
     * running task, so a floating task only counts as zoom while an embedded container is on top.
     */
    private fun isZoomTask(taskInfo: ActivityManager.RunningTaskInfo): Boolean {
        if (taskInfo.windowingMode != 100
            && !com.android.systemui.shared.recents.utilities.TaskUtils.isFlexibleFloatingWindow(
                taskInfo
            )
        ) {
            return false
        }
        val topRunningTaskInfo = mTopRunningTaskInfo.get()
        val isZoomTask = PocketStudioLocal.hasEmbeddedTask(topRunningTaskInfo?.baseIntent)
        if (isZoomTask) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("", TAG, "isZoomTask(), taskInfo=${print(taskInfo)}, return.")
            }
            return true
        }
        return false
    }

    /**
     * Order of non-embedded tasks is kept. If several embedded tasks appear, the last one in the
     * array is the one remembered.
     */
    override fun fillRunningTasksForOrderedTaskList(
        orderedTaskList: ConcurrentLinkedDeque<ActivityManager.RunningTaskInfo>,
        runningTasks: Array<ActivityManager.RunningTaskInfo>
    ) {
        for (taskInfo in runningTasks) {
            if (isEmbeddedTask(taskInfo)) {
                mFrontFocusEmmbeddedTask = taskInfo
            } else {
                orderedTaskList.add(taskInfo)
            }
        }
    }

    /**
     * A null task is left to the parent; otherwise embedded or zoom tasks are recorded and answer
     * false, and every other task answers true.
     */
    override fun needUpdateTaskWhenStackChangedBackground(
        taskInfo: ActivityManager.RunningTaskInfo?
    ): Boolean {
        if (taskInfo == null) {
            return super.needUpdateTaskWhenStackChangedBackground(taskInfo)
        }
        val result: Boolean
        if (isEmbeddedTask(taskInfo) || isZoomTask(taskInfo)) {
            result = true
        } else {
            result = false
        }
        if (result) {
            mFrontFocusEmmbeddedTask = taskInfo
        }
        return !result
    }

    /**
     * Ordinary tasks clear the record and use the parent logic. Embedded and zoom tasks are
     * recorded and return true without calling the parent.
     */
    override fun onTaskMovedToFront(taskInfo: ActivityManager.RunningTaskInfo): Boolean {
        val isEmbeddedTask = isEmbeddedTask(taskInfo)
        val isZoomTask = isZoomTask(taskInfo)
        if (!isEmbeddedTask && !isZoomTask) {
            mFrontFocusEmmbeddedTask = null
            return super.onTaskMovedToFront(taskInfo)
        }
        mFrontFocusEmmbeddedTask = taskInfo
        val topRunningTaskInfo = mTopRunningTaskInfo.get()
        if (LogUtils.isLoggableDebug()) {
            val topPrintInfo = if (topRunningTaskInfo != null) print(topRunningTaskInfo) else null
            val taskPrintInfo = print(taskInfo)
            val tag2 = if (isEmbeddedTask)
                getEmbeddedTaskContainerId(taskInfo).toString()
            else if (isZoomTask)
                "${forceUpdateOrderedTaskList}"
            else
                ""
            LogUtils.d("", TAG, "onTaskMovedToFront(), topRunningTaskInfo=${topPrintInfo}, taskInfo=${taskPrintInfo}, ${tag2}")
        }
        // Unlock case: the flag becomes true when an embedded task's container id equals the top
        // task id, or when a zoom task arrives while the flag is already set.
        if (this.isPocketStudioCanvasWithUnlockActivity(topRunningTaskInfo)) {
            // 显示PS滑动解锁界面
            this.forceUpdateOrderedTaskList =
                 (isEmbeddedTask && topRunningTaskInfo != null && getEmbeddedTaskContainerId(taskInfo) == topRunningTaskInfo.taskId)
                 || (isZoomTask && this.forceUpdateOrderedTaskList)
        } else  {
            // 不显示PS滑动解锁界面
            this.forceUpdateOrderedTaskList = (
                (this.forceUpdateOrderedTaskList && topRunningTaskInfo != null && getEmbeddedTaskContainerId(
                    taskInfo
                ) == topRunningTaskInfo.taskId &&
                 isPocketStudioCanvasWithActivity(topRunningTaskInfo)) &&
                !this.mHost?.getWrapper()?.getOrderedTaskList()?.first?.topActivity?.className.equals(
                    topRunningTaskInfo?.topActivity?.className,
                    false
                )
            )
        }
        return true
    }

    override fun onUpdateRunningTaskInfo(taskInfo: ActivityManager.RunningTaskInfo?) {
        readdEmbeddedTaskInfoToFirst(taskInfo)
    }

    /**
     * The recorded snapshot is what gets re-added, not the incoming taskInfo. If the ids match but
     * the intent is still embedded, the record is kept for a later update.
     */
    private fun readdEmbeddedTaskInfoToFirst(taskInfo: ActivityManager.RunningTaskInfo?) {
        if (taskInfo != null && mFrontFocusEmmbeddedTask != null) {
            val taskInfoSame =
                (mFrontFocusEmmbeddedTask?.taskId == taskInfo.taskId &&
                 mFrontFocusEmmbeddedTask?.displayId == taskInfo.displayId &&
                 mFrontFocusEmmbeddedTask?.userId == taskInfo.userId &&
                 mFrontFocusEmmbeddedTask?.baseActivity == taskInfo.baseActivity)
            val isEmbeddedTask = PocketStudioLocal.isEmbeddedTask(taskInfo.baseIntent)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "",
                    TAG,
                    "readdEmbeddedTaskInfoToFirst(), same=${taskInfoSame}, task=${print(taskInfo)}, " +
                     "emmbedded${print(mFrontFocusEmmbeddedTask)}, isEmbedded=${isEmbeddedTask}"
                )
            }
            // 重新把记录的PS任务放回有序任务列表的首位
            if (taskInfoSame && !isEmbeddedTask) {
                mFrontFocusEmmbeddedTask?.let {
                    mHost?.getWrapper()?.getOrderedTaskList()?.addFirst(it)
                }
                mFrontFocusEmmbeddedTask = null
            }
        }
    }
}

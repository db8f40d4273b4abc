/*
 * Adds a taskbar drag layer to the window manager, retrying on failure, and later moves or removes
 * that window. addTaskbar starts a fresh attempt, and each failed addView queues another attempt
 * on the main handler after DELAY_ADD_TASKBAR ms until the retry count passes six.
 * updateWindowLayout either relayouts the attached view or, if it is detached, stores the new
 * params as pending and adds it again. A companion weak reference records the last layer added by
 * any instance, so the next add first removes that view. After removeTaskbar marks the helper
 * destroyed, every later add attempt returns without adding.
 */
package com.android.launcher3.taskbar

import android.util.Log
import android.view.View
import android.view.WindowManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.util.debugFormat
import com.oplus.quickstep.utils.SimpleCancellableTask
import java.lang.ref.WeakReference

class TaskbarWindowHelper(private val mWindowManager: WindowManager?) {
    /**
     * Set by removeTaskbar and never cleared in this class, so once set every addTaskbarInner
     * call, including a queued retry, stops early.
     */
    private var mIsDestroyed: Boolean = false
    /**
     * Params from updateWindowLayout that take precedence over the ones passed to addTaskbarInner;
     * the next add attempt consumes and clears them.
     */
    private var mPendingWindowLayoutParams: WindowManager.LayoutParams? = null
    private var mRetryAddTaskbarCount: Int = 0
    /**
     * The retry queued after a failed add, held so cancelAddTaskbarTask can drop it.
     */
    private var mAddTaskbarTask: SimpleCancellableTask? = null
    private var mTaskbarDragLayer: TaskbarDragLayer? = null

    /**
     * Removes whatever layer was last added, then calls addView with the pending params if any,
     * else with windowLayoutParams. On failure it queues itself again with reset false, so the
     * count keeps growing across retries.
     */
    private fun addTaskbarInner(taskbarDragLayer: TaskbarDragLayer, windowLayoutParams: WindowManager.LayoutParams, reset: Boolean) {
        val windowManager: WindowManager = mWindowManager ?: return
        // Cancelling first keeps at most one retry queued, even when a direct call overlaps a
        // scheduled one.
        cancelAddTaskbarTask()
        if (mIsDestroyed) {
            LogUtils.w("TaskbarWindowHelper", "addTaskbarInner return, destroyed")
            return
        }
        if (reset) {
            mRetryAddTaskbarCount = 0
        }
        // The count starts at 0 and each retry adds 1 before calling in, so attempts run at counts
        // 0 through 6 and the call at 7 stops: one first try plus six retries.
        if (mRetryAddTaskbarCount > 6) {
            LogUtils.w("TaskbarWindowHelper", "addTaskbarInner return, beyond max retry count. $mRetryAddTaskbarCount")
            return
        }
        // Shared by all instances, so a layer added by an earlier helper is removed before this
        // one is added.
        val addedDragLayerRef = sAddedDragLayerRef
        if (addedDragLayerRef != null) {
            val removeTaskbarDragLayer: TaskbarDragLayer? = addedDragLayerRef.get()
            safeRemoveViewImmediate(windowManager, removeTaskbarDragLayer)
            sAddedDragLayerRef = null
        }
        mTaskbarDragLayer = taskbarDragLayer
        val pendingWindowLayoutParams: WindowManager.LayoutParams? = mPendingWindowLayoutParams
        if (pendingWindowLayoutParams != null) {
            LogUtils.d("TaskbarWindowHelper", "addTaskbarInner mPendingWindowLayoutParams: $pendingWindowLayoutParams, windowLayoutParams: $windowLayoutParams")
            mPendingWindowLayoutParams = null
        }
        // The chosen params are also what a retry reuses, since the pending field was cleared just
        // above.
        val layoutParams: WindowManager.LayoutParams = if (pendingWindowLayoutParams != null) pendingWindowLayoutParams else windowLayoutParams
        try {
            val navBarInsets: String = TaskbarUtils.getNavBarInsets(layoutParams)
            val height: Int = layoutParams.height
            LogUtils.d("TaskbarWindowHelper", "addTaskbarInner " + taskbarDragLayer.debugFormat() + " , layoutHeight: " + height + ", navbarInsets: " + navBarInsets + ", mRetryAddTaskbarCount: " + mRetryAddTaskbarCount)
            windowManager.addView(taskbarDragLayer, layoutParams)
            LogUtils.d("TaskbarWindowHelper", "addTaskbarInner " + taskbarDragLayer.debugFormat() + " success, mRetryAddTaskbarCount: " + mRetryAddTaskbarCount)
            mRetryAddTaskbarCount = 0
            sAddedDragLayerRef = WeakReference(taskbarDragLayer)
        } catch (throwable: Throwable) {
            val message = throwable.message
            // If the view is already attached, it is removed so the retry can add it afresh.
            if (message != null && message.contains("has already been added to the window manager")) {
                safeRemoveViewImmediate(windowManager, taskbarDragLayer)
            }
            Log.e("TaskbarWindowHelper", "addTaskbarInner " + taskbarDragLayer.debugFormat() + " error: " + throwable.message + ", mRetryAddTaskbarCount: " + mRetryAddTaskbarCount)
            // Retry adding the window after a delay
            val addTaskbarTask = object : SimpleCancellableTask() {
                // Clears the field before retrying so cancelAddTaskbarTask does not act on a task
                // that has already run.
                override fun doRun() {
                    mAddTaskbarTask = null
                    mRetryAddTaskbarCount++
                    this@TaskbarWindowHelper.addTaskbarInner(taskbarDragLayer, layoutParams, false)
                }
            }
            this.mAddTaskbarTask = addTaskbarTask
            Executors.MAIN_EXECUTOR.handler.postDelayed(addTaskbarTask, DELAY_ADD_TASKBAR)
        }
    }

    /**
     * Marks the task cancelled and also removes it from the main handler's queue.
     */
    private fun cancelAddTaskbarTask() {
        val simpleCancellableTask = mAddTaskbarTask
        if (simpleCancellableTask != null) {
            mAddTaskbarTask = null
            simpleCancellableTask.cancel()
            Executors.MAIN_EXECUTOR.handler.removeCallbacks(simpleCancellableTask)
        }
    }

    /**
     * Errors from removeViewImmediate, for example when the view is not attached, are logged and
     * swallowed.
     */
    private fun safeRemoveViewImmediate(windowManager: WindowManager, view: View?) {
        if (view != null) {
            try {
                windowManager.removeViewImmediate(view)
                LogUtils.d("TaskbarWindowHelper", "safeRemoveViewImmediate " + view.debugFormat() + " success")
            } catch (throwable: Throwable) {
                Log.w("TaskbarWindowHelper", "safeRemoveViewImmediate " + view.debugFormat() + " error, " + throwable.message)
            }
        }
    }

    /**
     * Drops stale pending params and resets the retry count, so a new add gets the full six
     * retries.
     */
    fun addTaskbar(dragLayer: TaskbarDragLayer, windowLayoutParams: WindowManager.LayoutParams) {
        mPendingWindowLayoutParams = null
        addTaskbarInner(dragLayer, windowLayoutParams, true)
    }

    /**
     * Does nothing until a layer has been handed to addTaskbarInner.
     */
    fun updateWindowLayout(windowLayoutParams: WindowManager.LayoutParams, reason: String) {
        val windowManager: WindowManager? = mWindowManager
        val taskbarDragLayer: TaskbarDragLayer? = mTaskbarDragLayer
        if (windowManager != null && taskbarDragLayer != null) {
            if (LogUtils.isLoggableDebug()) {
                val width: Int = windowLayoutParams.width
                val height: Int = windowLayoutParams.height
                val navBarInsets: String = TaskbarUtils.getNavBarInsets(windowLayoutParams)
                val isAttachedToWindow: Boolean = taskbarDragLayer.isAttachedToWindow
                val taskbarActivityContext: TaskbarActivityContext? = TaskbarUtils.getTaskbarActivityContext()
                val isAddedWindow: Boolean? = taskbarActivityContext?.isAddedWindow
                LogUtils.d("TaskbarWindowHelper", "updateWindowLayout reason: " + reason + ", " + width + "x" + height + ", navBarInsets: " + navBarInsets + ", attachToWindow: " + isAttachedToWindow + ", isAddedWindow: " + isAddedWindow)
            }
            // A detached layer whose taskbar context reports its window as added is left alone
            // rather than added again.
            if (!taskbarDragLayer.isAttachedToWindow) {
                val taskbarActivityContext2: TaskbarActivityContext? = TaskbarUtils.getTaskbarActivityContext()
                if (taskbarActivityContext2 != null && taskbarActivityContext2.isAddedWindow) {
                    return
                }
            }
            if (taskbarDragLayer.isAttachedToWindow) {
                LogUtils.i("TaskbarWindowHelper", "isAttachedToWindow so updateWindowLayout")
                windowManager.updateViewLayout(taskbarDragLayer, windowLayoutParams)
                return
            }
            Log.e("TaskbarWindowHelper", "updateWindowLayout reason: $reason,  taskbar not attached, set pending: $windowLayoutParams")
            // Stored as pending so addTaskbarInner uses these params rather than older ones, with
            // the retry count reset.
            mPendingWindowLayoutParams = windowLayoutParams
            addTaskbarInner(taskbarDragLayer, windowLayoutParams, true)
        }
    }

    fun removeTaskbar() {
        // Set before the window manager null check, so a helper without a window manager also
        // refuses later adds.
        mIsDestroyed = true
        mPendingWindowLayoutParams = null
        val windowManager = mWindowManager ?: return
        LogUtils.d("TaskbarWindowHelper", "removeTaskbar")
        cancelAddTaskbarTask()
        mRetryAddTaskbarCount = 0
        safeRemoveViewImmediate(windowManager, mTaskbarDragLayer)
        // Clears the shared reference only when it points to this helper's layer, leaving another
        // instance's layer tracked.
        if (sAddedDragLayerRef?.get() == mTaskbarDragLayer) {
            sAddedDragLayerRef = null
        }
    }

    companion object {
        private const val MAX_RETRY_ADD_TASKBAR_COUNT = 6
        private const val DELAY_ADD_TASKBAR = 1000L
        private const val TAG = "TaskbarWindowHelper"

        /**
         * Weak, so the record does not keep a discarded layer alive.
         */
        private var sAddedDragLayerRef: WeakReference<TaskbarDragLayer?>? = null
    }
}

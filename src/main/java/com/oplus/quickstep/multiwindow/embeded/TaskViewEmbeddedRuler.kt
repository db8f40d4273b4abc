package com.oplus.quickstep.multiwindow.embeded

import android.content.Intent
import android.os.UserHandle
import android.view.Display
import android.view.View
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.statemanager.StatefulActivity
import com.android.quickstep.util.TaskViewSimulator
import com.android.quickstep.views.OplusGroupedTaskView
import com.android.quickstep.views.OplusTaskThumbnailViewImpl
import com.android.quickstep.views.TaskView
import com.android.statistics.AppIconShortcutStatisticsManager
import com.android.systemui.shared.recents.model.Task
import com.android.systemui.shared.system.ActivityOptionsCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.launcher.lifecycle.LauncherOccludesActivityWatchEvent
import com.oplus.quickstep.applock.OplusLockManager
import com.oplus.quickstep.applock.Reason
import com.oplus.quickstep.applock.Result
import com.oplus.quickstep.multiwindow.pocketstudio.PocketStudioLocal
import logging.DebugLogger
import java.util.function.Consumer

/**
 * Applies grouped and embedded task rules to one TaskView: launching both halves of a grouped task
 * together, lock and unlock shortcuts, and content-protect state across recent tasks.
 */
class TaskViewEmbeddedRuler(private var mTaskView: TaskView) {

    companion object {
        private const val TAG = "TaskViewEmbeddedRuler"
        // progress > 0.97 means the taskView is almost full screen.
        private const val SKIP_FALL_SCREEN_PROGRESS = .97f
    }

    /**
     * check taskView is almost full screen
     * @param simulator the TaskViewSimulator for taskView
     * @return if taskView is almost full screen
     */
    fun isProgressAlmostEnd(simulator: TaskViewSimulator): Boolean {
        // The comparison is strict, so a progress of 0.97 returns false and 0.98 returns true.
        return (simulator.fullScreenProgress.value > SKIP_FALL_SCREEN_PROGRESS)
    }

    /**
     * @return if this taskView is a grouped task view and the device state supports embedding
     */
    fun needSkipApplySimulator(): Boolean {
        return mTaskView is OplusGroupedTaskView && PocketStudioLocal.isDeviceStateSupport()
    }

    fun launchEmbeddableTask(
        activity: StatefulActivity<*>,
        callback: Consumer<Boolean>,
        freezeTaskList: Boolean
    ): Boolean {
        // Returns false without invoking the callback, so callers need their own fallback when
        // this path is not taken.
        if (!PocketStudioLocal.isDeviceStateSupport()) {
            return false
        }
        val groupTaskView = mTaskView as? OplusGroupedTaskView
            ?: return false
        // Both tasks must have keys; a group with only one task is not launched here.
        val primary = groupTaskView.groupTask?.task1?.key ?: return false
        val secondary = groupTaskView.groupTask?.task2?.key ?: return false
        // The callback is passed to makeCustomAnimation with the main executor's handler, so
        // accept(true) runs on the main thread.
        val options = ActivityOptionsCompat.makeCustomAnimation(activity, 0, 0,
            { callback.accept(true) }, Executors.MAIN_EXECUTOR.handler)
        // Falls back to the default display when the view is not attached to a display.
        options.launchDisplayId = groupTaskView.display?.displayId ?: Display.DEFAULT_DISPLAY
        if (freezeTaskList) {
            ActivityOptionsCompat.setFreezeRecentTasksList(options)
        }
        // Intents, task ids and user ids are built in the same order, primary then secondary, so
        // index i of each array describes the same task.
        val intents = ArrayList<Intent>(2).apply {
            add(primary.baseIntent)
            add(secondary.baseIntent)
        }
        val taskIds = intArrayOf(primary.id, secondary.id)
        val userIds = intArrayOf(primary.userId, secondary.userId)
        return PocketStudioLocal.start(activity, intents, taskIds, userIds,
            0, options.toBundle())
    }

    fun launchEmbeddableTaskAnimated(activity: BaseDraggingActivity, launchView: View): Boolean {
        if (!PocketStudioLocal.isDeviceStateSupport()) {
            return false
        }
        // This flag is set before the grouped-task checks, so it is already true even when the
        // method then returns false at those checks.
        LauncherOccludesActivityWatchEvent.launchFromRecent = true
        val groupTaskView = mTaskView as? OplusGroupedTaskView
            ?: return false
        val primary = groupTaskView.groupTask?.task1?.key ?: return false
        val secondary = groupTaskView.groupTask?.task2?.key ?: return false
        AppIconShortcutStatisticsManager.getInstance().statStartAppFromTask()
        LauncherBooster.getGpu().setStartAppPackage(primary.packageName)
        // Unlike launchEmbeddableTask, the options come from the activity's launch options for the
        // clicked view rather than a custom animation.
        val optsCompat = activity.getActivityLaunchOptions(launchView, null)
        optsCompat.options.launchDisplayId =
            groupTaskView.display?.displayId ?: Display.DEFAULT_DISPLAY
        val intents = ArrayList<Intent>(2).apply {
            add(primary.baseIntent)
            add(secondary.baseIntent)
        }
        val taskIds = intArrayOf(primary.id, secondary.id)
        val userIds = intArrayOf(primary.userId, secondary.userId)
        return PocketStudioLocal.start(activity, intents, taskIds, userIds,
            0, optsCompat.toBundle())
    }

    fun needShowLockShortcut(): Boolean {
        val instance = OplusLockManager.getInstance()
        return mTaskView.task?.let {
            if (it.hasEmbedded) {
                // For a task with embedded tasks, every embedded task must allow locking; an empty
                // embedded list therefore yields true, because all() on an empty list is true.
                it.embeddedTasks.all { task -> instance.isAppAllowLock(task) }
            } else {
                instance.isAppAllowLock(it)
            }
        } ?: false
    }

    fun needShowUnlockShortcut(): Boolean {
        val instance = OplusLockManager.getInstance()
        return mTaskView.task?.let {
            if (it.hasEmbedded) {
                // Unlock is offered if at least one embedded task allows it; an empty embedded
                // list yields false, because any() on an empty list is false.
                it.embeddedTasks.any { task -> instance.isAppAllowUnlock(task) }
            } else {
                instance.isAppAllowUnlock(it)
            }
        } ?: false
    }

    fun onClickLockShortcut(): Boolean {
        // With no task, this returns true and no lock is attempted.
        val task = mTaskView.task ?: return true
        val instance = OplusLockManager.getInstance()
        // The task itself and all of its embedded tasks are passed in one call, and each returned
        // result is checked below.
        val results = instance.lockApps(task, *task.embeddedTasks.toTypedArray())
        var result = true
        results.forEach {
            // The result becomes false as soon as one entry is Result.True, or one hit the
            // lock-count limit while isFromAppFeature is set. For example, results [True, other
            // failure] give false.
            if ((it is Result.True) ||
                (it.reason == Reason.LOCKED_COUNT_REACHED_LIMIT &&
                        OplusLockManager.isFromAppFeature)) {
                result = false
            }
            // Every result is passed to handleLockFail, including successful ones.
            OplusLockManager.handleLockFail(it)
        }
        return result
    }

    fun onClickUnLockShortcut() {
        val task = mTaskView.task ?: return
        val instance: OplusLockManager = OplusLockManager.getInstance()
        if (task.hasEmbedded) {
            instance.unlockApps(*task.embeddedTasks.toTypedArray())
        } else {
            // A plain task is unlocked by its key's package name and user id; a task without a key
            // is skipped.
            task.key?.run { instance.unlockApp(false, true, packageName, userId) }
        }

        //clear special embedded locked state
        val userId = UserHandle.myUserId()
        val recentsView = mTaskView.recentsView ?: return
        // The two hard-coded packages are unlocked only after every recent task has been checked.
        // One recent task that still holds a locked embedded task makes the method return with
        // both left locked.
        if (instance.isAppLocking("com.oplus.exserviceui", userId) ||
            instance.isAppLocking("com.oplus.pscanvas", userId)) {
            for (recentTask in recentsView.embeddedRuler.getAllRecentTasks()) {
                val locked = recentTask.hasLockedEmbeddedTask(instance)
                DebugLogger.appendAndLog(TAG, StringBuilder("onClickUnLockShortcut(), ").append(userId)
                    .append(", task=").append(recentTask).append(", locked="), locked)
                if (locked) {
                    return
                }
            }
            LogUtils.d(TAG, "onClickUnLockShortcut(), unlockEmbeddedContainer.")
            instance.unlockApp(false, true, "com.oplus.exserviceui", userId)
            instance.unlockApp(false, true, "com.oplus.pscanvas", userId)
        }
    }

    fun onClickProtectShortcut(protectedTask: Task, isProtected: Boolean) {
        if (!PocketStudioLocal.isDeviceStateSupport()) {
            return
        }
        val recentsView = mTaskView.recentsView ?: return
        val embeddedRuler = recentsView.embeddedRuler ?: return
        val recentTasks = embeddedRuler.getAllRecentTasks()
        for (recentTask in recentTasks) {
            // The protected task's own entry is skipped, and so are recent tasks with no embedded
            // tasks.
            if (recentTask.key?.id != protectedTask.key?.id && recentTask.hasEmbedded) {
                var updateTask = recentTask.embeddedTasks.any { it.key?.id == protectedTask.key?.id }
                // When protecting, updateTask stays true whenever the group contains the task.
                // When unprotecting, it turns false once another embedded task still reports
                // isProtect(), and the && keeps it false for the rest of the loop. For example,
                // group [A target, B protected] leaves the thumbnail protected.
                if (!isProtected) {
                    recentTask.embeddedTasks.forEach {
                        if (updateTask && it.key?.id != protectedTask.key?.id) {
                            // if any embedded task is still in a protected state.
                            updateTask = !it.isProtect()
                        }
                    }
                }
                if (updateTask) {
                    // Only the thumbnail of an OplusTaskThumbnailViewImpl is updated; other
                    // thumbnail types or a missing view are skipped silently.
                    val taskView = mTaskView.recentsView?.getTaskViewByTaskId(recentTask.key.id)
                    val thumbnailView = taskView?.thumbnail as? OplusTaskThumbnailViewImpl
                    thumbnailView?.updateContentProtectStateImmediate(isProtected)
                }
                // The embedded copy's flag is written after the thumbnail check, so that check saw
                // the other members' states, never the target's new one.
                recentTask.embeddedTasks.forEach {
                    if (it.key?.id == protectedTask.key?.id) {
                        it.isContentProtect = isProtected
                    }
                }
            }
        }
    }

    fun updateLockState() {
        val task = mTaskView.task ?: return
        val instance = OplusLockManager.getInstance()
        // If any embedded task is locked, the whole container task is locked by its package name
        // and the key's user id, and the result goes through handleLockFail.
        if (task.hasEmbedded && task.hasLockedEmbeddedTask(instance)) {
            task.key?.run {
                val lockResult = instance.lockApp(task.packageName, userId, null, false)
                OplusLockManager.handleLockFail(lockResult)
            }
        }
    }
}

/*
 * Ties the taskbar to Launcher lifecycle and configuration callbacks. For transient taskbars it
 * recreates the taskbar when a Launcher is created and destroys it when the owner is destroyed.
 * Start and stop drop queued hidden-state tasks and post a fresh hidden-state update.
 * Device-profile and configuration changes both go into SyncUpdateTask, which pushes the
 * launcher's DeviceProfile to the taskbar context, while shouldPendingUpdate reports whether the
 * taskbar is hidden and idle while the launcher has focus.
 */
package com.android.launcher3.taskbar

import android.content.res.Configuration
import androidx.lifecycle.LifecycleOwner
import com.android.launcher.ILauncherLifecycleObserver
import com.android.launcher.Launcher
import com.android.launcher3.DeviceProfile
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors

class TaskbarLauncherGluer : ILauncherLifecycleObserver {
    private val syncUpdateTask = SyncUpdateTask()

    override fun onCreate(owner: LifecycleOwner) {
        // Recreation requires the owner to be a Launcher, while onDestroy below destroys the
        // taskbar for any owner.
        if (owner is Launcher && TaskbarUtils.isTransientTaskbar()) {
            TaskbarUtils.getTaskbarManager()?.recreateTaskbar(null, "TaskbarDockerGluer#Launcher onCreate",false)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        if (TaskbarUtils.isTransientTaskbar()) {
            TaskbarUtils.getTaskbarManager()
                ?.destroyExistingTaskbar("TaskbarDockerGluer#Launcher onDestroy", true)
        }
    }

    override fun onDispatchDeviceProfileChanged(launcher: Launcher, currentDp: DeviceProfile?) {
        LogUtils.i(TAG, "onDispatchDeviceProfileChanged currentDp:$currentDp")
        syncUpdateTask.onHotseatLayoutUpdate(launcher, true)
    }

    override fun onPostConfigurationChanged(launcher: Launcher, newConfig: Configuration?) {
        LogUtils.i(TAG, "onPostConfigurationChanged newConfig:$newConfig")
        syncUpdateTask.onHotseatLayoutUpdate(launcher, true)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        // Queued hidden-state tasks are dropped before the new update is posted, and that update
        // runs on a later main-loop turn.
        TaskbarUtils.getTaskbarStashController()?.clearUpdateTaskbarHiddenStateTasks()
        Executors.MAIN_EXECUTOR.post { runOnStartUpdate() }
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        TaskbarUtils.getTaskbarStashController()?.clearUpdateTaskbarHiddenStateTasks()
        Executors.MAIN_EXECUTOR.post { runOnStopUpdate() }
    }

    private fun runOnStartUpdate() {
        OplusTaskbarStashController.updateTaskbarHiddenStateWithRunningTask()
    }

    private fun runOnStopUpdate() {
        OplusTaskbarStashController.updateTaskbarHiddenStateWithRunningTask()
    }

    inner class SyncUpdateTask {
        /**
         * Starts at -1, so the first id that differs triggers an update; both callers pass
         * forceUpdate as true, so every call updates anyway.
         */
        private var currentChangeId = -1L

        fun onHotseatLayoutUpdate(launcher: Launcher, forceUpdate: Boolean) {
            val deviceProfile = launcher.getDeviceProfile()
            val taskbar = deviceProfile.taskbar()
            val updateTaskbarPresent = taskbar.updateTaskbarPresent(launcher, deviceProfile.config().isTaskbarPresent)
            if (hasPendingUpdates) {
                hasPendingUpdates = false
                LogUtils.i(TAG, "Clear pending updates.")
            }
            // Example: a returned id of 3 against a stored 3 with forceUpdate false skips the
            // push; an id of 4 would be stored and the profile pushed.
            if (updateTaskbarPresent != currentChangeId || forceUpdate) {
                currentChangeId = updateTaskbarPresent
                LogUtils.i(TAG, "onHotseatLayoutUpdate changeId:" + updateTaskbarPresent + ", forceUpdate:" + forceUpdate)
                TaskbarUtils.getTaskbarActivityContext()?.updateDeviceProfile( launcher.getDeviceProfile())
            }
        }
    }

    companion object {
        private const val TAG = "TaskbarDockerGluer"

        fun shouldPendingUpdate(launcher: Launcher): Boolean {
            val taskbarViewController = TaskbarUtils.getTaskbarViewController()
            val taskbarView = taskbarViewController?.getTaskbarView()
            // True only when the view controller and view both exist, the view is neither visible
            // to the user nor showing icons, and no icon alignment animation runs; a missing state
            // controller counts as not animating.
            val pendingUpdate: Boolean = taskbarViewController != null && taskbarView != null && !taskbarView.isVisibleToUser() && !taskbarView.areIconsVisible() && 
                    !(TaskbarUtils.getTaskbarLauncherStateController()?.isIconAlignmentAnimating() ?:false)
            return launcher.hasWindowFocus() && pendingUpdate
        }
    }

    /**
     * Reset to false by each call to onHotseatLayoutUpdate.
     */
    private var hasPendingUpdates = false
}

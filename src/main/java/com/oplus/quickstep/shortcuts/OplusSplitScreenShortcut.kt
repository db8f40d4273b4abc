/*
 * Adds a recents task-menu entry that moves the chosen task into split screen through
 * MultiWindowManager. onClick filters quick taps and views without a task, then posts performSplit
 * to the view's queue. performSplit dismisses the menu and, only if the provider allows the task
 * to go minimized from recents, releases a remote-animation TaskViewManager, registers a one-shot
 * device-profile listener and calls goToMinimized with a SplitScreenObserver. When the new profile
 * is multi-window, a one-shot layout listener on the root view clears the task's ignore-reset mark
 * and returns to home. The observer separately sends a Launcher to NORMAL state once split mode is
 * reported.
 */
package com.oplus.quickstep.shortcuts

import android.content.Intent
import android.view.Display
import android.view.View
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.DeviceProfile
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusLauncherInjector
import com.android.launcher3.R
import com.android.launcher3.popup.SystemShortcut
import com.android.quickstep.RecentsModel
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.TaskView.TaskIdAttributeContainer
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.multiwindow.MultiWindowManager
import com.oplus.quickstep.taskviewremoteanim.TaskViewManager
import com.oplus.quickstep.taskviewremoteanim.utils.TaskViewCommonUtils
import com.oplus.quickstep.utils.OplusTaskUtils
import java.lang.ref.WeakReference
import java.util.function.Consumer

/**
 * The landscape icon is used only when the recents view exists and reports landscape; a null
 * recents view gets the portrait icon.
 */
class OplusSplitScreenShortcut(activity: BaseDraggingActivity,
    private val taskContainer: TaskIdAttributeContainer):
    SystemShortcut<BaseDraggingActivity>(
        if (taskContainer.getTaskView().getRecentsView()?.isLandScape() == true)
        R.drawable.ic_oplus_task_shortcut_multi_window_landscape
        else
        R.drawable.ic_oplus_task_shortcut_multi_window_portrait,
        R.string.recent_task_option_split_screen, activity, taskContainer.getItemInfo(), taskContainer.getTaskView()
    ) {
    private val recentsView = activity.getOverviewPanel<OplusRecentsViewImpl<*, *>>()
    /**
     * One observer per shortcut, passed to goToMinimized; it holds the activity only weakly, so a
     * late callback does not keep a destroyed activity reachable.
     */
    private val splitScreenObserver = SplitScreenObserver(WeakReference(mTarget))

    class SplitScreenObserver(private val targetRef: WeakReference<BaseDraggingActivity>) :
        Consumer<Boolean> {

        // Acts only when the activity is alive and split mode is entered, posting the Launcher
        // state change to the main executor; a live activity outside split mode returns silently,
        // and a cleared or destroyed one logs a warning.
        override fun accept(isInSplitScreenMode: Boolean) {
            LogUtils.d(TAG, "onStateChanged: isInSplitScreenMode = $isInSplitScreenMode")
            val target = targetRef.get()
            if (target != null && !target.isDestroyed()) {
                if (isInSplitScreenMode) {
                    Executors.MAIN_EXECUTOR.execute {
                        if (target is Launcher) {
                            target.getStateManager().goToState(LauncherState.NORMAL,
                                true)
                        }
                    }
                }
                return
            }
            if (LogUtils.isLoggableWarn()) {
                LogUtils.w(TAG, "target has been destroyed, skip state change")
            }
        }
    }

    private fun performSplit(view: View) {
        // The id is read once here and captured by both listeners below, so they refer to the same
        // task.
        val targetTaskId: Int = taskContainer.getTaskView().getTask()!!.key.id
        val onLayoutChangeListener = object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                LogUtils.d(TAG, "removeOnLayoutChangeListener: $this")
                // The listener removes itself on the first layout it sees, so the follow-up below
                // runs once per split.
                taskContainer.getTaskView().getRootView().removeOnLayoutChangeListener( this)
                recentsView.clearIgnoreResetTask(targetTaskId)
                // If the profile is no longer multi-window at this layout, nothing more happens;
                // otherwise a Launcher goes to NORMAL without animation and any other activity
                // starts the home intent as a new task.
                if (!mTarget.deviceProfile.config().isMultiWindowMode) {
                    LogUtils.i(TAG, "We should not go back to home when we are in multi-window mode")
                    return
                }
                if (mTarget is Launcher) {
                    (mTarget as Launcher).getStateManager()
                        .goToState(LauncherState.NORMAL, false)
                    return
                }
                mTarget.startActivity(
                    Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK
                    )
                )
            }
        }

        val deviceProfileListener = object : DeviceProfile.OnDeviceProfileChangeListener {
            override fun onDeviceProfileChanged(dp: DeviceProfile) {
                // One-shot: it unregisters on the first profile change and arms the layout
                // listener only for a multi-window profile, so a change to a full-screen profile
                // leaves no layout listener behind.
                mTarget.removeOnDeviceProfileChangeListener(this)
                if (dp.config().isMultiWindowMode) {
                    LogUtils.i(TAG, "addOnLayoutChangeListener: $onLayoutChangeListener")
                    taskContainer.getTaskView().getRootView().addOnLayoutChangeListener(onLayoutChangeListener)
                }
            }
        }

        dismissTaskMenuView(mTarget)
        // When the provider refuses the task, the menu is still dismissed but no split is started.
        if (MultiWindowManager.getSplitScreenInfoProvider()
                        .isAllowGoToMinimizedFromRecent(targetTaskId)) {
            // With task-view remote animation, a Launcher's TaskViewManager that can go back to a
            // task view is stopped or released before the split starts.
            if (TaskViewCommonUtils.supportTaskViewRemoteAnimation()) {
                val launcher = mTarget as? com.android.launcher.Launcher
                if (launcher != null) {
                    val taskViewManager: TaskViewManager? = launcher.taskViewManager
                    if (taskViewManager != null && taskViewManager.canGoBackToTaskView()) {
                        taskViewManager.stopOrReleaseTaskView(true)
                    }
                }
            }
            // The profile listener is registered before the display check, so with a null display
            // it stays registered until the next profile change.
            mTarget.addOnDeviceProfileChangeListener(deviceProfileListener)
            val display: Display? = view.getDisplay()
            if (display == null) {
                LogUtils.i(TAG, "display is null, start split screen failed")
                return
            }
            MultiWindowManager.getSplitScreenManager().goToMinimized(mTarget, targetTaskId, null, splitScreenObserver)
            // The split-screen flag is set only for Launcher targets, after goToMinimized has been
            // called.
            if (mTarget is Launcher) {
                // 标志splitscreen start
                OplusLauncherInjector.setFromSplitScreenShortcutChanged(true)
            }
        }
    }

    override fun onClick(view: View) {

        if (OplusTaskUtils.isQucikClick()) {
            LogUtils.i(TAG, "quick click the split menu")
            return
        }

        if (taskContainer.getTaskView().getTask() == null) {
            return
        }
        // Posting runs the split after the current click has been handled, on the view's message
        // queue.
        view.post { runSplitAction(this, view) }
    }

    private fun onActivityStarted(activity: BaseDraggingActivity?) {
        RecentsModel.INSTANCE.get(activity).forceReloadedTasks()
    }

    companion object {
        const val TAG: String = "OplusSplitScreenShortcut"

        private fun runSplitAction(shortcut: OplusSplitScreenShortcut, view: View) {
            shortcut.performSplit(view)
        }
    }
}

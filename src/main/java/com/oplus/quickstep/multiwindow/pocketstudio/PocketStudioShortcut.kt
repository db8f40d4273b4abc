/*
 * Builds a recents task-menu shortcut that, on click, records the task as the split-screen target,
 * asks the split-screen manager to minimize it from the thumbnail's on-screen bounds, and arms a
 * delayed reset of that target. SplitScreenObserver gets the minimize result back. When the result
 * is true, it cancels the pending reset, runs the reset at once, and takes the user home, either
 * through launcher state or with a HOME intent. The startResetGoToSplitScreenTask Runnable links
 * the two sides: the click posts it with a 1000 ms delay, and the observer removes it and runs it
 * directly. The observer holds only weak references to the activity and the task view.
 */
package com.oplus.quickstep.multiwindow.pocketstudio

import android.animation.Animator
import android.content.Intent
import android.graphics.Rect
import android.view.View

import com.android.launcher.Launcher
import com.android.launcher.backup.util.BackupRestorePeriodDisableAppsHelper
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.anim.NullableAnimatorListenerAdapter
import com.android.launcher3.popup.SystemShortcut
import com.android.launcher3.states.OPlusBaseState
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.TaskView
import com.android.quickstep.views.TaskView.TaskIdAttributeContainer
import com.android.launcher3.Launcher as Launcher3Launcher
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.multiwindow.FlexibleWindowReflectManager
import com.oplus.quickstep.multiwindow.MultiWindowManager
import com.oplus.quickstep.taskviewremoteanim.utils.TaskViewCommonUtils
import com.oplus.quickstep.utils.OplusTaskUtils

import java.lang.ref.WeakReference
import java.util.function.Consumer

class PocketStudioShortcut(
    activity: BaseDraggingActivity,
    taskContainer: TaskIdAttributeContainer
) : SystemShortcut<BaseDraggingActivity>(
    if (taskContainer.taskView.recentsView?.isLandScape == true) {
        R.drawable.ic_oplus_task_shortcut_multi_window_landscape
    } else {
        R.drawable.ic_oplus_task_shortcut_multi_window_portrait
    },
    R.string.recent_task_option_split_screen,
    activity,
    taskContainer.itemInfo,
    taskContainer.taskView
) {

    // One buffer for each shortcut, refilled by getGlobalVisibleRect on every click.
    private val mTmpRect = Rect()

    // Clears the split-screen target; it runs either after the safety delay or straight from the
    // observer.
    private val startResetGoToSplitScreenTask = Runnable {
        LogUtils.d(TAG, "do resetGoToSplitScreenTask!")
        MultiWindowManager.getSplitScreenManager().resetGoToSplitScreenTask()
    }

    // Built once for each shortcut and handed to every goToMinimized call from this instance.
    private val mSplitScreenObserver = SplitScreenObserver(WeakReference(mTarget), WeakReference(taskContainer.taskView), startResetGoToSplitScreenTask)

    override fun onClick(v: View) {
        // Fast repeat clicks are dropped before any state changes.
        if (OplusTaskUtils.isQucikClick()) {
            LogUtils.d(TAG, "onClick(), quickclick, return.")
            return
        }

        // A missing view, task or key ends the click silently.
        val taskView = mOriginalView as? OplusTaskViewImpl ?: return
        val task = taskView.task ?: return
        val taskKey = task.key ?: return
        val taskId: Int = taskKey.id

        // 旧手机备份期间不支持点击的应用，提示后返回
        if (BackupRestorePeriodDisableAppsHelper.isNotSupportClickAppsWhenOldPhoneBackingup(taskView.task)
            && mTarget is Launcher
        ) {
            BackupRestorePeriodDisableAppsHelper.showToast(mTarget, true)
            LogUtils.i(TAG, "onClick, isNotSupportClickAppsWhenOldPhoneBackingup, return")
            return
        }

        // The thumbnail's visible bounds in screen coordinates become the rect passed to
        // goToMinimized.
        taskView.thumbnail.getGlobalVisibleRect(mTmpRect)
        // Set before the minimize request, and cleared only by startResetGoToSplitScreenTask.
        MultiWindowManager.getSplitScreenManager().goToSplitScreenTask = taskId

        val handler = Executors.MAIN_EXECUTOR.handler
        // Removing first keeps a single pending reset; a second click 400 ms after the first moves
        // the reset to 1000 ms after the second click.
        handler.removeCallbacks(startResetGoToSplitScreenTask)
        handler.postDelayed(startResetGoToSplitScreenTask, REST_GOTO_SPLIT_SCREEN_TASK_FOR_SAFE_DELAY)

        MultiWindowManager.getSplitScreenManager().goToMinimized(mTarget, taskId, mTmpRect, mSplitScreenObserver)

        // Only with task-view remote animation support, and only if the launcher's task view
        // manager says it can go back, is that task view stopped or released.
        if (TaskViewCommonUtils.supportTaskViewRemoteAnimation()) {
            (mTarget as? Launcher)?.taskViewManager?.apply {
                if (canGoBackToTaskView()) {
                    stopOrReleaseTaskView(true)
                }
            }
        }
    }

    class SplitScreenObserver(
        private val targetRef: WeakReference<BaseDraggingActivity>,
        private val taskViewRef: WeakReference<TaskView?>,
        private val resetTask: Runnable
    ) : Consumer<Boolean> {

        /**
         * Called with the minimize outcome; a false value does nothing here, so the delayed reset
         * posted on click still fires.
         */
        override fun accept(isInMinimized: Boolean) {
            val target = targetRef.get()
            val taskView = taskViewRef.get()
            // A collected or destroyed activity is ignored, so nothing touches a dead activity.
            if (target == null || target.isDestroyed) {
                if (LogUtils.isLoggableWarn()) {
                    LogUtils.w(TAG, "target has been destroyed, skip state change")
                }
                return
            }

            val isLauncher = target is Launcher3Launcher
            LogUtils.d(TAG, "onStateChanged($isLauncher): isInMinimized=$isInMinimized")
            if (isInMinimized) {
                // The work is posted to the main executor, which runs the reset and the state
                // change there.
                val runnable = Runnable {
                    val handler = Executors.MAIN_EXECUTOR.handler
                    // 去掉之前延迟执行的任务
                    handler.removeCallbacks(resetTask)
                    // 重置切屏的Task
                    resetTask.run()

                    if (target is Launcher3Launcher) {
                        val stateManager = target.stateManager
                        val playbackController = stateManager.mConfig.playbackController
                        val targetState = OPlusBaseState.getTargetLauncherState()
                        // If the launcher is in BACKGROUND_APP over a stable OVERVIEW with a
                        // playback controller active and OVERVIEW targeted, NORMAL is not
                        // requested; the reset above has already run.
                        if (stateManager.state == LauncherState.BACKGROUND_APP
                            && stateManager.getCurrentStableState() == LauncherState.OVERVIEW
                            && playbackController != null
                            && targetState == LauncherState.OVERVIEW) {
                            if (LogUtils.isLoggableInfo()) {
                                LogUtils.i(TAG, "Skip goToState(NORMAL)")
                            }
                            return@Runnable
                        }
                        // The action flag is set only around the goToState call and cleared as
                        // soon as it returns.
                        LauncherState.NORMAL.addActionFlag(2)
                        target.stateManager.goToState(LauncherState.NORMAL, true,
                            object : NullableAnimatorListenerAdapter() {
                                override fun onAnimationStart(animation: Animator) {
                                    // The task view is hidden while the home transition animates
                                    // and shown again when it ends.
                                    taskView?.visibility = View.INVISIBLE
                                }

                                override fun onAnimationEnd(animation: Animator) {
                                    // After the animation, the window manager is notified with
                                    // fixed arguments before the task view is made visible.
                                    FlexibleWindowReflectManager.notifyWmsLauncherStatusForPanorama(
                                        3,
                                        "quitRecentsFlag",
                                        6
                                    )
                                    taskView?.visibility = View.VISIBLE
                                }
                            })
                        LauncherState.NORMAL.resetActionFlag()
                    } else {
                        // An activity that is not a launcher reaches home through a HOME intent
                        // instead of a state change.
                        target.startActivity(Intent(Intent.ACTION_MAIN)
                            .addCategory(Intent.CATEGORY_HOME)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }
                }
                Executors.MAIN_EXECUTOR.execute(runnable)
            }
        }
    }

    companion object {
        /**
         * Milliseconds before the split-screen target is cleared when the observer never reports
         * true.
         */
        private const val REST_GOTO_SPLIT_SCREEN_TASK_FOR_SAFE_DELAY = 1000L
        private const val TAG = "PocketStudioShortcut"
    }
}

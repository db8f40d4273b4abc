/*
 * Pins a recents task to a capsule or unpins it; pinCapsule fixes the direction at construction
 * and also selects the menu icon and label. After the quick-click guard, perform closes the menu,
 * refuses apps blocked during an old-phone backup, and leaves recents for the NORMAL launcher
 * state. When the recents model holds panorama flexible tasks, those are launched first. Only then
 * is the task's package checked, and the pin or unpin call runs on a background thread with a
 * param built from the task key.
 */
package com.oplus.quickstep.shortcuts

import android.view.View
import com.android.launcher.backup.util.BackupRestorePeriodDisableAppsHelper
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.capsule.CapsuleAnimationController
import com.android.launcher3.capsule.CapsuleManager
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.recents.model.Task
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.quickstep.multiwindow.FlexibleWindowReflectManager
import com.oplus.quickstep.utils.OplusTaskUtils

/**
 * Menu option to pin [Task] as capsule.
 */
class OplusPinCapsuleShortcut(
    activity: BaseDraggingActivity,
    private val taskContainer: TaskView.TaskIdAttributeContainer,
    private val pinCapsule: Boolean
) : RecentShortcut<BaseDraggingActivity>(
    if (pinCapsule) {
        R.drawable.menu_pin_to_capsule
    } else {
        R.drawable.menu_unpin_from_capsule
    },
    if (pinCapsule) {
        R.string.oplus_shortcut_pin_capsule
    } else {
        R.string.oplus_shortcut_unpin_capsule
    },
    activity,
    taskContainer.itemInfo,
    taskContainer.taskView
) {

    companion object {
        private const val TAG = "OplusPinCapsuleShortcut"
    }

    override fun onClick(view: View) {
        if (OplusTaskUtils.isQucikClick()) {
            LogUtils.i(TAG, "quick click")
            return
        }
        perform()
    }

    private fun perform() {
        clearMenuView(false)
        if (taskContainer.taskView.task != null
            && BackupRestorePeriodDisableAppsHelper.isNotSupportClickAppsWhenOldPhoneBackingup(taskContainer.taskView.task)
            && mTarget is com.android.launcher.Launcher
        ) {
            BackupRestorePeriodDisableAppsHelper.showToast(mTarget as com.android.launcher.Launcher, true)
            LogUtils.i(TAG, "onClick, isNotSupportClickAppsWhenOldPhoneBackingup, return")
            return
        }
        // Leave recents for the normal state, after panorama tasks launch if there are any
        if (mTarget is Launcher) {
            // Sets the action flag on the shared NORMAL instance, notifies the window manager,
            // switches state, and then clears the flag so later NORMAL transitions don't keep it.
            val performDismissAnim = Runnable {
                val state = LauncherState.NORMAL
                state.addActionFlag(2)
                FlexibleWindowReflectManager.notifyWmsLauncherStatusForPanorama(3, "quitRecentsFlag", 6)
                (mTarget as Launcher).stateManager.goToState(state, true)
                state.resetActionFlag()
            }
            // With panorama flexible tasks, the dismiss runs as the callback of their launch, so
            // recents is left only after they start; otherwise it runs at once.
            if ((mTarget as BaseDraggingActivity).getOverviewPanel<RecentsView<*, *>>().mModel.hasPanoramaFlexibleTask()) {
                (mTarget as Launcher).oplusPanoramaLayout?.launchPanoramaTasksAnimatedIfNeed(
                    performDismissAnim
                )
            } else {
                performDismissAnim.run()
            }
        }

        // A missing task or key logs and returns, but recents has already been left by then,
        // because this check follows the dismiss.
        val packageName =
            taskContainer.task?.key?.packageName ?: run {
                LogUtils.e(TAG, "task or taskKey is null ,return")
                return
            }
        val task = taskContainer.task
        val param = CapsuleAnimationController.PinCapsuleParam(
            packageName,
            task.key.userId,
            task.key.id,
            task.key.baseIntent,
            task.uid,
            task.pid
        )
        // The landscape flag comes from the task view's RecentsView and falls back to false when
        // the view is not one; unpin passes only the task id, not the full param.
        OplusExecutors.BACKGROUND_EXECUTOR.submit(Runnable {
            if (pinCapsule) {
                CapsuleManager.pinToCapsule(
                    param,
                    12,
                    (taskContainer.taskView.recentsView as? RecentsView<*, *>)?.isLandScape ?: false
                )
            } else {
                CapsuleManager.unpinCapsule(
                    task.id,
                    21,
                    (taskContainer.taskView.recentsView as? RecentsView<*, *>)?.isLandScape ?: false
                )
            }
        })
    }

}

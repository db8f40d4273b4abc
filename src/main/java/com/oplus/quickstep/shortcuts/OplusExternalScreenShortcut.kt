/*
 * Offers a recent-task menu entry that moves a task to an external screen. After closing the menu,
 * it proceeds only when the original view is an OplusTaskViewImpl with a task and
 * SnapshotCardViewManager allows switching, then checks card permission and temperature. Next it
 * measures the task rect and feeds task, thumbnail, rotation, rect and window position to the
 * shared snapshot view, whose animation callback starts OnePuttUtils.startOnePutt on a background
 * executor once it reports show. If the measured rect is unusable, it skips the animation and
 * starts that call immediately.
 */
package com.oplus.quickstep.shortcuts

import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.android.launcher.DebugLogger
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.card.CardPermissionManager
import com.android.quickstep.LauncherActivityInterface
import com.android.quickstep.util.RecentsOrientedState
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.recents.model.Task
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.quickstep.rapidreaction.utils.OnePuttUtils
import com.oplus.quickstep.rapidreaction.utils.SnapshotCardViewManager
import com.oplus.quickstep.utils.OplusTaskUtils

class OplusExternalScreenShortcut(target: BaseDraggingActivity?, private val taskContainer: TaskView.TaskIdAttributeContainer) : RecentShortcut<BaseDraggingActivity>(
        R.drawable.ic_oplus_task_shortcut_external_screen, R.string.oplus_external_screen_display, target, taskContainer.itemInfo, taskContainer.taskView) {

    companion object {
        private const val TAG = "OplusExternalScreenShortcut"
    }

    override fun onClick(view: View) {
        if (OplusTaskUtils.isQucikClick()) {
            LogUtils.d(TAG, "quick click the one putt menu")
            return
        }
        LogUtils.d(TAG, "click the one putt menu")
        // The menu is cleared on every non-repeat click, even when a later check returns without
        // acting.
        clearMenuView(false)
        if (mTarget != null && taskContainer.taskView.task != null && mOriginalView is OplusTaskViewImpl) {
            val holder = SnapshotCardViewManager.INSTANCE
            // Each holder.get() call fetches the shared snapshot manager, so all steps below act
            // on the same view state.
            if (holder.get().canSwitchToExternalScreen()) {
                if (!CardPermissionManager.getInstance().isPermissionAllowed()) {
                    // Without card permission, only the permission dialog is shown and the move is
                    // not attempted.
                    OnePuttUtils.launchOnePuttPermissionDialog(mTarget)
                    return
                }
                // A true result means the high-temperature toast was shown, which cancels the
                // move.
                if (OnePuttUtils.showHighTemperatureToast(mTarget)) {
                    return
                }
                // Non-null here because the check above required taskContainer.taskView.task.
                val task: Task = taskContainer.taskView.task!!
                val bundle = Bundle()
                val rect = Rect()
                val location = IntArray(2)
                var recentsOrientedState: RecentsOrientedState? = null
                recentsOrientedState =
                    (mOriginalView as OplusTaskViewImpl).recentsView?.pagedViewOrientedState
                // Rotation defaults to 0 when the recents view or its oriented state is missing.
                val rotation =
                    if (recentsOrientedState != null) recentsOrientedState.recentsActivityRotation else 0
                (mOriginalView as OplusTaskViewImpl).thumbnail.getLocationInWindow(location)
                LauncherActivityInterface.INSTANCE.calculateTaskSize(mTarget, mTarget.getDeviceProfile(), rect)
                // For an invalid or empty rect there is nothing to animate from, so the task is
                // handed off directly in the background and the launcher state is left unchanged.
                if (!rect.isValid || rect.isEmpty) {
                    OplusExecutors.getBACKGROUND_EXECUTOR().submit {
                        // runCatching keeps a failing startOnePutt call from escaping the executor
                        // task; the failure is only logged.
                        runCatching {
                            OnePuttUtils.startOnePutt(task.key.id, 11001, bundle)
                        }.onFailure {
                            DebugLogger.logError("startOnePutt exception: ", it.message, TAG)
                        }
                    }
                    LogUtils.d("RapidReaction", TAG, "onClick: rect is invalid, so return")
                    return
                }
                // All snapshot state is set here before runSnapshotViewToExternalScreenAnimation
                // starts.
                holder.get().bindTask(task)
                holder.get().setFullscreenParams((mOriginalView as OplusTaskViewImpl).getFullscreenParams())
                holder.get().updateCurrentRotation(rotation)
                holder.get().setThumbnail(task, task.thumbnail)
                holder.get().updateSnapshotViewRect(rect)
                holder.get().updateSnapshotViewPosition(location)
                // Makes the snapshot view visible before the animation runs.
                holder.get().updateSnapshotViewVisibility(true, false)
                holder.get().runSnapshotViewToExternalScreenAnimation { show: Boolean ->
                    taskContainer.taskView.visibility = if (show) View.VISIBLE else View.INVISIBLE
                    if (show) {
                        OplusExecutors.getBACKGROUND_EXECUTOR().submit {
                            runCatching {
                                OnePuttUtils.startOnePutt(task.key.id, 11001, bundle)
                            }.onFailure {
                                DebugLogger.logError("startOnePutt exception: ", it.message, TAG)
                            }

                        }
                    }
                }
                // The return to NORMAL starts right after the animation begins, without waiting
                // for its callback.
                if (mTarget is Launcher) {
                    (mTarget as Launcher).stateManager.goToState(LauncherState.NORMAL, true)
                }
                return
            }
        }
        // Reached whenever the outer checks fail, including a null target, a view that is not
        // OplusTaskViewImpl, or a manager that refuses the switch, not only a null task.
        LogUtils.d(TAG, "task is null ,return")
    }

    override fun setIconAndLabelFor(view: TextView?) {
        super.setIconAndLabelFor(view)
        view?.apply {
            // The label may wrap over several lines, with any overflow ending in an ellipsis.
            ellipsize = TextUtils.TruncateAt.END
            isSingleLine = false
            isSelected = true
            isFocusableInTouchMode = true
        }
    }
}

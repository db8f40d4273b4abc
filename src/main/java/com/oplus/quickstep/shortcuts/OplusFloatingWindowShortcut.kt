/*
 * Offers a recents task menu entry that launches the task as a floating window. A click passes a
 * quick-click guard and is then posted to the view's queue. From there, perform closes the menu,
 * refuses apps blocked during an old-phone backup, leaves recents when panorama is not in use, and
 * hands the launch to a background thread. The launch goes through the panorama layout when
 * panorama is supported and the layout exists; otherwise it goes through ActivityManagerWrapper,
 * with a Bundle carrying the task id.
 */
package com.oplus.quickstep.shortcuts

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.android.common.util.AppFeatureUtils
import com.android.launcher.Launcher
import com.android.launcher.backup.util.BackupRestorePeriodDisableAppsHelper
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.system.ActivityManagerWrapper
import com.android.systemui.shared.system.AnimSeqTimeStamp
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.utils.OplusTaskUtils
import com.oplus.quickstep.utils.RecentsViewAnimUtil

/**
 * Menu option to float a task in free-form.
 */
class OplusFloatingWindowShortcut(
    target: BaseDraggingActivity?,
    private val taskContainer: TaskView.TaskIdAttributeContainer
) : RecentShortcut<BaseDraggingActivity>(
    R.drawable.ic_oplus_task_shortcut_floating_window,
    R.string.oplus_rapid_reach_float_window,
    target,
    taskContainer.itemInfo,
    taskContainer.taskView
) {

    companion object {
        private const val TAG = "OplusFloatingWindowShortcut"
    }

    /**
     * Taps rejected by the quick-click guard are dropped; otherwise perform is posted rather than
     * run inline, so it runs after the current click has finished dispatching.
     */
    override fun onClick(view: View) {
        if (OplusTaskUtils.isQucikClick()) {
            LogUtils.d(TAG, "quick click the mini window menu")
            return
        }
        LogUtils.d(TAG, "click the mini window menu")
        view.post(Runnable { perform() })
    }

    /**
     * Lets the label wrap over several lines and end with an ellipsis if still too long; the label
     * is marked selected but is not focusable in touch mode.
     */
    override fun setIconAndLabelFor(labelView: TextView?) {
        super.setIconAndLabelFor(labelView)
        if(null != labelView){
            labelView.setEllipsize(TextUtils.TruncateAt.END);
            labelView.setSingleLine(false);
            labelView.setSelected(true);
            labelView.setFocusableInTouchMode(false);
        }
    }

    fun perform() {
        clearMenuView(false)

        // The null check is kept as a flag because leaving recents below happens even when there
        // is no task; the early return for a null task only comes after that.
        val taskEmpty = taskContainer.taskView.task == null
        if (!taskEmpty && BackupRestorePeriodDisableAppsHelper.isNotSupportClickAppsWhenOldPhoneBackingup(taskContainer.taskView.task) && mTarget is Launcher) {
            BackupRestorePeriodDisableAppsHelper.showToast(mTarget as Launcher, true)
            LogUtils.i(TAG, "onClick, isNotSupportClickAppsWhenOldPhoneBackingup, return")
            return
        }

        val panoramaLayout =
            (mTarget as BaseDraggingActivity).oplusPanoramaLayout
        var isPanorama = PanoramaUtil.supportPanoramic() && panoramaLayout != null
        // Without panorama, go back to the normal launcher state first
        if (!isPanorama && mTarget is com.android.launcher3.Launcher) {
            // apply mutates and returns the shared NORMAL instance itself, so the action flag is
            // cleared right after goToState; otherwise later transitions to NORMAL would still
            // carry it.
            val fadeState = LauncherState.NORMAL.apply { addActionFlag(2) }
            (mTarget as com.android.launcher3.Launcher).stateManager.goToState(fadeState, true)
            fadeState.resetActionFlag()
        }
        if (taskEmpty) {
            LogUtils.d(TAG, "task is null ,return")
            return
        }
        if (AppFeatureUtils.isLightOSTablet()) {
            RecentsViewAnimUtil.setZoomWindowStartFromRecent(true)
        }
        if (isPanorama) {
            AnimSeqTimeStamp.updateLastFloatWindowShortcutClickTime()
        }
        val task = taskContainer.taskView.task!!
        val taskId = task.key.id
        // Built on the caller thread and captured by the background task; the panorama path adds
        // one more extra to it just before launching.
        val options = Bundle()
        options.putInt("zoom_task_id", taskId)
        options.putInt("android:activity.mZoomLaunchFlags", 2)
        OplusExecutors.BACKGROUND_EXECUTOR.submit(Runnable {
            if (isPanorama && panoramaLayout != null) {
                options.putBoolean(
                    "EXTRA_KEY_GO_NORMAL_STATE_WHEN_LAUNCH",
                    true
                )
                panoramaLayout.launchPanoramaTasksAnimatedIfNeed(
                    null,
                    3,
                    taskId, options, true
                )
            } else {
                ActivityManagerWrapper.getInstance().startActivityFromRecentsCore(taskId, options, false)
            }
        })
    }
}

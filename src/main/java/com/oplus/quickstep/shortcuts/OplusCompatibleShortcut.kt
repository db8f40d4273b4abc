/*
 * Offers a recent-task menu entry that switches an app's compatible display mode. A click reads
 * the package's current mode from OplusTaskHeaderView.compatibleModeMap and, only while the
 * launcher is in OVERVIEW, starts an activity for KEY_COMPATIBLE_ACTION carrying the task id,
 * package name and a 0/1 mode flag. The companion's isSupport decides whether a task may show the
 * entry at all, and showScaleChangeBtn maps a mode value to a tri-state answer. The label scrolls
 * as a single-line marquee.
 */
package com.oplus.quickstep.shortcuts

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.android.launcher.Launcher
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.LauncherState
import com.android.quickstep.views.OplusGroupedTaskView
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.recents.model.Task
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.CompatibleModeEnum
import com.oplus.quickstep.utils.OplusTaskUtils
import com.oplus.quickstep.views.OplusTaskHeaderView

class OplusCompatibleShortcut(target: BaseDraggingActivity?, taskContainer: TaskView.TaskIdAttributeContainer, val resId: Int, val name: Int) : RecentShortcut<BaseDraggingActivity>(resId, name, target, taskContainer.getItemInfo(), taskContainer.taskView) {
    /**
     * These values are read once at construction; with no task, packageName is "" and taskId is
     * -1, and those values are what the click sends.
     */
    val context = taskContainer.taskView.context
    val packageName = taskContainer.task?.packageName ?: ""
    val taskId = taskContainer.task?.key?.id ?: -1
    override fun setIconAndLabelFor(view: TextView?) {
        super.setIconAndLabelFor(view)
        view?.apply {
            ellipsize = TextUtils.TruncateAt.MARQUEE
            // A repeat limit of -1 keeps the marquee scrolling forever, and isSelected must be
            // true below or TextView never starts the marquee.
            marqueeRepeatLimit = -1
            freezesText = true
            isSingleLine = true
            isSelected = true
            isFocusableInTouchMode = false
        }
    }

    override fun onClick(view: View) {
        if (OplusTaskUtils.isQucikClick()) {
            LogUtils.i(TAG, "quick click the CompatibleShortcut")
            return
        }
        val bundle = Bundle()
        val intent = Intent()
        val compatibleModeMap = OplusTaskHeaderView.compatibleModeMap
        // The flag is 1 only when the map holds the package with the SixteenNine value; a
        // FourThree, FullScreen or missing entry all send 0.
        val scaleIsSixteenNine = (compatibleModeMap.containsKey(packageName)
            && compatibleModeMap.getValue(packageName) == CompatibleModeEnum.CompatibleModeSixteenNine.compatibleModeValue)
        val launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity()
        val curLauncherState = launcher?.stateManager?.state
        // If no launcher activity exists, the state is null, which also fails this check, so the
        // click does nothing.
        if (curLauncherState != LauncherState.OVERVIEW) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "Cannot execute CompatibleShortcut action: Launcher is in " + (launcher?.getStateManager()
                    ?.getState() ?: "unknown") + " state, required OVERVIEW state")
            }
            return
        }
        // This runs only after the state check passes, just before the launch is built.
        OplusTaskUtils.setClickScaleBigOrSmall(true)
        bundle.putInt(KEY_COMPATIBLE_TASK_ID, taskId)
        bundle.putInt(KEY_COMPATIBLE_MODE, if (scaleIsSixteenNine) 1 else 0)
        bundle.putString(KEY_COMPATIBLE_PACKAGE_NAME, packageName)
        intent.setAction(KEY_COMPATIBLE_ACTION)
        // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK
        intent.setFlags(268468224)
        intent.putExtras(bundle)
        try {
            LogUtils.i(TAG, "click the Compatible icon: packageName:$packageName scaleIsSixteenNine：${if (scaleIsSixteenNine) 1 else 0}  taskId: $taskId")
            // The same bundle is sent both as intent extras and as start options; only
            // ActivityNotFoundException is caught, so other launch failures propagate.
            context.startActivity(intent, bundle)
        } catch (ex: android.content.ActivityNotFoundException) {
            LogUtils.w(TAG, "start Compatible failed, exception: $ex")
        }
    }

    companion object {
        private val TAG = "OplusCompatibleShortcut"
        private val KEY_COMPATIBLE_ACTION = "oplus.intent.action.fantasywindowUI"
        private val KEY_COMPATIBLE_TASK_ID = "task_id"
        private val KEY_COMPATIBLE_PACKAGE_NAME = "package_name"
        private val KEY_COMPATIBLE_MODE = "compatibleMode"

        /**
         * All conditions must hold: the package has a compatible-mode entry, the task has no
         * embedded content, the view is not a grouped task, neither the top activity nor the task
         * package is the mini-window package, the task is not in multi-window mode, and the
         * package is not flagged in parallelVersionMode.
         */
        fun isSupport(task: Task, taskView: TaskView): Boolean {
            val packageName = task.getPackageName() ?: ""
            // Falls back to the task's own package name when there is no top activity, then to "".
            val topActivitypkg = (task.topActivity?.packageName ?: task.getPackageName()) ?: ""
            val map = OplusTaskHeaderView.parallelVersionMode
            // A mapped value of null counts as false, so only an explicit true excludes the task.
            val isFourModePhoneModel = map.containsKey(packageName) && (map.getValue(packageName) ?: false)
            return (OplusTaskHeaderView.compatibleModeMap.containsKey(task.packageName)
                && !task.hasEmbedded
                && (taskView !is OplusGroupedTaskView)
                && !(OplusTaskHeaderView.miniWindowName == topActivitypkg || OplusTaskHeaderView.miniWindowName == packageName)
                && !OplusTaskShortcutsFactory.isMultiWindowMode(task) && !isFourModePhoneModel)
        }

        @JvmStatic
        fun showScaleChangeBtn(compatible: Int): Boolean? {
            return if (compatible == CompatibleModeEnum.CompatibleModeFullScreen.compatibleModeValue) {
                false
            } else if (compatible == CompatibleModeEnum.CompatibleModeSixteenNine.compatibleModeValue) {
                true
            } else if (compatible == CompatibleModeEnum.CompatibleModeFourThree.compatibleModeValue) {
                false
            } else null
        }
    }
}

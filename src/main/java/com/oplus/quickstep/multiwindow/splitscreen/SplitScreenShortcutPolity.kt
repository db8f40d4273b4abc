/*
 * Decides whether the recents split-screen shortcut is offered for a task and builds it when
 * asked. isSupport filters on the task's state first, then requires both the static
 * isSplitScreenAvailable check and the private isAvailable check to pass. The two checks test the
 * same conditions from partly different sources, so a change to one rule usually has to be made in
 * both. No state is kept: every call re-queries the restriction manager, the activity manager and
 * the split-screen provider.
 */
package com.oplus.quickstep.multiwindow.splitscreen

import android.os.customize.OplusCustomizeRestrictionManager
import android.view.Display
import com.android.common.util.ScreenUtils
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.popup.SystemShortcut
import com.android.quickstep.views.OplusGroupedTaskView
import com.android.quickstep.views.TaskView.TaskIdAttributeContainer
import com.android.systemui.shared.recents.model.Task
import com.android.systemui.shared.system.ActivityManagerWrapper
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.multiwindow.AbsMultiWindowShortcutPolicy
import com.oplus.quickstep.multiwindow.MultiWindowManager
import com.oplus.quickstep.shortcuts.OplusSplitScreenShortcut
import com.oplus.quickstep.views.OplusTaskHeaderView

class SplitScreenShortcutPolity : AbsMultiWindowShortcutPolicy() {
    override fun get(
        activity: BaseDraggingActivity,
        taskContainer: TaskIdAttributeContainer
    ): SystemShortcut<BaseDraggingActivity> {
        // Builds a new shortcut on each call; whether it should be offered is decided separately
        // by isSupport.
        return OplusSplitScreenShortcut(activity, taskContainer)
    }

    override fun isSupport(
        activity: BaseDraggingActivity,
        taskContainer: TaskIdAttributeContainer
    ): Boolean {
        val task = taskContainer.task
        if (task == null) {
            return false
        }
        // Grouped task views never get the shortcut, whatever the task's own flags are.
        if (taskContainer.taskView is OplusGroupedTaskView) {
            return false
        }
        // Non-dockable tasks fall through to false, so only dockable ones reach the checks below.
        if (task.isDockable) {
            if (ScreenUtils.isFoldScreenFolded()) {
                // On a folded device, the app whose package matches the header view's mini-window
                // name is excluded; when unfolded, this check is skipped.
                if (OplusTaskHeaderView.miniWindowName == task.key.packageName) {
                    return false
                }
            }
            // The static check runs first, and a false result returns before isAvailable queries
            // the system a second time.
            if (!isSplitScreenAvailable(activity, task.key)) {
                return false
            }
            return isAvailable(activity, taskContainer.task.key)
        }
        return false
    }

    private fun isAvailable(activity: BaseDraggingActivity, taskKey: Task.TaskKey): Boolean {
        val displayId = taskKey.displayId
        val isSupportSplitScreen =
            MultiWindowManager.getSplitScreenInfoProvider().isAppSupportSplitScreen(
                taskKey.baseIntent
            )
        // Defaults to not disabled: if the restriction manager throws anything, the failure is
        // only logged and this rule allows the shortcut.
        var dm = false
        try {
            dm = OplusCustomizeRestrictionManager.getInstance(activity).getSplitScreenDisable(null)
        } catch (e: Throwable) {
            LogUtils.w(
                "",
                TAG,
                "isAvailable(), getSplitScreenDisable e: $e"
            )
        }
        // Large display devices skip the top window zoom check.
        val isTopWindowZoom = if (ScreenUtils.isLargeDisplayDevice()) {
            false
        } else {
            ActivityManagerWrapper.getInstance().isTopWindowZoom
        }
        // Checks the launcher activity's display, not the task's displayId.
        val currentDisplayInSplitScreen = MultiWindowManager.isInSplitScreenMode(activity.displayId)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "",
                TAG, "isAvailable(), , isMultiWindowMode=${activity.deviceProfile.config()
                    .isMultiWindowMode}, displayId=$displayId, isSupportSplitScreen="
                        + "$isSupportSplitScreen, isSplitScreenDisable=$dm, "
                        + "isTopWindowZoom=$isTopWindowZoom, "
                        + "isInSplitScreenMode=$currentDisplayInSplitScreen"
            )
        }
        // All six conditions must hold. For example, a supported app on displayId 0 with the
        // launcher not in multi-window, no restriction, no top-window zoom and no split screen
        // yields true. The same task on displayId 2 yields false, because only INVALID_DISPLAY
        // (-1) and DEFAULT_DISPLAY (0) pass.
        return !activity.deviceProfile.config().isMultiWindowMode && (displayId == Display.INVALID_DISPLAY
                || displayId == Display.DEFAULT_DISPLAY)
                && isSupportSplitScreen
                && !dm
                && !isTopWindowZoom
                && !currentDisplayInSplitScreen
    }

    companion object {
        private const val TAG = "SplitScreenShortcutPolity"

        /**
         * Static form of the same rule set that needs no policy instance; it differs from
         * isAvailable in the three places noted below.
         */
        @JvmStatic
        fun isSplitScreenAvailable(
            activity: BaseDraggingActivity,
            taskKey: Task.TaskKey,
        ): Boolean {
            val displayId = taskKey.displayId
            val isSupportSplitScreen =
                MultiWindowManager.getSplitScreenInfoProvider().isAppSupportSplitScreen(
                    taskKey.baseIntent
                )
            var dm = false
            try {
                dm =
                    OplusCustomizeRestrictionManager.getInstance(activity).getSplitScreenDisable(
                        null
                    )
            } catch (e: NoSuchMethodError) {
                LogUtils.w(
                    "",
                    TAG,
                    "getSplitScreenDisable(), e=$e"
                )
            }

            // Read on every device, so on large-display devices this check can refuse where
            // isAvailable would not.
            val isTopWindowZoom = ActivityManagerWrapper.getInstance().isTopWindowZoom
            // Split-screen state comes from the activity itself rather than from
            // MultiWindowManager by display id.
            val currentDisplayInSplitScreen = activity.isInSplitScreenMode()
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    "",
                    TAG, "isAvailable: , isMultiWindowMode = ${activity.deviceProfile.config()
                        .isMultiWindowMode}, displayId = $displayId, isSupportSplitScreen = "
                            + "$isSupportSplitScreen, isSplitScreenDisable = $dm, "
                            + "isTopWindowZoom = $isTopWindowZoom, "
                            + "isInSplitScreenMode= $currentDisplayInSplitScreen"
                )
            }
            return !activity.deviceProfile.config().isMultiWindowMode && (displayId == Display.INVALID_DISPLAY
                    || displayId == Display.DEFAULT_DISPLAY)
                    && isSupportSplitScreen
                    && !dm
                    && !isTopWindowZoom
                    && !currentDisplayInSplitScreen
        }
    }
}

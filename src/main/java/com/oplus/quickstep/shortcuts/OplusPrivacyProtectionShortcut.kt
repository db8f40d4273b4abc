/*
 * Toggles content protection (hidden preview) for all tasks held by one recents task view. onClick
 * flips each task's isContentProtect flag, and for each task that actually changes,
 * onProtectStateChange writes the new state into OplusPrivacyManager's opened or closed data under
 * a per-user key and records a statistic. After the loop it updates the thumbnails and the
 * embedded ruler, saves the privacy data once and forces the recents model to reload. The label
 * always offers the opposite of isProtected, the state captured when the menu was built.
 */
package com.oplus.quickstep.shortcuts

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.R
import com.android.quickstep.RecentsModel
import com.android.quickstep.views.OplusTaskThumbnailViewImpl
import com.android.quickstep.views.TaskView.TaskIdAttributeContainer
import com.android.statistics.RecentStatisticsManager
import com.android.statistics.RecentStatisticsRecorder
import com.android.systemui.shared.recents.model.Task
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.privacy.OplusPrivacyManager

class OplusPrivacyProtectionShortcut(
    target: BaseDraggingActivity?,
    private val taskContainer: TaskIdAttributeContainer,
    private val isProtected: Boolean
) : RecentShortcut<BaseDraggingActivity>(
    R.drawable.ic_oplus_task_shortcut_hide_content,
    if (isProtected) R.string.oplus_privacy_show_preview else R.string.oplus_privacy_not_show_preview,
    target, taskContainer.getItemInfo(), taskContainer.getTaskView()
) {

    companion object {
        private const val TAG = "OplusPrivacyProtectionShortcut"
    }


    private fun onProtectStateChange(task: Task, newProtect: Boolean) {
        val key = OplusPrivacyManager.getKeyByUser(
            task.key.packageName, task.key.userId
        )
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, "onProtectStateChange: isContentProtect = " + task.isContentProtect +
                        ", key = " + key + ", newProtect = " + newProtect +
                        ", isAppSupportPaymentProtect = " + task.isAppSupportPaymentProtect +
                        ", isPaymentProtect = " + task.isPaymentProtect
            )
        }
        // Payment-protected tasks keep the choice in the closed data; turning protection off also
        // sets the opened entry to true when isContentProtectOpened already reports it for this
        // key.
        if (task.isPaymentProtect) {
            OplusPrivacyManager.getInstance().updateClosedContentProtectData(key, newProtect)
            if (!newProtect && OplusPrivacyManager.getInstance().isContentProtectOpened(key)) {
                OplusPrivacyManager.getInstance().updateOpenedContentProtectData(key, true)
            }
        } else {
            // Other tasks store the inverse in the opened data, so newProtect = true writes false;
            // apps that support payment protection also get newProtect in the closed data.
            OplusPrivacyManager.getInstance().updateOpenedContentProtectData(key, !newProtect)
            if (task.isAppSupportPaymentProtect) {
                OplusPrivacyManager.getInstance().updateClosedContentProtectData(key, newProtect)
            }
        }
        // The statistic value is 1 when protection is turned on and 0 when it is turned off.
        if (task.key != null) {
            if (task.key.packageName != null) {
                RecentStatisticsManager.getInstance().statContentProtectionStateChange(
                    task.key.packageName, if (newProtect) 1 else 0
                )
            }
        }
    }


    override fun onClick(view: View) {
        val taskView = taskContainer.getTaskView()
        // A view without a primary task does nothing, which also covers the getTask()!! used
        // further down.
        if (taskView.getTask() == null) {
            return
        }
        // Every task gets the negation of isProtected, so a menu built with isProtected = false
        // turns protection on.
        val newProtect = !isProtected
        val taskIds = taskView.getTaskIdAttributeContainers()
        // A task view may hold several containers; only tasks whose flag differs are changed, so
        // an already-matching task gets no manager write and no statistic.
        for (container in taskIds) {
            if (container != null) {
                val task = container.getTask()
                if (task != null && task.isContentProtect != newProtect) {
                    task.isContentProtect = newProtect
                    onProtectStateChange(task, newProtect)
                }
            }
        }
        val thumbnails = taskView.getThumbnails()
        for (thumbnail in thumbnails) {
            if (thumbnail != null) {
                // Only thumbnails of type OplusTaskThumbnailViewImpl are told about the new
                // protection state.
                if (thumbnail is OplusTaskThumbnailViewImpl) {
                    thumbnail.onContentProtectStateChanged(newProtect, true)
                }
            }
        }
        taskView.embeddedRuler.onClickProtectShortcut(taskView.getTask()!!, newProtect)
        // Saving happens once, after all per-task updates; the recents model is then forced to
        // reload its tasks.
        OplusPrivacyManager.getInstance().saveContentProtectData()
        RecentsModel.INSTANCE.get(mTarget).forceReloadedTasks()
        clearMenuView(false)
        // The operate-task record with code "6" is written only when protection is being turned
        // on.
        if (!isProtected) {
            RecentStatisticsRecorder.updateOperateTaskRecord(
                "6",
                RecentStatisticsRecorder.getPackageNameByTask(taskView.getTask())
            )
        }
    }

    /**
     * The label may wrap to several lines and ends with an ellipsis when truncated; freezesText
     * keeps its text across saved instance state, and it is marked selected without taking touch
     * focus.
     */
    override fun setIconAndLabelFor(labelView: TextView?) {
        super.setIconAndLabelFor(labelView)
        labelView?.let {
            it.ellipsize = TextUtils.TruncateAt.END
            it.freezesText = true
            it.isSingleLine = false
            it.isSelected = true
            it.isFocusableInTouchMode = false
        }
    }
}

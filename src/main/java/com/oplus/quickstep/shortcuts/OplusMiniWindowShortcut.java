/*
 * Adds a recents-menu entry that reopens the chosen task as a mini zoom window. It mirrors the
 * floating window shortcut step for step: a quick repeat click is dropped, the menu closes, and a
 * Launcher host returns to NORMAL. Then the task id and zoom launch flag 2 are handed to
 * OplusRecentsBackgroundExecutor. There runMiniWindowLaunch requests the compatibility toast from
 * OplusZoomWindowManager before starting the task from recents.
 */
package com.oplus.quickstep.shortcuts;

import android.app.ActivityTaskManager;
import android.os.Bundle;
import android.os.UserHandle;
import android.view.View;

import com.android.common.debug.LogUtils;
import com.android.launcher.R;
import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.quickstep.views.TaskView;
import com.android.systemui.shared.recents.model.Task;
import com.oplus.quickstep.utils.OplusRecentsBackgroundExecutor;
import com.oplus.quickstep.utils.OplusTaskUtils;
import com.oplus.zoomwindow.OplusZoomWindowManager;

public final class OplusMiniWindowShortcut extends RecentShortcut<BaseDraggingActivity> {
    public static final Companion Companion = new Companion();
    private static final String TAG = "OplusMiniWindowShortcut";
    /**
     * Held so the background launch can fetch the task again from the task view instead of relying
     * on what the menu was built with.
     */
    private final TaskView.TaskIdAttributeContainer taskContainer;

    public OplusMiniWindowShortcut(BaseDraggingActivity baseDraggingActivity, TaskView.TaskIdAttributeContainer taskIdAttributeContainer) {
        super(R.drawable.rapid_reaction_mini_win_icon, R.string.oplus_rapid_reach_float_window, baseDraggingActivity, taskIdAttributeContainer.getItemInfo(), taskIdAttributeContainer.getTaskView());
        this.taskContainer = taskIdAttributeContainer;
    }

    /**
     * Called off the main thread. A throw from the toast request, including a null task read from
     * the view, is caught and logged, so startActivityFromRecents is still attempted.
     */
    private static final void runMiniWindowLaunch(OplusMiniWindowShortcut oplusMiniWindowShortcut, int taskId, Bundle bundle) {
        try {
            OplusZoomWindowManager oplusZoomWindowManager = OplusZoomWindowManager.getInstance();
            Task task = oplusMiniWindowShortcut.taskContainer.getTaskView().getTask();
            oplusZoomWindowManager.handleShowCompatibilityToast(task.getTopComponent().flattenToShortString(), UserHandle.myUserId(), oplusMiniWindowShortcut.mTarget.getPackageName(), new Bundle(), 1);
        } catch (Throwable unused) {
            LogUtils.w(TAG, "handleShowCompatibilityToast error");
        }
        try {
            ActivityTaskManager.getService().startActivityFromRecents(taskId, bundle);
        } catch (Exception e) {
            LogUtils.w(TAG, "start mini floating window failed, exception: " + e);
        }
    }

    @Override
    public void onClick(View view) {
        if (OplusTaskUtils.INSTANCE.isQucikClick()) {
            LogUtils.d(TAG, "quick click the mini window menu");
            return;
        }
        LogUtils.d(TAG, "click the mini window menu");
        clearMenuView(false);
        // Unlike the floating shortcut, this return to NORMAL is animated.
        if (this.mTarget instanceof Launcher) {
            ((Launcher) this.mTarget).getStateManager().goToState(LauncherState.NORMAL, true);
        }
        // Nothing is launched in this case, but the menu was already cleared above.
        if (this.taskContainer.getTaskView().getTask() == null) {
            LogUtils.d(TAG, "task is null ,return");
            return;
        }
        Task task = this.taskContainer.getTaskView().getTask();
        int taskId = task.key.id;
        Bundle bundle = new Bundle();
        bundle.putInt("zoom_task_id", taskId);
        // Flag 2 selects the mini window launch, against 1 for the floating shortcut.
        bundle.putInt("android:activity.mZoomLaunchFlags", 2);
        OplusRecentsBackgroundExecutor.get().submit(() -> launchFromRecents(this, taskId, bundle));
    }

    // Entry point used by the background task to run the launch.
    public static void launchFromRecents(OplusMiniWindowShortcut shortcut, int taskId, Bundle bundle) {
        runMiniWindowLaunch(shortcut, taskId, bundle);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}

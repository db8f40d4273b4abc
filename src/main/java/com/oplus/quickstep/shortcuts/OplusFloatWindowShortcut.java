/*
 * Adds a recents-menu entry that reopens the chosen task as a floating zoom window. A click is
 * dropped if OplusTaskUtils reports a quick repeat click. Otherwise it closes the menu, returns a
 * Launcher host to its NORMAL state without animation, and builds launch options that carry the
 * task id and zoom launch flag 1. Those options go to OplusRecentsBackgroundExecutor, where
 * runFloatWindowLaunch first asks OplusZoomWindowManager to show a compatibility toast and then
 * starts the task from recents.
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

public final class OplusFloatWindowShortcut extends RecentShortcut<BaseDraggingActivity> {
    public static final Companion Companion = new Companion();
    private static final String TAG = "OplusFloatWindowShortcut";
    /**
     * Kept so the background launch can read the task view's current task again; the super
     * constructor only receives the item info and the view.
     */
    private final TaskView.TaskIdAttributeContainer taskContainer;

    public OplusFloatWindowShortcut(BaseDraggingActivity baseDraggingActivity, TaskView.TaskIdAttributeContainer taskIdAttributeContainer) {
        super(R.drawable.rapid_reaction_float_win_icon, R.string.oplus_rapid_reach_float_window, baseDraggingActivity, taskIdAttributeContainer.getItemInfo(), taskIdAttributeContainer.getTaskView());
        this.taskContainer = taskIdAttributeContainer;
    }

    /**
     * Runs on a background thread. The two steps are guarded separately, so a failure in the toast
     * step is only logged and the launch still goes ahead. That includes the task having left the
     * view since the click.
     */
    private static final void runFloatWindowLaunch(OplusFloatWindowShortcut oplusFloatWindowShortcut, int taskId, Bundle bundle) {
        try {
            OplusZoomWindowManager oplusZoomWindowManager = OplusZoomWindowManager.getInstance();
            Task task = oplusFloatWindowShortcut.taskContainer.getTaskView().getTask();
            oplusZoomWindowManager.handleShowCompatibilityToast(task.getTopComponent().flattenToShortString(), UserHandle.myUserId(), oplusFloatWindowShortcut.mTarget.getPackageName(), new Bundle(), 1);
        } catch (Throwable unused) {
            LogUtils.w(TAG, "handleShowCompatibilityToast error");
        }
        try {
            ActivityTaskManager.getService().startActivityFromRecents(taskId, bundle);
        } catch (Exception e) {
            LogUtils.w(TAG, "start floating window failed, exception: " + e);
        }
    }

    @Override
    public void onClick(View view) {
        if (OplusTaskUtils.INSTANCE.isQucikClick()) {
            LogUtils.d(TAG, "quick click the small window menu");
            return;
        }
        LogUtils.d(TAG, "click the small window menu");
        // The menu is dismissed before the task is checked, so it closes even when the click then
        // launches nothing.
        clearMenuView(false);
        if (this.mTarget instanceof Launcher) {
            ((Launcher) this.mTarget).getStateManager().goToState(LauncherState.NORMAL, false);
        }
        // With no task there is no id to launch; the menu and launcher state have already been
        // reset by this point.
        if (this.taskContainer.getTaskView().getTask() == null) {
            return;
        }
        Task task = this.taskContainer.getTaskView().getTask();
        int taskId = task.key.id;
        Bundle bundle = new Bundle();
        bundle.putInt("zoom_task_id", taskId);
        // Flag 1 selects the floating launch; the mini window shortcut sends 2 with otherwise
        // identical options.
        bundle.putInt("android:activity.mZoomLaunchFlags", 1);
        OplusRecentsBackgroundExecutor.get().submit(() -> launchFromRecents(this, taskId, bundle));
    }

    // Entry point used by the background task to run the launch.
    public static void launchFromRecents(OplusFloatWindowShortcut shortcut, int taskId, Bundle bundle) {
        runFloatWindowLaunch(shortcut, taskId, bundle);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}

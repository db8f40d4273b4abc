/*
 * Forwards launcher lifecycle callbacks to static calls on TaskbarLauncherStateController and
 * OplusTaskbarStashController, passing fixed integer values with two boolean flags. Pause defers
 * its update by posting it to the main executor, while resume, stop, focus gain and a successful
 * app launch call updateState directly. Stop and focus gain each make two updateState calls plus
 * checkTaskbarAndLauncherState, but in opposite order. No instance state is kept.
 */
package com.android.launcher3.taskbar;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.android.launcher.ILauncherLifecycleObserver;
import com.android.launcher3.model.data.ItemInfo;
import com.oplus.basecommon.thread.Executors;

class TaskbarLauncherStateController$5 implements ILauncherLifecycleObserver {
    public TaskbarLauncherStateController$5() {}

    public static void runPausedUpdate() {
        updateStateAfterPause();
    }

    @Override
    public void onPause(@NonNull LifecycleOwner lifecycleOwner) {
        // The update is posted as a separate task to MAIN_EXECUTOR rather than run inside this
        // callback.
        Executors.MAIN_EXECUTOR.post(new Runnable() {
            @Override
            public final void run() {
                runPausedUpdate();
            }
        });
    }

    private static void updateStateAfterPause() {
        TaskbarLauncherStateController.updateState(16777216, false, false);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner lifecycleOwner) {
        TaskbarLauncherStateController.updateState(Integer.MIN_VALUE, false, false);
    }

    @Override
    public void onStart(@NonNull LifecycleOwner lifecycleOwner) {
        OplusTaskbarStashController.updateTaskbarHiddenStateWithRunningTask();
    }

    @Override
    public void onStop(@NonNull LifecycleOwner lifecycleOwner) {
        TaskbarLauncherStateController.updateState(Integer.MIN_VALUE, false, false);
        // Same value that onPause and focus gain pass as 16777216's companion, here with the third
        // flag set to true.
        TaskbarLauncherStateController.updateState(33554432, false, true);
        TaskbarLauncherStateController.checkTaskbarAndLauncherState(lifecycleOwner);
    }

    @Override
    public void onWindowFocusChanged(@NonNull LifecycleOwner lifecycleOwner, boolean hasFocus) {
        if (hasFocus) {
            // The state check runs before the two updates here, whereas onStop runs it after them.
            TaskbarLauncherStateController.checkTaskbarAndLauncherState(lifecycleOwner);
            TaskbarLauncherStateController.updateState(16777216, false, false);
            TaskbarLauncherStateController.updateState(33554432, false, true);
        }
    }

    @Override
    public void onPostStartActivitySafely(boolean success, View view, Intent intent, ItemInfo itemInfo) {
        // Proceeds only for a successful launch whose target package equals the zoom-window
        // package and when a controller exists; a null itemInfo or no zoom package skips it.
        if (success && TaskbarUtils.INSTANCE.getZoomWindowPkg() != null && itemInfo != null && TaskbarUtils.INSTANCE.getZoomWindowPkg().equals(itemInfo.getTargetPackage()) && TaskbarUtils.getTaskbarLauncherStateController() != null) {
            // Only call in this observer that passes true as the second argument.
            TaskbarLauncherStateController.updateState(Integer.MIN_VALUE, true, false);
        }
    }
}

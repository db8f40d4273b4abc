/*
 * Static helpers for recent tasks that read a task's title and launch component and close system
 * windows from a helper thread.
 */
package com.android.quickstep;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import androidx.annotation.Nullable;

import com.android.launcher3.util.ComponentKey;
import com.android.launcher3.util.Executors;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ActivityManagerWrapper;

/**
 * Helpers about recent tasks.
 */
public final class TaskUtils {

    private TaskUtils() { }

    /** The title of the task's activity, or an empty string. */
    public static CharSequence getTitle(Context context, Task task) {
        PackageManager pm = context.getPackageManager();
        // A task with no base intent or no component gets an empty title.
        ComponentName component = task.key.baseIntent == null ? null
                : task.key.baseIntent.getComponent();
        if (component == null) {
            return "";
        }
        try {
            // Flags 0 asks for the plain activity info; a missing package also gives an empty
            // title.
            ActivityInfo info = pm.getActivityInfo(component, 0);
            return info.loadLabel(pm);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The component the task was started with, for the user of the task. */
    public static ComponentKey getLaunchComponentKeyForTask(Task.TaskKey taskKey) {
        ComponentName cn = taskKey.baseIntent == null ? null : taskKey.baseIntent.getComponent();
        // The component may be null here when the task has no base intent.
        return new ComponentKey(cn, android.os.UserHandle.of(taskKey.userId));
    }

    /** Asks the system to close its dialogs and shades, off the main thread. */
    public static void closeSystemWindowsAsync(String reason) {
        closeSystemWindowsAsync(reason, false);
    }

    public static void closeSystemWindowsAsync(String reason, boolean flexible) {
        // Runs on the UI helper executor, so the caller does not block on the system call.
        Executors.UI_HELPER_EXECUTOR.execute(
                () -> ActivityManagerWrapper.getInstance().closeSystemWindows(reason));
    }
}

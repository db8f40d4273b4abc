// Stand-in for the window manager shell's com.android.wm.shell.ShellTaskOrganizer (system UI):
// tells listeners of the tasks that appear, change and vanish.
package com.android.wm.shell;

import android.app.ActivityManager;
import android.view.SurfaceControl;

import java.util.ArrayList;
import java.util.List;

public class ShellTaskOrganizer {
    /** Hears of the tasks it is given. */
    public interface TaskListener {
        default void onTaskAppeared(ActivityManager.RunningTaskInfo taskInfo, SurfaceControl leash) {
        }

        default void onTaskInfoChanged(ActivityManager.RunningTaskInfo taskInfo) {
        }

        default void onTaskVanished(ActivityManager.RunningTaskInfo taskInfo) {
        }
    }

    /** The display's root tasks of the activity types; this stand-in organizes no tasks. */
    public List<ActivityManager.RunningTaskInfo> getRootTasks(int displayId, int[] activityTypes) {
        return new ArrayList<>();
    }
}

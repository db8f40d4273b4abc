// Stand-in for the window manager shell's GroupedTaskInfo: one entry of the recent tasks list, a
// single task or a split pair with its bounds.
package com.android.wm.shell.shared;

import android.app.ActivityManager;

import com.android.wm.shell.shared.split.SplitBounds;

public class GroupedTaskInfo {
    public final ActivityManager.RecentTaskInfo taskInfo1;
    public final ActivityManager.RecentTaskInfo taskInfo2;
    public final SplitBounds splitBounds;

    public GroupedTaskInfo(ActivityManager.RecentTaskInfo task1,
            ActivityManager.RecentTaskInfo task2, SplitBounds splitBounds) {
        this.taskInfo1 = task1;
        this.taskInfo2 = task2;
        this.splitBounds = splitBounds;
    }

    public static GroupedTaskInfo forSingleTask(ActivityManager.RecentTaskInfo task) {
        return new GroupedTaskInfo(task, null, null);
    }

    public boolean isSplit() {
        return taskInfo2 != null;
    }
}

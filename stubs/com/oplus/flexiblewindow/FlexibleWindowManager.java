// Stand-in for the phone maker's system service client com.oplus.flexiblewindow.FlexibleWindowManager
// (flexible and pocket-studio windows). This host has no such windows: no task is in one.
package com.oplus.flexiblewindow;

import android.app.ActivityManager;
import android.app.TaskInfo;
import android.content.Context;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class FlexibleWindowManager {
    private static final FlexibleWindowManager sInstance = new FlexibleWindowManager();

    public interface IFullscreenDragAnimationCallback {
    }

    public static FlexibleWindowManager getInstance() {
        return sInstance;
    }

    public boolean isPocketStudioMultiWindowSupported(TaskInfo taskInfo) {
        return false;
    }

    public int getFlexibleWindowState(TaskInfo taskInfo) {
        return 0;
    }

    public boolean isSupportPocketStudio(Context context) {
        return false;
    }

    public boolean isInPocketStudio(int displayId) {
        return false;
    }

    public boolean isMinimizedPocketStudio(int displayId) {
        return false;
    }

    /** The tasks embedded in a container task: none here. */
    public List<ActivityManager.RecentTaskInfo> getRecentEmbeddedTasksForContainer(int containerTaskId) {
        return new ArrayList<>();
    }

    /** Starts the recent task in a flexible window; this host can't, so false. */
    public boolean startFlexibleWindowForRecentTasks(int taskId, Rect bounds) {
        return false;
    }
}

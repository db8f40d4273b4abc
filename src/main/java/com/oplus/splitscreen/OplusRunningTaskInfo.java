/*
 * Holds one flag telling whether a task supports split-screen multi-window, either set directly or
 * copied from a TaskInfo.
 */
package com.oplus.splitscreen;

import android.app.ActivityManager;
import android.app.TaskInfo;

public class OplusRunningTaskInfo {
    private boolean mSupportsSplitScreenMultiWindow;

    public OplusRunningTaskInfo() {
    }

    public OplusRunningTaskInfo(ActivityManager.RunningTaskInfo runningTaskInfo) {
    }

    public boolean getIsSupportSplitScreenMultiWindow() {
        return this.mSupportsSplitScreenMultiWindow;
    }

    public void setIsSupportSplitScreenMultiWindow(boolean cando) {
        this.mSupportsSplitScreenMultiWindow = cando;
    }

    /**
     * Reads supportsMultiWindow from the task, so a null taskInfo throws NullPointerException.
     */
    public void updateFrom(TaskInfo taskInfo) {
        this.mSupportsSplitScreenMultiWindow = taskInfo.supportsMultiWindow;
    }
}

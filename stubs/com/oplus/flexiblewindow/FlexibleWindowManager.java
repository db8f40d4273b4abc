// Stand-in for the phone maker's system service client com.oplus.flexiblewindow.FlexibleWindowManager
// (flexible and pocket-studio windows). This host has no such windows: no task is in one.
package com.oplus.flexiblewindow;

import android.app.TaskInfo;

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
}

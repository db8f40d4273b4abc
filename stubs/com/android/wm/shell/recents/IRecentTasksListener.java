// Stand-in for the window manager shell's binder interface IRecentTasksListener: told when the
// recent tasks or the running tasks change.
package com.android.wm.shell.recents;

import android.app.ActivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.android.wm.shell.shared.GroupedTaskInfo;

public interface IRecentTasksListener extends IInterface {
    void onRecentTasksChanged();

    void onRunningTaskAppeared(ActivityManager.RunningTaskInfo taskInfo);

    void onRunningTaskVanished(ActivityManager.RunningTaskInfo taskInfo);

    void onRunningTaskChanged(ActivityManager.RunningTaskInfo taskInfo);

    void onTaskMovedToFront(GroupedTaskInfo taskToFront);

    void onTaskInfoChanged(ActivityManager.RunningTaskInfo taskInfo);

    void onVisibleTasksChanged(GroupedTaskInfo[] visibleTasks);

    /**
     * Without an onTransact override, calls from another process never reach these methods, unlike
     * an AIDL-generated stub.
     */
    abstract class Stub extends Binder implements IRecentTasksListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

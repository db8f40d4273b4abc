package com.android.launcher3.taskbar.allapps;

public class TaskbarAllAppsViewController {
    public TaskbarAllAppsViewController(Object p0, Object p1, Object p2, Object p3) {
    }

}

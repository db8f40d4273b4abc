package com.android.launcher3.taskbar.allapps;

public class TaskbarAllAppsContext {
    public TaskbarAllAppsContext(Object p0, Object p1, Object p2) {
    }

}

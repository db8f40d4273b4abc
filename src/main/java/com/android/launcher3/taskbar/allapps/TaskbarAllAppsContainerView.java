package com.android.launcher3.taskbar.allapps;

public class TaskbarAllAppsContainerView {
    public TaskbarAllAppsContainerView(Object p0, Object p1, Object p2) {
    }

}

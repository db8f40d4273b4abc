package com.android.launcher3.taskbar.allapps;

public class TaskbarAllAppsSlideInView {
    public TaskbarAllAppsSlideInView(Object p0, Object p1, Object p2) {
    }

}

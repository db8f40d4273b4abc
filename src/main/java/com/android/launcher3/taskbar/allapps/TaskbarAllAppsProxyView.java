package com.android.launcher3.taskbar.allapps;

public class TaskbarAllAppsProxyView {
    public TaskbarAllAppsProxyView(Object p0) {
    }

}

package com.android.launcher3.taskbar.allapps;

public class TaskbarAllAppsController {
    public TaskbarAllAppsController(Object p0) {
    }

}

package com.android.launcher3.taskbar;

public class TaskbarManager {
    public TaskbarManager(Object p0) {
    }

}

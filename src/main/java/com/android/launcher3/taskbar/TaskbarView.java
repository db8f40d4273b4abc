package com.android.launcher3.taskbar;

public class TaskbarView {
    public TaskbarView(Object p0, Object p1) {
    }

}

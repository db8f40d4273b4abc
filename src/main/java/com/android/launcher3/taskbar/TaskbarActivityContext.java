package com.android.launcher3.taskbar;

public class TaskbarActivityContext {
    public TaskbarActivityContext(Object p0, Object p1, Object p2, Object p3, Object p4) {
    }

}

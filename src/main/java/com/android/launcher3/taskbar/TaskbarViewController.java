package com.android.launcher3.taskbar;

public class TaskbarViewController {
    public TaskbarViewController(Object p0, Object p1) {
    }

    public static class TaskbarViewCallbacks {
    }

}

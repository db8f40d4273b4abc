package com.android.launcher3.taskbar;

public class TaskbarDragController {
    public TaskbarDragController(Object p0) {
    }

}

package com.android.launcher3.taskbar;

public class TaskbarStashController {
    public TaskbarStashController(Object p0) {
    }

}

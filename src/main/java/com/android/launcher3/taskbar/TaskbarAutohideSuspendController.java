package com.android.launcher3.taskbar;

public class TaskbarAutohideSuspendController {
    public TaskbarAutohideSuspendController(Object p0) {
    }

}

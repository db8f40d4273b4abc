package com.android.launcher3.taskbar.allapps;

public class TaskbarAllAppsDragLayer {
    public TaskbarAllAppsDragLayer(Object p0) {
    }

}

package com.android.launcher3.taskbar;

public class TaskbarDragLayerController {
    public TaskbarDragLayerController(Object p0, Object p1) {
    }

    public static class TaskbarDragLayerCallbacks {
    }

}

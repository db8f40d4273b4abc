package com.android.launcher3.taskbar;

import com.android.launcher3.dragndrop.DragController;

/** Drags of taskbar icons inside a taskbar window; the window is told when a drag starts and ends. */
public class TaskbarDragController extends DragController<BaseTaskbarContext> {

    private TaskbarControllers mControllers;

    public TaskbarDragController(BaseTaskbarContext activity) {
        super(activity);
    }

    public void init(TaskbarControllers controllers) {
        mControllers = controllers;
    }

    /** Whether a drag is running that the system carries (to another window). */
    public boolean isSystemDragInProgress() {
        return isDragging() && mDragDriver instanceof com.android.launcher3.dragndrop.DragDriver.SystemDragDriver;
    }
}

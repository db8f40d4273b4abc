/*
 * Base hooks the taskbar asks of the UI beneath it. init stores the shared controllers and
 * onDestroy clears them, so subclasses must not read mControllers after destruction. Over plain
 * apps, stashing and touch are always allowed.
 */
package com.android.launcher3.taskbar;

/**
 * What the taskbar needs from the UI it is shown over (the launcher, recents, desktop); this base
 * is the taskbar over plain apps.
 */
public class TaskbarUIController {

    protected TaskbarControllers mControllers;

    public void init(TaskbarControllers controllers) {
        mControllers = controllers;
    }

    public void onDestroy() {
        mControllers = null;
    }

    /** Whether the taskbar may shrink into its handle over this UI. */
    public boolean supportsVisualStashing() {
        return true;
    }

    public boolean isTaskbarTouchable() {
        return true;
    }
}

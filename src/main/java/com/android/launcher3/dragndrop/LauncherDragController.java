package com.android.launcher3.dragndrop;

import com.android.launcher3.Launcher;

/** Drag controller of the launcher activity. */
public abstract class LauncherDragController extends DragController<Launcher> {

    public LauncherDragController(Launcher launcher) {
        super(launcher);
    }
}

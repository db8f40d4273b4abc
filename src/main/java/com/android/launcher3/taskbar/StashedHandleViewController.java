package com.android.launcher3.taskbar;

public class StashedHandleViewController {
    public StashedHandleViewController(Object p0, Object p1) {
    }

}

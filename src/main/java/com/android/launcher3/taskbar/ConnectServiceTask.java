package com.android.launcher3.taskbar;

public class ConnectServiceTask {
    public ConnectServiceTask(Object p0, int p1) {
    }

}

package com.android.launcher3.taskbar;

public class StatePropertyHolder {
    public StatePropertyHolder(Object p0) {
    }

    public StatePropertyHolder(Object p0, Object p1) {
    }

    public StatePropertyHolder(Object p0, Object p1, Object p2) {
    }

    public StatePropertyHolder(Object p0, Object p1, Object p2, Object p3) {
    }

    public StatePropertyHolder(Object p0, Object p1, Object p2, Object p3, float p4) {
    }

}

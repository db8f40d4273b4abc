package com.android.exceptionmonitor.util;

public class DelayedIndicatorTask {
    public DelayedIndicatorTask(Object p0, int p1) {
    }

}

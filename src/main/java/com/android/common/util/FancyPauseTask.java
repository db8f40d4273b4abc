package com.android.common.util;

public class FancyPauseTask {
    public FancyPauseTask(Object p0, int p1) {
    }

}

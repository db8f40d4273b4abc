package com.android.common.util;

public class FancyResumeTask {
    public FancyResumeTask(Object p0, int p1) {
    }

}

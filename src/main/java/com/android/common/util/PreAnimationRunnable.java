package com.android.common.util;

public class PreAnimationRunnable {
    public PreAnimationRunnable(Object p0, int p1) {
    }

}

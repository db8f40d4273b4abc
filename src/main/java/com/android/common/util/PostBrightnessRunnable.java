package com.android.common.util;

public class PostBrightnessRunnable {
    public PostBrightnessRunnable(Object p0, int p1) {
    }

}

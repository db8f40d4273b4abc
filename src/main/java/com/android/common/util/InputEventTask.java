package com.android.common.util;

public class InputEventTask {
    public InputEventTask(Object p0, int p1) {
    }

}

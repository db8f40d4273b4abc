package com.android.common.util;

public class PendingCallbackRunnable {
    public PendingCallbackRunnable(Object p0, int p1) {
    }

}

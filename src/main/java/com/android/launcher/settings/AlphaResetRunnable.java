package com.android.launcher.settings;

public class AlphaResetRunnable {
    public AlphaResetRunnable(Object p0, int p1) {
    }

}

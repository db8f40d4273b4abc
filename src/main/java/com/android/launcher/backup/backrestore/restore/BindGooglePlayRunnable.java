package com.android.launcher.backup.backrestore.restore;

public class BindGooglePlayRunnable {
    public BindGooglePlayRunnable(Object p0, int p1) {
    }

}

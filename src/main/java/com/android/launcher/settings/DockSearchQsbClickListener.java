package com.android.launcher.settings;

public class DockSearchQsbClickListener {
    public DockSearchQsbClickListener(Object p0) {
    }

}

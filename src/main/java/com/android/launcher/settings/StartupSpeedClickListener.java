package com.android.launcher.settings;

public class StartupSpeedClickListener {
    public StartupSpeedClickListener(Object p0) {
    }

}

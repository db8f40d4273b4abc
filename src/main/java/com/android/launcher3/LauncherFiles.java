/*
 * Keeps the names of the launcher database and its two preference files in one place; the
 * protected constructor still allows subclasses.
 */
package com.android.launcher3;

/** Central list of files the Launcher writes to the application data directory. */
public class LauncherFiles {

    public static final String LAUNCHER_DB = "launcher.db";
    public static final String SHARED_PREFERENCES_KEY = "com.android.launcher3.prefs";
    public static final String DEVICE_PREFERENCES_KEY = "com.android.launcher3.device.prefs";

    protected LauncherFiles() {
    }
}

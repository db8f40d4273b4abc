/*
 * Holds one process-wide string behind class-synchronized accessors, so every thread reads the
 * last value set.
 */
package com.android.launcher2.custom;

/**
 * The package name of a pending launcher switch, kept while the new launcher is being installed;
 * empty or null when none is pending.
 */
public class CustomLauncherPrefs {

    /**
     * Starts empty, which means no switch is pending.
     */
    private static String sUpdateName = "";

    public static synchronized String getUpdateName() {
        return sUpdateName;
    }

    public static synchronized void setUpdateName(String name) {
        sUpdateName = name;
    }
}

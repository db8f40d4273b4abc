package com.android.launcher3.views;

/** A context that can start the apps the launcher shows (activity or taskbar window). */
public interface AppLauncher extends ActivityContext {
}

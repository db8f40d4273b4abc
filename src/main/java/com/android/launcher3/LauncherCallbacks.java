package com.android.launcher3;

/** Callbacks a launcher extension receives from the launcher activity. */
public interface LauncherCallbacks {
}

package com.android.launcher3;

/** Callbacks a launcher extension receives from the launcher activity. */
public interface LauncherCallbacks {
    /** Writes the extension's state to the launcher's dump. */
    void dump(String prefix, java.io.FileDescriptor fd, java.io.PrintWriter w, String[] args);
}

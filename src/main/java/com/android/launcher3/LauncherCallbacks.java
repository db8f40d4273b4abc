package com.android.launcher3;

/** Callbacks a launcher extension receives from the launcher activity. */
public interface LauncherCallbacks {
    /** The launcher activity is created. */
    void onCreate(android.os.Bundle savedInstanceState);

    /** The home intent reached the launcher (again, when it was already on the home screen). */
    void onHomeIntent(boolean alreadyOnHome);

    /** Writes the extension's state to the launcher's dump. */
    void dump(String prefix, java.io.FileDescriptor fd, java.io.PrintWriter w, String[] args);

    /** Starts the extension's search; false when it has none. */
    boolean startSearch(String initialQuery, boolean selectInitialQuery, android.os.Bundle appSearchData);
}

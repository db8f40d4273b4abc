/*
 * Shared workspace constants: a log tag, the ids of the two extra empty screens, those two ids
 * gathered into one set, and the first screen's id.
 */
package com.android.launcher3;

/** Places items on the workspace pages and the hotseat. */
public interface WorkspaceLayoutManager {

    String TAG = "Launcher.Workspace";

    int EXTRA_EMPTY_SCREEN_ID = -201;
    int EXTRA_EMPTY_SCREEN_SECOND_ID = -200;
    com.android.launcher3.util.IntSet EXTRA_EMPTY_SCREEN_IDS =
            com.android.launcher3.util.IntSet.wrap(EXTRA_EMPTY_SCREEN_SECOND_ID, EXTRA_EMPTY_SCREEN_ID);
    int FIRST_SCREEN_ID = 0;
}

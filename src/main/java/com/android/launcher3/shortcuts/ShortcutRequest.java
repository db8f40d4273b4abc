package com.android.launcher3.shortcuts;

import android.content.Context;
import android.content.pm.LauncherApps;
import android.os.UserHandle;

/** Utility class to streamline Shortcut query. */
public class ShortcutRequest {

    public static final int ALL = LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC
            | LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST;
    public static final int PUBLISHED = LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC
            | LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST;
    public static final int PINNED = LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED;

    private final LauncherApps.ShortcutQuery mQuery = new LauncherApps.ShortcutQuery();
    private final Context mContext;
    private final UserHandle mUserHandle;

    public ShortcutRequest(Context context, UserHandle userHandle) {
        mContext = context;
        mUserHandle = userHandle;
    }
}

/*
 * Builds one LauncherApps.ShortcutQuery through chained calls and runs it for a fixed user, with
 * flags chosen for each query call. ALL, PUBLISHED and PINNED are the usual flag sets. The query
 * object is kept and changed in place, so reusing a request keeps its earlier package, activity
 * and id settings.
 */
package com.android.launcher3.shortcuts;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.UserHandle;

import java.util.Collections;
import java.util.List;

/** Utility class to streamline Shortcut query. */
public class ShortcutRequest {

    public static final int ALL = LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC
            | LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST
            | LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED;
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

    public ShortcutRequest forPackage(String packageName) {
        return forPackage(packageName, (List<String>) null);
    }

    public ShortcutRequest forPackage(String packageName, String... shortcutIds) {
        // Arrays.asList wraps the varargs, so calling with no ids gives an empty list rather than
        // null.
        return forPackage(packageName, java.util.Arrays.asList(shortcutIds));
    }

    public ShortcutRequest forPackage(String packageName, List<String> shortcutIds) {
        // A null package leaves the query untouched, including any ids set before.
        if (packageName != null) {
            mQuery.setPackage(packageName);
            mQuery.setShortcutIds(shortcutIds);
        }
        return this;
    }

    public ShortcutRequest withContainer(ComponentName activity) {
        if (activity != null) {
            // Setting the container also sets its package and overrides a package set earlier by
            // forPackage.
            mQuery.setPackage(activity.getPackageName());
            mQuery.setActivity(activity);
        }
        return this;
    }

    /** Runs the query with the given flags; an empty list when the call fails. */
    public List<ShortcutInfo> query(int flags) {
        // Only the flags change between calls, so the same request can run with different flag
        // sets.
        mQuery.setQueryFlags(flags);
        try {
            // LauncherApps is looked up again on every query.
            List<ShortcutInfo> result = mContext.getSystemService(LauncherApps.class)
                    .getShortcuts(mQuery, mUserHandle);
            return result == null ? Collections.emptyList() : result;
        } catch (SecurityException | IllegalStateException e) {
            // A failing system call gives the same empty list as having no shortcuts.
            return Collections.emptyList();
        }
    }
}

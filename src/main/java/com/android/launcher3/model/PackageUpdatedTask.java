/*
 * Turns a package event for one user into model changes. For add and update, each launcher
 * activity of the named packages that the apps list does not have yet gets a new AppInfo. For
 * remove and unavailable, the packages leave the apps list and their workspace items are deleted
 * and unbound. Every op ends with bindApplicationsIfNeeded.
 */
package com.android.launcher3.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.os.UserHandle;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Applies a change of packages (added, updated, removed, suspended...) to the model and binds it.
 */
public class PackageUpdatedTask extends BaseModelUpdateTask {

    private static final String TAG = "PackageUpdatedTask";

    /**
     * Op codes for mOp; execute acts only on OP_ADD, OP_UPDATE, OP_REMOVE and OP_UNAVAILABLE, and
     * any other op only reaches bindApplicationsIfNeeded.
     */
    public static final int OP_NONE = 0;
    public static final int OP_ADD = 1;
    public static final int OP_UPDATE = 2;
    public static final int OP_REMOVE = 3; // uninstalled
    public static final int OP_UNAVAILABLE = 4; // external media unmounted
    public static final int OP_SUSPEND = 5; // package suspended
    public static final int OP_UNSUSPEND = 6; // package unsuspended
    public static final int OP_USER_AVAILABILITY_CHANGE = 7; // user available/unavailable
    public static final int OP_HIDE_CLEAR_CACHE = 8; // a hidden app was cleared
    public static final int OP_ADD_GREEN_POINT_APPS = 9; // apps marked as newly updated
    public static final int OP_REMOVE_GREEN_POINT_APPS = 10; // new-update marks removed

    protected final int mOp;
    protected final UserHandle mUser;
    protected final String[] mPackages;

    /**
     * Packages arrive as varargs; with none given the loops do nothing and only the final bind
     * runs.
     */
    public PackageUpdatedTask(int op, UserHandle user, String... packages) {
        mOp = op;
        mUser = user;
        mPackages = packages;
    }

    @Override
    public void execute(LauncherAppState app, BgDataModel dataModel, AllAppsList appsList) {
        final Context context = app.getContext();
        switch (mOp) {
            case OP_ADD:
            case OP_UPDATE: {
                LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
                for (String pkg : mPackages) {
                    for (LauncherActivityInfo info : launcherApps.getActivityList(pkg, mUser)) {
                        // Only components missing from the list are added, so existing entries
                        // keep their title: if a package has activities A and B and A is already
                        // listed, only B is added.
                        if (appsList.findAppInfo(info.getComponentName(), mUser) == null) {
                            com.android.launcher3.model.data.AppInfo appInfo =
                                    new com.android.launcher3.model.data.AppInfo();
                            appInfo.componentName = info.getComponentName();
                            appInfo.user = mUser;
                            appInfo.title = info.getLabel();
                            appsList.add(appInfo, info);
                        }
                    }
                }
                break;
            }
            case OP_REMOVE:
            case OP_UNAVAILABLE: {
                ArrayList<String> removed = new ArrayList<>();
                for (String pkg : mPackages) {
                    appsList.removePackage(pkg, mUser);
                    removed.add(pkg);
                }
                // The set drops package names given twice before matching the items of these
                // packages for mUser.
                java.util.HashSet<String> set = new java.util.HashSet<>(removed);
                deleteAndBindComponentsRemoved(
                        com.android.launcher3.util.ItemInfoMatcher.ofPackages(set, mUser),
                        "removed because the package was removed or is unavailable");
                break;
            }
            default:
                break;
        }
        bindApplicationsIfNeeded();
    }

    /**
     * Points the item's intent at the package's launch activity; false when the package has
     * none.
     */
    protected boolean updateWorkspaceItemIntent(Context context, WorkspaceItemInfo si,
            String packageName) {
        // The launch intent is null when the package offers none, and the item is then left
        // unchanged.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        si.intent = intent;
        return true;
    }
}

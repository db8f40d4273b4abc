// Stand-in for the system UI shared library's PackageManagerWrapper: the package manager calls
// the launcher makes without a context of its own.
package com.android.systemui.shared.system;

import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Queries the current application's PackageManager; without an application each query gives null.
 */
public class PackageManagerWrapper {
    private static final PackageManagerWrapper sInstance = new PackageManagerWrapper();

    public static PackageManagerWrapper getInstance() {
        return sInstance;
    }

    private PackageManager pm() {
        Context app = ActivityThread.currentApplication();
        return app == null ? null : app.getPackageManager();
    }

    /** The activity's info for [userId], or null when it is not installed. */
    public ActivityInfo getActivityInfo(ComponentName componentName, int userId) {
        PackageManager pm = pm();
        if (pm == null || componentName == null) {
            return null;
        }
        try {
            // userId is ignored here and the calling user is asked, unlike system UI's wrapper,
            // which queries the system package manager for that user.
            return pm.getActivityInfo(componentName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Fills [allHomeCandidates] with every home activity and returns the default one, or null when
     * none is chosen.
     */
    public ComponentName getHomeActivities(List<ResolveInfo> allHomeCandidates) {
        PackageManager pm = pm();
        if (pm == null) {
            return null;
        }
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        allHomeCandidates.addAll(pm.queryIntentActivities(home, 0));
        ResolveInfo def = pm.resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        if (def == null || def.activityInfo == null) {
            return null;
        }
        return new ComponentName(def.activityInfo.packageName, def.activityInfo.name);
    }
}

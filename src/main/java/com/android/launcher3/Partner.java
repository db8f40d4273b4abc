/*
 * Finds, at most once per process, a system app that receives the partner customization broadcast,
 * and wraps its package name and loaded resources so callers can ask whether it ships a default
 * layout. get() is synchronized on the class and caches its answer in static fields. Every later
 * call returns the same instance, or null when none qualified, without querying the package
 * manager again.
 */
package com.android.launcher3;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.util.Log;

import java.util.List;

/**
 * A partner customization package: a system app answering the partner customization broadcast,
 * whose resources may hold a default home screen layout.
 */
public class Partner {

    private static final String TAG = "Launcher.Partner";
    /** The broadcast action a partner customization package answers. */
    public static final String ACTION_PARTNER_CUSTOMIZATION =
            "com.android.launcher3.action.PARTNER_CUSTOMIZATION";
    public static final String RES_DEFAULT_LAYOUT = "partner_default_layout";

    private static boolean sSearched = false;
    private static Partner sPartner;

    private final String mPackageName;
    private final Resources mResources;

    private Partner(String packageName, Resources res) {
        mPackageName = packageName;
        mResources = res;
    }

    /** The partner package of the device, or null when there is none; searched once. */
    public static synchronized Partner get(PackageManager pm) {
        if (!sSearched) {
            // Set before the query, so a search that finds nothing is never repeated and null
            // stays the cached answer.
            sSearched = true;
            List<ResolveInfo> receivers =
                    pm.queryBroadcastReceivers(new Intent(ACTION_PARTNER_CUSTOMIZATION), 0);
            if (receivers != null) {
                for (ResolveInfo info : receivers) {
                    if (info.activityInfo == null) continue;
                    ApplicationInfo app = info.activityInfo.applicationInfo;
                    // Receivers without application info or without the system flag are passed
                    // over; the first whose resources load becomes the partner and ends the loop.
                    if (app == null || (app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) continue;
                    try {
                        Resources res = pm.getResourcesForApplication(app);
                        sPartner = new Partner(app.packageName, res);
                        break;
                    } catch (PackageManager.NameNotFoundException e) {
                        // A package whose resources can't be loaded is logged, and the search goes
                        // on to the next receiver.
                        Log.w(TAG, "Failed to find resources for " + app.packageName);
                    }
                }
            }
        }
        return sPartner;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public Resources getResources() {
        return mResources;
    }

    /** Whether the partner resources hold a default layout xml. */
    public boolean hasDefaultLayout() {
        // getIdentifier yields 0 when the package has no xml resource of that name, so any other
        // id means the layout exists.
        return mResources.getIdentifier(RES_DEFAULT_LAYOUT, "xml", mPackageName) != 0;
    }
}

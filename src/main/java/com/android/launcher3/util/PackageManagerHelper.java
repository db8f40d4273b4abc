/*
 * Wraps the PackageManager and LauncherApps queries the launcher makes about apps. It answers
 * whether a package is installed, enabled, suspended or on external storage for a user, builds
 * intents to launch an app or open its store page, opens its details page, and finds a system
 * package that answers a broadcast. Instance methods use the Context, PackageManager and
 * LauncherApps captured at construction, while the static helpers take a Context or PackageManager
 * on each call. getApplicationInfo is the shared filter: isAppInstalled, isAppOnSdcard and
 * isAppSuspended all treat its null as not installed or disabled. A process-wide map, guarded by
 * the class lock, remembers one launch activity per package name.
 */
package com.android.launcher3.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Pair;

import com.android.launcher3.model.data.ItemInfo;

import java.util.HashMap;
import java.util.Map;

/** Package manager helpers of the launcher. */
public class PackageManagerHelper {

    private static final String TAG = "PackageManagerHelper";
    /**
     * Static, so every helper instance shares it. It is keyed by package name alone, with no user.
     * It is private and only touched through the two synchronized methods below, so the HashMap is
     * never used from two threads at once.
     */
    private static final Map<String, ComponentName> sLaunchActivityCache = new HashMap<>();

    private final Context mContext;
    private final PackageManager mPm;
    private final LauncherApps mLauncherApps;

    public PackageManagerHelper(Context context) {
        mContext = context;
        mPm = context.getPackageManager();
        // May be null when the service is missing. getAppLaunchIntent checks for that, while
        // getApplicationInfo relies on its RuntimeException catch to turn the resulting
        // NullPointerException into null.
        mLauncherApps = context.getSystemService(LauncherApps.class);
    }

    /** Whether the package is installed (and enabled) for the user. */
    public boolean isAppInstalled(String packageName, UserHandle user) {
        // MATCH_UNINSTALLED_PACKAGES lets the lookup find a package that is known but not
        // installed for the user. getApplicationInfo then rejects it through FLAG_INSTALLED, so
        // the result is true only for an installed and enabled package.
        return getApplicationInfo(packageName, user, PackageManager.MATCH_UNINSTALLED_PACKAGES)
                != null;
    }

    /** The info of the package for the user, or null when it is not installed. */
    public ApplicationInfo getApplicationInfo(String packageName, UserHandle user, int flags) {
        try {
            ApplicationInfo info = mLauncherApps.getApplicationInfo(packageName, flags, user);
            // A record without FLAG_INSTALLED, or with enabled false, counts as absent. For
            // example, a disabled app returns null even though the lookup succeeded.
            return (info.flags & ApplicationInfo.FLAG_INSTALLED) == 0 || !info.enabled
                    ? null : info;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            // RuntimeException is caught as well, so any runtime failure of the lookup also reads
            // as not installed instead of reaching the caller.
            return null;
        }
    }

    /** The intent that opens the store page of the package. */
    public Intent getMarketIntent(String packageName) {
        return new Intent(Intent.ACTION_VIEW)
                .setData(new Uri.Builder()
                        .scheme("market")
                        .authority("details")
                        .appendQueryParameter("id", packageName)
                        .build())
                .putExtra(Intent.EXTRA_REFERRER, new Uri.Builder().scheme("android-app")
                        .authority(mContext.getPackageName()).build());
    }

    /** The intent that searches the store for the query. */
    public static Intent getMarketSearchIntent(Context context, String query) {
        // Same shape as getMarketIntent, with a search authority and the query in the q parameter.
        return new Intent(Intent.ACTION_VIEW)
                .setData(new Uri.Builder()
                        .scheme("market")
                        .authority("search")
                        .appendQueryParameter("q", query)
                        .build())
                .putExtra(Intent.EXTRA_REFERRER, new Uri.Builder().scheme("android-app")
                        .authority(context.getPackageName()).build());
    }

    /** Whether the launcher may read the shortcuts of other apps. */
    public static boolean hasShortcutsPermission(Context context) {
        try {
            // Either exception is reported as false, so callers never need their own try.
            return context.getSystemService(LauncherApps.class).hasShortcutHostPermission();
        } catch (SecurityException | IllegalStateException e) {
            return false;
        }
    }

    /** Whether the intent's app is a system app. */
    public static boolean isSystemApp(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        ComponentName cn = intent.getComponent();
        String packageName = null;
        // With no explicit component, the intent is resolved to its default activity to learn the
        // package. If that yields nothing, the intent's own package is the last resort.
        if (cn == null) {
            ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if ((info != null) && (info.activityInfo != null)) {
                packageName = info.activityInfo.packageName;
            }
        } else {
            packageName = cn.getPackageName();
        }
        if (packageName == null) {
            packageName = intent.getPackage();
        }
        if (packageName != null) {
            try {
                // Flags 0 looks only at the calling user's installed packages, and an unknown
                // package is not a system app.
                ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                return (info != null) && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return false;
    }

    /** Whether the intent launches an app the way the launcher does (MAIN/LAUNCHER). */
    public static boolean isLauncherAppTarget(Intent launchIntent) {
        // Every condition must hold. For example, an intent with a second category, a data URI or
        // no explicit component is rejected.
        if (launchIntent != null
                && Intent.ACTION_MAIN.equals(launchIntent.getAction())
                && launchIntent.getComponent() != null
                && launchIntent.getCategories() != null
                && launchIntent.getCategories().size() == 1
                && launchIntent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && TextUtils.isEmpty(launchIntent.getDataString())) {
            // An app target can either have no extra or have ItemInfo.EXTRA_PROFILE.
            Bundle extras = launchIntent.getExtras();
            // Any extra key rejects the intent. An empty Bundle counts the same as no extras.
            return extras == null || extras.keySet().isEmpty();
        }
        return false;
    }

    /** How far the app is installed (0..1); 1 when it is not loading. */
    /** The loading progress of the app, in percent. */
    public static int getLoadingProgress(LauncherActivityInfo info) {
        // Scales the fraction to percent and truncates toward zero. For example, 0.999 gives 99,
        // so 100 comes back only for exactly 1.
        return (int) (100 * info.getLoadingProgress());
    }

    /** The launch activity of the package, as last found. */
    public static synchronized ComponentName getLaunchActivityFromCache(String packageName) {
        // Returns null when nothing was stored for the package. This class only ever overwrites
        // entries and never removes them.
        return sLaunchActivityCache.get(packageName);
    }

    public static synchronized void putLaunchActivityToCache(String packageName,
            ComponentName cn) {
        // A later put for the same package replaces the earlier component. A null component reads
        // back as null, the same as a missing entry.
        sLaunchActivityCache.put(packageName, cn);
    }

    /** The system package handling the action, with its resources; null when there is none. */
    public static Pair<String, Resources> findSystemApk(String action, PackageManager pm) {
        final Intent intent = new Intent(action);
        // Returns the first receiver that belongs to a system app and whose resources load.
        // Non-system receivers are skipped, and a package whose resources cannot be found moves
        // the search on to the next receiver.
        for (ResolveInfo info : pm.queryBroadcastReceivers(intent, 0)) {
            if (info.activityInfo != null && (info.activityInfo.applicationInfo.flags
                    & ApplicationInfo.FLAG_SYSTEM) != 0) {
                final String packageName = info.activityInfo.packageName;
                try {
                    final Resources res = pm.getResourcesForApplication(packageName);
                    return Pair.create(packageName, res);
                } catch (PackageManager.NameNotFoundException e) {
                    // ignore
                }
            }
        }
        return null;
    }

    /** Opens the app info of the item's package. */
    public static void startDetailsActivityForInfo(Context context, ItemInfo info,
            Rect sourceBounds, Bundle opts) {
        ComponentName componentName = info.getTargetComponent();
        // When only a package is known, a ComponentName with class "." is built so the package's
        // details can still be requested.
        if (componentName == null && info.getTargetPackage() != null) {
            componentName = new ComponentName(info.getTargetPackage(), ".");
        }
        if (componentName == null) {
            return;
        }
        try {
            // An item without a user is taken to belong to this process's user. If the page cannot
            // be opened, the exception is swallowed and the call does nothing.
            context.getSystemService(LauncherApps.class).startAppDetailsActivity(componentName,
                    info.user == null ? Process.myUserHandle() : info.user, sourceBounds, opts);
        } catch (SecurityException | ActivityNotFoundException e) {
            // The app info could not be shown
        }
    }

    /** The intent that starts the package's main activity for the user, or null when none. */
    public Intent getAppLaunchIntent(String packageName, UserHandle user) {
        // An empty package name or a missing LauncherApps returns null before any query is made.
        if (TextUtils.isEmpty(packageName) || mLauncherApps == null) {
            return null;
        }
        java.util.List<LauncherActivityInfo> activities =
                mLauncherApps.getActivityList(packageName, user);
        if (activities == null || activities.isEmpty()) {
            return null;
        }
        // Uses the first launcher activity the system lists. NEW_TASK lets the intent start from a
        // non-activity context, and RESET_TASK_IF_NEEDED lets an existing task of the app be reset
        // when brought forward.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(activities.get(0).getComponentName())
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    /** Whether the package is installed on external storage for the user. */
    public boolean isAppOnSdcard(String packageName, UserHandle user) {
        ApplicationInfo info = getApplicationInfo(packageName, user,
                PackageManager.MATCH_UNINSTALLED_PACKAGES);
        return info != null && (info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
    }

    /** Whether the package is suspended for the user. */
    public boolean isAppSuspended(String packageName, UserHandle user) {
        // Passes flags 0 here, unlike the installed check, so a package found only through the
        // uninstalled-match flag is not looked up. A null from getApplicationInfo reads as not
        // suspended.
        ApplicationInfo info = getApplicationInfo(packageName, user, 0);
        return info != null && (info.flags & ApplicationInfo.FLAG_SUSPENDED) != 0;
    }

    /** Whether the device booted in safe mode. */
    public boolean isSafeMode() {
        return mPm.isSafeMode();
    }
}

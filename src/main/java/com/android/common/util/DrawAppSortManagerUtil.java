/*
 * Keeps two process-wide caches keyed by component and user: a click count per app, mirrored into
 * the launcher shared preferences under the key's string form, and a first-install time read from
 * PackageManager. Bind callbacks seed or drop entries as apps are added or removed, and
 * handleAppInfoClick increments a count and writes it back. loadAllAppsClickTimes clears the count
 * cache and refills it from preferences, expanding folders into their contents. Install times are
 * fetched lazily and cached; a failed lookup yields 0 and is not cached, so it is retried on the
 * next call.
 */
package com.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.ComponentKey;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class DrawAppSortManagerUtil {
    private static final String TAG = "DrawAppSortManagerUtil";

    // all apps 的用户点击频率排序
    private static final ConcurrentHashMap<ComponentKey, Integer> sAllAppUserFreqSortMap = new ConcurrentHashMap<>();

    // all apps 的装载时间排序
    private static final ConcurrentHashMap<ComponentKey, Long> sAllAppInstallTimeSortMap = new ConcurrentHashMap<>();

    /**
     * Returns 0 for every key; bindAppAddOrUpdate uses it as the fallback count when a key has no
     * stored preference.
     */
    public static Integer getDefaultClickTimes(ComponentKey componentKey) {
        return 0;
    }

    /**
     * Stores the count under componentKey.toString(), the same key every reader uses, and persists
     * it with apply(), which writes asynchronously. prefs is not null-checked, so callers must
     * pass a loaded instance.
     */
    private static void addOrUpdateAppClickTimesToSp(Context context, SharedPreferences prefs, ComponentKey componentKey, int times) {
        if (context == null) {
            LogUtils.i(TAG, "addOrUpdateAppClickTimesToSp context is null");
            return;
        }
        if (componentKey == null) {
            LogUtils.i(TAG, "addOrUpdateAppClickTimesToSp componentKey is null");
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(componentKey.toString(), times);
        editor.apply();
    }

    /**
     * For each app, seeds the click count and writes it back to preferences, then caches its
     * install time. A null or empty list returns before preferences are loaded.
     */
    public static void bindAppAddOrUpdate(Context context, ArrayList<AppInfo> apps) {
        if (context == null) {
            LogUtils.i(TAG, "bindAppAddOrUpdate context is null");
            return;
        }
        if (apps == null || apps.size() <= 0) {
            return;
        }
        final SharedPreferences prefs = LauncherSharedPrefs.getLauncherPrefs(context);
        final PackageManager packageManager = context.getPackageManager();
        apps.forEach(app -> {
            ComponentKey componentKey = new ComponentKey(app.componentName, app.user);
            // computeIfAbsent keeps an existing cached count and seeds unseen keys from the stored
            // pref (or 0), so re-binding an app rewrites its current count rather than resetting it.
            addOrUpdateAppClickTimesToSp(context, prefs, componentKey,
                    sAllAppUserFreqSortMap.computeIfAbsent(componentKey,
                            key -> prefs.getInt(key.toString(), getDefaultClickTimes(key))));
            // 加载安装时间
            loadFirstInstallTimeFromSystem(packageManager, componentKey);
        });
    }

    /**
     * Drops both the click count (cache and preferences) and the cached install time, so a
     * reinstalled app starts from a fresh count and a fresh system lookup.
     */
    public static void bindAppRemove(Context context, ArrayList<AppInfo> apps) {
        if (context == null) {
            return;
        }
        if (apps == null || apps.size() <= 0) {
            return;
        }
        final SharedPreferences prefs = LauncherSharedPrefs.getLauncherPrefs(context);
        apps.forEach(app -> {
            ComponentKey key = new ComponentKey(app.componentName, app.user);
            removeAppClickTimeItem(context, prefs, key);
            sAllAppInstallTimeSortMap.remove(key);
        });
    }

    /**
     * Only warms the install-time cache; the looked-up value is discarded here, and appInfo is
     * dereferenced without a null check.
     */
    public static void loadAppFirstInstallTime(PackageManager packageManager, AppInfo appInfo) {
        loadFirstInstallTimeFromSystem(packageManager, new ComponentKey(appInfo.componentName, appInfo.user));
    }

    /**
     * Folders are expanded into their contents, so each app inside a folder gets its own count
     * rather than the folder getting one; the cast relies on itemType 3 always being a FolderInfo.
     */
    public static void loadItemClickTimes(SharedPreferences prefs, ItemInfo item) {
        // 3 为文件夹类型
        if (item.itemType == 3) {
            ((FolderInfo) item).contents.forEach(app -> loadClickTimesFromSP(prefs, app));
        } else {
            loadClickTimesFromSP(prefs, item);
        }
    }

    /**
     * A null count is treated as zero, so null gives 1 and 4 gives 5.
     */
    public static Integer incrementClickTimes(ComponentKey componentKey, Integer times) {
        return times != null ? times + 1 : 1;
    }

    /**
     * Adds app to the raw list only when it has no cached install time; items missing a component
     * or user are logged and skipped. loadAllAppsFirstInstallTime uses it to decide which apps
     * still need a system lookup.
     */
    public static void collectAppsWithoutInstallTime(ArrayList appsWithoutInstallTime, AppInfo app) {
        if (app == null || app.componentName == null || app.user == null) {
            LogUtils.i(TAG, "loadFirstInstallTimeFromSystem: appInfo=" + app);
            return;
        }
        ComponentKey componentKey = new ComponentKey(app.componentName, app.user);
        Long installTime = sAllAppInstallTimeSortMap.get(componentKey);
        if (installTime == null) {
            appsWithoutInstallTime.add(app);
        }
    }

    /**
     * 加载并返回所有应用的用户点击频率
     */
    public static ConcurrentHashMap<ComponentKey, Integer> getAllAppUserFreqSortMap(Context context, ArrayList<ItemInfo> allWorkspaceItemInfos) {
        // Reloads every count from preferences, then returns the live shared map rather than a
        // copy, so later clicks show up in the caller's view and any change the caller makes
        // alters the cache.
        loadAllAppsClickTimes(context, allWorkspaceItemInfos);
        return sAllAppUserFreqSortMap;
    }

    /**
     * Returns the cached count, or reads it from preferences (default 0) and caches it on first
     * access. Invalid items return 0 without touching the cache.
     */
    public static int getClickTimes(SharedPreferences prefs, ItemInfo appInfo) {
        if (appInfo == null || appInfo.getTargetComponent() == null || appInfo.user == null) {
            LogUtils.d(TAG, "getClickTimes: appInfo=" + appInfo);
            return 0;
        }
        ComponentKey componentKey = new ComponentKey(appInfo.getTargetComponent(), appInfo.user);
        return (sAllAppUserFreqSortMap.computeIfAbsent(componentKey, key -> prefs.getInt(key.toString(), 0)));
    }

    /**
     * Counts one launch of componentKey and persists the new total.
     */
    public static void handleAppInfoClick(Context context, ComponentKey componentKey) {
        if (context == null) {
            LogUtils.i(TAG, "handleAppInfoClick context is null");
            return;
        }
        if (componentKey == null) {
            LogUtils.i(TAG, "handleAppInfoClick componentKey is null");
            return;
        }
        final SharedPreferences prefs = LauncherSharedPrefs.getLauncherPrefs(context);
        // compute runs atomically per key, so concurrent clicks never lose an increment; a key
        // absent from the cache counts on from its stored pref (or 0).
        int clickTimes = sAllAppUserFreqSortMap.compute(componentKey,
                (key, times) -> (times != null ? times : prefs.getInt(key.toString(), 0)) + 1);
        // Example: a key absent from the cache with 4 stored in preferences computes to 5, which
        // is logged here and written back below.
        LogUtils.d(TAG, "handleAppInfoClick times=" + clickTimes);
        addOrUpdateAppClickTimesToSp(context, prefs, componentKey, clickTimes);
    }

    /**
     * Rebuilds the count cache from preferences for exactly the given items; nothing in
     * preferences is changed.
     */
    public static void loadAllAppsClickTimes(Context context, ArrayList<? extends ItemInfo> apps) {
        if (context == null) {
            LogUtils.i(TAG, "loadAllAppsClickTimes context is null");
            return;
        }
        if (apps == null) {
            LogUtils.i(TAG, "loadAllAppsClickTimes apps is null");
            return;
        }
        // Clearing first means apps no longer in the list drop out of the cache, although their
        // stored counts remain in preferences.
        sAllAppUserFreqSortMap.clear();
        final SharedPreferences prefs = LauncherSharedPrefs.getLauncherPrefs(context);
        // 遍历所有的item,加载应用点击频率
        ArrayList<? extends ItemInfo> tmpApps = new ArrayList<>(apps);
        // Iterates a copy taken on entry, so later changes to the caller's list do not affect this
        // pass.
        tmpApps.forEach(item -> loadItemClickTimes(prefs, item));
    }

    /**
     * Finds the apps without a cached install time, then clears the cache and queries only those
     * apps.
     */
    public static void loadAllAppsFirstInstallTime(Context context, ArrayList<AppInfo> allapps) {
        if (context == null) {
            LogUtils.i(TAG, "loadAllAppsFirstInstallTime context is null");
            return;
        }
        if (allapps == null) {
            LogUtils.i(TAG, "loadAllAppsFirstInstallTime apps is null");
            return;
        }
        // 遍历所有的 apps，取安装时间
        ArrayList<AppInfo> newInstalledComponents = new ArrayList<>();
        ArrayList<AppInfo> tmpApps = new ArrayList<>(allapps);
        tmpApps.forEach(app -> collectAppsWithoutInstallTime(newInstalledComponents, app));
        // The clear happens after collection, so afterwards the cache holds only the apps that
        // were queried in the line below, and earlier entries must be fetched again on demand.
        sAllAppInstallTimeSortMap.clear();
        final PackageManager packageManager = context.getPackageManager();
        newInstalledComponents.forEach(app -> loadFirstInstallTimeFromSystem(packageManager, new ComponentKey(app.componentName, app.user)));
    }

    /**
     * Unlike getClickTimes, this uses put, so any cached value is overwritten by the stored value
     * (default 0).
     */
    private static void loadClickTimesFromSP(SharedPreferences prefs, ItemInfo appInfo) {
        if (appInfo == null || appInfo.getTargetComponent() == null || appInfo.user == null) {
            LogUtils.d(TAG, "loadClickTimesFromSP: appInfo=" + appInfo);
            return;
        }
        if (prefs == null) {
            LogUtils.i(TAG, "loadClickTimesFromSP prefs is null");
            return;
        }
        ComponentKey componentKey = new ComponentKey(appInfo.getTargetComponent(), appInfo.user);
        int clickTimes = prefs.getInt(componentKey.toString(), 0);
        sAllAppUserFreqSortMap.put(componentKey, clickTimes);
    }

    /**
     * Removes the count from both the cache and preferences so the two stay consistent.
     */
    private static void removeAppClickTimeItem(Context context, SharedPreferences prefs, ComponentKey componentKey) {
        if (context == null) {
            LogUtils.i(TAG, "removeAppClickTimeItem context is null");
            return;
        }
        if (componentKey == null) {
            LogUtils.i(TAG, "removeAppClickTimeItem componentKey is null");
            return;
        }
        sAllAppUserFreqSortMap.remove(componentKey);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(componentKey.toString());
        editor.apply();
    }

    /**
     * An app that is still being newly installed returns Long.MAX_VALUE, so it compares later than
     * every real install time; a null app or one without component or user returns 0.
     */
    public static long getFirstInstallTime(PackageManager packageManager, AppInfo app) {
        if (app == null) {
            LogUtils.i(TAG, "getFirstInstallTime: appInfo is null");
            return 0L;
        }
        if (app.mInstallState.isNewInstallingType()) {
            LogUtils.i(TAG, "getFirstInstallTime: New appInfo=" + app);
            return Long.MAX_VALUE;
        }
        if (app.componentName == null || app.user == null) {
            LogUtils.i(TAG, "getFirstInstallTime: appInfo=" + app);
            return 0L;
        }
        ComponentKey componentKey = new ComponentKey(app.componentName, app.user);
        return loadFirstInstallTimeFromSystem(packageManager, componentKey);
    }

    /**
     * Returns the cached time when present; otherwise it asks PackageManager for the package's
     * info with flags 0 and caches firstInstallTime. Components of one package share that time but
     * are cached under separate keys. A missing package or null manager yields 0 and stores
     * nothing.
     */
    private static long loadFirstInstallTimeFromSystem(PackageManager packageManager, ComponentKey componentKey) {
        if (packageManager == null) {
            LogUtils.i(TAG, "loadFirstInstallTimeFromSystem packageManager is null");
            return 0L;
        }
        Long cacheInstallTime = sAllAppInstallTimeSortMap.get(componentKey);
        if (cacheInstallTime != null) {
            return cacheInstallTime;
        }
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(componentKey.componentName.getPackageName(), 0);
            long firstInstallTime = packageInfo.firstInstallTime;
            sAllAppInstallTimeSortMap.put(componentKey, firstInstallTime);
            return firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "loadFirstInstallTimeFromSystem: " + componentKey + " is " + e.getMessage());
            return 0L;
        }
    }
}

/*
 * Fills launcher items' titles, descriptions and icon bitmaps, mostly through the base cache:
 * cacheLocked gets an entry by component and user, given a supplier of the activity info and the
 * activity caching logic, and applyCacheEntry copies the entry onto the item. Methods that touch
 * the cache are synchronized on this object, so lookups, package updates, removals and session
 * entries never interleave. Package-level entries share the same map under a key built by
 * packageKey: updateSessionCache writes them and getTitleAndIconForApp reads them, falling back to
 * the package manager. Shortcut and full-resolution icon loading bypass the cache.
 */
package com.android.launcher3.icons;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.SystemClock;

import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.icons.cache.BaseIconCache;
import com.android.launcher3.icons.cache.CachingLogic;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.WorkspaceItemInfo;

/** Cache of application icons. Icons can be made from any thread. */
public class IconCache extends BaseIconCache {

    /** The icon extension of the launcher (themed and fancy icons). */
    public static IIconCacheExt sOPlusIconCacheExtV2;

    public final BaseCachingLogic<LauncherActivityInfo> mLauncherActivityInfoCachingLogic;
    /** Loads the icons of the app store's recommendations (apps not installed yet). */
    public final RecommendCachingLogic mRecommendCachingLogic = new RecommendCachingLogic(false);
    protected final InvariantDeviceProfile mIdp;
    private final LauncherApps mLauncherApps;
    private boolean mIsDarkIconActive;
    /**
     * Start of one load measurement in uptime milliseconds; a single field serves every caller, so
     * overlapping measurements overwrite each other's start.
     */
    private long mIconLoadStartTime;

    public IconCache(Context context, InvariantDeviceProfile idp) {
        super(context);
        mIdp = idp;
        mLauncherApps = context.getSystemService(LauncherApps.class);
        // The activity caching logic is made here rather than at the field, and the extension is
        // attached to this cache and then published in the static field, so the most recently
        // constructed cache replaces any earlier one there.
        mLauncherActivityInfoCachingLogic = new OplusLauncherActivityCachingLogic(true);
        IIconCacheExt ext = new IconCacheExtImplV2();
        ext.attach(this);
        sOPlusIconCacheExtV2 = ext;
    }

    public boolean isDarkIconActive() {
        return mIsDarkIconActive;
    }

    public void setDarkIconActive(boolean active) {
        mIsDarkIconActive = active;
    }

    /** Fills the title and icon of an app. */
    public synchronized void getTitleAndIcon(AppInfo application, boolean useLowResIcon) {
        getTitleAndIcon((ItemInfoWithIcon) application, useLowResIcon);
    }

    /** Fills the title and icon of an item from its launcher activity. */
    public synchronized void getTitleAndIcon(ItemInfoWithIcon info, boolean useLowResIcon) {
        ComponentName cn = info.getTargetComponent();
        // Items without a target component, or a cache built where LauncherApps is unavailable,
        // are left unchanged.
        if (cn == null || mLauncherApps == null) {
            return;
        }
        // The intent is resolved inside a supplier, so resolution runs only if and when
        // cacheLocked calls it.
        CacheEntry entry = cacheLocked(cn, info.user,
                () -> mLauncherApps.resolveActivity(info.getIntent(), info.user),
                mLauncherActivityInfoCachingLogic, false, useLowResIcon);
        applyCacheEntry(entry, info);
    }

    /** Fills the title and icon of an item (a workspace item or an app) from the activity info. */
    public synchronized void getTitleAndIcon(ItemInfoWithIcon info,
            LauncherActivityInfo activityInfo, boolean useLowResIcon) {
        if (activityInfo == null) {
            // Without an activity info this falls back to resolving the item's intent through
            // LauncherApps.
            getTitleAndIcon(info, useLowResIcon);
            return;
        }
        CacheEntry entry = cacheLocked(info.getTargetComponent(), info.user,
                () -> activityInfo, mLauncherActivityInfoCachingLogic, false, useLowResIcon);
        applyCacheEntry(entry, info);
    }

    /** Sets the icon of a deep shortcut on the item. */
    public void getShortcutIcon(ItemInfoWithIcon info, ShortcutInfo si) {
        info.title = si.getShortLabel();
        // The description prefers the long label and uses the short label when the long one is
        // null.
        info.contentDescription = si.getLongLabel() != null ? si.getLongLabel() : si.getShortLabel();
    }

    /** A handler that refreshes the cache after the loader read the apps. */
    public com.android.launcher3.icons.cache.IconCacheUpdateHandler getUpdateHandler() {
        return new com.android.launcher3.icons.cache.IconCacheUpdateHandler(this);
    }

    /** Loads the icons of the package's activities again (the package was updated). */
    public synchronized void updateIconsForPkg(String packageName, android.os.UserHandle user) {
        // Removing first drops the entries of activities that the update took away; when
        // LauncherApps is unavailable only this removal happens.
        removeIconsForPkg(packageName, user);
        if (mLauncherApps == null) {
            return;
        }
        for (LauncherActivityInfo info : mLauncherApps.getActivityList(packageName, user)) {
            // Each current activity is loaded again at full resolution from its own info, so no
            // intent has to be resolved.
            cacheLocked(info.getComponentName(), user, () -> info,
                    mLauncherActivityInfoCachingLogic, false, false);
        }
    }

    /** Removes the entries of the packages (empty names are skipped). */
    public synchronized void removeIconsForPkgs(java.util.List<String> packageNames,
            android.os.UserHandle user) {
        if (packageNames == null) {
            return;
        }
        for (String packageName : packageNames) {
            // Null names are skipped as well as empty ones, and a null list does nothing.
            if (packageName != null && !packageName.isEmpty()) {
                removeIconsForPkg(packageName, user);
            }
        }
    }

    /**
     * Fills the title and icon of a package item straight from the package manager, bypassing
     * the cache; leaves the item unchanged when the package is not found.
     */
    public void getTitleAndIconForAppNoUseCache(
            com.android.launcher3.model.data.PackageItemInfo info, boolean useLowResIcon) {
        android.content.pm.PackageManager pm = mContext.getPackageManager();
        try {
            android.content.pm.ApplicationInfo appInfo =
                    pm.getApplicationInfo(info.packageName, 0);
            info.title = appInfo.loadLabel(pm);
            info.contentDescription = info.title;
            // With a low-resolution request only the title and description change; the item's
            // bitmap is left as it was.
            if (!useLowResIcon) {
                // Closing the factory at the end of the block hands it back to the pool for the
                // next caller.
                try (LauncherIcons li = LauncherIcons.obtain(mContext)) {
                    android.graphics.drawable.Drawable icon = appInfo.loadIcon(pm);
                    info.bitmap = BitmapInfo.fromBitmap(li.createScaledBitmap(icon, 0));
                }
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            android.util.Log.w("IconCache", "Package not found: " + info.packageName);
        }
    }

    /**
     * Fills the icon of a recommended (not installed) item from the cache, when the cache has
     * its component; the supplier gives the item to fill.
     */
    public void getRecommendIcon(WorkspaceItemInfo info,
            java.util.function.Supplier<? extends ItemInfoWithIcon> target) {
        ComponentName cn = info.getTargetComponent();
        if (cn == null) {
            return;
        }
        CacheEntry entry = peekEntry(cn, info.user);
        // A null supplier fills info itself; a supplier returning null, or a component with no
        // entry, leaves everything unchanged.
        ItemInfoWithIcon item = target == null ? info : target.get();
        if (entry != null && item != null) {
            applyCacheEntry(entry, item);
        }
    }

    /** Empties the memory cache (the icons are loaded again from the apps). */
    /** The package's drawable of the id at the screen density, or null when it cannot be loaded. */
    public android.graphics.drawable.Drawable getFullResIcon(String packageName, int iconId) {
        // Resource id 0 never names a resource, so it is answered with null without asking the
        // package manager.
        if (iconId == 0) {
            return null;
        }
        try {
            android.content.res.Resources res =
                    mContext.getPackageManager().getResourcesForApplication(packageName);
            // The density comes from this app's display, and both a missing package and a missing
            // resource end in null.
            return res.getDrawableForDensity(iconId,
                    mContext.getResources().getDisplayMetrics().densityDpi, null);
        } catch (android.content.pm.PackageManager.NameNotFoundException
                | android.content.res.Resources.NotFoundException e) {
            return null;
        }
    }

    public synchronized void clearIconsCacheAndDb() {
        clearCache();
    }

    public void calculateIconLoadTimeBegin() {
        // Uptime excludes deep sleep, so time the device spends asleep does not count toward the
        // measurement.
        mIconLoadStartTime = SystemClock.uptimeMillis();
    }

    /**
     * Milliseconds since the last begin call; called without one, it returns the whole uptime,
     * since the start is still 0.
     */
    public long calculateIconLoadTimeEnd() {
        return SystemClock.uptimeMillis() - mIconLoadStartTime;
    }

    /**
     * Sets the icon of a deep shortcut on the item; when the shortcut has no icon,
     * fallbackIconCheck may fill it (returning whether it did).
     */
    public <T extends ItemInfoWithIcon> void getShortcutIcon(T info, ShortcutInfo si,
            java.util.function.Predicate<T> fallbackIconCheck) {
        getShortcutIcon(info, si);
        // No LauncherApps means no icon, which sends the item to the fallback just like a shortcut
        // without an icon.
        android.graphics.drawable.Drawable icon = mLauncherApps == null ? null
                : mLauncherApps.getShortcutIconDrawable(si,
                        mContext.getResources().getDisplayMetrics().densityDpi);
        if (icon != null) {
            try (LauncherIcons li = LauncherIcons.obtain(mContext)) {
                info.bitmap = BitmapInfo.fromBitmap(li.createScaledBitmap(icon, 0));
            }
        } else if (fallbackIconCheck != null) {
            // The predicate's result is not used here; whatever it did to the item stands.
            fallbackIconCheck.test(info);
        }
    }

    /** The cache key of a whole package (not one of its activities). */
    private static com.android.launcher3.util.ComponentKey packageKey(String packageName,
            android.os.UserHandle user) {
        // Example: package com.example gives the component (com.example, com.example.) for that
        // user, the one key under which session entries are stored and read.
        return new com.android.launcher3.util.ComponentKey(
                new ComponentName(packageName, packageName + "."), user);
    }

    /** Keeps the label and icon an install session gives for its package. */
    public synchronized void updateSessionCache(com.android.launcher3.util.PackageUserKey key,
            android.content.pm.PackageInstaller.SessionInfo info) {
        if (key == null || info == null || key.mPackageName == null) {
            return;
        }
        // The entry holds only what the session gives, so a missing label or icon stays unset, and
        // the put replaces any earlier entry for the package and user.
        CacheEntry entry = new CacheEntry();
        if (info.getAppLabel() != null) {
            entry.title = info.getAppLabel();
            entry.contentDescription = entry.title;
        }
        if (info.getAppIcon() != null) {
            entry.bitmap = BitmapInfo.fromBitmap(info.getAppIcon());
        }
        mCache.put(packageKey(key.mPackageName, key.mUser), entry);
    }

    /** Fills the title and icon of a package item, from the session cache or the package. */
    public synchronized void getTitleAndIconForApp(
            com.android.launcher3.model.data.PackageItemInfo info, boolean useLowResIcon) {
        // A package-keyed entry, such as one from updateSessionCache, wins over the package
        // manager; otherwise the package manager is asked without the cache.
        CacheEntry entry = mCache.get(packageKey(info.packageName, info.user));
        if (entry != null) {
            applyCacheEntry(entry, info);
        } else {
            getTitleAndIconForAppNoUseCache(info, useLowResIcon);
        }
    }
}

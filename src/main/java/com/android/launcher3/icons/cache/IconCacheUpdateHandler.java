/*
 * Drives a bulk refresh of the icon cache. Callers register the packages to skip per user, call
 * updateIcons for each list of objects with its CachingLogic, and then call finish to forget the
 * skip list. Each object that is not skipped has its cache entry rebuilt through refreshEntry.
 * Packages whose component had no entry before are grouped by user and reported to the callback,
 * once per user.
 */
package com.android.launcher3.icons.cache;

import android.content.ComponentName;
import android.os.UserHandle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Refreshes the icon cache after the loader read the apps (or widgets): each object's entry is
 * loaded again through its caching logic, except for ignored packages (those still installing),
 * and the callback learns the packages whose icons were not cached before (the items loaded
 * without them).
 */
public class IconCacheUpdateHandler {

    /** Told which packages of a user got updated icons. */
    public interface OnUpdateCallback {
        void onPackageIconsUpdated(HashSet<String> updatedPackages, UserHandle user);
    }

    private final BaseIconCache mIconCache;
    /**
     * These per-user skip lists stay in force across updateIcons calls until finish clears them.
     */
    private final HashMap<UserHandle, Set<String>> mPackagesToIgnore = new HashMap<>();

    public IconCacheUpdateHandler(BaseIconCache iconCache) {
        mIconCache = iconCache;
    }

    /** Leaves the icons of the package alone (for example while it installs). */
    public void addPackagesToIgnore(UserHandle user, String packageName) {
        mPackagesToIgnore.computeIfAbsent(user, u -> new HashSet<>()).add(packageName);
    }

    /** Loads the icons of the objects again and reports the updated packages per user. */
    public <T> void updateIcons(List<T> objects, CachingLogic<T> cachingLogic,
            OnUpdateCallback callback) {
        if (objects == null || cachingLogic == null) {
            return;
        }
        HashMap<UserHandle, HashSet<String>> updated = new HashMap<>();
        for (T object : objects) {
            ComponentName component = cachingLogic.getComponent(object);
            UserHandle user = cachingLogic.getUser(object);
            Set<String> ignored = mPackagesToIgnore.get(user);
            // Skipping is per user. Ignoring a package for one user still refreshes that package's
            // components for other users.
            if (ignored != null && ignored.contains(component.getPackageName())) {
                continue;
            }
            // The peek has to happen before the refresh, since the refresh may store an entry and
            // so hide that this is a first-time load.
            boolean wasCached = mIconCache.peekEntry(component, user) != null;
            mIconCache.refreshEntry(component, user, object, cachingLogic);
            if (!wasCached) {
                // A set is used so that a package with several components is reported once for
                // each user.
                updated.computeIfAbsent(user, u -> new HashSet<>()).add(component.getPackageName());
            }
        }
        // With a null callback the cache is still refreshed; only the report is skipped.
        if (callback != null) {
            for (HashMap.Entry<UserHandle, HashSet<String>> e : updated.entrySet()) {
                callback.onPackageIconsUpdated(e.getValue(), e.getKey());
            }
        }
    }

    /** The update is over: the ignored packages are forgotten. */
    public void finish() {
        mPackagesToIgnore.clear();
    }
}

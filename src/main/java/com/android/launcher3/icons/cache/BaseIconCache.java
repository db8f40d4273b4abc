/*
 * Keeps one in-memory map from component and user to an icon-and-title entry, and the lock on this
 * instance guards it. cacheLocked is the single loading path. It reads the map, and on a miss, or
 * on a low-res hit when full resolution is wanted, it asks the supplier for the object and the
 * CachingLogic for icon, label and description. The entry is stored only if the logic allows it.
 * refreshEntry forces that path by dropping the key first, peekEntry reads without loading, and
 * the remove and clear methods drop entries so the next cacheLocked call rebuilds them.
 */
package com.android.launcher3.icons.cache;

import android.content.ComponentName;
import android.content.Context;
import android.os.UserHandle;

import com.android.launcher3.icons.BitmapInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.util.ComponentKey;

import java.util.HashMap;
import java.util.function.Supplier;

/**
 * Base of the icon caches: a memory cache of icon and title entries keyed by component and user,
 * filled through the caching logic of each kind of object.
 */
public abstract class BaseIconCache {

    public final Context mContext;
    /**
     * Every access in this class happens inside a synchronized method, so the instance lock is
     * what guards this map.
     */
    protected final HashMap<ComponentKey, CacheEntry> mCache = new HashMap<>();

    public BaseIconCache(Context context) {
        mContext = context;
    }

    /** One cached icon and title. */
    public static class CacheEntry {
        /**
         * These defaults let an entry whose object could not be supplied still hand back a low-res
         * bitmap and empty texts rather than nulls.
         */
        public BitmapInfo bitmap = BitmapInfo.LOW_RES_INFO;
        public CharSequence title = "";
        public CharSequence contentDescription = "";

        public BitmapInfo getBitmap() {
            return bitmap;
        }
    }

    /**
     * The cache entry of the component, loaded through the logic when missing (or when a high
     * resolution icon is asked for a low resolution entry).
     */
    public synchronized <T> CacheEntry cacheLocked(ComponentName componentName, UserHandle user,
            Supplier<T> infoProvider, CachingLogic<T> cachingLogic, boolean usePackageIcon,
            boolean useLowResIcon) {
        ComponentKey cacheKey = new ComponentKey(componentName, user);
        CacheEntry entry = mCache.get(cacheKey);
        // An entry is rebuilt on a miss, or when its bitmap is null or low-res and the caller
        // wants full resolution. A low-res entry asked for with useLowResIcon false is rebuilt,
        // while the same call with true returns it as is.
        if (entry == null || (entry.bitmap.isNullOrLowRes() && !useLowResIcon)) {
            entry = new CacheEntry();
            T object = infoProvider == null ? null : infoProvider.get();
            // When the supplier is null or yields null, the default entry is returned but not
            // stored, so the next call tries to load again.
            if (object != null) {
                entry.bitmap = cachingLogic.loadIcon(mContext, object);
                entry.title = cachingLogic.getLabel(object);
                entry.contentDescription = cachingLogic.getDescription(object, entry.title);
                // When the logic declines memory caching, the entry is built again on every call.
                if (cachingLogic.addToMemCache()) {
                    mCache.put(cacheKey, entry);
                }
            }
        }
        return entry;
    }

    /** The cache entry; the last flag (an archived app badge) does not change the entry. */
    public <T> CacheEntry cacheLocked(ComponentName componentName, UserHandle user,
            Supplier<T> infoProvider, CachingLogic<T> cachingLogic, boolean usePackageIcon,
            boolean useLowResIcon, boolean showArchivedBadge) {
        return cacheLocked(componentName, user, infoProvider, cachingLogic, usePackageIcon,
                useLowResIcon);
    }

    /** Drops the cached entry of the component for the user. */
    public synchronized void remove(ComponentName componentName, UserHandle user) {
        mCache.remove(new ComponentKey(componentName, user));
    }

    /** Loads the entry of the component again from the object, replacing the cached one. */
    public synchronized <T> CacheEntry refreshEntry(ComponentName componentName, UserHandle user,
            T object, CachingLogic<T> cachingLogic) {
        // Dropping the key first makes the lookup in cacheLocked miss, so the entry is always
        // rebuilt from object. Java monitors are reentrant, so the nested synchronized call does
        // not block.
        mCache.remove(new ComponentKey(componentName, user));
        return cacheLocked(componentName, user, () -> object, cachingLogic, false, false);
    }

    /** The cached entry of the component, without loading anything; null when not cached. */
    public synchronized CacheEntry peekEntry(ComponentName componentName, UserHandle user) {
        return mCache.get(new ComponentKey(componentName, user));
    }

    /** Sets the title and icon of the entry on the item. */
    public void applyCacheEntry(CacheEntry entry, ItemInfoWithIcon info) {
        // A null entry leaves the item's title, description and bitmap untouched.
        if (entry == null) {
            return;
        }
        info.title = entry.title;
        info.contentDescription = entry.contentDescription;
        info.bitmap = entry.bitmap;
    }

    /** Removes the entries of the package for the user. */
    public synchronized void removeIconsForPkg(String packageName, UserHandle user) {
        // Both package and user must match, so the same package under another user keeps its
        // entries.
        mCache.keySet().removeIf(key -> key.componentName.getPackageName().equals(packageName)
                && key.user.equals(user));
    }

    public synchronized void clearCache() {
        mCache.clear();
    }

    /** The icons were made for another density or size: they are dropped and made again. */
    public synchronized void updateIconParams(int iconDpi, int iconPixelSize) {
        mCache.clear();
    }
}

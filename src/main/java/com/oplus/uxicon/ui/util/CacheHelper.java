/*
 * Two-tier cache: a bounded LruCache holds strong references, and once it is full each new put
 * pushes the least recently used entry into an ArrayMap of SoftReferences, where the garbage
 * collector may clear it. Lookups and removals check both tiers, and a null value passed to
 * putCache deletes the key from both.
 */
package com.oplus.uxicon.ui.util;

import android.util.ArrayMap;
import android.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class CacheHelper<K, V> {
    private static final int DEFAULT_CACHE_SIZE = 30;

    private LruCache<K, V> mCache;

    private ArrayMap<K, SoftReference<V>> mExtraCache = new ArrayMap<>();

    private CacheHelper(int maxSize) {
        mCache = new LruCache<>(maxSize);
    }

    public static <K, V> CacheHelper<K, V> createCacheHelper() {
        return new CacheHelper<>(DEFAULT_CACHE_SIZE);
    }

    public static <K, V> CacheHelper<K, V> createCacheHelper(int maxSize) {
        return new CacheHelper<>(maxSize);
    }

    public Map<K, V> getAllCache() {
        return mCache.snapshot();
    }

    /**
     * A hit in the soft tier is returned without being moved back into the LRU tier, and it yields
     * null once the collector has cleared the reference.
     */
    public V getCache(K key) {
        V res = mCache.get(key);
        if (res != null) {
            return res;
        }
        SoftReference<V> softRes = mExtraCache.get(key);
        return softRes == null ? null : softRes.get();
    }

    public void putCache(K key, V drawable) {
        if (key == null) return;
        if (drawable == null) {
            mCache.remove(key);
            mExtraCache.remove(key);
            return;
        }
        if (mCache.maxSize() > mCache.size()) {
            mCache.put(key, drawable);
        } else {
            // cache has full
            Map<K, V> snapshot = mCache.snapshot();
            // LruCache.snapshot returns a copy ordered from least to most recently used, so its
            // first entry is the eldest: it is removed, the new value takes its place, and the
            // eldest moves to the soft tier. If the snapshot were not a LinkedHashMap, the new
            // value itself would land in the soft tier.
            if (snapshot instanceof LinkedHashMap) {
                Map.Entry<K, V> entry = snapshot.entrySet().iterator().next();
                if (entry != null) {
                    mCache.remove(entry.getKey());
                    mCache.put(key, drawable);
                    key = entry.getKey();
                    drawable = entry.getValue();
                }
            }
            // put into extra map
            mExtraCache.put(key, new SoftReference<>(drawable));
        }
    }

    public V removeCache(K key) {
        V res = mCache.remove(key);
        SoftReference<V> softRes = mExtraCache.remove(key);
        if (res != null) {
            return res;
        }
        return softRes == null ? null : softRes.get();
    }

    public void reset() {
        mCache.evictAll();
        mExtraCache.clear();
    }
}

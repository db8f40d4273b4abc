/*
 * Keeps a small least-recently-used pool of bitmaps keyed by width, height and config, so callers
 * can reuse them instead of allocating new ones. The map runs in access order and evicts and
 * recycles its eldest entry once a put pushes it past capacity. A lookup takes the bitmap out of
 * the pool, clears it to transparent and hands it to the caller, who must put it back to make it
 * reusable. All map access holds the cache's own monitor.
 */
package com.oplus.fancyicon.morphicon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Used for cache reusable and configurable bitmap
 */
public class BitmapCache {

    /**
     * Shared pool that holds at most three bitmaps.
     */
    public static final BitmapCache DEFAULT = new BitmapCache(3);
    private static final float CACHE_LOAD_FACTOR = 0.75f;
    private static final int HASH_CODE_BASE_NUM = 31;

    private final LinkedHashMap<BitmapCacheKey, Bitmap> mCache;

    public BitmapCache(int cacheCapacity) {
        // The third argument, true, selects access order, so the eldest entry is the least
        // recently used one.
        mCache = new LinkedHashMap<BitmapCacheKey, Bitmap>(
                cacheCapacity, CACHE_LOAD_FACTOR, true) {
            @Override
            public boolean removeEldestEntry(Map.Entry<BitmapCacheKey, Bitmap> eldest) {
                if (size() > cacheCapacity) {
                    eldest.getValue().recycle();
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Rejects null, recycled or zero-sized bitmaps; a usable one is wiped to transparent so the
     * caller starts from a blank bitmap.
     */
    private boolean ensureBitmapValidated(Bitmap bitmap) {
        if (null == bitmap || bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return false;
        }
        Canvas c = new Canvas(bitmap);
        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        return true;
    }

    public synchronized void clear() {
        for (Bitmap bitmap : mCache.values()) {
            bitmap.recycle();
        }
        mCache.clear();
    }

    public synchronized Bitmap get(BitmapCacheKey bitmapCacheKey) {
        return get(bitmapCacheKey, null);
    }

    /**
     * Replacing the bitmap for an existing key doesn't recycle the old one; only eviction and
     * clear recycle.
     */
    public synchronized void put(BitmapCacheKey bitmapCacheKey, Bitmap bitmap) {
        mCache.put(bitmapCacheKey, bitmap);
    }

    public synchronized void remove(BitmapCacheKey bitmapCacheKey) {
        mCache.remove(bitmapCacheKey);
    }

    /**
     * Locks the same monitor as the synchronized methods, so the nested remove call re-enters it.
     * The entry is removed even when it is invalid, and a bitmap made by the factory isn't added
     * to the cache.
     */
    public Bitmap get(BitmapCacheKey bitmapCacheKey, Function<BitmapCacheKey, Bitmap> factory) {
        synchronized (BitmapCache.this) {
            Bitmap bitmap = mCache.get(bitmapCacheKey);
            remove(bitmapCacheKey);
            if (ensureBitmapValidated(bitmap)) {
                return bitmap;
            }
            return (factory != null) ? factory.apply(bitmapCacheKey) : null;
        }
    }

    public static class BitmapCacheKey {
        private final int mWidth;
        private final int mHeight;
        private final Bitmap.Config mConfig;

        public BitmapCacheKey(int width, int height, @Nullable Bitmap.Config config) {
            this.mWidth = width;
            this.mHeight = height;
            this.mConfig = config;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (null == o || BitmapCacheKey.this.getClass() != o.getClass()) return false;

            BitmapCacheKey that = (BitmapCacheKey) o;
            if (mWidth != that.mWidth) return false;
            if (mHeight != that.mHeight) return false;
            return mConfig == that.mConfig;
        }

        @Nullable
        public Bitmap.Config getConfig() {
            return mConfig;
        }

        public int getHeight() {
            return mHeight;
        }

        public int getWidth() {
            return mWidth;
        }

        @Override
        public int hashCode() {
            // For 2 by 3 with a null config: 2 * 31 + 3 = 65, then 65 * 31 + 0 = 2015.
            int result = mWidth * HASH_CODE_BASE_NUM + mHeight;
            result = result * HASH_CODE_BASE_NUM + (null != mConfig ? mConfig.hashCode() : 0);
            return result;
        }
    }
}

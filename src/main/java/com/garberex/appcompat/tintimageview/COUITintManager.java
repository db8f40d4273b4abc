/*
 * Tint manager scoped to one Context, which it holds only weakly. Managers are kept in a registry
 * keyed weakly by Context. There is also a slot for cached ColorStateLists and a PorterDuff color
 * filter LRU cache shared by all instances.
 */
package com.garberex.appcompat.tintimageview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.SparseArray;

import androidx.collection.LruCache;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class COUITintManager {
    private static final PorterDuff.Mode DEFAULT_MODE = PorterDuff.Mode.SRC_IN;
    /**
     * Weak keys let a Context be garbage-collected without removing its entry by hand; the entry
     * vanishes once the Context is no longer strongly reachable.
     */
    public static final WeakHashMap<Context, COUITintManager> instances = new WeakHashMap<>();
    public final WeakReference<Context> contextRef;
    public SparseArray<ColorStateList> colorStateCache;

    /**
     * Shared by every manager; LruCache evicts the least recently used filter once a seventh entry
     * is put.
     */
    private static final ColorFilterLruCache COLOR_FILTER_CACHE = new ColorFilterLruCache(6);

    public static class ColorFilterLruCache extends LruCache<Integer, PorterDuffColorFilter> {

        public ColorFilterLruCache(int maxSize) {
            super(maxSize);
        }
    }

    public COUITintManager(Context context) {
        this.contextRef = new WeakReference<>(context);
    }
}

/*
 * A per-layout stack of spare views. recycleView files a view under its layout id, with at most
 * ten per layout, and getView pops the last one filed or inflates a new one when the stack is
 * empty. getCache gives a snapshot of what is held. One SparseArray holds all the state, so calls
 * from more than one thread need outside locking.
 */
package com.oplus.basecommon.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/** Views taken off the screen, kept by the layout they were inflated from for reuse. */
public class ViewCache {
    /**
     * Views recycled once a layout already holds this many are dropped, not kept.
     */
    private static final int MAX_PER_LAYOUT = 10;
    private final SparseArray<ArrayList<View>> mCache = new SparseArray<>();

    /** A kept view of the layout, or a newly inflated one. */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int layoutId, Context context, ViewGroup parent) {
        ArrayList<View> views = mCache.get(layoutId);
        if (views != null && !views.isEmpty()) {
            // Takes the most recently recycled view first and removes it, so the same view is
            // never handed out twice.
            return (T) views.remove(views.size() - 1);
        }
        // The parent only supplies layout params because attachToRoot is false. The caller must
        // add the view itself.
        return (T) LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    /** The views kept for the layout, or null when none are kept. */
    public View[] getCache(int layoutId) {
        ArrayList<View> views = mCache.get(layoutId);
        // toArray copies, so changing the returned array leaves the cache alone. A layout whose
        // views were all taken gives an empty array, not null.
        return views == null ? null : views.toArray(new View[0]);
    }

    /** Keeps a view that left the screen; views of no known layout are dropped. */
    public void recycleView(int layoutId, View view) {
        // Id 0 never gets a list, so such views are simply dropped.
        if (layoutId == 0 || view == null) {
            return;
        }
        ArrayList<View> views = mCache.get(layoutId);
        if (views == null) {
            views = new ArrayList<>();
            mCache.put(layoutId, views);
        }
        // When the list is full the view is dropped, and the list stays at MAX_PER_LAYOUT.
        if (views.size() < MAX_PER_LAYOUT) {
            views.add(view);
        }
    }
}

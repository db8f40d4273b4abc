/*
 * Holds one shared Runnable with no captured state; every run writes the same fixed debug line
 * under the same fixed tag.
 */
package com.android.common.util;

import android.util.Log;

/** Holder of a callback without captured state. */
public final class LoadingShimmerCallbacks {
    private LoadingShimmerCallbacks() {
    }

    /** Run when a loading card's shimmer animation starts; it only records that. */
    public static final Runnable e = () -> Log.d("DefaultCardView", "loading shimmer started");
}

package com.android.common.util;

import android.util.Log;

/** Obfuscated holder of a callback without captured state. */
public final class r0_2 {
    private r0_2() {
    }

    /** Run when a loading card's shimmer animation starts; it only records that. */
    public static final Runnable e = () -> Log.d("DefaultCardView", "loading shimmer started");
}

/*
 * Keeps a sparse map from sort index to a boolean; setCloseState stores false for an index,
 * overwriting any earlier entry.
 */
package com.android.launcher.adapter;

import android.util.SparseBooleanArray;

/**
 * Download states of the recommended games, by their sort index.
 */
public class RecomMandViewAdapter {
    private final SparseBooleanArray mOpenStates = new SparseBooleanArray();

    /**
     * The game at this sort index is no longer installed: it shows "download" again.
     */
    public void setCloseState(int sortIndex) {
        mOpenStates.put(sortIndex, false);
    }
}

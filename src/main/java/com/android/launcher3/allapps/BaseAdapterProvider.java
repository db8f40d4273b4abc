/*
 * Base of the providers an all apps adapter asks for view types it does not make itself. The
 * adapter picks the first provider whose isViewSupported is true and then calls onCreateViewHolder
 * and onBindView on it.
 */
package com.android.launcher3.allapps;

import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Provides the views of extra view types (work profile cards, categories, ...) to an all apps
 * adapter.
 */
public abstract class BaseAdapterProvider {

    /** True when this provider makes views of {@code viewType}. */
    public abstract boolean isViewSupported(int viewType);

    /** Binds the row at {@code position} to {@code holder}. */
    public abstract void onBindView(BaseAllAppsAdapter.ViewHolder holder, int position);

    /** Makes the view holder of a row of {@code viewType}. */
    public abstract BaseAllAppsAdapter.ViewHolder onCreateViewHolder(LayoutInflater layoutInflater,
            ViewGroup parent, int viewType);

    /** How many rows of {@code viewType} fit in a line of {@code appsPerRow} apps. */
    public int getItemsPerRow(int viewType, int appsPerRow) {
        // The default of 1 makes the row take the whole line in the grid, which divides the column
        // count by this value.
        return 1;
    }
}

/*
 * Supplies the work tab's adapter hooks but contributes no views: it claims no view type, binds
 * nothing and adds no items. Its one real decision is shouldShowWorkApps, which defers to the
 * optional WorkProfileManager.
 */
package com.android.launcher3.allapps;

import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Adapter provider of the work profile tab. The work tab shows only apps, so it makes no extra
 * views.
 */
public class WorkAdapterProvider extends BaseAdapterProvider {

    /** The work profile's state; without one the work apps always show. */
    private final WorkProfileManager mWorkManager;

    public WorkAdapterProvider() {
        this(null);
    }

    public WorkAdapterProvider(WorkProfileManager workManager) {
        mWorkManager = workManager;
    }

    /** Adds the work tab's own items (none: it shows only apps); returns how many it added. */
    public int addWorkItems(java.util.ArrayList<BaseAllAppsAdapter.AdapterItem> adapterItems) {
        return 0;
    }

    /** Whether the work apps show: the work profile runs (is not paused). */
    public boolean shouldShowWorkApps() {
        // A null manager, as the no-argument constructor leaves, makes this always true.
        return mWorkManager == null || mWorkManager.isWorkProfileEnabled();
    }

    @Override
    public boolean isViewSupported(int viewType) {
        return false;
    }

    @Override
    public void onBindView(BaseAllAppsAdapter.ViewHolder holder, int position) {
    }

    @Override
    public BaseAllAppsAdapter.ViewHolder onCreateViewHolder(LayoutInflater layoutInflater,
            ViewGroup parent, int viewType) {
        // isViewSupported claims no type, so any call here reports the unexpected viewType rather
        // than returning a holder.
        throw new IllegalArgumentException("No work view of type " + viewType);
    }
}

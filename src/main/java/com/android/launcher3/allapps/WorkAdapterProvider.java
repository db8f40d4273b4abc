package com.android.launcher3.allapps;

import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Adapter provider of the work profile tab. The work tab shows only apps, so it makes no extra
 * views.
 */
public class WorkAdapterProvider extends BaseAdapterProvider {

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
        throw new IllegalArgumentException("No work view of type " + viewType);
    }
}

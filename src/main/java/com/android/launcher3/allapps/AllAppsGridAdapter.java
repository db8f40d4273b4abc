package com.android.launcher3.allapps;

import android.content.Context;
import android.view.LayoutInflater;

import com.android.launcher3.views.ActivityContext;

/**
 * The grid adapter of all apps: app icons laid out in rows of the grid's column count.
 */
public class AllAppsGridAdapter<T extends Context & ActivityContext> extends BaseAllAppsAdapter<T> {

    public AllAppsGridAdapter(T activityContext, LayoutInflater inflater,
            AlphabeticalAppsList<T> apps, BaseAdapterProvider[] adapterProviders) {
        super(activityContext, inflater, apps, adapterProviders);
    }
}

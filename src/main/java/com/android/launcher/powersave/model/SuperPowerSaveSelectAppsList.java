/*
 * Keeps the shown app list for the selection screen and rebuilds it whenever the suggestions, the
 * query or the store's apps change, then notifies the adapter. The constructor registers with the
 * store, so store updates trigger a rebuild on their own. The adapter reads this same list through
 * getItems.
 */
package com.android.launcher.powersave.model;

import android.content.Context;
import android.text.TextUtils;

import com.android.launcher.powersave.view.SuperPowerSaveSelectAppsAdapter;
import com.android.launcher3.allapps.AllAppsStore;
import com.android.launcher3.model.data.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The apps that the super power save "select app" screen shows: the suggested apps first, then
 * the rest of the store's apps, narrowed to the titles that hold the search query while one is set.
 */
public class SuperPowerSaveSelectAppsList implements AllAppsStore.OnUpdateListener {
    private final Context mContext;
    private final AllAppsStore mAllAppsStore;
    private final List<AppInfo> mSuggestionApps = new ArrayList<>();
    private final List<AppInfo> mItems = new ArrayList<>();
    private SuperPowerSaveSelectAppsAdapter mAdapter;
    private String mQuery;

    public SuperPowerSaveSelectAppsList(Context context, AllAppsStore allAppsStore) {
        mContext = context;
        mAllAppsStore = allAppsStore;
        mAllAppsStore.addUpdateListener(this);
    }

    public void setAdapter(SuperPowerSaveSelectAppsAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * The list passed in is copied, so later changes to it are not seen until this is called
     * again.
     */
    public void setSuggestionApps(List<AppInfo> suggestionApps) {
        mSuggestionApps.clear();
        if (suggestionApps != null) {
            mSuggestionApps.addAll(suggestionApps);
        }
        updateItemFilter();
    }

    /** Sets the search text (null or empty shows every app) and rebuilds the items. */
    public void setSearchQuery(String query) {
        // Example: "  Cam " becomes "cam"; blank text becomes empty, which isSearching treats as
        // no search.
        mQuery = query == null ? null : query.trim().toLowerCase(Locale.getDefault());
        updateItemFilter();
    }

    public boolean isSearching() {
        return !TextUtils.isEmpty(mQuery);
    }

    /** Rebuilds the shown items from the suggestions, the store and the search text. */
    public void updateItemFilter() {
        mItems.clear();
        for (AppInfo app : mSuggestionApps) {
            if (matches(app)) {
                mItems.add(app);
            }
        }
        for (AppInfo app : mAllAppsStore.getApps()) {
            // Suggested apps are skipped here so no app appears twice; contains relies on AppInfo
            // equality.
            if (!mSuggestionApps.contains(app) && matches(app)) {
                mItems.add(app);
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private boolean matches(AppInfo app) {
        if (!isSearching()) {
            return true;
        }
        // While searching, an app without a title never matches.
        return app.title != null
                && app.title.toString().toLowerCase(Locale.getDefault()).contains(mQuery);
    }

    /**
     * This is the live list, not a copy: its contents change with each rebuild, and the adapter is
     * notified right after.
     */
    public List<AppInfo> getItems() {
        return mItems;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public void onAppsUpdated() {
        updateItemFilter();
    }
}

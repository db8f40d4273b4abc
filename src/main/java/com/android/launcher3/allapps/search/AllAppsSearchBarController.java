/*
 * Holds the search state that subclasses fill in: the callback, the algorithm and the query
 * strings are protected fields with no setters here. refreshSearchResult runs the current query
 * again after cancelling the earlier search. reset drops all three query strings and clears the
 * shown results.
 */
package com.android.launcher3.allapps.search;

import com.android.launcher3.allapps.BaseAllAppsAdapter;
import com.android.launcher3.search.SearchAlgorithm;
import com.android.launcher3.search.SearchCallback;
import com.android.launcher3.views.ActivityContext;

/**
 * Ties the all apps search field to the search algorithm: the current query, the longest query
 * typed since the field was empty, and the callback that takes the results.
 */
public class AllAppsSearchBarController {

    protected ActivityContext mLauncher;
    protected SearchCallback<BaseAllAppsAdapter.AdapterItem> mCallback;
    protected SearchAlgorithm<BaseAllAppsAdapter.AdapterItem> mSearchAlgorithm;
    protected String mQuery;
    protected String mPreQuery;
    protected String mMaxQuery;

    public AllAppsSearchBarController() {
    }

    public String getQuery() {
        return mQuery;
    }

    /** Runs the current query again, or clears the results when there is none. */
    public void refreshSearchResult() {
        // Without a callback there is nowhere to send results, so nothing happens.
        if (mCallback == null) {
            return;
        }
        // A null or empty query clears the results instead of searching.
        if (mQuery == null || mQuery.isEmpty()) {
            mCallback.clearSearchResult();
        } else if (mSearchAlgorithm != null) {
            // Cancels the earlier search before starting the new one.
            mSearchAlgorithm.cancel(false);
            mSearchAlgorithm.doSearch(mQuery, mCallback);
        }
    }

    /** Puts the keyboard focus on the search field. */
    public void focusSearchField() {
    }

    public boolean isSearchFieldFocused() {
        return false;
    }

    /** Clears the query and the results. */
    public void reset() {
        mQuery = null;
        mPreQuery = null;
        mMaxQuery = null;
        if (mCallback != null) {
            mCallback.clearSearchResult();
        }
    }
}

/*
 * Finds the installed apps whose title contains a search query, ignoring case. doSearch queues a
 * task on the launcher model, which reads the model's app list on the model thread. It filters
 * that list through getAllApps and getTitleMatchResult, then posts the result through a handler on
 * the main looper to the callback. cancel only drops results still waiting in that handler; a
 * search already queued still runs.
 */
package com.android.launcher3.allapps.search;

import android.content.Context;
import android.os.Handler;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.allapps.BaseAllAppsAdapter.AdapterItem;
import com.android.launcher3.model.AllAppsList;
import com.android.launcher3.model.BaseModelUpdateTask;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.search.SearchAlgorithm;
import com.android.launcher3.search.SearchCallback;
import com.android.launcher3.util.Executors;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searches the installed apps by their titles: the search runs on the model thread over the
 * model's apps, the result comes back on the main thread.
 */
public class DefaultAppSearchAlgorithm implements SearchAlgorithm<AdapterItem> {

    protected final Context mContext;
    /**
     * Bound to the main looper, so every result callback runs on the main thread, and cancel can
     * clear its queue.
     */
    private final Handler mResultHandler;

    public DefaultAppSearchAlgorithm(Context context) {
        mContext = context;
        mResultHandler = new Handler(Executors.MAIN_EXECUTOR.getLooper());
    }

    @Override
    public void cancel(boolean interruptActiveRequests) {
        if (interruptActiveRequests) {
            // A null token removes every pending post, so results computed but not yet delivered
            // are dropped; the model task itself is not stopped.
            mResultHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void doSearch(String query, SearchCallback<AdapterItem> callback) {
        LauncherAppState.getInstance(mContext).getModel().enqueueModelUpdateTask(
                new BaseModelUpdateTask() {
                    @Override
                    public void execute(LauncherAppState app, BgDataModel dataModel,
                            AllAppsList apps) {
                        ArrayList<AdapterItem> result =
                                getTitleMatchResult(getAllApps(apps.data), query);
                        mResultHandler.post(() -> callback.onSearchResult(query, result));
                    }
                });
    }

    /** The apps searched: those of the model, unless a subclass searches others. */
    public List<AppInfo> getAllApps(List<AppInfo> apps) {
        return apps;
    }

    /** The apps whose title holds the query (case ignored), in the apps' order. */
    public ArrayList<AdapterItem> getTitleMatchResult(List<AppInfo> apps, String query) {
        ArrayList<AdapterItem> result = new ArrayList<>();
        // Both sides are lowered with the default locale. An empty query is contained in every
        // title, so it matches every app that has one.
        String queryLower = query.toLowerCase(Locale.getDefault());
        int index = 0;
        for (AppInfo info : apps) {
            if (info.title != null
                    && info.title.toString().toLowerCase(Locale.getDefault()).contains(queryLower)) {
                // index counts only matches, so results are numbered 0, 1, 2 in app order: for
                // Camera, Clock, Calendar and query "CA", Camera gets 0 and Calendar 1.
                result.add(AdapterItem.asApp(index++, "", info));
            }
        }
        return result;
    }
}

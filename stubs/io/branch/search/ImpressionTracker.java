// Stands in for the branch search SDK's impression tracker (the SDK's core is not in the sources):
// it does not measure how long views stay seen; a tracked entity counts as impressed when flushed.
package io.branch.search;

import android.view.View;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImpressionTracker {
    private final SearchProvider mBranch;
    private final CopyOnWriteArrayList<AnalyticsEntity> mTracked = new CopyOnWriteArrayList<>();

    public ImpressionTracker(SearchProvider branch) {
        mBranch = branch;
    }

    public void track(View view, AnalyticsEntity entity) {
        mTracked.addIfAbsent(entity);
    }

    /** The tracked entities become impressions of the analytics. */
    public void flush() {
        BranchAnalytics analytics = mBranch.getAnalytics();
        for (AnalyticsEntity entity : mTracked) {
            if (analytics != null) {
                analytics.addImpression(entity);
            }
        }
        mTracked.clear();
    }

    public void reset() {
        mTracked.clear();
    }

    /** The impressions to report, per API name. */
    public ConcurrentHashMap<String, Set<String>> collect(Map<String, Set<String>> impressions) {
        return new ConcurrentHashMap<>(impressions);
    }
}

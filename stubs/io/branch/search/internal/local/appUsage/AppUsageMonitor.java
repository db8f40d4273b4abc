// Stands in for the branch search SDK's app usage monitor (the SDK's core is not in the sources):
// it would feed the search ranking with app usage; the ranking is the SDK's, so nothing is watched.
package io.branch.search.internal.local.appUsage;

import io.branch.search.SearchProvider;

public class AppUsageMonitor {
    public AppUsageMonitor(SearchProvider branch) {
    }
}

// Stands in for the branch search SDK's internal fault reporter (the SDK's core is not in the sources).: it writes to the system log.
package io.branch.search;

import android.util.Log;

final class SearchLogger {
    private SearchLogger() {
    }

    static void report(String message) {
        Log.w("BranchSearch", message);
    }
}

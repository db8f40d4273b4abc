// Stands in for the branch search SDK's local search result (the SDK's core is not in the sources).
package io.branch.search;

import java.util.List;

public class BranchLocalSearchResult {
    /** The apps found on the device. */
    public final List<BranchBaseAppResult<?>> results;

    public BranchLocalSearchResult(List<BranchBaseAppResult<?>> results) {
        this.results = results;
    }

    public List<BranchBaseAppResult<?>> getResults() {
        return results;
    }
}

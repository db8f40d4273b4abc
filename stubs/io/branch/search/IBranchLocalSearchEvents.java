// Stands in for the branch search SDK's local search callback (the SDK's core is not in the sources).
package io.branch.search;

public interface IBranchLocalSearchEvents {
    void onBranchLocalSearchResult(BranchLocalSearchResult result);

    void onBranchLocalSearchError(BranchLocalError error);
}

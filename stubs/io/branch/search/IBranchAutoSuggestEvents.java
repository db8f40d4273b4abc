// Stands in for the branch search SDK's auto-suggest callback (the SDK's core is not in the sources).
package io.branch.search;

public interface IBranchAutoSuggestEvents {
    void onBranchAutoSuggestResult(BranchAutoSuggestResult result);

    void onBranchAutoSuggestError(BranchSearchError error);
}

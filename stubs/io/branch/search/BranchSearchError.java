// Stands in for the branch search SDK's search error (the SDK's core is not in the sources).
package io.branch.search;

public class BranchSearchError extends BranchError {
    public BranchSearchError(String errorMsg) {
        super(errorMsg);
    }
}

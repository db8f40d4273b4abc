// Stands in for the branch search SDK's local search error (the SDK's core is not in the sources).
package io.branch.search;

public class BranchLocalError extends BranchError {
    public BranchLocalError(String errorMsg) {
        super(errorMsg);
    }
}

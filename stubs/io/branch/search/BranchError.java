// Stands in for the branch search SDK's error (the SDK's core is not in the sources).
package io.branch.search;

public class BranchError {
    public final String errorMsg;

    public BranchError(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getInternalMessage() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ": " + errorMsg;
    }
}

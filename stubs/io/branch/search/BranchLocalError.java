// Stands in for the branch search SDK's local search error (the SDK's core is not in the sources).
package io.branch.search;

public class BranchLocalError extends BranchError {
    public BranchLocalError(String errorMsg) {
        super(errorMsg);
    }

    /** The user opted out of tracking: nothing is sent for them. */
    public static class OptedOut extends BranchLocalError {
        public OptedOut() {
            super("The user has opted out.");
        }
    }
}

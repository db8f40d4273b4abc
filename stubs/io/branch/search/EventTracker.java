// Stands in for the branch search SDK's event tracker (the SDK's core is not in the sources): its
// server is outside, so no ping reaches it.
package io.branch.search;

public class EventTracker {
    public static class Result {
        private final boolean mSuccess;

        Result(boolean success) {
            mSuccess = success;
        }

        public boolean isSuccess() {
            return mSuccess;
        }
    }

    /** Pings the given tracking address: it fails, as the SDK's server is not here. */
    public Result ping(String uri) {
        return new Result(false);
    }
}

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

    /** Sends a tracking payload: the SDK's server is not here, so it is dropped. */
    public static Result send(String url, String payload, Object headers, TrackingEventType type,
            SearchProvider branch, String windowId) {
        return new Result(false);
    }

    /** Pings the given tracking address: it fails, as the SDK's server is not here. */
    public Result ping(String uri) {
        return new Result(false);
    }
}

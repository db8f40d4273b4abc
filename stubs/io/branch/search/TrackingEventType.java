// Stands in for the branch search SDK's tracking event kinds (the SDK's core is not in the sources).
package io.branch.search;

public enum TrackingEventType {
    ANALYTICS;

    /** How long an upload may take, in ms. */
    public static final Long DEFAULT_TIMEOUT = 10_000L;
}

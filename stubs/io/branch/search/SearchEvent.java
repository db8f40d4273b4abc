// Stands in for the branch search SDK's search event record (the SDK's core is not in the sources).
package io.branch.search;

public class SearchEvent {
    public final String sessionId;
    public final long timestamp;
    public final String requestId;
    public final String query;
    public final String normalizedQuery;

    public SearchEvent(String sessionId, long timestamp, String requestId, String query,
            String normalizedQuery) {
        this.sessionId = sessionId;
        this.timestamp = timestamp;
        this.requestId = requestId;
        this.query = query;
        this.normalizedQuery = normalizedQuery;
    }
}

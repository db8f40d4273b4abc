// Stands in for the branch search SDK's query hint entity (the SDK's core is not in the sources).
package io.branch.search;

/** A query the search service suggests before the user types (a hint). */
public class BranchQueryHint {
    /** The request the hint answers. */
    public final Object request;
    /** The hinted query text. */
    public final String query;
    public final String requestId;
    public final int resultId;
    public final Object extra;

    public BranchQueryHint(Object request, String query, String requestId, int resultId,
            Object extra) {
        this.request = request;
        this.query = query;
        this.requestId = requestId;
        this.resultId = resultId;
        this.extra = extra;
    }

    public String getQuery() {
        return query;
    }
}

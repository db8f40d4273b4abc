// Stands in for the branch search SDK's query hint entity (the SDK's core is not in the sources).
package io.branch.search;

import org.json.JSONObject;

/** A query the search service suggests before the user types (a hint); analytics track it. */
public class BranchQueryHint extends AnalyticsEntity {
    /** The request the hint answers. */
    public final Object request;
    /** The hinted query text. */
    public final String query;
    public final Object extra;

    public BranchQueryHint(Object request, String query, String requestId, int resultId,
            Object extra) {
        super(LOCAL_HINTS_API, requestId, resultId);
        this.request = request;
        this.query = query;
        this.extra = extra;
    }

    public String getQuery() {
        return query;
    }

    @Override
    public JSONObject getImpressionJson() {
        return EntityJson.of(this, query);
    }

    @Override
    public JSONObject getClickJson() {
        return EntityJson.of(this, query);
    }

    @Override
    public JSONObject getRemovalJson(String removedQuery) {
        return EntityJson.of(this, removedQuery);
    }

    @Override
    public JSONObject getParseJson() {
        return EntityJson.of(this, query);
    }

    @Override
    public UnifiedEntity prepareUnifiedEntity() {
        return new UnifiedEntity();
    }
}

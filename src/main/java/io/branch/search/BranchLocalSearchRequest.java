/*
 * Holds one local search query, keeping the raw text and a normalized form computed once at
 * construction, plus a query source that defaults to unspecified and can be set fluently.
 * createEvent builds a search event from both query forms, and toJson adds the source to the
 * parent's JSON and, only when privacy mode is off, the query length and both query strings cut to
 * 256 characters.
 */
package io.branch.search;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class BranchLocalSearchRequest extends SearchRequest<BranchLocalSearchRequest> {
    @NonNull
    public final String query;

    @NonNull
    public final String normalizedQuery;

    @NonNull
    public QuerySource querySource = QuerySource.UNSPECIFIED;

    public BranchLocalSearchRequest(@NonNull String query) {
        this.query = query;
        this.normalizedQuery = QueryNormalizer.normalize(query, true);
    }

    @NonNull
    public static BranchLocalSearchRequest create(@NonNull String query) {
        return new BranchLocalSearchRequest(query);
    }

    /**
     * Attaches a {@link QuerySource} to this local search.
     * @param source the source of the query
     * @return current instance
     */
    @NonNull
    public BranchLocalSearchRequest setQuerySource(@NonNull QuerySource source) {
        querySource = source;
        return this;
    }

    @Override
    @NonNull
    public SearchEvent createEvent(String sessionId, String requestId) {
        return new SearchEvent(
                sessionId,
                System.currentTimeMillis(),
                requestId,
                query,
                normalizedQuery);
    }

    @Override
    @NonNull
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("query_source", querySource);
            if (!SessionManager.getInstance().getConfig().isPrivacyModeEnabled()) {
                // The length is of the full query, so a 300-character query reports 300 while
                // user_query holds only its first 256 characters.
                json.putOpt("user_query_len", query.length());
                json.putOpt("user_query", query.length() > 256 ? query.substring(0, 256) : query);
                json.putOpt("user_query_norm", normalizedQuery.length() > 256 ? normalizedQuery.substring(0, 256) : normalizedQuery);
            }
        } catch (JSONException e) {
            // A failed put is only logged, and the JSON built so far is still returned.
            Logger.log("BranchLocalSearchRequest.toJson", e);
        }
        return json;
    }

    @NonNull
    public String getNormalizedQuery() {
        return normalizedQuery;
    }


    @NonNull
    public String getQuery() {
        return query;
    }

}

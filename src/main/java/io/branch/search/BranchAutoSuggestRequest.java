package io.branch.search;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feature: autosuggest
 *
 * Autosuggest provides the means for users to submit a partially typed query in order to
 * receive back a list of suggestions.
 *
 * Example usage:
 * <code>BranchAutoSuggestRequest request = BranchAutoSuggestRequest.create("moon");</code>
 */
public class BranchAutoSuggestRequest extends SearchRequest<BranchAutoSuggestRequest> {

    public int maxResults = 0; // values of 0 or less are not sent
    @NonNull public final String query;

    public BranchAutoSuggestRequest(@NonNull String query) {
        this.query = query;
    }

    @NonNull
    public static BranchAutoSuggestRequest create(@NonNull String query) {
        return new BranchAutoSuggestRequest(query);
    }

    @NonNull
    @Override
    public SearchEvent createEvent(String name, String id) {
        // The event carries both the raw query and its normalized form.
        return new SearchEvent(name, System.currentTimeMillis(), id, query, QueryNormalizer.normalize(query, true));
    }

    @NonNull
    @Override
    public JSONObject toJson() {
        final JSONObject object = super.toJson();
        try {
            object.putOpt("user_query", query);
            // For example, setMaxResults(5) sends "limit": 5, while 0 or a negative value omits
            // "limit" entirely.
            if (maxResults > 0) {
                object.putOpt("limit", maxResults);
            }
        } catch (JSONException e) {
            Logger.error("BranchAutoSuggestRequest.toJson", e);
        }
        return object;
    }

    @NonNull
    public String getQuery() {
        return query;
    }

    @NonNull public BranchAutoSuggestRequest setMaxResults(int maxResults) {
        this.maxResults = maxResults;
        return this;
    }
}

// Stands in for the branch search SDK's request base (the SDK's core is not in the sources).
package io.branch.search;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public abstract class SearchRequest<T extends SearchRequest<T>> {

    /** The search event that records this request. */
    @NonNull
    public abstract SearchEvent createEvent(String sessionId, String requestId);

    /** The request's fields as sent; subclasses add theirs to this object. */
    @NonNull
    public JSONObject toJson() {
        return new JSONObject();
    }
}

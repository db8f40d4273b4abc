// Stands in for the branch search SDK's entity JSON (the SDK's core is not in the sources): an
// entity's analytics record, its api, request, result and session with the query.
package io.branch.search;

import org.json.JSONException;
import org.json.JSONObject;

final class EntityJson {
    private EntityJson() {
    }

    static JSONObject of(AnalyticsEntity entity, String query) {
        JSONObject json = new JSONObject();
        try {
            json.put("api", entity.getApiName());
            json.put("request_id", entity.getRequestId());
            json.put("result_id", entity.getResultId());
            json.put("session_id", entity.getSessionId());
            json.putOpt("query", query);
        } catch (JSONException e) {
            SearchLogger.report(e.getMessage());
        }
        return json;
    }
}

// Stands in for the branch search SDK's payload helper (the SDK's core is not in the sources): it
// stamps a payload with the SDK's key and hands it to the upload callback.
package io.branch.search;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public final class PayloadHelper {
    private PayloadHelper() {
    }

    /** Records a failure inside the payload, under "failures". */
    public static void addFailure(JSONObject payload, String source, String message, Map<String, String> extras) {
        try {
            JSONObject failure = new JSONObject().put("source", source).put("message", message);
            if (!extras.isEmpty()) {
                failure.put("extras", new JSONObject(extras));
            }
            JSONArray failures = payload.optJSONArray("failures");
            payload.put("failures", (failures != null ? failures : new JSONArray()).put(failure));
        } catch (JSONException e) {
            SearchLogger.report(e.getMessage());
        }
    }

    public static void prepare(SearchProvider branch, JSONObject payload) {
        SearchLogger.putSafely("PayloadHelper.prepare", payload, "branch_key", branch.apiConfig.getBranchKey());
    }

    public static void upload(JSONObject payload, BranchAnalytics.AnalyticsCallback callback, SearchProvider branch,
            RequestTimeout timeout, Storage storage) {
        prepare(branch, payload);
        callback.onPayload(payload);
    }
}
